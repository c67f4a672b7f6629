/*
 * Gathers tag values through chained setters and turns them into an immutable TrackMetadata.
 */
package com.BriteVio.apps;

/**
 * Collects tag values for a {@link TrackMetadata}; a value never set, or null, becomes "".
 */
final class TrackMetadataBuilder {

	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	TrackMetadataBuilder title(String title) {
		this.title = title;
		return this;
	}

	TrackMetadataBuilder artist(String artist) {
		this.artist = artist;
		return this;
	}

	TrackMetadataBuilder album(String album) {
		this.album = album;
		return this;
	}

	TrackMetadataBuilder year(String year) {
		this.year = year;
		return this;
	}

	TrackMetadataBuilder duration(String duration) {
		this.duration = duration;
		return this;
	}

	TrackMetadataBuilder genre(String genre) {
		this.genre = genre;
		return this;
	}

	/**
	 * Each call makes a new instance from the current values, so one builder can build several
	 * times; a setter called twice keeps its last value, and the constructor turns any null into
	 * "".
	 */
	TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
