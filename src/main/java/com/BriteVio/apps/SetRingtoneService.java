/*
 * Handles each start request on its own thread. It reads the track and the kind of sound from the
 * intent extras and writes a copy of the track where the media store and RingtoneManager can use
 * it. It then broadcasts the outcome and stops that request. The extra keys and the result actions
 * share one prefix.
 */
package com.BriteVio.apps;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: on a worker thread it
 * copies the track into the shared folder for that kind of sound, registers the copy with the
 * media store and hands its uri to RingtoneManager. It reports RINGTONE_SET or ERROR (category
 * DEFAULT, this package only).
 */
public class SetRingtoneService extends Service {
	/**
	 * Prefix for both the extra keys read in onStartCommand and the result actions that are
	 * broadcast.
	 */
	private static final String PREFIX = "com.BriteVio.apps.SetRingtoneService.";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Read on the main thread and captured as finals for the worker thread.
		final AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "RINGTONE_SET";
				try {
					setSound(item, folder, type);
				} catch (IOException | RuntimeException e) {
					result = "ERROR";
				}
				Intent intent = new Intent(PREFIX + result);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				// stopSelf with this startId stops the service only if no later start has arrived,
				// so parallel requests each finish.
				stopSelf(startId);
			}
		}).start();
		// With START_NOT_STICKY a killed service is not recreated without a new start request, so
		// it is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * From Android 10 the media store creates the file under its relative path and the bytes go
	 * through its uri (it refuses a _data path); before that the copy is written to the public
	 * folder and registered by path.
	 */
	private void setSound(AudioItem item, String folder, int type) throws IOException {
		// Any type other than notification or alarm goes to the ringtones folder.
		String dir = (type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES);
		// Example: a uri ending in /music/Song.MP3 gives the name Song.MP3 and, below, the
		// extension mp3.
		String name = Uri.parse(item.getUri()).getLastPathSegment();
		if (name == null) name = item.getName();
		// A name without a dot gives index -1 + 1 = 0, so the whole lower-cased name is taken as
		// the extension.
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
		// Exactly one of the three flags is true for the ringtone, notification and alarm types;
		// the copy is never marked as music.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		ContentResolver resolver = getContentResolver();
		Uri uri;
		// The track is opened first, so a track that cannot be read leaves nothing behind.
		try (InputStream in = open(item, folder)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				// A refused insert becomes an IOException and so an ERROR broadcast.
				if (uri == null) throw new IOException("The media store refused " + name);
				try (OutputStream out = resolver.openOutputStream(uri)) {
					copy(in, out);
				}
			} else {
				File file = new File(Environment.getExternalStoragePublicDirectory(dir), name);
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					copy(in, out);
				}
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
				// When the store does not register the file, the default points at its file uri
				// instead.
				if (uri == null) uri = Uri.fromFile(file);
			}
		}
		// Runs after both streams are closed, so the new default names a fully written file.
		// Without permission to write system settings this throws SecurityException, reported as
		// ERROR.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
	}

	/** An asset under the playlist's folder, a remote file over http(s), else a local file. */
	private InputStream open(AudioItem item, String folder) throws IOException {
		String uri = item.getUri();
		if (item.isAsset()) {
			// Example: folder music with uri a.mp3 opens music/a.mp3, while an empty or null
			// folder opens a.mp3 at the assets root.
			return getAssets().open((folder == null || folder.length() == 0 ? "" : folder + "/") + uri);
		}
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			return new URL(uri).openStream();
		}
		// A file: uri is reduced to its path; anything else is taken as a path as it stands.
		return new FileInputStream(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream; closing both streams is left to the caller.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
