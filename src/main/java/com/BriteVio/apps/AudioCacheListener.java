/*
 * Implemented by whatever object is given to the store's setListener. AudioCacheMap.setStatus
 * calls it at once with the uri and the new status, even when the status has not changed.
 */
package com.BriteVio.apps;

/**
 * Told by the cache store whenever an item's status is set.
 */
public interface AudioCacheListener
{
  void onStatusChanged(String fromUri, CacheStatus status);
}
