/*
 * Updates the AudioCacheService's cache from the downloader's results and passes them on as the
 * cache's own broadcasts. Each action reads FROM_URI and acts only for a non-empty uri that the
 * cache holds. DOWNLOADING and DOWNLOADED set the status and rebroadcast the path. CANCELLED only
 * sets the status. ERROR sets the status and forwards the message.
 */
package com.BriteVio.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache item states and rebroadcasts them under the cache's
 * own actions.
 */
public class FileDownloaderReceiver extends BroadcastReceiver
{
  /**
   * The service's cache field is read on every broadcast, so if the service replaces its cache,
   * the new one is updated.
   */
  final AudioCacheService service;

  public FileDownloaderReceiver(AudioCacheService service)
  {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    String fromUri;
    String extra;
    // This branch is not chained to the following ones, but the action can match only one of them.
    if (("com.BriteVio.apps.FileDownloader.broadcast.DOWNLOADING".equals(action)))
    {
      fromUri = intent.getStringExtra("com.BriteVio.apps.extra.FROM_URI");
      // URIs missing from the current cache are ignored, for example after another cache file has
      // been loaded.
      if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasItem(fromUri)))
      {
        extra = intent.getStringExtra("com.BriteVio.apps.extra.TO_PATH");
        this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
        this.service.broadcastDownloading(fromUri, extra);
      }
    }

    if (("com.BriteVio.apps.FileDownloader.broadcast.DOWNLOADED".equals(action)))
    {
      fromUri = intent.getStringExtra("com.BriteVio.apps.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasItem(fromUri)))
      {
        extra = intent.getStringExtra("com.BriteVio.apps.extra.TO_PATH");
        // The item is marked cached before its status becomes DOWNLOADED, so status listeners see
        // a cached item.
        this.service.cache.setCached(fromUri, true);
        this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
        // AUTOPLAY is passed through from the original download request, and a missing extra
        // counts as false.
        boolean autoplay = intent.getBooleanExtra("com.BriteVio.apps.extra.AUTOPLAY", false);
        this.service.broadcastDownloaded(fromUri, extra, autoplay);
      }
    }
    else if (("com.BriteVio.apps.FileDownloader.broadcast.CANCELLED".equals(action)))
    {
      fromUri = intent.getStringExtra("com.BriteVio.apps.extra.FROM_URI");
      // A cancel changes only the cache status; no cache broadcast of its own is sent here.
      if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasItem(fromUri)))
      {
        this.service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
      }
    }
    else if (("com.BriteVio.apps.FileDownloader.broadcast.ERROR".equals(action)))
    {
      fromUri = intent.getStringExtra("com.BriteVio.apps.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasItem(fromUri)))
      {
        this.service.cache.setStatus(fromUri, CacheStatus.ERROR);
        extra = intent.getStringExtra("com.BriteVio.apps.extra.ERROR_MESSAGE");
        // Forwards the downloader's message when present, otherwise sends the generic error with
        // an empty file.
        if ((extra != null) && (extra.length() > 0)) {
          this.service.broadcastErrorMessage(extra);
        } else
          this.service.broadcastError();
      }
    }
  }
}
