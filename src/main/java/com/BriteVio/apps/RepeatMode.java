/*
 * Three repeat behaviours; Playlist.previous and advance read them at the list ends.
 */
package com.BriteVio.apps;

/** What a playlist does at the end of a track or of the list. */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
