package com.BriteVio.apps;

final class TrackInfoUpdater implements Runnable {

	final Audio48029 audio;
	final AudioItem item;


	TrackInfoUpdater(Audio48029 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Shows dialog 2 with only the item name and duration. Every tag field and the listener status
	 * are cleared first.
	 */
	@Override
	public final void run() {
		audio.removeDialog(3);
		this.audio.infoTask = null;
		this.audio.trackInfoItem = null;
		this.audio.trackInfoTitle = this.item.getName();
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.genre = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackLength = this.item.getDuration();
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}

}
