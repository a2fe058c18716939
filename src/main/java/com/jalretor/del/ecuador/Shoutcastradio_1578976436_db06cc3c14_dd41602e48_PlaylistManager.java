/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a named playlist and checks
 * its age, EXPAND builds a larger playlist from the static current playlist plus four string-array
 * resources, and SAVE writes the current playlist to a file. Each step records its PlaylistStatus
 * twice, in a volatile field and in private shared preferences, and reports through local
 * broadcasts that carry that status name. The static current playlist links the actions, so EXPAND
 * and SAVE act on whatever the last LOAD, EXPAND or setCurrentPlaylist left there. CANCEL is
 * caught in onStartCommand on the main thread, where it flags and stops the loader and expander
 * that the worker thread checks.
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

/** 
 * An intent service that loads, expands and saves playlists in the background and broadcasts the results.
 */
public class Shoutcastradio_1578976436_db06cc3c14_dd41602e48_PlaylistManager extends IntentService {
	// Action names
	private static final String LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager.action.LOAD";
	private static final String SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager.action.SAVE";
	private static final String EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager.action.EXPAND";
	private static final String CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager.action.CANCEL";
	// Extras
	private static final String FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	// Shared preferences holding the stored status
	private static final String PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	// Maximum age of a cached playlist when the load intent gives none (24 hours)
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	// Actions broadcast back to main activity
	public static final String PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager.broadcast.ERROR";
	// Fields
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent; LOAD and EXPAND check it.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it is shared beyond one service instance through getCurrentPlaylist and
	 * setCurrentPlaylist; EXPAND and SAVE act on it rather than on a playlist carried in the
	 * intent.
	 */
	private static Playlist currentPlaylist;
	
