/*
 * Started service that runs the playlist jobs asked for by intent action. Each start raises a
 * counter and queues its job on the shared executor; the worker then posts back to the main-thread
 * handler, which lowers the counter, may replace the current playlist and calls report. report
 * stores the status, broadcasts the result and calls stopSelf with that start's id. Callers poll
 * isBusy, isExpanding, isSaving and getStatus, or listen for the broadcasts.
 */
package com.BriteVio.apps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads, expands and saves the current playlist as JSON in the app's files folder, one job at a
 * time on a worker thread, and reports each result as a broadcast (category DEFAULT, this
 * package only). The playlist is handed over both ways through getCurrent/setCurrent; the job
 * counters and the status change on the main thread only.
 */
public class Audio48029_PlaylistManager extends Service {
	static final String ACTION_LOAD = "com.BriteVio.apps.Audio48029.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = "com.BriteVio.apps.Audio48029.PlaylistManager.action.SAVE";
	static final String ACTION_EXPAND = "com.BriteVio.apps.Audio48029.PlaylistManager.action.EXPAND";
	/**
	 * Prefix of every extra key: FILENAME, MAX_AGE_MILLISECS, the four *_RES_ID keys,
	 * SAVE_AFTER_EXPANDING and, on error broadcasts, STATUS.
	 */
	static final String EXTRA = "com.BriteVio.apps.PlaylistManager.extra.";
	/**
	 * Prefix of the broadcast actions; report appends PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
	 * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR.
	 */
	static final String BROADCAST = "com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.";

	/**
	 * Runs the jobs one at a time in start order on a worker thread that ends when no job is left
	 * (so it never waits idle); not final so a test can run jobs inline.
	 */
	static Executor executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	/**
	 * Read and written only on the main thread. Load and expand replace it from their handler
	 * posts; save and expand read it when their start arrives.
	 */
	private static Playlist current;
	static ErrorType status = ErrorType.NONE;
	/**
	 * Count of jobs of each kind that are queued or running. Each is raised in onStartCommand and
	 * lowered in the job's main-thread post, so a value above zero means results are still to
	 * come.
	 */
	private static int loading, expanding, saving;

	/**
	 * Bound to the main looper, so every result, counter change and broadcast happens on the main
	 * thread, whichever thread the executor uses.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static boolean isBusy(Context context) {
		return loading + expanding + saving > 0;
	}

	public static boolean isExpanding(Context context) {
		return expanding > 0;
	}

	public static boolean isSaving(Context context) {
		return saving > 0;
	}

	/** The result of the last finished job, NONE before any. */
	public static ErrorType getStatus(Context context) {
		return status;
	}

	public static Playlist getCurrent() {
		return current;
	}

	public static void setCurrent(Playlist playlist) {
		current = playlist;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = (intent == null ? null : intent.getAction());
		if (ACTION_LOAD.equals(action)) {
			load(intent, startId);
		} else if (ACTION_SAVE.equals(action)) {
			save(intent, startId);
		} else if (ACTION_EXPAND.equals(action)) {
			expand(intent, startId);
		} else {
			stopSelf(startId);
		}
		// With START_NOT_STICKY, a killed process does not bring the service back without a new
		// start, and a job already handed to the executor is not run again.
		return START_NOT_STICKY;
	}

