/*
 * Reacts to the playlist manager's broadcasts by updating the activity that created this receiver.
 * A loaded or expanded playlist replaces the activity's playlist and takes the stored repeat and
 * playlist modes. The list and indicators are then refreshed. The playlist is given to the audio
 * service and prepared when the service held no playlist or one with the same id. A missing saved
 * playlist starts an expansion, and the end or failure of an expansion hides the refresh progress.
 */
package com.BriteVio.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Responds to events triggered by the PlaylistManager.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The activity whose playlist and audioService fields this receiver reads and replaces
	 * directly.
	 */
	final Audio48029 activity;
    	
    public PlaylistManagerReceiver(Audio48029 audioActivity) {
		this.activity = audioActivity;
	}
    	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches no branch, since equals is called on the string literals.
		String action = intent.getAction();
		if ("com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old list;
			// a service with no playlist counts as in sync.
			boolean playlistIsSync = (activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			// Modes stored in preferences override the ones in the loaded file.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio48029_PlaylistManager.getCurrent();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist; 
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setMode(playlistMode);
				activity.syncPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
				// The loaded playlist is saved again straight away.
				activity.savePlaylist();
				if (playlistIsSync) {
					// audioService is non-null here because playlistIsSync requires it.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Paused) {
						activity.startBlink();
					}
				}
			}
		} else if ("com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist, so build it from the resources
			activity.expandPlaylist();
		} else if ("com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check as for PLAYLIST_LOADED, again made before the playlist is replaced.
			// Unlike that branch, this one neither saves the playlist nor updates the seek bar or
			// the pause blink.
			boolean playlistIsSync = (activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio48029_PlaylistManager.getCurrent();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist; 
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setMode(playlistMode);
				activity.syncPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
				if (playlistIsSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
			}
			// Progress is hidden even when the manager has no playlist to hand over.
			activity.hideRefreshProgress();
		} else if ("com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.BriteVio.apps.PlaylistManager.extra.STATUS");
			// Without a status extra the error is ignored.
			if (statusName != null) {
				// valueOf throws IllegalArgumentException for a status name that is not an
				// ErrorType constant.
				ErrorType errorType = ErrorType.valueOf(statusName);
		    	// Only ERROR_EXPANDING needs handling: it ends an expansion that PLAYLIST_EXPANDED
		    	// would otherwise have ended, so the progress is hidden here too.
		    	switch (errorType) {
		    	    case ERROR_EXPANDING:
		    			activity.hideRefreshProgress();
		    		    break;
		    		default:
		    			break;
		    	}
			}
		}
	}
}
