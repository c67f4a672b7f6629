/*
 * Collects id, load mode, playlist mode and repeat mode through chained setters. build then
 * creates the Playlist and applies the modes before any tracks are loaded.
 */
package com.BriteVio.apps;

import android.content.Context;
import android.content.res.Resources;

/**
 * Builds a Playlist. Only a context given through withContext, with PlaylistLoadMode.AUTOMATIC,
 * fills it from the R.array.Audio48029_track_* arrays; otherwise it is built empty for
 * Audio48029_PlaylistManager to fill. The playlist's folder is the first path segment of its id.
 */
public class PlaylistBuilder {
	private String id;
	private Context context;
	/**
	 * With these defaults, a bare builder gives an empty sequential playlist without repeat.
	 */
	private PlaylistLoadMode loadMode = PlaylistLoadMode.MANUAL;
	private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeat = RepeatMode.OFF;

	/** The context here is not used to fill the playlist; see withContext. */
	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder withId(String id) {
		this.id = id;
		return this;
	}

	public PlaylistBuilder withContext(Context context) {
		this.context = context;
		return this;
	}

	public PlaylistBuilder withLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	public PlaylistBuilder withMode(PlaylistMode mode) {
		this.mode = mode;
		return this;
	}

	public PlaylistBuilder withRepeat(RepeatMode repeat) {
		this.repeat = repeat;
		return this;
	}

	/** The tag names the creator (a class name); nothing reads it, so it is not kept. */
	public PlaylistBuilder withTag(String tag) {
		return this;
	}

	public Playlist build() {
		// Example: id "music/rock" gives folder "music", id "music" gives "music", and a null id
		// gives a null folder.
		int slash = (id == null ? -1 : id.indexOf('/'));
		Playlist playlist = new Playlist(id, slash < 0 ? id : id.substring(0, slash));
		playlist.setRepeatMode(repeat);
		// On the still empty playlist this draws an empty shuffle order; fill discards it and
		// draws one over the loaded tracks.
		playlist.setMode(mode);
		if (context != null && loadMode == PlaylistLoadMode.AUTOMATIC) {
			Resources res = context.getResources();
			// The four arrays are read by position, so entry i of each describes the same track.
			playlist.fill(res.getStringArray(R.array.Audio48029_track_files),
					res.getStringArray(R.array.Audio48029_track_titles),
					res.getStringArray(R.array.Audio48029_track_descriptions),
					res.getStringArray(R.array.Audio48029_track_types));
		}
		return playlist;
	}
}
