/*
 * Immutable value carrying a stream server's status figures from StreamInfoTask to a
 * StreamInfoListener.
 */
package com.BriteVio.apps;

/**
 * A stream server's status: online flag, listener counts, bitrate and a description (the song
 * title for SHOUTcast), never null.
 */
final class StreamInfo {

	/**
	 * All figures are 0 and the description is empty, so getStatus reports offline.
	 */
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int status;
	private final int currentListeners;
	private final int uniqueListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;
	private final String description;

	/**
	 * The parameters are in this order, not in the 7.html field order; StreamInfoTask.parse maps
	 * between the two.
	 */
	StreamInfo(int status, int currentListeners, int uniqueListeners, int peakListeners,
			int maxListeners, int bitrate, String description) {
		this.status = status;
		this.currentListeners = currentListeners;
		this.uniqueListeners = uniqueListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
		this.description = description != null ? description : "";
	}

	/** The one shared instance that stands for "no info". */
	static StreamInfo empty() {
		return EMPTY;
	}

	/** 0 when the server has no source (offline), anything else when it is online. */
	int getStatus() {
		return status;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	/** In kbit/s. */
	int getBitrate() {
		return bitrate;
	}

	String getDescription() {
		return description;
	}
}
