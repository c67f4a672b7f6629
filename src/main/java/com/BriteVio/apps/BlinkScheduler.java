/*
 * Repeats a blink action on the main looper at a fixed delay until it is told to stop.
 */
package com.BriteVio.apps;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a blink step every delayMillis on the main thread while scheduled is true. The caller
 * posts runnable and sets scheduled; clearing scheduled (and removing runnable) stops it.
 */
public class BlinkScheduler {
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final Runnable runnable;
	public long delayMillis = 500;
	public boolean scheduled;

	public BlinkScheduler(final Runnable blink) {
		runnable = new Runnable() {
			@Override
			public void run() {
				blink.run();
				// The flag is checked after each blink, so clearing it without removing the
				// runnable lets one posted step run and then ends the chain.
				if (scheduled) {
					handler.postDelayed(this, delayMillis);
				}
			}
		};
	}
}
