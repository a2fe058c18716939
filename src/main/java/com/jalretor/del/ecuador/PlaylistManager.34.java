/*
 * Runs playlist jobs on one worker thread: ACTION_LOAD reads a playlist file, ACTION_EXPAND builds
 * a larger playlist from four string-array resources, and ACTION_SAVE writes a playlist to a file.
 * onStartCommand handles ACTION_CANCEL on the calling thread before the intent is queued, by
 * setting a flag and cancelling the live loader or expander. Every status change goes through
 * setStatus, which updates the instance field and also writes it to private preferences, so the
 * static predicates can read it from other components without a service instance. The last loaded
 * or expanded playlist lives in the static currentPlaylist, which EXPAND and SAVE read, so a load
 * or setCurrentPlaylist must come before either.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the results with local broadcasts.
 */
public class PlaylistManager extends IntentService {

	// action strings
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579211459_adfde12b60_cd4542cfb6.PlaylistManager.";
	/**
	 * Broadcast actions extend ACTION_PREFIX, so they also begin with the value returned by
	 * getActionPrefix.
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	// parameter extras
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// broadcast extras
	public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

	// preferences and saved state keys
	private static final String PREF_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579211459_adfde12b60_cd4542cfb6.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";

	// playlist shared with the rest of the app
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy cancel these objects on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
	/**
	 * Broadcasts read this field for EXTRA_STATUS, so it must hold the latest status before any
	 * broadcast is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never reset here, so once set it cancels every later load or
	 * expansion handled by this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Creates an IntentService.
	 */
	public PlaylistManager() {
		// The name passed to IntentService is used for its worker thread.
		super("Shoutcastradio_1579211459_adfde12b60_cd4542cfb6_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service perform ACTION_LOAD for the
	 * given file. A maximum age of 0 disables the age check.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// An explicit 0 stops onHandleIntent from using its one-day default, so loads started
		// through this intent are never marked STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns UNKNOWN when no status has been stored; otherwise it maps the stored string back to
	 * the enum, which works because saveStatus stores name().
	 */
	static PlaylistStatus readStatus(
			ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * @return prefix for all actions
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * @param pl
	 *            - current Playlist
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	/**
	 * Returns a playlist only when the status ends as FRESH; otherwise it returns null, and the
	 * status records the cause (STALE, NOT_FOUND or ERROR_LOADING), except after a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist pl = null;
		long now;
		long modified;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the time spent reading the file does not
				// count toward the file's age.
				now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load leaves the status at LOADING and returns null.
				if (!(loader.isCancelled() || loader.hasError())) {
					modified = loader.lastModified;
					// With maxAge 86400000 and a file modified 90000000 ms ago, 90000000 >
					// 86400000 gives STALE; a modification time later than now also gives STALE.
					if ((maxAgeMillisecs > 0)
							&& (((now - modified) < 0) || (now - modified) > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						pl = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return pl;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast; otherwise it saves through a new loader and reports SAVED, or ERROR_SAVING if the
	 * write fails.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Setting SAVING before the write makes onDestroy leave the loader alone, so a save in
			// progress is not marked cancelled.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(pl);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Keeps the field and the preference in step; callers set the status before broadcasting,
	 * because the broadcasts read the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Like the two predicates below, this reads the status from preferences rather than from an
	 * instance, so any component can ask while a job runs.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		result = status == PlaylistStatus.EXPANDING;

		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);

		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		result = status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;

		return result;
	}

	private void broadcastSaved(String filename) {
		Intent notifyIntent = new Intent();
		notifyIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notifyIntent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(notifyIntent);
	}

	/**
	 * Sends the current status name so receivers can tell which stage failed; the filename and
	 * playlist id are added only when they are not null.
	 */
	private void broadcastError(String filename,
			String plId) {
		Intent notifyIntent = new Intent();
		notifyIntent.setAction(BROADCAST_ERROR);
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notifyIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			notifyIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (plId != null) {
			notifyIntent.putExtra(EXTRA_PLAYLIST_ID, plId);
		}

		broadcaster.sendBroadcast(notifyIntent);
	}

	/**
	 * Returns the current playlist as cached in the PlaylistManager.
	 * 
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any onHandleIntent call, so the broadcast helpers can use
		// broadcaster without a null check.
		broadcaster = LocalBroadcastManager
				.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is not cancelled; an expander that has started or is running is
		// always cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isStarted() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist pl = null;
		String filename = "";

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first so that isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// An empty or missing filename fails at once with ERROR_LOADING, and the file is
				// never opened.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					pl = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after loading returns; any of the three signals
					// replaces the status loadPlaylist left with CANCELLED_LOADING and drops the
					// result.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (pl != null) {
						if (pl != null) {
							Intent notifyIntent = null;

							notifyIntent = new Intent();
							notifyIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							notifyIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before the broadcast, so receivers that
							// call getCurrentPlaylist get the new playlist.
							currentPlaylist = pl;
							AudioService.onPlaylistLoaded(pl);
							notifyIntent.putExtra(EXTRA_FILENAME, filename);
							notifyIntent
									.putExtra(EXTRA_PLAYLIST_ID, pl.id);
							broadcaster.sendBroadcast(notifyIntent);
						}
					} else {
						Intent notifyIntent = null;

						notifyIntent = new Intent();
						notifyIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notifyIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is STALE, NOT_FOUND or ERROR_LOADING.
						notifyIntent.putExtra(EXTRA_STATUS, status.name());
						notifyIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(notifyIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion works on currentPlaylist, so without an earlier load or
				// setCurrentPlaylist it fails with ERROR_EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);

				// expand currentPlaylist
				pl = currentPlaylist;
				String plId = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				boolean save = false;
				Playlist expanded = null;

				if (pl == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				plId = pl.id;
				// The resource ids default to 0, which is not a valid resource id, so the sender
				// must supply all four ids for getStringArray to succeed.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent
						.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent
						.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A non-empty filename enables saving if the extra asks for it; a missing filename
				// is null, passes this test, and savePlaylist then reports ERROR_SAVING.
				if (!"".equals(filename)) {
					save = intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, pl.id);
					return;
				} else {
					Resources r = this.getResources();
					if (r != null) {
						expander = new Playlist.PlaylistExpander(pl.id,
								pl.title);
						if (expander != null) {
							String[] files = r.getStringArray(filesResId);
							String[] titles = r.getStringArray(titlesResId);
							String[] descriptions = r
									.getStringArray(descriptionsResId);
							String[] trackTypes = r.getStringArray(trackTypesResId);
							expander.author = pl.author;
							expander.description = pl.description;
							expander.imageUrl = pl.imageUrl;
							expander.category = pl.category;
							expanded = expander
									.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// A cancel that arrives during expand is detected here, and the built result is
				// discarded with CANCELLED_EXPANDING.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, plId);
				} else {
					if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							Intent notifyIntent = null;

							notifyIntent = new Intent();
							notifyIntent
									.setAction(BROADCAST_PLAYLIST_EXPANDED);
							notifyIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the loaded one, so a later SAVE
							// intent writes the expanded version.
							currentPlaylist = expanded;
							notifyIntent
									.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcaster.sendBroadcast(notifyIntent);
						}
						if (save) {
							// savePlaylist overwrites EXPANDED with SAVING, then SAVED or
							// ERROR_SAVING, and sends its own broadcast.
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				pl = currentPlaylist;
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(pl, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent reaches the worker queue, so a cancel
		// takes effect while a job is still running in onHandleIntent; the intent is still queued,
		// and onHandleIntent does nothing with it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping leads to onDestroy, which again cancels a running expander and, unless
				// the status is SAVING, the loader.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
