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

// Background service that loads, expands and saves a playlist.

// Callers can get the status of the manager with getStatus(context).
// The status is kept in SharedPreferences, so any instance of ContextWrapper
// can be passed to read it.

// PlaylistManager keeps a static copy of the most recently loaded or
// expanded playlist, or null if none has been loaded yet.
// The static variable isn't accessible directly by callers of the class.
// Callers of PlaylistManager that want to use the current playlist call
// getCurrentPlaylist.

// Callers can use an Intent to instruct this service to take one of the following
// actions: load, expand, save or cancel.

public class PlaylistManager
		extends IntentService {
	/**
	 * IntentService handles queued intents one at a time on a single worker thread, so load,
	 * expand and save never run concurrently within one instance.
	 */
	public PlaylistManager() {
        // The name given to super is used for the worker thread.
        super("Shoutcastradio_1578880362_6428dc845c_06325875da_PlaylistManager");
    }
	
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578880362_6428dc845c_06325875da.PlaylistManager.";
	}

	/**
	 * Must be initialised before the action and broadcast constants below, because static fields
	 * are initialised in textual order.
	 */
	private static final String ACTION_PREFIX = getActionPrefix();

	// Name of the SharedPreferences file holding the status
	private static final String PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578880362_6428dc845c_06325875da.PlaylistManager";

	// Actions
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Broadcasts
	private static final String BROADCAST_ERROR = ACTION_PREFIX
			+ "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";

	// Intent extras
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX
			+ "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	// Used to load a playlist from a file, with no limit on its age
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the staleness check in loadPlaylist, so the file is loaded
		// however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static private Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set only on the main thread by a cancel request and read by the worker. Nothing shown here
	 * resets it.
	 */
	private volatile boolean cancelled;

	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. The reason is
	 * left in status for the caller's broadcast.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			long now = System.currentTimeMillis();
			loader.open(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				long ageOfFileSecs = (now - loader.timestamp);
				// Applies only when maxAge is positive. A negative age, meaning a timestamp later
				// than now, also counts as stale.
				if (maxAge > 0 && (ageOfFileSecs < 0 || ageOfFileSecs > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.load(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} else if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException fileNotFoundException) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	// Get the current status stored for the given context.
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Try to get the status from stored state
		SharedPreferences localSharedPreferences = context
				.getSharedPreferences(PREFERENCES_NAME, 0);
		if ((localSharedPreferences != null)
				&& localSharedPreferences.contains("STATUS")) {
			String statusAsString = localSharedPreferences.getString("STATUS",
					PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// constant name.
			status = PlaylistStatus.valueOf(statusAsString);
		}
		return status;
	}

	/**
	 * Replaces the static copy directly, with no status change and no broadcast.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Keeps the field used in broadcasts and the persisted value in step. Call this before
	 * broadcastError, which reads the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences localSharedPreferences = this.getSharedPreferences(
				PREFERENCES_NAME, 0);
		if (localSharedPreferences != null) {
			SharedPreferences.Editor localEditor = localSharedPreferences
					.edit();
			if (localEditor != null) {
				localEditor.putString(key, status.name());
				// commit writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				localEditor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(
				PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				PlaylistManager.EXTRA_FILENAME,
				filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The STATUS extra comes from the current status field, not from an argument.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(
				PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Include the status
		intent.putExtra(
		        PlaylistManager.EXTRA_STATUS, status.name());

		// Include any filename used to load this or saved to
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		// Include a playlistId, if any
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		// broadcast the intent
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager
				.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop any in-progress operation
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancelTask();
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
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						1000 * 60 * 60 * 24);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);

					// A cancellation request might have been processed between
					// the Intent and here, because loadPlaylist is blocking.
					if (cancelled
							|| (loader != null && loader
									.isCancelled())
									|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							// Broadcast this result!
							if (playlist != null) {
								// Broadcast this result!
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(
										PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// The static copy is replaced only by a successful load that was
								// not cancelled.
								currentPlaylist = playlist;

								// Hand the playlist to AudioService
								AudioService.onPlaylistLoaded(playlist);

								// Pass on the filename used to load this
								loadedIntent.putExtra(
										PlaylistManager.EXTRA_FILENAME,
										filename);

								// Pass on the playlistId
								loadedIntent.putExtra(
										PlaylistManager.EXTRA_PLAYLIST_ID,
										playlist.id);

								// Broadcast the intent
								broadcastManager.sendBroadcast(loadedIntent);
							}
						} else {
							// Broadcast that no playlist was loaded
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(
									PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Include the status
							notLoadedIntent.putExtra(
									PlaylistManager.EXTRA_STATUS,
									status.name());
							// Include any filename used to load this or saved
							// to
							if (filename != null) {
								notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							}
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion always works on the playlist currently held. Its id is kept for error
				// broadcasts, because currentPlaylist is replaced on success.
				Playlist form = currentPlaylist;
				if (form != null) {
					String playlistId = form.id;
					Playlist playlist = null;

					// Get the resources for the expander
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					// Get the filename
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// Determine whether to save after expanding
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					boolean cancelledBeforeExpanding = cancelled;
					if (cancelledBeforeExpanding) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, form.id);
					} else {
						if (form != null) {
							Resources res = getResources();
							if (res != null) {
								// Get the expander
								expander = new Playlist.PlaylistExpander(form.id,
										form.source);
								if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									// Set some properties of the expander
									expander.baseFolder = form.baseFolder;
									expander.startFileNumber = form.startFileNumber;
									expander.artist = form.artist;
									expander.folderType = form.folderType;
									// Expand
									playlist = expander.setTracks(files, titles, descriptions, trackTypes).expand();
								}
							}
						}
					}

					if (cancelledBeforeExpanding) {
						// The cancellation has already been reported above
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// Notify AudioService with the expanded playlist
						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null) {
							// Broadcast this result!
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(
									PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;

							// Pass on the playlistId
							expandedIntent.putExtra(
									PlaylistManager.EXTRA_PLAYLIST_ID,
									playlist.id);

							// Broadcast the intent
							broadcastManager.sendBroadcast(expandedIntent);
						}

						
						// Save after expanding?
						if (saveAfterExpanding) {
							// This overwrites the EXPANDED status with SAVING, and then with SAVED
							// or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}  else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current when this intent reaches the queue, so it
				// reflects any load or expand queued before it.
				savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
		}
    }

 	/**
 	 * Each call ends with exactly one broadcast: either PLAYLIST_SAVED or an error carrying
 	 * ERROR_SAVING.
 	 */
 	private void savePlaylist(Playlist playlist, String savedFileName) {
    	if (playlist != null && savedFileName != null && !"".equals(savedFileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(
					playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this,
						savedFileName);
				setStatus(PlaylistStatus.SAVED);
				// Ack success
				broadcastPlaylistSaved(savedFileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
    	
		// Fall back to the error case if there was no playlist or
		// filename, or saving threw an IOException
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(savedFileName, null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null)) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancelTask();
				}
				// stopSelf leads to onDestroy, which cancels any loader or expander still running.
				stopSelf();
			} 
		}
		// CANCEL intents are still queued. onHandleIntent then ignores them.
		return super.onStartCommand(intent, flags, startId);
	}

}
