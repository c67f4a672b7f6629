/*
 * Chooses whether PlaylistBuilder loads the resource tracks into a new playlist.
 */
package com.BriteVio.apps;

/** AUTOMATIC: PlaylistBuilder fills the playlist from the track arrays; MANUAL: it stays empty. */
public enum PlaylistLoadMode {
	AUTOMATIC, MANUAL
}
