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
 * Playlist Manager as an IntentService. Provides methods for loading, expanding &amp; saving
 * playlists. Manager can broadcast outcomes to any listening components within this application
 * so that they can communicate asynchronously with a single manager.
 */
public class Shoutcastradio_1578890518_95e476aacd_784a11c6de_PlaylistManager extends IntentService {
	private static final String TAG = "Shoutcastradio_1578890518_95e476aacd_784a11c6de_PlaylistManager";

	private static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578890518_95e476aacd_784a11c6de.PlaylistManager";
	/**
	 * Extra keys use this shorter prefix, not PREFIX, so they do not begin with getActionPrefix();
	 * senders and receivers must build keys from these same constants.
	 */
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager";
	private static final String ACTION_LOAD = PREFIX + ".action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + ".action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";

	private static final String PLAYLIST_LOADED_ACTION = PREFIX
			+ ".broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_ACTION = PREFIX
			+ ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_ACTION = PREFIX
			+ ".broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_ACTION = PREFIX
			+ ".broadcast.PLAYLIST_SAVED";
	private static final String ERROR_ACTION = PREFIX + ".broadcast.ERROR";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ ".extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

	/** Preference key under which the last status is persisted. */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms. Applies only when a load intent carries no
	 * max-age extra; createLoadIntent always sets 0.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

	/**
	 * Volatile because onStartCommand writes the cancel state on the main thread while
	 * onHandleIntent reads it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static, so the playlist outlives a single service instance. Expand and save read it instead
	 * of an intent extra; only setCurrentPlaylist, which the loaded and expanded broadcasts call,
	 * replaces it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * This broadcast manager is used for local broadcasts only (i.e. within the
	 * local Android process/application).
	 */
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1578890518_95e476aacd_784a11c6de_PlaylistManager() {
		// TAG becomes the name of the worker thread.
		super(TAG);
	}

	// Access via -- Context.startService(Intent);

	// Intents for action LOAD

