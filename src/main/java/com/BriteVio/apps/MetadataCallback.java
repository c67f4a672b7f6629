package com.BriteVio.apps;

final class MetadataCallback implements MetadataListener {

	final Audio48029 audio;
	final AudioItem item;

	MetadataCallback(Audio48029 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * A null result clears artist, album, year and genre instead of keeping older values. Listener
	 * status is always blank on this path.
	 */
	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		audio.removeDialog(Audio48029.DIALOG_TRACK_INFO_PROGRESS);
		this.audio.infoTask = null;
		this.audio.trackInfoTitle = this.item.getName();
		if (metadata != null) {
			this.audio.trackInfoArtist = metadata.getArtist();
			this.audio.trackInfoAlbum = metadata.getAlbum();
			this.audio.trackInfoYear = metadata.getYear();
			this.audio.genre = metadata.getGenre();

		} else {
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
			this.audio.genre = "";
		}

		this.audio.trackInfoShoutcast = "";
		this.audio.trackLength = this.item.getDuration();
		this.audio.showingTrackInfo = true;
		this.audio.trackInfoItem = null;
		this.audio.showDialog(Audio48029.DIALOG_TRACK_INFO);

	}
	
}
