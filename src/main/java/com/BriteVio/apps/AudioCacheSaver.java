/*
 * Carries out the save half of the cache round trip for AudioCacheSaverReceiver. Each start turns
 * its map into text, writes it on a thread of its own, and finish posts the broadcast and stopSelf
 * back to the main looper. Two saves can therefore finish in either order; the receiver keeps only
 * the one matching savingFileName.
 */
package com.BriteVio.apps;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;

/**
 * Started service that writes the AUDIO_CACHE map as JSON (see AudioCacheMap) to FILENAME in the
 * app's files folder and broadcasts SAVED or ERROR with the FILENAME. The map is turned into text
 * on the main thread, where it is changed; the file is written on a background thread, through a
 * ".tmp" file renamed over the old one so a failed write keeps the last good save.
 */
public class AudioCacheSaver extends Service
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
    AudioCacheMap map = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
    final String text;
    try {
      // A missing AUDIO_CACHE extra leaves map null, so toJson throws and the catch reports ERROR
      // at once, without starting a thread.
      text = map.toJson().toString();
    } catch (Exception e) {
      finish("ERROR", fileName, startId);
      return START_NOT_STICKY;
    }
    final File file = new File(getFilesDir(), fileName);
    new Thread(new Runnable() {
      @Override
      public void run() {
        File tmp = new File(file.getPath() + ".tmp");
        // Both steps must succeed. If the write or the rename fails, the old FILENAME is left
        // untouched and the .tmp file is removed.
        if (Audio48029_PlaylistManager.write(tmp, text) && tmp.renameTo(file)) {
          finish("SAVED", fileName, startId);
        } else {
          tmp.delete();
          finish("ERROR", fileName, startId);
        }
      }
    }).start();
    return START_NOT_STICKY;
  }

  /** Broadcasts the result (to this app only) from the main thread and lets the service stop. */
  private void finish(final String what, final String fileName, final int startId)
  {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent("com.BriteVio.apps.AudioCacheSaver.broadcast." + what);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA + "FILENAME", fileName);
        sendBroadcast(intent);
        stopSelf(startId);
      }
    });
  }
}
