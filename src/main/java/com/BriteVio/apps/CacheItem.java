/*
 * A plain mutable record of one cached track, which the cache fills in as its download goes on.
 */
package com.BriteVio.apps;

/**
 * One entry of the audio cache: the file a track's uri is downloaded to and how far it got.
 */
public class CacheItem
{
  /** Size in bytes as last set; 0 means the cached copy was erased. */
  public int size;
  /**
   * A new item starts as NONE, with an empty path and not cached.
   */
  public CacheStatus status = CacheStatus.NONE;
  public String filePath = "";
  /** True once the download has completed into filePath. */
  public boolean cached;

  /** A fresh item for a uri the cache does not know. */
  public static CacheItem empty() {
    return new CacheItem();
  }
}
