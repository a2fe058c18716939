/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome as a local broadcast. Static helpers let other components build a load request, get
 * or set the shared current playlist, and ask about progress. Progress comes from a status that
 * the service writes to private shared preferences on every change. A cancel request takes effect
 * as soon as it arrives: it flags the worker and stops its loader or expander. After a successful
 * load or expand, AudioService is notified and the static current playlist is replaced before
 * receivers are told.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ShoutcastradioPlaylistManager extends IntentService {

	// Actions
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579214636_5dda360f46_11e5fbe927.PlaylistManager.";
	/**
	 * Every action and broadcast name starts with ACTION_PREFIX, which getActionPrefix makes
	 * available to other classes.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX+ "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX+ "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	// Extras
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579214636_5dda360f46_11e5fbe927.PlaylistManager";

	/**
	 * Static, so it outlives any one service instance. Expand and save take it as their input, and
	 * the load and expand broadcasts replace it.
	 */
	private static Playlist lastPlaylist = null;
	/**
	 * Volatile because the worker thread writes it while the main thread reads it in onDestroy and
	 * in broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set on the main thread by a cancel request and read by the worker between steps.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	private static final String STATUS_KEY = "STATUS";

	public ShoutcastradioPlaylistManager() {
		super("Shoutcastradio_1579214636_5dda360f46_11e5fbe927_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the expiry check in loadPlaylist, so any playlist that reads
	 * without error is accepted.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return lastPlaylist;
	}

	/**
	 * These checks read shared preferences rather than the instance field, so any context can call
	 * them whether or not the service is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException for
	 * a name that is not a constant; only names written by storeStatus are stored under this key.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS_KEY)) {
			String presetStatus = PlaylistStatus.UNKNOWN.name();
			String statusValue = sharedPreferences.getString(STATUS_KEY, presetStatus);
			status = PlaylistStatus.valueOf(statusValue);
		}

		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onHandleIntent and every broadcast helper depend on this manager, and IntentService
		// calls onCreate before handing over any intent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is missing, the limit is 86400000 ms, which is 24 hours.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !("".equals(filename))) {

					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
					// even if a playlist came back.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						// the background task was cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						// playlist could not be loaded or has expired
						Intent notLoaded = new Intent();
						// The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
						// apart.
						notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						notLoaded.putExtra(EXTRA_STATUS, status.name());
						notLoaded.putExtra(EXTRA_FILENAME, filename);

						broadcastManager.sendBroadcast(notLoaded);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works from the shared current playlist. If there is none, the result
				// is ERROR_EXPANDING with neither a filename nor an id.
				Playlist src = lastPlaylist;
				if (src != null) {
					String playlistId = src.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int tracktypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test. savePlaylist then rejects it,
					// and the result is ERROR_SAVING.
					boolean doSave = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist playlist = null;
					if (cancelled) {
						// the background task was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, src.id);
						return;
					} else if (src != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field so onStartCommand and onDestroy can cancel it
							// while tracks are being added.
							expander = new Playlist.PlaylistExpander(src.id, src.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descrResId);
								String[] tracktypes = res.getStringArray(tracktypesResId);

								// The expanded playlist inherits the source's artist, image, album
								// and genre.
								expander.artist = src.artist;
								expander.imageUrl = src.imageUrl;
								expander.album = src.album;
								expander.genre = src.genre;

								playlist = expander.addTracks(files, titles, descriptions, tracktypes).build();
							}
						}
					}

					// A cancel that arrives during addTracks still reports CANCELLED_EXPANDING,
					// even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						// the background task was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService hears of the new playlist before receivers do, and the
						// broadcast helper also makes it the current playlist.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);

						if (doSave) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the current playlist is. A null playlist or a null or empty
				// filename ends in ERROR_SAVING.
				savePlaylist(lastPlaylist, filename);
			}
		}
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Returns a playlist only if it was read, neither cancelled nor failed, and within maxAge.
	 * Otherwise it returns null with the status giving the reason, except on cancellation, where
	 * the caller's LOADING status is left in place.
	 */
	private Playlist loadPlaylist(String path, long maxAge) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before the read, so time spent reading does not count toward
				// the playlist's age.
				long now = System.currentTimeMillis();
				loader.load(this, path);
				if (!(loader.isCancelled() || loader.hasFailed())) {
					// check creation date/time
					long playlistAge = (now - loader.timestamp);
					// Example: with maxAge 86400000 and a timestamp two days old, the age is
					// 172800000, which exceeds maxAge, so the result is STALE. A timestamp in the
					// future gives a negative age and also counts as stale.
					boolean tooOld = (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge));
					if (tooOld) {
						// the playlist we've loaded has expired
						setStatus(PlaylistStatus.STALE);
						return null;
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Stays true unless save returns normally, so every way out of the guard or the try ends
		// with an error broadcast that carries the filename.
		boolean error = true;

		if (playlist != null && filename != null && !("".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field lets a cancel request reach the save. onDestroy leaves it
			// running while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					error = false;

					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field serves this instance. The stored copy serves the static readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS_KEY, status);
	}

	private void storeStatus(String statusKey, PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(statusKey, status.name());
				// commit writes at once, so a readStatus call right after this sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent loaded = new Intent();
		loaded.setAction(BROADCAST_PLAYLIST_LOADED);
		loaded.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlist != null) {
			// The current playlist is replaced and AudioService notified before sending, so
			// receivers calling getCurrentPlaylist see the new playlist.
			lastPlaylist = playlist;
			AudioService.onPlaylistLoaded(playlist);
			loaded.putExtra(EXTRA_FILENAME, filename);
			loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		}
		broadcastManager.sendBroadcast(loaded);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent loaded = new Intent();
		loaded.setAction(BROADCAST_PLAYLIST_EXPANDED);
		loaded.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlist != null) {
			lastPlaylist = playlist;
			loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		}
		broadcastManager.sendBroadcast(loaded);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent saved = new Intent();
		saved.setAction(BROADCAST_PLAYLIST_SAVED);
		saved.addCategory(Intent.CATEGORY_DEFAULT);
		saved.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(saved);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction(BROADCAST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status tells receivers which operation failed and how: cancelled, not found,
		// or a load, expand or save error.
		error.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			error.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(error);
	}

	@Override
	public void onDestroy() {
		// When the service is destroyed for any reason other than a cancel, an unfinished save is
		// left to complete.
		if (status != PlaylistStatus.SAVING) {
			// a save in progress is only interrupted by an explicit cancel
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}

		// An unfinished expansion is cancelled in every case.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

}
