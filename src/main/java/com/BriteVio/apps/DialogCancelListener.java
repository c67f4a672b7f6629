/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, touching no other state.
 */
package com.BriteVio.apps;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

   final Audio48029 activity;


   DialogCancelListener(Audio48029 activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
