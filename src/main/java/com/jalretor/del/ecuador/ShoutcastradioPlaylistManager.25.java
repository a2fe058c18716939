/*
 * IntentService that loads, expands and saves a playlist, one request at a time on its worker
 * thread, and reports each outcome as a local broadcast. A load reads a named file, rejects it
 * when it is too old, and keeps a good result in the static loadedPlaylist for AudioService. An
 * expand builds a new playlist from that loaded one plus string-array resources, then may save it.
 * Every step stores a PlaylistStatus in a field and in shared preferences, where the static
 * helpers read it. Cancel requests act in onStartCommand by flagging the service, the loader and
 * the expander.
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

	/**
	 * Name of the shared preferences file that holds the persisted status under PREF_STATUS.
	 */
	protected static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9.PlaylistManager";

	protected static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9.PlaylistManager.action.LOAD";
	protected static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9.PlaylistManager.action.EXPAND";
	protected static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9.PlaylistManager.action.SAVE";
	protected static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9.PlaylistManager.action.CANCEL";

	protected static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9.PlaylistManager.broadcast.PLAYLIST_LOADED";
	protected static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	protected static final String ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	protected static final String ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9.PlaylistManager.broadcast.PLAYLIST_SAVED";
	protected static final String ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9.PlaylistManager.broadcast.ERROR";

	private static final String PREF_STATUS = "STATUS";

	protected static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	protected static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	protected static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	protected static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	protected static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	protected static final String EXTRA_MAX_AGE = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Static, so it outlives any one service instance. Expand and save requests take their input
	 * from it, and getLoadedPlaylist exposes it to other classes.
	 */
	private static Playlist loadedPlaylist;

	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy cancel the loader and expander on the main
	 * thread while onHandleIntent is using them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel request and never reset in this class. For the rest of this instance's life,
	 * every load and expand request therefore ends as cancelled. Save requests never check it.
	 */
	private volatile boolean cancelled;

	/**
	 * Matches the last value written to preferences. The error and not-loaded broadcasts send its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public ShoutcastradioPlaylistManager() {
		super("Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9_PlaylistManager");
	}

	/**
	 * Passes a max age of 0, which loadPlaylist treats as no limit, so the file is accepted
	 * however old it is.
	 */
	static Intent createLoadIntent(Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, 0L);

		return intent;
	}

	/**
	 * Returns a playlist only when the read neither failed nor was cancelled and the file passed
	 * the age check. Otherwise it returns null with status set to STALE, ERROR_LOADING or
	 * NOT_FOUND. If the loader was cancelled, the status the caller set is left unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {

		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Captured before the read, so the age is measured from the moment the request
				// started.
				final long currentTime = System.currentTimeMillis();
				loader.read(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = currentTime - loader.lastModified;

					// Example: with a limit of 86,400,000 ms and a file modified 90,000,000 ms
					// before currentTime, the age exceeds the limit and the result is STALE. A
					// negative age, meaning a modification time after currentTime, is also STALE.
					// A limit of 0 or less skips the check.
					if (maxAgeInMilliseconds > 0 && (age < 0 || age > maxAgeInMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (loader.hasFailed()) {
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
	 * Returns UNKNOWN when nothing has been stored yet. A stored string that names no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(PREF_STATUS)) {
			result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	public static String getPrefsPrefix() {
		return PREFS_NAME + '.';
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips writing and goes straight to ERROR_SAVING
	 * with an error broadcast. Otherwise the status moves through SAVING to SAVED with a saved
	 * broadcast, or to ERROR_SAVING if write throws an IOException.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		boolean saved = false;

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field that onDestroy and cancel requests look at. onDestroy
			// leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null) {
				try {
					loader.write(this, filename);

					saved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field and the preferences entry are updated together. commit writes synchronously, so
	 * readStatus sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();

		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Always carries the current status name, which is how receivers tell one failure kind from
	 * another. Filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();

		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(ShoutcastradioPlaylistManager.EXTRA_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(ShoutcastradioPlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * These helpers read the persisted status rather than the field, so they still report the last
	 * stored value after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created before any intent is handled, because every broadcast path depends on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// A pending or running loader is cancelled unless a save is under way, so a write in
		// progress is allowed to finish. A pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String filename = null;
		long maxAgeInMilliseconds;

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);

				// Without an explicit extra, the age limit is 86,400,000 ms. createLoadIntent
				// always supplies 0 instead.
				maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);

				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);

					// Checked after the read returns, because a cancel only flips flags from the
					// main thread. Even a successfully read playlist is discarded here, with
					// CANCELLED_LOADING and an error broadcast.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}

					else if (playlist == null) {
						// Sent when loadPlaylist returns null without a cancel, for example for a
						// stale or missing file. The status it carries lets receivers tell STALE
						// from NOT_FOUND or ERROR_LOADING.
						Intent notLoadedIntent = new Intent();

						notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

						notLoadedIntent.putExtra(ShoutcastradioPlaylistManager.EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);

						broadcastManager.sendBroadcast(notLoadedIntent);
					}
					else {
						if (playlist != null) {

							Intent loadedIntent = new Intent();

							loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Stored before broadcasting, so a receiver that calls
							// getLoadedPlaylist sees the new playlist.
							loadedPlaylist = playlist;
							AudioService.setPlaylist(playlist);

							loadedIntent.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);
							loadedIntent.putExtra(ShoutcastradioPlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);

							broadcastManager.sendBroadcast(loadedIntent);

						}
					}
				}
				else {
					// A null or empty filename fails at once with ERROR_LOADING. Only a non-null
					// filename is added to the error broadcast.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {

				Playlist playlist = null;
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from the static playlist. When no load has succeeded and
				// setLoadedPlaylist was never called, the request ends in ERROR_EXPANDING with no
				// playlist id.
				final Playlist originalPlaylist = loadedPlaylist;

				if (originalPlaylist != null) {
					String playlistId = originalPlaylist.id;

					// All four ids go straight to getStringArray, so each must name a string-array
					// resource. A missing extra yields 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this empty-string test. With the save flag set, that
					// save then fails in savePlaylist with ERROR_SAVING after the expanded
					// broadcast has gone out.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					}

					else if (originalPlaylist != null) {

						Resources resources = getResources();

						if (resources != null) {

							expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);

							if (expander != null) {

								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);

								// The expander starts from the original playlist's track arrays.
								// It then receives the resource arrays through withTrackData
								// before build returns the new playlist.
								expander.files = originalPlaylist.files;
								expander.titles = originalPlaylist.titles;
								expander.descriptions = originalPlaylist.descriptions;
								expander.trackTypes = originalPlaylist.trackTypes;

								playlist = expander.withTrackData(files, titles, descriptions, trackTypes).build();
							}
							
						}
					}

					// Checked after build, because onStartCommand may cancel the expander while
					// the build is running.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}

					else if (playlist != null) {
						
						// The status becomes EXPANDED before AudioService is updated. The static
						// playlist is then replaced, so later expand and save requests work from
						// the expanded version.
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.updatePlaylist(playlist);

						if (playlist != null) {

							Intent expandedIntent = new Intent();

							expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							loadedPlaylist = playlist;

							expandedIntent.putExtra(ShoutcastradioPlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);

							broadcastManager.sendBroadcast(expandedIntent);
						}
						
						// The save runs after the expanded broadcast, so the stored status ends as
						// SAVED or ERROR_SAVING rather than EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
					

					else {
						
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}

				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {                       
				// savePlaylist sets SAVING again when its inputs are valid. With no loaded
				// playlist or no filename, the request ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(loadedPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect even while the
	 * worker is busy with an earlier request. super still queues the cancel intent, and
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}
				// Called without a start id, stopSelf stops the service even if other requests are
				// still queued. onDestroy then checks the loader and expander again.
				stopSelf();			}

		}

		return super.onStartCommand(intent, flags, startId);
	}
}
