/*
 * Covers the Track info dialog of the playlist screen. A context menu pick starts a lookup behind
 * a progress dialog, and after settling the latest dialog shows the title, tag fields or a stream
 * status summary. The helpers pick group 6, wait for the result, read visible text, replace the
 * playlist and start a local HTTP server whose status page a latch can hold back. Tests cover
 * shipped assets, live streams, failed lookups, cancelling, rotation, the status line parser and
 * asset paths.
 */
package com.BriteVio.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	/** Chooses Track info (context group 6) on a list position; returns the progress dialog. */
	static Dialog select(Audio48029 a, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(6);
		a.onContextItemSelected(item);
		return ShadowDialog.getLatestDialog();
	}

	/** Track info, then the settled result (Robolectric's showDialog prepares only a new dialog). */
	static Dialog info(Audio48029 a, int position) {
		// Drops the dialog cached under id 2, the one rotate shows as the info dialog, so the next
		// result is built and prepared afresh.
		a.removeDialog(2);
		Dialog progress = select(a, position);
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		Host.settle();
		return ShadowDialog.getLatestDialog();
	}

	/** The text of a view in the dialog, null when it is hidden. */
	static String shown(Dialog d, int id) {
		TextView view = d.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	static void list(Audio48029 a, String folder, AudioItem... items) {
		a.playlist = new Playlist("t", folder);
		for (AudioItem item : items) a.playlist.add(item);
	}

	static AudioItem live(HttpServer s) {
		return new AudioItem("http://127.0.0.1:" + s.getAddress().getPort() + "/live", "Radio", "", StreamType.LIVE);
	}

	/** A SHOUTcast server's /7.html once the gate opens; its dispatcher is a daemon, as Host.settle needs. */
	static HttpServer server(CountDownLatch gate) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/7.html", x -> {
			try {
				// Holds the response until the test opens the gate; an interrupt ends the exchange
				// without a reply.
				gate.await();
			} catch (InterruptedException e) {
				return;
			}
			byte[] body = "<html><body>5,1,9,50,4,128,Artist - Song</body></html>".getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		// A new thread inherits the daemon flag of the thread that creates it, so the dispatcher
		// that start creates here is a daemon too; join returns once start has.
		Thread t = new Thread(s::start);
		t.setDaemon(true);
		t.start();
		t.join();
		return s;
	}

	/** Track info on a shipped asset shows its name and the artist and album of its tags. */
	@Test
	public void assetTrack() {
		Dialog d = info(Host.start().get(), 0);
		assertTrue(d.isShowing());
		assertEquals("Tone A", shown(d, R.id.title_text));
		assertEquals("BriteVio", shown(d, R.id.artist_text));
		assertEquals("Test Tones", shown(d, R.id.album_text));
		assertEquals("2024", shown(d, R.id.year_text));
		assertNull(shown(d, R.id.shoutcast_text));
	}

	/** Track info on a live stream shows the song title and the server's status lines. */
	@Test
	public void liveStream() throws Exception {
		HttpServer s = server(new CountDownLatch(0));
		Audio48029 a = Host.start().get();
		list(a, "Audio48029", live(s));
		Dialog d = info(a, 0);
		s.stop(0);
		// From the body 5,1,9,50,4,128: 5 current listeners, status 1 shown as Online, peak 9, max
		// 50, 4 unique, 128 kbps, and the text after the sixth comma is the song.
		assertEquals(String.format("Radio%n%nArtist - Song"), shown(d, R.id.title_text));
		assertEquals(String.format("Online%nListeners: 5 (4 unique)%nPeak listeners: 9%nMax listeners: 50%n128 kbps"),
				shown(d, R.id.shoutcast_text));
		assertNull(shown(d, R.id.artist_text));
	}

	/** A failed lookup (server down, unreadable remote file) shows the name only; no item gives a toast. */
	@Test
	public void failures() throws Exception {
		HttpServer s = server(new CountDownLatch(0));
		// Stopped before any lookup, so the live item's request cannot connect.
		s.stop(0);
		// Makes metadata reading throw for this path, so the stream item's tags cannot be read.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/none/x.mp3"), new IllegalArgumentException());
		Audio48029 a = Host.start().get();
		list(a, "Audio48029", live(s), new AudioItem("/none/x.mp3", "", "", StreamType.STREAM));
		for (int i = 0; i < 2; i++) {
			Dialog d = info(a, i);
			assertTrue(d.isShowing());
			assertEquals(a.playlist.getItem(i).getName(), shown(d, R.id.title_text));
			assertNull(shown(d, R.id.shoutcast_text));
			assertNull(shown(d, R.id.artist_text));
		}
		// With no item chosen, showing dialog 3 gives the unable toast and leaves no task behind.
		a.trackInfoItem = null;
		a.showDialog(3);
		Host.settle();
		assertEquals(a.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertNull(a.infoTask);
	}

	/** Cancelling the progress dialog cancels the lookup, and no info dialog follows. */
	@Test
	public void cancel() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		HttpServer s = server(gate);
		Audio48029 a = Host.start().get();
		list(a, "Audio48029", live(s));
		// select rather than info: the gate is closed, so the lookup is still waiting when the
		// progress dialog is cancelled.
		Dialog progress = select(a, 0);
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) a.infoTask;
		progress.cancel();
		// Runs the main looper so the cancel handling happens before the server answers.
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the gate lets the held request finish, so the test also covers a result that
		// arrives after cancelling.
		gate.countDown();
		Host.settle();
		s.stop(0);
		assertTrue(task.isCancelled());
		assertNull(a.infoTask);
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
	}

	/** Rotating while the info dialog shows brings it back with the same text (Android reshows it). */
	@Test
	public void rotate() {
		ActivityController<Audio48029> c = Host.start();
		info(c.get(), 0);
		c.recreate();
		Host.settle();
		// The flag carries over to the recreated screen; showDialog(2) then builds the dialog for
		// the new owner.
		assertTrue(c.get().showingTrackInfo);
		c.get().showDialog(2);
		Dialog d = ShadowDialog.getLatestDialog();
		assertSame(c.get(), d.getOwnerActivity());
		assertEquals("Tone A", shown(d, R.id.title_text));
		assertEquals("BriteVio", shown(d, R.id.artist_text));
		assertEquals("Test Tones", shown(d, R.id.album_text));
		assertEquals("2024", shown(d, R.id.year_text));
	}

	/** parse reads a full status line (commas in the song title kept); a short or garbled one is empty. */
	@Test
	public void parse() {
		// The space in " 0" still reads as 0, and everything after the sixth comma, commas
		// included, is the description.
		StreamInfo i = StreamInfoTask.parse("<body>12, 0,40,100,30,64,A, B</body>");
		assertArrayEquals(new int[] {12, 0, 40, 100, 30, 64}, new int[] {i.getCurrentListeners(), i.getStatus(),
				i.getPeakListeners(), i.getMaxListeners(), i.getUniqueListeners(), i.getBitrate()});
		assertEquals("A, B", i.getDescription());
		// Rejects an empty string, six numbers with no title, a non-number field, and a page with
		// no numbers.
		for (String bad : new String[] {"", "12,1,40,100,30,64", "x,1,40,100,30,64,A", "<html>Error</html>"})
			assertSame(bad, StreamInfo.empty(), StreamInfoTask.parse(bad));
	}

	/** With no playlist folder an asset opens by its bare name: a shipped file's name alone fails. */
	@Test
	public void assetFolder() {
		Audio48029 a = Host.start().get();
		list(a, "", new AudioItem("tone_a.mp3", "A", "", StreamType.ASSET),
				new AudioItem("Audio48029/tone_c.mp3", "C", "", StreamType.ASSET));
		// The bare name reaches no asset, so the tags are missing and only the item name shows.
		Dialog d = info(a, 0);
		assertEquals("A", shown(d, R.id.title_text));
		assertNull(shown(d, R.id.artist_text));
		d = info(a, 1);
		assertEquals("C", shown(d, R.id.title_text));
		assertEquals("BriteVio", shown(d, R.id.artist_text));
	}
}
