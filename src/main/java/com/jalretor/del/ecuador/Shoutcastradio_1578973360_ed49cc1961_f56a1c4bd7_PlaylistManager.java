/*
 * Background service that loads, expands and saves one playlist at a time, handling queued intents
 * on a worker thread and reporting each outcome as a local broadcast. Every step records a
 * PlaylistStatus both in a volatile field and in shared preferences under the key "STATUS", so
 * other components can poll progress through the static getStatus, isLoading and related helpers
 * without holding the service. Loading reads a named file, checks its age against a limit and
 * publishes the result as the static current playlist. Expanding builds a new playlist from four
 * string-array resources on top of that current playlist and can chain into a save. Cancel intents
 * are caught in onStartCommand on the main thread, which sets flags the worker checks between
 * steps.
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

public class Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7_PlaylistManager extends IntentService {

	private static final String PACKAGE = "com.jalretor.del.ecuador";

	private static final String TAG = PACKAGE + ".Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7.PlaylistManager";
	/**
	 * Shared-preferences file for the persisted status; getStatus and putStatus both open it with
	 * mode 0 (private).
	 */
	private static String PREFS_NAME = TAG;

	/**
	 * Request actions, namespaced by TAG, that onHandleIntent dispatches on.
	 */
	private static final String ACTION_LOAD = TAG + ".action.LOAD";
	private static final String ACTION_EXPAND = TAG + ".action.EXPAND";
	private static final String ACTION_SAVE = TAG + ".action.SAVE";
	private static final String ACTION_CANCEL = TAG + ".action.CANCEL";

	/**
	 * Package-visible so callers can read it back from broadcasts; it is used both in requests and
	 * in the LOADED, SAVED and ERROR broadcasts.
	 */
	static final String EXTRA_FILENAME = PACKAGE + ".PlaylistManager.extra.FILENAME";

	/**
	 * These four extras are resource ids of string arrays that EXPAND reads; getIntExtra yields 0
	 * when an extra is absent.
	 */
	private static final String EXTRA_FILES_RES_ID = PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Age limit in milliseconds for a stored playlist; when the extra is absent, onHandleIntent
	 * falls back to 86400000 (24 * 60 * 60 * 1000, one day).
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = PACKAGE + ".PlaylistManager.extra.STATUS";

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
	 */
	public static final String ACTION_PLAYLIST_LOADED = TAG + ".broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = TAG + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = TAG + ".broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = TAG + ".broadcast.PLAYLIST_SAVED";

	public static final String ACTION_ERROR = TAG + ".broadcast.ERROR";

	/**
	 * Static, so it outlives each service instance while the process lives; LOAD and EXPAND
	 * replace it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and never cleared, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * Kept in fields so a cancel arriving on the main thread can reach the operation running on
	 * the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7_PlaylistManager() {
		super("Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7_PlaylistManager");
	}

	/**
	 * Builds an explicit LOAD intent with a max age of 0, so loadPlaylist accepts the stored file
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String playlistfileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, playlistfileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null whenever no fresh playlist was read. Status then says why (STALE, NOT_FOUND or
	 * ERROR_LOADING), or stays LOADING if the loader reports cancelled.
	 */
	private Playlist loadPlaylist(String filename, long refreshAfterMillisecs) {

		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before loading, so the age is measured from when the request
				// started, not from when reading finished.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled()) {
					if (!loader.hasFailed()) {
						// Example: with the limit at 86400000, a file stamped 1000 ms before now
						// is FRESH, while one stamped after now (a negative age) is STALE.
						long playlistAge = now - loader.timestamp;
						// a non-positive limit means the stored playlist never goes stale
						if ((refreshAfterMillisecs <= 0) || ((playlistAge >= 0) && (playlistAge <= refreshAfterMillisecs))) {
							playlist = loader.getPlaylist(this);

							setStatus(PlaylistStatus.FRESH);
						} else {
							setStatus(PlaylistStatus.STALE);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// Caught before IOException because it is a subclass; a missing file is reported
				// as NOT_FOUND, and any other read failure as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the persisted status, so any Context can check progress; it returns UNKNOWN when no
	 * status was ever stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
		if (preferences != null) {
			if (preferences.contains("STATUS"))
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPrefsName() {
		return TAG + ".";
	}

	/**
	 * Lets other code replace the playlist that EXPAND and SAVE operate on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves only with a non-null playlist and a non-empty filename; otherwise it sets ERROR_SAVING
	 * and broadcasts an error. The playlist is wrapped in a new loader stored in this.loader, so a
	 * cancel during the save targets it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		String savedAs = null;

		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			savedAs = filename;

			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
					this.loader.save(this, savedAs);

					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(savedAs);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(savedAs, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the in-memory field and the stored copy together, so broadcasts and the static
	 * helpers see the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", this.status);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before the next step or
				// broadcast runs.
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status, so receivers can tell which step failed; filename and playlist
	 * id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created here because onCreate runs before any intent reaches onHandleIntent, and every
		// broadcast needs it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is not marked cancelled while a save is under way, so a pending save is left to
		// finish; a pending or running expander is always cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving())
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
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

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Intents without the extra get the one-day limit; createLoadIntent always sets 0.
				long refreshAfterMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A null or empty filename skips loading and reports ERROR_LOADING.
				if ((filename != null) && (!"".equals(filename))) {
					Playlist playlist = loadPlaylist(filename, refreshAfterMillisecs);
					// The result is published only if no cancel came through the flag, the loader
					// or the expander; otherwise the status becomes CANCELLED_LOADING.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is set before AudioService is notified and
								// the broadcast is sent, so both already see the new playlist
								// through getCurrentPlaylist.
								currentPlaylist = playlist;
								AudioService.onPlaylistLoaded(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing loaded: STALE, NOT_FOUND or
							// ERROR_LOADING, as set in loadPlaylist.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						return;
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = getCurrentPlaylist();
				// Expansion needs a playlist already loaded or set; without one it fails at once
				// with ERROR_EXPANDING.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist expandedPlaylist = null;
				String playlistId = playlist.id;

				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				boolean saveAfterExpanding = false;
				String savedAs = intent.getStringExtra(EXTRA_FILENAME);
				// A save is requested only when the filename is not the empty string; a null
				// filename passes this check, and savePlaylist then rejects it with ERROR_SAVING.
				if (!"".equals(savedAs))
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander takes the id and title of the source playlist, then its
							// description, artwork, author and creation date, and builds tracks
							// from the four resource arrays.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] filesArray = resources.getStringArray(filesResId);
								String[] titlesArray = resources.getStringArray(titlesResId);
								String[] descriptionsArray = resources.getStringArray(descriptionsResId);
								String[] trackTypesArray = resources.getStringArray(trackTypesResId);

								expander.description = playlist.description;
								expander.artwork = playlist.artwork;
								expander.author = playlist.author;
								expander.creationDate = playlist.creationDate;

								expandedPlaylist = expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
							}
						}
					}
				}
				// Checked after building, so a cancel that arrived during addTracks prevents the
				// result from being published.
				if ((expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					// The save runs only after the EXPANDED broadcast has been sent, and it
					// reports its own SAVED or error broadcast.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, savedAs);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Saves the current static playlist under the filename given in the intent.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// a queued operation is still running. The intent is still passed to super, which later
		// delivers it to the empty CANCEL branch in onHandleIntent.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
