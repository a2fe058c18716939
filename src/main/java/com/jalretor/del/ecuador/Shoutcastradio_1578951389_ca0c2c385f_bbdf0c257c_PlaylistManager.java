/*
 * Runs playlist load, expand and save jobs as an IntentService: callers send an action intent,
 * onHandleIntent handles queued intents one at a time on a worker thread, and each outcome goes
 * out as a local broadcast carrying the filename, playlist id or status. Each status change is
 * stored both in the status field and in private SharedPreferences, so the static helpers can read
 * progress from any ContextWrapper. The last loaded or expanded playlist sits in a static field
 * that EXPAND and SAVE work from, so a LOAD or setCurrentPlaylist has to come first. A CANCEL
 * intent is caught in onStartCommand on the main thread and flags the running loader or expander.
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

public class Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c_PlaylistManager extends IntentService {
	/**
	 * Request actions handled in onHandleIntent; CANCEL is acted on in onStartCommand instead.
	 */
	public static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.PlaylistManager.action.EXPAND";
	/**
	 * Broadcast actions sent through LocalBroadcastManager with CATEGORY_DEFAULT, so only
	 * receivers registered with that manager get them.
	 */
	public static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.PlaylistManager.broadcast.ERROR";
	/**
	 * The private keys are filled only inside this class, for example by createLoadIntent and the
	 * broadcasts.
	 */
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Extras an EXPAND intent carries: four string-array resource IDs, plus a flag asking for the
	 * result to be saved to EXTRA_FILENAME.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Name of the SharedPreferences file that holds the stored status, and the base of
	 * getActionPrefix.
	 */
	private static final String PLAYLIST_MANAGER_KEY = "com.jalretor.del.ecuador.Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.PlaylistManager";
	/**
	 * Static so it outlives each service instance, since an IntentService stops itself once its
	 * queue is empty; EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent,
	 * on the worker thread, replaces these objects.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c_PlaylistManager() {
		super("Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c_PlaylistManager");
	}

	/**
	 * Builds an explicit LOAD intent for this service; the caller still has to start it.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the freshness check in loadPlaylist, whereas an intent without
		// this extra gets the one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns null when the file is missing, unreadable, stale, cancelled or failed. When
	 * cancelled the status is left as the caller set it; when failed it is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before load, so the time spent reading the file does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();

				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					// With the one-day limit of 86,400,000 ms, a timestamp written two hours
					// earlier gives 7,200,000 ms and the playlist is FRESH, while one written 25
					// hours earlier gives 90,000,000 ms and it is STALE.
					long playlistAge = now - loader.timestamp;

					// A non-positive maximum age disables the freshness check; a negative
					// age means that the clock has been altered ...
					if (maxAgeMilliSecs <= 0L || (playlistAge >= 0L && playlistAge <= maxAgeMilliSecs)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						// ... the playlist is stale.
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is told apart from other I/O errors, so NOT_FOUND reaches
				// receivers of PLAYLIST_NOT_LOADED.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the stored status from any context without binding to the service, giving UNKNOWN when
	 * nothing has been stored; valueOf matches because saveStatus only writes name() values.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_KEY, MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {
			playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return playlistStatus;
	}

	/**
	 * The action and broadcast constants, but not the extras keys, start with this prefix, e.g.
	 * ACTION_LOAD is this prefix followed by action.LOAD.
	 */
	public static String getActionPrefix() {
		return PLAYLIST_MANAGER_KEY + ".";
	}

	/**
	 * Lets other code install the playlist that later EXPAND and SAVE intents act on, without a
	 * LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException during save all end as
	 * ERROR_SAVING plus an ERROR broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean playlistSaved = false;

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null) {
				try {
					loader.save(this, filename);

					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					playlistSaved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (!playlistSaved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every status change goes through here so the field and the stored value stay in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_KEY, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString(name, status.name());
				// commit writes synchronously, so a readStatus call made afterwards sees the new
				// value.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Either argument may be null and is then left out; the STATUS extra tells receivers which
	 * failure or cancellation occurred, so setStatus has to run before this.
	 */
	private void broadcastError(String filename, String currentPlaylistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (currentPlaylistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These checks read the stored value, not the instance field, so they work from outside the
	 * service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playListManagerStatus = readStatus(contextWrapper);
		return playListManagerStatus == PlaylistStatus.LOADING || playListManagerStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playListManagerStatus = readStatus(contextWrapper);
		return playListManagerStatus == PlaylistStatus.SAVING || playListManagerStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left as it is; otherwise a loader still loading or saving,
		// and any pending or running expander, is marked cancelled before the service goes away.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so a missing name moves it
				// straight to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// One day when the intent lacks the extra.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

					// A cancel from onStartCommand can arrive at any point during the load, so it
					// overrides whatever playlist or status loadPlaylist produced.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {

							if (playlist != null) {
								Intent loaded = new Intent();
								loaded.setAction(ACTION_PLAYLIST_LOADED);
								loaded.addCategory(Intent.CATEGORY_DEFAULT);
								// AudioService gets the playlist before currentPlaylist is
								// replaced and before receivers of PLAYLIST_LOADED are notified.
								AudioService.onPlaylistLoaded(playlist);
								currentPlaylist = playlist;
								loaded.putExtra(EXTRA_FILENAME, filename);
								loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(loaded);
							}
						} else {
							Intent notLoaded = new Intent();
							notLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
							notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Here the status is STALE, NOT_FOUND or ERROR_LOADING.
							notLoaded.putExtra(EXTRA_STATUS, status.name());
							notLoaded.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(notLoaded);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				boolean savePlaylist = false;
				String filename = null;
				Playlist expandedPlaylist = null;

				// EXPAND builds a new playlist from the current one's id, title and metadata plus
				// tracks taken from the four string-array resources.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = currentPlaylist;
				String playlistId = null;

				if (playlist != null) {
					playlistId = playlist.id;

					int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);

					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						savePlaylist = true;
					}

					// A cancel received before expansion starts returns early with
					// CANCELLED_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

								if (expander != null) {
									String[] playlist_tracks_files = resources.getStringArray(files);
									String[] playlist_tracks_titles = resources.getStringArray(titles);
									String[] playlist_tracks_descriptions = resources.getStringArray(descriptions);
									String[] playlist_tracks_track_types = resources.getStringArray(trackTypes);
									expander.description = playlist.description;
									expander.artwork = playlist.artwork;
									expander.author = playlist.author;
									expander.genre = playlist.genre;
									expandedPlaylist = expander.addTracks(playlist_tracks_files, playlist_tracks_titles, playlist_tracks_descriptions, playlist_tracks_track_types).build();
								}
							}
						}
					}

					// The expander may be cancelled from onStartCommand while tracks are added;
					// that outcome wins over a built playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							// The stored status goes to EXPANDED, AudioService and receivers learn
							// of the new playlist, and only then is it saved, so SAVING follows
							// EXPANDED.
							setStatus(PlaylistStatus.EXPANDED);

							AudioService.onPlaylistExpanded(expandedPlaylist);

							if (expandedPlaylist != null) {
								Intent expanded = new Intent();
								expanded.setAction(ACTION_PLAYLIST_EXPANDED);
								expanded.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								expanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								localBroadcastManager.sendBroadcast(expanded);
							}

							if (savePlaylist) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// No current playlist means nothing to expand, so the error carries neither
					// filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVE writes whatever currentPlaylist holds now; savePlaylist sets SAVING again
				// and handles a null playlist or filename.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// N.B. We don't do anything here; cancelling is handled in onStartCommand() instead.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs before the intent is queued, so this reaches work already
				// under way on the worker thread; the CANCEL intent is still passed to super and
				// queued, where onHandleIntent ignores it.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() without a start id stops the service even with intents still queued.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
