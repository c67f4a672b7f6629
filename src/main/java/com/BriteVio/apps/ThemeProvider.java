/*
 * Supplies action bar display flags for a style name; the result is one constant bitmask, so any
 * context or name gives the same flags.
 */
package com.BriteVio.apps;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;

/** Gives the action bar display options of a named style; the app has one, "classic". */
public class ThemeProvider {
	/** Home icon and title, whatever the name. */
	public int getStyle(Context context, String name) {
		return ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
	}
}
