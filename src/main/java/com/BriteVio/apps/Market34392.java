/*
 * Reads a link fragment from a string resource and opens it in a store: Amazon first, then a
 * secondary store, otherwise Google Play, as MarketLinkOpener's checks decide.
 */
package com.BriteVio.apps;

import android.content.Context;
import android.widget.Toast;

public class Market34392 {
	public void runIntent(Context context) {
		// Retrieve sublink via resources values
		Context appContext = context.getApplicationContext();
		String sublink = appContext.getResources().getString(R.string.Market34392_sublink);
		
        if(MarketLinkOpener.isAmazonAvailable()) {
        	// Get Amazon app ID
        	String aid = MarketLinkOpener.getAmazonId(sublink);
        	// An empty Amazon ID leaves nothing to build a link from, so only a short toast is
        	// shown.
        	if(aid.length() > 0) {
        		MarketLinkOpener.openUri(context, "amzn://apps/" + aid, "http://www.amazon.com/gp/mas/dl/" + aid);
        	} else {
        		Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        	}
        } else if(MarketLinkOpener.isSecondaryStoreAvailable()) {
        	// Resolve the store link and open it
        	String url = MarketLinkOpener.resolveSecondaryStoreLink(context, sublink);
        	// A null or empty resolved URL is skipped silently, with no toast.
        	if(url != null && !url.equals("")) {
        		MarketLinkOpener.openUri(context, url, url);
        	}
        } else {
        	// Fall back to Google Play links
        	String intentLink = "market://" + sublink;
        	String webLink = (sublink.startsWith("details?") || sublink.startsWith("developer?")) ? "http://play.google.com/store/apps/" + sublink : "http://play.google.com/store/" + sublink;
        	MarketLinkOpener.openUri(context, intentLink, webLink);
        }
	}
}
