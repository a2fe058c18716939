/*
 * Runs playlist work on the IntentService worker thread: it loads a saved playlist from a file,
 * expands the current playlist with tracks from string-array resources, and saves the current
 * playlist to a file. Each step records a PlaylistStatus in a volatile field and in shared
 * preferences, so static helpers such as getStatus and isExpanding can report progress to other
 * components through a ContextWrapper. Results go out as local broadcasts carrying the filename,
 * the playlist id or the status name. A successful load or expansion also notifies AudioService
 * and replaces the static currentPlaylist, which later expand and save intents read. A cancel
 * intent is handled in onStartCommand on the main thread, because onHandleIntent processes queued
 * intents one at a time and would only see it after the current operation.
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

/**
 * A background {@link IntentService} for loading, expanding and saving playlists.
 */
public class Shoutcastradio_1579150891_416463ebb0_5582b3cee0_PlaylistManager extends IntentService {

	/**
	 * Request actions dispatched in onHandleIntent; ACTION_CANCEL takes effect in onStartCommand
	 * instead.
	 */
	public static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager.action.CANCEL";

	/**
	 * Result actions sent only through LocalBroadcastManager, so receivers must register with it
	 * and not with a Context.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager.broadcast.ERROR";

	/**
	 * Intent extra keys; unlike the action strings, they do not share the prefix returned by
	 * getActionPrefix.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Key inside the PREFS_NAME preferences file that holds the name() of the last status set.
	 */
	private static final String PREFS_STATUS = "STATUS";
	public static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager";

	/** Status of this {@link Shoutcastradio_1579150891_416463ebb0_5582b3cee0_PlaylistManager}. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** The playlist which is currently loaded. */
	private static Playlist currentPlaylist = null;

	/** Local broadcast manager. */
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/** The active playlist Loader. */
	private volatile Playlist.PlaylistLoader loader;

	/** The active playlist Expander. */
	private volatile Playlist.PlaylistExpander expander;

	/** Set when a cancel request is received. Prevents further operations. */
	private volatile boolean cancelled = false;

	/**
	 * Creates the service; the name is used for the worker thread.
	 */
	public Shoutcastradio_1579150891_416463ebb0_5582b3cee0_PlaylistManager() {
		super("Shoutcastradio_1579150891_416463ebb0_5582b3cee0_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check, because loadPlaylist tests maxAgeMilliSecs >
	 * 0; an intent without this extra gets the one-day default instead.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579150891_416463ebb0_5582b3cee0_PlaylistManager.class);
		intent.putExtra(Shoutcastradio_1579150891_416463ebb0_5582b3cee0_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Shoutcastradio_1579150891_416463ebb0_5582b3cee0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
				0L);
		return intent;
	}

	/**
	 * Reads the persisted status rather than the service field, so it works without a running
	 * service. It returns UNKNOWN when the key is absent. putStatusPreference stores
	 * status.name(), which valueOf maps back to the enum constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

		if (prefs != null) {
			if (prefs.contains(PREFS_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Common prefix of every ACTION_ and BROADCAST_ string, but not of the EXTRA_ keys.
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1579150891_416463ebb0_5582b3cee0.PlaylistManager.";
	}

	/**
	 * The playlist is held in a static field, so it outlives a single service instance;
	 * ACTION_EXPAND and ACTION_SAVE operate on it.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns null when the load is cancelled, fails or finds a stale copy. The status then says
	 * which, except that a cancelled loader leaves the caller's status unchanged.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {

		Playlist playlist = null;

		// Keeps the loader in the field so that onStartCommand and onDestroy can mark it CANCELLED
		// while load runs.
		if ((this.loader = new Playlist.PlaylistLoader()) != null) {
			try {

				// Load the playlist.
				final long start = System.currentTimeMillis();
				this.loader.load(this, filename);

				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {

					// Age of the saved playlist, measured from the start of loading.
					final long playlistLoadTime = start - this.loader.timestamp;
					// Example: with maxAge 86400000, start 1000000000 and timestamp 900000000, the
					// age is 100000000, which exceeds maxAge, so the result is STALE. A negative
					// age, meaning the timestamp is later than the start, also counts as stale. A
					// maxAge of 0 or less accepts any age.
					if (maxAgeMilliSecs > 0 && (playlistLoadTime < 0 || playlistLoadTime > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Create a playlist using the loaded data.
						playlist = this.loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (this.loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (final FileNotFoundException f) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Updates the field and the preferences together, so in-service reads and getStatus callers
	 * agree.
	 */
	private void setStatus(final PlaylistStatus status) {

		this.status = status;
		putStatusPreference(PREFS_STATUS, status);
	}

