package com.BriteVio.apps;

final class MetadataCallback implements MetadataCallback2 {

	final Audio48029 audio;
	final AudioItem item;

	MetadataCallback(Audio48029 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * A null result clears artist, album and genre instead of keeping older values. Listener
	 * status is always blank on this path.
	 */
	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		audio.removeDialog(3);
		Audio48029.access$4400(this.audio);
		this.audio.streamDescription = this.item.getName();
		if (metadata != null) {
			this.audio.artist = metadata.getArtist();
			this.audio.album = metadata.getAlbum();
			this.audio.genre = metadata.getGenre();

		} else {
			this.audio.artist = "";
			this.audio.album = "";
			this.audio.genre = "";
		}

		this.audio.listenerStatus = "";
		this.audio.trackLength = this.item.getDuration();
		Audio48029.access$4800(this.audio);
		this.audio.infoDialogShowing = true;
		Audio48029.access$5100(this.audio);
		this.audio.showDialog(2);

	}
	
}
