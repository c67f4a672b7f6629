/*
 * Callback through which a metadata lookup hands back one track's tags.
 */
package com.BriteVio.apps;

/**
 * Receives the tags a metadata lookup found ({@link TrackMetadata#empty()} when it found none).
 */
interface MetadataListener {

	void onMetadataLoaded(TrackMetadata metadata);
}
