/*
 * Checks the share and store items of the screen's options menu, the store link rules of
 * Market34392 and MarketLinkOpener, and that lifecycle steps reach the ad network hook. Started
 * intents are read back from the application's shadow, which records them. browserOnly turns on
 * activity checking, so a link nothing can open fails and the code under test falls back. The
 * static settings a test changes, the store choice and the ad network field, are reset in finally
 * blocks.
 */
package com.BriteVio.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreAndHooksTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Selects an options menu item and returns the intent it started. */
	private Intent select(Audio48029 activity, int id) {
		// The plain fake item is wrapped in the action bar library's MenuItemWrapper, the type
		// onOptionsItemSelected takes here.
		activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
		return shadowOf(app).getNextStartedActivity();
	}

	/** Lets a browser handle http links only and makes unhandled links fail to start. */
	private void browserOnly() throws Exception {
		ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
		// From here on, a start that no activity resolves fails, so a market link is refused and
		// only http links reach the registered browser.
		shadowOf(app).checkActivities(true);
	}

	/** The link Market34392 opens for a sublink. */
	private String open(String sublink) {
		// Resources that answer the sublink string with the given text and pass everything else
		// on.
		Resources res = new Resources(app.getAssets(), null, null) {
			@Override
			public String getString(int id) {
				return id == R.string.Market34392_sublink ? sublink : super.getString(id);
			}
		};
		new Market34392().runIntent(new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				// Returning itself makes runIntent read the overriding resources even when it asks
				// for the application context.
				return this;
			}

			@Override
			public Resources getResources() {
				return res;
			}
		});
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? null : started.getDataString();
	}

	/** The action bar's share item sends "Listening to" the current track as text. */
	@Test
	public void share() {
		Intent sent = select(Host.start().get(), R.id.share);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Listening to Tone A", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Each store item opens market://<sublink>; with no store app, the web link. */
	@Test
	public void storeLinks() throws Exception {
		Audio48029 activity = Host.start().get();
		// Activity checking is still off, so the market links start as they are.
		assertEquals("market://details?id=com.BriteVio.apps", select(activity, R.id.market34392).getDataString());
		assertEquals("market://developer?id=BriteVio", select(activity, R.id.market34393).getDataString());
		browserOnly();
		assertEquals("http://play.google.com/store/apps/details?id=com.BriteVio.apps",
				select(activity, R.id.market34392).getDataString());
		assertEquals("http://play.google.com/store/apps/developer?id=BriteVio",
				select(activity, R.id.market34393).getDataString());
	}

	/** Web links for other sublinks skip apps/; the Amazon setting opens Amazon's page for the sublink's id. */
	@Test
	public void storeLinkRules() throws Exception {
		browserOnly();
		assertEquals("http://play.google.com/store/search?q=tone", open("search?q=tone"));
		MarketLinkOpener.store = MarketLinkOpener.AMAZON;
		try {
			assertEquals("http://www.amazon.com/gp/mas/dl/a.b", open("details?hl=en&id=a.b"));
			// A developer sublink has no page under AMAZON, so nothing starts and the
			// unable-to-open toast shows.
			assertNull(open("developer?id=BriteVio"));
			assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
		} finally {
			// Puts GOOGLE_PLAY back in the static field so later tests open links with it.
			MarketLinkOpener.store = MarketLinkOpener.GOOGLE_PLAY;
		}
	}

	/** Pause, resume and destroy of the screen reach the ad networks that exist. */
	@Test
	public void hooksReachAdNetworks() throws Exception {
		ActivityController<Audio48029> screen = Host.start();
		StringBuilder calls = new StringBuilder();
		Field field = AdFallbackManager.class.getDeclaredField("firstAdNetwork");
		field.setAccessible(true);
		// Swaps a recorder into the private static field by reflection; each hook appends its
		// name.
		field.set(null, new FirstAdNetwork() {
			@Override public void pause(Activity a) { calls.append("pause "); }
			@Override public void resume(Activity a) { calls.append("resume "); }
			@Override public void destroy(Activity a) { calls.append("destroy"); }
		});
		try {
			// Host.start leaves the screen resumed, so the chain begins with pause, and stop adds
			// nothing to the record.
			screen.pause().resume().pause().stop().destroy();
			assertEquals("pause resume pause destroy", calls.toString());
		} finally {
			field.set(null, null);
		}
	}
}
