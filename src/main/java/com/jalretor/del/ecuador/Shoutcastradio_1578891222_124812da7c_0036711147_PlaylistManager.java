/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast. A load reads a saved playlist file and checks its
 * age. An expand builds a fuller playlist from the current one plus four string-array resources,
 * and can then save it. A save writes the current playlist to a file. Each step records a
 * PlaylistStatus in shared preferences, so other components can poll it through readStatus. The
 * static currentPlaylist holds the latest loaded or expanded playlist for AudioService and other
 * callers.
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

public class Shoutcastradio_1578891222_124812da7c_0036711147_PlaylistManager
		extends IntentService {
	/**
	 * Names the shared-preferences file that holds the status, and serves as the prefix for the
	 * action and broadcast names.
	 */
	private static final String PREFS_NAME =
			"com.jalretor.del.ecuador.Shoutcastradio_1578891222_124812da7c_0036711147.PlaylistManager";
	private static final String S = PREFS_NAME + ".";
	/**
	 * Extra keys use this shorter prefix, not S, so they differ from the action and broadcast
	 * strings.
	 */
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

	public static final String ACTION_LOAD = S + "action.LOAD";
	public static final String ACTION_CANCEL = S + "action.CANCEL";
	public static final String ACTION_EXPAND = S + "action.EXPAND";
	public static final String ACTION_SAVE = S + "action.SAVE";

	/**
	 * 24 h = 86,400,000 ms; processLoad uses it only when the load intent carries no max-age
	 * extra.
	 */
	private static final long DFLT_MAX_AGE_MILLIS = 24 * 60 * 60 * 1000;

	public static final String BCAST_PLAYLIST_LOADED = S + "broadcast.PLAYLIST_LOADED";
	public static final String BCAST_PLAYLIST_SAVED = S + "broadcast.PLAYLIST_SAVED";
	public static final String BCAST_PLAYLIST_NOT_LOADED = S + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BCAST_PLAYLIST_EXPANDED = S + "broadcast.PLAYLIST_EXPANDED";
	public static final String BCAST_ERROR = S + "broadcast.ERROR";
	
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/**
	 * Private, so within this class only createLoadIntent sets it.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	private static final String KEY_STATUS = "STATUS";

	/**
	 * Static, so it outlives any one service instance; processLoad and processExpand replace it,
	 * and processExpand and processSave read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These are written on the worker thread and read on the main thread in onStartCommand and
	 * onDestroy, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1578891222_124812da7c_0036711147_PlaylistManager() {
		super("Shoutcastradio_1578891222_124812da7c_0036711147_PlaylistManager");
	}

	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent
				(ACTION_LOAD, null, context, (Class<?>)Shoutcastradio_1578891222_124812da7c_0036711147_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 means the age of the saved playlist is not checked.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); 
		return intent;
	}

	/**
	 * Returns a playlist only if the load finished uncancelled and unfailed within the age limit.
	 * Otherwise it returns null, with status STALE, NOT_FOUND or ERROR_LOADING, or left unchanged
	 * when cancelled.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before the load, so the time spent loading does not count
				// toward the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = (now - loader.timestamp);
					// With maxAgeMillis 86,400,000, a file stamped 90,000,000 ms before now is
					// STALE. A timestamp in the future gives a negative age, which is also STALE
					// unless the limit is 0 or less.
					if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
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

	/**
	 * Returns UNKNOWN until any status has been stored. The stored string has to be a
	 * PlaylistStatus constant name, which saveStatus writes with name().
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((sp != null) && sp.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return S;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING. Otherwise the
	 * playlist is wrapped in a new loader, which becomes the service's current loader.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Updates the in-memory status that broadcasts read, and also persists it for readers outside
	 * this service.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit() writes synchronously, so a status change is stored before the service goes on to
	 * the next step.
	 */
	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				ed.commit();
			}
		}
	}

	/**
	 * Carries the current status name, so a receiver can tell which failure or cancellation
	 * occurred. A null filename or id is left out.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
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

	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager, so it must be set before onHandleIntent can
		// run.
		broadcastManager = LocalBroadcastManager.getInstance(this);		
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left to finish; otherwise a pending or running loader or
		// expander is cancelled when the service is destroyed.
		if ((status != PlaylistStatus.SAVING) && (loader != null) &&
				(loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {		
		// Runs on the worker thread, one queued intent at a time, so a load, expand and save never
		// overlap.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				processLoad(intent);
			} else if (ACTION_EXPAND.equals(action)) {
				processExpand(intent);
			} else if (ACTION_SAVE.equals(action)) {
				processSave(intent);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// Cancel is acted on here, on the main thread, because an intent queued for onHandleIntent
		// would wait until the running job ended. The cancel intent is still passed to super, and
		// onHandleIntent then ignores it.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	private void processLoad(final Intent intent) {
		setStatus(PlaylistStatus.LOADING);
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// Missing extras mean a 24 h limit, while createLoadIntent passes 0, which disables the
		// check.
		final long maxAgeMilis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DFLT_MAX_AGE_MILLIS);
		
		if ((filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
		} else {
			final Playlist playlist = loadPlaylist(filename, maxAgeMilis);
			
			// Cancelled?
			if (cancelled || ((loader != null) && loader.isCancelled()) ||
					((expander != null) && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else {
				if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is set before AudioService is told and before
						// receivers hear of it, so any of them can read it back.
						currentPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// Status here is STALE, NOT_FOUND, ERROR_LOADING or FRESH, as left by
					// loadPlaylist.
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
		}
	}

	private void processExpand(final Intent intent) {
		setStatus(PlaylistStatus.EXPANDING);
		// Takes a snapshot, so replacing the static playlist later does not affect this expansion.
		final Playlist flatPlaylist = currentPlaylist;
		if (flatPlaylist != null) {
			final String flatPlaylistId = flatPlaylist.id;
		
			// Each resource id defaults to 0 when its extra is missing.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test; savePlaylist then ends with ERROR_SAVING.
			final boolean saveAfterExpanding = (!"".equals(filename)) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist expandedPlaylist = null;
			
			// Cancelled?
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null,  flatPlaylist.id);
				return;
			} else if (flatPlaylist != null) {
				final Resources resources = getResources();
				if (resources != null) {					
					// The expanded playlist keeps the flat playlist's id, title, description,
					// image, creator and info URL, and gets its tracks from the four parallel
					// resource arrays.
					expander = new Playlist.PlaylistExpander(flatPlaylist.id, flatPlaylist.title);
					if (expander != null) {
						final String[] files = resources.getStringArray(filesResId);
						final String[] titles = resources.getStringArray(titlesResId);
						final String[] descriptions = resources.getStringArray(descriptionsResId);
						final String[] trackTypes = resources.getStringArray(trackTypesResId);
						expander.description = flatPlaylist.description;
						expander.imageUrl = flatPlaylist.imageUrl;
						expander.creator = flatPlaylist.creator;
						expander.infoUrl = flatPlaylist.infoUrl;
						expandedPlaylist = expander.addTracks
								(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			
			// Cancellation is checked before the result, so a cancelled expansion is never
			// published, even if build() returned a playlist.
			if ((expander != null) && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null,  flatPlaylistId);
			} else if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the expanded playlist, before currentPlaylist is replaced.
				AudioService.onPlaylistExpanded(expandedPlaylist);
				if (expandedPlaylist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);				
				}
				// Saving comes after currentPlaylist is replaced and EXPANDED is broadcast, and it
				// moves the status on to SAVING and then SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null,  flatPlaylistId);
			}
		} else {
			// With no current playlist there is nothing to expand, so the error carries neither
			// filename nor id.
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null,  null);
		}
	}

	private void processSave(final Intent intent) {
		// Saves currentPlaylist as it is when this intent is handled, after any earlier queued
		// load or expand has finished.
		setStatus(PlaylistStatus.SAVING);
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		savePlaylist(currentPlaylist, filename);
	}
}
