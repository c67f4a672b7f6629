/*
 * Four player states; renaming a constant stops older stored names from parsing with valueOf.
 */
package com.BriteVio.apps;

/** The player's state; the names are sent in broadcasts and stored in preferences. */
public enum PlaybackState {
	Preparing, Stopped, Playing, Paused
}
