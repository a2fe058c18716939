/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. A load reads a named file through a
 * PlaylistLoader and keeps the result in the static loadedPlaylist. An expand adds tracks from
 * string-array resources to that playlist, replaces it with the result and can then save it. A
 * save writes whatever loadedPlaylist holds. Each stage records a PlaylistStatus in a field and in
 * shared preferences, so the static is* helpers can read it, and a cancel intent is acted on in
 * onStartCommand before it is queued.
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

public class Shoutcastradio_1578890354_a5021430af_6021c9da7d_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names all begin with BASE_NAME plus a dot, which is the prefix
	 * getActionPrefix returns. BASE_NAME is also the name of the preferences file that holds the
	 * status.
	 */
	private static final String BASE_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578890354_a5021430af_6021c9da7d.PlaylistManager";
	private static final String BASE_ACTION = BASE_NAME + ".action";
	private static final String BASE_BROADCAST = BASE_NAME + ".broadcast";
	private static final String BASE_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra";
	private static final String ACTION_LOAD = BASE_ACTION + ".LOAD";
	private static final String ACTION_EXPAND = BASE_ACTION + ".EXPAND";
	private static final String ACTION_SAVE = BASE_ACTION + ".SAVE";
	private static final String ACTION_CANCEL = BASE_ACTION + ".CANCEL";
	private static final String EXTRA_FILENAME = BASE_EXTRA + ".FILENAME";
	private static final String EXTRA_FILES_RES_ID = BASE_EXTRA
			+ ".FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = BASE_EXTRA
			+ ".TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = BASE_EXTRA
			+ ".DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = BASE_EXTRA
			+ ".TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = BASE_EXTRA
			+ ".SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = BASE_EXTRA
			+ ".PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = BASE_EXTRA
			+ ".MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = BASE_EXTRA + ".STATUS";
	private static final String BROADCAST_PLAYLIST_LOADED = BASE_BROADCAST
			+ ".PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BASE_BROADCAST
			+ ".PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BASE_BROADCAST
			+ ".PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BASE_BROADCAST
			+ ".PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BASE_BROADCAST + ".ERROR";
	private static final String PREF_PLAYLIST_MANAGER = BASE_NAME;
	private static final String PREF_PLAYLIST_STATUS = "STATUS";
	/**
	 * Written on the worker thread by setStatus and read on the main thread in onDestroy. Error
	 * and not-loaded broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
	/**
	 * Replaced with a new loader on each load or save, so a cancel in onStartCommand or onDestroy
	 * reaches the loader currently in use.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and checked by the load and expand branches. Once it is set, a
	 * later load on this instance reports CANCELLED_LOADING.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist set by a load or expand outlives this service instance. Later EXPAND
	 * and SAVE intents, and callers of getLoadedPlaylist, work on it.
	 */
	private static Playlist loadedPlaylist;

	public Shoutcastradio_1578890354_a5021430af_6021c9da7d_PlaylistManager() {
		super("Shoutcastradio_1578890354_a5021430af_6021c9da7d_PlaylistManager");
	}

	/**
	 * Sets a max age of 0, which turns off the staleness check in loadPlaylist, so any file the
	 * loader reads is accepted as FRESH.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1578890354_a5021430af_6021c9da7d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the loaded playlist or null, and in every case leaves a status explaining why. That
	 * status is STALE, NOT_FOUND or ERROR_LOADING, or no change when the loader reports a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		PlaylistStatus exceptionStatus = PlaylistStatus.UNKNOWN;
		Playlist playlist = null;

		playlistStore = new Playlist.PlaylistLoader();

		if (playlistStore != null) {
			try {
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// Returns null when the loader reports cancelled or failed. The caller then checks
				// the cancel flags.
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					if (!playlistStore.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				// Example: with maxAgeMilliSecs 1000 and a timestamp 1500 ms before now, fileAge
				// is 1500 and the file is STALE. A timestamp later than now gives a negative age
				// and is also STALE.
				long fileAge = now - playlistStore.timestamp;
				if (maxAgeMilliSecs > 0
						&& (fileAge < 0 || fileAge > maxAgeMilliSecs)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = playlistStore.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				return playlist;
			} catch (FileNotFoundException e) {
				exceptionStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				exceptionStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(exceptionStatus);
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. valueOf throws if the stored text is not
	 * the name of a PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus p = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistManager = ctx
				.getSharedPreferences(PREF_PLAYLIST_MANAGER,
						Context.MODE_PRIVATE);
		if (playlistManager != null
				&& playlistManager.contains(PREF_PLAYLIST_STATUS)) {
			p = PlaylistStatus
					.valueOf(playlistManager.getString(PREF_PLAYLIST_STATUS,
							PlaylistStatus.UNKNOWN.name()));
		}

		return p;
	}

	/**
	 * EXPANDING also counts as loading, so a caller waiting for a load also waits out an expand.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus s = getStatus(ctx);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus s = getStatus(ctx);
		return (s == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts as saving, because an expand can end with a save.
	 */
	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus s = getStatus(ctx);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}

	/**
	 * commit writes the preference synchronously, so a status set here can be read at once through
	 * getStatus from another component.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_PLAYLIST_STATUS, status);
	}

	private void saveStatus(String prefSetting, PlaylistStatus s) {
		SharedPreferences pmPrefs = getSharedPreferences(PREF_PLAYLIST_MANAGER,
				Context.MODE_PRIVATE);
		if (pmPrefs != null) {
			SharedPreferences.Editor pmPrefsEditor = pmPrefs.edit();
			if (pmPrefsEditor != null) {
				pmPrefsEditor.putString(prefSetting, s.name());
				pmPrefsEditor.commit();
			}
		}
	}

	/**
	 * The receiver learns which failure occurred from the status name. The filename and playlist
	 * id are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return (loadedPlaylist);
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename goes straight to ERROR_SAVING. Otherwise the
	 * playlist is wrapped in a new loader and written, and success sets SAVED and broadcasts the
	 * filename. An IOException falls through to the same error path, whose broadcast carries the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it, so a cancel
	 * reaches a load or expand still running in onHandleIntent. It sets the flag, marks the loader
	 * CANCELLED, cancels the expander and asks the service to stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still handed on and queued, but onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Unless the status is SAVING, a loader that is still loading or saving is marked CANCELLED. A
	 * running or pending expander is cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isLoading() || playlistStore.isSaving()) {
				playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// This default applies only when the extra is absent. Intents from
				// createLoadIntent always carry 0.
				final long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked before the result, so a cancel reported during the
					// load wins even if a playlist came back.
					if (cancelled
							|| (playlistStore != null && playlistStore
							.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(localIntent);
					} else if (playlist != null) {
						Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before AudioService is told, so getLoadedPlaylist already returns
						// the new playlist during that call.
						loadedPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						localIntent.putExtra(EXTRA_FILENAME, filename);
						localIntent.putExtra(EXTRA_PLAYLIST_ID,
								playlist.id);
						broadcaster.sendBroadcast(localIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist left by the last load or expand. With none, it
				// reports ERROR_EXPANDING without a playlist id.
				Playlist playlist = loadedPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
							0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					boolean save = false;
					// A null filename also passes this test. In that case savePlaylist rejects it
					// and reports ERROR_SAVING after the expand has succeeded.
					if (!"".equals(filename)) {
						save = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = this.getResources();
						String[] resultFiles = null;
						String[] resultTitles = null;
						String[] resultDescriptions = null;
						String[] resultTypes = null;
						if (res != null) {
							expander = new Playlist.PlaylistExpander(
									playlist.id, playlist.title);
							if (expander != null) {
								resultFiles = res.getStringArray(filesResId);
								resultTitles = res.getStringArray(titlesResId);
								resultDescriptions = res
										.getStringArray(descriptionsResId);
								resultTypes = res
										.getStringArray(trackTypesResId);

								// The expanded playlist keeps the source, destination, folder and
								// options of the playlist it was built from.
								expander.source = playlist.source;
								expander.destination = playlist.destination;
								expander.folder = playlist.folder;
								expander.options = playlist.options;

								expandedPlaylist = expander.addTracks(resultFiles,
										resultTitles, resultDescriptions,
										resultTypes).build();
							}
						}
					}

					// A cancel can arrive while addTracks or build is running, so the expander is
					// checked again after it returns.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist here, before
						// loadedPlaylist is replaced below.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = expandedPlaylist;
							localIntent.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);
							broadcaster.sendBroadcast(localIntent);
						}
						// A save only runs after loadedPlaylist has been replaced by the expanded
						// playlist, so it writes the new track list.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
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
				// savePlaylist sets SAVING again, and then SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(loadedPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Includes the trailing dot so that a prefix match covers both the action and the broadcast
	 * names.
	 */
	public static String getActionPrefix() {
		return BASE_NAME + ".";
	}
}
