package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs each intent in turn on one worker thread, while onStartCommand and onDestroy
 * run on the main thread. The fields read from both sides are therefore volatile.
 */
public class Shoutcastradio_1579152504_bf4698833e_76ea1c13cf_PlaylistManager extends IntentService {
	private final static String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579152504_bf4698833e_76ea1c13cf.PlaylistManager.";
	private final static String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
	final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD"; ///< Action performed by the PlaylistManager
	final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND"; ///< Action performed by the PlaylistManager
	final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE"; ///< Action performed by the PlaylistManager
	final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL"; ///< Action performed by the PlaylistManager
	final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR"; ///< Action broadcasted by the PlaylistManager
	final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED"; ///< Action broadcasted by the PlaylistManager
	final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED"; ///< Action broadcasted by the PlaylistManager
	final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED"; ///< Action broadcasted by the PlaylistManager
	final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED"; ///< Action broadcasted by the PlaylistManager
	final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME"; ///< Extra relative to file used by the PlaylistManager
	final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; ///< Extra relative to max age of a Playlist to be loaded. It is expressed in millisecs
	final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"; ///< Extra relative to the ID of a Playlist
	final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID"; ///< Extra relative to the resource ID of a String array for the file paths
	final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID"; ///< Extra relative to the resource ID of a String array for the titles
	final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID"; ///< Extra relative to the resource ID of a String array for the descriptions
	final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING"; ///< Extra relative to whether the PlaylistManager must save the Playlist after the expansion
	final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS"; ///< Extra relative to the PlaylistStatus
	final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID"; ///< Extra relative to the resource ID of a String array for the track type names
	///< Name of the preference file where the PlaylistStatus is stored
	final static String PREF_FILE = "com.jalretor.del.ecuador.Shoutcastradio_1579152504_bf4698833e_76ea1c13cf.PlaylistManager";
	///< Name of the preference where the PlaylistStatus is stored
	final static String PREF_STATUS = "STATUS";

	/**
	 * Static, so it outlives a service instance. EXPAND and SAVE read it; a successful LOAD or
	 * EXPAND replaces it. It stays null until one of those, or setLastPlaylist, runs.
	 */
	private static Playlist lastPlaylist = null;

	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile Playlist.PlaylistLoader playlistLoader;
	///< A local broadcast manager to broadcast the status of the PlaylistManager
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the value written to PREF_FILE by setStatus. getStatus reads the preference, not
	 * this field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared. Every later LOAD or EXPAND handled
	 * by this instance then reports a cancelled status.
	 */
	private volatile boolean cancelled;

	/// Build an Intent to load a Playlist
	// @param context The Context used to build the Intent
	// @param filename The Playlist to load
	// @return The Intent with all the necessary datas to load the Playlist
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579152504_bf4698833e_76ea1c13cf_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns the age check off. An intent without this extra falls back to one day (86400000
		// ms) in onHandleIntent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/// Load a Playlist
	/// A Playlist older than maxAgeMillis is reported as stale and is not loaded
	// @param filename The file that contains the Playlist to load
	// @param maxAgeMillis The maximum age of the Playlist, expressed in millis. If it is 0 or less, the age is not checked
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null)
			return playlist;

		try {
			// Taken before load(), so the time spent reading the file does not count toward the
			// playlist's age.
			long nowMillis = System.currentTimeMillis();
			playlistLoader.load(this, filename);
			// A cancel returns null without touching the status, so the caller's LOADING status
			// stays in place. A failure sets ERROR_LOADING.
			if (playlistLoader.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			if (playlistLoader.isCancelled() || playlistLoader.hasFailed())
				return playlist;

			// Example: a 90,000,000 ms gap with maxAgeMillis 86,400,000 is STALE. A negative gap,
			// from a timestamp later than now, is STALE too.
			long elapsedMillis = nowMillis - playlistLoader.timestamp;
			if (maxAgeMillis > 0) {
				if (elapsedMillis < 0 || elapsedMillis > maxAgeMillis) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
			}

			playlist = playlistLoader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);

		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/// Get the PlaylistStatus that has been saved
	// @return The saved PlaylistStatus
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus defaultCurrentUrlStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = wrapper.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		// A missing key yields UNKNOWN.
		if ((settings == null) || !settings.contains(PREF_STATUS))
			return defaultCurrentUrlStatus;
		// Stored names must match PlaylistStatus constants. valueOf throws
		// IllegalArgumentException for any other string.
		return PlaylistStatus.valueOf(settings.getString(PREF_STATUS, defaultCurrentUrlStatus.name()));
	}

