/*
 * Reads a saved cache map and hands it to AudioCacheLoaderReceiver by broadcast. Each start gets
 * its own thread to parse the file, and finish posts back to the main looper to broadcast and
 * stop. Two loads can therefore finish in either order; the receiver uses FILENAME to keep only
 * the load it waits for.
 */
package com.BriteVio.apps;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;

/**
 * Started service that reads FILENAME from the app's files folder on a background thread and
 * broadcasts LOADED with the AUDIO_CACHE map, or ERROR, always with the FILENAME. A file that does
 * not exist yet (the first start) loads as a new empty map, so the service then uses and later
 * saves that file.
 */
public class AudioCacheLoader extends Service
{
  private static final String EXTRA = "com.BriteVio.apps.extra.";

  private final Handler handler = new Handler(Looper.getMainLooper());

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, final int startId)
  {
    final String fileName = intent.getStringExtra(EXTRA + "FILENAME");
    final File file = new File(getFilesDir(), fileName);
    new Thread(new Runnable() {
      @Override
      public void run() {
        AudioCacheMap map = null;
        try {
          // Bad JSON, a missing field or an unknown CacheStatus name (an IllegalArgumentException
          // from valueOf) all reach this catch, because it takes any Exception.
          map = file.exists() ? AudioCacheMap.fromJson(new JSONObject(Audio48029_PlaylistManager.read(file)))
            : new AudioCacheMap();
        } catch (Exception e) {
          // map stays null: ERROR
        }
        finish(map, fileName, startId);
      }
    }).start();
    return START_NOT_STICKY;
  }

  /** Broadcasts the result (to this app only) from the main thread and lets the service stop. */
  private void finish(final AudioCacheMap map, final String fileName, final int startId)
  {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent("com.BriteVio.apps.AudioCacheLoader.broadcast."
          + (map != null ? "LOADED" : "ERROR"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA + "FILENAME", fileName);
        if (map != null) {
          intent.putExtra(EXTRA + "AUDIO_CACHE", map);
        }
        sendBroadcast(intent);
        // Called after the broadcast, so the service is still running while it sends. With several
        // starts, only the one holding the latest id stops the service.
        stopSelf(startId);
      }
    });
  }
}
