/*
 * Holds the AudioCacheService it was built with and changes that service's fields directly. On a
 * LOADED, CANCELLED or ERROR broadcast from the loader, it checks FILENAME against
 * loadingFileName, has the service send its own matching broadcast, then clears loading and
 * loadingFileName so that a new load can begin.
 */
package com.BriteVio.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies cache loader results to the service. Any result whose file name is not the load in
 * progress is ignored.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public AudioCacheLoaderReceiver(AudioCacheService service)
  {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String fileName = "";
    String action = intent.getAction();
    if (("com.BriteVio.apps.AudioCacheLoader.broadcast.LOADED".equals(action)))
    {
      fileName = intent.getStringExtra("com.BriteVio.apps.extra.FILENAME");
      // A broadcast with no FILENAME, or one for a load the service no longer waits for, is
      // dropped untouched, so a slow earlier load cannot replace the map.
      if ((fileName == null) || (!(fileName.equals(this.service.loadingFileName))))
        return;
      // The loaded file becomes the one saved on later save requests and on destroy.
      this.service.pendingSaveName = fileName;
      // The whole map is replaced, so a listener must be attached again to the new object.
      this.service.cache = ((AudioCacheMap)intent.getParcelableExtra("com.BriteVio.apps.extra.AUDIO_CACHE"));
      
      // Clearing a deferred request for this same file stops AudioCacheSaverReceiver from starting
      // the load again after the next save.
      if (fileName.equals(this.service.pendingLoadName))
        this.service.pendingLoadName = "";
      // The unparcelled map has no listener yet, because writeToParcel leaves the listener out.
      this.service.cache.setListener(new CacheLoadListener(this));
      this.service.broadcastLoaded(fileName);
      // Cleared only after broadcastLoaded, so anything the service does during that broadcast
      // still sees the load as in progress.
      this.service.loading = false;
      this.service.loadingFileName = "";
    }
    else if (("com.BriteVio.apps.AudioCacheLoader.broadcast.CANCELLED".equals(action)))
    {
      fileName = intent.getStringExtra("com.BriteVio.apps.extra.FILENAME");
      if ((fileName == null) || (!(fileName.equals(this.service.loadingFileName))))
        return;
      this.service.broadcastCancelled(fileName);
      this.service.loading = false;
      this.service.loadingFileName = "";
    }
    else if (("com.BriteVio.apps.AudioCacheLoader.broadcast.ERROR".equals(action)))
    {
      fileName = intent.getStringExtra("com.BriteVio.apps.extra.FILENAME");
      if ((fileName == null) || (!(fileName.equals(this.service.loadingFileName))))
        return;
      // The service's cache stays as it was; only the load state is reset.
      this.service.broadcastError();

      this.service.loading = false;
      this.service.loadingFileName = "";
    }
  }
}
