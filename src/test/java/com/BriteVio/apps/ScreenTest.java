/*
 * Exercises the playlist screen through its real menus, views and context menu. Results are
 * checked in list rows, toasts, started intents and the preferences file where the screen stores
 * its modes. The helpers pick or tap and then settle, and read back rows, icons, preferences and
 * sent text. Later tests go straight to Playlist, TimeFormatter and BitmapUtils, and several tests
 * set the playlist field to null to reach the no-playlist branches.
 */
package com.BriteVio.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The playlist screen's jobs from the start, and the playlist rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	private static final String URI = "http://h/s.mp3";

	private static String row(Audio48029 a, int i) {
		return "" + ((TextView) a.getListView().getChildAt(i).findViewById(android.R.id.text1)).getText();
	}

	private static Menu menu(Audio48029 a) {
		Menu m = new MenuBuilder(a);
		// Both create and prepare run, as for a shown options panel, so the check marks reflect
		// the current modes.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		return m;
	}

	private static void pick(Audio48029 a, int id) {
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(id));
		Host.settle();
	}

	private static void tap(Audio48029 a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
	}

	private static String pref(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.BriteVio.apps.AudioActivity", 0)
				.getString(key, null);
	}

	private static int icon(Audio48029 a, int id) {
		// Compares icons by the resource id that the shadow drawable was created from.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private static String sent(Audio48029 a) {
		// Taking the next started activity consumes it, and the check fails unless it is a send.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		return i.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static String share(Audio48029 a, int position) {
		ContextMenuBuilder m = new ContextMenuBuilder(a);
		// Builds the real context menu for the row, then selects each item in group 4, the share
		// group.
		a.onCreateContextMenu(m, a.getListView(), new AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < m.size(); i++) if (m.getItem(i).getGroupId() == 4) a.onContextItemSelected(m.getItem(i));
		return sent(a);
	}

	private static Playlist list(int n) {
		Playlist p = new Playlist("t/p", "t");
		// Items are named f0, f1 and so on, with an empty title and artist; only their count and
		// order matter to the Playlist rules checked.
		for (int i = 0; i < n; i++) p.add(new AudioItem("f" + i, "", "", StreamType.ASSET));
		return p;
	}

	/** Opening shows the shipped tracks (the first current), background, frosting and title. */
	@Test
	public void opensScreen() {
		Audio48029 a = Host.start().get();
		String[] titles = a.getResources().getStringArray(R.array.Audio48029_track_titles);
		assertEquals(titles.length, a.getListView().getChildCount());
		// Only the current row, index 0 at start, carries the marker prefix.
		for (int i = 0; i < titles.length; i++) assertEquals((i == 0 ? "\u25B6 " : "") + titles[i], row(a, i));
		assertNotNull(((ImageView) a.findViewById(R.id.background_image)).getDrawable());
		assertEquals(0x7f333333, ((ColorDrawable) a.findViewById(R.id.background_frosting).getBackground()).getColor());
		assertEquals("Audio48029", "" + a.getSupportActionBar().getTitle());
	}

	/** The shuffle box toggles and stores the mode, swaps its icon, toasts; the menu checks it. */
	@Test
	public void shuffle() {
		Audio48029 a = Host.start().get();
		assertTrue(menu(a).findItem(R.id.shuffle_mode_off).isChecked());
		// Each tap flips the mode and stores it under PLAYLIST_MODE as the enum name.
		tap(a, R.id.indicator_shuffle_box);
		assertEquals("SHUFFLE", pref("PLAYLIST_MODE"));
		assertEquals(PlaylistMode.SHUFFLE, a.playlist.getMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
		assertEquals("Shuffle is on.", toast());
		assertTrue(menu(a).findItem(R.id.shuffle_mode_on).isChecked());
		tap(a, R.id.indicator_shuffle_box);
		assertEquals("SEQUENTIAL", pref("PLAYLIST_MODE"));
		assertEquals(R.drawable.ic_indicator_shuffle_off, icon(a, R.id.indicator_shuffle));
		assertEquals("Shuffle is off.", toast());
		pick(a, R.id.shuffle_mode_on);
		assertEquals("SHUFFLE", pref("PLAYLIST_MODE"));
	}

	/** The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; the menu sets it if there is a playlist. */
	@Test
	public void repeat() {
		Audio48029 a = Host.start().get();
		String[] modes = {"ONE_TRACK", "ALL_TRACKS", "OFF"};
		String[] toasts = {"Repeating current song", "Repeating all songs", "Repeat is off"};
		int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
				R.drawable.ic_indicator_repeat_off};
		// Starting from OFF, three taps walk through ONE_TRACK, ALL_TRACKS and back to OFF,
		// checked against the arrays by index.
		for (int i = 0; i < 3; i++) {
			tap(a, R.id.indicator_repeat_box);
			assertEquals(modes[i], pref("REPEAT_MODE"));
			assertEquals(modes[i], a.playlist.getRepeatMode().name());
			assertEquals(toasts[i], toast());
			assertEquals(icons[i], icon(a, R.id.indicator_repeat));
		}
		pick(a, R.id.repeat_mode_all);
		// The menu choice is checked on the audio service and as the menu's check mark.
		assertEquals(RepeatMode.ALL_TRACKS, a.audioService.getRepeatMode());
		assertTrue(menu(a).findItem(R.id.repeat_mode_all).isChecked());
		a.playlist = null;
		pick(a, R.id.repeat_mode_single);
		// With no playlist the single-track choice is ignored, so the stored mode stays
		// ALL_TRACKS.
		assertEquals("ALL_TRACKS", pref("REPEAT_MODE"));
	}

	/** Prev/next while the service plays another list move the current row; no playlist: a toast. */
	@Test
	public void prevNext() {
		Audio48029 a = Host.start().get();
		// The service plays another list, so prev and next move only the screen's own current
		// index.
		a.audioService.setPlaylist(new Playlist("other", "other"));
		tap(a, R.id.next);
		assertEquals(1, a.playlist.getCurrentIndex());
		assertEquals("\u25B6 Tone C", row(a, 1));
		tap(a, R.id.prev);
		assertEquals("\u25B6 Tone A", row(a, 0));
		a.playlist = null;
		tap(a, R.id.prev);
		tap(a, R.id.next);
		// Exactly two toasts in all also proves that the taps made while a playlist existed showed
		// none.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("No playlist", toast());
	}

	/** Share in a row's context menu and in the action bar sends "Listening to" the track. */
	@Test
	public void share() {
		Audio48029 a = Host.start().get();
		assertEquals("Listening to Tone C", share(a, 1));
		pick(a, R.id.share);
		assertEquals("Listening to Tone A", sent(a));
	}

	/** Go to current track (menu) shows its toast. */
	@Test
	public void gotoCurrentTrack() {
		Audio48029 a = Host.start().get();
		pick(a, R.id.goto_current_track);
		assertEquals("No current track", toast());
	}

	/** describeItem: title with artist, album, year; a named item adds its uri; no title: the uri. */
	@Test
	public void describeItem() {
		Audio48029 a = Host.start().get();
		// Each case is title|artist|album|year|type|expected: an ASSET omits the uri, a STREAM
		// appends it after the bracket, and an empty title leaves the uri alone.
		String[] cases = {"T|Ar|Al|99|ASSET|T (Ar, Al, 99)", "T|Ar|Al||ASSET|T (Ar, Al)", "T|Ar||99|ASSET|T (Ar, 99)",
				"T||Al|99|ASSET|T (Al, 99)", "T||Al||ASSET|T (Al)", "T|||99|ASSET|T (99)", "T||||ASSET|T",
				"T|Ar|||STREAM|T (Ar) " + URI, "|Ar|||STREAM|" + URI};
		a.playlist = new Playlist("t/p", "t");
		for (String c : cases) {
			String[] f = c.split("\\|", -1);
			AudioItem item = new AudioItem(URI, f[0], "", StreamType.valueOf(f[4]));
			item.setArtist(f[1]);
			item.setAlbum(f[2]);
			item.setYear(f[3]);
			a.playlist.add(item);
		}
		// Row i holds case i, so its share text is "Listening to" plus the sixth field.
		for (int i = 0; i < cases.length; i++) assertEquals("Listening to " + cases[i].split("\\|")[5], share(a, i));
	}

	/** At the ends OFF stops, ONE_TRACK holds a track at its end, ALL_TRACKS wraps; empty: nowhere. */
	@Test
	public void advanceAtEnds() {
		Playlist p = list(3);
		for (RepeatMode mode : RepeatMode.values()) {
			boolean all = mode == RepeatMode.ALL_TRACKS;
			p.setRepeatMode(mode);
			p.setIndex(2);
			// At the last index, an end of track goes on unless repeat is OFF; ONE_TRACK stays on
			// index 2 and ALL_TRACKS wraps to 0.
			assertEquals(mode != RepeatMode.OFF, p.advance(TrackAdvance.END_OF_TRACK));
			assertEquals(all ? 0 : 2, p.getCurrentIndex());
			p.setIndex(2);
			// A manual skip or previous at an end moves only under ALL_TRACKS, wrapping 2 to 0 and
			// 0 to 2.
			assertEquals(all, p.advance(TrackAdvance.MANUAL));
			assertEquals(all ? 0 : 2, p.getCurrentIndex());
			p.setIndex(0);
			assertEquals(all, p.previous());
			assertEquals(all ? 2 : 0, p.getCurrentIndex());
		}
		// An empty list has nowhere to go in either direction.
		assertFalse(list(0).advance(TrackAdvance.MANUAL) || list(0).previous());
	}

	/** A shuffle keeps the current track current, then plays every track once before the end. */
	@Test
	public void shuffleCycle() {
		Playlist p = list(5);
		p.setMode(PlaylistMode.SHUFFLE);
		for (int k = 0; k < 5; k++) {
			p.setIndex(k);
			// shuffle runs after setIndex, and the current index k must come out first in the new
			// order.
			p.shuffle();
			List<Integer> played = new ArrayList<>();
			// Collects indexes until advance returns false; five distinct values mean each track
			// played once before the end.
			do played.add(p.getCurrentIndex()); while (p.advance(TrackAdvance.MANUAL));
			assertEquals(k, (int) played.get(0));
			assertEquals(5, played.size());
			assertEquals(5, new HashSet<>(played).size());
		}
	}

	/** TimeFormatter gives m:ss; calculateInSampleSize halves while both sides keep the request. */
	@Test
	public void formatAndSampleSize() {
		// 61999 ms truncates to 61 s, shown as 1:01; 3700000 ms is 3700 s, shown as 61:40 because
		// minutes are not rolled into hours.
		assertEquals("1:01", TimeFormatter.format(61999));
		assertEquals("61:40", TimeFormatter.format(3700000));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = o.outHeight = 4096;
		// The 2048 half side still reaches 1024 after dividing by 1 and by 2, so the sample size
		// doubles twice to 4 and stops when 512 falls short.
		assertEquals(4, BitmapUtils.calculateInSampleSize(o, 1024, 1024));
		o.outWidth = 1000;
		// A 1000 side is already under the 1024 request, so there is no reduction and the result
		// is 1.
		assertEquals(1, BitmapUtils.calculateInSampleSize(o, 1024, 1024));
	}
}