	/// @return The action prefix that must be used to create PlaylistManager intents
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/// Keep a Playlist in memory
	// @param playlist The Playlist to keep
	static void setLastPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}

	public Shoutcastradio_1579152504_bf4698833e_76ea1c13cf_PlaylistManager() {
		super(Shoutcastradio_1579152504_bf4698833e_76ea1c13cf_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING, the loader is left running so a save in progress can finish. The expander
		// is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if ((playlistLoader != null) && (playlistLoader.isRunning() || playlistLoader.isPending()))
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (playlistExpander != null)
			if (playlistExpander.isRunning() || playlistExpander.isPending())
				playlistExpander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day when the extra is absent. buildLoadIntent always sets 0.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// Also replaces playlistLoader, which onStartCommand and onDestroy may cancel
			// meanwhile.
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);

			// Checked after loading, so a cancel that arrives mid-load wins over a playlist that
			// was returned anyway.
			if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			if (playlist != null) {
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					AudioService.onPlaylistLoaded(playlist);
					// lastPlaylist changes only on a successful load.
					lastPlaylist = playlist;

					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				// Carries why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			Resources resources;

			setStatus(PlaylistStatus.EXPANDING);

			// EXPAND needs a playlist that an earlier LOAD or setLastPlaylist left in memory.
			Playlist demoPlaylist = lastPlaylist;
			if (demoPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			Playlist playlist = null;

			final String playlistId = demoPlaylist.id;
			// All four resource IDs must be supplied. getStringArray throws
			// Resources.NotFoundException for the default 0.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test; savePlaylist then rejects it with ERROR_SAVING.
			final boolean saveAfterExpanding = (!"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, demoPlaylist.id);
				return;
			} else if (demoPlaylist != null) {
				resources = this.getResources();
				if (resources != null) {
					// The id, title and metadata all come from the in-memory playlist. Only the
					// tracks come from resources.
					playlistExpander = new Playlist.PlaylistExpander(demoPlaylist.id, demoPlaylist.title);
					if (playlistExpander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypeNames = resources.getStringArray(trackTypesResId);

						playlistExpander.description = demoPlaylist.description;
						playlistExpander.category = demoPlaylist.category;
						playlistExpander.author = demoPlaylist.author;
						playlistExpander.image = demoPlaylist.image;

						playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypeNames).build();
					}
				}
			}

			if ((playlistExpander != null) && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);

				// Broadcast it
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// A following SAVE writes this expanded playlist, not the loaded one.
					lastPlaylist = playlist;

					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}

				// Runs after the EXPANDED broadcast, so listeners see EXPANDED before SAVING or
				// SAVED.
				if (saveAfterExpanding)
					savePlaylist(playlist, saveFilename);
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever is in memory. Null ends in ERROR_SAVING.
			final Playlist playlist = lastPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);

			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) // Cancellation is handled in onStartCommand
			return;
	}

	/// Save a Playlist
	// @param playlist The Playlist to save
	// @param filename The destination file
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, is reported as ERROR_SAVING without
		// touching the file.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// With SAVING set, onDestroy leaves the loader created next uncancelled.
		setStatus(PlaylistStatus.SAVING);

		// Replaces any loader left by an earlier LOAD in playlistLoader.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null)
			return;

		try {
			if (playlistLoader != null)
				playlistLoader.save(this, filename);

			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/// Set and store the current PlaylistStatus
	private void setStatus(PlaylistStatus urlStatus) {
		status = urlStatus;
		// Field first, then preference, so broadcastError, which reads the field, reports this
		// status.
		saveStatus(PREF_STATUS, urlStatus);
	}

	/// Broadcast that the PlaylistManager has saved a Playlist
	// @param filename The file where the Playlist has been saved
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/// Save the PlaylistStatus
	// @param key The name of the preference
	// @param urlStatus The current PlaylistStatus
	private void saveStatus(String key, PlaylistStatus urlStatus) {
		SharedPreferences settings = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (settings == null)
			return;

		SharedPreferences.Editor editor = settings.edit();
		if (editor == null)
			return;

		editor.putString(key, urlStatus.name());
		// commit() writes synchronously, so a getStatus call after setStatus returns sees the new
		// value.
		editor.commit();
	}

	/// Broadcast an error that occured when loading, expanding or saving the Playlist
	// @param filename The filename of the Playlist to save / load. If null, putExtra is ignored.
	// @param playlistId The identifier of the in-memory Playlist. If null, putExtra is ignored.
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports whatever setStatus stored last, so callers set the status before calling this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/// @return The last Playlist that has been kept in memory
	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	/// @return Whether the current PlaylistStatus is PlaylistStatus.EXPANDING
	static boolean isExpanding(ContextWrapper wrapper) {
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	/// @return Whether the current PlaylistStatus is PlaylistStatus.LOADING or PlaylistStatus.EXPANDING
	static boolean isLoading(ContextWrapper wrapper) {
		// Reads the stored preference, so it reflects the last status written even once the
		// service has stopped.
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/// @return Whether the current PlaylistStatus is PlaylistStatus.SAVING or PlaylistStatus.EXPANDING
	static boolean isBusy(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here because onStartCommand runs on the main thread while the worker may be
		// busy. A CANCEL queued behind a running load would reach onHandleIntent too late.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (playlistLoader != null)
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();

			// Stops the whole service, not just this start ID. Intents still queued behind the
			// running one are not handled.
			stopSelf();
		}

		// The CANCEL intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
