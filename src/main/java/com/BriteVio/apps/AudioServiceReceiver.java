/*
 * Updates the audio screen, Audio48029, from the AudioService's broadcasts. State changes drive
 * the seek bar, the play/pause icon, blinking and the title, and the list is redrawn after each
 * one. Seek broadcasts move the seek bar and time, and title and error broadcasts set the track
 * title.
 */
package com.BriteVio.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Responds to broadcasts from the AudioService, with specific information on player state
 * changes or current track position changes.
 */
public class AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Its statusText, seekBar and audioService fields are read directly and may be null, so each
	 * one is checked before use.
	 */
	final Audio48029 activity;
    	
	public AudioServiceReceiver(Audio48029 audioActivity) {
		this.activity = audioActivity;
	}
    	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored unless the service is playing this screen's playlist, so another
		// list's playback never changes these controls.
		if (activity.isPlayingPlaylist()) {
		    if ("com.BriteVio.apps.broadcast.STATE_CHANGED".equals(action)) {
				String stateExtra = intent.getStringExtra("com.BriteVio.apps.extra.STATE");
				int playerType = intent.getIntExtra("com.BriteVio.apps.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlaybackState name; valueOf throws on null or unknown
				// values.
				switch (PlaybackState.valueOf(stateExtra)) {
					// Stopped resets the seek bar, shows the play icon and ends any pause blinking
					// before the title is handled.
					case Stopped:
						activity.resetSeekBar();
						// Swap icons
						activity.updatePlayPause(false);
	    				activity.stopBlink();
				    	// A stopped player clears the title unless it already shows the no_track
				    	// placeholder.
				    	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					    	activity.setTrackTitle("");
				    	}
						break;
					case Preparing:
						// The service already holds the new track while it prepares, so its name
						// is shown now. The position restarts at 0:00 before the duration is
						// known.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getTrackName());
						}
						activity.updatePlayPause(true);
		    			activity.stopBlink();
		    			if (activity.seekBar != null) {
		    				activity.seekBar.setProgress(0);
		    			}
		    			activity.setCurrentTime("0:00");			
				        break;
					case Playing:
						activity.updateSeekBar();
					    activity.updatePlayPause(true);
		    			activity.stopBlink();
				        break;
					// Blinking marks only the paused state; every other state calls stopBlink, so
					// the blink never outlives a pause.
					case Paused:
						// Swap icons
						activity.updatePlayPause(false);
	 					activity.startBlink();								
				        break;
				}
				// The list is redrawn after every state change so rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.BriteVio.apps.broadcast.POSITION_CHANGED".equals(action)) {
	    		if (activity.seekBar != null) {
		    		// A missing position extra counts as 0.
		    		int position = intent.getIntExtra("com.BriteVio.apps.extra.SEEK_POSITION", 0);
		    		// The progress is set in the same milliseconds the service sought to, which is
		    		// also the value TimeFormatter formats.
		    		activity.seekBar.setProgress(position);
		    		activity.setCurrentTime(TimeFormatter.format(position));
	    		}
			} else if ("com.BriteVio.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.BriteVio.apps.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. While stopped, new text is blanked
				// unless the title shows that placeholder.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.BriteVio.apps.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do on a track change
			} else if ("com.BriteVio.apps.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.BriteVio.apps.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
    	}
	}
}
