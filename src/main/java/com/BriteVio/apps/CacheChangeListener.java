/*
 * Links the cache to its service: each status change of a uri is passed on unchanged to
 * broadcastStatus.
 */
package com.BriteVio.apps;

/**
 * Turns a status change of the service's cache into the service's STATUS_CHANGE broadcast. Being
 * built in AudioCacheService.onCreate, it also hands ConnectivityChecker its Context.
 */
public class CacheChangeListener implements AudioCacheListener
{
  final AudioCacheService service;

  public CacheChangeListener(AudioCacheService service)
  {
    this.service = service;
    // The application Context is stored instead of the service, so the static field does not hold
    // on to the service after it is destroyed.
    ConnectivityChecker.setContext(service.getApplicationContext());
  }

  @Override
  public void onStatusChanged(String fromUri, CacheStatus status)
  {
    service.broadcastStatus(fromUri, status);
  }
}
