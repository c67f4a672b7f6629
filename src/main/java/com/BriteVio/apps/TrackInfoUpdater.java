package com.BriteVio.apps;

final class TrackInfoUpdater implements Runnable {

	final Audio48029 audio;
	final AudioItem item;


	TrackInfoUpdater(Audio48029 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Shows the track info dialog with only the item name and duration. Every tag field and the listener status
	 * are cleared first.
	 */
	@Override
	public final void run() {
		audio.removeDialog(Audio48029.DIALOG_TRACK_INFO_PROGRESS);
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
		this.audio.showDialog(Audio48029.DIALOG_TRACK_INFO);
	}

}
