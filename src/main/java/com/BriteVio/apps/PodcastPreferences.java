/*
 * Answers stream settings that have one fixed value in this app.
 */
package com.BriteVio.apps;

import android.content.Context;

/** Stream preferences; the app has no setting for them. */
public final class PodcastPreferences {
	/**
	 * No instances; only static use.
	 */
	private PodcastPreferences() {
	}

	/** The stream type to use on the current network: always STREAM. */
	public static StreamType getStreamType(Context context) {
		return StreamType.STREAM;
	}
}
