/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a playlist file,
 * expanding the current playlist with tracks from string-array resources, and saving it. Each step
 * goes through setStatus, which keeps the status in a field and also commits it to shared
 * preferences so other components can read it through the static getStatus helpers. Results are
 * reported as local broadcasts, and loaded or expanded playlists also go to AudioService and the
 * static currentPlaylist. Cancel requests are caught in onStartCommand on the main thread, so they
 * take effect while a queued job is still running.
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

public class Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5_PlaylistManager
		extends IntentService {

	private static final String _PREFIX =
			"com.jalretor.del.ecuador.Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5.PlaylistManager.",
		_EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.",
		PREFERENCES_NAME =
			"com.jalretor.del.ecuador.Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5.PlaylistManager",
		ACTION_LOAD = _PREFIX + "action.LOAD",
		ACTION_EXPAND = _PREFIX + "action.EXPAND",
		ACTION_SAVE = _PREFIX + "action.SAVE",
		ACTION_CANCEL = _PREFIX + "action.CANCEL",

		EXTRA_FILENAME =
			_EXTRA_PREFIX + "extra.FILENAME",
		EXTRA_DESCRIPTIONS_RES_ID =
			_EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID",
		EXTRA_MAX_AGE_MILLISECS =
			_EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
		EXTRA_FILES_RES_ID =
			_EXTRA_PREFIX + "extra.FILES_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID =
			_EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID",
		EXTRA_PLAYLIST_ID =
			_EXTRA_PREFIX + "extra.PLAYLIST_ID",
		EXTRA_TITLES_RES_ID =
			_EXTRA_PREFIX + "extra.TITLES_RES_ID",
		EXTRA_SAVE_AFTER_EXPANDING =
			_EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING",
		EXTRA_STATUS =
			_EXTRA_PREFIX + "extra.STATUS",

		STATUS =
			"STATUS",

		BROADCAST_PLAYLIST_LOADED =
			_PREFIX + "broadcast.PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED =
			_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_EXPANDED =
			_PREFIX + "broadcast.PLAYLIST_EXPANDED",
		BROADCAST_PLAYLIST_SAVED =
			_PREFIX + "broadcast.PLAYLIST_SAVED",
		BROADCAST_ERROR =
			_PREFIX + "broadcast.ERROR";

	/**
	 * Static, so it outlives each service instance; load and expand replace it, expand reads it as
	 * its input, and ACTION_SAVE saves it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy write to these from the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set only by ACTION_CANCEL and never cleared, so jobs already queued in this instance finish
	 * as cancelled or skip their expansion.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Kept in memory as well as in preferences because broadcastError and the not-loaded broadcast
	 * put its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Creates an IntentService. Invoked by the Android OS.
	 */
	public Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5_PlaylistManager() {
		super("Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5_PlaylistManager");
	}

	/**
	 * Builds a load request without a maximum age.
	 */
	static Intent createLoadIntent(final Context c, final String filename) {
		final Intent result = new Intent(ACTION_LOAD, null, c,
				Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		// A value of 0 turns the age check in loadPlaylist off; an intent with no such extra falls
		// back to one day instead.
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	/**
	 * Returns the playlist only when the loader neither failed nor was cancelled and its timestamp
	 * is recent enough, otherwise null with the reason left in status (ERROR_LOADING, STALE or
	 * NOT_FOUND).
	 */
	private Playlist loadPlaylist
			(final String filename, final long maxAgeMillis) {
		playlistFile = new Playlist.PlaylistLoader();
		Playlist playlist;
		if (playlistFile != null) {
			try {
				// The time is taken before loading, so a slow load does not count toward the
				// playlist's age.
				final long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (playlistFile.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (playlistFile.isCancelled()
						|| playlistFile.hasFailed())
					playlist = null;
				else {
					final long age = now - playlistFile.timestamp;
					// Example: with maxAgeMillis of 86,400,000 (one day), a file stamped
					// 90,000,000 ms ago is STALE; a timestamp in the future gives a negative age
					// and is also STALE unless the check is off (maxAgeMillis of 0 or less).
					if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					}
				}
			} catch (final FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to be reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		} else
			playlist = null;
		return playlist;
	}

	/**
	 * Reads the status last committed by any instance of this service, or UNKNOWN if none was
	 * stored; the stored text must be a PlaylistStatus name, since valueOf is used.
	 */
	static PlaylistStatus getStatus
			(final ContextWrapper from) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences owned =
			from.getSharedPreferences(
				PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if ((owned != null) && owned.contains(STATUS))
			result = PlaylistStatus.valueOf(owned.getString
				(STATUS, PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	public static String getPrefix() {
		return _PREFIX;
	}
	
	static void setCurrentPlaylist
			(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips the save and falls through to ERROR_SAVING
	 * and an error broadcast, as an IOException from save does.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist != null)
				&& (filename != null)
				&& !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null)
				return;
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Callers set the status before calling broadcastError, because that method reads the field to
	 * fill EXTRA_STATUS.
	 */
	private void setStatus(final PlaylistStatus s) {
		status = s;
		saveStatus(STATUS, s);
	}

	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus
			(final String key, final PlaylistStatus s) {
		final SharedPreferences owned =
			getSharedPreferences(
				PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (owned != null) {
			final SharedPreferences.Editor editor = owned.edit();
			if (editor != null) {
				editor.putString(key, s.name());
				// commit writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Either id may be null and is then left out of the intent.
	 */
	private void broadcastError
			(final String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding
			(final ContextWrapper from) {
		return (getStatus(from) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding
			(final ContextWrapper from) {
		final PlaylistStatus ps = getStatus(from);
		return ((ps == PlaylistStatus.LOADING)
			|| (ps == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding
			(final ContextWrapper from) {
		
		final PlaylistStatus ps = getStatus(from);
		return ((ps == PlaylistStatus.SAVING)
			|| (ps == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running load or save is marked cancelled on destroy unless the status is SAVING.
		if ((status != PlaylistStatus.SAVING)
				&& (playlistFile != null) && (playlistFile.isLoading()
					|| playlistFile.isSaving()))
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if ((playlistExpander != null) && (playlistExpander.isPending()
					|| playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent
			(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Each branch sets a status first so that isLoadingOrExpanding and the other checks
			// report it while the job runs.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra
					(EXTRA_FILENAME);
				final long maxAgeMillis =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if ((filename != null) && !"".equals(filename)) {
					final Playlist playlist =
						loadPlaylist(filename, maxAgeMillis);
					// A cancel that arrived during loading wins over a result, so a playlist
					// loaded just before the cancel is discarded.
					if (cancelled
							|| ((playlistFile != null) && playlistFile.isCancelled())
							|| ((playlistExpander != null) && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent loaded = new Intent();
							loaded.setAction(BROADCAST_PLAYLIST_LOADED);
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// AudioService is told first, then currentPlaylist is replaced, so a
							// later ACTION_EXPAND works on this playlist.
							AudioService.onPlaylistLoaded(playlist);
							Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5_PlaylistManager.currentPlaylist = playlist;
							loaded.putExtra(EXTRA_FILENAME, filename);
							loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(loaded);
						}
					} else {
						// EXTRA_STATUS carries whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						final Intent notLoaded = new Intent();
						notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						notLoaded.putExtra(EXTRA_STATUS, status.name());
						notLoaded.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoaded);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion always starts from the static current playlist; with none loaded it
				// ends at once with ERROR_EXPANDING and no ids.
				final Playlist playlist = Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5_PlaylistManager.currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					final int filesResId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
					titlesResId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
					descriptionsResId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
					trackTypesResId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename =
						intent.getStringExtra(Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5_PlaylistManager.EXTRA_FILENAME);
					// A null filename passes this test, so saving then depends only on the extra,
					// and savePlaylist later rejects the null name with ERROR_SAVING.
					final boolean saveAfterExpanding =
						!"".equals(filename)
						&& intent.getBooleanExtra
							(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded = null;
					if (!cancelled) {
						if (playlist != null) {
							final Resources r = getResources();
							if (r != null) {
								playlistExpander =
									new Playlist.PlaylistExpander
										(playlist.id, playlist.title);
								if (playlistExpander != null) {
									// The four resource ids must name string arrays; they are read
									// in parallel as filenames, titles, descriptions and track
									// types.
									final String[] filenames = r.getStringArray(filesResId),
										titles       = r.getStringArray(titlesResId),
										descriptions = r.getStringArray(descriptionsResId),
										trackTypes   = r.getStringArray(trackTypesResId);
									// Header, flags, options and extras are carried over from the
									// source playlist so that only the track list changes.
									playlistExpander.header = playlist.header;
									playlistExpander.flags = playlist.flags;
									playlistExpander.options = playlist.options;
									playlistExpander.extras = playlist.extras;
									expanded = playlistExpander.addTracks
											(filenames, titles, descriptions, trackTypes).build();
								}
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					// Checked after building because onStartCommand can cancel the expander while
					// addTracks runs.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService, currentPlaylist and the broadcast id all get the expanded
						// playlist.
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							final Intent playlistExpanded = new Intent();
							playlistExpanded.setAction
								(BROADCAST_PLAYLIST_EXPANDED);
							playlistExpanded.addCategory
								(Intent.CATEGORY_DEFAULT);
							Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5_PlaylistManager.currentPlaylist = expanded;
							playlistExpanded.putExtra
								(EXTRA_PLAYLIST_ID, expanded.id);
							broadcastManager.sendBroadcast(playlistExpanded);
						}
						// The save runs only after the EXPANDED broadcast has gone out, so
						// listeners see the expansion even if the save then fails.
						if (saveAfterExpanding)
							savePlaylist(expanded, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// The playlist to save is whatever currentPlaylist holds when this job runs, not
				// when the intent was sent.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5_PlaylistManager.currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand
			(final Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread ahead of the queue: it flags the job in progress and cancels
			// the loader and expander so the worker can stop early.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// stopSelf ends the service, and onDestroy then cancels any loader or expander
				// that is still active.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
