/*
 * Shows a bundled playlist of tracks in a list, with play, pause, stop, previous and next
 * controls, a seek bar with time labels, and shuffle and repeat indicators. Playback is handed to
 * a bound AudioService and caching to a bound AudioCacheService, mostly by starting those services
 * with action intents. When no playlist manager work is running, onCreate either asks the playlist
 * manager service to load a saved playlist file or builds the playlist directly from track
 * resources. Results come back through broadcast receivers registered in onStart. Shuffle and
 * repeat modes are stored in shared preferences and copied into both this activity's playlist and
 * the service's playlist. onStart binds the services and registers the receivers, and onStop
 * unbinds and unregisters them, so the two must stay paired.
 */
package com.BriteVio.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio48029 extends SherlockListActivity implements View.OnClickListener {
	/** The theme ID. If value is -1, theme has not been set (yet). */
	int themeId = -1;
	/**
	 * Replaced in onStart with the stream type PodcastPreferences reports for the current network.
	 */
	private StreamType streamType = StreamType.STREAM;
	private Toast toast = null;
	/**
	 * Read together with serviceStarted by onStart and playTrack so that the audio service is not
	 * bound twice; onStop unbinds only while this is true and then clears both flags.
	 */
	boolean serviceConnected = false;
	/**
	 * Set just before each bindService call for the audio service and cleared in onStop, so a bind
	 * that is still pending is not repeated.
	 */
	private boolean serviceStarted = false;
	/**
	 * These four flags gate both the context menu entries and their handlers in
	 * onContextItemSelected; in this class they keep their initial value of true.
	 */
	private boolean canSetRingtone = true;
	private boolean canSetNotification = true;
	private boolean canSetAlarm = true;
	private boolean canShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action instead of wiring up its
	 * ShareActionProvider.
	 */
	private boolean showShareAction = true;
	boolean busy = false;
	/**
	 * Created when the activity is constructed, so posted runnables such as TrackInfoUpdater and
	 * TrackInfoErrorToast run on that thread's looper.
	 */
	private final Handler handler = new Handler();
	/**
	 * Both connection objects receive this activity, and onStart and playTrack bind through them.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	/**
	 * The activity's own copy of the track list. It can be null while the playlist manager is
	 * still loading or expanding, so almost every method checks it first.
	 */
	Playlist playlist;

	private ImageView backgroundImage;

	// UI elements used by various callbacks to update the GUI
	AudioService audioService;
	/**
	 * Looked up lazily by setCurrentTime and hidden or shown by the blink logic.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Looked up again on every updateSeekBar call and cleared in onStop, so a stale view is never
	 * kept across a stop.
	 */
	SeekBar seekBar;
	boolean stopped;

	// Audio cache management
	private BackgroundTask backgroundTask;
	PlaylistTask playlistTask;
	AudioCacheService cacheService;
	boolean cacheBound;
	boolean resumeOnConnect;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Saved and restored with the instance state. When it is true, onCreate loads the saved
	 * playlist with a maximum age of 0 instead of the default.
	 */
	boolean showingTrackInfo;
	private View infoDialogView;
	/**
	 * The item whose details the track info dialog is fetching. It is saved in the instance state,
	 * and a restored non-null value also forces a reload with maximum age 0.
	 */
	AudioItem trackInfoItem;
	MetadataTask infoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String genre;
	String trackLength;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState so the description
	 * can be scrolled back after recreation.
	 */
	int trackInfoScrollY;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set
	 * whenever a saved playlist exists.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a request to show refresh progress made before the menu existed;
	 * onCreateOptionsMenu replays it once refreshItem is found.
	 */
	private boolean showProgress;
	/**
	 * True when a saved playlist file exists. It gates saving in onStop and reloading or expanding
	 * in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot request, consumed by updateListAdapter, to start track 0 if the service is
	 * preparing or playing another playlist.
	 */
	boolean needsScroll;
	/**
	 * Added to adapter positions in the click and context menu handlers to turn them into playlist
	 * indices.
	 */
	private int listOffset;
	/**
	 * Parcelable state of the ListView, taken in onRestoreInstanceState and applied once in
	 * onResume, then cleared.
	 */
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Last text shown as the track title; saved in the instance state and shown again by onCreate.
	 */
	String statusText;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retaining;

	/** Handles clicks on the playback controls and on the shuffle and repeat indicators.
	 */
    @Override
    public void onClick(View view) {
    	// A null view falls through with nothing done.
    	if (view != null) {
			switch (view.getId()) {
	    		case R.id.indicator_shuffle_box:
	    			// Any mode other than SEQUENTIAL counts as shuffle on, so this toggles between
	    			// the two modes.
	    			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
	    				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
	    			} else {
	    				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
	    			}
	    			break;
	    		case R.id.indicator_repeat_box:
					// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with
					// its own message.
					RepeatMode mode = getRepeatMode();
					switch (mode) {
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;
						case ONE_TRACK:
					        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					        break;
						case OFF:
					        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					        break;
					}
	    			break;
	    		case R.id.play:
	    			if (audioService != null) {
	    				// Hands this playlist to the service before the play intent, so the
	    				// TRACK_INDEX extra refers to the same list the service will play.
	    				audioService.setPlaylist(playlist);
	    				audioService.prepare();
	    				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    				// Without a local playlist the service is told to play index 0.
	    				int index = (playlist != null ? playlist.getCurrentIndex() : 0);
	    				intent.putExtra("com.BriteVio.apps.extra.TRACK_INDEX", index);
	    				intent.putExtra("com.BriteVio.apps.extra.PLAYER_TYPE", 0);
	    				startService(intent);
	    			}
	    			break;
	    		case R.id.pause:
	    			if (audioService != null) {
	    				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    				startService(intent);
	    			}
	    			break;
	    		case R.id.stop:
	    			if (audioService != null) {
	    				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    				startService(intent);
	    			}
	    			break;
	    		case R.id.prev:
					// If the service is playing this playlist it moves to the previous track
					// itself. Otherwise only the local cursor moves, and the adapter is refreshed
					// so the highlighted row follows.
					if (isPlayingPlaylist()) {
						Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
	    			break;
	    		case R.id.next:
					if (isPlayingPlaylist()) {
						Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						// MANUAL marks this as a user step rather than an end-of-track advance,
						// which the Playlist may treat differently under its repeat mode.
						playlist.advance(TrackAdvance.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
	        		break;
	    	}    		
		}
	}
    
    /** Handles the user's desire to set the selected item as a ringtone,
     * notification sound or alarm sound.
     */
    private void setRingtone(int position, int type) {
    	// The ringtone flow needs mounted external storage; without it the user gets a toast
    	// naming the requested type.
    	boolean sdOk = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    	if (sdOk) {
	    	if (playlist != null) {
	    		// An out-of-range position gives a null item, which leads to the "could not get
	    		// selected item" toast rather than an exception.
	    		AudioItem item = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
			    if (item != null) {
			    	boolean isLive = item.getSource().isLive();
		    		// Live stream sources cannot be set as a ringtone, notification or alarm
		    		// sound.
		    		if (isLive) {
		    			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();		    				
		    		} else {
		    			// A ringtone can't be set on a device without a phone
		    			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    			// A null TelephonyManager is treated as a phone being present, so only a
		    			// device that reports PHONE_TYPE_NONE is blocked, and only for
		    			// TYPE_RINGTONE; notification and alarm sounds are still allowed there.
		    			boolean hasPhone = (tm == null ? true : tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		    			if (hasPhone == false && type == RingtoneManager.TYPE_RINGTONE) {
		    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    			} else {
			    			// The work is done in SetRingtoneService. Its RINGTONE_SET or ERROR
			    			// broadcast reaches ringtoneReceiver, which onStart registers.
			    			Intent service = new Intent(this, SetRingtoneService.class);
			    			service.putExtra("com.BriteVio.apps.SetRingtoneService.AUDIO_ITEM", item);
			    			service.putExtra("com.BriteVio.apps.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    			service.putExtra("com.BriteVio.apps.SetRingtoneService.RINGTONE_TYPE", type);
				    		startService(service);		    				
		    			}
		    		}
			    } else {
			    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    }
	    	} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
    	} else {
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
    	}
    }
    
    /** Gets the description of the item as it will be presented to the user:
     * the title followed by artist, album and year in parentheses.
     */
    private String describeItem(AudioItem item) {
		// Builds "title (artist, album, year)" and leaves out missing parts and the parentheses
		// when all three are empty. For example, title "Song", artist "A", no album and year
		// "1999" gives "Song (A, 1999)". A title-less item falls back to its URI alone, and a null
		// item leaves the text empty before formatting.
		String desc = "";
		if (item != null) {
			String itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				desc = itemTitle;
				String artist = item.getArtist(), album = item.getAlbum(), year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					desc += " (";
					if (hasArtist) {
						desc += artist;
						if (hasAlbum) {
							desc += ", " + album;
						}
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasAlbum) {
						desc += album;
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasYear) {
						desc += year;
					}
					desc +=  ")";
				}
				// Named items also get their URI appended after a space, so the shared text
				// carries the link as well as the name.
				if (item.isNamed()) {
					if (desc.length() > 0)
						desc += " ";
					desc += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					desc = item.getUri();
				}
			}
		}
		// The description is always wrapped in the listening_to format string, even when it is
		// empty.
		return getString(R.string.listening_to, desc);
    }

    /** Asks the playlist manager service to load the saved playlist file.
     */
    private void loadPlaylist(long maxAge) {
    	// The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast on
    	// playlistManagerReceiver. A maxAge of 0 is passed when track info is showing or pending;
    	// otherwise the one-day default is used.
    	Intent service = new Intent("com.BriteVio.apps.Audio48029.PlaylistManager.action.LOAD", null, this,
    			Audio48029_PlaylistManager.class);
    	service.putExtra("com.BriteVio.apps.PlaylistManager.extra.FILENAME", "Audio48029_playlist.json");
    	service.putExtra("com.BriteVio.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(service);
    }

    /** Update the list adapter with the new playlist track lineup.
     */
    void updateListAdapter(ListView list) {
    	if (list != null) {
	    	// The first call creates the adapter; later calls swap the playlist into the existing
	    	// one, which keeps the ListView's adapter instance.
	    	if (getListAdapter() == null) {
	    		setListAdapter(new PlaylistAdapter(this, playlist));
	    	} else {
		    	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		    	if (adapter != null) adapter.setPlaylist(playlist);
	    	}
        	// Restores the scroll position that saveListPosition stored under "listIndex" and
        	// "listTop", with 0 and 0 when nothing was stored.
        	SharedPreferences data = getPreferences(MODE_PRIVATE);
        	if (data != null) {
            	int index = data.getInt("listIndex", 0);
            	int top = data.getInt("listTop", 0);
            	getListView().setSelectionFromTop(index, top);
        	}
        	// When a scroll was requested and the service is preparing, or is playing a different
        	// playlist, playback jumps to track 0 of this one. The flag is cleared either way, so
        	// this happens at most once per request.
        	if (needsScroll && playlist != null && audioService != null) {
    			boolean differentList = !playlist.matches(audioService.getPlaylist());
        		if (audioService.isPreparing() || (audioService.isPlaying() && differentList)) {
        			playTrack(0);
        		} 
        		needsScroll = false;
        	}
    	}
    }

	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			// -1 marks "no match"; any mode without a case here ends up showing the off icon.
			int shuffleResId = -1;
			switch (mode) {
				case SEQUENTIAL:
					shuffleResId = R.drawable.ic_indicator_shuffle_off;
					break;
				case SHUFFLE:
					shuffleResId = R.drawable.ic_indicator_shuffle_on;
					break;
			}
			if (shuffleResId < 0) {
				shuffleResId = R.drawable.ic_indicator_shuffle_off;
			}
			indicatorShuffle.setImageDrawable(getResources().getDrawable(shuffleResId));			
		}
	}

    /** Sets the shuffle mode on this playlist and on the service's playlist, stores it
     * in the preferences and shows the given message, if any.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
    	if (playlist != null) {
    		// Choosing SHUFFLE reshuffles the local playlist every time, even if shuffle was
    		// already on.
    		playlist.setMode(playlistMode);
    		if (playlistMode == PlaylistMode.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
    	if (servicePlaylist != null) {
    		servicePlaylist.setMode(playlistMode);
    		// The service's playlist is reshuffled only when it does not hold the same tracks as
    		// the local one, or when there is no local playlist. When they match, its order is
    		// left as it is.
    		if (playlistMode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.sameTracks(playlist) : true)) {
    			servicePlaylist.shuffle();
    		}
    	}
		updateShuffleIndicator(playlistMode);
        // Store preferences
        SharedPreferences settings = getSharedPreferences("com.BriteVio.apps.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
	            editor.putString(PLAYLIST_MODE, playlistMode.name());
	            editor.commit();
            }
        }
        // The menu path passes null, so only the indicator clicks show a toast.
        if (message != null && message.length() > 0) {
        	showMessage(message);
        }
    }

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			// Same -1 fallback as the shuffle indicator: an unlisted mode shows the repeat-off
			// icon.
			int repeatResId = -1;
			switch (mode) {
				case ALL_TRACKS:
					repeatResId = R.drawable.ic_indicator_repeat_all;
					break;
				case ONE_TRACK:
					repeatResId = R.drawable.ic_indicator_repeat_one;
					break;
				case OFF:
					repeatResId = R.drawable.ic_indicator_repeat_off;
					break;
			}
			if (repeatResId < 0) {
				repeatResId = R.drawable.ic_indicator_repeat_off;
			}
			indicatorRepeat.setImageDrawable(getResources().getDrawable(repeatResId));			
		}
	}

    private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			// The service and the local playlist both get the mode, so the setting holds whichever
			// playlist ends up playing.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
        // Store preferences
        SharedPreferences settings = getSharedPreferences("com.BriteVio.apps.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
	            // Read back by getRepeatMode, which also drives the indicator and the checked menu
	            // item.
	            editor.putString(REPEAT_MODE, mode.name());
	            editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
        	showMessage(message);
        }
	}

	private void showMessage(String message) {
        // Show message in a short toast
        if (message != null && message.length() > 0) {
	        // One Toast is created lazily and reused, so quick repeated toggles replace its text
	        // instead of queuing separate toasts.
	        if (toast == null) {
	        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        if (toast != null) {
		        toast.setText(message);
		        toast.show();
	        }
        }
	}

    /** Show or hide the play/pause button as appropriate.
     */
    void updatePlayPause(boolean isPlaying) {
    	// The pause button shows only when the service is playing and its playlist matches this
    	// one. While another playlist is playing, this screen still offers play.
    	boolean active = isPlaying && isPlayingPlaylist();
    	// Show the appropriate play or pause button for the situation
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (active) {
    			playButton.setVisibility(View.GONE);
    		} else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (active) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * Moves the local cursor first, so the playlist handed to the service already points at the
     * chosen track.
     */
    void playTrack(int position) {
		if (playlist != null) {
			playlist.setIndex(position);
		}
		if (getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
	        // Autoplay is cleared before the explicit play intent carrying TRACK_INDEX starts the
	        // track.
	        audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.BriteVio.apps.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar call set the title again
			// from the service's track name.
			trackTitleView = null;
			// When the service is not yet connected, it is bound with the same intent and the seek
			// bar update waits for the connection; otherwise the seek bar is refreshed
			// immediately.
			if (!serviceConnected) {
				serviceStarted = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
    }
    
    /** Brings the given playlist in step with the one the AudioService is playing,
     * then hands it to the service.
     */
    void syncPlaylist(Playlist playlist) {
    	// Nothing happens unless both the service and the given playlist exist.
    	if (audioService != null && playlist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    	    if (servicePlaylist != null) {
    	    	Playlist.reset();
    	        // The containment test uses the activity's playlist field, not the parameter. When
    	        // the field is not contained, the parameter must match the service's playlist, or
    	        // the method returns without handing anything over.
    	        if (!servicePlaylist.contains(this.playlist)) {
    		        if (servicePlaylist.matches(playlist)) {
    		        	int index = servicePlaylist.getCurrentIndex();
    		    		AudioItem audioItem = null;
    		    		// Keeps the service's current index only when it is set and points at the
    		    		// item actually playing. Otherwise it looks up the playing item in the new
    		    		// playlist, first by item and then by URI, leaving -1 if neither is found.
    		    		if (index == -1 || !AudioItem.isSameTrack((audioItem = servicePlaylist.getItem(index)), audioService.getCurrentItem())) {
    		    			audioItem = audioService.getCurrentItem();
    		        		index = (audioItem != null ? playlist.indexOf(audioItem) : -1);
    		    			if (index == -1 && audioItem != null) {
    		        			index = playlist.indexOf(audioItem.getUri());
    		        		}
    		    		}
    		    		// An index of -1 or out of range leaves the new playlist's cursor where it
    		    		// was.
    		    		if (playlist.isValidIndex(index)) {
    			            playlist.setIndex(index);
    		    		}
    		        } else {
    		        	return;
    		        }
    	        }
                // Copies the service's player state so the new playlist reflects whether a track
                // is playing or paused.
                playlist.setState(audioService.getState());
    	    }
    		audioService.setPlaylist(playlist);
    		audioService.prepare();
    	}
    }
    
	private void setTotalTime(String timeText) {
		if (totalTimeView == null) {
    		totalTimeView = (TextView) findViewById(R.id.time_total);
    	}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}
    
    /** Gets the name of the ringtone type corresponding to the value
     * of the RingtoneManager constant of the same name.
     */
    private String getTypeName(int type) {
    	// Only the three RingtoneManager types are accepted; any other value throws
    	// IllegalArgumentException, which callers do not catch.
    	String typeName = null;
    	switch (type) {
    		case RingtoneManager.TYPE_RINGTONE:
    			typeName = getString(R.string.ringtone);
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION:
    			typeName = getString(R.string.notification_sound);
    			break;
    		case RingtoneManager.TYPE_ALARM:
    			typeName = getString(R.string.alarm_sound);
    			break;
    		default:
    			throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return typeName;
    }

	void setCurrentTime(String timeText) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(timeText);
    	}
	}

	/** Sets up the music controls, the action bar, the background and the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls are inflated from a ViewStub; if inflation yields no view, the stub
		// is hidden and the controls are skipped.
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the ids from the inflated layout, so the later findViewById calls for
			// the buttons and the track title still work.
			controls.setInflatedId(View.NO_ID);
			View view = controls.inflate();
			if (view == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) view.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// Colors with 4 or 5 characters are expanded by doubling each digit, so "#abc"
					// becomes "#aabbcc". This value has 7 characters, so it is passed to
					// parseColor as it is.
					String color = "#bebebe";
					try {
	    				if (color.charAt(0) == '#') {
	   						// Expand short forms like #rgb to #rrggbb
	   						switch (color.length()) {
	   							case 5:
	   							case 4:
	   							   	String newColor = "#";
	   								for (int i = 1; i < color.length(); i++) {
	   									char hex = color.charAt(i);
	   									newColor = newColor + hex + hex;
	   								}
	   								color = newColor;
	   							    break;
	   						}
	    				}
						// parseColor throws IllegalArgumentException on malformed input; the catch
						// leaves the title in its default color.
						trackTitleView.setTextColor(Color.parseColor(color));						
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
    	// The same click listener serves every control; onClick tells them apart by view id.
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		playButton.setOnClickListener(this);
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View btnShuffle = findViewById(R.id.indicator_shuffle_box);
		if (btnShuffle != null) {
			btnShuffle.setOnClickListener(this);
		}
		final View btnRepeat = findViewById(R.id.indicator_repeat_box);
		if (btnRepeat != null) {
			btnRepeat.setOnClickListener(this);
		}

		// -1 means no theme has been chosen yet, so the theme is fetched once and then reused by
		// onStart's refresh.
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.configureActionBar(actionBar, false, themeProvider.getStyle(this, "classic"));
			ActivityHelper.applyActionBarTheme(actionBar, themeId);
		}
		// Registering the list for a context menu is what makes onCreateContextMenu run on a long
		// press.
		ListView listView = getListView();
		
		// Assign the listView to a context menu				
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		// Load the background image, scaled down to fit within 1024x1024 pixels
		if (backgroundImage != null) {
			Resources resources = getResources();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass decodes only the bounds so that the sample size can be chosen for a
			// 1024x1024 limit before any pixels are loaded; the second pass decodes the scaled
			// bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, R.drawable.audio48029_background_image, options);
			options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 1024, 1024);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.audio48029_background_image, options);
			if (bitmap != null) {
				backgroundImage.setImageBitmap(bitmap);
			}
		}
		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			backgroundFrostingView.setBackgroundColor(0x7f333333);			
		}

		boolean downloadPlaylist = false;
		// State is restored before playlist loading is decided, because showingTrackInfo and
		// trackInfoItem choose the maximum age passed to loadPlaylist.
		if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		if (trackInfoItem != null) {
    			downloadPlaylist = true;
    		}
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null) setTrackTitle(statusText);
    		showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsScroll = false;
		// While the playlist manager is busy, no new load or build starts. The flags are
		// recomputed only on a fresh start, the refresh spinner is requested if an expansion is
		// running, and the playlist stays null until a broadcast delivers it.
		if (!Audio48029_PlaylistManager.isBusy(this)) {
			playlistExpandable = Playlist.isSaved(this);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist is loaded asynchronously. Showing or pending track info forces
				// age 0; otherwise the one-day default is used.
				loadPlaylist(showingTrackInfo || downloadPlaylist ? 0 : DEFAULT_MAX_AGE_MILLISECONDS);
			} else {		
	 	    	// Build the playlist from the track resources
	 	    	playlist = new PlaylistBuilder(this).withId("Audio48029/playlist_393715_361802_48029")
	 	    			.withContext(this).withLoadMode(PlaylistLoadMode.AUTOMATIC)
	 	    			.withMode(getPlaylistMode()).withRepeat(getRepeatMode())
	 	    			.withTag(getClass().getName()).build();
	 	    	// A playlist built directly here is attached to the list at once, because no
	 	    	// broadcast will follow.
	 	    	updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isSaved(this);
			}
			if (Audio48029_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityHooks.onCreate(this);
		FallbackListener.setup(this);

	}
	
	final boolean isPlayingPlaylist() {
		// Used to gate control handling, the seek bar and the play/pause buttons. It is true only
		// when both objects exist and the service's playlist matches this activity's playlist.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()); 
	}

	/** Tells whether the audio at the given URI has been downloaded to the cache.
	 */
	boolean isCached(String uri) {
		// Returns false when the cache service is not bound or the URI is null or empty; otherwise
		// it checks whether a file exists at the path the cache service gives for that URI.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
    /** Adds the share and refresh actions to the options menu where they are enabled.
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built once, when the menu is created, so its text describes the
		// track current at that moment.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				// The ShareActionProvider keeps its ranking of recent share targets in this
				// history file.
				actionProvider.setShareHistoryFileName("share_history.xml");
				Intent intent = createShareIntent();
				actionProvider.setShareIntent(intent);
			}			
		} else {
			menu.removeItem(R.id.share);
		}
        inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when a saved playlist exists. A progress request made
		// before the menu existed is replayed here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (showProgress) showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
       return super.onCreateOptionsMenu(menu);
	}
	
	private Intent createShareIntent() {
		String desc = "";
		// Prefers the service's track name, ignoring the placeholder no_track text. Without a
		// track in the service, it describes the local current item. If both give nothing, it
		// falls back to the default title.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getTrackName();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
	    		desc = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isNamed()) {
				if (desc.length() > 0) desc += " ";
				desc += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		desc = describeItem(playlist.getCurrentItem());
		}
		if (desc.length() == 0) {
			desc = getString(R.string.listening_to, ActivityHelper.getDefaultTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, desc);
		return intent;
	}

	/** Builds the context menu for the selected track.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Group ids carry the action (1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info).
        // Item ids carry the raw list position, which onContextItemSelected adds listOffset to
        // again.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
	        AudioItem item = playlist.getItem(position);
	        if (item != null) {
	        	String title = item.getTitle();
		        menu.setHeaderTitle(title);
		        // The track info entry is offered only when the item exists; a null item gets a
		        // generic header and only the ringtone and share entries.
		        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        } else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        if (canSetRingtone) {
	            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (canSetNotification) {
	    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);		                
	        }
	        if (canSetAlarm) {
		        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);    	
	        }
	        if (canShare) {
	            menu.add(4, info.position, 0, R.string.audio_context_menu_share);    	
	        }
        }
    }
    
	static boolean enabled = true;

	/**
	 * Supplies the "classic" style passed to the action bar setup in onCreate.
	 */
	private static ThemeProvider themeProvider = new ThemeProvider();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
	@Override
	public void onBackPressed() {
        // The hook runs before super, which may finish the activity.
        ActivityHooks.onBack(this);
        super.onBackPressed();	
	}

	@Override
	protected Dialog onCreateDialog(int id) {
    	// These are managed dialogs: onCreateDialog builds each id once and onPrepareDialog
    	// refreshes it on every showDialog.
    	final Dialog dialog;
    	switch (id) {
    	case DIALOG_ERROR:
    		dialog = DialogHelper.createDialog(this);
    		break;
    	case DIALOG_TRACK_INFO:
    		LayoutInflater inflater = LayoutInflater.from(this);
    		// Kept in a field so that onPrepareDialog and onSaveInstanceState can reach the
    		// dialog's text and scroll views.
    		infoDialogView = inflater.inflate(R.layout.audio_track_info, null);
    		dialog = 
    			new AlertDialog.Builder(this)
    			.setTitle(R.string.track_info_dialog_title)
    			.setView(infoDialogView)
    			.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
    			.setOnCancelListener(new DialogCancelListener(this))
    			.create();
    		break;
        case DIALOG_TRACK_INFO_PROGRESS:
        	ProgressDialog progress = new ProgressDialog(this);
        	dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            // Cancelling the progress dialog goes through LoadCancelListener, which receives this
            // activity.
            progress.setOnCancelListener(new LoadCancelListener(this));
        	break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
	}

    @Override
	protected void onDestroy() {
        ActivityHooks.onDestroy(this);
    	super.onDestroy();
		// Cancels any running metadata or stream-info task with interruption, so it is not left
		// running against the destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Both the image and the background drawable are cleared, so the view no longer holds
			// the decoded background bitmap.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

    @Override
	protected void onListItemClick(ListView listView, View view, int index, long id) {
		// Negative positions are ignored; a normal tap starts playback of the tapped track.
		int position = index + listOffset;
		if (position >= 0) {
			playTrack(position);
		}
    	super.onListItemClick(listView, view, index, id);
	}

    /** Handles context menu items.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled = false;
        // Handle item selection
        int index = item.getItemId();
        // DEFAULT_INDEX (-1) marks an item without a list position, which skips every case below
        // and goes to super.
        if (index != DEFAULT_INDEX) {
        	boolean downloadOnly = false;
        	// listOffset is added here as well, so item ids must hold raw list positions, as
        	// onCreateContextMenu sets them.
        	int position = listOffset + index;
	        switch (item.getGroupId()) {
	            case 1:
	            	// Each flag is checked again here, and the item still counts as handled when
	            	// its flag is off.
	            	if (canSetRingtone) setRingtone(position, RingtoneManager.TYPE_RINGTONE);
	            	handled = true;
	            	break;
	            case 2:
	            	if (canSetNotification) setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	            	handled = true;
	            	break;
	            case 3:
	            	if (canSetAlarm) setRingtone(position, RingtoneManager.TYPE_ALARM);
	            	handled = true;
	            	break;
	            case 4:
	            	if (canShare) {
		            	Intent intent = null;
		            	if (playlist != null) {
				        	// Shares one track's description; it starts a chooser-less ACTION_SEND
				        	// rather than using the action bar provider.
				        	AudioItem audioItem = playlist.getItem(position);
				    		if (audioItem != null) {
				    			String desc = describeItem(audioItem);
				    			if (desc.length() == 0) {
				    				desc = getString(R.string.listening_to, ActivityHelper.getDefaultTitle(this, themeId));
				    			}
				    			intent = new Intent(Intent.ACTION_SEND);
				    			intent.setType("text/plain");
				    			intent.putExtra(Intent.EXTRA_TEXT, desc);
				            } else {
				            	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				            }
		            	} else {
			    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		            	}
		    			if (intent != null) {
			    			startActivity(intent);
		    			}
	            	}
	            	handled = true;
	            	break;
	            case 6:
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(position);
			    		if (audioItem != null) {
		    				audioItem.getSource().isLive();
		    				trackInfoItem = audioItem;
		    				// Showing the progress dialog triggers onPrepareDialog, which reads
		    				// trackInfoItem and starts the fetch, so the field must be set first.
		    				showDialog(DIALOG_TRACK_INFO_PROGRESS);
			            }
	    			}
	            	handled = true;
	            	break;
	            // Falls through to 11 with downloadOnly set, so the file is fetched without autoplay.
	            case 12:
	            	// Download only
	            	downloadOnly = true;
	            case 11:
	            	// Download and play
	            	if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(position);
			    		// Only downloadable, non-live items are fetched. The bound cache service
			    		// is called directly; otherwise a DOWNLOAD intent starts it. Either way
			    		// autoplay is the opposite of downloadOnly.
			    		if (audioItem != null && audioItem.canDownload() && !audioItem.getSource().isLive()) {
				            if (cacheService != null) {
				            	cacheService.download(audioItem.getUri(), false, !downloadOnly);
				            } else {
					    		Intent intent = new Intent("com.BriteVio.apps.AudioCache.action.DOWNLOAD", null,
					    				getApplicationContext(), AudioCacheService.class);
					    		intent.putExtra("com.BriteVio.apps.extra.FROM_URI", audioItem.getUri());
					            intent.putExtra("com.BriteVio.apps.extra.AUTOPLAY", !downloadOnly);
		                        startService(intent);
				            }
	    				}
	    			}
	            	handled = true;
	            	break;
	            case 13:
	    			// Cancel download
		    		if (playlist != null) {
	    				// Cancelling needs the bound cache service; without it the request is
	    				// dropped.
	    				if (cacheService != null) {
		    				AudioItem audioItem = playlist.getItem(position);
		    				if (audioItem != null) {
		    					cacheService.cancelDownload(audioItem.getUri());
		    				}
	    				}
		    		}
	    			handled = true;
	            	break;
	            case 14:
	            	playTrack(position);
	            	handled = true;
	            	break;
	            case 15:
    				// Play or resume
    				playTrack(position);
	            	handled = true;
	            	break;
	            case 16:
	            	// Pause and reset
	            	if (audioService != null && playlist != null) {
		            	// Pause and stop act only when the selected row is the current track of
		            	// the playlist the service is playing, so other rows do nothing.
		            	if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {	            
	    		            audioService.prepare();
	    		            audioService.setAutoPlay(false);
	        				Intent intent = new Intent(audioService.getPauseAction(), null, this,
	        						audioService.getClass());
	        				startService(intent);
		            	}
	            	}
	            	handled = true;
	            	break;
	            case 17:
	            	if (audioService != null && playlist != null) {
		            	if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {	            
	    		            // Stop and reset
	    		            audioService.prepare();
	    		            audioService.setAutoPlay(false);
	        				Intent intent = new Intent(audioService.getStopAction(), null, this,
	        						audioService.getClass());
	        				startService(intent);
	        			}
	            	}
	    			handled = true;
	            	break;
	            case 18:
	            	boolean updated = false;
	            	if (audioService != null && playlist != null) {
	            		if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentTrack(position)) {	            
		    		        // Stop current playback, erase cache
			    			audioService.prepare();
			    			audioService.setAutoPlay(false);
			    			// For the current track, playback is rewound to 0 and its cache size
			    			// is reset. For any other row only the cache is reset, and only when
			    			// the cache service is bound.
			    			audioService.seekTo(0);
			    			if (cacheService != null) {
			    				cacheService.setSize(playlist.getUri(position), 0);
			    			}
	            			updated = true;
	        			} else if (cacheService != null) {
		    				cacheService.setSize(playlist.getUri(position), 0);
			    			updated = true;	        				
	        			}
	            	}
	                // The list is refreshed only when something changed, so cache indicators in
	                // the rows update.
	                if (updated) {
		            	BaseAdapter adapter = (BaseAdapter) getListAdapter();
		            	if (adapter != null) adapter.notifyDataSetChanged();
	                }
	    			handled = true;
	            	break;
	            case 19:
	            	if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(position);
			    		if (audioItem != null) {
				    		if (cacheService != null) {
				    			// Deletion uses the bound cache service when it exists, and
				    			// otherwise starts it with a DELETE intent for the URI.
				    			cacheService.deleteItem(audioItem.getUri());
				    		} else {
					    		Intent intent = new Intent("com.BriteVio.apps.AudioCache.action.DELETE", null,
					    				getApplicationContext(), AudioCacheService.class);
				    			intent.putExtra("com.BriteVio.apps.extra.FROM_URI", audioItem.getUri());
		                        startService(intent);
				    		}

	    				}
	    			}
	    			handled = true;
	            	break;
	            default:
	            	// Unknown groups go straight to the framework handler.
	            	return super.onContextItemSelected(item);
	        }
        }
        if (handled) {
        	return true;
        }
     	return super.onContextItemSelected(item);
    }

    @Override
    protected void onPause() {
    	// The list position is saved after super, on every pause, so updateListAdapter can restore
    	// it when the list is rebuilt.
    	ActivityHooks.pauseTimers();
    	ActivityHooks.onPause(this);
    	super.onPause();
    	saveListPosition();
		// Cleared here after onRetainNonConfigurationInstance set it during a configuration
		// change.
		retaining = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	// Each optional field below follows one rule: heading, divider and text are shown together
    	// when the value is non-empty and hidden together otherwise.
    	if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && infoDialogView != null) {
        		TextView titleView = (TextView) infoDialogView.findViewById(R.id.title_text);
				if (titleView != null) {
					// An empty or missing title shows the track_has_no_title text instead of a
					// blank line.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						titleView.setText(getString(R.string.track_has_no_title));
					} else {
						titleView.setText(trackInfoTitle);
					}
				}
        		View artistHeading = infoDialogView.findViewById(R.id.artist_heading);
        		View artistLine = infoDialogView.findViewById(R.id.artist_line);
        		TextView artistView = (TextView) infoDialogView.findViewById(R.id.artist_text);
        		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        			if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
        			if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
        			if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
        			if (artistHeading != null) artistHeading.setVisibility(View.GONE);
        			if (artistLine != null) artistLine.setVisibility(View.GONE);
        			if (artistView != null) artistView.setVisibility(View.GONE);
                }
        		View albumHeading = infoDialogView.findViewById(R.id.album_heading);
        		View albumLine = infoDialogView.findViewById(R.id.album_line);
        		TextView albumView = (TextView) infoDialogView.findViewById(R.id.album_text);
        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        			if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
        			if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
        			if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
        			if (albumHeading != null) albumHeading.setVisibility(View.GONE);
        			if (albumLine != null) albumLine.setVisibility(View.GONE);
        			if (albumView != null) albumView.setVisibility(View.GONE);
                }
        		View yearHeading = infoDialogView.findViewById(R.id.year_heading);
        		View yearLine = infoDialogView.findViewById(R.id.year_line);
        		TextView yearView = (TextView) infoDialogView.findViewById(R.id.year_text);
        		if (trackInfoYear != null && trackInfoYear.length() > 0) {
        			if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
        			if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
        			if (yearView != null) {
        				yearView.setText(trackInfoYear);
        				yearView.setVisibility(View.VISIBLE);
        			}
                } else {
        			if (yearHeading != null) yearHeading.setVisibility(View.GONE);
        			if (yearLine != null) yearLine.setVisibility(View.GONE);
        			if (yearView != null) yearView.setVisibility(View.GONE);
                }
        		View shoutcastHeading = infoDialogView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLine = infoDialogView.findViewById(R.id.shoutcast_line);
        		TextView shoutcastView = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        			if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
        			if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
        			if (shoutcastView != null) {
        				shoutcastView.setText(trackInfoShoutcast);
        				shoutcastView.setVisibility(View.VISIBLE);
        			}
               } else {
            	    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
        			if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
            	    if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
               }
        		View descHeading = infoDialogView.findViewById(R.id.description_heading);
        		View descLine = infoDialogView.findViewById(R.id.description_line);
        		TextView descView = (TextView) infoDialogView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        			if (descHeading != null) descHeading.setVisibility(View.VISIBLE);
        			if (descLine != null) descLine.setVisibility(View.VISIBLE);
        			if (descView != null) {
	    				descView.setText(trackInfoDescription);
	    				descView.setVisibility(View.VISIBLE);
	               		ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
	               		if (scrollView != null) {
	               			// Posting defers the scroll until the ScrollView has laid out its new
	               			// content; ScrollRunnable receives the activity, where
	               			// trackInfoScrollY is kept.
	               			scrollView.post(new ScrollRunnable(this, scrollView));
	               		}
        			}
               } else {
        			if (descHeading != null) descHeading.setVisibility(View.GONE);
        			if (descLine != null) descLine.setVisibility(View.GONE);
        			if (descView != null) descView.setVisibility(View.GONE);
               }
        	}
    	} else if (id == DIALOG_TRACK_INFO_PROGRESS) {
    		final AudioItem audioItem = trackInfoItem; 
    		if (audioItem != null) {
    			// Live sources get stream info by URI. Assets are read through an
    			// AssetFileDescriptor. Other items get remote metadata. Each task is stored in
    			// infoTask so onDestroy can cancel it.
    			if (audioItem.getSource().isLive()) {
					trackInfoItem = audioItem;
					final StreamInfoCallback callback = new StreamInfoCallback(this, audioItem);
					StreamInfoTask task = new StreamInfoTask(callback);
					infoTask = task;
					task.execute(audioItem.getUri());
				} else {
                    trackInfoItem = audioItem;
			        MetadataCallback callback = new MetadataCallback(this, audioItem);
			        if (audioItem.isAsset()) {
    					MetadataLoadTask task = new MetadataLoadTask(callback);
    					infoTask = task;
                        AssetFileDescriptor afd;
                        try {
                        	String rawFileName = audioItem.getUri();
                            // Assets live under the playlist folder when one is set: folder
                            // "music" with URI "a.mp3" opens "music/a.mp3"; otherwise the URI is
                            // used as the asset path.
                            String filePath = rawFileName;
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                            	filePath = folder + "/" + rawFileName;
                            }
                            afd = getAssets().openFd(filePath);
        					task.execute(new AssetFileDescriptor[] {afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                            	handler.post(new TrackInfoUpdater(this, audioItem));
                            }
                        }    					
				    } else {
					    RemoteMetadataTask task = new RemoteMetadataTask(callback);
					    infoTask = task;
					    task.execute(audioItem.getUri());
				    }
				}
    		} else if (handler != null) {
            	handler.post(new TrackInfoErrorToast(this));
    		}
    	}
    }

	/** Updates the playlist settings in the options menu.
	 */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Check the current shuffle and repeat modes in the menu
    	SubMenu subMenu;
    	MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
    	if (menuItem != null) {
    		subMenu = menuItem.getSubMenu();
    		if (subMenu != null) {
    			int menuItemId = R.id.shuffle_mode_off;
        		PlaylistMode playlistMode = getPlaylistMode();
    			// Any mode other than SEQUENTIAL checks the shuffle-on item, matching how onClick
    			// treats it.
    			if (playlistMode != PlaylistMode.SEQUENTIAL) {
    				menuItemId = R.id.shuffle_mode_on;
    			} 
    			menuItem = subMenu.findItem(menuItemId);
    			if (menuItem != null) {
    				menuItem.setChecked(true);
    			}
    		}
    	}
    	menuItem = menu.findItem(R.id.repeat_mode);
    	if (menuItem != null) {
    		subMenu = menuItem.getSubMenu();
    		if (subMenu != null) {
    			// Starts from repeat off, so a mode without a case below still leaves a valid item
    			// checked.
    			int menuItemId = R.id.repeat_mode_off;
    			RepeatMode repeatMode = getRepeatMode();
    			switch (repeatMode) {
	    			case ALL_TRACKS:
	    				menuItemId = R.id.repeat_mode_all;
	    				break;
	    			case ONE_TRACK:
	    				menuItemId = R.id.repeat_mode_single;
	    				break;
	    			case OFF:
	    				menuItemId = R.id.repeat_mode_off;
	    				break;
    			}
    			menuItem = subMenu.findItem(menuItemId);
    			if (menuItem != null) {
    				menuItem.setChecked(true);
    			}
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
	protected void onRestart() {
		super.onRestart();
		// Only playlists that are saved to a file are refreshed on restart. EXPANDED status
		// triggers a new expansion, SAVED status a reload with the one-day age, and any other
		// status does nothing.
		if (playlistExpandable) {
	    	ActivityHooks.onRestart();	
			ErrorType status = Audio48029_PlaylistManager.getStatus(this);
            if (status == ErrorType.EXPANDED) {
                expandPlaylist();
            } else if (status == ErrorType.SAVED) {
            	loadPlaylist(DEFAULT_MAX_AGE_MILLISECONDS);
            }
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// The list state is only stored here; it is applied in onResume.
    	listState = savedInstanceState.getParcelable("listState");
	}
	
    @Override
    protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once and cleared, so a later resume does not jump the list back to this
			// position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
    	ActivityHooks.onResume(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		// The list state is also kept in the field, so onResume reapplies it if the activity
		// resumes without being recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while the info dialog is showing; otherwise the
		// last stored value is saved.
		if (showingTrackInfo && infoDialogView != null) {
            View scrollView = infoDialogView.findViewById(R.id.scrollview); 
	    	if (scrollView != null) {
	    		trackInfoScrollY = scrollView.getScrollY();
	    		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
		    }
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// These flags are restored by onCreate, so progress and refresh state survive recreation.
		outState.putBoolean("StartProgressWhenActionReady", showProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

	@Override
    protected void onStart() {
    	super.onStart();
    	ActivityHooks.onStart(this);
    	// Refresh the Action Bar theme (in case it's been changed recently)
    	ActivityHelper.refreshActionBarTheme(getSupportActionBar(), themeId);
    	// Get the desired stream type for the current network
    	streamType = PodcastPreferences.getStreamType(this);
  		// The audio service is bound only when neither connected nor already being bound.
  		// PLAYER_TYPE matches the extra that the play button sends.
  		if (!serviceConnected && !serviceStarted) {
        	serviceStarted = true;
            Intent intent = new Intent("com.BriteVio.apps.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.BriteVio.apps.extra.PLAYER_TYPE", 0);
    		bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
  		// The cache service is bound whenever cacheBound is false; onStop unbinds it and clears
  		// that flag.
  		if (!cacheBound) {
  			bindService(new Intent("com.BriteVio.apps.AudioCache.action.START", null, this, AudioCacheService.class),
  					cacheConnection, BIND_AUTO_CREATE);
  		}
       	// Each receiver is created and registered at most once per start; onStop unregisters it
       	// and nulls the field, so the next onStart registers a new one.
       	if (audioServiceReceiver == null) {
       		// Create a new receiver to listen for broadcasts from the audio service
       		IntentFilter filter = new IntentFilter("com.BriteVio.apps.broadcast.STATE_CHANGED");
       		filter.addAction("com.BriteVio.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
       		filter.addAction("com.BriteVio.apps.broadcast.POSITION_CHANGED");
       		filter.addAction("com.BriteVio.apps.broadcast.TRACK_CHANGED");
       		filter.addAction("com.BriteVio.apps.broadcast.ERROR");
       		filter.addCategory(Intent.CATEGORY_DEFAULT);
       		audioServiceReceiver = new AudioServiceReceiver(this);
       		if (audioServiceReceiver != null) {
       			registerReceiver(audioServiceReceiver, filter);
       		}
       	}
      	if (ringtoneReceiver == null) {
      		// Create a new receiver to listen for broadcasts from the set ringtone service
      		IntentFilter filter = new IntentFilter("com.BriteVio.apps.SetRingtoneService.RINGTONE_SET");
      		filter.addAction("com.BriteVio.apps.SetRingtoneService.ERROR");
      		filter.addCategory(Intent.CATEGORY_DEFAULT);
      		ringtoneReceiver = new SetRingtoneReceiver(this);
      		if (ringtoneReceiver != null) {
      			registerReceiver(ringtoneReceiver, filter);
      		}
      	}
		if (playlistManagerReceiver == null) {
      		// Create a new receiver to listen for broadcasts from the playlist manager service
      		IntentFilter filter = new IntentFilter("com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.PLAYLIST_LOADED");
      		filter.addAction("com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      		filter.addAction("com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.PLAYLIST_SAVED");
      		filter.addAction("com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      		filter.addAction("com.BriteVio.apps.Audio48029.PlaylistManager.broadcast.ERROR");
      		filter.addCategory(Intent.CATEGORY_DEFAULT);
      		playlistManagerReceiver = new PlaylistManagerReceiver(this);
      		if (playlistManagerReceiver != null) {
      			registerReceiver(playlistManagerReceiver, filter);
      		}
      	}
      	// Refreshes the controls right away in case the service is already connected and playing.
      	updateSeekBar();
	}

    @Override
	protected void onStop() {
    	super.onStop();
    	// A saved playlist is written back on stop unless the playlist manager is already saving
    	// one.
    	if (playlistExpandable) {
    		if (!Audio48029_PlaylistManager.isSaving(this)) {
    			savePlaylist();
    		}
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		// Unbinds only what was bound, then clears the flags so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
	    	serviceConnected = false;
			serviceStarted = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
      		unregisterReceiver(playlistManagerReceiver);
      		playlistManagerReceiver = null;
		}
    	// View references are dropped so the next start looks them up again.
    	trackTitleView = null;
    	seekBar = null;
  		// The spinner is removed from the refresh item and any pending progress request is
  		// cleared.
  		hideRefreshProgress();
    	ActivityHooks.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
    }

	/** Makes the current time blink while playback is paused.
	 */
	BlinkScheduler blinker = new BlinkScheduler(new BlinkRunnable(this));
	/**
	 * Visibility phase of the blinking current-time label.
	 */
	boolean blinkVisible;

	/** Updates the seek position on a regular basis.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

	void stopBlink() {
		// Removes any pending blink callback and leaves the time visible, so a pause that ends
		// mid-blink does not leave the label hidden.
		if (blinker != null && currentTimeView != null) {
			blinker.handler.removeCallbacks(blinker.runnable);
			blinker.scheduled = false;
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlink() {
		if (blinker != null) {
			// The scheduled flag keeps repeated calls from posting more than one blink callback at
			// a time.
			if (!blinker.scheduled) {
	    		blinker.handler.postDelayed(blinker.runnable, blinker.delayMillis);
	    		blinker.scheduled = true;
			}
		}
	}

	private void showRefreshProgress() {
		// Before the menu exists refreshItem is null, so the request is stored in showProgress and
		// replayed by onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgress = false;
		} else {
			showProgress = true;
		}
	}

	/**
	 * Safe to call without a menu; it always clears the pending progress request.
	 */
	final void hideRefreshProgress() {
        if (refreshItem != null) {
        	refreshItem.setActionView(null);
        }
		showProgress = false;
	}

	/** Shows the given text as the track title and remembers it as the status text.
	 */
	final void setTrackTitle(String title) {
		// Stored even when the view cannot be found, so the text still survives an instance-state
		// save.
		statusText = title;
    	if (trackTitleView == null) {
        	trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
	}

	void resetSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Resets both the bar and the elapsed time label to zero.
		setCurrentTime("0:00");			
	}

	/** Updates the SeekBar, the time labels and the Play/Pause button states from the
	 * AudioService, and schedules the next progress update while playback is active.
	 */
	final void updateSeekBar() {
		// Looked up on every call, because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				// Without a track the bar stays enabled but at 0, and the time labels are not
				// touched.
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackName());
					}
		    		int position = audioService.getPosition();
	                // A position or duration of -1 is shown as "0:00", so the labels never show a
	                // negative time.
	                if (position != -1) {
	    			    seekBar.setProgress(position);
	        	    	setCurrentTime(TimeFormatter.format(position));
	                } else {
	    			    seekBar.setProgress(0);
	        	    	setCurrentTime("0:00");
	                }
	    		    int duration = audioService.getDuration();
	                if (duration != -1) {
		    			setTotalTime(TimeFormatter.format(duration));
	                } else {
		    			setTotalTime("0:00");
	                }
		    		if (audioService.isActive()) {
		    			// While the service is active, ProgressUpdater is posted on the seek bar
		    			// to run 1000 ms later; when inactive, no further update is scheduled from
		    			// here.
		    			seekBar.postDelayed(progressUpdater, 1000);
		    		}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPause(audioService.isActive());
			} else {
				// The bar is disabled while the service is playing a different playlist, so
				// dragging it cannot seek someone else's track.
				seekBar.setEnabled(false);
			}
		}
	}

	/** Uses the PlaylistManager service to save the current playlist to a file
	 * in application storage.
	 */
	final void savePlaylist() {
    	Intent service = new Intent("com.BriteVio.apps.Audio48029.PlaylistManager.action.SAVE", null, this,
    			Audio48029_PlaylistManager.class);
    	service.putExtra("com.BriteVio.apps.PlaylistManager.extra.FILENAME", "Audio48029_playlist.json");
    	// The playlist is handed to the manager through setCurrent before the service starts,
    	// because the SAVE intent carries only the filename.
    	Audio48029_PlaylistManager.setCurrent(playlist);
		startService(service);
	}

    /** Updates the shuffle and repeat indicators from the stored modes.
     */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/** Uses the PlaylistManager service to expand the playlist from the track resources
	 * and save it afterwards.
	 */
	final void expandPlaylist() {
		Intent service = new Intent("com.BriteVio.apps.Audio48029.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio48029_PlaylistManager.class);
		// A fresh playlist is built with the stored modes and registered as the manager's current
		// one. The track file, title, description and type array ids tell the manager what to
		// expand it from.
		Playlist newPlaylist = (new PlaylistBuilder(this)).withId("Audio48029/playlist_393715_361802_48029")
				.withLoadMode(PlaylistLoadMode.AUTOMATIC)
				.withMode(getPlaylistMode()).withRepeat(getRepeatMode())
				.withTag(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio48029_PlaylistManager.setCurrent(newPlaylist);
			service.putExtra("com.BriteVio.apps.PlaylistManager.extra.FILES_RES_ID", R.array.Audio48029_track_files);
			service.putExtra("com.BriteVio.apps.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio48029_track_titles);
			service.putExtra("com.BriteVio.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio48029_track_descriptions);
			service.putExtra("com.BriteVio.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio48029_track_types);
			service.putExtra("com.BriteVio.apps.PlaylistManager.extra.FILENAME", "Audio48029_playlist.json");
			service.putExtra("com.BriteVio.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(service);
			// The spinner runs until the expansion result arrives; a null build shows a toast and
			// reattaches the current playlist instead.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		} 
	}

	/** Gets the repeat mode from the shared preferences, defaulting to RepeatMode.OFF.
	 * Without preferences it falls back to the playlist, then to the AudioService.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.BriteVio.apps.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
        	// A missing key falls back to OFF, while a stored name that is not a RepeatMode
        	// constant makes valueOf throw IllegalArgumentException.
        	mode = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
       	// The playlist and service fallbacks are reached only when no preferences object was
       	// returned.
       	if (mode == null) {
       		if (playlist != null) {
       	    	mode = playlist.getRepeatMode();
       		} else if (audioService != null) {
       			mode = audioService.getRepeatMode();
    		} else {
    			mode = RepeatMode.OFF;
    		}
       	}
    	return mode; 
	}

	/** Similarly to getRepeatMode, gets the shuffle mode, defaulting to PlaylistMode.SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
        SharedPreferences settings = getSharedPreferences("com.BriteVio.apps.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
        	// Same lookup as getRepeatMode, using the PLAYLIST_MODE key and defaulting to
        	// SEQUENTIAL.
        	playlistMode = PlaylistMode.valueOf(settings.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }
       	if (playlistMode == null) {
       		if (playlist != null) {
       			playlistMode = playlist.getMode(); 
       		} else if (audioService != null) {
       			playlistMode = audioService.getPlaylistMode();
    		} else {
    			playlistMode = PlaylistMode.SEQUENTIAL;
    		}
       	}
    	return playlistMode; 
	}

	/** Stores the ListView scroll position and the playlist state in the preferences.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
    	View view = getListView().getChildAt(0);
    	// Saves the first visible row and its pixel offset from the top. For example, row 5 with
    	// its top at -40 is later restored by setSelectionFromTop(5, -40) in updateListAdapter.
    	int top = (view == null ? 0 : view.getTop());
    	// Store the shared preference
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
            	editor.putInt("listIndex", firstVisiblePosition);
            	editor.putInt("listTop", top);
            	if (playlist != null) {
                    // The playlist's player state and current index are stored only when a
                    // playlist exists.
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
            	}
                editor.commit();
            }
        }
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled;
        switch (item.getItemId()) {
        	case R.id.share:
				Intent intent = createShareIntent();
				// Builds a fresh share intent here, so the text reflects the current track rather
				// than the one captured when the menu was created.
				startActivity(intent);
        		handled = true;
        		break;
        	case R.id.refresh:
				// The scroll position is saved before expanding, so the rebuilt list can return to
				// it.
				saveListPosition();
				expandPlaylist();
        		handled = true;
        		break;
        	case R.id.stop:
				if (audioService != null) {
					Intent service = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
					startService(service);
				}
        		handled = true;
        		break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	            // Shuffle items report unhandled after changing the mode, so
	            // ActivityHelper.handleMenuItem and then super still see them.
	            handled = false;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat items take effect only when a playlist exists; otherwise they fall
				// through to the other handlers.
				if (playlist != null) {
			        setRepeatMode(RepeatMode.OFF, null);
			        handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
	        case R.id.goto_current_track:
	    		// This item always answers with the no_current_track message.
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	            handled = true;
	            break;
           default:
				handled = false;
				break;
        }
        // Items this method does not handle get one more chance in ActivityHelper before the
        // framework default.
        if (handled || ActivityHelper.handleMenuItem(this, item)) {
            return true;
        } else {
        	return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    static final int DIALOG_ERROR = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	/**
	 * Preference keys in "com.BriteVio.apps.AudioActivity"; they hold enum names.
	 */
	static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Item id meaning "no list position", which onContextItemSelected ignores.
	 */
	static final int DEFAULT_INDEX = -1;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, a one-day maximum age for a saved playlist when it is
	 * loaded or reloaded.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECONDS = 24 * 60 * 60 * 1000;
}
