/*
 * Holds the tracks of one playlist and steps through them for the player. The current index always
 * names a track, or is -1 while the list is empty. Navigation walks the play order. That is the
 * list order, unless SHUFFLE mode keeps a shuffled list of item indices. add, fill and setMode
 * keep that order in step with the list, and previous and advance apply the repeat mode at its
 * ends. toJson and fromJson turn the tracks, index, modes and state into JSON and back.
 */
package com.BriteVio.apps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

/**
 * Tracks with a current index, a play order (list order, or a shuffled order in SHUFFLE mode), a
 * repeat mode and a playback state. Saved and loaded as JSON by Audio48029_PlaylistManager.
 */
public class Playlist {
	/** Shared by all playlists to shuffle. */
	private static Random random = new Random();

	private final String id;
	private final String folder;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * Stays -1 only while the list is empty: add makes it 0 on the first track, and setIndex
	 * accepts only valid indices.
	 */
	private int index = -1;
	private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState state = PlaybackState.Stopped;
	/** Item indices in play order while shuffled; null means list order. */
	private List<Integer> order;

	public Playlist(String id, String folder) {
		this.id = id;
		this.folder = folder;
	}

	/** Adds a track at the end (of the list and of the play order); the first one becomes current. */
	public void add(AudioItem item) {
		items.add(item);
		// The new track is appended to the current shuffled cycle rather than reshuffling, so it
		// plays last.
		if (order != null) order.add(items.size() - 1);
		if (index == -1) index = 0;
	}

