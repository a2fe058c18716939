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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Each
 * status change is written to a field and to shared preferences, and results are sent as local
 * broadcasts.
 */
public class Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939_PlaylistManager extends IntentService {

	// Actions that can be started.
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager.action.CANCEL";

	// Broadcast events.
	private static final String BC_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BC_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BC_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BC_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BC_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager.broadcast.ERROR";

	// Parameters that can be supplied when starting actions.
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Extras sent with broadcasts.
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	
	// The playlist most recently loaded, expanded or set by other classes.
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel these
	 * objects while onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL request sets this, and nothing clears it, so every later load or expand
	 * handled by this service instance sees it as cancelled.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	// Constructor.
    public Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939_PlaylistManager() {
        super("Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939_PlaylistManager");
    }


	/**
	 * Creates intent that starts action to load the playlist with the
	 * given file name.
	 * 
	 * @param context
	 * @param filename
	 * @return intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939_PlaylistManager.class);
		intent.putExtra(Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L); // 0 means the file's age isn't checked.
		return intent;
	}

	/**
	 * Loads the playlist with the given filename.
	 * Returns the playlist only if it is less than maxAgeMillisecs old;
	 * if it is older, or if the file doesn't exist, null is returned.
	 * 
	 * @param filename
	 * @param maxAgeMillisecs
	 * @return Playlist
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		// Try to load the file specified in the action params.
		playlistFile = new Playlist.PlaylistLoader();

		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);

				// Return null if the file loader was cancelled or released.
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					if (playlistFile.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}

				// Age of the file in ms when loading began. For example, 10,000 - 4,000 = 6,000,
				// which is stale under a 5,000 limit. A negative age, meaning a modification time
				// in the future, also counts as stale.
				long mod = now - playlistFile.timestamp;

				// If the file is older than maxAgeMillisecs, skip it (ie returns null for
				// playlist). Note that if maxAgeMillisecs is 0, the age isn't considered.
				if (maxAgeMillisecs > 0L && (mod < 0L || mod > maxAgeMillisecs)) {
					// A stale file leaves playlist null, so the caller broadcasts
					// PLAYLIST_NOT_LOADED with status STALE.
					setStatus(PlaylistStatus.STALE);
				}
				else {
					// Parse and populate the playlist.
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so its catch must come first
				// for a missing file to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}

			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	

	/**
	 * Returns the last-saved status for the playlist manager.
	 * 
	 * @param context
	 * @return PlaylistStatus
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Stays UNKNOWN when no status has ever been saved.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
			// This preference file name must match the one used in saveStatus.
			SharedPreferences prefs = context.
					getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager", MODE_PRIVATE);
		
			if (prefs != null && prefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException for a stored name that is no longer a
				// constant, so renaming PlaylistStatus constants affects statuses already on disk.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		
		return status;
	}

	/**
	 * Returns the name prefix of the playlist manager.
	 * 
	 * @return playlist manager name prefix
	 */
	public static String getPrefsName() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939" + ".PlaylistManager.";
	}
	

	/**
	 * Lets the playlist manager know what the current playlist is (for
	 * example, lets it know what playlist the user has just loaded).
	 * 
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939_PlaylistManager.currentPlaylist = playlist;
	}

	

	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
	 * without writing anything. Otherwise the status goes to SAVING, then to SAVED or
	 * ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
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
	 * Every change is also persisted because the static isLoading, isSaving and isExpanding read
	 * the status from preferences, not from this field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BC_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939.PlaylistManager", MODE_PRIVATE);
	
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the status is stored before the caller
				// broadcasts the outcome.
				editor.commit();
			}
		}
	}

	
	/**
	 * Broadcasts an error with the current status and, where they are
	 * not null, the file name and the playlist ID.
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BC_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The field is read at send time, so callers must call setStatus before broadcastError.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	
	/**
	 * Returns the current playlist.
	 * 
	 * @return Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	

	/**
	 * Lets other classes find out whether the service is currently
	 * expanding a playlist.
	 * 
	 * @param context
	 * @return true if expanding playlist
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	

	/**
	 * Lets other classes find out whether the service is currently
	 * loading or expanding a playlist.
	 * 
	 * @param context
	 * @return true if loading or expanding playlist
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	

	/**
	 * Lets other classes find out whether the service is currently
	 * saving or expanding a playlist.
	 * 
	 * @param context
	 * @return true if saving or expanding playlist
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as saving because an expand can end with a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set before onHandleIntent sends any broadcast; onCreate always runs first.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
		// A save in progress is not interrupted; only a pending or running load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning()) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939_PlaylistManager.EXTRA_FILENAME);
				// The default is 24 * 3,600,000 = 86,400,000 ms, one day, and applies only when
				// the extra is absent. createLoadIntent always passes 0, which turns the age check
				// off.
				final long maxAgeMillisecs = intent.getLongExtra(Shoutcastradio_1578885746_e37b0c6131_7bcdc3a939_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24*3600000L);

				// Return an error if the filename is invalid.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Try to load the file specified in the action params.
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// If cancelled, don't do anything else.
				if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Send a broadcast informing callers that the playlist was loaded
				// or not loaded.
				if (playlist != null) {
					// Pass the loaded playlist to the AudioService.
					AudioService.onPlaylistLoaded(playlist);
					broadcastPlaylistLoaded(playlist, filename);
				}
				else {
					broadcastPlaylistNotLoaded(filename);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				Playlist expandedPlaylist = null;

				// Expanding works on whatever was last loaded, expanded or set through
				// setCurrentPlaylist. With no current playlist, ERROR_EXPANDING is broadcast.
				playlist = currentPlaylist;

				if (playlist != null) {
					final String playlistId = playlist.id;

					// All four resource IDs must be supplied. The default 0 is not a valid
					// resource, and getStringArray throws Resources.NotFoundException for it.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes this check, and savePlaylist then reports
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else {
						if (playlist != null) {
							Resources res = getResources();

							if (res != null) {
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

								if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] desc = res.getStringArray(descResId);
									String[] trackTypes = res.getStringArray(typesResId);

									expander.description = playlist.description;
									expander.author = playlist.author;
									expander.genre = playlist.genre;
									expander.imageUrl = playlist.imageUrl;

									expandedPlaylist = expander.addTracks(files, titles, desc, trackTypes).build();
								}
							}
						}
					}

					// If cancelled, don't do anything.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}

					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// Let the AudioService know that the playlist was expanded.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						// Send a broadcast informing callers that the playlist was expanded.
						if (expandedPlaylist != null) {
							// This replaces currentPlaylist with the expanded playlist before the
							// optional save.
							broadcastPlaylistExpanded(expandedPlaylist);
						}

						// The save sets its own status, so SAVED or ERROR_SAVING overwrites
						// EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while the worker is still busy with an earlier request.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		
		// The CANCEL intent is still queued and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BC_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// As a side effect, getCurrentPlaylist returns this playlist from now on.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BC_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BC_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
}
