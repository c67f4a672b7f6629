/*
 * Chooses the app store to link to and opens store links, falling back from the app link to the
 * web link. store is a static setting read by the availability checks. getAmazonId and
 * resolveSecondaryStoreLink take an app id, and from it a web page, out of a sublink of the form
 * details?id=....
 */
package com.BriteVio.apps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store pages for the Market link classes. Which store is used is the app's setting
 * {@link #store}, Google Play by default.
 */
final class MarketLinkOpener {

	static final String GOOGLE_PLAY = "google";
	static final String AMAZON = "amazon";
	/** The secondary store is the Samsung Galaxy Store. */
	static final String SECONDARY_STORE = "samsung";

	/** The store setting: one of the names above. */
	static String store = GOOGLE_PLAY;

	private MarketLinkOpener() {
	}

	static boolean isAmazonAvailable() {
		return AMAZON.equals(store);
	}

	static boolean isSecondaryStoreAvailable() {
		return SECONDARY_STORE.equals(store);
	}

	/** The app id of a "details?id=..." sublink, "" for any other sublink or one without an id. */
	static String getAmazonId(String sublink) {
		if (sublink.startsWith("details?")) {
			// For example, "details?hl=en&id=app.x" splits into "hl=en" and "id=app.x" and gives
			// "app.x", while "search?q=x" gives "".
			for (String parameter : sublink.substring("details?".length()).split("&")) {
				if (parameter.startsWith("id=")) {
					return parameter.substring("id=".length());
				}
			}
		}
		return "";
	}

	/** The secondary store's web page for the sublink's app, "" when the sublink names no app. */
	static String resolveSecondaryStoreLink(Context context, String sublink) {
		String id = getAmazonId(sublink);
		// For example, the sublink "details?id=app.x" gives the store's detail page with "app.x"
		// appended.
		return id.length() > 0 ? "https://galaxystore.samsung.com/detail/" + id : "";
	}

	/**
	 * Views the app link; when nothing handles it, the web link; when nothing handles that either,
	 * says so in a toast.
	 */
	static void openUri(Context context, String intentUri, String webUri) {
		// Because of the short-circuit, the web link is tried only when the app link could not be
		// opened.
		if (!view(context, intentUri) && !view(context, webUri)) {
			Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean view(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Starting and catching, rather than resolving first, also works where package visibility
		// hides the store app from resolveActivity.
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
