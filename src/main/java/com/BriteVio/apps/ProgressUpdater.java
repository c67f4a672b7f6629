package com.BriteVio.apps;

final class ProgressUpdater implements Runnable {

   final Audio48029 activity;


   ProgressUpdater(Audio48029 activity) {
      this.activity = activity;
   }

   /**
    * Nothing happens without a service. Without a progress bar, only the other call is made.
    */
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.progressBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 is still written to the bar, but the text shows 0:00 instead of a
            // formatted time.
            if(position != -1) {
               this.activity.progressBar.setProgress(position);
               Audio48029 current = this.activity;
               Audio48029.access$5600(current, Audio48029.access$3000(position));
            } else {
               this.activity.progressBar.setProgress(position);
               Audio48029.access$5600(this.activity, "0:00");
            }

            // Keep polling once a second while playback runs.
            if(this.activity.audioService.isPlaying()) {
               this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
         } else {
            Audio48029 current = this.activity;
            Audio48029.access$3900();
         }
      }

   }
}
