/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, which is read when run
 * executes rather than at construction.
 */
package com.BriteVio.apps;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

   final Audio48029 audio;
   final ScrollView scrollView;


   ScrollRunnable(Audio48029 audio, ScrollView scrollView) {
      this.audio = audio;
      this.scrollView = scrollView;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
   }
}
