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

/**
 * IntentService that handles LOAD, EXPAND and SAVE intents one at a time on its worker thread. It
 * reports each outcome as a local broadcast and also stores the status in shared preferences, so
 * the static is* helpers can read it from any context.
 */
public class Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5_PlaylistManager extends IntentService {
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
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; used only when a load intent carries no
	 * max-age extra.
	 */
	private static final int DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives each service instance; EXPAND and SAVE depend on it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	public Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5_PlaylistManager() {
		super("Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5_PlaylistManager");
	}
	
	static Intent createLoadIntent(Context context, String shared) {
		final Intent n = new Intent(ACTION_LOAD, null, context,
			Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5_PlaylistManager.class);
		n.putExtra(EXTRA_FILENAME, shared);
		// A max age of 0 turns off the age check, so a saved playlist is accepted whatever its
		// timestamp.
		n.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return n;
	}
	
	/**
	 * Returns null on cancel, loader failure, stale data, missing file or IO error. Status becomes
	 * STALE, NOT_FOUND or ERROR_LOADING (also on loader failure), and stays as the caller set it on
	 * cancel.
	 */
	private Playlist loadPlaylist(String shared, long maxAge) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			// Taken before loading, so age is measured from when the load started. With maxAge
			// 86,400,000 and a timestamp 90,000,000 ms before now, age > maxAge and the result is
			// STALE.
			final long now = System.currentTimeMillis();
			loader.load(this, shared);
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
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}

	/**
	 * Returns UNKNOWN when nothing is stored. A stored string that is not a PlaylistStatus name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper shared) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = shared.getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(
				"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}


	/**
	 * Returns PREFERENCES_NAME plus a trailing dot, not the preferences file name itself.
	 */
	public static String getPreferencesName() {
		return NAME_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty name skips the write and ends in ERROR_SAVING with an
	 * error broadcast, the same as an IOException.
	 */
	private void savePlaylist(Playlist playlist, String shared) {
		if (playlist != null && shared != null && ! "".equals(shared)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, shared);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(shared);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(shared, null);
	}
	
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		// Persisted as well as kept in memory, so other components can see progress through
		// readStatus.
		storeStatus("STATUS", playlistStatus);
	}
	
	private void broadcastSaved(String shared) {
		Intent n = new Intent();
		n.setAction(SAVED_PLAYLIST_BROADCAST);
		n.addCategory(Intent.CATEGORY_DEFAULT);
		n.putExtra(EXTRA_FILENAME, shared);
		broadcastManager.sendBroadcast(n);
	}
	
	private void storeStatus(String str1, PlaylistStatus playlistStatus) {
		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME,
			Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(str1, playlistStatus.name());
				// commit() writes synchronously, so the status is on disk before the broadcast
				// that follows is sent.
				editor.commit();
			}
		}
	}

	/**
	 * str1 is the playlist id. Optional extras are added only when non-null. EXTRA_STATUS carries
	 * the current status, so setStatus must come first.
	 */
	private void broadcastError(String shared, String str1) {
		Intent n = new Intent();
		n.setAction(ERROR_BROADCAST);
		n.addCategory(Intent.CATEGORY_DEFAULT);
		n.putExtra(EXTRA_STATUS, status.name());
		if (shared != null) {
			n.putExtra(EXTRA_FILENAME, shared);
		}
		if (str1 != null) {
			n.putExtra(EXTRA_PLAYLIST_ID, str1);
		}
		broadcastManager.sendBroadcast(n);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(final ContextWrapper shared) {
		final PlaylistStatus playlistStatus = readStatus(shared);
		return playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(final ContextWrapper shared) {
		final PlaylistStatus playlistStatus = readStatus(shared);
		return playlistStatus == PlaylistStatus.LOADING ||
			playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as saving because an expansion can end with a save.
	 */
	static boolean isSaving(final ContextWrapper shared) {
		final PlaylistStatus playlistStatus = readStatus(shared);
		return playlistStatus == PlaylistStatus.SAVING ||
			playlistStatus == PlaylistStatus.EXPANDING;
			
	}
	
	@Override public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override public void onDestroy() {
		// A save in progress is left to finish; loads and expansions are cancelled.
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
			String s = changeableIntent.getAction();
			if (ACTION_LOAD.equals(s)) {
				// Set before the name is checked, so an empty name still goes LOADING then
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				String shared = changeableIntent.getStringExtra(EXTRA_FILENAME);
				long maxAge = changeableIntent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (shared != null && ! "".equals(shared)) {
					Playlist playlist = loadPlaylist(shared, maxAge);
					// Cancellation wins over a built playlist, so a cancelled load never sends
					// PLAYLIST_LOADED.
					if (cancelled || (loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(shared, null);
						return;
					}
					if (playlist != null) {
						Intent n = null;
						if (playlist != null) {
							n = new Intent();
							n.setAction(LOADED_PLAYLIST_BROADCAST);
							n.addCategory(Intent.CATEGORY_DEFAULT);
							AudioService.onPlaylistLoaded(playlist);
							setCurrentPlaylist(playlist);
							n.putExtra(EXTRA_FILENAME, shared);
							n.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(n);
						}
						
						return;
					} else {
						Intent n = new Intent();
						n.setAction(LOAD_PLAYLIST_FAILED_BROADCAST);
						n.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						n.putExtra(EXTRA_STATUS, this.status.name());
						n.putExtra(EXTRA_FILENAME, shared);
						broadcastManager.sendBroadcast(n);
						return;
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(shared, null);
					return;
				}
			}
			if (ACTION_EXPAND.equals(s)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist current = getCurrentPlaylist();
				// Expansion needs a playlist set by an earlier load; without one it fails with no
				// id in the broadcast.
				if (current != null) {
					final String str1 = current.id;
					// Missing extras default to 0, which getStringArray cannot resolve.
					int resID1 = changeableIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int resID2 = changeableIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int resID3 = changeableIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int resID4 = changeableIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String shared = changeableIntent.getStringExtra(EXTRA_FILENAME);
					// A null name passes this test ("".equals(null) is false); savePlaylist then
					// rejects it with ERROR_SAVING.
					final boolean save = ! "".equals(shared) &&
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
								expander = new Playlist.PlaylistExpander(current.id, current.title);
								if (expander != null) {
									String[] files = res.getStringArray(resID1);
									String[] titles = res.getStringArray(resID2);
									String[] descriptions = res.getStringArray(resID3);
									String[] trackTypes = res.getStringArray(resID4);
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
					// A cancelled expander overrides any playlist it built.
					if (expander != null) {
						if (expander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, str1);
							return;
						}
					}
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent n = new Intent();
							n.setAction(EXPANDED_PLAYLIST_BROADCAST);
							n.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							n.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(n);
						}
						// Runs after the EXPANDED broadcast, so listeners see EXPANDED before
						// SAVED or the error.
						if (save) {
							savePlaylist(playlist, shared);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, str1);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				return;
			}
			if (ACTION_SAVE.equals(s)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String shared = changeableIntent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, shared);
				return;
			}
			if (ACTION_CANCEL.equals(s)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread, so a cancel reaches a load or expansion already running on the
	 * worker. cancelled is never cleared in this instance, so later loads and expansions here
	 * report cancelled.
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
