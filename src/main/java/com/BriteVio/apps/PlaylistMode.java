/*
 * Two play orders; SHUFFLE makes Playlist keep a shuffled index list.
 */
package com.BriteVio.apps;

/** The order in which a playlist plays its tracks. */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
