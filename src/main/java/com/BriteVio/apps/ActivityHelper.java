/*
 * Static helpers for activities built on ActionBarSherlock: reading the activity's theme from the
 * manifest, setting the action bar flags and title, and opening the two market items of the shared
 * options menu. getThemeId gives the kind of value that applyActionBarTheme and
 * refreshActionBarTheme take, but the only effect of those two is to set the title to the app's
 * label.
 */
package com.BriteVio.apps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** Action bar set-up and the options menu items every screen shares. */
public final class ActivityHelper {
	private ActivityHelper() {
	}

	/** The activity's theme resource from the manifest, 0 if it cannot be read. */
	public static int getThemeId(Activity activity) {
		try {
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Sets the display options (see ThemeProvider.getStyle) and the home-as-up arrow. */
	public static void configureActionBar(ActionBar actionBar, boolean homeAsUp, int displayOptions) {
		actionBar.setDisplayOptions(displayOptions);
		// Must follow setDisplayOptions, because that call replaces every display flag, home-as-up
		// included; in the other order, the homeAsUp argument would be overwritten by whatever
		// displayOptions held.
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Shows the default title; the theme itself comes from the manifest. */
	public static void applyActionBarTheme(ActionBar actionBar, int themeId) {
		actionBar.setTitle(getDefaultTitle(actionBar.getThemedContext(), themeId));
	}

	/** applyActionBarTheme again, when there is an action bar. */
	public static void refreshActionBarTheme(ActionBar actionBar, int themeId) {
		if (actionBar != null) {
			applyActionBarTheme(actionBar, themeId);
		}
	}

	/** The app's label; the same for every theme. */
	public static String getDefaultTitle(Context context, int themeId) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** Opens the market links of the default options menu; true when the item was one of them. */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.market34392) {
			new Market34392().runIntent(activity);
			return true;
		} else if (id == R.id.market34393) {
			new Market34393().runIntent(activity);
			return true;
		}
		// Any other id returns false, so the caller can pass the item to its own handling.
		return false;
	}
}
