package com.BriteVio.apps;

/**
 * Told about an ad load started by {@link AdNetwork#loadAd}; no network here calls it.
 */
interface AdLoadListener {
}
