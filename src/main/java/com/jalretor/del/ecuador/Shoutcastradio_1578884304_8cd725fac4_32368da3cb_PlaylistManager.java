/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread. Each
 * outcome is reported through local broadcasts and a status value kept both in a field and in
 * shared preferences. onHandleIntent dispatches by action: loading goes through loadPlaylist,
 * expanding builds a new playlist from four string-array resources on top of the current playlist,
 * and saving goes through savePlaylist. The static currentPlaylist links the jobs: load and expand
 * replace it, while expand and save read it, so a load or expand must come before a save or
 * expand. Cancellation arrives through onStartCommand on the main thread and reaches the running
 * job through volatile flags on the loader and expander.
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

public class Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager extends IntentService {

	/**
	 * The preference file used by putStatus and readStatus is named after this prefix minus its
	 * final dot, so changing the prefix moves the stored status to a different file.
	 */
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578884304_8cd725fac4_32368da3cb.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
	private static final String PREF_STATUS = "STATUS";
	public static final String ACTION_LOAD_PLAYLIST 	= ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND_PLAYLIST 	= ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE_PLAYLIST 	= ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL_PROCESS 	= ACTION_PREFIX + "action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED 		= ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED	= ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED 		= ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED 		= ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR 	= ACTION_PREFIX + "broadcast.ERROR";
	public static final String EXTRA_STATUS 		= EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_FILES_RES_ID 			= EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID 			= EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID 	= EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID 	= EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME 	= EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_MAX_AGE 	= EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID 			= EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING 	= EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static so it outlives a single run of the service; other code in the package reads it
	 * through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy touch these fields on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	volatile private Playlist.PlaylistLoader loader;
	volatile private Playlist.PlaylistExpander expander;
	volatile private boolean cancelled;
	
	public Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager() {
		super("Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager");
	}

