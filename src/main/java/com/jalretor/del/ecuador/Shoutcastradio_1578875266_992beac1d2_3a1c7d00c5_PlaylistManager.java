/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through LocalBroadcastManager. Every status change goes through
 * setStatus, which keeps the value in a volatile field and also commits it to private
 * SharedPreferences under "STATUS". That lets the static readStatus, isLoading, isSaving and
 * isExpanding helpers check progress from other components. A load or expand stores its result in
 * the static currentPlaylist, which a later expand or save works on, so those two need a playlist
 * loaded first. Cancel requests are caught in onStartCommand on the main thread, which flags the
 * cancelled field, the loader and the expander for the worker to check.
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

public class Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5_PlaylistManager extends IntentService {
	/**
	 * Name of the SharedPreferences file that holds the persisted status; readStatus and
	 * storeStatus must both use this same name or they will not see each other's value.
	 */
	private static final String PREFERENCES_NAME =
		"com.jalretor.del.ecuador.Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5.PlaylistManager";
	
	private static final String NAME_PREFIX = PREFERENCES_NAME + ".";
	
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	
	private static final String ACTION_PREFIX = NAME_PREFIX + "action.";
	
	private static final String BROADCAST_PREFIX = NAME_PREFIX + "broadcast.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	private static final String LOADED_PLAYLIST_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	
	private static final String LOAD_PLAYLIST_FAILED_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	private static final String EXPANDED_PLAYLIST_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
	private static final String SAVED_PLAYLIST_BROADCAST = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	private static final String ERROR_BROADCAST = BROADCAST_PREFIX + "ERROR";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	/**
	 * 24 h = 86,400,000 ms, used only when a load intent has no max-age extra. Example: a playlist
	 * stamped 25 h before the load gives an age of 90,000,000, which is more than 86,400,000, so
	 * it is reported STALE.
	 */
	private static final int DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	
	/**
	 * Holds the last value passed to setStatus; it is volatile because onDestroy reads it on the
	 * main thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a cancel request in onStartCommand and never cleared in this class, so later
	 * loads and expands handled by the same instance report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives the service instance that set it and is shared with every caller of
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Replaced on each load and save; volatile so onStartCommand and onDestroy, on the main
	 * thread, can flag the loader the worker is using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	public Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5_PlaylistManager() {
		super("Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5_PlaylistManager");
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
			Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a stored playlist of
		// any age is accepted.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null on cancel, loader failure, stale data, missing file or IO error. Status becomes
	 * STALE, NOT_FOUND or ERROR_LOADING (also on loader failure), and stays as the caller set it on
	 * cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			// Taken before load so the age is measured from the start of the request.
			final long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			} else {
				long age = now - loader.timestamp;
				// A positive maximum age rejects playlists that are too old or dated in the future
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					Playlist playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					return playlist;
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file is reported as NOT_FOUND, without a stack trace; this catch must stay
			// above the IOException one because FileNotFoundException is its subclass.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}

	/**
	 * Reads the status last committed by setStatus, in this or an earlier service instance, and
	 * gives UNKNOWN if none was stored. valueOf throws IllegalArgumentException for a stored name
	 * that is no longer a PlaylistStatus constant, so renaming a constant breaks reads of older
	 * stored values.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(
				"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}


	/**
	 * Returns NAME_PREFIX, trailing dot included, which is not the name readStatus and storeStatus
	 * pass to getSharedPreferences.
	 */
	public static String getPreferencesName() {
		return NAME_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename and an IOException all end in ERROR_SAVING plus an
	 * error broadcast carrying the filename; only a completed save sets SAVED and sends the saved
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader lets a cancel request reach this save, but onDestroy leaves it
			// alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so the stored value is already in place before any broadcast
	 * sent after this call.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		storeStatus("STATUS", playlistStatus);
	}
	
