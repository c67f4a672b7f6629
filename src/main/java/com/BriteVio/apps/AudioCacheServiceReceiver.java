/*
 * An empty receiver: onReceive does nothing, so receiving a cache service broadcast here has no
 * effect.
 */
package com.BriteVio.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the audio cache service; they need no handling here.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio48029 activity;
		
	/**
	 * Every broadcast is ignored, whatever its action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
