/*
 * An IntentService that loads, expands and saves a Playlist one intent at a time on its worker
 * thread and reports each outcome as a local broadcast. Every step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, so the static getStatus, isLoading, isSaving
 * and isExpanding helpers can read progress without binding to the service. A loaded or expanded
 * playlist is kept in a static field shared with callers through getCurrentPlaylist, and both
 * expand and save read that field, so a load or setCurrentPlaylist call must come first. Cancel
 * requests are caught in onStartCommand on the main thread, which flags the loader and expander
 * that the worker checks after each step.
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

public class Shoutcastradio_1578951129_b6f6643dbc_92270da964_PlaylistManager extends IntentService {
	// Constants --------------------------

	static final String NAME = "Shoutcastradio_1578951129_b6f6643dbc_92270da964_PlaylistManager";
	/**
	 * Preferences file that holds only the STATUS entry, so the last status outlives any one
	 * instance of the service.
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578951129_b6f6643dbc_92270da964.PlaylistManager";

	// Actions
	static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578951129_b6f6643dbc_92270da964.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578951129_b6f6643dbc_92270da964.PlaylistManager.action.SAVE";
	static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578951129_b6f6643dbc_92270da964.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578951129_b6f6643dbc_92270da964.PlaylistManager.action.CANCEL";

	// Broadcast action prefix
	public static String getActionPrefix() {
		// All five BROADCAST_ actions below are built by appending to this prefix.
		return "com.jalretor.del.ecuador.Shoutcastradio_1578951129_b6f6643dbc_92270da964.PlaylistManager.";
	}

	// Broadcasts
	static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

	// Broadcast data
	static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_MAX_AGE_MSECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

	/**
	 * setStatus stores the enum name under this key and getStatus turns it back with valueOf, so
	 * only PlaylistStatus names may be written here.
	 */
	private static final String STATUS_KEY = "STATUS";

	// Members ----------------------------

	// Playlist being managed
	private static Playlist currentPlaylist;

	// Status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The loader, expander and cancelled flag are volatile because the worker thread writes them
	 * in onHandleIntent while onStartCommand and onDestroy read and cancel them from the main
	 * thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	// Compatibility Library
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	// Methods ----------------------------

	public Shoutcastradio_1578951129_b6f6643dbc_92270da964_PlaylistManager() {
		super(NAME);

	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, which needs maxAgeMsecs > 0,
	 * and overrides the one-day default used when the extra is absent.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578951129_b6f6643dbc_92270da964_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MSECS, 0L);

		return i;
	}

	/**
	 * Returns null when the load was cancelled, failed, was stale, had no file or threw an
	 * IOException; status records which.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMsecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// The time is taken before loading, so age is measured from the start of the load.
				long now = System.currentTimeMillis();
				loader.load(this, filename);

				// On a cancel without failure, status stays LOADING and null is returned;
				// onHandleIntent then sees loader.isCancelled() and reports CANCELLED_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					// bail
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// check for stale files if necessary
					long age = now - loader.timestamp;

					// Example: with maxAgeMsecs 86,400,000 and a file stamped 90,000,000 ms before
					// now, age exceeds the limit and the result is STALE with null returned; a
					// timestamp in the future gives a negative age and is also STALE.
					if (maxAgeMsecs > 0 && (age < 0 || age > maxAgeMsecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (final FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the persisted value, so it works from any context while the service is stopped, and
	 * gives UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Save a playlist to a file.
	 *
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// must have a playlist and filename to save
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			// The error broadcast carries the filename as given, null included, and no playlist
			// id.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// The save goes through the loader field, which is why onDestroy skips cancelling the
		// loader while status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);

		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (final IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * commit() writes synchronously, so a getStatus call from another component sees the new value
	 * as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		// broadcastManager is set in onCreate, so every broadcast helper depends on onCreate
		// having run.
		broadcastManager.sendBroadcast(intent);
	}

	private void persistStatus(String prefId, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(prefId, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra takes the current status field, so callers call setStatus before
		// broadcastError, as each caller here does.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		// EXPANDING counts as both loading and saving, because an expand can end in a save.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left to finish; an expander that is pending or running is
		// cancelled regardless of status.
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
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

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the default is one day: 24 × 60 × 60 × 1000 =
				// 86,400,000 ms.
				long maxAgeMsecs = intent.getLongExtra(EXTRA_MAX_AGE_MSECS, 24L * 60L * 60L * 1000L); //one day

				if ((filename == null) || "".equals(filename)) {
					// Status goes LOADING then ERROR_LOADING, so watchers never see a stale
					// earlier value during this request.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMsecs);

				// ensure the load wasn't cancelled
				if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
					// Catches a cancel set by onStartCommand while loadPlaylist was running,
					// through the instance flag or the flagged loader.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);

					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is replaced before AudioService is told and the
						// broadcast goes out, so receivers and later expand or save requests see
						// the new playlist.
						currentPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// A local copy keeps one playlist for the whole expansion even if
				// setCurrentPlaylist replaces the static field meanwhile.
				final Playlist currentPlaylist = Shoutcastradio_1578951129_b6f6643dbc_92270da964_PlaylistManager.currentPlaylist;

				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

					return;
				}

				Playlist playlist = null;
				final String playlistId = currentPlaylist.id;

				// Missing extras default to 0, and Resources.getStringArray throws
				// NotFoundException for an id that does not exist, so all four ids must be
				// supplied.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a non-empty filename; a null filename still passes
				// here but savePlaylist then reports ERROR_SAVING.
				final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// ensure the expansion wasn't cancelled
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else {
					Resources resources = getResources();

					if (resources != null) {
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);

						if (expander != null) {
							final String[] newFiles = resources.getStringArray(filesResId);
							final String[] newTitles = resources.getStringArray(titlesResId);
							final String[] newDescriptions = resources.getStringArray(descriptionsResId);
							final String[] newTrackTypes = resources.getStringArray(trackTypesResId);

							// The expander is seeded with the current playlist's arrays before the
							// new resource arrays are passed to addTracks.
							expander.files = currentPlaylist.files;
							expander.titles = currentPlaylist.titles;
							expander.descriptions = currentPlaylist.descriptions;
							expander.trackTypes = currentPlaylist.trackTypes;

							playlist = expander.addTracks(newFiles, newTitles, newDescriptions, newTrackTypes).build();
						}
					}
				}

				// ensure the expansion wasn't cancelled
				if ((expander != null) && expander.isCancelled()) {
					// Catches a cancel from onStartCommand that arrived while addTracks and build
					// were running.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);

					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist before the static field is replaced
					// and the broadcast is sent.
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						Shoutcastradio_1578951129_b6f6643dbc_92270da964_PlaylistManager.currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}

					if (save) {
						// The save follows the expanded broadcast, so status then moves from
						// EXPANDED through SAVING to SAVED or ERROR_SAVING.
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever the shared static playlist holds; a null playlist ends in
				// ERROR_SAVING.
				final Playlist playlist = Shoutcastradio_1578951129_b6f6643dbc_92270da964_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// currently handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// Runs on the main thread before the intent is queued, so the worker sees the
				// cancel while it is still busy with an earlier intent.
				cancelled = true;

				if (loader != null) {
					// mark the loader as cancelled
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// stopSelf leads to onDestroy, which cancels the loader and expander again if they
				// are still pending or running.
				this.stopSelf();
			}
		}

		// The super call queues the intent too, so a CANCEL intent also reaches onHandleIntent,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
