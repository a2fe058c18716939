/*
 * Runs playlist load, expand and save requests one at a time on a background worker, each arriving
 * as an intent whose action picks the branch. Each step's outcome goes into an in-memory status
 * and into shared preferences, so other components can query it through the static helpers without
 * holding a service instance. Results go out as local broadcasts carrying the filename, playlist
 * id or status name, while the last loaded or expanded playlist is kept in a static field that
 * later expand and save requests read. Cancel requests are handled on the main thread in
 * onStartCommand, marking the current loader and expander so the worker's checks after each step
 * report the cancellation.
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

public class PlaylistManager extends IntentService {
	static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579211166_7e3b3d419c_7244fe2323"
			+ ".PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/**
	 * 24 × 60 × 60 × 1000; the maximum age used when a load intent carries no age extra.
	 */
	private static final long MILLISECS_IN_DAY = 86400000;
	private static final String SP_TAG = "com.jalretor.del.ecuador.Shoutcastradio_1579211166_7e3b3d419c_7244fe2323"
			+ ".PlaylistManager";
	private static final String SP_KEY_STATUS = "STATUS";
	/**
	 * Volatile because onStartCommand and onDestroy touch the loader and expander on the main
	 * thread while the worker uses them; the loader field also holds the writer during a save.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel request and never cleared within one service instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;
	/**
	 * Latest loaded or expanded playlist, read by expand and save requests and replaced just
	 * before each load or expand broadcast goes out.
	 */
	private static Playlist sharedPlaylist;
	private LocalBroadcastManager broadcastManager;

	public PlaylistManager() {
		super("Shoutcastradio_1579211166_7e3b3d419c_7244fe2323_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only the in-memory status is reset; the persisted value keeps what the last instance
		// wrote until setStatus runs.
		status = PlaylistStatus.UNKNOWN;
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, 
				PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a load from this intent
		// is never reported as STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	@Override
	public void onDestroy() {
		// The loader field also holds the writer during a save, so it is not marked cancelled
		// while saving.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is absent.
				final long maxAge = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_DAY);

				Playlist p = null;
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					p = loadPlaylist(filename, maxAge);

					// Cancellation shows up through the flag or through a loader or expander that
					// onStartCommand marked as cancelled.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						broadcastPlaylistLoaded(p, filename);
					} else {
						// Reached for stale, missing or failed reads; the status name in the
						// broadcast tells receivers which.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist from the last load, expand or setSharedPlaylist
				// call; without one the request ends with ERROR_EXPANDING.
				final Playlist p = sharedPlaylist;
				final String playlistId;

				Playlist q = null;

				if (p != null) {
					playlistId = p.id;

					final int fileNamesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent
							.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent
							.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String playlistSavePath = intent
							.getStringExtra(EXTRA_FILENAME);

					// Only the empty string is excluded here; a null path with the flag set still
					// reaches savePlaylist, which then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !""
							.equals(playlistSavePath)
							&& intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
					} else if (p != null) {
						final Resources r = getResources();
						if (r != null) {
							expander = new Playlist.PlaylistExpander(
									p.id, p.name);
							if (expander != null) {
								final String[] fileNames = r
										.getStringArray(fileNamesResId);
								final String[] titles = r
										.getStringArray(titlesResId);
								final String[] descriptions = r
										.getStringArray(descriptionsResId);
								final String[] trackTypes = r
										.getStringArray(trackTypesResId);
								// The source playlist's index, shuffle, repeat and position values
								// are copied into the expander before expanding.
								expander.currentIndex = p.currentIndex;
								expander.shuffleMode = p.shuffleMode;
								expander.repeatMode = p.repeatMode;
								expander.position = p.position;
								q = expander
										.expand(fileNames, titles,
												descriptions, trackTypes)
										.toPlaylist();
							}
						}
					}

					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported above.
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (q == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is told first; the broadcast then replaces sharedPlaylist
						// with q, so receivers read the expanded list.
						AudioService.onPlaylistExpanded(q);
						broadcastPlaylistExpanded(q);

						if (saveAfterExpanding) {
							savePlaylist(q, playlistSavePath);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever sharedPlaylist holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				final Playlist newPlaylist = sharedPlaylist;
				savePlaylist(newPlaylist, intent
						.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) 
			{
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// This runs on the main thread before the intent joins the worker queue, so a load
				// or expansion already in progress can see it.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(final String pathToFile,
			final long maxAge) {
		Playlist p = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before reading, so the age is measured from when the request
				// started.
				final long now = System.currentTimeMillis();
				// A local copy keeps every check below on the loader this call created, even if
				// the field is replaced.
				final Playlist.PlaylistLoader loader = this.loader;
				loader.read(this, pathToFile);
				// A cancelled or failed read leaves p null; a failed one sets ERROR_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: maxAge 86400000 and a timestamp 25 hours old give an age of
					// 90000000, so the status becomes STALE and p stays null; a timestamp in the
					// future gives a negative age and is also STALE.
					final long age = now - loader.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return p;
	}

	private void savePlaylist(final Playlist p, final String pathToFile) {
		boolean error = false;

		if (p == null || pathToFile == null || "".equals(pathToFile)) {
			error = true;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The playlist is wrapped in a loader that does the writing; keeping it in the field
			// means a cancel request marks this writer too.
			loader = new Playlist.PlaylistLoader(p);
			if (loader != null) {
				try {
					loader.write(this, pathToFile);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(pathToFile);
				} catch (final IOException e) {
					e.printStackTrace();
					error = true;
				}
			}
		}

		// A null playlist, an empty or null path and a failed write all end here, and the path
		// goes into the broadcast only when it is non-null.
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(pathToFile, null);
		}
	}

	private void broadcastPlaylistLoaded(final Playlist p,
			final String filename) {
		if (p != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// sharedPlaylist is set before the broadcast, so receivers that call getSharedPlaylist
			// see the new list.
			sharedPlaylist = p;
			AudioService.onPlaylistLoaded(p);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, p.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(final Playlist p) {
		if (p != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			sharedPlaylist = p;
			intent.putExtra(EXTRA_PLAYLIST_ID, p.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastError(final String filename,
			final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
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

	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(SP_KEY_STATUS, status);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		// Mode 0 is MODE_PRIVATE; commit returns only after the write to storage finishes.
		final SharedPreferences sp = getSharedPreferences(SP_TAG, 0);
		if (sp != null) {
			final SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				e.putString(key, status.name());
				e.commit();
			}
		}
	}

	/**
	 * Reads the persisted status, so it works from any component without a service instance, and
	 * gives UNKNOWN when nothing was ever stored.
	 */
	static PlaylistStatus getStatus(final ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences sp = c.getSharedPreferences(SP_TAG, 0);
		if (sp != null && sp.contains(SP_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(sp.getString(SP_KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper cw) {
		final PlaylistStatus ps = getStatus(cw);
		return ps == PlaylistStatus.LOADING
				|| ps == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper cw) {
		final PlaylistStatus ps = getStatus(cw);
		return ps == PlaylistStatus.SAVING
				|| ps == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	static void setSharedPlaylist(final Playlist playlist) {
		sharedPlaylist = playlist;
	}
}
