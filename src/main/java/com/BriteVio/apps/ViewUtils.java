/*
 * Keeps a static lookup helper in a class that cannot be instantiated.
 */
package com.BriteVio.apps;

import android.view.View;

/**
 * View lookups for the ad code.
 */
final class ViewUtils {

	private ViewUtils() {
	}

	/** The view itself when it has the id, else its descendant with it, else null. */
	static View findView(View view, int id) {
		// Hands the search to View.findViewById.
		return view.findViewById(id);
	}
}
