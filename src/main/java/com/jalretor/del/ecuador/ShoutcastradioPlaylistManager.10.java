/*
 * Loads, expands and saves playlists in the background, one queued intent at a time, on the
 * IntentService worker thread. A load reads a saved playlist file and rejects it when it is older
 * than a maximum age. An expand merges string-array resources into the loaded playlist, and a save
 * writes a playlist to a file. The static loadedPlaylist links these steps, so an expand or a save
 * only has data after a load or after setLoadedPlaylist. Each step stores its PlaylistStatus in
 * private preferences, which the static getStatus and is… helpers read, and reports its outcome
 * through local broadcasts. A cancel intent is acted on in onStartCommand on the main thread, so
 * it can reach the loader or expander that the worker is using.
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

	// Constants
	static final String PACKAGE_NAME = "com.jalretor.del.ecuador";
	/**
	 * Part of PREFS_NAME and ACTION_PREFIX, and so of every action and broadcast name; the EXTRA_
	 * names use only PACKAGE_NAME.
	 */
	static final String APP_ID = "Shoutcastradio_1578886456_349b96630b_5c3edff9ed";
	private static final String PREFS_NAME = PACKAGE_NAME + "." + APP_ID + ".PlaylistManager";
	private static final String ACTION_PREFIX = PACKAGE_NAME + "." + APP_ID + ".PlaylistManager.";
	/**
	 * LOAD, SAVE and EXPAND are handled in onHandleIntent, and CANCEL is handled in
	 * onStartCommand.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this app's process get them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX
			+ "broadcast.ERROR";

	public static final String EXTRA_FILENAME = PACKAGE_NAME + "." + "PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + "." + "PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + "." + "PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + "." + "PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + "." + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + "." + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + "." + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * A value of 0 turns off the age check in loadPlaylist; when the extra is absent,
	 * onHandleIntent uses one day.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + "." + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Holds PlaylistStatus.name() so receivers can tell which state produced a broadcast.
	 */
	static final String EXTRA_STATUS = PACKAGE_NAME + "." + "PlaylistManager.extra.STATUS";

	private static final String PREFS_STATUS_KEY = "STATUS";

	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the worker thread and read in onDestroy on the main thread, which is why it is
	 * volatile; setStatus keeps it equal to the stored preference.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile so that a cancel handled on the main thread sees the loader and expander the worker
	 * last created.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only a cancel intent sets this, and nothing here clears it, so it stays true for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so that a playlist from an earlier LOAD is still there for a later EXPAND or SAVE,
	 * even when a new service instance handles that intent.
	 */
	private static Playlist loadedPlaylist;


	/**
	 * Creates an IntentService to manage saving, loading and expanding playlists.
	 */
	public ShoutcastradioPlaylistManager() {
		// The name given to the IntentService worker thread.
		super("Shoutcastradio_1578886456_349b96630b_5c3edff9ed_PlaylistManager");
	}


	/**
	 * Sets max age to 0, so the load reads any saved copy whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	/**
	 * Returns null whenever no playlist is read: when the load is cancelled, fails, is stale,
	 * finds no file or hits an IOException. Each case except cancellation also sets a status, and
	 * onHandleIntent reports cancellation itself.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// Taken before prepare, so the time prepare takes is not counted in the age.
				final long now = System.currentTimeMillis();
				loader.prepare(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					playlist = null;
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// check age
					final long ageMilliSecs = now - loader.timestamp;
					// Example: with maxAge 86400000 and a timestamp 90000000 ms before now, the
					// age is 90000000 and the playlist is STALE. A timestamp in the future gives a
					// negative age and also counts as stale, and maxAge 0 skips this check
					// entirely.
					if (maxAgeMilliSecs > 0  &&  (ageMilliSecs < 0  || ageMilliSecs > maxAgeMilliSecs)) {
						// need a fresh copy
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					} else {
						// read it now
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		return playlist;
	}


	/**
	 * EXPANDING counts as both loading and saving, because an expand may end with a save.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING  ||  status == PlaylistStatus.EXPANDING);
	}


	static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING  ||  status == PlaylistStatus.EXPANDING);
	}


	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}


	/**
	 * Reads the stored status rather than the field, so any context can query it across service
	 * instances; it returns UNKNOWN if no status was ever stored.
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREFS_STATUS_KEY)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}


	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method relies on this instance being set here.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// cancel loading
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
	public void onDestroy() {
		// While saving, loader holds the playlist being written, so it is not marked cancelled.
		if (this.status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isFinished())) {
			// cancel the expander
			expander.cancel();
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Stored first, so that isLoading reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				// load the playlist
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);	// one day by default
				// broadcastError leaves out the filename extra only when the filename is null, so
				// an empty name is still sent.
				if (filename == null  ||  "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Checked after the load returns and overrides any status loadPlaylist set, so
					// a cancel during the load is reported as CANCELLED_LOADING even if a playlist
					// was read.
					if (cancelled  ||  (loader != null && loader.isCancelled())
						||  (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								// broadcast a PLAYLIST_LOADED event
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is stored and handed to AudioService before the
								// broadcast goes out, so receivers can already fetch it with
								// getLoadedPlaylist.
								loadedPlaylist = playlist;
								AudioService.setPlaylist(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// broadcast a PLAYLIST_NOT_LOADED event
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, so
							// receivers can tell why nothing was loaded.
							broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist unexpandedPlaylist = loadedPlaylist;
				// An expand needs a playlist that a load or setLoadedPlaylist has already stored.
				if (unexpandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					Playlist expandedPlaylist = null;
					String playlistId = unexpandedPlaylist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// An empty filename forces saveAfterExpanding to false; a null filename still
					// reads the flag, and savePlaylist then reports an error.
					if (!"".equals(saveFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// Taken as a snapshot so that the outcome checks below report an earlier
					// cancel only once.
					final boolean cancelledBeforeExpanding = cancelled;
					if (cancelledBeforeExpanding) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
					} else {
						// expand the playlist
						if (unexpandedPlaylist != null) {
							final Resources res = getResources();
							if (res != null) {
								expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.description);
								if (expander != null) {
									// expand the unexpanded playlist
									final String[] filesArray = res.getStringArray(filesResId);
									final String[] titlesArray = res.getStringArray(titlesResId);
									final String[] descriptionsArray = res.getStringArray(descriptionsResId);
									final String[] trackTypesArray = res.getStringArray(trackTypesResId);
									// The expander starts from the loaded playlist's four lists,
									// then expand takes the four resource arrays, and build
									// produces the new playlist.
									expander.files = unexpandedPlaylist.files;
									expander.titles = unexpandedPlaylist.titles;
									expander.descriptions = unexpandedPlaylist.descriptions;
									expander.trackTypes = unexpandedPlaylist.trackTypes;
									expandedPlaylist = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
								}
							}
						}
					}
					// Outcomes are checked in this order: a cancel before expanding, then a cancel
					// during expansion, then success, and anything else is ERROR_EXPANDING.
					if (cancelledBeforeExpanding) {
						// already reported as CANCELLED_EXPANDING above
					} else if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.setExpandedPlaylist(expandedPlaylist);
						if (expandedPlaylist != null) {
							// broadcast a PLAYLIST_EXPANDED event
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the loaded one, so a later SAVE
							// writes the expanded version.
							loadedPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so the status then moves on
						// to SAVING and ends as SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							// save the expanded playlist
							savePlaylist(expandedPlaylist, saveFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever loadedPlaylist holds at this moment; if it is null, savePlaylist
				// reports ERROR_SAVING.
				Playlist playlist = loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// already handled in onStartCommand
			}
		}
	}


	/**
	 * Puts a loader that wraps the playlist into the shared loader field, which onDestroy leaves
	 * alone while the status is SAVING. A null playlist, a null or empty filename, or an
	 * IOException ends as ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean saved = false;
		if (playlist != null  &&  filename != null  &&  !"".equals(filename)) {
			// save the playlist
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				saved = true;
				broadcastPlaylistSaved(filename);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}


	/**
	 * Updates the field and the stored preference together, so the worker thread, onDestroy and
	 * getStatus callers all see the same status.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatusPref(PREFS_STATUS_KEY, status);
	}


	/**
	 * Broadcast a PLAYLIST_SAVED event.
	 *
	 */
	private void broadcastPlaylistSaved(String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}


	private void saveStatusPref(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows it.
				editor.commit();
			}
		}
	}


	/**
	 * Broadcast an ERROR event
	 *
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// setStatus is always called just before this method, so this field holds the status that
		// caused the error.
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}


	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}


	/**
	 * Lets callers supply the playlist that a later EXPAND or SAVE works on, without running a
	 * LOAD.
	 */
	static void setLoadedPlaylist(final Playlist loadedPlaylist) {
		ShoutcastradioPlaylistManager.loadedPlaylist = loadedPlaylist;
	}

}
