/*
 * Track source kinds; Playlist stores them lower-case in JSON and upper-cases them to read them
 * back.
 */
package com.BriteVio.apps;

/**
 * Where a track comes from. ASSET: a file under assets/&lt;playlist folder&gt;/; STREAM: a remote
 * file played from its uri, downloadable; LIVE: a live radio stream (e.g. SHOUTcast).
 */
public enum StreamType {
	ASSET, STREAM, LIVE;

	public boolean isLive() {
		return this == LIVE;
	}
}
