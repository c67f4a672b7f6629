/*
 * Base for every ad network. A subclass inflates its ad view, says whether it can run for this
 * activity, starts a load into a given ViewGroup and says when its view is ready. The lifecycle
 * methods do nothing unless a subclass overrides them, so a network with nothing to pause or
 * release needs no code for them.
 */
package com.BriteVio.apps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that can fill an ad view; AdFallbackManager passes the activity's pause, resume
 * and destroy on to each one it holds.
 */
public abstract class AdNetwork {

	/** Asked for the next network when this one is a fallback and cannot show an ad. */
	FallbackListener fallbackListener;
	/** True when this network was picked as a fallback for another. */
	boolean isFallback;

	public abstract View inflateView(LayoutInflater inflater);

	protected abstract boolean isAvailable();

	public abstract boolean isSupported(Activity activity);

	public abstract boolean loadAd(Activity activity, ViewGroup group, AdLoadListener listener);

	protected abstract boolean isViewReady(View view);

	/** Also the id of this network's ad view. */
	protected abstract int getPriority();

	protected abstract int getTimeout();

	public void pause(Activity activity) {
	}

	public void resume(Activity activity) {
	}

	public void destroy(Activity activity) {
	}
}
