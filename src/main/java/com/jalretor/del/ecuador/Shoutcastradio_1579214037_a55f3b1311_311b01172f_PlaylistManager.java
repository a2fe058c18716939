/*
 * Runs playlist loading, expanding and saving as an IntentService, so each request runs on one
 * worker thread, one intent at a time, and each outcome is reported through local broadcasts.
 * onHandleIntent dispatches LOAD to loadPlaylist. It builds an EXPAND result from the current
 * playlist plus four string-array resources, and that path may go on into savePlaylist. A loaded
 * or expanded playlist is kept in a static field, and AudioService is handed it before the
 * broadcast goes out. Each status change goes through setStatus, which also writes it to shared
 * preferences, so the static readStatus helpers can report progress from any context. CANCEL is
 * acted on in onStartCommand on the main thread, and the worker sees it through volatile fields.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1579214037_a55f3b1311_311b01172f_PlaylistManager extends IntentService {
	
	/**
	 * Name of the preferences file that holds the last status; getActionPrefix also builds on it.
	 */
	private static final String PREF_PLAYLIST_MANAGER   = "com.jalretor.del.ecuador.Shoutcastradio_1579214037_a55f3b1311_311b01172f.PlaylistManager";
	/**
	 * Key under which setStatus stores the status enum's name.
	 */
	private static final String PLAYLIST_MANAGER_FIELD_LAST_KNOWN_STATUS = "STATUS";
	
	public static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579214037_a55f3b1311_311b01172f.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579214037_a55f3b1311_311b01172f.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579214037_a55f3b1311_311b01172f.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579214037_a55f3b1311_311b01172f.PlaylistManager.action.CANCEL";
	public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	/**
	 * LOAD reads this as a long and defaults to 86400000 ms (one day) when absent; zero or a
	 * negative value turns off the freshness check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * EXPAND honours this only when the filename extra is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579214037_a55f3b1311_311b01172f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579214037_a55f3b1311_311b01172f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579214037_a55f3b1311_311b01172f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579214037_a55f3b1311_311b01172f.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579214037_a55f3b1311_311b01172f.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    public static final String BROADCAST_EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    
    /**
     * Static so it outlives this service instance; set by broadcastPlaylistLoaded,
     * broadcastPlaylistExpanded and setCurrentPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist = null;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager = null;
	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader = null;
	private volatile Playlist.PlaylistExpander playlistExpander = null;
	/**
	 * broadcastError and broadcastPlaylistNotLoaded put this value's name into their intents, so
	 * setStatus must run before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by CANCEL and never cleared, so it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelled = false;
	

	public Shoutcastradio_1579214037_a55f3b1311_311b01172f_PlaylistManager() {
		super("Shoutcastradio_1579214037_a55f3b1311_311b01172f_PlaylistManager");
	}
	
	public static String getActionPrefix() {
		return PREF_PLAYLIST_MANAGER + ".";
	}
	
	public void onCreate() {
		super.onCreate();
		// Each broadcast helper sends through this manager, so none of them may run before
		// onCreate.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Yields UNKNOWN when the preferences or the key are missing; a stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistManagerPrefs = context.getSharedPreferences(PREF_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (playlistManagerPrefs == null)
			return defaultStatus;
		if (playlistManagerPrefs.contains(PLAYLIST_MANAGER_FIELD_LAST_KNOWN_STATUS) == false)
			return defaultStatus;
		return PlaylistStatus.valueOf(
				playlistManagerPrefs.getString(
						PLAYLIST_MANAGER_FIELD_LAST_KNOWN_STATUS,
						PlaylistStatus.UNKNOWN.name()) );
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING)
			|| (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts both here and in isLoadingOrExpanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING)
			|| (status == PlaylistStatus.EXPANDING);
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579214037_a55f3b1311_311b01172f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 skips the freshness check, whereas a LOAD intent without this extra would
		// use the one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before validation so readStatus reports it even when the filename
			// check fails.
			setStatus(PlaylistStatus.LOADING);
			final String filename =
					intent.getStringExtra(EXTRA_FILENAME);
			final long maxAge =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			// The broadcast leaves out the filename extra when it is null.
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
    		final Playlist playlist = loadPlaylist(filename, maxAge);
    		// A cancel from any of these three sources turns even a successful load into
    		// CANCELLED_LOADING.
    		if ((cancelled == false)
    			&& ((playlistLoader == null) || (playlistLoader.isCancelled() == false))
    			&& ((playlistExpander == null) || (playlistExpander.isCancelled() == false)) ) {
    			// A null result is reported with the status loadPlaylist left behind, such as
    			// NOT_FOUND or STALE.
    			if (playlist != null)
    				broadcastPlaylistLoaded(filename, playlist);
    			else
    				broadcastPlaylistNotLoaded(filename);
    		} else {
    			setStatus(PlaylistStatus.CANCELLED_LOADING);
    			broadcastError(filename, null);
    		}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Reads the static field once, so a change from another thread does not affect this
			// run.
			final Playlist playlist = currentPlaylist;
			Playlist expandedPlaylist = null;
			if (playlist != null) {
				final String playlistId =
						playlist.id;
				// Callers must supply all four ids, since an absent extra reads as 0 and
				// getStringArray throws Resources.NotFoundException for it, which this method does
				// not catch.
				final int filesResId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descrResId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				// A missing filename is null, which passes the empty-string test, so a requested
				// save then ends in ERROR_SAVING inside savePlaylist.
				final boolean saveAfterExpanding =
						("".equals(filename) == false)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					final Resources res =
							getResources();
					if (res != null) {
						// Stored in the field before building so that onStartCommand and onDestroy
						// can cancel it.
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (playlistExpander != null) {
							final String[] mediaFileArray =
									res.getStringArray(filesResId);
							final String[] titlesArray =
									res.getStringArray(titlesResId);
							final String[] descriptionsArray =
									res.getStringArray(descrResId);
							final String[] trackTypesArray =
									res.getStringArray(trackTypesResId);
							// The expanded playlist takes its artist, art, album and genre from
							// the source playlist.
							playlistExpander.artist = playlist.artist;
							playlistExpander.albumArtUrl = playlist.albumArtUrl;
							playlistExpander.album = playlist.album;
							playlistExpander.genre = playlist.genre;
							expandedPlaylist = playlistExpander
									.addTracks(mediaFileArray,
										titlesArray,
										descriptionsArray,
										trackTypesArray)
									.build();
						}
					}
				}
				// Checked after the build, so a playlist built despite a cancel is thrown away.
				if ((playlistExpander != null)
					&& (playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the playlist before broadcastPlaylistExpanded makes it
					// current.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null)
						broadcastPlaylistExpanded(expandedPlaylist);
					// Saving runs inside the same intent, so the status goes from EXPANDED to
					// SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(expandedPlaylist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				// With no current playlist, the error broadcast carries neither filename nor id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename =
					intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever playlist is current; if none is, savePlaylist reports ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand.
		}
	}
	
	/**
	 * Returns a playlist only if loading succeeds and it is fresh enough. NOT_FOUND, STALE and
	 * ERROR_LOADING return null with that status, as does a failed load (ERROR_LOADING). A
	 * cancelled load returns null and leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				Playlist playlist = null;
				// Time is read before loading, so the load's own duration does not add to the age.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (playlistLoader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (playlistLoader.isCancelled()
					|| playlistLoader.hasFailed())
					return playlist;
				// Example: maxAge 86400000 and a timestamp 90000000 ms before now give 90000000 >
				// 86400000, so the result is STALE; a timestamp in the future gives a negative
				// age, which is also STALE.
				final long decrepitude =
						now - playlistLoader.timestamp;
				if ((maxAge > 0)
					&& ((decrepitude < 0)
						|| (decrepitude > maxAge))) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = playlistLoader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				return playlist;
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}
	
	/**
	 * A null playlist or a null or empty filename is reported as ERROR_SAVING before anything is
	 * written.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null)
			|| (filename == null)
			|| ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field so that onDestroy sees this save's loader.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when save throws IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist == null)
			return;
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// AudioService gets the playlist before this broadcast makes it current.
		AudioService.onPlaylistLoaded(playlist);
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers why nothing was loaded.
		intent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist == null)
			return;
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The expanded playlist replaces the one it was built from.
		currentPlaylist = playlist;
		intent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
		// Extras are added only when non-null, so receivers must handle their absence.
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		// The in-memory copy is set first so broadcasts sent right after carry the new status.
		status = newStatus;
		saveStatus(PLAYLIST_MANAGER_FIELD_LAST_KNOWN_STATUS, status);
	}
	
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences playlistManagerPrefs = getSharedPreferences(PREF_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (playlistManagerPrefs == null)
			return;
		SharedPreferences.Editor editor = playlistManagerPrefs.edit();
		if (editor != null) {
			editor.putString(name, status.name());
			// commit writes synchronously, so readStatus sees the new value as soon as setStatus
			// returns.
			editor.commit();
		}
	}
	
	public void onDestroy() {
		// A loader is left running while the status is SAVING; otherwise a loader still loading or
		// saving is marked cancelled.
		if ((status != PlaylistStatus.SAVING)
			&& (playlistLoader != null)
			&& ((playlistLoader.isLoading()) || (playlistLoader.isSaving())))
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if ((playlistExpander != null)
			&& ((playlistExpander.isPending()) || (playlistExpander.isRunning())))
			playlistExpander.cancel();
		super.onDestroy();
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
