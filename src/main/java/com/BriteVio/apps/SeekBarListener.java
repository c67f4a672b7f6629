package com.BriteVio.apps;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

   final Audio48029 activity;


   SeekBarListener(Audio48029 activity) {
      this.activity = activity;
   }

   /**
    * Only user changes seek, so progress set by ProgressUpdater is ignored. The time text still
    * updates when canSeek is false.
    */
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.canSeek()) {
            this.activity.audioService.seekTo(progress);
         }

         Audio48029 current = this.activity;
         Audio48029.access$5600(current, Audio48029.access$3000(progress));
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {}

   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
