/*
 * A static helper that answers whether the device currently has a connected network.
 */
package com.BriteVio.apps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks ConnectivityManager whether a network is connected. isConnected() takes no Context, so
 * the application Context is kept here once CacheChangeListener (built in
 * AudioCacheService.onCreate) hands it over; before that it answers false.
 */
public final class ConnectivityChecker
{
  /**
   * This is held statically for the life of the process and is set from an application Context,
   * not an Activity.
   */
  private static Context context;

  private ConnectivityChecker() {
  }

  static void setContext(Context appContext) {
    context = appContext;
  }

  public static boolean isConnected() {
    if (context == null) {
      return false;
    }
    ConnectivityManager manager =
      (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing manager and a missing active network both count as not connected.
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
