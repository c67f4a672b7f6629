/*
 * Removes the track info progress dialog and shows a long toast saying the track info could not be
 * loaded.
 */
package com.BriteVio.apps;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

   final Audio48029 activity;


   TrackInfoErrorToast(Audio48029 activity) {
      this.activity = activity;
   }

   public final void run() {
      this.activity.removeDialog(Audio48029.DIALOG_TRACK_INFO_PROGRESS);
      // The progress dialog is removed before the toast.
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
