package com.BriteVio.apps;

final class BlinkRunnable implements Runnable {

   final Audio48029 activity;


   BlinkRunnable(Audio48029 activity) {
      this.activity = activity;
   }

   /**
    * Each run shows or hides blinkView from the current flag, then flips the flag. 0 is VISIBLE
    * and 4 is INVISIBLE, so layout space is kept.
    */
   public final void run() {
      if(this.activity.currentTimeView != null) {
         if(this.activity.blinkVisible) {
            this.activity.currentTimeView.setVisibility(0);
         } else {
            this.activity.currentTimeView.setVisibility(4);
         }

         this.activity.blinkVisible = this.activity.blinkVisible ^ true;
      }

   }
}
