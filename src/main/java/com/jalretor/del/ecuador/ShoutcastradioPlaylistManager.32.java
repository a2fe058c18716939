/*
 * Loads, expands and saves a playlist, one queued intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Every step sets a PlaylistStatus,
 * which is held in a field and also committed to shared preferences, so the static status queries
 * work without a running instance. The loaded or expanded playlist lives in a static field that
 * expand and save read, and it is handed to AudioService. A cancel intent is caught in
 * onStartCommand before it is queued, and it marks the live loader and expander as cancelled;
 * onDestroy does the same for unfinished loads and expansions.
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

public class ShoutcastradioPlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579214815_be388bb9e6_f6fae8d08d.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
	/**
	 * Private preferences file where the status name is stored under the key STATUS.
	 */
	private static final String PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579214815_be388bb9e6_f6fae8d08d.PlaylistManager";

	/**
	 * Request actions; LOAD, SAVE and EXPAND are handled in onHandleIntent, while CANCEL is acted
	 * on in onStartCommand.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Outcome broadcasts, each sent through LocalBroadcastManager with CATEGORY_DEFAULT.
	 */
	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/**
	 * A positive value makes a load treat older files as STALE; zero or a negative value skips the
	 * age check.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	/**
	 * IDs of string-array resources read during expansion; a missing extra yields 0.
	 */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	/**
	 * Read only when the file-name extra is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	/**
	 * Carries the PlaylistStatus name on error and not-loaded broadcasts.
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	// Track expansion
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	/**
	 * Static, so it outlives each service instance. It is set by a successful load or expansion,
	 * or by setCurrentPlaylist, and expand and save use it as their source.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread, while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Never cleared on this instance, so any load or expand that this instance still handles after
	 * a cancel reports cancellation.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Replaced for each operation, and read from the main thread on cancel or destroy.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;

	public ShoutcastradioPlaylistManager() {
		// The name is given to the worker thread.
		super("Shoutcastradio_1579214815_be388bb9e6_f6fae8d08d_PlaylistManager");
	}

	/**
	 * Passes a max age of 0, which disables the staleness check; an intent without this extra
	 * would get a one-day limit instead.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns a parsed playlist only when the read finished uncancelled and the file passes the
	 * age check. Every other path returns null and leaves the reason in status: NOT_FOUND,
	 * ERROR_LOADING or STALE. After a cancellation, status stays at LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		PlaylistStatus statusLocal;
		Playlist result = null;

		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// Cancelled while creating PlaylistLoader?
				// This is not handled for now.

				long currentTime = System.currentTimeMillis();
				// The time is taken before the read, so the age is measured from when reading
				// started.
				playlistFile.readFile(this, fileName);

				// Cancelled while reading playlist from file?
				if (playlistFile.isCancelled() || playlistFile.isStopped()) {
					// A stop without a cancellation counts as a load error; a cancellation is left
					// for onHandleIntent to report.
					if (!playlistFile.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Is the playlist too old?
					long millisecsSinceLastModified = currentTime - playlistFile.lastModified;
					// Example: with maxAgeMillis 86,400,000 and a file modified 90,000,000 ms ago,
					// the file is STALE and is not parsed. A modification time in the future gives
					// a negative age, which is also STALE.
					if (maxAgeMillis > 0
							&& (millisecsSinceLastModified < 0 || millisecsSinceLastModified > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Now get the actual playlist from those lines, reading metadata on the way.
						result = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND, separately from other I/O failures.
				statusLocal = PlaylistStatus.NOT_FOUND;
				setStatus(statusLocal);
			} catch (IOException e) {
				e.printStackTrace();
				statusLocal = PlaylistStatus.ERROR_LOADING;
				setStatus(statusLocal);
			}
		}

		return result;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored; valueOf throws for a stored string that is not
	 * a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus statusLocal = PlaylistStatus.UNKNOWN;
		SharedPreferences mainPreferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (mainPreferences != null) {
			if (mainPreferences.contains("STATUS")) {
				statusLocal = PlaylistStatus.valueOf(mainPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return statusLocal;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Replaces the playlist that ACTION_SAVE and ACTION_EXPAND work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist through a loader built from it, and on success broadcasts
	 * ACTION_PLAYLIST_SAVED. A null playlist, a null or empty file name, or an IOException all
	 * fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);

			if (playlistFile == null) {
				return;
			}
			try {
				// Cancelled while creating PlaylistLoader?
				// This is not handled for now.

				playlistFile.writeFile(this, fileName);

				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);

				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when the guard fails or writeFile throws, because success returns early.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Keeps the in-memory status and the stored copy in step for every transition.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		writeStatus("STATUS", newStatus);
	}

	private void broadcastSaved(String fileName) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, fileName);

		broadcastManager.sendBroadcast(broadcast);
	}

	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences mainPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (mainPreferences != null) {
			SharedPreferences.Editor preferencesEditor = mainPreferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString(key, status.name());
				// commit writes synchronously, so the stored status is current before any
				// broadcast that follows.
				preferencesEditor.commit();
			}
		}
	}

	/**
	 * Sends the current status name along with whichever of the file name and playlist ID is
	 * non-null, so callers set status before calling.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistID != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}

		broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the stored status, so they work from any context without a service
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// onCreate runs before any intent is handled, so this is set before any broadcast needs
		// it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During SAVING the loader is left untouched; otherwise a load or download in progress is
		// cancelled by setting its state.
		if (status != PlaylistStatus.SAVING
				&& playlistFile != null
				&& (playlistFile.isLoading() || playlistFile.isDownloading())) {
			// Cancel loading/downloading process immediately.
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null
				&& (playlistExpander.isStarting() || playlistExpander.isExpanding())) {
			// Cancel expanding process immediately.
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// On success the playlist becomes currentPlaylist, AudioService is told, and
			// ACTION_PLAYLIST_LOADED carries the file name and ID. A null result sends
			// ACTION_PLAYLIST_NOT_LOADED with the status left by loadPlaylist.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName =
						intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra defaults to 1000*60*60*24 = 86,400,000 ms, which is one day.
				long maxAgeMillis =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

					// Cancellation is checked after loading, and it overrides a playlist that has
					// already been read.
					if (cancelled
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						// Cancelled while loading playlist from file or expanding?
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(ACTION_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before the broadcast goes out, so receivers that call
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
								AudioService.onPlaylistLoaded(playlist);
								broadcast.putExtra(EXTRA_FILENAME, fileName);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

								broadcastManager.sendBroadcast(broadcast);
							}
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, fileName);

							broadcastManager.sendBroadcast(broadcast);
						}
					}
				} else {
					// An absent or empty file name is reported as ERROR_LOADING without any file
					// access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Builds a new playlist from the current one's metadata plus tracks taken from
				// four string-array resources. It then stores the result, tells AudioService,
				// broadcasts it and saves it if asked.
				setStatus(PlaylistStatus.EXPANDING);
				// This local copy shadows the static field; the static field is reassigned only
				// after a successful expansion.
				Playlist currentPlaylist =
						ShoutcastradioPlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {
					String playlistID = currentPlaylist.id;
					int filesResID  = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					// Track expansion
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null file name also passes this test, and saving a null name ends in
					// ERROR_SAVING.
					if (!"".equals(fileName)) {
						saveAfterExpanding =
								intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					Playlist playlist = null;

					// A cancel that arrived before this point stops the work without building
					// anything.
					if (cancelled) {
						// Cancelled before starting to expand?
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						if (currentPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								playlistExpander = new Playlist.PlaylistExpander(
										currentPlaylist.id,
										currentPlaylist.title);
								if (playlistExpander != null) {
									// Each resource ID selects one string array, and all four go
									// to addTracks together.
									String[] files = res.getStringArray(filesResID);
									String[] titles = res.getStringArray(titlesResID);
									String[] descriptions = res.getStringArray(descriptionsResID);
									// Track expansion
									String[] trackTypes = res.getStringArray(trackTypesResID);
									// Playlist-level creator, info, annotation and image are
									// carried over to the expanded playlist.
									playlistExpander.creator = currentPlaylist.creator;
									playlistExpander.info = currentPlaylist.info;
									playlistExpander.annotation = currentPlaylist.annotation;
									playlistExpander.image = currentPlaylist.image;
									playlist = playlistExpander
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					// Catches a cancel that arrived while addTracks or build was running.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Cancelled while expanding?
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);

							AudioService.onPlaylistExpanded(playlist);

							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								ShoutcastradioPlaylistManager.currentPlaylist = playlist;
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

								broadcastManager.sendBroadcast(broadcast);
							}

							// Saving runs after the expanded broadcast, so status moves from
							// EXPANDED through SAVING to SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(playlist, fileName);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistID);
						}
					}
				} else {
					// With no current playlist, the error broadcast carries neither a file name
					// nor an ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here, and set again inside savePlaylist when its guard passes.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Already handled on intent.
			}
		}
	}

	/**
	 * Called on the main thread for each start, before the intent is queued, so a cancel reaches
	 * the running work instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle 'cancel' here, because the intents in the queue will not be run after onDestroy().

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// Stops the service without waiting for the intents still queued.
				stopSelf();
			}
		}

		// The cancel intent is still passed on, so it is queued and reaches onHandleIntent, which
		// does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
