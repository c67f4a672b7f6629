/*
 * Checks that the playlist screen's context menu makes a track the default ringtone, notification
 * or alarm sound, and that it refuses with a toast or an error broadcast when it cannot. Each test
 * starts a fresh screen with Host.start, may append a row, then calls pick. The results are read
 * back through RingtoneManager's defaults, the content behind them, the latest toast and the last
 * broadcast.
 */
package com.BriteVio.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

	/**
	 * The one application shared by the screen and the checks, so RingtoneManager and the content
	 * resolver see what the screen wrote.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Picks the context menu item of group (1 ringtone, 2 notification, 3 alarm) on a row, then settles. */
	private static void pick(Audio48029 activity, int group, int position) {
		// The row position travels as the item id, and the group id selects the sound type.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
		Host.settle();
	}

	/**
	 * Reads everything behind a content uri, closing the stream even when the read fails.
	 */
	private byte[] read(Uri uri) throws Exception {
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	/** Each context menu sound item makes the chosen track's copy the default for its type. */
	@Test
	public void setsSound() throws Exception {
		Audio48029 activity = Host.start().get();
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		// Group g picks row g-1, so each type gets a different track and types[group - 1] lines up
		// with it: group 1 sets row 0 as the ringtone.
		for (int group = 1; group <= 3; group++) {
			pick(activity, group, group - 1);
			Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, types[group - 1]);
			byte[] asset = app.getAssets().open("Audio48029/" + activity.playlist.getUri(group - 1)).readAllBytes();
			// A byte-for-byte match proves that the default points at a full copy of the shipped
			// asset.
			assertArrayEquals(asset, read(set));
		}
	}

	/** A live item, missing storage and a phoneless ringtone are refused with a toast; notification still works there. */
	@Test
	public void refusals() {
		Audio48029 activity = Host.start().get();
		// Appended after the three shipped rows, so the live item sits at position 3.
		activity.playlist.add(new AudioItem("http://127.0.0.1/live", "Live", "", StreamType.LIVE));
		pick(activity, 1, 3);
		assertEquals(activity.getString(R.string.unable_to_set_live_stream, "ringtone"), ShadowToast.getTextOfLatestToast());
		// With no phone the ringtone is refused, but as the next steps show, a notification is
		// still set.
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		pick(activity, 1, 0);
		assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
		// Null proves that the refused ringtone left no default behind.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		pick(activity, 2, 0);
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION) != null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		pick(activity, 3, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No external storage"));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}

	/** A track that cannot be copied ends in the service's ERROR broadcast. */
	@Test
	public void failingCopyBroadcastsError() {
		Audio48029 activity = Host.start().get();
		activity.playlist.add(new AudioItem("missing.mp3", "Missing", "", StreamType.ASSET));
		pick(activity, 2, 3);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.BriteVio.apps.SetRingtoneService.ERROR", sent.get(sent.size() - 1).getAction());
	}
}