	/**
	 * Create an intent that will cause this playlist manager to load an
	 * existing playlist. A maximum age of zero disables the staleness check.
	 * 
	 * @param context Source context
	 * @param filename Playlist source file name
	 * @return Loaded playlist will be broadcast in local broadcast with action
	 *         PLAYLIST_LOADED_ACTION. Or playlist may not be loaded, in which
	 *         case a PLAYLIST_NOT_LOADED_ACTION broadcast will result and
	 *         you'll need to listen and react accordingly.
	 */
	static Intent createLoadIntent(final Context context,
			final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null /* uri */,
				context,
				Shoutcastradio_1578890518_95e476aacd_784a11c6de_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero skips the age check in loadPlaylist, so loads started through this intent never end
		// as STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null unless the file was read. STALE, NOT_FOUND or ERROR_LOADING records why; a
	 * cancelled open leaves the status unchanged.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long then = System.currentTimeMillis();
				loader.load(this, filename);
				if (!(loader.isCancelled() || loader.hasFailed())) {
					// Age runs from just before open() back to the loader's stored timestamp.
					// Example: with maxAgeMillis 86,400,000, a timestamp 25 hours old gives deltaT
					// 90,000,000, so STALE. A timestamp in the future gives a negative deltaT and
					// is also STALE.
					long deltaT = then - loader.timestamp;
					if (maxAgeMillis > 0 && (deltaT < 0 || deltaT > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfex) {
				// This catch must stay ahead of the IOException one, since FileNotFoundException
				// is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException iox) {
				iox.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// Null or empty input fails before any loader is made; the error broadcast omits a null
		// filename.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// SAVING is persisted before the write, so isSavingOrExpanding reports it and
			// onDestroy leaves this loader running.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if( loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException iox) {
				iox.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Processes a given action event.
	 * <p>
	 * Assumes it is running in a worker thread of its own and not the main
	 * application thread.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) { // -- Playlist load action
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Any cancellation, by flag, loader or expander, wins over the result: even a
					// playlist that was read is dropped, not broadcast and not made current.
					if (cancelled
							|| !(loader == null || (loader.isCancelled() == false))
							|| !((expander == null) || (expander.isCancelled() == false))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						broadcastPlaylistNotLoaded(filename, playlist);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the current playlist, not on an intent extra; with none set
				// it fails and the error carries no playlist id.
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// All four ids must be supplied: the default 0 is no resource, and getStringArray
				// throws Resources.NotFoundException for it.
				int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
						0);
				int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
						0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null one does not, and savePlaylist then
				// reports ERROR_SAVING.
				boolean saveAfterExpanding = false == "".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false);
				Playlist expandedPlaylist = null;
				if( cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
				if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] files = resources.getStringArray(filesId);
							String[] titles = resources.getStringArray(titlesId);
							String[] descriptions = resources
									.getStringArray(descriptionsId);
							String[] trackTypes = resources
									.getStringArray(trackTypesId);
							expander.description = playlist.description;
							expander.imageUrl = playlist.imageUrl;
							expander.category = playlist.category;
							expander.language = playlist.language;

							// Expand the playlist
							expandedPlaylist = expander.addTracks(files, titles,
									descriptions, trackTypes).build();
						}
					}
				}
				}
				// Cancellation during expansion takes precedence over any expanded result.
				if (expander != null && expander.isCancelled() == true) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist; the broadcast below makes it
					// current.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					broadcastPlaylistExpanded(expandedPlaylist);
					// If a file name has been provided and the caller wants the
					// track to be saved right
					// away then do so
					if (saveAfterExpanding) {
						// Runs after the expanded broadcast, so listeners see EXPANDED first and
						// then SAVED or an error.
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the last load or expansion made current; null ends in
				// ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// not used -- onStartCommand(..) used instead
			}
		}
	}

	/**
	 * When the cancel action is sent to onStartCommand(..) it can be handled
	 * there immediately without worker thread delay &amp; latency so that any
	 * cancel call takes effect ASAP. Whatever action is currently being pursued
	 * will be cancelled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Handled here on the main thread because onHandleIntent would only see it after the
			// running job ends. The intent still goes on to super and is queued, where
			// onHandleIntent ignores it.
			if (ACTION_CANCEL.equals(action)) {
				// Instruct manager to cancel whatever it's currently doing.
				cancelled = true;
				// Marking the loader and expander lets the worker stop mid-job; the cancelled flag
				// also covers the time before either exists.
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Every change is persisted, so other components can read it through readStatus even after
	 * this instance is gone.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(PREF_STATUS, status);
	}

	/**
	 * This method exists in case this playlist manager has been unloaded and
	 * later an activity references it. In this instance when the manager is
	 * respawned the activity can pick up where its predecessor left off.
	 * <p>
	 * This method should be called or accessed when the activity is resumed.
	 * 
	 * @param context Context
	 * @return Status last known from any playlist manager prior to the activity
	 *         spawning it again
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The file name must match the one persistStatus writes to.
		SharedPreferences prefs = context.getSharedPreferences(PREFIX,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// Status is stored by enum name, so renaming a PlaylistStatus constant makes valueOf
			// throw IllegalArgumentException on an older stored value.
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void persistStatus(String property, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFIX,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(property, status.name());
				// commit() writes synchronously, so the new status is stored before the caller
				// goes on to broadcast.
				editor.commit();
			}
		}
	}

	/**
	 * Sets the playlist that later expand and save actions work on.
	 * 
	 * @param playlist Current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(PLAYLIST_LOADED_ACTION);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending so receivers that call getCurrentPlaylist get this playlist.
			setCurrentPlaylist(playlist);
			// AudioService hears only of fresh playlists, and only after the status is
			// FRESH.
			AudioService.onPlaylistLoaded(playlist);
			broadcastIntent.putExtra(
					EXTRA_FILENAME,
					filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(PLAYLIST_EXPANDED_ACTION);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistNotLoaded(String filename, Playlist playlist) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name, e.g. "STALE" or "NOT_FOUND".
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR_ACTION);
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

	/**
	 * This check can be used by the activity to disable playlist expansion
	 * beyond just waiting for it to finish. It can offer itself as an option
	 * for the user to cancel the expansion.
	 * 
	 * @return True if a playlist is currently being expanded. False otherwise.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * This check can be used by the activity to disable play &amp; playlist
	 * expansion beyond just waiting for it to finish. It can offer itself as an
	 * option for the user to cancel the expansion. Loading affects both
	 * simultaneously
	 * 
	 * @param context
	 * @return True if a playlist is currently being expanded or loaded. False
	 *         otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * This check can be used by the activity to disable playlist save execution
	 * beyond just waiting for it to finish. It can offer itself as an option
	 * for the user to cancel the save or expansion.
	 * 
	 * @param context
	 * @return True if a playlist is currently being expanded or saved. False
	 *         otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Subclasses that override this must call super.onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set here; every broadcast method uses it without a null check.
		this.broadcastManager = LocalBroadcastManager
				.getInstance(this);
	}

	/**
	 * Subclasses that override this must call super.onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Loading is only interrupted while no save is in progress
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isLoading())) {
			// Terminate the loading process
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// Unlike the loader, the expander is cancelled whatever the status.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// Terminate the expanding process
			expander.cancel();
		}
		super.onDestroy();
	}

	public static String getActionPrefix() {
		// Matches every action and broadcast name, e.g. PREFIX + ".broadcast.ERROR", but not the
		// extra keys, which use EXTRA_PREFIX.
		return PREFIX + '.';
	}

}
