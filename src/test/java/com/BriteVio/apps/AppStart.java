/*
 * Starts the app once through Host, as a launch from the home screen would, and reports what a
 * user would see. It prints the action bar title, each laid-out playlist row with its two text
 * lines, the track title and times, and which playback controls are on screen. It then draws the
 * decor view into a bitmap and saves it as a PNG. Nothing is asserted, so the run only fails if
 * startup or drawing throws.
 */
package com.BriteVio.apps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on the Robolectric host: launches Audio48029 as the launcher does, prints what
 * the screen shows and writes target/screen.png. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Host.start builds the activity through setup() and settles, so the services are bound
		// and the list is filled before anything is read.
		Audio48029 activity = Host.start().get();
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		ListView list = activity.getListView();
		// getChildCount counts only row views already laid out, not every adapter item, so rows
		// off screen are not printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("Row " + i + ": " + text(row, android.R.id.text1) + " - " + text(row, android.R.id.text2));
		}
		System.out.println("Track: " + text(activity.getWindow().getDecorView(), R.id.track_title) + "  "
				+ text(activity.getWindow().getDecorView(), R.id.time_current) + " / "
				+ text(activity.getWindow().getDecorView(), R.id.time_total));
		String visible = "";
		for (int id : new int[] {R.id.prev, R.id.play, R.id.pause, R.id.next, R.id.seekbar,
				R.id.indicator_shuffle, R.id.indicator_repeat}) {
			View view = activity.findViewById(id);
			// A null view means the layout lacks that id; isShown also requires every ancestor to
			// be visible, not only the view itself.
			if (view != null && view.isShown()) visible += " " + activity.getResources().getResourceEntryName(id);
		}
		System.out.println("Controls shown:" + visible);
		View root = activity.getWindow().getDecorView();
		// Sized to the decor view, so the activity must already be laid out; a width or height of
		// 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static String text(View parent, int id) {
		View view = parent.findViewById(id);
		// A missing view or a view that is not a TextView prints as "" instead of failing the run.
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}
}
