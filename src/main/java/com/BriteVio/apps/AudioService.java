/*
 * Plays a Playlist's tracks through one MediaPlayer and reports each change by broadcast. Commands
 * arrive as start intents in onStartCommand or as calls through the binder from onBind. Both paths
 * end in play, pause, resume or stop, and these change the state only through setState, so the
 * playlist mirrors the state and a STATE_CHANGED broadcast goes out. play resets the player, sets
 * an asset or uri source and prepares it asynchronously. onPrepared then starts or pauses
 * according to autoPlay, and onCompletion and onError move on or stop. Without a playlist, play
 * stops instead of loading anything.
 */
package com.BriteVio.apps;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Bound and started service that plays the tracks of a Playlist through one MediaPlayer. Start
 * intents carry the commands (PLAY, PAUSE, STOP, PREVIOUS, NEXT); every state change, track
 * change, seek and failure goes out as a broadcast (category DEFAULT, this package only).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * The action strings are private, so clients get them through the getters below to build start
	 * intents.
	 */
	private static final String ACTION_PLAY = "com.BriteVio.apps.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.BriteVio.apps.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.BriteVio.apps.audio.action.STOP";
	private static final String ACTION_PREVIOUS = "com.BriteVio.apps.audio.action.PREVIOUS";
	private static final String ACTION_NEXT = "com.BriteVio.apps.audio.action.NEXT";
	/**
	 * This is an optional PLAY extra: when present, PLAY starts or resumes that playlist index
	 * instead of the paused or current track.
	 */
	private static final String EXTRA_TRACK_INDEX = "com.BriteVio.apps.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.BriteVio.apps.extra.PLAYER_TYPE";

	/**
	 * The player is null until the first play, is then reused through reset(), and is released
	 * only in onDestroy.
	 */
	private MediaPlayer player;
	private Playlist playlist;
	/** The track in the player, being prepared or prepared; null while stopped. */
	private AudioItem current;
	/**
	 * The state is changed only through setState, which mirrors it into the playlist and
	 * broadcasts it.
	 */
	private PlaybackState state = PlaybackState.Stopped;
	/**
	 * This is kept in step with the playlist by setRepeatMode and applyMode, but the end of a
	 * track follows the playlist's own mode.
	 */
	private RepeatMode repeatMode = RepeatMode.OFF;
	/** Whether the track being prepared starts once ready; when false it ends up Paused at 0:00. */
	private boolean autoPlay = true;
	/** The PLAYER_TYPE of the last command, sent back with STATE_CHANGED. */
	private int playerType;

	public String getPlayAction() { return ACTION_PLAY; }
	public String getPauseAction() { return ACTION_PAUSE; }
	public String getStopAction() { return ACTION_STOP; }
	public String getPrevAction() { return ACTION_PREVIOUS; }
	public String getNextAction() { return ACTION_NEXT; }

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder that wraps this service.
		return new ServiceBinder(this);
	}

	/** START does nothing; the other actions are the player commands. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null action, which matches none of the commands below, so nothing
		// happens.
		String action = (intent != null ? intent.getAction() : null);
		if (intent != null) {
			// A command without the extra keeps the previous player type, so STATE_CHANGED keeps
			// echoing it.
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		}
		if (ACTION_PLAY.equals(action)) {
			// For example, PLAY with index 3 while track 3 is paused resumes it instead of
			// reloading it from the start.
			if (intent.hasExtra(EXTRA_TRACK_INDEX)) {
				playOrResume(intent.getIntExtra(EXTRA_TRACK_INDEX, 0));
			} else if (state == PlaybackState.Paused) {
				// Without an index, a paused track resumes.
				resume();
			} else if (playlist != null) {
				// In any other state, the playlist's current index is loaded anew, which restarts
				// it even if it is already playing.
				play(playlist.getCurrentIndex());
			}
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action)) {
			// At the first track (no ALL_TRACKS repeat) nothing changes.
			if (playlist != null && playlist.previous()) play(playlist.getCurrentIndex());
		} else if (ACTION_NEXT.equals(action)) {
			// At the last track (no ALL_TRACKS repeat) nothing changes.
			if (playlist != null && playlist.advance(TrackAdvance.MANUAL)) play(playlist.getCurrentIndex());
		}
		// With START_NOT_STICKY, the service is not recreated after its process is killed until a
		// new command arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The player is still null here if nothing was ever played.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	/**
	 * This only swaps the reference; the service's state reaches the new playlist once prepare,
	 * refreshPlaylist or a state change runs.
	 */
	public void setPlaylist(Playlist playlist) { this.playlist = playlist; }
	public Playlist getPlaylist() { return playlist; }

	/** Readies the playlist just set for the next command: it takes the player's state. */
	public void prepare() {
		if (playlist != null) playlist.setState(state);
	}

	/** Points the playlist's index at the track the service holds (same item, else same uri), then prepare(). */
	public void refreshPlaylist() {
		if (playlist != null && current != null) {
			// The same item object is looked up first, then a matching uri. If neither is found,
			// -1 is passed to setIndex as is.
			int index = playlist.indexOf(current);
			playlist.setIndex(index != -1 ? index : playlist.indexOf(current.getUri()));
		}
		prepare();
	}

	/** When enabled the service takes the playlist's repeat mode as its own. */
	public void applyMode(boolean enabled) {
		// When disabled, or when there is no playlist, the service keeps its own mode.
		if (enabled && playlist != null) repeatMode = playlist.getRepeatMode();
	}

	public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

	/** The end of a track goes by the playlist's repeat mode, so it is set there too. */
	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		if (playlist != null) playlist.setRepeatMode(mode);
	}

	public RepeatMode getRepeatMode() { return repeatMode; }

	public PlaylistMode getPlaylistMode() {
		// With no playlist, the mode reads as SEQUENTIAL.
		return playlist != null ? playlist.getMode() : PlaylistMode.SEQUENTIAL;
	}

	/** Seeks a prepared track (playing or paused) and reports POSITION_CHANGED; otherwise ignored. */
	public void seekTo(int position) {
		if (isPrepared()) {
			// The broadcast carries the requested position, not a position read back from the
			// player.
			player.seekTo(position);
			Intent intent = broadcastIntent("com.BriteVio.apps.broadcast.POSITION_CHANGED");
			intent.putExtra("com.BriteVio.apps.extra.SEEK_POSITION", position);
			sendBroadcast(intent);
		}
	}

	public PlaybackState getState() { return state; }
	public boolean isPlaying() { return state == PlaybackState.Playing; }
	public boolean isPreparing() { return state == PlaybackState.Preparing; }
	public boolean isActive() { return state != PlaybackState.Stopped; }
	public boolean hasTrack() { return current != null; }
	public AudioItem getCurrentItem() { return current; }

	public String getTrackName() {
		// The no_track string stands in while no track is held, so the name is never null.
		return current != null ? current.getName() : getString(R.string.no_track);
	}

	/** The track's length in ms, -1 unless a track is prepared. */
	public int getDuration() {
		return isPrepared() ? player.getDuration() : -1;
	}

	/** The playback position in ms, -1 unless a track is prepared. */
	public int getPosition() {
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	private boolean isPrepared() {
		// Preparing is excluded, so the duration and position are never read from a player that is
		// not ready yet.
		return state == PlaybackState.Playing || state == PlaybackState.Paused;
	}

	/** PLAY of the track already in the player resumes it (or lets it start once prepared). */
	private void playOrResume(int index) {
		// If the track is still preparing, only autoPlay is set back on, which undoes a PAUSE sent
		// during preparation.
		AudioItem item = (playlist != null ? playlist.getItem(index) : null);
		if (isActive() && AudioItem.isSameTrack(item, current)) {
			// The playlist's index follows the request even though the player keeps its track.
			playlist.setIndex(index);
			if (state == PlaybackState.Paused) resume(); else autoPlay = true;
		} else {
			play(index);
		}
	}

	/** Loads the playlist's track at index and starts preparing it; a missing track stops. */
	private void play(int index) {
		// For example, index 5 in a 3-track list, or no playlist at all, gives null and stops the
		// player.
		AudioItem item = (playlist != null ? playlist.getItem(index) : null);
		if (item == null) {
			stop();
			return;
		}
		playlist.setIndex(index);
		// This compares against the old current before it is replaced, so replaying the same track
		// sends no TRACK_CHANGED.
		boolean changed = !AudioItem.isSameTrack(item, current);
		current = item;
		// Every load plays once ready; a PAUSE during Preparing clears this again.
		autoPlay = true;
		// The listeners are set only when the player is created.
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		} else {
			// reset() returns a used player to the idle state, which setDataSource needs.
			player.reset();
		}
		if (changed) sendBroadcast(broadcastIntent("com.BriteVio.apps.broadcast.TRACK_CHANGED"));
		// Preparing is broadcast before the source is set, so a failure below shows up as Stopped
		// followed by ERROR.
		setState(PlaybackState.Preparing);
		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				// For example, folder "music" and uri "a.mp3" give "music/a.mp3", while a null or
				// empty folder leaves the uri as it is.
				String path = (folder == null || folder.length() == 0 ? "" : folder + "/") + item.getUri();
				// openFd throws an IOException for an asset that is missing or stored compressed,
				// and that ends in fail.
				AssetFileDescriptor afd = getAssets().openFd(path);
				try {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					// The descriptor is closed right after setDataSource, including when that call
					// throws.
					afd.close();
				}
			} else {
				player.setDataSource(item.getUri());
			}
			// prepareAsync returns at once, and onPrepared or onError follows later.
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// RuntimeException also covers the player's IllegalStateException and
			// IllegalArgumentException, such as one caused by a malformed uri.
			fail(item.getName() + ": " + e.getMessage());
		}
	}

	private void pause() {
		// Only a playing track is paused. While Preparing, the pause is remembered by clearing
		// autoPlay, and in any other state PAUSE does nothing.
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
		} else if (state == PlaybackState.Preparing) {
			autoPlay = false;
		}
	}

	private void resume() {
		// This is reached only when the state is Paused, so the player exists and is prepared.
		player.start();
		setState(PlaybackState.Playing);
	}

	private void stop() {
		// reset() drops the source but keeps the player for reuse. Clearing current makes hasTrack
		// false and makes getTrackName fall back to no_track.
		if (player != null) player.reset();
		current = null;
		setState(PlaybackState.Stopped);
	}

	/**
	 * Stops, then reports ERROR: the screen blanks its title on Stopped, so the message is sent
	 * last to stay visible.
	 */
	private void fail(String message) {
		stop();
		Intent intent = broadcastIntent("com.BriteVio.apps.broadcast.ERROR");
		intent.putExtra("com.BriteVio.apps.extra.ERROR_MESSAGE", "Unable to play " + message);
		sendBroadcast(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// For example, a PAUSE during Preparing sets autoPlay to false, so the track lands in
		// Paused at position 0.
		if (autoPlay) {
			mp.start();
			setState(PlaybackState.Playing);
		} else {
			setState(PlaybackState.Paused);
		}
		// This is sent after the state change in both branches, so the screen gets the title once
		// the track is ready.
		Intent intent = broadcastIntent("com.BriteVio.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra("com.BriteVio.apps.extra.NOW_PLAYING_TEXT", getTrackName());
		sendBroadcast(intent);
	}

	/** Moves on by the playlist's repeat and shuffle modes; at the end of the list it stops. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.advance(TrackAdvance.END_OF_TRACK)) {
			play(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so the player does not also call onCompletion
		// for it.
		fail(getTrackName() + " (error " + what + ", " + extra + ")");
		return true;
	}

	/** Sets the state, keeps the playlist's state in step and reports STATE_CHANGED. */
	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) playlist.setState(newState);
		Intent intent = broadcastIntent("com.BriteVio.apps.broadcast.STATE_CHANGED");
		intent.putExtra("com.BriteVio.apps.extra.STATE", newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		sendBroadcast(intent);
	}

	private Intent broadcastIntent(String action) {
		Intent intent = new Intent(action);
		// Every category of an intent must appear in a receiver's filter, so these receivers list
		// CATEGORY_DEFAULT, and setPackage keeps delivery inside this app.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		return intent;
	}
}
