package com.BriteVio.apps;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {

   final Audio48029 activity;


   LoadCancelListener(Audio48029 activity) {
      this.activity = activity;
   }

   /**
    * Cancels with interruption allowed. Nothing happens without a task, and metadataTask is not
    * cleared here.
    */
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.metadataTask != null) {
         this.activity.metadataTask.cancel(true);
         Audio48029.access$5100(this.activity);
         Audio48029.access$4400(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
