/*
 * Runs playlist work one request at a time on the IntentService worker thread: loading a cached
 * playlist file, expanding a playlist from string-array resources, and saving a playlist to a
 * file, each chosen by the intent action. Every status change goes through setStatus, which keeps
 * the status both in a field and in shared preferences, so other components can poll it through
 * readStatus, isLoading, isExpanding and isSaving. Results go out as local broadcasts. The static
 * currentPlaylist carries playlists between requests: loading and expanding set it, and expanding
 * and saving read it. A cancel intent is handled in onStartCommand, outside the queue, and flags
 * the loader, the expander and the service so the running request ends as cancelled.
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

public class Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65_PlaylistManager extends IntentService {
	private static final String SHARED_PREFS_NAME =
			"com.jalretor.del.ecuador.Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65.PlaylistManager";

	private static final String ACTION_PREFIX =
			"com.jalretor.del.ecuador.Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65.PlaylistManager.";

	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";

	/** Action to load a playlist from a filesystem cache. */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	/** Action to expand a playlist. */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	/**
	 * Action to save a playlist to a filesystem cache. Must call setCurrentPlaylist()
	 * before starting the service.
	*/
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	/** Action to cancel a playlist loading or expanding operation. */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_SAVED =
		ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	// Parameters extra to ACTION_LOAD.

	/** Name of the file to load. */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	/**
	 * The maximum age, in milliseconds, of the file to load,
	 * relative to the current time.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	// Parameters extra to ACTION_EXPAND.

	/** Resource id of files to expand. */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

	/** Resource id of titles to expand. */
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

	/**
	 * Resource id of descriptions to expand.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

	/** Resource id of track types to expand. */
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	/** Id of the playlist, sent with broadcasts. */
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * If true in extras to ACTION_EXPAND, the expanded playlist is saved
	 * to the file given with EXTRA_FILENAME after expanding.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	// Extra to broadcasts.

	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * Volatile because setStatus writes it on the worker thread while onDestroy reads it on the
	 * main thread; it always equals the value last passed to saveStatus by this instance.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Each load or save request replaces the loader, and each expand request replaces the
	 * expander; onStartCommand and onDestroy reach into them from the main thread to cancel, hence
	 * volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set by a cancel intent on the main thread and checked by the load and expand branches of
	 * onHandleIntent on the worker thread.
	 */
	private volatile boolean cancelled;
	public Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65_PlaylistManager() {
		// The name given to super is used for the IntentService worker thread.
		super(Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Creates an intent that makes this service load a playlist from the given file.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Explicit intent naming this class, so startService delivers it to onHandleIntent on the
		// worker thread.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 means always load the cached file, regardless of its age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Missing input fails at once: ERROR_SAVING is stored and broadcast with whatever filename
		// was given, null included.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The playlist is wrapped in a loader only to use its save method; keeping it in the field
		// lets onDestroy see it, but onDestroy leaves it alone while the status is SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
			try {
				playlistLoader.save(this, filename);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				return;
			}
			// SAVED and its broadcast follow only a save that threw no IOException.
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// A new loader for each load, so a cancel from onStartCommand reaches the one now running.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A cancel returns with the status still LOADING, for the caller to report; a
				// failure sets ERROR_LOADING.
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					if (playlistLoader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				// Age runs from the loader's stored timestamp to the time taken just before the
				// load started. Example: maxAgeMillisecs 60000 and a timestamp 90000 ms before now
				// give age 90000, so STALE. A timestamp later than now gives a negative age, also
				// STALE. A maxAgeMillisecs of 0 skips the check.
				long age = now - playlistLoader.timestamp;
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				Playlist playlist = playlistLoader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				return playlist;
			} catch (FileNotFoundException ex) {
				// A missing file counts as NOT_FOUND, not as an error, and ends in the not-loaded
				// broadcast.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65_PlaylistManager.currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// When the service is destroyed, a pending or running load is marked cancelled, but not
		// while the status is SAVING, because saving also uses this loader field.
		if (status != PlaylistStatus.SAVING && playlistLoader != null &&
			(playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null &&
			(playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename is checked, so isLoading reports true for the
			// whole request.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// createLoadIntent always puts 0 here; the default applies only to intents built
			// without this extra.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			// Any of the three cancel flags counts, including an expander left over from an
			// earlier expand request, and a cancel takes precedence over a loaded result.
			Playlist playlist = loadPlaylist(filename, maxAge);
			if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
				(playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist != null) {
				// This is the only branch in which loading makes the result current, inside
				// broadcastPlaylistLoaded.
				broadcastPlaylistLoaded(playlist, filename);
			} else {
				broadcastPlaylistNotLoaded(filename);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			boolean saveAfterExpanding = false;
			// Expansion starts from the current playlist, so a load, an expand or
			// setCurrentPlaylist must come first. With none, ERROR_EXPANDING is broadcast with no
			// filename or id.
			Playlist unexpandedPlaylist = getCurrentPlaylist();
			if (unexpandedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = unexpandedPlaylist.id;
			// Absent resource id extras default to 0; getStringArray throws
			// Resources.NotFoundException for an id that names no string array.
			int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename also passes this test. With the flag set, savePlaylist then receives
			// null and reports ERROR_SAVING after the expanded broadcast.
			if (!"".equals(filename)) {
				saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			}
			// A cancel that came in before this point stops the request before any resources are
			// read.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} else if (unexpandedPlaylist != null) {
				Resources resources = getResources();
				if (resources != null) {
					playlistExpander =
						new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
					if (playlistExpander != null) {
						String[] filesExpanded = resources.getStringArray(files);
						String[] titlesExpanded = resources.getStringArray(titles);
						String[] descriptionsExpanded = resources.getStringArray(descriptions);
						String[] trackTypesExpanded = resources.getStringArray(trackTypes);
						playlistExpander.title = unexpandedPlaylist.title;
						playlistExpander.creator = unexpandedPlaylist.creator;
						playlistExpander.annotation = unexpandedPlaylist.annotation;
						playlistExpander.info = unexpandedPlaylist.info;
						// The new playlist keeps the current one's id, title, creator, annotation
						// and info, and takes its tracks from the four arrays.
						playlist = playlistExpander.addTracks(filesExpanded,
							titlesExpanded, descriptionsExpanded, trackTypesExpanded).build();
					}
				}
			}
			// The expander can be cancelled from the main thread while it builds; once cancelled,
			// any built result is dropped and a cancel is broadcast instead.
			if ((playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the expanded playlist, as the broadcast carries it. The save
				// runs afterwards, so EXPANDED is broadcast before SAVED.
				AudioService.onPlaylistExpanded(playlist);
				broadcastPlaylistExpanded(playlist);
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// savePlaylist stores SAVING again itself. It saves whatever the last load, expand or
			// setCurrentPlaylist left in currentPlaylist.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65_PlaylistManager.currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand().
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread while onHandleIntent may be busy on the
			// worker thread, so the cancel takes effect here at once instead of waiting its turn
			// in the queue. The cancel intent is still queued by super and does nothing in
			// onHandleIntent.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Static, so any ContextWrapper can read the status without a service instance; it returns
	 * UNKNOWN until a status has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		String statusString;
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences =
			contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, 0);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			statusString = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	/**
	 * Every status change in this class goes through here, keeping the field and the stored copy
	 * equal.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// Counts EXPANDING as loading as well.
		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// Also counts EXPANDING, the status during an expand request, which may end in a save.
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Static, so it outlives a single service instance and is shared with the callers of
	 * setCurrentPlaylist and getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Runs before the result is made current and broadcast.
			AudioService.onPlaylistLoaded(playlist);
			Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			// LocalBroadcastManager delivers only to receivers registered inside this app's
			// process.
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is STALE, NOT_FOUND or ERROR_LOADING.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The expanded playlist becomes the current one.
			Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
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
		// Receivers tell failures apart by EXTRA_STATUS, the status name set just before this
		// call, for example ERROR_SAVING or CANCELLED_EXPANDING.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPreferences =
			getSharedPreferences(SHARED_PREFS_NAME, 0);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the new status is stored before the request
				// moves on.
				editor.commit();
			}
		}
	}

}
