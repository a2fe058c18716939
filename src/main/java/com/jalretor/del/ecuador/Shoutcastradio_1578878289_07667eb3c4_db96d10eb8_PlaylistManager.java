package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling tasks in a background thread.
 * Use static methods to generate appropriate {@link Intent}s for using this
 * {@link IntentService} and convenience methods for getting data from
 * {@link SharedPreferences}.
 * 
 */
public class Shoutcastradio_1578878289_07667eb3c4_db96d10eb8_PlaylistManager extends IntentService {
	// Actions
	// -- Playlist loading
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager.action.LOAD";
	// -- Playlist expanding
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager.action.EXPAND";
	// -- Playlist saving
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager.action.SAVE";
	// -- Cancel loading and/or expanding
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager.action.CANCEL";

	// Result Broadcasts
	// -- Playlist was successfully loaded
	public static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager.broadcast.PLAYLIST_LOADED";
	// -- Playlist was not successfully loaded
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	// -- Playlist was successfully expanded
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	// -- Playlist was successfully saved
	public static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager.broadcast.PLAYLIST_SAVED";
	// -- An operation failed or was cancelled
	public static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager.broadcast.ERROR";
	// Parameters
	// -- Input
	public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// -- Output
	public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	// Local broadcast manager used for internal messages being broadcast within
	// the application
	private LocalBroadcastManager broadcastManager;
	// Current playlist
	private static Playlist currentPlaylist;
	// Status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Playlist loader or expander to start and cancel later, if necessary
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	// Whether or not playlist manager has been cancelled
	private volatile boolean cancelled;

