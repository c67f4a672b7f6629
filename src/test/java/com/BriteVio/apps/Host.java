/*
 * Keeps static maps for one Robolectric Application: service instances built on first use, the
 * last start id given to each service class, binders per intent, asset paths by descriptor offset,
 * and track lengths per data source. Every public entry and every Services override calls
 * running() first, which empties the maps and sets up the media hooks again whenever the
 * Application has changed. Started intents become posts to the main looper that call
 * onStartCommand. settle keeps running the looper, destroying services that stopped themselves,
 * and checking the app's threads until three passes in a row find nothing to do.
 */
package com.BriteVio.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

/**
 * Stands in for the part of Android that Robolectric leaves out, for AppStart and the tests: runs
 * the app's services, lets broadcasts and background work finish, and gives the MediaPlayer and
 * MediaMetadataRetriever stand-ins each asset's length and ID3 tags (an asset's descriptor is keyed
 * by its path "folder/file"). Its state follows Robolectric's Application, so each test starts
 * afresh. robolectric.properties must hold: shadows=com.BriteVio.apps.Host$Services
 */
public final class Host {

	/** Length in ms the media player gives a track that is not an asset (a stream). */
	static final int STREAM_LENGTH = 60000;
	/**
	 * The Application the maps belong to; a different instance means a new test and a reset.
	 */
	private static Application app;
	/**
	 * At most one instance per service class, created by service(Intent) and removed only by reap.
	 */
	private static final Map<Class<?>, Service> services = new HashMap<>();
	/**
	 * The latest start id per class, counting 1, 2, 3 as startService delivers intents; reap
	 * compares stopSelf ids against it.
	 */
	private static final Map<Class<?>, Integer> startIds = new HashMap<>();
	/**
	 * Keyed with filterEquals semantics, so onBind runs once per distinct intent; entries are
	 * never removed, which is how a bound service escapes reap.
	 */
	private static final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
	/**
	 * Maps an asset's start offset to its "folder/file" path, so a descriptor the app opens on an
	 * asset can be matched back to its path.
	 */
	private static final Map<Long, String> assets = new HashMap<>();
	/**
	 * Durations in ms for asset data sources; a source not in the map gets STREAM_LENGTH.
	 */
	private static final Map<DataSource, Integer> lengths = new HashMap<>();

	/** Launches the launcher activity as the launcher does, then settles. */
	public static ActivityController<Audio48029> start() {
		running();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start, post-create, resume and visible.
		ActivityController<Audio48029> activity = Robolectric.buildActivity(Audio48029.class, launch).setup();
		settle();
		return activity;
	}