	/** 
	 * Convenience method to create the intent to load a playlist. No maximum age is applied to a cached
	 * playlist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
			Intent loadIntent = new Intent(LOAD, null, context, Shoutcastradio_1578976436_db06cc3c14_dd41602e48_PlaylistManager.class);
			loadIntent.putExtra(FILENAME, filename);
			// A max age of 0 turns off the stale check in loadPlaylist; the 24-hour default
			// applies only to load intents that leave this extra out.
			loadIntent.putExtra(MAX_AGE_MILLISECS, (long)0);
			return loadIntent;
	}
	
	public static String getPackagePrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578976436_db06cc3c14_dd41602e48.PlaylistManager.";
	}

	public Shoutcastradio_1578976436_db06cc3c14_dd41602e48_PlaylistManager() {
		super("Shoutcastradio_1578976436_db06cc3c14_dd41602e48_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) && loader != null && (loader.isLoading() || loader.isSaving())) {
			// Stop a loader that is still running unless a save is in progress
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			// Similarly for the expander
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// onHandleIntent handles one intent at a time in arrival order, so a LOAD queued before an
		// EXPAND finishes and sets currentPlaylist first.
		if (intent != null) {
			final String action = intent.getAction();
			if (Shoutcastradio_1578976436_db06cc3c14_dd41602e48_PlaylistManager.LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME);
				final long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// An empty or missing filename skips loading and reports ERROR_LOADING.
				if ((filename != null) && !("".equals(filename))) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked only after loadPlaylist returns; the global flag,
					// the loader's state and the expander from any earlier expansion all count,
					// and any loaded result is dropped in favour of an ERROR broadcast with
					// CANCELLED_LOADING.
					if (cancelled || (loader != null) && loader.isCancelled() || (expander != null) && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					else if (playlist != null) {
						// Broadcast the loaded playlist back to the activity
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The loaded playlist becomes the target of later EXPAND and SAVE
							// intents before the audio service and the activity are told about it.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							broadcastIntent.putExtra(FILENAME, filename);
							broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						// Broadcast an indication to the Activity that the playlist was not loaded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS carries the reason set by loadPlaylist, such as STALE, NOT_FOUND
						// or ERROR_LOADING.
						broadcastIntent.putExtra(STATUS, status.name());
						broadcastIntent.putExtra(FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					return;
				}
				else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
			}
			else if (EXPAND.equals(action)) {
				// Expand the current playlist
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (playlist != null) {
					String playlistId = playlist.id;
					final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(FILENAME);
					// An empty filename turns off the follow-up save; a missing filename still
					// reads the flag, and savePlaylist then turns the null name into ERROR_SAVING.
					final boolean saveAfterLoading = !("".equals(filename)) ? 
							intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false) : false;
					if (!cancelled) {
						expandedPlaylist = playlist != null ? expandPlaylist(
								playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId) : null;
					}
					else {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						expandedPlaylist = null;
						return;
					}
					// The expander may have been cancelled from the main thread while addTracks
					// ran, so its result is dropped and CANCELLED_EXPANDING is reported instead.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						// Broadcast the expanded playlist back to the activity
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replacing the current playlist means a later SAVE writes the
							// expanded version.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so listeners see
						// PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
						if (saveAfterLoading) {
							// Save the playlist using the supplied filename
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					return;
				}
				else {
					// Without a current playlist, for example before any LOAD has finished,
					// ERROR_EXPANDING is sent with neither filename nor id.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			}
			else if (SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again and turns a null current playlist or filename
				// into an ERROR_SAVING broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME));
				return;
			}
			else {
				// Cancel requests are handled in onStartCommand
				CANCEL.equals(action);
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Cancel any running load or expansion and stop the service
		if ((intent != null) && CANCEL.equals(intent.getAction())) {
			// Runs on the main thread before super queues the intent, so it reaches a load or
			// expansion the worker thread is in the middle of; the queued CANCEL intent itself
			// does nothing in onHandleIntent.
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

	private Playlist loadPlaylist(String filename, long maxAge) {
		// Load the named playlist if it exists and is no older than maxAge
		// (no age limit if maxAge <= 0)
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before load, so the time spent loading is not counted in the
				// age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled open leaves the status unchanged and returns null; a failed one sets
				// ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = now - loader.timestamp;
					// A playlist older than maxAge, or with a timestamp in the future, is stale
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						updateStatus(PlaylistStatus.STALE);
					}
					else {
						// getPlaylist is called only once the age check passes, so a stale
						// playlist is never built.
						playlist = loader.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
				else if (loader.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fne) {
				// FileNotFoundException must be caught before IOException, its superclass, to
				// yield NOT_FOUND rather than ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null for stale, missing, failed or cancelled loads; the reason is left in status for
		// onHandleIntent to broadcast.
		return playlist;
	}

	/**
	 * Expand the supplied playlist using the given string-array resources. The expander is kept in a field
	 * so that the expansion can be cancelled.
	 */
	private Playlist expandPlaylist(Playlist playlist, int filesResId,
			int titlesResId, int descriptionsResId, int trackTypesResId) {
		Playlist expandedPlaylist = null;
		Resources resources = this.getResources();
		if (playlist != null && resources != null) {
			// Create a new expander for the playlist
			expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			if (expander != null) {
				// Load the mappings arrays
				final String files[] = resources.getStringArray(filesResId);
				final String titles[] = resources.getStringArray(titlesResId);
				final String descriptions[] = resources.getStringArray(descriptionsResId);
				final String trackTypeNames[] = resources.getStringArray(trackTypesResId);
				// Set fields using values from the input playlist 
				expander.description = playlist.description;
				expander.genre = playlist.genre;
				expander.source = playlist.source;
				expander.image = playlist.image;
				// Load the mappings and build the expanded playlist
				expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypeNames).build();
			}
		}
		return expandedPlaylist;
	}

	/**
	 * Used both by SAVE and after an expansion; success broadcasts PLAYLIST_SAVED, while a null
	 * playlist, a null or empty filename or an IOException all end in ERROR_SAVING with the
	 * filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !("".equals(filename))) {
			updateStatus(PlaylistStatus.SAVING);
			// Storing the saving loader in the field lets CANCEL reach it, while onDestroy spares
			// it as long as status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * STATUS is read from the status field at send time, so callers set it with updateStatus
	 * first; filename and id are added only when not null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void storeStatus(final String key, final PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the stored status is readable through
				// readStoredStatus before the broadcast that follows each update.
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStoredStatus(ContextWrapper context) {
		final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// The stored string must be a PlaylistStatus name, as valueOf throws
		// IllegalArgumentException otherwise; with no stored key the result is UNKNOWN.
		return settings != null && settings.contains(STATUS_KEY) ? PlaylistStatus
				.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()))
				: defaultStatus;
	}

	/**
	 * Every status change goes through here so the field, used in broadcasts, and the stored copy,
	 * used by the static queries, stay in step.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;
		storeStatus(STATUS_KEY, newStatus);
	}

	/**
	 * Reads the stored copy rather than the field, so it answers from any context without a
	 * service instance.
	 */
	static /* package */boolean isLoading(ContextWrapper context) {
		PlaylistStatus storedStatus = Shoutcastradio_1578976436_db06cc3c14_dd41602e48_PlaylistManager
				.readStoredStatus(context);
		return (storedStatus == PlaylistStatus.LOADING ||
		// Treat playlist expanding as loading too
				storedStatus == PlaylistStatus.EXPANDING);
	}

	static /* package */boolean isExpanding(ContextWrapper context) {
		PlaylistStatus storedStatus = Shoutcastradio_1578976436_db06cc3c14_dd41602e48_PlaylistManager
				.readStoredStatus(context);
		return storedStatus == PlaylistStatus.EXPANDING;
	}

	static /* package */boolean isSaving(ContextWrapper context) {
		PlaylistStatus storedStatus = Shoutcastradio_1578976436_db06cc3c14_dd41602e48_PlaylistManager
				.readStoredStatus(context);
		return (storedStatus == PlaylistStatus.SAVING)
				|| (storedStatus == PlaylistStatus.EXPANDING);
		// Playlist expansion counts as saving too
	}

	/**
	 * Lets another component supply the playlist that the next EXPAND or SAVE intent acts on.
	 */
	static /* package */void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
}
