/*
 * Holds one AudioCacheService and matches the saver's SAVED, CANCELLED and ERROR broadcasts
 * against its savingFileName. On a match it has the service broadcast the outcome, clears saving
 * and savingFileName, and, if pendingLoadName holds a name, passes that name to startLoad and then
 * empties it. The three branches differ only in which service broadcast they trigger.
 */
package com.BriteVio.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles saver results. Success, cancel and error all end the save and then start any load that
 * requestLoad deferred behind it.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver
{
  final AudioCacheService service;

  public AudioCacheSaverReceiver(AudioCacheService service)
  {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String fileName = "";
    String action = intent.getAction();
    if (("com.BriteVio.apps.AudioCacheSaver.broadcast.SAVED".equals(action)))
    {
      fileName = intent.getStringExtra("com.BriteVio.apps.extra.FILENAME");
      // Only the save the service waits for counts. A broadcast with no FILENAME, or with another
      // file's name, changes nothing and does not start the deferred load.
      if ((fileName == null) || (!(fileName.equals(this.service.savingFileName))))
        return;
      this.service.broadcastSaved(fileName);
      this.service.saving = false;
      this.service.savingFileName = "";
      
      // The deferred load starts only after the saving flags are cleared, so a later save is not
      // blocked.
      if ((this.service.pendingLoadName == null) || (this.service.pendingLoadName.length() <= 0))
        return;
      // The name is read as the argument before pendingLoadName is emptied, so the request is
      // handed over before it is cleared.
      this.service.startLoad(this.service.pendingLoadName);
      this.service.pendingLoadName = "";
    }
    
    else if (("com.BriteVio.apps.AudioCacheSaver.broadcast.CANCELLED".equals(action)))
    {
      fileName = intent.getStringExtra("com.BriteVio.apps.extra.FILENAME");
      if ((fileName == null) || (!(fileName.equals(this.service.savingFileName))))
        return;
      this.service.broadcastCancelled(fileName);
      this.service.saving = false;
      this.service.savingFileName = "";
      if ((this.service.pendingLoadName == null) || (this.service.pendingLoadName.length() <= 0)) {
        return;
      }
      this.service.startLoad(this.service.pendingLoadName);
      this.service.pendingLoadName = "";
    }
    
    else if (("com.BriteVio.apps.AudioCacheSaver.broadcast.ERROR".equals(action)))
    {
      fileName = intent.getStringExtra("com.BriteVio.apps.extra.FILENAME");
      if ((fileName == null) || (!(fileName.equals(this.service.savingFileName))))
        return;
      // On an error the saver renamed nothing, so the previous file is still in place; the
      // deferred load that follows reads that file.
      this.service.broadcastError();
      
      this.service.saving = false;
      this.service.savingFileName = "";
      if ((this.service.pendingLoadName == null) || (this.service.pendingLoadName.length() <= 0)) {
        return;
      }
      this.service.startLoad(this.service.pendingLoadName);
      this.service.pendingLoadName = ""; 
    }
  }
}