	/**
	 * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an error
	 * broadcast. Success returns early after the SAVED broadcast. The save replaces this.loader
	 * with a loader wrapping the playlist. Because the status is SAVING, onDestroy leaves that
	 * loader alone.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null) {
				return;
			}
			try {
				this.loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent loadIntent = new Intent();
		loadIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		this.broadcaster.sendBroadcast(loadIntent);
	}

	/**
	 * commit writes synchronously, so a getStatus call made after setStatus returns sees the new
	 * value.
	 */
	private void putStatusPreference(final String name, final PlaylistStatus status) {

		final SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, 0);

		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(name, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS carries the current status name, so one error action can report a failed load,
	 * expand, save or a cancellation. The filename and id are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent loadIntent = new Intent();
		loadIntent.setAction(BROADCAST_ERROR);
		loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			loadIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcaster.sendBroadcast(loadIntent);
	}

	static Playlist getCurrentPlaylist() {

		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status, so a value stays visible until the next setStatus
	 * call replaces it.
	 */
	static boolean isExpanding(final ContextWrapper context) {

		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; every broadcast method dereferences it.
		this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// The loader is skipped while SAVING, so only a pending or running load has its state
		// forced to CANCELLED on destroy.
		if (this.status != PlaylistStatus.SAVING && this.loader != null) {
			if (this.loader.isPending() || this.loader.isRunning()) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.expander != null) {
			if (this.expander.isPending() || this.expander.isRunning()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {

			Intent broadcastIntent;

			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is validated, so even a rejected request
				// passes through LOADING before ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				final long maxAgeMilliSecs = intent
						.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked after loadPlaylist returns and outranks its result,
					// so a playlist that finished loading is discarded if a cancel arrived
					// meanwhile.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled())
							|| (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {

						// Check whether the load was successful.
						if (playlist != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before the broadcast is sent, so receivers
							// calling getCurrentPlaylist get the newly loaded playlist.
							AudioService.onPlaylistLoaded(playlist);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcaster.sendBroadcast(broadcastIntent);
						}
						return;
					} else {
						// Reached when loadPlaylist returned null. EXTRA_STATUS tells receivers
						// whether the cause was STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						this.broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion works on whatever currentPlaylist holds, normally the result of an
				// earlier ACTION_LOAD or setCurrentPlaylist.
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = currentPlaylist;

				if (playlist != null) {

					final String playlistId = playlist.id;
					// A missing extra yields 0, which is not a valid resource id; getStringArray
					// would then throw Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename does not:
					// "".equals(null) is false, so saving stays on and savePlaylist then reports
					// ERROR_SAVING.
					final boolean saveAfter = (!"".equals(filename))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;
					// Set by a cancel that reached onStartCommand earlier; checked before any
					// resources are read.
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {

						final Resources resources = this.getResources();
						if (resources != null) {

							// Stored in the field so a cancel can reach the expander during
							// addTracks and build. The image and disk URLs are copied from the
							// source playlist so the expanded one keeps them.
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (this.expander != null) {

								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								this.expander.imageUrl = playlist.imageUrl;
								this.expander.altDiskUrl = playlist.altDiskUrl;
								this.expander.diskUrl = playlist.diskUrl;
								this.expander.downloadDiskUrl = playlist.downloadDiskUrl;
								// The four arrays come from the ids in the intent and are passed
								// in the order files, titles, descriptions, track types.
								expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancelled expander outranks a built result, so the playlist is neither
					// published nor saved.
					if ((this.expander != null) && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {

						// EXPANDED is stored first; when saveAfter holds, savePlaylist then moves
						// the status to SAVING and on to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

						// Check whether the expand is successful.
						if (expandedPlaylist != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast for the same reason as in the load
							// branch.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							this.broadcaster.sendBroadcast(broadcastIntent);
						}

						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {

						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist, whether it was loaded, expanded or set
				// directly.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on the main thread before the intent is queued, so it can cancel work running in
		// onHandleIntent. The cancelled flag remains set for this instance, and stopSelf ends it.
		// The super call still queues the cancel intent, which onHandleIntent ignores.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