	/**
	 * Unlike broadcastError, this attaches no status extra; receivers get only the filename.
	 */
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(SAVED_PLAYLIST_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Every call in this class passes "STATUS", the key that readStatus looks up.
	 */
	private void storeStatus(String key, PlaylistStatus playlistStatus) {
		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME,
			Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, playlistStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Optional extras are added only when non-null. EXTRA_STATUS carries
	 * the current status, so setStatus must come first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts here and also in isSaving, so during an expand both helpers return true.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.LOADING ||
			playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.SAVING ||
			playlistStatus == PlaylistStatus.EXPANDING;
			
	}
	
	@Override public void onCreate() {
		super.onCreate();
		// This must be set before any broadcast is sent; IntentService calls onHandleIntent only
		// after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override public void onDestroy() {
		// A save in progress is not flagged as cancelled when the service is destroyed, but a load
		// is, and so is any running or pending expander.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override protected void onHandleIntent(Intent changeableIntent) {
		if (changeableIntent != null) {
			String action = changeableIntent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted first so that isLoading returns true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				String filename = changeableIntent.getStringExtra(EXTRA_FILENAME);
				// Falls back to 24 h when the extra is absent, whereas createLoadIntent always
				// sends 0.
				long maxAge = changeableIntent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && ! "".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loading, so a cancel that arrived in the meantime overrides
					// whatever status loadPlaylist set. An expander cancelled by an earlier
					// request in this instance also counts.
					if (cancelled || (loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist != null) {
						Intent loadedIntent = null;
						if (playlist != null) {
							loadedIntent = new Intent();
							loadedIntent.setAction(LOADED_PLAYLIST_BROADCAST);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// AudioService is told about the playlist before currentPlaylist
							// changes and before receivers hear of the load.
							AudioService.onPlaylistLoaded(playlist);
							setCurrentPlaylist(playlist);
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
						
						return;
					} else {
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(LOAD_PLAYLIST_FAILED_BROADCAST);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
						return;
					}
				} else {
					// A null or empty filename never reaches the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
			}
			if (ACTION_EXPAND.equals(action)) {
				// Works on the playlist stored by the last load or expand; if there is none, it
				// fails at once with ERROR_EXPANDING and an error broadcast whose only extra is
				// the status.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist current = getCurrentPlaylist();
				if (current != null) {
					final String playlistId = current.id;
					// Each absent resource-id extra reads as 0, which getStringArray rejects with
					// Resources.NotFoundException, so all four arrays must be supplied.
					int filesResId = changeableIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = changeableIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = changeableIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = changeableIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = changeableIntent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so save can be true; savePlaylist then
					// reports ERROR_SAVING.
					final boolean save = ! "".equals(filename) &&
						changeableIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						playlist = null;
						return;
					} else {
						if (current != null) {
							Resources res = getResources();
							if (res != null) {
								// The new playlist keeps the current id, title, url, type, author
								// and time, and takes its tracks from the four parallel arrays.
								expander = new Playlist.PlaylistExpander(current.id, current.title);
								if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									expander.url = current.url;
									expander.type = current.type;
									expander.author = current.author;
									expander.time = current.time;
									playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					if (expander != null) {
						// A cancel during addTracks or build takes precedence even when a playlist
						// came back.
						if (expander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
							return;
						}
					}
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(EXPANDED_PLAYLIST_BROADCAST);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast,
							// so receivers that call getCurrentPlaylist see it.
							setCurrentPlaylist(playlist);
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						if (save) {
							// The status moves on from EXPANDED to SAVING and then to SAVED or
							// ERROR_SAVING.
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
				return;
			}
			if (ACTION_SAVE.equals(action)) {
				// Persisted before savePlaylist checks its inputs, so isSaving is briefly true
				// even for a request that fails at once.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = changeableIntent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
				return;
			}
			if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread when the intent arrives, so it reaches a load or expand already
	 * running on the worker. The cancel intent is still queued by super, and onHandleIntent then
	 * ignores it.
	 */
	@Override public int onStartCommand(Intent changeableIntent, int flags, int startId) {
		if (changeableIntent != null) {
			String action = changeableIntent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(changeableIntent, flags, startId);
	}
	
}
