/*
 * A contract met by both the service and AudioCacheMap. In AudioCacheMap, setStatus notifies the
 * listener given to setListener, and makeFilePath joins getCacheDirectory and getFileName with a
 * slash.
 */
package com.BriteVio.apps;

/**
 * The audio cache as AudioCacheService and AudioCacheMap offer it: one item per track uri.
 * Setters create the item when the uri is new; getters of an unknown uri return empty values.
 */
public interface AudioCacheStore
{
  CacheItem getItem(String fromUri);

  String getCacheDirectory();

  void setListener(AudioCacheListener listener);

  /**
   * In AudioCacheMap a size of 0 also clears the cached flag.
   */
  void setSize(String fromUri, int size);

  void setSizeAndStatus(String fromUri, int size, CacheStatus status);

  void setStatus(String fromUri, CacheStatus status);

  void setFilePath(String fromUri, String filePath);

  void setCached(String fromUri, boolean cached);

  boolean hasItem(String fromUri);

  boolean isCached(String fromUri);

  CacheStatus getStatus(String fromUri);

  String getFilePath(String fromUri);

  String getFileName(String fromUri);

  String makeFilePath(String fromUri);
}
