/*
 * Per-uri cache records kept in insertion order. Setters go through item(), which creates a record
 * on first use, while getters go through getItem, which never adds one. toJson/fromJson and
 * writeToParcel/CREATOR write the same five fields per item in map order, so a round trip restores
 * both the contents and the order. Apart from changing the map, the only effect is setStatus
 * calling the listener.
 */
package com.BriteVio.apps;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache itself: track uri -> CacheItem. It travels in intents as a Parcelable (the
 * listener stays behind) and is stored on disk as JSON by AudioCacheSaver and AudioCacheLoader:
 * {"version":1,"items":[{"uri":..,"size":..,"status":..,"filePath":..,"cached":..}]}.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable
{
  public static final AudioCacheMap EMPTY = new AudioCacheMap();

  /**
   * A LinkedHashMap, so iteration, JSON and parcel order is the order in which the uris were first
   * set.
   */
  private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

  private AudioCacheListener listener;

  public AudioCacheMap() {
  }

  /** The item for a uri, created when missing. */
  private CacheItem item(String fromUri) {
    CacheItem item = items.get(fromUri);
    if (item == null) {
      item = CacheItem.empty();
      items.put(fromUri, item);
    }
    return item;
  }

  @Override
  public CacheItem getItem(String fromUri) {
    CacheItem item = items.get(fromUri);
    // The empty item returned for an unknown uri is not stored. Reading therefore never makes
    // hasItem true, and changes made to that returned item are lost.
    return item != null ? item : CacheItem.empty();
  }

  /** The app's external cache folder (what Context.getExternalCacheDir() names). */
  @Override
  public String getCacheDirectory() {
    return new File(Environment.getExternalStorageDirectory(),
      "Android/data/com.BriteVio.apps/cache").getPath();
  }

  @Override
  public void setListener(AudioCacheListener listener) {
    this.listener = listener;
  }

  /** A size of 0 erases the cached copy: the item is no longer cached (the file is left). */
  @Override
  public void setSize(String fromUri, int size) {
    CacheItem item = item(fromUri);
    item.size = size;
    if (size == 0) {
      item.cached = false;
    }
  }

  @Override
  public void setSizeAndStatus(String fromUri, int size, CacheStatus status) {
    // Size first, so a listener reacting to the status already sees the new size, and cached
    // already cleared when the size is 0.
    setSize(fromUri, size);
    setStatus(fromUri, status);
  }

  /** Every call is reported to the listener. */
  @Override
  public void setStatus(String fromUri, CacheStatus status) {
    item(fromUri).status = status;
    if (listener != null) {
      listener.onStatusChanged(fromUri, status);
    }
  }

  @Override
  public void setFilePath(String fromUri, String filePath) {
    item(fromUri).filePath = filePath;
  }

  @Override
  public void setCached(String fromUri, boolean cached) {
    item(fromUri).cached = cached;
  }

  @Override
  public boolean hasItem(String fromUri) {
    return items.containsKey(fromUri);
  }

  @Override
  public boolean isCached(String fromUri) {
    return getItem(fromUri).cached;
  }

  @Override
  public CacheStatus getStatus(String fromUri) {
    return getItem(fromUri).status;
  }

  @Override
  public String getFilePath(String fromUri) {
    return getItem(fromUri).filePath;
  }

  /**
   * The uri's last path segment with unsafe characters replaced, behind the hex hash of the whole
   * uri, so two uris ending alike (e.g. ".../listen?id=1" and "?id=2") get different files.
   */
  @Override
  public String getFileName(String fromUri) {
    String name = Uri.parse(fromUri).getLastPathSegment();
    // The query is never part of the last path segment. Example: "my song!.mp3" becomes
    // "my_song_.mp3".
    name = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
    if (name.matches("\\.*")) {
      name = "audio";
    }
    // toHexString treats a negative hash as unsigned, so the prefix is always 1 to 8 hex digits
    // with no minus sign.
    return Integer.toHexString(fromUri.hashCode()) + "_" + name;
  }

  @Override
  public String makeFilePath(String fromUri) {
    return getCacheDirectory() + "/" + getFileName(fromUri);
  }

  JSONObject toJson() throws JSONException {
    JSONArray array = new JSONArray();
    for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
      CacheItem item = entry.getValue();
      array.put(new JSONObject()
        .put("uri", entry.getKey())
        .put("size", item.size)
        .put("status", item.status.name())
        .put("filePath", item.filePath)
        .put("cached", item.cached));
    }
    return new JSONObject().put("version", 1).put("items", array);
  }

  static AudioCacheMap fromJson(JSONObject json) throws JSONException {
    AudioCacheMap map = new AudioCacheMap();
    JSONArray array = json.getJSONArray("items");
    for (int i = 0; i < array.length(); i++) {
      JSONObject o = array.getJSONObject(i);
      // Because this goes through item(), a uri listed twice keeps one record, holding the values
      // of the later entry.
      CacheItem item = map.item(o.getString("uri"));
      item.size = o.getInt("size");
      // An unknown status name throws IllegalArgumentException, not JSONException, so a caller
      // must catch more than JSONException.
      item.status = CacheStatus.valueOf(o.getString("status"));
      item.filePath = o.getString("filePath");
      item.cached = o.getBoolean("cached");
    }
    return map;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The count goes first so that CREATOR knows how many five-field records follow; the listener
    // is not written.
    out.writeInt(items.size());
    for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
      CacheItem item = entry.getValue();
      out.writeString(entry.getKey());
      out.writeInt(item.size);
      out.writeString(item.status.name());
      out.writeString(item.filePath);
      out.writeInt(item.cached ? 1 : 0);
    }
  }

  public static final Parcelable.Creator<AudioCacheMap> CREATOR =
    new Parcelable.Creator<AudioCacheMap>() {
      @Override
      public AudioCacheMap createFromParcel(Parcel in) {
        AudioCacheMap map = new AudioCacheMap();
        // Reads the fields in exactly the order writeToParcel wrote them, so a change to one
        // method must be made to the other as well.
        for (int n = in.readInt(); n > 0; n--) {
          CacheItem item = map.item(in.readString());
          item.size = in.readInt();
          item.status = CacheStatus.valueOf(in.readString());
          item.filePath = in.readString();
          item.cached = in.readInt() != 0;
        }
        return map;
      }

      @Override
      public AudioCacheMap[] newArray(int size) {
        return new AudioCacheMap[size];
      }
    };
}
