/*
 * Lets playlist code tell a requested move from an automatic one.
 */
package com.BriteVio.apps;

/** Why a playlist moves on: the user asked (MANUAL) or the track finished (END_OF_TRACK). */
public enum TrackAdvance {
	MANUAL, END_OF_TRACK
}
