/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast carrying the filename, playlist ID or status name.
 * Each operation records a PlaylistStatus through setStatus, which keeps it both in a field and in
 * private preferences, so other components can ask through the static helpers whether work is in
 * progress. A loaded or expanded playlist is handed to AudioService and then becomes the static
 * currentPlaylist, which EXPAND and SAVE act on. CANCEL is handled in onStartCommand, which flags
 * the loader and expander that the worker may still be using.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578879364_e6d25b5bcb_f094065b34_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names start with this, and getPrefix exposes it to other classes;
	 * extras use EXTRA_PREFIX instead.
	 */
	private static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578879364_e6d25b5bcb_f094065b34.PlaylistManager.";

	/**
	 * Name of the preferences file that keeps the last status.
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578879364_e6d25b5bcb_f094065b34.PlaylistManager";

	/**
	 * Preferences key of the last status.
	 */
	private static final String STATUS_KEY = "STATUS";

	// Actions handled by this service

	private static final String ACTION_LOAD = PREFIX + "action.LOAD";

	/**
	 * EXPAND adds tracks from four string-array resources, given by resource-ID extras, to
	 * currentPlaylist, and fails with ERROR_EXPANDING when no current playlist is set.
	 */
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

	private static final String ACTION_SAVE = PREFIX + "action.SAVE";

	/**
	 * The action to cancel an operation in progress.
	 */
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	// Broadcast actions

	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * Sent with EXTRA_FILENAME and EXTRA_PLAYLIST_ID once AudioService has the playlist and
	 * currentPlaylist is set.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";

	/**
	 * Sent with EXTRA_FILENAME and EXTRA_STATUS, so receivers can tell a STALE file from NOT_FOUND
	 * or ERROR_LOADING.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";

	// Extras; these use a prefix of their own

	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	/**
	 * This and the other three resource-ID extras default to 0 when absent and are passed to
	 * Resources.getStringArray during EXPAND.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

	/**
	 * loadPlaylist only checks age when this is above zero, so zero or a negative value accepts a
	 * cached file of any age.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * Has no effect when EXTRA_FILENAME is the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	/**
	 * Maximum playlist age used when a LOAD intent doesn't give one (one day).
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * The loader used by the current LOAD or SAVE operation.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * The currently active PlaylistExpander.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set when a CANCEL intent has been received.
	 */
	private volatile boolean cancelled;

	/**
	 * To broadcast loaded playlist, status, etc. to registered BroadcastReceivers.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * Static, so it outlives each service instance; LOAD and EXPAND replace it, EXPAND and SAVE
	 * read it, and setCurrentPlaylist and getCurrentPlaylist expose it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Last value given to setStatus; broadcastError and the not-loaded broadcast report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	static void setCurrentPlaylist(Playlist pl) {
		Shoutcastradio_1578879364_e6d25b5bcb_f094065b34_PlaylistManager.currentPlaylist = pl;
	}

	public Shoutcastradio_1578879364_e6d25b5bcb_f094065b34_PlaylistManager() {
		super("Shoutcastradio_1578879364_e6d25b5bcb_f094065b34_PlaylistManager");
	}

	/**
	 * Create an Intent to load the playlist from a given file with
	 * EXTRA_MAX_AGE_MILLISECS set to 0 (i.e. a cached playlist
	 * will always be loaded).
	 * @param context
	 * @param filename the filename to load
	 * @return Intent with ACTION_LOAD
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null,
				context, Shoutcastradio_1578879364_e6d25b5bcb_f094065b34_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// The long literal matters: getLongExtra in onHandleIntent would not find an int extra
		// under this key and would fall back to the one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Parses the file only if its stored timestamp is within intentMaxAge. Returns null when the
	 * read is cancelled, fails, is stale, is missing or is unreadable. The status tells which,
	 * except a cancelled read, which leaves it unchanged.
	 */
	private Playlist loadPlaylist(String filename, long intentMaxAge) {
		Playlist playlist = null;
		// Kept in the field so that onStartCommand and onDestroy can mark it cancelled while load
		// is still running.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Time is taken before loading, so the age is measured from the moment of the
				// request.
				final long timeChecked = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long listAge = timeChecked - loader.timestamp;
					// With intentMaxAge 86400000 and a stored timestamp 90000000 ms before
					// timeChecked, listAge 90000000 exceeds it and the file is STALE; a timestamp
					// in the future gives a negative age and is STALE too.
					if ((intentMaxAge > 0) &&
							((listAge < 0) || (listAge > intentMaxAge))) {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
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
	 * Reads the last status written to the preferences.
	 * @return the stored status, or UNKNOWN if none was stored
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
 		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
 		if ((prefs != null) && prefs.contains(STATUS_KEY)) {
 			// Stored values come from PlaylistStatus.name() in saveStatus; valueOf throws
 			// IllegalArgumentException for a string that is not a constant name.
 			status = PlaylistStatus.valueOf(
 			        prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
 		}
		return status;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * Save a playlist using PlaylistLoader and broadcast the result.
	 */
	private void savePlaylist(Playlist plist, String name) {
		// A null playlist, a null name or an empty name falls through to ERROR_SAVING and an error
		// broadcast without a playlist ID.
		if ((plist != null) && (name != null) && !"".equals(name)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so a CANCEL arriving in onStartCommand can reach the saver too.
			loader = new Playlist.PlaylistLoader(plist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, name);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(name);
				// Returning here skips the error path below, which is reached only on bad input or
				// an IOException from save.
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(name, null);
	}

	/**
	 * Keeps the status in memory and in the preferences.
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		// The field feeds broadcasts from this instance; the preferences copy lets readStatus
		// answer other components, even after the service has stopped.
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String name) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, name);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * @param key
	 * @param value
	 */
	private void saveStatus(String key, PlaylistStatus value) {
 		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
 			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, value.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				edit.commit();
			}
		}
	}

	private void broadcastError(String name, String playlistID) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn which failure occurred from the status name, such as CANCELLED_LOADING
		// or ERROR_EXPANDING.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (name != null) {
			intent.putExtra(EXTRA_FILENAME, name);
		}
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the stored status rather than asking the service, so they report the last
	 * recorded state.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
	    final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
	    final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// broadcaster is only set here, and every broadcast helper depends on it.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * If the service is destroyed while loading or expanding, cancel it.
	 */
	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left alone, so destroying the service does not
		// cancel a save; otherwise an active load or save is marked cancelled.
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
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
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// An absent extra means the one-day default; createLoadIntent sends 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((filename != null) && !"".equals(filename))
				{
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a playlist loaded just before
					// a CANCEL is discarded and CANCELLED_LOADING is reported.
					if (cancelled ||
							((loader != null) && loader.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							final Intent loaded = new Intent();
							loaded.setAction(BROADCAST_PLAYLIST_LOADED);
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// AudioService receives the playlist before currentPlaylist changes,
							// the same order used after expanding.
							AudioService.onPlaylistLoaded(playlist);
							currentPlaylist = playlist;
							loaded.putExtra(EXTRA_FILENAME, filename);
							loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(loaded);
						} else {
							final Intent notLoaded = new Intent();
							notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							notLoaded.putExtra(EXTRA_STATUS, status.name());
							notLoaded.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(notLoaded);
						}
					}
				} else {
					// A null or empty filename never reaches loadPlaylist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy keeps this expansion on one playlist even if setCurrentPlaylist is
				// called meanwhile.
				final Playlist oldPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				String playlistID = null;
				if (oldPlaylist != null) {
					playlistID = oldPlaylist.id;
					final int filesResID = intent
							.getIntExtra(
									EXTRA_FILES_RES_ID, 0);
					final int titlesResID =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int tracktypesResID =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes this test, in which case savePlaylist reports
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A CANCEL seen before expansion starts ends the request here with
					// CANCELLED_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						expandedPlaylist = null;
						return;
					} else if (oldPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The expander starts from the old playlist's ID, title, tracks,
							// creator, description and creation date before addTracks receives the
							// four resource arrays.
							expander = new Playlist.PlaylistExpander(
									oldPlaylist.id, oldPlaylist.title);
							if (expander != null) {
								final String[] files = resources
										.getStringArray(filesResID);
								final String[] titles = resources
										.getStringArray(titlesResID);
								final String[] descriptions = resources
										.getStringArray(descriptionsResID);
								final String[] tracktypes = resources
										.getStringArray(tracktypesResID);
								expander.tracks = oldPlaylist.tracks;
								expander.creator = oldPlaylist.creator;
								expander.description = oldPlaylist.description;
								expander.dateCreated = oldPlaylist.dateCreated;
								expandedPlaylist = expander.addTracks(
										files, titles, descriptions,
										tracktypes).build();
							}
						}
					}
					// Checked before the result, so a cancelled expander reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the expanded playlist, before currentPlaylist is
							// replaced.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							final Intent expanded = new Intent();
							expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							expanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(expanded);
							// Saving happens after the expanded broadcast, so status moves from
							// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistID);
						}
					}
				} else {
					// With no current playlist, playlistID is still null, so the error broadcast
					// carries no playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again when its input is valid, otherwise ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is done in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel here so that it takes effect while onHandleIntent() is
		// still busy with an earlier intent.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			// LOAD and EXPAND read this flag in onHandleIntent, while the loader and expander are
			// flagged directly so work already running can stop.
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf leads to onDestroy, which cancels any loader or expander still active.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
