/*
 * Clears the activity's showingTrackInfo flag on any button click; the which argument is ignored,
 * so every button acts alike.
 */
package com.BriteVio.apps;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

   final Audio48029 activity;


   DialogClickListener(Audio48029 activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
