package com.BriteVio.apps;

import android.view.View;

final class BlinkRunnable implements Runnable {

   final Audio48029 activity;


   BlinkRunnable(Audio48029 activity) {
      this.activity = activity;
   }

   /**
    * Each run shows or hides blinkView from the current flag, then flips the flag. INVISIBLE keeps
    * the layout space.
    */
   public final void run() {
      if(this.activity.currentTimeView != null) {
         if(this.activity.blinkVisible) {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         }

         this.activity.blinkVisible = !this.activity.blinkVisible;
      }

   }
}