	/** PLAYLIST_LOADED if the file is younger than the max age, else PLAYLIST_NOT_LOADED. */
	private void load(Intent intent, final int startId) {
		final File file = new File(getFilesDir(), intent.getStringExtra(EXTRA + "FILENAME"));
		// Defaults to one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
		final long maxAge = intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);
		loading++;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Playlist playlist = null;
				ErrorType result = ErrorType.NOT_LOADED;
				// A missing file, or one last changed maxAge or more ago, gives NOT_LOADED without
				// being read. For example, with the default age a file written 25 hours ago is
				// skipped. A file that exists but cannot be parsed gives ERROR with ERROR_LOADING.
				if (file.exists() && System.currentTimeMillis() - file.lastModified() < maxAge) {
					try {
						playlist = Playlist.fromJson(new JSONObject(read(file)));
						result = ErrorType.LOADED;
					} catch (Exception e) {
						// Unreadable, not JSON, or a field Playlist cannot take.
						result = ErrorType.ERROR_LOADING;
					}
				}
				final Playlist loaded = playlist;
				final ErrorType done = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading--;
						// On NOT_LOADED or ERROR_LOADING the current playlist is kept as it was.
						if (loaded != null) current = loaded;
						report(done, startId);
					}
				});
			}
		});
	}

	/** Writes the current playlist: PLAYLIST_SAVED, or ERROR with ERROR_SAVING. */
	private void save(Intent intent, final int startId) {
		final File file = new File(getFilesDir(), intent.getStringExtra(EXTRA + "FILENAME"));
		// Turned into text here, so the worker never reads a playlist the activity may change.
		final String text = toText(current);
		saving++;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final boolean saved = write(file, text);
				handler.post(new Runnable() {
					@Override
					public void run() {
						saving--;
						report(saved ? ErrorType.SAVED : ErrorType.ERROR_SAVING, startId);
					}
				});
			}
		});
	}

	/**
	 * Fills the current playlist from the four track arrays and saves it when asked:
	 * PLAYLIST_EXPANDED (then ERROR with ERROR_SAVING if that save fails), or ERROR with
	 * ERROR_EXPANDING.
	 */
	private void expand(Intent intent, final int startId) {
		// Taken when the start arrives, so the job fills the playlist that was current then; the
		// worker changes this object in place.
		final Playlist playlist = current;
		final Resources res = getResources();
		// Indexes 0 to 3 are the files, titles, descriptions and track types, passed to fill in
		// that order. A missing extra gives 0, and getStringArray throws
		// Resources.NotFoundException for it, which the catch below takes.
		final int[] ids = { intent.getIntExtra(EXTRA + "FILES_RES_ID", 0),
				intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0),
				intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0),
				intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0) };
		final boolean saveAfter = intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false);
		final String fileName = intent.getStringExtra(EXTRA + "FILENAME");
		expanding++;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean filled;
				try {
					playlist.fill(res.getStringArray(ids[0]), res.getStringArray(ids[1]),
							res.getStringArray(ids[2]), res.getStringArray(ids[3]));
					filled = true;
				} catch (RuntimeException e) {
					// No playlist, a missing array, arrays of different lengths or an unknown type.
					filled = false;
				}
				final boolean expanded = filled;
				// Writes only after a successful fill and only when SAVE_AFTER_EXPANDING was set.
				// The write runs on the worker, and a null text from toText counts as a failed
				// save.
				final boolean saveFailed = expanded && saveAfter
						&& !write(new File(getFilesDir(), fileName), toText(playlist));
				handler.post(new Runnable() {
					@Override
					public void run() {
						expanding--;
						if (expanded) current = playlist;
						report(expanded ? ErrorType.EXPANDED : ErrorType.ERROR_EXPANDING, startId);
						// A failed save after a successful expand sends two broadcasts,
						// PLAYLIST_EXPANDED and then ERROR with STATUS ERROR_SAVING, so getStatus
						// ends at ERROR_SAVING.
						if (saveFailed) report(ErrorType.ERROR_SAVING, startId);
					}
				});
			}
		});
	}

	/**
	 * Null when there is no playlist or its JSON cannot be built; write treats null as a failure,
	 * so both cases end as ERROR_SAVING.
	 */
	private static String toText(Playlist playlist) {
		try {
			return playlist == null ? null : playlist.toJson().toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * On the main thread: sets the status, broadcasts it (ERROR with STATUS for the ERROR_* ones)
	 * and stops the service unless a newer start is pending.
	 */
	private void report(ErrorType result, int startId) {
		// Set before broadcasting, so a receiver that calls getStatus sees this result.
		status = result;
		switch (result) {
			case LOADED:
				broadcast("PLAYLIST_LOADED", null);
				break;
			case NOT_LOADED:
				broadcast("PLAYLIST_NOT_LOADED", null);
				break;
			case EXPANDED:
				broadcast("PLAYLIST_EXPANDED", null);
				break;
			case SAVED:
				broadcast("PLAYLIST_SAVED", null);
				break;
			default:
				broadcast("ERROR", result);
				break;
		}
		// stopSelf(startId) stops the service only when startId is the latest start, so a later
		// start whose job is still queued keeps it running until that job reports.
		stopSelf(startId);
	}

	private void broadcast(String name, ErrorType error) {
		Intent intent = new Intent(BROADCAST + name);
		// A receiver's intent filter must list CATEGORY_DEFAULT, because a broadcast matches a
		// filter only when the filter has every category the intent carries. setPackage keeps
		// delivery inside this app.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		if (error != null) {
			intent.putExtra(EXTRA + "STATUS", error.name());
		}
		sendBroadcast(intent);
	}

	/** The whole file as UTF-8 text; the cache loader reads its file with it too. */
	static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Collects every chunk before decoding, so a multi-byte UTF-8 character split across
			// two 8192-byte reads still decodes correctly.
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			// Closed even when a read fails; the IOException still reaches the caller, and load
			// and AudioCacheLoader catch it there.
			in.close();
		}
	}

	/** True when the text (not null) was written whole; the cache saver writes with it too. */
	static boolean write(File file, String text) {
		if (text == null) return false;
		try {
			// Opening the stream truncates an existing file, so a failure after this point leaves
			// that file empty or partly written. AudioCacheSaver passes a .tmp file here and
			// renames it only afterwards.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			// A failure to open, write or close returns false instead of throwing.
			return false;
		}
	}
}
