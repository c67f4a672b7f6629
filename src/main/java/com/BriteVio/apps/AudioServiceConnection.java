/*
 * Ties the activity to the playback service. On connect it stores the service, refreshes the
 * indicators, starts blinking when playback is paused, reconciles the two playlists and updates
 * the seek bar. On disconnect it only clears the connected flag.
 */
package com.BriteVio.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

   final Audio48029 audio;


   AudioServiceConnection(Audio48029 audio) {
      this.audio = audio;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder whose getService returns an AudioService, or these
      // casts throw ClassCastException.
      this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.audio.serviceConnected = true;
      this.audio.updateIndicators();
      if(this.audio.audioService.getState() == PlaybackState.Paused) {
         this.audio.startBlink();
      }

      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist servicePlaylist = this.audio.audioService.getPlaylist();
         // If the service has no playlist or an empty one, it takes the activity's playlist
         // instead.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            // Adopt the service's playlist when it matches the one shown here.
            if(this.audio.playlist.matches(servicePlaylist)) {
               this.audio.playlist = servicePlaylist;
               this.audio.audioService.refreshPlaylist();
               this.audio.audioService.applyMode(Audio48029.enabled);
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.refreshPlaylist();
            this.audio.audioService.applyMode(Audio48029.enabled);
         }

         // With resumeOnConnect set, blinking stops and the seek bar is updated here, then updated
         // again unconditionally below.
         if(this.audio.resumeOnConnect) {
            this.audio.stopBlink();
            this.audio.updateSeekBar();
         }
      }

      this.audio.updateSeekBar();
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.audio.serviceConnected = false;
   }
}