	/** Runs the main looper, the services and the app's threads until all is quiet (10 s at most). */
	public static void settle() {
		running();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		// A pass counts as quiet only if no app thread is busy and the looper is idle; any busy
		// pass resets the count to 0. The loop sleeps 5 ms between passes and gives up silently
		// after 10 s.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; LockSupport.parkNanos(5000000)) {
			main.idle();
			// Copied to an array because reap removes entries from the map during the loop.
			for (Service service : services.values().toArray(new Service[0])) reap(service);
			quiet = busy() || !main.isIdle() ? 0 : quiet + 1;
		}
	}

	/** Moves the clock by ms (delayed posts, the player's position and completion), then settles. */
	public static void advance(long ms) {
		// idleFor moves the shadow clock forward and runs every main-looper task that falls due
		// along the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** The running instance of a service class, or null. */
	public static <T extends Service> T service(Class<T> type) {
		running();
		// null when the class was never started or bound, or when reap has destroyed it.
		return type.cast(services.get(type));
	}

	/** Makes the player's setDataSource throw an IOException for an asset "folder/file" or a uri. */
	public static void fail(String source) {
		running();
		IOException e = new IOException("Cannot open " + source);
		// Keyed by the same DataSource form the player builds, so only this source fails and other
		// tracks still play.
		ShadowMediaPlayer.addException(DataSource.toDataSource(source), e);
	}

	/** Starts afresh once Robolectric has made a new Application (a new test). */
	private static void running() {
		if (app == RuntimeEnvironment.getApplication()) return;
		// Without the Services shadow, started intents would never reach onStartCommand, so the
		// run stops here with the property line to add.
		if (!(Shadow.extract(ShadowInstrumentation.getInstrumentation()) instanceof Services))
			throw new IllegalStateException("robolectric.properties needs shadows=" + Services.class.getName());
		app = RuntimeEnvironment.getApplication();
		for (Map<?, ?> map : Arrays.asList(services, startIds, binders, assets, lengths)) map.clear();
		// Unbinding must not call onServiceDisconnected, so a connection keeps its service after
		// the activity unbinds.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// Code that checks Environment.getExternalStorageState sees MEDIA_MOUNTED.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A descriptor at a known offset becomes its asset path, which matches the keys of lengths
		// and of the metadata; any other offset becomes the descriptor text followed by the
		// offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> assets.getOrDefault(offset, fd + "" + offset));
		// Durations come from lengths and default to STREAM_LENGTH; the second argument, 0, is the
		// preparation delay, so prepare completes at once.
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(lengths.getOrDefault(source, STREAM_LENGTH), 0));
		try { // Robolectric lists every file under assets/, the framework's too
			List<String> system = Arrays.asList(Resources.getSystem().getAssets().list(""));
			for (String path : app.getAssets().list("")) if (!system.contains(path)) asset(path);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keys an uncompressed asset's descriptor by its path; gives the stand-ins its length and tags. */
	private static void asset(String path) {
		Map<Integer, String> tags = new HashMap<>();
		try (AssetFileDescriptor afd = app.getAssets().openFd(path);
				InputStream in = app.getAssets().open(path)) {
			assets.put(afd.getStartOffset(), path);
			tags(in.readNBytes(64 * 1024), tags);
			// Key 9 is the duration; 128 kbit/s is 16000 bytes per second, or 16 bytes per ms, so
			// a 32000-byte asset is given 2000 ms.
			tags.putIfAbsent(9, String.valueOf(afd.getLength() / 16)); // no TLEN tag: 128 kbit/s
		} catch (IOException e) {
			return; // compressed: it cannot be played from a descriptor
		}
		// Registered under the path, the same key the descriptor transform produces, so the player
		// finds this length for the asset.
		lengths.put(DataSource.toDataSource(path), Integer.valueOf(tags.get(9)));
		tags.forEach((key, value) -> ShadowMediaMetadataRetriever.addMetadata(path, key, value));
	}

	/** Reads the ID3v2.3/2.4 text frames that MediaMetadataRetriever has keys for. */
	private static void tags(byte[] d, Map<Integer, String> tags) throws IOException {
		// ISO-8859-1 maps each byte to one char, so an index in head is also a byte index into d;
		// each frame id in the list takes 5 chars.
		String head = new String(d, "ISO-8859-1"), frames = "TALB TPE1 TCON TIT2 TYER TLEN TDRC TPE2";
		// Picked by the frame's encoding byte: 0 Latin-1, 1 UTF-16 with a byte-order mark, 2
		// UTF-16BE, 3 UTF-8.
		String[] charsets = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};
		// The tag size in bytes 6 to 9 is synchsafe and leaves out the 10-byte header, and end is
		// capped at the bytes read; data that does not start with "ID3" gives end 0, so no frame
		// is read.
		int end = head.startsWith("ID3") ? Math.min(d.length, 10 + size(d, 6, 7)) : 0;
		// Frames start after the 10-byte tag header; a zero byte starts the padding, and the loop
		// stops there or where a 10-byte frame header no longer fits.
		for (int i = 10, size; i + 10 <= end && d[i] != 0; i += 10 + size) {
			// Frame sizes are synchsafe in version 4 (d[3] == 4) and plain 8-bit in version 3; a
			// negative size is raised to 0.
			size = Math.max(0, size(d, i + 4, d[3] == 4 ? 7 : 8));
			// at / 5 gives the frame's slot in the list, for example TIT2 at 15 gives slot 3, and
			// the array below maps that slot to key 7, the title; TYER and TDRC both give 8, so
			// the later one in the tag wins.
			int at = frames.indexOf(head.substring(i, i + 4));
			// A text frame needs its encoding byte and at least one more byte, and the whole frame
			// must lie inside the tag.
			if (at >= 0 && size > 1 && i + 10 + size <= end)
				tags.put(new int[] {1, 2, 6, 7, 8, 9, 8, 13}[at / 5],
						new String(d, i + 11, size - 1, charsets[d[i + 10] & 3]).replace("\0", "").trim());
		}
	}

	/** A 4-byte big-endian number with bits to a byte (7 in a synchsafe size). */
	private static int size(byte[] d, int at, int bits) {
		int n = 0;
		// The mask keeps the low bits of each byte, which also drops Java's sign extension: bytes
		// 00 00 02 01 give 2 << 7 | 1 = 257 with 7 bits, and 0x201 = 513 with 8.
		for (int i = at; i < at + 4; i++) n = n << bits | d[i] & (1 << bits) - 1;
		return n;
	}

	/** The running service an intent names, created on first use; null outside the app. */
	private static Service service(Intent intent) {
		ComponentName name = intent.getComponent();
		// Intents without a component, or aimed at another package, are left to Robolectric.
		if (name == null || !name.getPackageName().equals(app.getPackageName())) return null;
		try {
			Class<? extends Service> type = Class.forName(name.getClassName()).asSubclass(Service.class);
			// create() runs onCreate once, when the class is first used, and the instance is
			// reused for every later intent.
			if (!services.containsKey(type)) services.put(type, Robolectric.buildService(type).create().get());
			return services.get(type);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Destroys a service that stopped itself (with its last start id) unless it was ever bound. */
	private static void reap(Service service) {
		ShadowService shadow = shadowOf(service);
		Class<?> type = service.getClass();
		// The id passed to stopSelf(int) or stopSelfResult; it stays 0 after a plain stopSelf().
		int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
		// A stop with a specific id counts only if that id is the latest start id, so a stop sent
		// before a newer start is ignored; a binder for this class also keeps the service alive.
		if (!shadow.isStoppedBySelf() || id != 0 && id != startIds.getOrDefault(type, 0) || binders.keySet()
				.stream().anyMatch(key -> key.getIntent().getComponent().getClassName().equals(type.getName()))) return;
		services.remove(type);
		startIds.remove(type);
		// The instance is removed from the maps before onDestroy, so a later intent creates a
		// fresh service.
		service.onDestroy();
	}

	/** True while a thread of the app (not a daemon) runs, waits for a lock or sleeps. */
	private static boolean busy() {
		// Threads that are only WAITING, such as idle pool workers, are not counted; a sleeping
		// thread is TIMED_WAITING, so its top stack frame is checked instead.
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
				&& !t.getKey().isDaemon() && (t.getKey().getState() == Thread.State.RUNNABLE
				|| t.getKey().getState() == Thread.State.BLOCKED
				|| t.getValue().length > 0 && t.getValue()[0].getMethodName().startsWith("sleep")));
	}

	/**
	 * Stands in for Android's service manager: a started intent reaches the running service's
	 * onStartCommand on the main looper; a bound connection gets there the binder that the same
	 * service's onBind gave for that intent. Unbinding disconnects nothing.
	 */
	@Implements(Instrumentation.class)
	public static class Services extends ShadowInstrumentation {

		@Override
		protected ComponentName startService(Intent intent) {
			running();
			// A copy, so changes the caller makes to its intent after returning cannot reach the
			// service.
			Intent copy = new Intent(intent);
			// Posted rather than called, so onStartCommand runs later on the main looper, as on a
			// device; it only runs when the looper is idled, for example in settle.
			new Handler(Looper.getMainLooper()).post(() -> {
				Service service = service(copy);
				if (service != null)
					service.onStartCommand(copy, 0, startIds.merge(service.getClass(), 1, Integer::sum));
			});
			// super also records the intent, so getAllStartedServices still lists it.
			return super.startService(intent);
		}

		@Override
		protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
			running();
			Service service = service(intent);
			if (service == null) return super.getServiceConnectionDataWrapper(intent);
			// FilterComparison compares action, data, type, class and categories but not extras,
			// so intents that differ only in extras share a binder and onBind is called once.
			IBinder binder = binders.computeIfAbsent(new Intent.FilterComparison(new Intent(intent)),
					key -> service.onBind(key.getIntent()));
			// Robolectric passes this component and binder to the connection's onServiceConnected.
			return new ServiceConnectionDataWrapper(intent.getComponent(), binder);
		}
	}
}
