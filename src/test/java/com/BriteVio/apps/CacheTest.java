/*
 * Drives AudioCacheService through the playlist screen's context menu (the group id picks the
 * action) and through service intents. It then checks files on disk, the cache's status and map,
 * and the cache's broadcasts, which events() reduces to short strings. A local HttpServer serves
 * fixed bytes. It can hold a response open on the release latch, so a download can be caught in
 * progress. Each test starts a new activity through Host, and select and send settle after each
 * step so the background work has finished before the asserts run.
 */
package com.BriteVio.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The audio cache's jobs as the playlist screen and the service intents start them. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	/**
	 * A prefixes the cache's actions and broadcasts, and X prefixes its extras; events() cuts A
	 * plus the 10 characters of "broadcast." off each action.
	 */
	private static final String A = "com.BriteVio.apps.AudioCache.", X = "com.BriteVio.apps.extra.";
	/**
	 * The same body is served for every request, and download compares the cached file to it byte
	 * for byte.
	 */
	private static final byte[] MP3 = "ID3 some audio bytes".getBytes();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds a "slow" response open until counted down; stop() counts it down, so no handler thread
	 * stays blocked after a test.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private Audio48029 activity;
	private AudioCacheService cache;

	@Before
	public void start() {
		activity = Host.start().get();
		cache = activity.cacheService;
	}

	@After
	public void stop() {
		release.countDown();
		// stop(0) closes the server at once instead of waiting for exchanges to finish.
		if (server != null) server.stop(0);
	}

	/** Groups 12 then 11: the file lands with the served bytes, then ALREADY_IN_CACHE. */
	@Test
	public void download() throws Exception {
		String uri = serve("t.mp3");
		select(12, add(uri));
		File file = new File(cache.getFilePath(uri));
		assertArrayEquals(MP3, Files.readAllBytes(file.toPath()));
		assertEquals(cache.getCacheDirectory(), file.getParent());
		// The full history of one fresh download: queued, downloading, done, then DOWNLOADED with
		// an AUTOPLAY extra of false.
		assertEquals(Arrays.asList("STATUS_CHANGE=QUEUED", "STATUS_CHANGE=DOWNLOADING", "DOWNLOADING",
				"STATUS_CHANGE=DOWNLOADED", "DOWNLOADED/false"), events(uri));
		// The same uri is added again as the last row and picked with group 11; the file is
		// already there, so the cache answers READY and ALREADY_IN_CACHE with AUTOPLAY true,
		// without downloading.
		select(11, activity.playlist.size() - 1);
		assertEquals(Arrays.asList("STATUS_CHANGE=READY", "ALREADY_IN_CACHE/true"), events(uri));
	}

	/** An HTML answer (DOWNLOAD intent) ends in ERROR with no file; offline nothing starts. */
	@Test
	public void downloadRules() throws Exception {
		String page = serve("page.html");
		send("DOWNLOAD", page);
		assertEquals(CacheStatus.ERROR, cache.getStatus(page));
		assertFalse(cache.isCached(page) || new File(cache.getFilePath(page)).exists());
		// With no active network, download returns false and does not even record the uri; the
		// "?2" suffix makes it a key the cache has never seen.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(cache.download(page + "?2", false, false));
		assertFalse(cache.hasItem(page + "?2"));
	}

	/** Group 13 while the server holds the download: it ends CANCELLED, with no partial file. */
	@Test
	public void cancel() throws Exception {
		String uri = serve("slow.mp3");
		int row = add(uri);
		activity.onContextItemSelected(item(12, row));
		// The in-progress download writes to the final path plus ".part", so this file's size
		// shows whether bytes have arrived.
		File part = new File(cache.makeFilePath(uri) + ".part");
		// Polls every millisecond for up to 10 s, running the main looper each time, until bytes
		// have arrived and the status reports DOWNLOADING; the server holds the connection open,
		// so the download cannot finish by itself.
		for (long end = System.currentTimeMillis() + 10000; (part.length() == 0
				|| cache.getStatus(uri) != CacheStatus.DOWNLOADING) && System.currentTimeMillis() < end;
				LockSupport.parkNanos(1000000))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(part.length() > 0);
		assertTrue(activity.onContextItemSelected(item(13, row)));
		// The cancel is delivered on the main looper; only after it runs does release let the
		// server close the response, so the download can only stop by being cancelled.
		shadowOf(Looper.getMainLooper()).idle();
		release.countDown();
		Host.settle();
		assertEquals(CacheStatus.CANCELLED, cache.getStatus(uri));
		assertFalse(part.exists() || new File(cache.getFilePath(uri)).exists());
	}

	/** Group 19 and the DELETE intent remove the cached file; the item is no longer cached. */
	@Test
	public void delete() throws Exception {
		// The file comes from cached(), so nothing is fetched and the unused port does not matter.
		String uri = "http://127.0.0.1:1/d.mp3";
		File file = cached(uri);
		select(19, add(uri));
		assertFalse(file.exists() || cache.isCached(uri));
		assertEquals(Arrays.asList("STATUS_CHANGE=READY", "DELETED"), events(uri));
		// A second uri tests the DELETE intent separately from the menu group above.
		file = cached(uri + "?2");
		send("DELETE", uri + "?2");
		assertFalse(file.exists() || cache.isCached(uri + "?2"));
	}

	/** Groups 14-18: play, pause (current track only), resume, stop, erase the cached copy. */
	@Test
	public void rowControls() throws Exception {
		// Row 1 is played first so that rows 0 and 1 differ: pausing row 0 (group 16) must leave
		// row 1 playing.
		row(14, 1, PlaybackState.Playing);
		assertSame(activity.playlist.getItem(1), activity.audioService.getCurrentItem());
		row(16, 0, PlaybackState.Playing);
		row(16, 1, PlaybackState.Paused);
		row(15, 1, PlaybackState.Playing);
		row(17, 1, PlaybackState.Stopped);
		cached(activity.playlist.getUri(1));
		// Group 18 acts on the copy that cached() has just put in place for row 1's uri.
		select(18, 1);
		assertFalse(cache.isCached(activity.playlist.getUri(1)));
	}

	/** SAVE_CACHE, then LOAD_CACHE in a new service; the load on bind of Audio48029_cache.dat. */
	@Test
	public void saveAndLoad() throws Exception {
		String uri = "http://127.0.0.1:1/s.mp3", path = cached(uri).getPath();
		send("SAVE_CACHE", null);
		// Built directly rather than through Host, so it is not the instance the activity is bound
		// to and the save of the running cache cannot disturb it.
		AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
		fresh.onStartCommand(new Intent(A + "action.LOAD_CACHE"), 0, 1);
		Host.settle();
		assertTrue(fresh.isCached(uri) && path.equals(fresh.getFilePath(uri)));
		// The old service is destroyed by hand before the new one binds, and settle lets any work
		// this starts finish first.
		cache.onDestroy();
		Host.settle();
		fresh = Robolectric.buildService(AudioCacheService.class).create().get();
		// Binding through the activity's own connection makes the activity take the new instance,
		// and makes that instance load Audio48029_cache.dat by itself.
		new CacheServiceConnection(activity).onServiceConnected(null, new ServiceBinder(fresh));
		Host.settle();
		assertSame(fresh, activity.cacheService);
		assertEquals("Audio48029_cache.dat", fresh.pendingSaveName);
		assertTrue(fresh.isCached(uri) && path.equals(fresh.getFilePath(uri)));
	}

	/** Results for another file are ignored; a load of another file waits for the save in use. */
	@Test
	public void receiverRules() throws Exception {
		AudioCacheMap other = new AudioCacheMap();
		other.setCached("u", true);
		// Sends LOADED and SAVED broadcasts for x.dat that carry a map marking "u" as cached; the
		// cache must take neither, because it works with another file name.
		for (String what : new String[] {"Loader.broadcast.LOADED", "Saver.broadcast.SAVED"})
			app.sendBroadcast(new Intent("com.BriteVio.apps.AudioCache" + what).addCategory(Intent.CATEGORY_DEFAULT)
					.setPackage(app.getPackageName()).putExtra(X + "FILENAME", "x.dat").putExtra(X + "AUDIO_CACHE", other));
		Host.settle();
		assertFalse(cache.hasItem("u"));
		// Both sent broadcasts use actions that do not start with A, so an empty list means the
		// cache broadcast nothing of its own about x.dat.
		assertTrue(events("x.dat").isEmpty());
		// Adds an entry to the cache, and clearBroadcastIntents then empties the list so that only
		// the save and load that follow are counted.
		cached("http://127.0.0.1:1/r.mp3");
		shadowOf(app).clearBroadcastIntents();
		cache.requestLoad("next.dat");
		// The request starts a save of the current file and holds the load back until that save
		// ends.
		assertTrue(cache.saving && !cache.loading);
		Host.settle();
		// The save of the old name is broadcast before the load of the new one, and the new name
		// then becomes the target of later saves.
		assertEquals(Arrays.asList("SAVED", "LOADED"), events("Audio48029_cache.dat", "next.dat"));
		assertEquals("next.dat", cache.pendingSaveName);
		assertTrue(new File(app.getFilesDir(), "Audio48029_cache.dat").exists());
	}

	private String serve(String name) throws Exception {
		// Port 0 lets the system pick a free port; the uri returned below reads the real port
		// back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html" : "audio/mpeg");
			// A length of 0 makes HttpServer send a chunked body of unknown length, so a "slow"
			// response stays open until the handler closes it.
			ex.sendResponseHeaders(200, name.startsWith("slow") ? 0 : MP3.length);
			ex.getResponseBody().write(MP3);
			ex.getResponseBody().flush();
			if (name.startsWith("slow")) try { release.await(); } catch (InterruptedException e) { }
			ex.close();
		});
		// Java threads inherit daemon status, so the server's dispatcher thread started from here
		// is a daemon, and Host.busy ignores it, so settle does not wait on an idle server; join
		// returns once start() has returned.
		Thread daemon = new Thread(server::start);
		daemon.setDaemon(true);
		daemon.start();
		daemon.join();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	private int add(String uri) {
		// Appends a stream item to the activity's playlist and returns its row, which is the last
		// index.
		activity.playlist.add(new AudioItem(uri, "", "", StreamType.STREAM));
		return activity.playlist.size() - 1;
	}

	private File cached(String uri) throws Exception {
		// Writes the bytes where the cache would place this uri and marks it cached directly, so
		// tests can have a cached file without a download.
		File file = new File(cache.makeFilePath(uri));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), MP3);
		cache.setFilePath(uri, file.getPath());
		cache.setCached(uri, true);
		return file;
	}

	private static RoboMenuItem item(int group, int row) {
		// The id carries the row and the group id the action, the two values onContextItemSelected
		// reads in these tests.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		return item;
	}

	private void row(int group, int row, PlaybackState state) {
		select(group, row);
		assertEquals(state, activity.audioService.getState());
	}

	private void send(String action, String uri) {
		app.startService(new Intent(A + "action." + action).setClass(app, AudioCacheService.class)
				.putExtra(X + "FROM_URI", uri));
		Host.settle();
	}

	private void select(int group, int row) {
		// Clears earlier broadcasts so events() sees only those caused by this selection.
		shadowOf(app).clearBroadcastIntents();
		assertTrue(activity.onContextItemSelected(item(group, row)));
		Host.settle();
	}

	/**
	 * Keeps the cache broadcasts whose FROM_URI, FILE or FILENAME extra is one of keys. Each
	 * becomes the action suffix, plus "=STATUS" and "/AUTOPLAY" when those extras are present; for
	 * example a STATUS_CHANGE with STATUS QUEUED gives "STATUS_CHANGE=QUEUED". A broadcast that
	 * matches on two of these extras is listed twice.
	 */
	private List<String> events(String... keys) {
		List<String> list = new ArrayList<>(), in = Arrays.asList(keys);
		for (Intent i : shadowOf(app).getBroadcastIntents())
			for (String key : new String[] {"FROM_URI", "FILE", "FILENAME"})
				if (i.getAction().startsWith(A + "broadcast.") && in.contains(i.getStringExtra(X + key)))
					list.add(i.getAction().substring(A.length() + 10)
						+ (i.hasExtra(X + "STATUS") ? "=" + i.getStringExtra(X + "STATUS") : "")
						+ (i.hasExtra(X + "AUTOPLAY") ? "/" + i.getBooleanExtra(X + "AUTOPLAY", true) : ""));
		return list;
	}
}
