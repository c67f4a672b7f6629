/*
 * Listens for the two results SetRingtoneService broadcasts, RINGTONE_SET and ERROR, and leaves
 * the activity unchanged for both.
 */
package com.BriteVio.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the SetRingtoneService; they need no handling here.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio48029 activity;
    	
    public SetRingtoneReceiver(Audio48029 audioActivity) {
		this.activity = audioActivity;
	}
    	
	@Override
	public void onReceive(Context context, Intent intent) {
		// An action is recognised only when it equals the service's prefix followed by the result
		// name.
		String action = intent.getAction();
		// Neither RINGTONE_SET nor ERROR changes anything in the activity, and other actions are
		// ignored as well.
		if ("com.BriteVio.apps.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.BriteVio.apps.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