	/**
	 * Creates an {@link Intent} for loading a playlist without an age limit.
	 * 
	 * @param context
	 *            Application context to pass to {@link Intent} constructor.
	 * @param filename
	 *            Name of playlist file to be loaded.
	 * @return A new {@link Intent} to load a playlist to pass to this
	 *         {@link IntentService}.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578878289_07667eb3c4_db96d10eb8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the freshness check in loadPlaylist, so this intent loads the
		// file however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Create default instance of {@link Shoutcastradio_1578878289_07667eb3c4_db96d10eb8_PlaylistManager}.
	 */
	public Shoutcastradio_1578878289_07667eb3c4_db96d10eb8_PlaylistManager() {
		// The name is given to the worker thread that runs onHandleIntent.
		super("Shoutcastradio_1578878289_07667eb3c4_db96d10eb8_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Create local broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save also runs through the loader field, so the loader is not cancelled while status
		// is SAVING, letting the write finish.
		if ((status != PlaylistStatus.SAVING) && ((loader != null) && (loader.isPending() || loader.isRunning()))) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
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
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the limit is one day, i.e. 86,400,000 ms.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A null or empty filename skips loading and reports ERROR_LOADING through
				// BROADCAST_ERROR.
				if ((filename != null) && (!"".equals(filename))) {
					// Load playlist from filename
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Checked before the null test so that a cancelled load is reported as
					// CANCELLED_LOADING on BROADCAST_ERROR, not as PLAYLIST_NOT_LOADED.
					if (cancelled || ((loader != null) && loader.isCancelled() || (expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
					// ERROR_LOADING.
					if (playlist == null) {
						// Loading playlist failed
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
						return;
					}
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						AudioService.onPlaylistLoaded(playlist);
						// currentPlaylist is replaced only on a successful load.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// Filename for the playlist to be loaded was not specified
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once so this whole step works on one playlist even if currentPlaylist is
				// replaced meanwhile.
				Playlist beforeExpandingPlaylist = currentPlaylist;
				if (beforeExpandingPlaylist != null) {
					String playlistId = beforeExpandingPlaylist.id;
					// All four resource ids must be supplied; 0 is not a valid resource, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, beforeExpandingPlaylist.id);
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							// Kept in a field so onStartCommand and onDestroy, on another thread,
							// can cancel it.
							expander = new Playlist.PlaylistExpander(beforeExpandingPlaylist.id, beforeExpandingPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String trackRadios[] = resources.getStringArray(titlesResId);
								String trackRadioTypes[] = resources.getStringArray(descriptionsResId);
								String trackAuxiliaries[] = resources.getStringArray(trackTypesResId);
								// Album fields are copied before build so the expanded playlist
								// keeps them.
								expander.albumTitle = beforeExpandingPlaylist.albumTitle;
								expander.albumDescription = beforeExpandingPlaylist.albumDescription;
								expander.albumArtFilename = beforeExpandingPlaylist.albumArtFilename;
								expander.genre = beforeExpandingPlaylist.genre;
								playlist = expander.addTracks(files, trackRadios, trackRadioTypes, trackAuxiliaries).build();
							}
						}
					}
					// Checked after build because a cancel can arrive while tracks are being
					// added.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist, before currentPlaylist is replaced
						// below.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// Saving sets status to SAVING, so isSavingOrExpanding stays true until
						// the save ends.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There is no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If no playlist has been loaded or expanded yet, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, so a cancel takes effect at once instead of
	 * waiting behind the intent that is running.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If stopping service intent action is queued up, cancel loading or
		// expanding a playlist
		if (((intent != null) && ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// The cancel intent is still handed to super and queued; onHandleIntent ignores it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// Taken before loading, so the time the load takes is not counted in the age.
				long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel, status is left as LOADING; a failure sets ERROR_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				// Example: with a limit of 86,400,000 ms, a playlist saved 25 hours earlier has
				// age 90,000,000 and is STALE; a timestamp in the future gives a negative age,
				// which is also STALE.
				long ageInMillis = currentTimeMillis - loader.timestamp;
				if ((maxAgeMillis > 0) && ((ageInMillis < 0) || (ageInMillis > maxAgeMillis))) {
					// Playlist is not fresh enough
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				// If playlist is fresh enough or max age is non-positive (no
				// limit on age), then return playlist
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				// A missing file gets its own status, separate from other I/O errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Null playlist, null filename and empty filename are all rejected before any file is
		// written.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Reuses the loader field, which is why onDestroy skips cancelling it during SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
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

	/**
	 * The status name is always sent; filename and playlist id only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void writeStatus(final String key, final PlaylistStatus newStatus) {
		// This preferences name and mode 0 (MODE_PRIVATE) must match readStatus, or readers see
		// UNKNOWN.
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously on the worker thread before the next step runs.
				editor.commit();
			}
		}
	}

	/**
	 * The field feeds the broadcasts; the preference lets the static readers see the status
	 * without a service instance.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		writeStatus(STATUS, newStatus);
	}

	// Preference constants
	// -- Status of playlist
	private static final String STATUS = "STATUS";

	/**
	 * Gets status of last playlist interaction, as stored in
	 * {@link SharedPreferences}.
	 * 
	 * @param context
	 *            Context to use for reading {@link SharedPreferences}.
	 * @return Status of playlist, if known. Otherwise,
	 *         {@link PlaylistStatus#UNKNOWN}.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager", 0);
		if ((prefs != null) && prefs.contains(STATUS)) {
			// valueOf throws if the stored text is not a PlaylistStatus name; only writeStatus
			// stores this key.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Gets prefix of {@link Intent} action and extra key strings that is common
	 * to the {@link IntentService} class.
	 * 
	 * @return Prefix of {@link Intent} action and extra key strings.
	 */
	public static String getIntentPrefix() {
		// Matches the start of the action and broadcast names declared above.
		return "com.jalretor.del.ecuador.Shoutcastradio_1578878289_07667eb3c4_db96d10eb8.PlaylistManager.";
	}

	/**
	 * Static, so it is shared by every instance of this service and by its callers.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1578878289_07667eb3c4_db96d10eb8_PlaylistManager.currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the persisted status, so callers need only a context, not the running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/*
	 * Saving is included because it is the last stage of expanding a playlist
	 * when the save after expanding option is selected.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
}