	/**
	 * Replaces the tracks with the entries of the four track arrays (types "asset", "stream" or
	 * "live"); the arrays must be of the same length.
	 */
	void fill(String[] files, String[] titles, String[] descriptions, String[] types) {
		items.clear();
		index = -1;
		// Dropping the old order first keeps add from appending to the indices of cleared tracks.
		// In SHUFFLE mode, shuffle then draws a fresh order led by track 0, which the first add
		// made current.
		order = null;
		// Iterates over files only, so a shorter titles, descriptions or types array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < files.length; i++) {
			add(new AudioItem(files[i], titles[i], descriptions[i], toSource(types[i])));
		}
		shuffle();
	}

	private static StreamType toSource(String type) {
		// Locale.US keeps the upper-casing independent of the device language, so "asset" always
		// maps to ASSET. An unknown type makes valueOf throw IllegalArgumentException.
		return StreamType.valueOf(type.toUpperCase(Locale.US));
	}

	public int size() { return items.size(); }
	public String getId() { return id; }
	public String getFolder() { return folder; }
	/** The current track's index, -1 when empty. */
	public int getCurrentIndex() { return index; }

	/** Makes the track at i current; an invalid index is ignored. */
	public void setIndex(int i) {
		if (isValidIndex(i)) index = i;
	}

	public boolean isValidIndex(int i) {
		return i >= 0 && i < items.size();
	}

	/** The track at i, null if i is invalid. */
	public AudioItem getItem(int i) {
		return isValidIndex(i) ? items.get(i) : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(index);
	}

	/** The uri of the track at i, null if i is invalid. */
	public String getUri(int i) {
		AudioItem item = getItem(i);
		return item == null ? null : item.getUri();
	}

	public boolean isCurrentTrack(int i) {
		return isValidIndex(i) && i == index;
	}

	/** The index of this very item, -1 if absent. */
	public int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	/** The index of the first track with this uri, -1 if absent. */
	public int indexOf(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) return i;
		}
		return -1;
	}

	private int position() {
		// The current track's place in play order; with index -1 both branches give -1.
		return order == null ? index : order.indexOf(index);
	}

	private int trackAt(int position) {
		// Maps a place in play order back to an item index; position must lie in 0..size-1.
		return order == null ? position : order.get(position);
	}

	/** Moves to the previous track in play order; at the first it stays, or wraps under ALL_TRACKS. */
	public boolean previous() {
		if (items.isEmpty()) return false;
		// Example: with shuffled order [2, 0, 1] and current track 0, position is 1, so previous
		// moves to track 2.
		int previous = position() - 1;
		if (previous < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) return false;
			previous = items.size() - 1;
		}
		index = trackAt(previous);
		return true;
	}

	/**
	 * Moves to the next track in play order. ONE_TRACK keeps the track at END_OF_TRACK; at the
	 * end ALL_TRACKS wraps, otherwise it stops there and returns false.
	 */
	public boolean advance(TrackAdvance how) {
		if (items.isEmpty()) return false;
		// Returning true without moving tells the caller to replay the same track.
		if (how == TrackAdvance.END_OF_TRACK && repeatMode == RepeatMode.ONE_TRACK) return true;
		int next = position() + 1;
		// Example: three tracks in list order with current 2 give next 3. Under ALL_TRACKS that
		// wraps to track 0; otherwise the index stays 2.
		if (next >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) return false;
			next = 0;
		}
		index = trackAt(next);
		return true;
	}

	/** SHUFFLE keeps the shuffled order if there is one (else draws one); SEQUENTIAL drops it. */
	public void setMode(PlaylistMode mode) {
		// Set first because shuffle does nothing unless mode is already SHUFFLE.
		this.mode = mode;
		// With the order dropped, position and trackAt fall back to list order.
		if (mode != PlaylistMode.SHUFFLE) {
			order = null;
		} else if (order == null) {
			shuffle();
		}
	}

	public PlaylistMode getMode() { return mode; }

	/**
	 * In SHUFFLE mode, draws a new play order that starts at the current track, so every track
	 * plays once per cycle. Does nothing in SEQUENTIAL mode.
	 */
	public void shuffle() {
		if (mode != PlaylistMode.SHUFFLE) return;
		order = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) order.add(i);
		Collections.shuffle(order, random);
		if (index >= 0) {
			// Integer.valueOf makes this a remove by value; a plain int would call remove(int) and
			// drop the element at that position. Example: order [3, 0, 2, 1] with current 2
			// becomes [3, 0, 1], then [2, 3, 0, 1].
			order.remove(Integer.valueOf(index));
			order.add(0, index);
		}
	}

	public void setRepeatMode(RepeatMode repeatMode) { this.repeatMode = repeatMode; }
	public RepeatMode getRepeatMode() { return repeatMode; }
	public void setState(PlaybackState state) { this.state = state; }
	public PlaybackState getState() { return state; }

	/** Same id; false for null. */
	public boolean matches(Playlist other) {
		// Objects.equals makes two playlists with null ids match as well.
		return other != null && Objects.equals(id, other.id);
	}

	/** The same set of uris. */
	public boolean sameTracks(Playlist other) {
		// Sets ignore order and duplicates, so tracks [a, b, a] and [b, a] count as the same.
		return other != null && uris().equals(other.uris());
	}

	/** Every track of other (by uri) is in this one; false for null. */
	public boolean contains(Playlist other) {
		return other != null && uris().containsAll(other.uris());
	}

	private Set<String> uris() {
		Set<String> uris = new HashSet<String>();
		for (AudioItem item : items) uris.add(item.getUri());
		return uris;
	}

	/** Starts the shared shuffle random sequence afresh. */
	public static void reset() {
		random = new Random();
	}

	/**
	 * True when an earlier start saved the playlist's state ("playerState") in the activity's
	 * preferences (the file "Audio48029" when context is not an Activity).
	 */
	public static boolean isSaved(Context context) {
		// An Activity and any other Context read different preference files, so a check from a
		// non-Activity context does not see what an activity stored.
		SharedPreferences prefs = context instanceof Activity
				? ((Activity) context).getPreferences(Context.MODE_PRIVATE)
				: context.getSharedPreferences("Audio48029", Context.MODE_PRIVATE);
		return prefs.contains("playerState");
	}

	/** The playlist as saved by Audio48029_PlaylistManager. */
	JSONObject toJson() throws JSONException {
		JSONArray tracks = new JSONArray();
		for (AudioItem item : items) {
			// The type is written lower-case so that toSource reads it back through its
			// upper-casing.
			tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
					.put("description", item.getDescription())
					.put("type", item.getSource().name().toLowerCase(Locale.US))
					.put("artist", item.getArtist()).put("album", item.getAlbum())
					.put("year", item.getYear()).put("duration", item.getDuration()));
		}
		// The index is written as is, so an empty playlist saves -1, which setIndex later ignores.
		return new JSONObject().put("id", id).put("folder", folder).put("index", index)
				.put("mode", mode.name()).put("repeat", repeatMode.name()).put("state", state.name())
				.put("items", tracks);
	}

	/**
	 * Reads a playlist written by toJson. "id", "items" and each item's "uri" are required; the
	 * rest default (type "asset", index 0, SEQUENTIAL, OFF, Stopped).
	 */
	static Playlist fromJson(JSONObject json) throws JSONException {
		Playlist playlist = new Playlist(json.getString("id"), json.optString("folder"));
		JSONArray tracks = json.getJSONArray("items");
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = tracks.getJSONObject(i);
			// optString turns missing text fields into empty strings.
			AudioItem item = new AudioItem(track.getString("uri"), track.optString("title"),
					track.optString("description"), toSource(track.optString("type", "asset")));
			item.setArtist(track.optString("artist"));
			item.setAlbum(track.optString("album"));
			item.setYear(track.optString("year"));
			item.setDuration(track.optString("duration"));
			playlist.add(item);
		}
		// setIndex ignores an out-of-range index, so the playlist then keeps 0 from its first add,
		// or -1 when it has no tracks.
		playlist.setIndex(json.optInt("index", 0));
		playlist.setRepeatMode(RepeatMode.valueOf(json.optString("repeat", RepeatMode.OFF.name())));
		playlist.setState(PlaybackState.valueOf(json.optString("state", PlaybackState.Stopped.name())));
		// Applied last so that in SHUFFLE mode the new order starts at the restored current track.
		// An unknown mode, repeat or state name throws IllegalArgumentException.
		playlist.setMode(PlaylistMode.valueOf(json.optString("mode", PlaylistMode.SEQUENTIAL.name())));
		return playlist;
	}
}
