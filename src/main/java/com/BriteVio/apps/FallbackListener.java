/*
 * A contract between ad views and the logic that picks the next ad network after a fill fails. Its
 * static setup needs no work because the networks are built lazily.
 */
package com.BriteVio.apps;

import android.app.Activity;
import android.view.View;

/**
 * Where an ad network that could not fill its view asks for the next network to try.
 */
interface FallbackListener {

	void resetFallbackIndex();

	void getNextFallbackNetwork(View view);

	/**
	 * Called once the activity is created. AdFallbackManager builds its networks when they are
	 * first asked for, so there is nothing to set up beforehand.
	 */
	static void setup(Activity activity) {
	}
}
