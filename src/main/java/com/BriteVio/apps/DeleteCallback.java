/*
 * Applies the result of deleting a cached file to the AudioCacheService's cache state.
 */
package com.BriteVio.apps;

/**
 * Ends a DeleteTask for one cached track: once the file is gone the item is no longer cached, is
 * READY and DELETED is broadcast; a file that could not be deleted leaves the item cached, ERROR.
 */
public class DeleteCallback
{
  private final AudioCacheService service;
  private final String fromUri;
  private final String filePath;

  public DeleteCallback(AudioCacheService service, String fromUri, String filePath)
  {
    this.service = service;
    this.fromUri = fromUri;
    this.filePath = filePath;
  }

  void onDeleted(boolean deleted)
  {
    // On failure, no DELETED broadcast is sent and the cached flag stays as it was.
    if (!deleted) {
      service.setStatus(fromUri, CacheStatus.ERROR);
      return;
    }
    // The cached flag is cleared before the status turns READY and before DELETED is broadcast.
    service.setCached(fromUri, false);
    service.setStatus(fromUri, CacheStatus.READY);
    service.broadcastDeleted(fromUri, filePath);
  }
}
