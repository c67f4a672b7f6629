package com.BriteVio.apps;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {

   final Audio48029 activity;


   LoadCancelListener(Audio48029 activity) {
      this.activity = activity;
   }

   /**
    * Cancels with interruption allowed. Nothing happens without a task; the task and its item are
    * cleared.
    */
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.infoTask != null) {
         this.activity.infoTask.cancel(true);
         this.activity.trackInfoItem = null;
         this.activity.infoTask = null;
         this.activity.removeDialog(Audio48029.DIALOG_TRACK_INFO_PROGRESS);
      }

   }
}
