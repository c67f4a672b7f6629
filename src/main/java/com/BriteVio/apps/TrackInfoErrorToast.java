package com.BriteVio.apps;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

   final Audio48029 activity;


   TrackInfoErrorToast(Audio48029 activity) {
      this.activity = activity;
   }

   public final void run() {
      this.activity.removeDialog(3);
      // Dialog 3 is removed before the toast. 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
   }
}
