/*
 * Runs Audio48029_PlaylistManager through real app starts and through direct intents, reading its
 * broadcasts, the playlist file and the action bar's refresh item. A first start builds the list
 * from arrays, a second expands and saves, and a third loads the saved file; second() and end()
 * reproduce that sequence. hold() swaps the manager's executor for a queue, so a test can keep a
 * job pending or run one by hand. clean() runs whatever is still queued and resets the manager's
 * static state, so the next test starts idle.
 */
package com.BriteVio.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Audio48029_PlaylistManager as the playlist screen uses it: load, expand, save, refresh, errors. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * M prefixes the manager's actions and broadcasts, and X its extras; events() cuts M plus the
	 * 10 characters of "broadcast." off each action.
	 */
	static final String M = "com.BriteVio.apps.Audio48029.PlaylistManager.", X = "com.BriteVio.apps.PlaylistManager.extra.";
	/**
	 * A hand-written playlist with index 1, SHUFFLE, ALL_TRACKS, Paused, and one asset item and
	 * one stream item; maxAge and roundTrip load it.
	 */
	static final String JSON = "{\"id\":\"Audio48029/p\",\"folder\":\"Audio48029\",\"index\":1,\"mode\":\"SHUFFLE\","
			+ "\"repeat\":\"ALL_TRACKS\",\"state\":\"Paused\",\"items\":[" + item("tone_a.mp3", "asset")
			+ "," + item("http://127.0.0.1/s.mp3", "stream") + "]}";
	final Application app = RuntimeEnvironment.getApplication();
	final File file = new File(app.getFilesDir(), "Audio48029_playlist.json");
	/**
	 * Kept so clean() can put the real executor back after hold() has replaced it.
	 */
	final Executor real = Audio48029_PlaylistManager.executor;
	final List<Runnable> jobs = new ArrayList<>();

	/**
	 * Every field is fixed except uri, type and the title built from the type, for example "T
	 * asset".
	 */
	static String item(String uri, String type) {
		return "{\"uri\":\"" + uri + "\",\"title\":\"T " + type + "\",\"description\":\"D\",\"type\":\"" + type
				+ "\",\"artist\":\"Ar\",\"album\":\"Al\",\"year\":\"2001\",\"duration\":\"0:05\"}";
	}

	@After
	public void clean() {
		while (!jobs.isEmpty()) jobs.remove(0).run();
		Host.settle();
		Audio48029_PlaylistManager.executor = real;
		Audio48029_PlaylistManager.setCurrent(null);
		Audio48029_PlaylistManager.status = ErrorType.NONE;
		assertFalse(Audio48029_PlaylistManager.isBusy(app));
	}

	static void end(ActivityController<?> c) {
		// A full teardown, so the next Host.start builds a new activity instead of reusing this
		// one.
		c.pause().stop().destroy();
		Host.settle();
	}

	/**
	 * Returns the controller of the second start; the first start only serves to get past the
	 * first-start path.
	 */
	static ActivityController<Audio48029> second() {
		end(Host.start());
		return Host.start();
	}

	/** The manager's broadcasts so far, with the ERROR status. */
	List<String> events() {
		List<String> out = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getAction().startsWith(M))
				out.add(i.getAction().substring(M.length() + 10) + (i.hasExtra(X + "STATUS") ? " " + i.getStringExtra(X + "STATUS") : ""));
		return out;
	}

	/**
	 * Walks the view tree depth-first to the first ActionMenuView and returns its refresh item, or
	 * null when there is no menu view or no such item.
	 */
	static MenuItem refreshItem(View v) {
		if (v instanceof ActionMenuView) return ((ActionMenuView) v).getMenu().findItem(R.id.refresh);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			MenuItem item = refreshItem(((ViewGroup) v).getChildAt(i));
			if (item != null) return item;
		}
		return null;
	}

	static MenuItem refreshItem(ActivityController<Audio48029> c) {
		return refreshItem(c.get().getWindow().getDecorView());
	}

	static String row(ActivityController<Audio48029> c) {
		return ((TextView) c.get().getListView().getChildAt(0).findViewById(android.R.id.text1)).getText().toString();
	}

	/**
	 * Extras come in pairs of name and value; a Long value goes in as a long and anything else is
	 * cast to Integer, for example send("LOAD", "MAX_AGE_MILLISECS", 30000L).
	 */
	void send(String action, Object... extras) {
		Intent i = new Intent(M + "action." + action).setClass(app, Audio48029_PlaylistManager.class);
		i.putExtra(X + "FILENAME", file.getName());
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1] instanceof Long) i.putExtra(X + extras[k], (Long) extras[k + 1]);
			else i.putExtra(X + extras[k], (Integer) extras[k + 1]);
		}
		app.startService(i);
		Host.settle();
	}

	long saves() {
		// Counts every SAVE intent ever started, as recorded by super.startService in Host's
		// Services, even when its job is still held.
		return shadowOf(app).getAllStartedServices().stream().filter(i -> (M + "action.SAVE").equals(i.getAction())).count();
	}

	String last() {
		List<String> e = events();
		return e.get(e.size() - 1);
	}

	String text() throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	void hold() {
		// Jobs are stored instead of run, so the manager's work stays pending until a test runs it
		// or clean() does.
		Audio48029_PlaylistManager.executor = jobs::add;
	}

	/** First start from a fresh install builds the list from the arrays, without file or manager. */
	@Test
	public void firstStartBuildsFromArrays() {
		ActivityController<Audio48029> c = Host.start();
		assertEquals("▶ Tone A", row(c));
		assertEquals(3, c.get().getListView().getCount());
		// On a first start no refresh item appears, no manager broadcast is sent and no file is
		// written.
		assertNull(refreshItem(c));
		assertTrue(events().isEmpty());
		assertFalse(file.exists());
	}

	/** Second start: LOAD finds no file, so EXPAND fills, saves and offers Refresh. */
	@Test
	public void secondStartExpandsAndSaves() throws Exception {
		ActivityController<Audio48029> c = second();
		// LOAD finds no file and reports NOT_LOADED; EXPAND then fills the list from the arrays
		// and saves it.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED"), events());
		assertNotNull(refreshItem(c));
		assertEquals("▶ Tone A", row(c));
		assertTrue(text().contains("Tone E"));
	}

	/** Third start loads the saved file: a hand-edited title shows; preference modes override the file's. */
	@Test
	public void thirdStartLoadsTheFile() throws Exception {
		end(second());
		// The title edit shows that the file is really read; the file's repeat mode is changed to
		// ALL_TRACKS while the preference holds ONE_TRACK, so the expected ONE_TRACK shows the
		// preference wins.
		Files.write(file.toPath(), text().replace("Tone A", "Edited").replace("\"OFF\"", "\"ALL_TRACKS\"").getBytes("UTF-8"));
		app.getSharedPreferences("com.BriteVio.apps.AudioActivity", 0).edit().putString("REPEAT_MODE", "ONE_TRACK").commit();
		ActivityController<Audio48029> c = Host.start();
		assertTrue(events().contains("PLAYLIST_LOADED"));
		assertEquals("▶ Edited", row(c));
		assertEquals(RepeatMode.ONE_TRACK, c.get().playlist.getRepeatMode());
	}

	/** Refresh shows progress in the action bar, expands from the arrays again, saves, and hides it. */
	@Test
	public void refreshExpandsAgain() {
		ActivityController<Audio48029> c = second();
		Playlist before = c.get().playlist;
		assertTrue(c.get().onOptionsItemSelected(new RoboMenuItem(R.id.refresh)));
		// The progress bar is in place while the refresh job waits for the next settle.
		assertTrue(refreshItem(c).getActionView() instanceof ProgressBar);
		// Deleting the file before the job runs means that the file existing afterwards proves the
		// refresh saved it again.
		assertTrue(file.delete());
		Host.settle();
		assertNull(refreshItem(c).getActionView());
		assertNotSame(before, c.get().playlist);
		assertEquals(3, c.get().playlist.size());
		assertTrue(file.exists());
		assertEquals("PLAYLIST_EXPANDED", last());
	}

	/** Stop saves an expandable playlist, but not while a save is running. */
	@Test
	public void stopSavesUnlessSaving() {
		ActivityController<Audio48029> c = second();
		assertTrue(file.delete());
		// The first stop saves, which brings the file back.
		c.pause().stop();
		Host.settle();
		assertTrue(file.exists());
		hold();
		// The second stop starts a SAVE whose job is held, so that save is still running when the
		// third stop comes.
		c.restart().resume().pause().stop();
		Host.settle();
		assertEquals(2, saves());
		c.restart().resume().pause().stop();
		Host.settle();
		// The count stays 2 because a stop during a running save does not start another one.
		assertEquals(2, saves());
	}

	/** An unreadable file ends in ERROR_LOADING; a missing array in ERROR_EXPANDING hides the progress. */
	@Test
	public void errorsLetTheScreenGoOn() throws Exception {
		end(second());
		Files.write(file.toPath(), "{broken".getBytes("UTF-8"));
		ActivityController<Audio48029> c = Host.start();
		assertEquals("ERROR ERROR_LOADING", last());
		hold();
		// With hold in place, refresh queues its expand job at index 0.
		c.get().onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		Host.settle();
		// An EXPAND naming an array id that is missing queues a second job at index 1.
		send("EXPAND", "FILES_RES_ID", 0x7f039999);
		// Only the bad job is run; the refresh job stays queued until clean().
		jobs.remove(1).run();
		Host.settle();
		assertEquals("ERROR ERROR_EXPANDING", last());
		assertNull(refreshItem(c).getActionView());
		// The error hides the progress but must not close the screen.
		assertFalse(c.get().isFinishing());
	}

	/** LOAD ignores a file older than the max age and takes a younger one. */
	@Test
	public void maxAge() throws Exception {
		Files.write(file.toPath(), JSON.getBytes("UTF-8"));
		// The file is 60 s old, so a max age of 30 s rejects it and one of 120 s accepts it.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 60000));
		send("LOAD", "MAX_AGE_MILLISECS", 30000L);
		send("LOAD", "MAX_AGE_MILLISECS", 120000L);
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_LOADED"), events());
	}

	/** A hand-written file loads and saves back the same: items, index, modes and state. */
	@Test
	public void roundTrip() throws Exception {
		Files.write(file.toPath(), JSON.getBytes("UTF-8"));
		send("LOAD");
		// Deleted so the SAVE has to write the file again instead of leaving the loaded one in
		// place.
		assertTrue(file.delete());
		send("SAVE");
		// The expected text is the JSON passed through JSONObject.toString, so both sides are
		// compared in that serialized form.
		assertEquals(new JSONObject(JSON).toString(), text());
	}
}
