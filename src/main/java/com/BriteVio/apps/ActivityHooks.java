/*
 * Holds no state and has only static methods; each one acts only through AdFallbackManager.
 * Calling a hook out of the activity's own lifecycle order therefore passes that same order on to
 * every held ad network.
 */
package com.BriteVio.apps;

import android.app.Activity;

/**
 * The activity's lifecycle calls for its ads: pause, resume and destroy reach
 * {@link AdFallbackManager}; the other calls have nothing to do.
 */
final class ActivityHooks {

	private ActivityHooks() {
	}

	static void onCreate(Activity activity) {
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
		AdFallbackManager.resumeAll(activity);
	}

	static void pauseTimers() {
	}

	static void onPause(Activity activity) {
		AdFallbackManager.pauseAll(activity);
	}

	static void onStop() {
	}

	static void onRestart() {
	}

	static void onBack(Activity activity) {
	}

	static void onDestroy(Activity activity) {
		AdFallbackManager.destroyAll(activity);
	}
}
