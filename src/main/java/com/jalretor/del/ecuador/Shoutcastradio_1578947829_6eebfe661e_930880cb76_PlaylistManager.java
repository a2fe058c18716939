/*
 * An IntentService that loads, expands and saves a Playlist one queued intent at a time on its
 * worker thread, and reports each result through LocalBroadcastManager. onHandleIntent picks the
 * step by action. LOAD reads a file with Playlist.PlaylistLoader and checks its age. EXPAND builds
 * a fuller playlist from four string-array resources with Playlist.PlaylistExpander. SAVE writes
 * the current playlist. The static currentPlaylist carries a LOAD result into a later EXPAND or
 * SAVE, so those need a load (or setCurrentPlaylist) first, and every status change is stored both
 * in a field and in SharedPreferences for the static is* helpers.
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

public class Shoutcastradio_1578947829_6eebfe661e_930880cb76_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread assigns loader and expander while onStartCommand and
	 * onDestroy read them on the main thread to cancel them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Mirrors the last value persisted by setStatus; broadcastError and the not-loaded broadcast
	 * send this field as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives a single service instance and is shared by LOAD, EXPAND,
	 * SAVE and the static accessors.
	 */
	private static Playlist currentPlaylist;
	private static final String PREFS_PLAYLISTS = "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	private LocalBroadcastManager broadcastManager;

	/**
	 * The action and broadcast names share the prefix returned by getActionPrefix; the EXTRA_ keys
	 * below use a shorter prefix without the class name and do not match it.
	 */
	static final String
	ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager.action.LOAD",
	ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager.action.EXPAND",
	ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager.action.SAVE",
	ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager.action.CANCEL";

	static final String
	EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
	EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID",
	EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID",
	EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
	EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
	EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS",
	EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
	BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
	BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager.broadcast.PLAYLIST_SAVED",
	BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager.broadcast.PLAYLIST_LOADED",
	BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
	BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager.broadcast.ERROR";

	// Default maximum age of a saved playlist; an older one is reported as "stale".
	private static final long DEFAULT_PLAYLIST_MAX_AGE_DAILY_MILLISECS = 86400 * 1000;

	public Shoutcastradio_1578947829_6eebfe661e_930880cb76_PlaylistManager() {
		// The name passed to IntentService names its worker thread.
		super(Shoutcastradio_1578947829_6eebfe661e_930880cb76_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Returns the playlist most recently loaded or expanded by this service.
	 * 
	 * @return A Playlist object, or null
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the read is cancelled, fails, is stale, is not found or throws. A
	 * cancelled read leaves the status unchanged; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		// Stored in the field before reading so a CANCEL or onDestroy arriving mid-read can mark
		// it CANCELLED.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the read, so time spent loading does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				long age = now - loader.timestamp;
				// With a limit of 86,400,000 ms, a file saved 90,000,000 ms ago is STALE, and so
				// is one with a timestamp in the future (negative age); a limit of 0 or less skips
				// the check.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips the write and falls through to
		// ERROR_SAVING plus an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Reuses the loader field; with status SAVING, onDestroy leaves this loader running
			// instead of cancelling the write.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the guard fails or the write throws.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus status) {
		// commit() writes synchronously, so readStatus in another component sees the new status as
		// soon as this returns.
		SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLISTS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_PLAYLISTS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// name; with no stored key the result stays UNKNOWN.
			String sStatus = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(sStatus);
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving, since an expand can end in savePlaylist.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578947829_6eebfe661e_930880cb76.PlaylistManager.";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this manager, so it must exist before onHandleIntent runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled; a pending or running load and any pending or
		// running expansion are.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread while onHandleIntent may be busy, so a cancel takes effect
			// without waiting behind queued intents; the intent still goes to super and reaches
			// the empty CANCEL branch later.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() with no start id stops the service even with intents still queued,
				// which leads to onDestroy.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sends the current status field, so callers call setStatus before this; null filename or
	 * playlistId leaves that extra out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Shoutcastradio_1578947829_6eebfe661e_930880cb76_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Shoutcastradio_1578947829_6eebfe661e_930880cb76_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Lets other code seed the playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1578947829_6eebfe661e_930880cb76_PlaylistManager.currentPlaylist = playlist;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is absent; createLoadIntent sends 0, which
				// turns the age check off.
				long maxAgeMillisecs =
						intent.getLongExtra(
								EXTRA_MAX_AGE_MILLISECS,
								DEFAULT_PLAYLIST_MAX_AGE_DAILY_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Checked after loadPlaylist returns: any of the cancel flag, a cancelled loader
				// or a cancelled expander turns the result into CANCELLED_LOADING, even if a
				// playlist was read.
				if (cancelled || loader != null && loader.isCancelled() ||
						expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// The status sent is STALE, NOT_FOUND or ERROR_LOADING.
				if (playlist == null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadedIntent.putExtra(EXTRA_STATUS, status.name());
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(loadedIntent);
					return;
				}
				if (playlist != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is set before AudioService is notified and before the
					// broadcast, so receivers can read it through getCurrentPlaylist.
					currentPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(loadedIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId;
				playlistId = playlist.id;
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off; a null one passes this test, and
				// savePlaylist then rejects it with ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					expandedPlaylist = null;
					return;
				} else if (playlist != null) {
					Resources res = getResources();
					if (res != null) {
						// Kept in the field so CANCEL can reach it; the copied metadata and the
						// four parallel resource arrays make up the built playlist.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.description = playlist.description;
							expander.imageUrl = playlist.imageUrl;
							expander.author = playlist.author;
							expander.link = playlist.link;
							expandedPlaylist = expander
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
						}
					}
				}
				// A cancel during addTracks or build is reported as CANCELLED_EXPANDING instead of
				// a result.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replacing currentPlaylist means a later SAVE writes the expanded
						// version.
						currentPlaylist = expandedPlaylist;
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(loadedIntent);
					}
					if (saveAfterExpanding) {
						// savePlaylist moves the status from EXPANDED to SAVING and then SAVED or
						// ERROR_SAVING.
						savePlaylist(expandedPlaylist, filename);
						return;
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null currentPlaylist ends as ERROR_SAVING inside savePlaylist.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand(), before the queued intents are processed.
			}
		}
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1578947829_6eebfe661e_930880cb76_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the staleness check, so a saved file of any age loads.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
}
