/*
 * Runs playlist load, expand and save requests one at a time on a background worker, picking the
 * work from the intent action, and reports results as local broadcasts. Each step records a
 * PlaylistStatus both in a volatile field and in shared preferences, so the static readStatus
 * helpers can answer from any Context without a running instance. Loading reads a file through a
 * PlaylistLoader and may reject it as stale. Expanding rebuilds the static currentPlaylist with
 * tracks from four string-array resources and can then save it. Cancel intents are caught in
 * onStartCommand on the main thread, which flags the loader, the expander and the cancelled field
 * that the worker checks.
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

public class Shoutcastradio_1579214441_be322da58f_8b9abc0c0d_PlaylistManager extends IntentService {

	/**
	 * Action names share this prefix, and the broadcast actions below extend it, so
	 * getActionPrefix lets receivers match the broadcasts too.
	 */
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579214441_be322da58f_8b9abc0c0d.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * 24 hours in milliseconds (24 × 3,600,000), used when a load intent carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579214441_be322da58f_8b9abc0c0d.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Shared by every instance and by callers through getCurrentPlaylist and setCurrentPlaylist;
	 * replaced on the worker thread after a successful load or expansion.
	 */
	private static Playlist currentPlaylist;

	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel these
	 * objects while onHandleIntent creates and uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and not cleared in this class, so once set, later loads in this
	 * instance report CANCELLED_LOADING, and later expansions of a non-null playlist report
	 * CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the last value written by setStatus; broadcastError and the not-loaded broadcast copy
	 * its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1579214441_be322da58f_8b9abc0c0d_PlaylistManager() {
		super("Shoutcastradio_1579214441_be322da58f_8b9abc0c0d_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted.
	 */
	static Intent buildLoadIntent(Context ctx, String filename) {

		Intent loadIntent = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1579214441_be322da58f_8b9abc0c0d_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return loadIntent;
	}

	/**
	 * Returns the playlist only when the load finished uncancelled and without failure and, if
	 * maxAge is positive, with an age from 0 to maxAge. Otherwise it returns null and leaves the
	 * reason in status (STALE, NOT_FOUND or ERROR_LOADING); for a cancelled load it leaves LOADING
	 * for onHandleIntent to replace.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {

		Playlist pl = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {

			try {

				long now = System.currentTimeMillis();

				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {

					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
					// age exceeds maxAge, so status becomes STALE and null is returned; an age of
					// 3,600,000 passes and the playlist is built.
					long age = now - loader.timestamp;

					// a negative age means the saved timestamp lies in the future
					if (maxAge > 0L && (age < 0L || age > maxAge))
						setStatus(PlaylistStatus.STALE);
					else {
						pl = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e) {
				// A missing file is told apart from other I/O failures; this catch must come
				// before the IOException one because FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return pl;
	}

	/**
	 * Reads the status that setStatus stored as an enum name, giving UNKNOWN when nothing has been
	 * stored yet; the static checks below build on it.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null && prefs.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Lets other classes replace the shared playlist that ACTION_EXPAND and ACTION_SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * Writes pl to filename through a PlaylistLoader wrapping it, moving status through SAVING to
	 * SAVED or ERROR_SAVING and broadcasting the result; a null playlist or a null or empty
	 * filename fails at once with an error broadcast.
	 */
	private void savePlaylist(Playlist pl, String filename) {

		if (pl == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {

			setStatus(PlaylistStatus.SAVING);

			// Reassigning loader means a cancel intent during the save flags this saving loader,
			// while onDestroy leaves it alone as long as status is SAVING.
			loader = new Playlist.PlaylistLoader(pl);

			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Every status change goes through here so the field and the stored preference stay in step,
	 * and other components see the change through readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * commit writes synchronously, so a readStatus call made right afterwards sees the new value.
	 */
	private void saveStatus(String key, PlaylistStatus value) {

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(key, value.name());
				ed.commit();
			}
		}
	}

	/**
	 * Carries the current status name, so callers must call setStatus first; filename and playlist
	 * id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcaster.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the stored status, so they reflect the last value any instance wrote, and
	 * they keep reporting LOADING, EXPANDING or SAVING until a later status is stored.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts stay inside the app process through LocalBroadcastManager, and the instance
		// must exist before onHandleIntent sends anything.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// The loader is left untouched while saving so a write in progress is not marked
		// cancelled; otherwise a pending or running loader is flagged cancelled, and any pending
		// or running expander is cancelled.
		if (status != PlaylistStatus.SAVING) {

			if (loader != null && (loader.isPending() || loader.isRunning())) {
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

			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A load intent without this extra uses the one-day default; buildLoadIntent
				// always passes 0, which disables the check.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {

					Playlist pl = loadPlaylist(filename, maxAge);

					// Any cancel signal, whether from the flag, the loader or an expander left by
					// an earlier expansion, turns the result into CANCELLED_LOADING even if a
					// playlist was read.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {

						if (pl != null) {

							if (pl != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced before the broadcast is sent, so
								// receivers that call getCurrentPlaylist get the new playlist.
								AudioService.onPlaylistLoaded(pl);
								currentPlaylist = pl;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
						}
						else {
							// Reached for STALE, NOT_FOUND, ERROR_LOADING, or a LOADING status
							// left by an unflagged outcome; EXTRA_STATUS tells receivers which.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on the shared playlist, so a load or setCurrentPlaylist must
				// have run first.
				Playlist pl = currentPlaylist;

				if (pl == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {

					String playlistId = pl.id;
					Playlist expanded = null;

					// Each extra must name a string-array resource: the 0 default is not a valid
					// resource id, and getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);

					// A null filename still passes this test, so with the flag set savePlaylist is
					// called and answers with ERROR_SAVING and an error broadcast; only an empty
					// string skips the save.
					boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.id);
						return;
					}
					else if (pl != null) {

						Resources resources = getResources();

						if (resources != null) {

							// The new playlist keeps the original id and title and copies author,
							// description, genre and image URL; only the tracks come from the
							// resource arrays.
							expander = new Playlist.PlaylistExpander(pl.id, pl.title);

							if (expander != null) {

								String[] urls = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								expander.author = pl.author;
								expander.description = pl.description;
								expander.genre = pl.genre;
								expander.imageUrl = pl.imageUrl;

								expanded = expander.addTracks(urls, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel arriving during addTracks or build wins over a successful result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expanded == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {

						setStatus(PlaylistStatus.EXPANDED);

						// Receives the expanded playlist; currentPlaylist switches to it
						// below.
						AudioService.onPlaylistExpanded(expanded);

						if (expanded != null) {

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}

						// Saving runs after the expanded broadcast, so receivers get
						// PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or an error.
						if (saveAfterExpanding)
							savePlaylist(expanded, filename);
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {

				// savePlaylist either sets SAVING again or replaces it with ERROR_SAVING when the
				// playlist or filename is missing.
				setStatus(PlaylistStatus.SAVING);

				Playlist pl = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(pl, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			String action = intent.getAction();

			// onStartCommand runs on the main thread while onHandleIntent may still be busy on the
			// worker, so cancellation is signalled here rather than waiting in the queue behind
			// the running request.
			if (ACTION_CANCEL.equals(action)) {

				cancelled = true;

				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				if (expander != null)
					expander.cancel();

				// stopSelf leads to onDestroy; the intent is still passed to super, and
				// onHandleIntent does nothing for ACTION_CANCEL.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
