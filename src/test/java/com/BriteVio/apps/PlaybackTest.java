/*
 * Plays the launcher's three-track list through the activity's real controls and checks both
 * AudioService and what the screen shows. Each test starts the app through Host, keeps the
 * controller c to move the activity through its lifecycle, and takes the running service s from
 * Host. Every action is followed by settle, or by advance when time has to pass, so service
 * callbacks and screen updates are done before the asserts. Track lengths come from the asset
 * files, which lets the tests reach a track's end by moving the clock.
 */
package com.BriteVio.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Playback: AudioService and the controls of Audio48029 that drive it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private ActivityController<Audio48029> c;
	private Audio48029 a;
	private AudioService s;

	@Before
	public void setUp() {
		c = Host.start();
		a = c.get();
		s = Host.service(AudioService.class);
	}

	private void tap(int row) {
		ListView list = a.getListView();
		// Passes the row's view, position and id, so the list's item click listener runs as it
		// would for a tap.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		Host.settle();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private SeekBar bar() {
		return (SeekBar) a.findViewById(R.id.seekbar);
	}

	/**
	 * Checks the service's state, track name and list index together, so a wrong track cannot pass
	 * on its state alone.
	 */
	private void assertPlaying(String title, int index) {
		assertEquals(PlaybackState.Playing, s.getState());
		assertEquals(title, s.getTrackName());
		assertEquals(index, s.getPlaylist().getCurrentIndex());
	}

	/** Tapping a row plays it: Pause replaces Play, title and total time show, the bar moves. */
	@Test
	public void play() {
		tap(0);
		assertPlaying("Tone A", 0);
		assertTrue(shown(R.id.pause));
		assertFalse(shown(R.id.play));
		assertEquals("Tone A", text(R.id.track_title));
		// The total is truncated to whole seconds, so "0:01" means a length from 1000 to 1999 ms.
		assertEquals("0:01", text(R.id.time_total));
		// The player's position follows the shadow clock, so after 1000 ms the bar and the current
		// time must have moved.
		Host.advance(1000);
		assertTrue(bar().getProgress() >= 1000);
		assertEquals("0:01", text(R.id.time_current));
	}

	/** Pause pauses and the current time blinks until Play resumes. */
	@Test
	public void pause() {
		tap(0);
		click(R.id.pause);
		assertEquals(PlaybackState.Paused, s.getState());
		assertTrue(shown(R.id.play));
		assertFalse(shown(R.id.pause));
		// More than one visibility change within 1.2 s shows repeated blinking rather than a
		// single hide.
		assertTrue(toggles() > 1);
		click(R.id.play);
		assertPlaying("Tone A", 0);
		assertTrue(shown(R.id.time_current));
		assertEquals(0, toggles());
	}

	/**
	 * Samples visibility 6 times, 200 ms apart, and counts the changes; a view that stays the same
	 * gives 0.
	 */
	private int toggles() {
		int n = 0;
		for (int i = 0; i < 6; i++) {
			boolean before = shown(R.id.time_current);
			Host.advance(200);
			if (before != shown(R.id.time_current)) n++;
		}
		return n;
	}

	/** Stop in the options menu stops playback and resets the bar, the time and the buttons. */
	@Test
	public void stop() {
		tap(0);
		Host.advance(1000);
		// The ActionBarSherlock version of onOptionsItemSelected takes the platform item wrapped
		// in MenuItemWrapper.
		assertTrue(a.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.stop))));
		Host.settle();
		assertEquals(PlaybackState.Stopped, s.getState());
		// After the stop the bar, the time text and the buttons must all be back to their start
		// values.
		assertEquals(0, bar().getProgress());
		assertEquals("0:00", text(R.id.time_current));
		assertTrue(shown(R.id.play));
		assertFalse(shown(R.id.pause));
	}

	/** Next and previous move the service through this list and the title follows. */
	@Test
	public void previousNext() {
		tap(0);
		click(R.id.next);
		// The second row is Tone C, so Next moves from index 0 to index 1.
		assertPlaying("Tone C", 1);
		assertEquals("Tone C", text(R.id.track_title));
		click(R.id.prev);
		assertPlaying("Tone A", 0);
		assertEquals("Tone A", text(R.id.track_title));
	}

	/** Dragging the seek bar moves playback and the time text. */
	@Test
	public void seek() {
		tap(0);
		// Calls the listener directly with fromUser true, the same call a drag would make.
		shadowOf(bar()).getOnSeekBarChangeListener().onProgressChanged(bar(), 1200, true);
		Host.settle();
		// A 100 ms tolerance, because the clock and the player's position can differ slightly from
		// the requested 1200.
		assertEquals(1200, s.getPosition(), 100);
		assertEquals(1200, bar().getProgress(), 100);
		assertEquals("0:01", text(R.id.time_current));
	}

	/** Coming back to the screen binds again and shows the track played meanwhile. */
	@Test
	public void leaveAndComeBack() {
		tap(0);
		// Leaving the screen unbinds; the next-track intent is then sent to the service while no
		// activity is bound.
		c.pause().stop();
		Host.settle();
		a.startService(new Intent(s.getNextAction(), null, a, AudioService.class));
		Host.settle();
		// Coming back must bind again and show the track the service moved to in the meantime, not
		// the one shown before.
		c.restart().start().resume();
		Host.settle();
		assertTrue(a.serviceConnected);
		assertEquals("Tone C", text(R.id.track_title));
		assertTrue(shown(R.id.pause));
	}

	/** End of track: OFF stops after the last, ONE_TRACK replays, ALL_TRACKS wraps to the first. */
	@Test
	public void endOfTrackByRepeatMode() {
		// Row 2 is the last track, and 2000 ms passes its end; with repeat OFF the service stops
		// and holds no track.
		tap(2);
		Host.advance(2000);
		assertEquals(PlaybackState.Stopped, s.getState());
		assertFalse(s.hasTrack());
		s.setRepeatMode(RepeatMode.ONE_TRACK);
		tap(1);
		Host.advance(2000);
		assertPlaying("Tone C", 1);
		s.setRepeatMode(RepeatMode.ALL_TRACKS);
		// With ALL_TRACKS the end of the last row wraps to index 0.
		tap(2);
		Host.advance(2000);
		assertPlaying("Tone A", 0);
	}

	/** Previous at the first track keeps playing the first track. */
	@Test
	public void previousAtFirst() {
		tap(0);
		click(R.id.prev);
		assertPlaying("Tone A", 0);
	}

	/** A track that cannot be opened stops playback and its error message shows as the title. */
	@Test
	public void failure() {
		// Keyed by the asset path, the same source the player builds for row 1, so only that track
		// fails to open.
		Host.fail("Audio48029/tone_c.mp3");
		tap(1);
		assertEquals(PlaybackState.Stopped, s.getState());
		// The title is also the assertion message, so a failure shows what was displayed.
		assertTrue(text(R.id.track_title), text(R.id.track_title).contains("Cannot open Audio48029/tone_c.mp3"));
		assertTrue(shown(R.id.play));
	}
}
