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
		Audio48029.access$4400(this.audio);
		Audio48029.access$5100(this.audio);
		this.audio.streamDescription = this.item.getName();
		this.audio.artist = "";
		this.audio.album = "";
		this.audio.genre = "";
		this.audio.listenerStatus = "";
		this.audio.trackLength = this.item.getDuration();
		Audio48029.access$4800(this.audio);
		this.audio.infoDialogShowing = true;
		this.audio.showDialog(2);
	}

}
