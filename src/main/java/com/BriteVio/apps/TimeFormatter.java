/*
 * Turns a millisecond count into minutes and zero-padded seconds, with ASCII digits from
 * Locale.US.
 */
package com.BriteVio.apps;

import java.util.Locale;

/** Formats a time in milliseconds as "m:ss". */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	/** 0 gives "0:00", 61000 gives "1:01". */
	public static String format(int ms) {
		// Division truncates, so 1999 ms gives "0:01"; minutes never roll into hours, so 3600000
		// gives "60:00".
		int seconds = ms / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
