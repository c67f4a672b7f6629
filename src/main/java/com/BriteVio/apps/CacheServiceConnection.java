/*
 * Stores the bound cache service on the activity, sets cacheBound and immediately asks the service
 * to load a fixed cache file name; disconnect only clears cacheBound.
 */
package com.BriteVio.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

   final Audio48029 audio;


   CacheServiceConnection(Audio48029 audio) {
      this.audio = audio;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.cacheBound = true;
      this.audio.cacheService.requestLoad("Audio48029_cache.dat");
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.audio.cacheBound = false;
   }
}
