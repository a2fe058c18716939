/*
 * Runs playlist load, expand and save jobs as an IntentService: onHandleIntent handles one queued
 * intent at a time on a worker thread, while onStartCommand acts on a cancel intent at once on the
 * main thread by flagging the running loader and expander. Each step records a PlaylistStatus both
 * in the volatile status field and in SharedPreferences, so the static readStatus, isLoading,
 * isExpanding and isSaving can report progress from any ContextWrapper. Results go out as local
 * broadcasts carrying the file name, playlist id or status. The static currentPlaylist links the
 * steps: LOAD sets it, EXPAND reads and replaces it, SAVE writes it out.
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

public class Shoutcastradio_1578880728_7e89036915_3c190e1993_PlaylistManager extends IntentService {

	/**
	 * Replaced by every load and save so onStartCommand and onDestroy, on the main thread, can
	 * mark the job in progress cancelled; volatile makes that write visible to the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;

	/**
	 * Created for each expand job; cancelled from onStartCommand or onDestroy.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Set by a cancel intent in onStartCommand and checked by the LOAD and EXPAND branches of
	 * onHandleIntent.
	 */
	private volatile boolean			cancelled;

	/**
	 * Last value written by updateStatus; broadcastError copies it into its STATUS extra, so
	 * callers must update it before broadcasting.
	 */
	private volatile PlaylistStatus	status	= PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * The trailing dot is stripped in readStatus and storeStatus to form the preferences file
	 * name.
	 */
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578880728_7e89036915_3c190e1993.PlaylistManager.";

	public static String getActionPrefix() { return ACTION_PREFIX; }

	private static final String ACTION_LOAD	= ACTION_PREFIX
															+ "action.LOAD";

	private static final String ACTION_EXPAND	= ACTION_PREFIX
																+ "action.EXPAND";

	private static final String ACTION_SAVE	= ACTION_PREFIX
															+ "action.SAVE";

	private static final String ACTION_CANCEL	= ACTION_PREFIX
																+ "action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED	= ACTION_PREFIX
																			+ "broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED	= ACTION_PREFIX
																					+ "broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED	= ACTION_PREFIX
																			+ "broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_SAVED	= ACTION_PREFIX
																			+ "broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_ERROR	= ACTION_PREFIX
																+ "broadcast.ERROR";

	private static final String EXTRA_FILENAME	= "com.jalretor.del.ecuador" + ".PlaylistManager.extra.FILENAME";

	private static final String EXTRA_PLAYLIST_ID	= "com.jalretor.del.ecuador" + ".PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID	= "com.jalretor.del.ecuador" + ".PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID	= "com.jalretor.del.ecuador" + ".PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID	= "com.jalretor.del.ecuador" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID	= "com.jalretor.del.ecuador" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_MAX_AGE_MILLISECS	= "com.jalretor.del.ecuador" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_SAVE_AFTER_EXPANDING	= "com.jalretor.del.ecuador" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS	= "com.jalretor.del.ecuador" + ".PlaylistManager.extra.STATUS";

	private static final String KEY_STATUS = "STATUS";

	/**
	 * Static so it outlives a single service instance and is reachable through getCurrentPlaylist;
	 * set after a successful load or expand, read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578880728_7e89036915_3c190e1993_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);

		// A max age of 0 turns off the staleness check in loadPlaylist, so a load built here
		// accepts a saved playlist of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist only if the loader neither failed nor was cancelled and, when
	 * maxAgeMillis > 0, the saved timestamp is within maxAgeMillis of now; otherwise null. A
	 * cancelled load returns null without changing status, leaving onHandleIntent to set
	 * CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader == null) return null;

		PlaylistStatus savedState;
		try {
			// Taken before load so the time spent reading the file does not count toward the age.
			long now = System.currentTimeMillis();
			playlistLoader.load(this, fileName);
			if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
				if (playlistLoader.hasFailed()) updateStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
			long age = now - playlistLoader.timestamp;
			// With maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age exceeds the
			// limit and the result is STALE; a timestamp later than now gives a negative age and
			// is treated as stale too.
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				updateStatus(PlaylistStatus.STALE);
				return null;
			}
			Playlist playlist = playlistLoader.getPlaylist(this);
			updateStatus(PlaylistStatus.FRESH);
			return playlist;
		} catch (FileNotFoundException e) {
			savedState = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
			savedState = PlaylistStatus.ERROR_LOADING;
		}
		updateStatus(savedState);
		return null;
	}

	/**
	 * Reads what storeStatus persisted and returns UNKNOWN when nothing is stored yet; valueOf
	 * throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// lastIndexOf finds the trailing dot, so the file name is ACTION_PREFIX without it;
		// storeStatus must derive the identical name or the two would use different files.
		SharedPreferences prefs = context.getSharedPreferences(
			ACTION_PREFIX.substring(0, 
				ACTION_PREFIX.lastIndexOf("."))
					, 0);
		if (prefs == null || !prefs.contains(KEY_STATUS)) return status;
		status = PlaylistStatus.valueOf(prefs
			.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	/**
	 * Keeps the field and the persisted copy in step, so broadcasts from this service and
	 * readStatus in other components agree.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(KEY_STATUS, status);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
			ACTION_PREFIX.substring(0, 
				ACTION_PREFIX.lastIndexOf("."))
					, 0);

		if (prefs == null) return;
		SharedPreferences.Editor ed = prefs.edit();
		if (ed == null) return;
		ed.putString(key, status.name());
		// commit writes synchronously, so a readStatus right after this returns the new value.
		ed.commit();
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }

	public Shoutcastradio_1578880728_7e89036915_3c190e1993_PlaylistManager() {
		super(Shoutcastradio_1578880728_7e89036915_3c190e1993_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left running, so destroying the service does not
		// abandon a file write midway; otherwise a loading or saving loader is flagged CANCELLED.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the branches never
	 * overlap; cancellation reaches them only through the volatile fields set in onStartCommand.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			updateStatus(PlaylistStatus.LOADING);
			Playlist playlist = null;
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Callers that omit the extra get an 86400000 ms (24 hour) limit.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
				86400000L);

			if (fileName == null || "".equals(fileName)) {
				updateStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}

			playlist = loadPlaylist(fileName, maxAge);

			// Checked after loading because a cancel can arrive while loadPlaylist runs, and a
			// cancelled loader left status at LOADING.
			if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || playlistExpander != null && playlistExpander.isCancelled()) {
				updateStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}

			if (playlist == null) {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries the failure reason: STALE, NOT_FOUND or ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

				broadcastManager.sendBroadcast(broadcastIntent);
				return;
			}

			if (playlist != null) {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Listeners are told and currentPlaylist is set before the broadcast, so receivers
				// calling getCurrentPlaylist see the new playlist.
				AudioService.onPlaylistLoaded(playlist);
				currentPlaylist = playlist;

				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

				broadcastManager.sendBroadcast(broadcastIntent);
			}

			return;
		}
		if (ACTION_EXPAND.equals(action)) {
			updateStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			// EXPAND builds on whatever LOAD or setCurrentPlaylist left here; without it the job
			// ends as ERROR_EXPANDING.
			Playlist initialPlaylist = currentPlaylist;
			if (initialPlaylist == null) {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String initialPlaylistId = initialPlaylist.id;
			// Missing ids default to 0, which is not a valid resource id, and
			// Resources.getStringArray throws NotFoundException for it, so callers must send all
			// four ids.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A null file name passes this test, so with the flag set savePlaylist still runs and
			// reports ERROR_SAVING; an empty name skips saving.
			final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			if (cancelled) {
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, initialPlaylist.id);
				return;
			} else if (initialPlaylist != null) {
				final Resources res = getResources();
				if (res != null) {
					// The expander is seeded with the current playlist's id and title, and its
					// description, author, category and image URL are copied over.
					playlistExpander = new Playlist.PlaylistExpander(initialPlaylist.id, initialPlaylist.title);

					if (playlistExpander != null) {
						final String[] files = res.getStringArray(filesResId);
						final String[] titles = res.getStringArray(titlesResId);
						final String[] descriptions = res.getStringArray(descriptionsResId);
						final String[] trackTypes = res.getStringArray(trackTypesResId);

						playlistExpander.description = initialPlaylist.description;
						playlistExpander.author = initialPlaylist.author;
						playlistExpander.category = initialPlaylist.category;
						playlistExpander.imageUrl = initialPlaylist.imageUrl;

						playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// A cancel from onStartCommand may land during addTracks or build, so it is checked
			// before the result is used.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, initialPlaylistId);
				return;
			}

			if (playlist != null) {
				updateStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(playlist);

				if (playlist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces the loaded one, so a later SAVE writes the
					// expanded version.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}

				// Saving runs on the same worker thread after the EXPANDED broadcast and sends its
				// own SAVED or ERROR broadcast.
				if (saveAfterExpanding) savePlaylist(playlist, fileName);
			} else {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, initialPlaylistId);
				return;
			}
			return;
		}
		if (ACTION_SAVE.equals(action)) {
			updateStatus(PlaylistStatus.SAVING);
			// Saves whatever currentPlaylist holds; null ends in ERROR_SAVING inside savePlaylist.
			Playlist playlist = currentPlaylist;
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, fileName);
			return;
		}
		if (ACTION_CANCEL.equals(action)) {
		}
	}

	/**
	 * Rejects a null playlist or a null or empty name with ERROR_SAVING; otherwise wraps the
	 * playlist in a new loader, kept in playlistLoader so a cancel can reach it, and broadcasts
	 * SAVED or ERROR.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		updateStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) return;
		try {
			playlistLoader.save(this, fileName);
			updateStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null) playlistExpander.cancel();
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading too.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * File name and playlist id are added only when non-null, so receivers must treat both extras
	 * as optional.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());

		if (fileName != null) {
			errorIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	private void broadcastPlaylistSaved(String fileName) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
