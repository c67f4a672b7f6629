/*
 * Runs an Android service that keeps an in-memory audio cache map keyed by source URI and exposes
 * it through AudioCacheStore by forwarding each call to that map. Downloads, saving the map to a
 * file and loading it back are handed to the FileDownloader, AudioCacheSaver and AudioCacheLoader
 * services. Their results come back through three broadcast receivers registered in onCreate, and
 * the service reports events by sending its own AudioCache broadcasts. The loading and saving
 * flags and file names stop the same load or save from being started twice in a row. onDestroy
 * unregisters the receivers, starts a last save of pendingSaveName and drops the map, after which
 * every store call returns an empty default.
 */
package com.BriteVio.apps;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Each AudioCacheStore method checks that cache is non-null, because onDestroy sets it to null,
 * and otherwise returns an empty value.
 */
public class AudioCacheService extends Service
  implements AudioCacheStore
{

  private final Handler handler = new Handler();

  /**
   * Set by startLoad and cleared whenever the loader receiver is registered or unregistered.
   */
  boolean loading;

  /**
   * startLoad compares against this name and ignores a request for the same file.
   */
  String loadingFileName;

  /**
   * Holds a file whose load was requested while pendingSaveName was set and a save of it was
   * started first. It is cleared when startLoad starts that same name, or when the request names
   * pendingSaveName itself.
   */
  String pendingLoadName = "";

  boolean saving;

  String savingFileName;

  // name of the cache file currently in use; saved again on destroy
  String pendingSaveName = "";


  /**
   * Starts as a fresh map and is replaced in onCreate if it is null or the shared EMPTY instance.
   */
  AudioCacheStore cache = new AudioCacheMap();

  private FileDownloaderReceiver downloaderReceiver;
  private AudioCacheSaverReceiver saverReceiver;
  private AudioCacheLoaderReceiver loaderReceiver;
  /**
   * Only stored here. The cache's own listener is a separate object, set in onCreate.
   */
  AudioCacheListener listener;
  
  @Override
  public IBinder onBind(Intent intent)
  {
    // Each bind gets a new binder that wraps this service.
    return new ServiceBinder(this);
  }

  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    // From API 33 the receivers are registered as not exported, so broadcasts from other apps do
    // not reach them. Older versions have no such flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }
  }
  
  private void startSave(String fileName) {
    // Does nothing for an empty name or after onDestroy has dropped the cache.
    if (fileName == null || fileName.length() <= 0 || cache == null) {
      return;
    }
    // A second request for the file named in savingFileName is ignored until onCreate or onDestroy
    // resets that name.
    if (fileName.equals(this.savingFileName)) {
      return;
    }
    Intent intent = new Intent(this, AudioCacheSaver.class);
    // The map itself travels as an extra, so this cast needs cache to be an AudioCacheMap, which
    // onCreate ensures.
    intent.putExtra("com.BriteVio.apps.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
    intent.putExtra("com.BriteVio.apps.extra.FILENAME", fileName);
    this.saving = true;
    this.savingFileName = fileName;
    startService(intent);
  }

  @Override
  public final CacheItem getItem(String fromUri) {
    if (this.cache != null) {
      return this.cache.getItem(fromUri);
    }
    // Returned when the service has been destroyed and the map is gone.
    return CacheItem.empty();
  }

  @Override
  public final String getCacheDirectory() {
    if (this.cache != null) {
      return this.cache.getCacheDirectory();
    }
    return "";
  }

  @Override
  public final void setListener(AudioCacheListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void setSize(String fromUri, int size)
  {
    if (this.cache != null)
    {
      this.cache.setSize(fromUri, size);
      return;
    }
  }

  @Override
  public final void setSizeAndStatus(String fromUri, int size, CacheStatus status) {
    if (this.cache != null) {
      this.cache.setSizeAndStatus(fromUri, size, status);
    }
  }
  
  @Override
  public final void setStatus(String fromUri, CacheStatus status)
  {
    if (this.cache != null)
    {
      this.cache.setStatus(fromUri, status);

      return;
    }
  }

  @Override
  public final void setFilePath(String fromUri, String filePath) {
    if (this.cache != null)
    {
      this.cache.setFilePath(fromUri, filePath);

      return;
    }
  }

  /**
   * Sends a DOWNLOADED broadcast in the AudioCache namespace with the source URI, destination path
   * and autoplay flag.
   */
  final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
    Intent intent = new Intent();
    intent.setAction("com.BriteVio.apps.AudioCache.broadcast.DOWNLOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.BriteVio.apps.extra.FROM_URI", fromUri);
    intent.putExtra("com.BriteVio.apps.extra.TO_PATH", toPath);
    intent.putExtra("com.BriteVio.apps.extra.AUTOPLAY", autoplay);
    sendBroadcast(intent);
  }

  @Override
  public final void setCached(String fromUri, boolean cached)
  {
    if (this.cache != null)
    {
      this.cache.setCached(fromUri, cached);

      return;
    }
  }
  /**
   * Returns false for a missing cache, an empty URI, or no connection when a fetch is needed. It
   * returns true on a cache hit or once the downloader is started. Example: overwrite is false,
   * the URI is cached and its file exists, so the item becomes READY and ALREADY_IN_CACHE is sent.
   * If the file has vanished, it falls through and downloads again.
   */
  public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
    boolean ok = true;

    if ((this.cache == null) || (fromUri == null) || (fromUri.length() <= 0)) {
      ok = false;
    	return ok;
    }
    if (!overwrite && this.cache.isCached(fromUri)) {
      String filePath = this.cache.getFilePath(fromUri);
      if (new File(filePath).exists()) {
        this.cache.setStatus(fromUri, CacheStatus.READY);
        Intent intent = new Intent();
        intent.setAction("com.BriteVio.apps.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.BriteVio.apps.extra.FROM_URI", fromUri);
        intent.putExtra("com.BriteVio.apps.extra.TO_PATH", filePath);
        intent.putExtra("com.BriteVio.apps.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
        return ok;
      }

    }

    // The connectivity check comes after the cache-hit path, so a cached file still plays offline.
    if (!ConnectivityChecker.isConnected()) {
      ok = false;
    	return ok;
    }
    // The item is QUEUED before the downloader starts. cancelDownload only acts once it reaches
    // DOWNLOADING.
    this.cache.setStatus(fromUri, CacheStatus.QUEUED);
    File cacheDir = new File(this.cache.getCacheDirectory());
    // The result of mkdirs is ignored; if the directory already exists nothing changes.
    cacheDir.mkdirs();
    // A newly made path replaces any stored path before it is passed to the downloader.
    this.cache.setFilePath(fromUri, this.cache.makeFilePath(fromUri));
    Intent intent = new Intent(this, FileDownloader.class);
    intent.putExtra("com.BriteVio.apps.extra.FROM_URI", fromUri);
    intent.putExtra("com.BriteVio.apps.extra.TO_PATH", this.cache.getFilePath(fromUri));
    intent.putExtra("com.BriteVio.apps.extra.ACCEPT_HEADER", "audio/*");
    intent.putExtra("com.BriteVio.apps.extra.AUTOPLAY", autoplay);
    // The overwrite argument only decides whether the cache hit is skipped. The downloader is
    // always sent false here.
    intent.putExtra("com.BriteVio.apps.extra.OVERWRITE", false);
    // text/html is listed as unacceptable, so an HTML page served at the URI is not stored as
    // audio.
    ArrayList<String> rejectedTypes = new ArrayList<String>();
    rejectedTypes.add("text/html");
    intent.putStringArrayListExtra("com.BriteVio.apps.extra.UNACCEPTABLE_MIME_TYPES", rejectedTypes);
    startService(intent);
    return ok;
  }

  /**
   * Sends an ERROR broadcast with an empty FILE extra and no message.
   */
  final void broadcastError() {
    Intent intent = new Intent();
    intent.setAction("com.BriteVio.apps.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.BriteVio.apps.extra.FILE", "");
    sendBroadcast(intent);
  }

  /**
   * The status travels as its enum constant name, for example READY as "READY", so status must be
   * non-null.
   */
  final void broadcastStatus(String fromUri, CacheStatus status) {
    Intent intent = new Intent();
    intent.setAction("com.BriteVio.apps.AudioCache.broadcast.STATUS_CHANGE");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.BriteVio.apps.extra.STATUS", status.name());
    intent.putExtra("com.BriteVio.apps.extra.FILE", fromUri);
    sendBroadcast(intent);
  }
  final void broadcastDownloading(String fromUri, String toPath) {
    Intent intent = new Intent();
    intent.setAction("com.BriteVio.apps.AudioCache.broadcast.DOWNLOADING");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.BriteVio.apps.extra.FROM_URI", fromUri);
    intent.putExtra("com.BriteVio.apps.extra.TO_PATH", toPath);
    sendBroadcast(intent);
  }
  @Override
  public final boolean hasItem(String fromUri) {
    if (this.cache != null) {
      return this.cache.hasItem(fromUri);
    }
    return false;
  }
  final void broadcastDeleted(String fromUri, String toPath) {
    Intent intent = new Intent();
    intent.setAction("com.BriteVio.apps.AudioCache.broadcast.DELETED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.BriteVio.apps.extra.FROM_URI", fromUri);
    intent.putExtra("com.BriteVio.apps.extra.TO_PATH", toPath);
    sendBroadcast(intent);
  }
  @Override
  public final boolean isCached(String fromUri) {
    if (this.cache != null) {
      return this.cache.isCached(fromUri);
    }
    return false;
  }

  @Override
  public final CacheStatus getStatus(String fromUri) {
    if (this.cache != null) {
      return this.cache.getStatus(fromUri);
    }
    return CacheStatus.NONE;
  }

  final void broadcastError(String fileName, String errorMessage) {
    Intent intent = new Intent();
    intent.setAction("com.BriteVio.apps.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.BriteVio.apps.extra.ERROR_MESSAGE", errorMessage);
    intent.putExtra("com.BriteVio.apps.extra.FILE", fileName);
    sendBroadcast(intent);
  }

  @Override
  public final String getFilePath(String fromUri) {
    if (this.cache != null) {
      return this.cache.getFilePath(fromUri);
    }
    return "";
  }

  @Override
  public final String getFileName(String fromUri) {
    if (this.cache != null) {
      return this.cache.getFileName(fromUri);
    }
    return "";
  }

  @Override
  public final String makeFilePath(String fromUri) {
    if (this.cache != null) {
      return this.cache.makeFilePath(fromUri);
    }
    return "";
  }

  /**
   * Uses the same guards as startSave: an empty name, no cache, or the name already in
   * loadingFileName does nothing.
   */
  final void startLoad(String fileName) {
    if (fileName == null || fileName.length() <= 0 || cache == null) {
      return;
    }
    if (fileName.equals(this.loadingFileName)) {
      return;
    }
    Intent intent = new Intent(this, AudioCacheLoader.class);
    intent.putExtra("com.BriteVio.apps.extra.FILENAME", fileName);
    this.loading = true;
    this.loadingFileName = fileName;
    startService(intent);
    // Clears the deferred request once the file it named is actually being loaded.
    if (fileName.equals(this.pendingLoadName)) {
      this.pendingLoadName = "";
    }
  }

  /**
   * Example: with pendingSaveName empty, load "b.dat" starts at once. With pendingSaveName
   * "a.dat", a request for "b.dat" stores "b.dat" as pending and starts a save of "a.dat". A
   * request for "a.dat" only clears the pending load.
   */
  public final void requestLoad(String fileName) {
    if (fileName == null || fileName.length() <= 0) {
      return;
    }
    if (this.pendingSaveName == null || this.pendingSaveName.length() == 0) {
      startLoad(fileName);
      return;
    }
    if (fileName.equals(this.pendingSaveName)) {
      this.pendingLoadName = "";
    } else {
      // save the current cache first; the load starts once saving has finished
      this.pendingLoadName = fileName;
      startSave(this.pendingSaveName);
    }
  }

  public final void cancelDownload(String fromUri) {
    if (this.cache == null || 
      fromUri == null || 
      (fromUri.length() <= 0)) {
      return;
    }
    CacheStatus status = this.cache.getStatus(fromUri);
    // Only an item in DOWNLOADING gets a cancel request. QUEUED and every other status are left
    // alone.
    if (status != CacheStatus.QUEUED && status == CacheStatus.DOWNLOADING) {
      // Sends the CANCEL action to FileDownloader through an explicit intent, keyed by the source
      // URI.
      Intent intent = new Intent("com.BriteVio.apps.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
      intent.putExtra("com.BriteVio.apps.extra.FROM_URI", fromUri);
      startService(intent);
    }
  }

  /**
   * Returns false for bad input, no connection, or an item that is not cached. Otherwise it
   * returns true, including when the stored path is empty and nothing is done. An existing file is
   * removed by a DeleteTask whose DeleteCallback gets this service, the URI and the path. A
   * missing file just marks the item uncached and READY.
   */
  public final boolean deleteItem(String fromUri) {
    String filePath;
    boolean ok = true;

    if ((this.cache == null) || (fromUri == null) || (fromUri.length() <= 0))
    {
      ok = false;
      return ok;
    }
    if (!ConnectivityChecker.isConnected()) {
      ok = false;
    	return ok;
    }
    if (!cache.isCached(fromUri)) {
      ok = false;
    	return ok;
    }
    filePath = this.cache.getFilePath(fromUri);
    if ((filePath == null) || (filePath.length() <= 0)) {
    	return ok;
    }
    DeleteTask task;
    if (new File(filePath).exists())
    {
      task = new DeleteTask(new DeleteCallback(this, fromUri, filePath)); 
      task.execute(filePath);
    }
    else {
      this.cache.setCached(fromUri, false);
      this.cache.setStatus(fromUri, CacheStatus.READY);

    }
    return ok;
  }

  /**
   * Reports, with the file name, that a cache file was saved. The next two methods report loaded
   * and cancelled the same way.
   */
  final void broadcastSaved(String fileName) {
    Intent intent = new Intent();
    intent.setAction("com.BriteVio.apps.AudioCache.broadcast.SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.BriteVio.apps.extra.FILENAME", fileName);
    sendBroadcast(intent);
  }

  final void broadcastLoaded(String fileName) {
    Intent intent = new Intent();
    intent.setAction("com.BriteVio.apps.AudioCache.broadcast.LOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.BriteVio.apps.extra.FILENAME", fileName);
    sendBroadcast(intent);
  }

  final void broadcastCancelled(String fileName) {
    Intent intent = new Intent();
    intent.setAction("com.BriteVio.apps.AudioCache.broadcast.CANCELLED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.BriteVio.apps.extra.FILENAME", fileName);
    sendBroadcast(intent);
  }
  
  /**
   * Unlike broadcastError(fileName, errorMessage), this sends only the message, with no FILE
   * extra.
   */
  final void broadcastErrorMessage(String errorMessage) {
    Intent intent = new Intent();
    intent.setAction("com.BriteVio.apps.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.BriteVio.apps.extra.ERROR_MESSAGE", errorMessage);
    sendBroadcast(intent);
  }
  
  @Override
  public void onCreate()
  {
    if (cache == null || cache == AudioCacheMap.EMPTY)
      cache = new AudioCacheMap();

    // Lets the service hear about changes to the map. onDestroy detaches this listener before
    // dropping the map.
    cache.setListener(new CacheChangeListener(this));

    // Each receiver is created and registered only if this instance does not have one yet.
    if (this.downloaderReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.BriteVio.apps.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.BriteVio.apps.FileDownloader.broadcast.DOWNLOADING");
      filter.addAction("com.BriteVio.apps.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.BriteVio.apps.FileDownloader.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.downloaderReceiver = new FileDownloaderReceiver(this);
      if (this.downloaderReceiver != null)
      {
        registerAppReceiver(this.downloaderReceiver, filter);        
      }
    }
    if (this.saverReceiver == null) {
      IntentFilter filter = new IntentFilter("com.BriteVio.apps.AudioCacheSaver.broadcast.SAVED");
      filter.addAction("com.BriteVio.apps.AudioCacheSaver.broadcast.CANCELLED");
      filter.addAction("com.BriteVio.apps.AudioCacheSaver.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.saverReceiver = new AudioCacheSaverReceiver(this);
      if (this.saverReceiver != null)
      {
        registerAppReceiver(this.saverReceiver, filter);
        // Saving state starts cleared, together with registering the receiver that reports save
        // results.
        this.saving = false;
        this.savingFileName = "";
      }
    }
    if (this.loaderReceiver == null) {
      IntentFilter filter = new IntentFilter("com.BriteVio.apps.AudioCacheLoader.broadcast.LOADED");
      filter.addAction("com.BriteVio.apps.AudioCacheLoader.broadcast.CANCELLED");
      filter.addAction("com.BriteVio.apps.AudioCacheLoader.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.loaderReceiver = new AudioCacheLoaderReceiver(this);
      if (this.loaderReceiver != null)
      {
        registerAppReceiver(this.loaderReceiver, filter);
        // Loading state starts cleared in the same way when the loader receiver is registered.
        this.loading = false;
        this.loadingFileName = "";
      }
    }        
  }

  @Override
  public void onDestroy()
  {
    // Each receiver registered in onCreate is unregistered here and its field set to null.
    if (this.downloaderReceiver != null)
    {
      unregisterReceiver(this.downloaderReceiver);
      this.downloaderReceiver = null;
    }
    if (this.saverReceiver != null) {
      unregisterReceiver(this.saverReceiver);
      this.saverReceiver = null;
      // savingFileName is reset before the startSave below. Otherwise a save already started for
      // pendingSaveName would make that final save be skipped as a duplicate.
      this.saving = false;
      this.savingFileName = "";
    }
    if (this.loaderReceiver != null) {
      unregisterReceiver(this.loaderReceiver);
      this.loaderReceiver = null;
      this.loading = false;
      this.loadingFileName = "";
    }
    // Must run while cache is still set, because startSave returns early once cache is null and
    // the map is passed to the saver.
    startSave(this.pendingSaveName);
    if (this.cache != null) {
      this.cache.setListener(null);
    }
    // From here on, every forwarding method returns its default value.
    this.cache = null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // START and SET_ITEM are accepted but do nothing.
    String action = intent.getAction();
    
    if (action.equals("com.BriteVio.apps.AudioCache.action.START")) {
    } else if (action.equals("com.BriteVio.apps.AudioCache.action.SAVE_CACHE")) {
      String fileName = intent.getStringExtra("com.BriteVio.apps.extra.FILENAME");
      if (fileName == null || fileName.length() == 0) {
        // Falls back to the default cache file name when none is given.
        fileName = "com.BriteVio.apps_cache.dat";
      }
      startSave(fileName);
    } else if (action.equals("com.BriteVio.apps.AudioCache.action.LOAD_CACHE")) {
      String fileName = intent.getStringExtra("com.BriteVio.apps.extra.FILENAME");
      if (fileName == null || fileName.length() == 0) {
        fileName = "com.BriteVio.apps_cache.dat";
      }
      startLoad(fileName);
    } else if (action.equals("com.BriteVio.apps.AudioCache.action.SET_ITEM")) {
    } else if (action.equals("com.BriteVio.apps.AudioCache.action.DOWNLOAD")) {
      String fromUri = intent.getStringExtra("com.BriteVio.apps.extra.FROM_URI");
      // Missing boolean extras default to false, so a plain DOWNLOAD neither overwrites nor
      // autoplays.
      boolean overwrite = intent.getBooleanExtra("com.BriteVio.apps.extra.OVERWRITE", false);
      boolean autoplay = intent.getBooleanExtra("com.BriteVio.apps.extra.AUTOPLAY", false);
      download(fromUri, overwrite, autoplay);
    } else if (action.equals("com.BriteVio.apps.AudioCache.action.DELETE")) {
      String fromUri = intent.getStringExtra("com.BriteVio.apps.extra.FROM_URI");
      deleteItem(fromUri);
    }
    // The system does not restart the service after it is killed.
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
    // Returning true makes the system call onRebind when clients bind again.
    return true;
  }
}
