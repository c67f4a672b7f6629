/*
 * Looks up a live stream's status off the main thread. It builds the server's status page address
 * from the stream uri and reads the whole page. The static parse turns the page's comma-separated
 * text into a StreamInfo, and can be called without a task.
 */
package com.BriteVio.apps;

import android.os.AsyncTask;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its SHOUTcast (v1) server, the page /7.html on the stream's
 * host and port, and delivers it to the listener unless the task was cancelled. Any failure gives
 * {@link StreamInfo#empty()}.
 */
final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> implements MetadataTask {

	/** SHOUTcast v1 serves 7.html only to a browser. */
	private static final String USER_AGENT = "Mozilla/5.0";
	/** Bounds a silent server, which would otherwise hold AsyncTask's single serial thread. */
	private static final int TIMEOUT_MS = 10000;

	private StreamInfoListener listener;

	StreamInfoTask(StreamInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamInfo doInBackground(String... uris) {
		try {
			URL stream = new URL(uris[0]);
			// Keeps only the protocol, host and port. Example: a stream on host h at port 8000
			// with path /stream gives h:8000/7.html. With no port, getPort is -1 and the
			// protocol's default port is used.
			URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			// For a protocol other than http or https the connection is no HttpURLConnection, and
			// the ClassCastException is caught below.
			HttpURLConnection connection = (HttpURLConnection) page.openConnection();
			try {
				connection.setRequestProperty("User-Agent", USER_AGENT);
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder text = new StringBuilder();
				// Lines are joined without a separator, which parse tolerates because it strips
				// tags and trims.
				for (String line; (line = reader.readLine()) != null; ) {
					text.append(line);
				}
				return parse(text.toString());
			} finally {
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			return StreamInfo.empty();
		}
	}

	/**
	 * Parses a 7.html page: its text without tags is
	 * CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE, where
	 * the song title may hold commas. A short line or a non-number gives StreamInfo.empty().
	 */
	static StreamInfo parse(String page) {
		// Example: <body>12,1,40,100,30,128,Artist - Song, Live</body> gives 12 current listeners,
		// status 1, 40 peak, 100 max, 30 unique and 128 kbit/s. The title is Artist - Song, Live,
		// because the limit of 7 keeps later commas in the last field.
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (fields.length < 7) {
			return StreamInfo.empty();
		}
		int[] numbers = new int[6];
		try {
			for (int i = 0; i < numbers.length; i++) {
				numbers[i] = Integer.parseInt(fields[i].trim());
			}
		} catch (NumberFormatException e) {
			return StreamInfo.empty();
		}
		// Reorders the page's fields into the constructor's order: status, current, unique, peak,
		// max, bitrate.
		return new StreamInfo(numbers[1], numbers[0], numbers[4], numbers[2], numbers[3], numbers[5],
				fields[6].trim());
	}

	@Override
	protected void onCancelled() {
		// Dropping the listener keeps a late result from reaching it.
		listener = null;
	}

	@Override
	protected void onPostExecute(StreamInfo info) {
		// After cancel, AsyncTask runs onCancelled instead of this method; the null check also
		// covers a task built with a null listener.
		if (!isCancelled() && listener != null) {
			listener.onStreamInfo(info);
		}
	}
}
