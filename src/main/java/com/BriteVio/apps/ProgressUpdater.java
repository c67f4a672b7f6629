/*
 * Copies the service's playback position into the seek bar and the elapsed-time text. While the
 * service is playing it reposts the activity's progressUpdater on the seek bar every second, so
 * one post keeps updates running until playback stops.
 */
package com.BriteVio.apps;

final class ProgressUpdater implements Runnable {

   final Audio48029 activity;


   ProgressUpdater(Audio48029 activity) {
      this.activity = activity;
   }

   /**
    * Nothing happens without a service or a progress bar.
    */
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 is still passed to setProgress, but the time text shows 0:00.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            // Keep polling once a second while playback runs.
            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
         }
      }

   }
}