	/**
	 * Builds a load request with a max age of 0, which loadPlaylist treats as no age limit, so any
	 * stored playlist is accepted however old it is.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
				Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.class);
		intent.putExtra(Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.EXTRA_FILENAME, fileName);
		intent.putExtra(Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.EXTRA_MAX_AGE, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here because the worker thread is busy with the running job and
			// would only see a queued intent after that job ends. The intent still goes on to the
			// queue below, where no branch of onHandleIntent matches it.
			if (ACTION_CANCEL_PROCESS.equals(action)) {
				cancelled = true;
				if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Intent localIntent = null;
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the limit is 1000 * 3600 * 24 = 86,400,000 ms, which is one
				// day.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE, 1000 * 3600 * 24);
				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
					// Checked before the result, so a playlist that finished loading is still
					// dropped if a cancel arrived in the meantime.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							AudioService.onPlaylistLoaded(playlist);
							setCurrentPlaylist(playlist);
							localIntent.putExtra(EXTRA_FILENAME, fileName);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(localIntent);
						}
					} else {
						// Reached with null and no cancellation; EXTRA_STATUS carries the reason
						// loadPlaylist set, for example STALE, NOT_FOUND or ERROR_LOADING.
						localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, fileName);
						localBroadcastManager.sendBroadcast(localIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager playlistManager = this;
				// Expansion works on whatever playlist the last load or expand left behind; if
				// there is none, it ends in ERROR_EXPANDING.
				Playlist originalPlaylist = Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.currentPlaylist;
				if (originalPlaylist != null) {
					String originalPlaylistId = originalPlaylist.id;
					Playlist expandedPlaylist = null;
					boolean savePlaylist = false;
					// Each resource id defaults to 0 when its extra is missing.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// The playlist is saved after expanding only when the flag is set and the file
					// name is not empty.
					if (!"".equals(fileName)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						savePlaylist = true;
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					} else if (originalPlaylist != null) {
						Resources res = playlistManager.getResources();
						if (res != null) {
							// Assigned to the field before use so that a cancel from
							// onStartCommand or onDestroy can reach it while addTracks runs.
							expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] desc = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Carries the art, logo and title settings of the original over to
								// the built playlist.
								expander.defaultArtUri = originalPlaylist.defaultArtUri;
								expander.logoUri = originalPlaylist.logoUri;
								expander.logoUriAtStart = originalPlaylist.logoUriAtStart;
								expander.title = originalPlaylist.title;
								expandedPlaylist = expander
										.addTracks(files, titles, desc, trackTypes)
										.build();
							}
						}
					}
					// As in the load branch, cancellation takes precedence over a playlist that
					// was already built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist, and this happens before the
						// current playlist is replaced by it.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(localIntent);
						}
						if (savePlaylist) {
							// Runs after the expanded broadcast, so listeners receive EXPANDED
							// before SAVED or ERROR.
							savePlaylist(playlistManager, expandedPlaylist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager playlistManager = this;
				// Saves the shared current playlist; if nothing has been loaded yet, savePlaylist
				// reports ERROR_SAVING.
				Playlist playList = Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.currentPlaylist;
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistManager, playList, fileName);
			}
		}
	}

	@Override
	public void onDestroy() {
		// A save also uses the loader field, so a save in progress is not cancelled when the
		// service is destroyed.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns the playlist only when loading succeeded and the playlist is young enough; every
	 * other outcome returns null, with the reason left in status.
	 */
	private Playlist loadPlaylist(final String fileName, long maxAgeMillisecs) {
		Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager playlistManager = this;
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load, so the age is measured against the moment loading began.
				long now = System.currentTimeMillis();
				loader.load(playlistManager, fileName);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long playlistAge = now - loader.timestamp;
					// Example with the one-day limit: a playlist saved 2 hours ago is 7,200,000 ms
					// old and counts as FRESH. One saved 2 days ago counts as STALE, and so does
					// one whose timestamp lies in the future, because its age is negative.
					if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
						playlist = loader.getPlaylist(playlistManager);
						playlistManager.setStatus(PlaylistStatus.FRESH);
					} else {
						playlistManager.setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					playlistManager.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				playlistManager.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				playlistManager.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// If the loader was cancelled, the status stays LOADING and null is returned.
		return playlist;
	}

	/**
	 * Wraps the playlist in a new loader in order to write it. Only a completed save returns
	 * early, so a null playlist, an empty or null name, or an IOException all end in ERROR_SAVING
	 * with an error broadcast.
	 */
	private void savePlaylist(Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager playlistManager,
							  Playlist playList, String fileName) {
		if (playList != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playList);
			if (loader == null) {
				return;
			}
			try {
				loader.save(playlistManager, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Persists every change so that other components can read the state through readStatus without
	 * holding a reference to this service.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	private void broadcastSaved(String fileName) {
		Intent localIntent = new Intent();
		localIntent.setAction(Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, fileName);
		localBroadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * The status name lets receivers tell one kind of failure from another; the file name and
	 * playlist id are added only when they are known.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent localIntent = new Intent();
		localIntent.setAction(Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) localIntent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistID != null) localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		localBroadcastManager.sendBroadcast(localIntent);
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences sp = getSharedPreferences(
				Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.ACTION_PREFIX.substring(0,
						Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.ACTION_PREFIX
								.length() - 1), Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * True during both LOADING and EXPANDING.
	 */
	static boolean isLoading(
			ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(
			ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * True during SAVING and also during EXPANDING.
	 */
	static boolean isSaving(
			ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static PlaylistStatus readStatus(
			ContextWrapper context) {
		// Stays UNKNOWN when no status has ever been stored.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(
				Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.ACTION_PREFIX.substring(0,
						Shoutcastradio_1578884304_8cd725fac4_32368da3cb_PlaylistManager.ACTION_PREFIX
								.length() - 1), Context.MODE_PRIVATE);
		if (sp != null && sp.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
}
