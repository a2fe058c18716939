/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a local broadcast. onHandleIntent picks the work by action:
 * load reads a saved file and checks its age, expand builds a new playlist from the current one
 * plus four string-array resources, and save writes the current playlist. Every step records a
 * PlaylistStatus both in a volatile field and in shared preferences, so the static queries can
 * read progress from any context. The static currentPlaylist is replaced whenever a load or expand
 * succeeds. Cancel intents are caught in onStartCommand, which runs on the main thread, so they
 * can flag a job already running on the worker thread.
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5_PlaylistManager extends IntentService {
	/**
	 * Both the action and broadcast names are built on this prefix, and getActionPrefix exposes it
	 * so receivers can match them.
	 */
	private static final String ACTION_LOAD_PREFIX =
			"com.jalretor.del.ecuador.Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_LOAD_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_LOAD_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_LOAD_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_LOAD_PREFIX + "action.CANCEL";
	/**
	 * Extra keys use a different prefix from the actions; senders and receivers must use these
	 * exact strings.
	 */
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_LOADED = ACTION_LOAD_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_NOT_LOADED = ACTION_LOAD_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_SAVED = ACTION_LOAD_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_EXPANDED = ACTION_LOAD_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = ACTION_LOAD_PREFIX + "broadcast.ERROR";
	/**
	 * Name of the preferences file that holds the last status under KEY_STATUS, written by
	 * saveStatus and read by getStatus.
	 */
	private static final String PREFS = "com.jalretor.del.ecuador.Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	private static final String PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

	private LocalBroadcastManager broadcastManager;
	/**
	 * In-memory copy of the persisted status; it is written on the worker thread and read in
	 * onDestroy and in the error broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and never cleared afterwards, so it also applies to later
	 * intents handled by this same instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it is shared by every instance and by callers of setCurrentPlaylist and
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the cancel paths in onStartCommand and onDestroy reach these from the main
	 * thread while the worker thread replaces them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5_PlaylistManager() {
		super("Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5_PlaylistManager");
	}

	/**
	 * A maximum age of 0 makes loadPlaylist accept a saved file of any age, whereas an intent
	 * without this extra falls back to 86400000 ms.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	public static String getActionPrefix() {
		return ACTION_LOAD_PREFIX;
	}

	/**
	 * Sets the currently-playing playlist.
	 * @param playlist The currently-playing playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty name, skips the save and reports ERROR_SAVING with an
	 * error broadcast, as does an IOException while writing.
	 */
	private void savePlaylist(Playlist playlistToSave, String fileName) {
		if (playlistToSave != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlistToSave);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				// Returning here keeps a successful save from falling through to the error report
				// below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Returns the playlist only when it is fresh. For example, a start of 10000 and a saved
	 * timestamp of 4000 give an age of 6000: with a maximum of 5000 the status becomes STALE and
	 * null is returned, and with 0 it becomes FRESH.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long startTime = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load sets no status here and returns null, so the caller sees status
				// still LOADING. A failed load sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long timeSinceSave = startTime - loader.timestamp;
					// A non-positive maximum age accepts a saved playlist of any age
					if (maxAgeMillis <= 0L || ((timeSinceSave >= 0L) && (timeSinceSave <= maxAgeMillis))) {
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
	 * Returns UNKNOWN when no status has been saved yet; valueOf throws IllegalArgumentException
	 * if the stored text names no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader is marked cancelled only when the service is not saving, so the service ending does
	 * not flag a save that is under way.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * A load first writes LOADING, so if a cancelled load leaves the status alone, the receivers
	 * still read LOADING.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra the maximum age is 86400000 ms, that is 24 hours; createLoadIntent
				// always sets it to 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (filename != null && !"".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation wins even over a loaded playlist, which is then dropped. An
					// expander left over from an earlier expand that was cancelled also counts
					// here.
					if (cancelled || (loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (loadedPlaylist != null) {
						broadcastPlaylistLoaded(filename, loadedPlaylist);
					} else {
						// The status sent is NOT_FOUND, STALE or ERROR_LOADING.
						Intent bi = new Intent();
						bi.setAction(BROADCAST_NOT_LOADED);
						bi.addCategory(Intent.CATEGORY_DEFAULT);
						bi.putExtra(EXTRA_STATUS, status.name());
						bi.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(bi);
					}
				} else {
					// The filename passed here is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist p = currentPlaylist;
				Playlist expandedPlaylist = null;
				String playlistId = "";
				if (p != null) {
					playlistId = p.id;
					// Each of the four ids must name a string-array resource; a missing extra
					// gives 0, which getStringArray cannot resolve.
					int fileRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titleRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty check, so with the flag set the save is
					// still tried and ends in ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// Begin expanding playlist
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
						return;
					} else if (p != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(p.id, p.title);
							if (expander != null) {
								String[] files = res.getStringArray(fileRes);
								String[] titles = res.getStringArray(titleRes);
								String[] descs = res.getStringArray(descRes);
								String[] trackTypes = res.getStringArray(trackTypeRes);
								// The new playlist keeps the current one's description, image,
								// author and category; only its tracks come from the resource
								// arrays.
								expander.description = p.description;
								expander.imageUrl = p.imageUrl;
								expander.author = p.author;
								expander.category = p.category;
								expandedPlaylist = expander.addTracks(files, titles, descs, trackTypes).build();
							}
						}
					}
					// A cancel that arrived during expansion is reported even if a playlist was
					// built, and that playlist is discarded.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist. The broadcast then makes
						// it current, before any save runs.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						// A save here moves the status from EXPANDED on to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * The intent is still passed to super and queued, and onHandleIntent ignores it; stopSelf asks
	 * the system to stop the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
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

	/**
	 * Each step uses commit, which writes synchronously, so a getStatus call made right after sees
	 * the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is read from the status field, so callers must call setStatus before this
	 * to report the right kind of failure.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent bi = new Intent();
		bi.setAction(BROADCAST_ERROR);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		bi.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bi.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bi.putExtra(PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(bi);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent bi = new Intent();
		bi.setAction(BROADCAST_SAVED);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		bi.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(bi);
	}

	/**
	 * AudioService is told and currentPlaylist is replaced before the broadcast goes out, so a
	 * receiver calling getCurrentPlaylist gets the new playlist.
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist loadedPlaylist) {
		if (loadedPlaylist != null) {
			Intent bi = new Intent();
			bi.setAction(BROADCAST_LOADED);
			bi.addCategory(Intent.CATEGORY_DEFAULT);
			AudioService.onPlaylistLoaded(loadedPlaylist);
			currentPlaylist = loadedPlaylist;
			bi.putExtra(EXTRA_FILENAME, filename);
			bi.putExtra(PLAYLIST_ID, loadedPlaylist.id);
			broadcastManager.sendBroadcast(bi);
		}
	}

	/**
	 * currentPlaylist is replaced before sending, so receivers of the expanded broadcast see the
	 * new playlist as current.
	 */
	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		if (expandedPlaylist != null) {
			Intent bi = new Intent();
			bi.setAction(BROADCAST_EXPANDED);
			bi.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = expandedPlaylist;
			bi.putExtra(PLAYLIST_ID, expandedPlaylist.id);
			broadcastManager.sendBroadcast(bi);
		}
	}
}
