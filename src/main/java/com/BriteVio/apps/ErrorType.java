/*
 * Lists the outcomes of loading, expanding and saving a playlist, both success and failure.
 */
package com.BriteVio.apps;

/** Status of Audio48029_PlaylistManager's last job; ERROR broadcasts carry its name. */
public enum ErrorType {
	NONE, LOADED, NOT_LOADED, EXPANDED, SAVED, ERROR_LOADING, ERROR_SAVING, ERROR_EXPANDING
}
