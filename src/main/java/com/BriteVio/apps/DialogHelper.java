/*
 * Builds the generic alert dialog, with the platform's alert title and an OK button.
 */
package com.BriteVio.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Creates the activity's plain error dialog. */
public final class DialogHelper {
	private DialogHelper() {
	}

	public static Dialog createDialog(Activity activity) {
		// A null listener on the positive button still dismisses the dialog when it is pressed.
		return new AlertDialog.Builder(activity)
				.setTitle(android.R.string.dialog_alert_title)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
