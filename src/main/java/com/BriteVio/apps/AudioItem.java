/*
 * Holds one track's fixed identity (uri, title, description, source) and the tags filled in later
 * through setters. Every string is kept non-null by text(), so callers can test its length without
 * a null check. It travels between components as a Parcelable, and writeToParcel and CREATOR use
 * the same field order.
 */
package com.BriteVio.apps;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: its uri, texts, source and the tags read from it. */
public class AudioItem implements Parcelable {
	private final String uri;
	private final String title;
	private final String description;
	private final StreamType source;
	private String artist = "";
	private String album = "";
	private String year = "";
	private String duration = "";

	public AudioItem(String uri, String title, String description, StreamType source) {
		this.uri = text(uri);
		this.title = text(title);
		this.description = text(description);
		this.source = source;
	}

	/**
	 * A constructor or setter given null stores "" instead, so the getters never return null.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	public String getUri() { return uri; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public StreamType getSource() { return source; }
	public String getArtist() { return artist; }
	public String getAlbum() { return album; }
	public String getYear() { return year; }
	/** The duration as text, "" if unknown. */
	public String getDuration() { return duration; }

	public void setArtist(String artist) { this.artist = text(artist); }
	public void setAlbum(String album) { this.album = text(album); }
	public void setYear(String year) { this.year = text(year); }
	public void setDuration(String duration) { this.duration = text(duration); }

	/** The title, else the last path segment of the uri. */
	public String getName() {
		return title.length() > 0 ? title : uri.substring(uri.lastIndexOf('/') + 1);
	}

	/** A non-asset item with a title: the title alone does not tell where it is, so sharing adds the uri. */
	public boolean isNamed() {
		return !isAsset() && title.length() > 0;
	}

	public boolean isAsset() {
		return source == StreamType.ASSET;
	}

	public boolean canDownload() {
		return source == StreamType.STREAM;
	}

	/** True when both items are non-null and have the same uri. */
	public static boolean isSameTrack(AudioItem a, AudioItem b) {
		// Only the uri is compared, so items that differ in title, source or tags still count as
		// the same track.
		return a != null && b != null && a.uri.equals(b.uri);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// A null source is written as a null string and read back as null; otherwise the enum name
		// is written, and CREATOR restores it with valueOf, which throws on an unknown name.
		out.writeString(source == null ? null : source.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(duration);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			String uri = in.readString(), title = in.readString(), description = in.readString();
			String source = in.readString();
			AudioItem item = new AudioItem(uri, title, description, source == null ? null : StreamType.valueOf(source));
			// Assigned directly rather than through the setters. These fields were never null when
			// written, so readString returns non-null values.
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			item.duration = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
