/*
 * Lists the stages of a cache item's download.
 */
package com.BriteVio.apps;

/**
 * Where a cached track stands: never touched, waiting for or in a download, or its outcome.
 */
public enum CacheStatus
{
  NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY
}
