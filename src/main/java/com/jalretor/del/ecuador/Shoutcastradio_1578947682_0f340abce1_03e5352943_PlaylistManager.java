/*
 * Runs playlist work (load, expand, save) as an IntentService, so each LOAD, EXPAND or SAVE intent
 * is handled one at a time on a worker thread in onHandleIntent. CANCEL is acted on earlier, in
 * onStartCommand on the main thread, by setting the cancelled flag and cancelling the current
 * loader and expander while the worker may still be using them. The current playlist lives in the
 * static loadedPlaylist: LOAD fills it, EXPAND replaces it and SAVE writes it, so EXPAND and SAVE
 * need a LOAD or setLoadedPlaylist first. Every status change is kept in a field and also written
 * to SharedPreferences, so readStatus and the is… helpers can report progress from any component.
 * Results go out as local broadcasts and as AudioService callbacks.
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

public class Shoutcastradio_1578947682_0f340abce1_03e5352943_PlaylistManager extends IntentService {
	/**
	 * Static so it outlives each service instance and can be read through getLoadedPlaylist when
	 * the service is not running.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read and change it on the main thread while
	 * onHandleIntent uses it on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcaster;
	/**
	 * Mirrors the last setStatus call; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy
	 * its name into the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only CANCEL sets this and nothing shown clears it, so it stays true for the rest of this
	 * service instance.
	 */
	private volatile boolean cancelled;
	
	public Shoutcastradio_1578947682_0f340abce1_03e5352943_PlaylistManager () {
		super("Shoutcastradio_1578947682_0f340abce1_03e5352943_PlaylistManager");
	}
	
	/**
	 * Sends a max age of 0, and loadPlaylist treats any age <= 0 as "accept any age". An intent
	 * without that extra would get the one-day default in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.action.LOAD", null, context,
				Shoutcastradio_1578947682_0f340abce1_03e5352943_PlaylistManager.class);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns null for a cancelled, failed, stale or missing file.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// A new loader per call replaces the previous one, so a CANCEL or onDestroy acts on the
		// load that is running now.
		playlistStore = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistStore == null) return playlist;
		try {
			// Taken before load so the age is measured against the time the load started.
			long time = System.currentTimeMillis();
			playlistStore.load(this, filename);
			// A cancelled loader returns without touching status, so it stays LOADING until
			// onHandleIntent decides; a failed one sets ERROR_LOADING.
			if (playlistStore.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			if (playlistStore.isCancelled() || playlistStore.hasFailed()) return playlist;
			// Example: the stored timestamp is 5000 ms before time, so age = 5000, and 5000 <=
			// 86400000 gives FRESH. If the timestamp is later than time, age is negative, and with
			// maxAge > 0 that goes to STALE.
			long age = time - playlistStore.timestamp;
			if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
				// Only the FRESH branch returns a playlist; STALE returns null, and the caller
				// then sends PLAYLIST_NOT_LOADED.
				playlist = playlistStore.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} else {
				setStatus(PlaylistStatus.STALE);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Reads the stored status rather than the field, so it works without a running service. It
	 * gives UNKNOWN when the key is absent, and a stored name that is not a PlaylistStatus
	 * constant makes valueOf throw.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager", 0);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * The action and broadcast names used in this class all start with this string, so a receiver
	 * can build them from it.
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.";
	}
	
	/**
	 * Lets other code supply the playlist that EXPAND and SAVE will use, without a LOAD.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, ends as ERROR_SAVING. In that case the
		// error broadcast carries no FILENAME extra when filename is null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new Playlist.PlaylistLoader(playlist);
		if (playlistStore == null) return;
		try {
			playlistStore.save(this, filename);
			// SAVED is set before the broadcast, so a receiver that calls readStatus sees the
			// finished state.
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			e.printStackTrace();
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the field and writes the stored copy together, so readStatus in other components agrees
	 * with the STATUS extras in broadcasts.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager", 0);
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		editor.putString(key, status.name());
		// commit writes synchronously, so the new status is stored before the caller sends any
		// broadcast that follows.
		editor.commit();
	}

	/**
	 * The STATUS extra comes from the current field, so callers must call setStatus first; a null
	 * filename or id is simply left out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Skipped while status is SAVING, so the loader that savePlaylist is using is not marked
		// cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && playlistStore != null &&
				(playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null &&
				(playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		if (intent != null) {
			action = intent.getAction();
		} else {
			return;
		}
		// LOAD: status LOADING, then either ERROR_LOADING, CANCELLED_LOADING, a NOT_LOADED
		// broadcast carrying the reason, or a LOADED broadcast.
		if ("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.action.LOAD".equals(action)) {
			// Stored first so isLoadingOrExpanding reports true for the whole load.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
			long maxAge = intent.getLongExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);
			Playlist playlist;
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			playlist = loadPlaylist(filename, maxAge);
			// Cancellation wins over any result; it is detected through the service flag or the
			// loader state that CANCEL sets.
			if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
				    (playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// The STATUS extra carries the reason: NOT_FOUND, STALE or ERROR_LOADING.
			if (playlist == null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
				broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
				broadcaster.sendBroadcast(broadcastIntent);
			} else {
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before AudioService and receivers are told, so a getLoadedPlaylist
					// call made from them returns the new playlist.
					loadedPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
					broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			}
		} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.action.EXPAND".equals(action)) {
			// EXPAND builds a new playlist from the loaded playlist's id and metadata plus tracks
			// taken from four string-array resources named in the intent.
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = loadedPlaylist;
			Playlist result = null;
			String id = null;
			if (playlist != null) id = playlist.id;
			String filename = "";
			boolean saveAfterExpanding = false;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// Each id defaults to 0 when absent, and getStringArray throws
			// Resources.NotFoundException for an id that does not exist, so callers must send all
			// four.
			int filesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			filename = intent.getStringExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
			// Only an empty string turns saving off. With filename null, !"".equals(null) is true,
			// so the SAVE flag alone decides, and savePlaylist then reports ERROR_SAVING.
			saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				return;
			} else {
				if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The four arrays are passed to addTracks side by side.
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (playlistExpander != null) {
							String[] filesArray = resources.getStringArray(filesResourceId);
							String[] titlesArray = resources.getStringArray(titlesResourceId);
							String[] descriptionsArray = resources.getStringArray(descriptionsResourceId);
							String[] trackTypesArray = resources.getStringArray(trackTypesResourceId);
							playlistExpander.title = playlist.title;
							playlistExpander.author = playlist.author;
							playlistExpander.description = playlist.description;
							playlistExpander.imageUrl = playlist.imageUrl;
							result = playlistExpander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
									.build();
						}
					}
				}
			}
			// A CANCEL that arrives while the build runs takes priority over any result it
			// produced.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				return;
			} else if (result != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(result);
				if (result != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces the loaded one, so a later SAVE writes the
					// expanded version.
					loadedPlaylist = result;
					broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
							result.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
				// Saving happens after the EXPANDED broadcast, so the stored status goes EXPANDED,
				// then SAVING, then SAVED or ERROR_SAVING.
				if (saveAfterExpanding) savePlaylist(result, filename);
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
			}
		} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.action.SAVE".equals(action)) {
			// savePlaylist sets SAVING again itself, except when its arguments fail the check.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(
					loadedPlaylist,
					intent.getStringExtra(
							"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
		} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.action.CANCEL".equals(action)) {
			// processed in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		if (intent != null) {
			action = intent.getAction();
		} else {
			return super.onStartCommand(intent, flags, startId);
		}
		if ("com.jalretor.del.ecuador.Shoutcastradio_1578947682_0f340abce1_03e5352943.PlaylistManager.action.CANCEL".equals(action)) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) playlistExpander.cancel();
			// Stopping the service triggers onDestroy, which cancels again any loader or expander
			// still pending or running.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
