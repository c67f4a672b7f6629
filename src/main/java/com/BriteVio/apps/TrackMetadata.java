/*
 * Holds six immutable tag strings for one track and never hands out null, because the constructor
 * replaces each null with "".
 */
package com.BriteVio.apps;

/**
 * Tags read from a track; every field is a string, "" when the tag is missing.
 */
final class TrackMetadata {

	/**
	 * Built from a builder with nothing set, so all six fields are "" and empty() can return this
	 * one instance.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	/**
	 * Every argument goes through orEmpty, so callers may pass null for any tag they lack.
	 */
	TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = orEmpty(title);
		this.artist = orEmpty(artist);
		this.album = orEmpty(album);
		this.year = orEmpty(year);
		this.duration = orEmpty(duration);
		this.genre = orEmpty(genre);
	}

	/** The one shared instance that stands for "no tags". */
	static TrackMetadata empty() {
		return EMPTY;
	}

	private static String orEmpty(String value) {
		return value != null ? value : "";
	}

	String getTitle() {
		return title;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	/** The duration tag as the retriever gives it (milliseconds). */
	String getDuration() {
		return duration;
	}

	String getGenre() {
		return genre;
	}
}
