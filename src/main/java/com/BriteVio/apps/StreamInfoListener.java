/*
 * Callback through which StreamInfoTask hands a live stream's status to its listener.
 */
package com.BriteVio.apps;

/**
 * Receives a live stream's status ({@link StreamInfo#empty()} when it could not be read).
 */
interface StreamInfoListener {

	void onStreamInfo(StreamInfo info);
}
