/*
 * Routes status changes of a freshly loaded cache through the receiver's service to its broadcast.
 */
package com.BriteVio.apps;

/**
 * The listener of a freshly loaded cache map: a status change becomes the STATUS_CHANGE broadcast
 * of the receiver's service.
 */
public class CacheLoadListener implements AudioCacheListener
{
  final AudioCacheLoaderReceiver receiver;

  public CacheLoadListener(AudioCacheLoaderReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public void onStatusChanged(String fromUri, CacheStatus status)
  {
    // The service is read from the receiver at each call, not at construction.
    receiver.service.broadcastStatus(fromUri, status);
  }
}
