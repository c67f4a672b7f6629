/*
 * Acts only on user drags and ignores touch start and stop.
 */
package com.BriteVio.apps;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

   final Audio48029 activity;


   SeekBarListener(Audio48029 activity) {
      this.activity = activity;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Changes made in code, such as those from ProgressUpdater, arrive with fromUser false and
      // are ignored. A drag always updates the time label but seeks only while a playlist is
      // playing.
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.isPlayingPlaylist()) {
            this.activity.audioService.seekTo(progress);
         }

         this.activity.setCurrentTime(TimeFormatter.format(progress));
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {}

   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
