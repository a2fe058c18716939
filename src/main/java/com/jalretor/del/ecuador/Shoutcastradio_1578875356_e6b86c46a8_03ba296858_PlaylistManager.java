/*
 * An IntentService that loads, expands and saves playlists on its worker thread, reports each
 * outcome by local broadcast and records a status in shared preferences. onHandleIntent dispatches
 * on the action: LOAD reads a file through a PlaylistLoader and checks its age, EXPAND builds a
 * new playlist from the current one plus four string-array resources, and SAVE writes the current
 * playlist. A successful load or expand is kept in the static currentPlaylist, which EXPAND and
 * SAVE read, so a LOAD or setCurrentPlaylist has to come first. CANCEL is caught in
 * onStartCommand, where it sets cancelled and cancels the loader and expander fields shared with
 * the worker. setStatus writes each status both to the field and to preferences, where the static
 * readStatus helpers read it from other components.
 */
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

public class Shoutcastradio_1578875356_e6b86c46a8_03ba296858_PlaylistManager extends IntentService {

	/**
	 * Shared by all instances: replaced by a successful LOAD or EXPAND or by setCurrentPlaylist,
	 * and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
	 * onDestroy read or write them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by CANCEL and never reset in this class, so every later LOAD or EXPAND handled by the
	 * same instance reports a cancellation.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	/**
	 * MAX_AGE_MILLISECS of 0 turns off the staleness check in loadPlaylist, which needs
	 * maxAgeMillis > 0, so a file of any age is accepted; intents without the extra get one day
	 * instead.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(IntentActions.LOAD, null,
				context,
				Shoutcastradio_1578875356_e6b86c46a8_03ba296858_PlaylistManager.class);
		intent.putExtra(Extras.FILENAME, filename);
		intent.putExtra(Extras.MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null on cancel, failure, staleness or I/O error. A cancelled open leaves the status
	 * at LOADING; the other cases set a specific status.
	 */
	private Playlist loadPlaylist(String inputStreamFilename, long maxAgeMillis) {

		Playlist playlist = null;

		// Stored in the field so that onStartCommand and onDestroy can mark this load cancelled
		// while it runs.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before load starts, so the time spent reading the file does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, inputStreamFilename);
				if (loader.isCancelled() || loader.hasFailed()) {
					// cancelled or failed: nothing is loaded
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example with a one-day limit of 86,400,000 ms: a timestamp 90,000,000 ms
					// before now gives fileAge > maxAgeMillis and STALE, and a timestamp in the
					// future gives a negative age, also STALE.
					long fileAge = now - loader.timestamp;
					if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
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

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is the one writing in savePlaylist, so it is left
		// to finish; otherwise a running or pending load is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isRunning() || loader.isPending()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (IntentActions.LOAD.equals(action)) {

				// Written before the filename is checked, so a reader of the stored status sees
				// LOADING and then ERROR_LOADING for an empty name.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(Extras.FILENAME);
				long maxAgeMillis = intent.getLongExtra(Extras.MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				if (filename != null && !"".equals(filename)) {

					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation is checked after loadPlaylist returns; a cancelled load comes
					// back null with status still LOADING, and here becomes CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadCast = new Intent();
								broadCast.setAction(IntentActions.PLAYLIST_LOADED);
								broadCast.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced before the broadcast goes out, so
								// PLAYLIST_LOADED receivers get the new playlist from
								// getCurrentPlaylist.
								AudioService.onPlaylistLoaded(playlist);
								Shoutcastradio_1578875356_e6b86c46a8_03ba296858_PlaylistManager.currentPlaylist = playlist;
								broadCast.putExtra(Extras.FILENAME, filename);
								broadCast.putExtra(Extras.PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadCast);
							}
						} else {
							// Carries the status loadPlaylist recorded, such as STALE or
							// NOT_FOUND, so receivers can tell why nothing was loaded.
							Intent broadCast = new Intent();
							broadCast.setAction(IntentActions.PLAYLIST_NOT_LOADED);
							broadCast.addCategory(Intent.CATEGORY_DEFAULT);
							broadCast.putExtra(Extras.STATUS, status.name());
							broadCast.putExtra(Extras.FILENAME, filename);
							broadcastManager.sendBroadcast(broadCast);
						}
					}
				} else {
					// Reached for a null or empty filename; no load is attempted.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (IntentActions.EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// A local copy, so the steps below use one playlist even if setCurrentPlaylist
				// changes the static field meanwhile.
				Playlist playlist = currentPlaylist;

				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist expandedPlaylist = null;

					// All four ids must be supplied: 0, the default, is not a valid resource id,
					// and getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(Extras.FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(Extras.TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(Extras.DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(Extras.TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(Extras.FILENAME);
					// A null filename passes the empty-string test, so with the flag set it
					// reaches savePlaylist, which then reports ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(Extras.SAVE_AFTER_EXPANDING, false);

					// A CANCEL received before expansion starts ends the request here with no
					// playlist built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Kept in the field so CANCEL can stop it mid-build; the new playlist
							// takes id, title, options, extras, flags and metadata from the
							// current one and gets tracks from the four arrays.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								expander.options = playlist.options;
								expander.extras = playlist.extras;
								expander.flags = playlist.flags;
								expander.metadata = playlist.metadata;
								expandedPlaylist = expander
										.addTracks(res.getStringArray(filesResId),
												res.getStringArray(titlesResId),
												res.getStringArray(descriptionsResId),
												res.getStringArray(trackTypesResId))
										.build();
							}
						}
					}

					// Cancellation wins even when build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The expanded playlist becomes current before PLAYLIST_EXPANDED is sent,
						// and saving follows the broadcast, so PLAYLIST_SAVED or a save error
						// arrives after it.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent broadCast = new Intent();
							broadCast.setAction(IntentActions.PLAYLIST_EXPANDED);
							broadCast.addCategory(Intent.CATEGORY_DEFAULT);
							Shoutcastradio_1578875356_e6b86c46a8_03ba296858_PlaylistManager.currentPlaylist = expandedPlaylist;
							broadCast.putExtra(Extras.PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadCast);
						}
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Reached when getResources returned null and no playlist was built.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist, so the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (IntentActions.SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null currentPlaylist or a null or empty filename makes savePlaylist report
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(Extras.FILENAME));
			} else if (IntentActions.CANCEL.equals(action)) {
				// this is handled in onStartCommand
			}
		}
	}

	/**
	 * Wraps the playlist in a new PlaylistLoader stored in the loader field; the SAVING status set
	 * first makes onDestroy leave that loader alone.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Sent only after save returns without an exception.
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Static so any component can read the status the service last stored; returns UNKNOWN when
	 * none was stored, and the stored string is always a constant name, since setStatus writes it
	 * with name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = context.getSharedPreferences(StorageKeys.SHARED_PREFERENCES, 0);
		if (preferences != null) {
			if (preferences.contains(StorageKeys.STATUS)) {
				status = PlaylistStatus.valueOf(preferences.getString(StorageKeys.STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * True while a load or expansion recorded by the service has not yet reached a final status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Runs on the main thread as each intent arrives, so CANCEL takes effect at once instead of
	 * waiting behind queued work; it is still passed to super and queued, and onHandleIntent then
	 * ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (IntentActions.CANCEL.equals(action)) {
				cancelled = true;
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
	 * The field serves broadcastError and onDestroy in this instance, the preference serves
	 * readStatus elsewhere.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(StorageKeys.STATUS, status);
	}

	private void storeStatus(String key, PlaylistStatus status) {

		SharedPreferences preferences = getSharedPreferences(StorageKeys.SHARED_PREFERENCES, 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit stores the value synchronously, so the status is saved before setStatus
				// returns.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * The name given to super is used for the IntentService worker thread.
	 */
	public Shoutcastradio_1578875356_e6b86c46a8_03ba296858_PlaylistManager() {
		super("Shoutcastradio_1578875356_e6b86c46a8_03ba296858_PlaylistManager");
	}

	/**
	 * The shared start of every IntentActions string.
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager.";
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadCast = new Intent();
		broadCast.setAction(IntentActions.PLAYLIST_SAVED);
		broadCast.addCategory(Intent.CATEGORY_DEFAULT);
		broadCast.putExtra(Extras.FILENAME, filename);
		broadcastManager.sendBroadcast(broadCast);
	}

	/**
	 * Reads the status field, so setStatus must be called first; filename and id are added only
	 * when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadCast = new Intent();
		broadCast.setAction(IntentActions.ERROR);
		broadCast.addCategory(Intent.CATEGORY_DEFAULT);
		broadCast.putExtra(Extras.STATUS, status.name());
		if (filename != null) {
			broadCast.putExtra(Extras.FILENAME, filename);
		}
		if (playlistId != null) {
			broadCast.putExtra(Extras.PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadCast);
	}

	/**
	 * LOAD, SAVE, EXPAND and CANCEL are requests to this service; the rest are sent through
	 * LocalBroadcastManager, so only receivers in this process get them.
	 */
	public class IntentActions {

		public static final String LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager.action.LOAD";
		public static final String SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager.action.SAVE";
		public static final String EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager.action.EXPAND";
		public static final String CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager.action.CANCEL";

		public static final String PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager.broadcast.PLAYLIST_SAVED";
		public static final String PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager.broadcast.PLAYLIST_LOADED";
		public static final String PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		public static final String PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

		public static final String ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager.broadcast.ERROR";
	}

	public class Extras {

		public static final String FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
		public static final String PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
		public static final String STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
		public static final String MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

		public static final String SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

		public static final String FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
		public static final String TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
		public static final String DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		public static final String TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	}

	/**
	 * Name of the preference file and the key under which setStatus stores the status name.
	 */
	public class StorageKeys {

		public static final String SHARED_PREFERENCES = "com.jalretor.del.ecuador.Shoutcastradio_1578875356_e6b86c46a8_03ba296858.PlaylistManager";
		public static final String STATUS = "STATUS";
	}
}
