/*
 * Fetches one track's tags off the main thread with MediaMetadataRetriever and builds a
 * TrackMetadata from them. The result reaches the callback on the main thread in onPostExecute.
 */
package com.BriteVio.apps;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_GENRE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_YEAR;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is neither an asset nor live, from its http(s) uri or local
 * path, and delivers them to the callback unless the task was cancelled. Any failure gives
 * {@link TrackMetadata#empty()}.
 */
final class RemoteMetadataTask extends AsyncTask<String, Void, TrackMetadata> implements MetadataTask {

	/**
	 * Not final because onCancelled clears it.
	 */
	private MetadataListener callback;

	RemoteMetadataTask(MetadataListener callback) {
		this.callback = callback;
	}

	@Override
	protected TrackMetadata doInBackground(String... uris) {
		// Only the first uri is read.
		String uri = uris[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// A null uri throws here inside the try, which turns it into an empty result.
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				// Remote uris use the overload that also takes request headers, here none.
				retriever.setDataSource(uri, new HashMap<String, String>());
			} else {
				retriever.setDataSource(uri);
			}
			// The same tags, with the same album-artist fallback, that MetadataLoadTask reads
			// (its reader is private to it).
			String artist = retriever.extractMetadata(METADATA_KEY_ARTIST);
			return new TrackMetadataBuilder()
					.title(retriever.extractMetadata(METADATA_KEY_TITLE))
					.artist(artist != null ? artist : retriever.extractMetadata(METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(METADATA_KEY_DURATION))
					.genre(retriever.extractMetadata(METADATA_KEY_GENRE))
					.build();
		} catch (RuntimeException e) {
			// setDataSource signals an unreadable source with IllegalArgumentException, which
			// lands here.
			return TrackMetadata.empty();
		} finally {
			try {
				// Runs after the return value is built, so the retriever is freed on success and
				// on failure alike.
				retriever.release();
			} catch (IOException e) {
				// Nothing is left to free.
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Dropping the callback keeps a late result from reaching it.
		callback = null;
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		// Checks both: once cancel has been called, AsyncTask runs onCancelled instead of this
		// method. The null check also covers a task built with a null callback.
		if (!isCancelled() && callback != null) {
			callback.onMetadataLoaded(metadata);
		}
	}
}
