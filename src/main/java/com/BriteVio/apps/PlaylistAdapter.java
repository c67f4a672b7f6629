/*
 * Feeds a Playlist to a list view as two-line rows, one per track, and marks the playlist's
 * current track. A null playlist shows as an empty list.
 */
package com.BriteVio.apps;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The playlist's rows: title and description, the current track in bold with a "▶ " prefix. */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * May be null; every method then treats the list as empty.
	 */
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
	}

	/** Shows another playlist (or the same one changed). */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Also needed when the same playlist only changed its current track, so the marked row is
		// redrawn.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	/** The AudioItem at position, null if there is none. */
	@Override
	public AudioItem getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever the tracks change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so it must come from the same two-line layout that has
		// text1 and text2.
		View row = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		TextView description = (TextView) row.findViewById(android.R.id.text2);
		AudioItem item = getItem(position);
		boolean current = playlist != null && playlist.isCurrentTrack(position);
		String name = (item == null ? "" : item.getName());
		title.setText(current ? "\u25B6 " + name : name);
		// Reset on every call because a recycled row may still be bold from the track it showed
		// before.
		title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		description.setText(item == null ? "" : item.getDescription());
		return row;
	}
}
