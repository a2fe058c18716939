/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a saved playlist and keeps it
 * only if it is fresh enough, EXPAND builds a full playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a file. Results go out as local
 * broadcasts, and each status change is written to private shared preferences so the static
 * helpers can read it from any context. The static currentPlaylist carries results between
 * intents. CANCEL is caught in onStartCommand on the main thread, ahead of the queue, and flags
 * the running loader or expander.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578885262_238e5f507a_8ff38afb7d_PlaylistManager extends IntentService {
	/**
	 * Private preferences file where saveStatus stores the last status name under
	 * PREFS_ATTR_STATUS and getStatus reads it back.
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578885262_238e5f507a_8ff38afb7d.PlaylistManager";
	private static final String PREFS_ATTR_STATUS = "STATUS";

	/**
	 * Extra keys use a prefix that differs from ACTION_PREFIX, so senders and receivers must use
	 * these constants rather than build keys from the action prefix.
	 */
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

	/**
	 * Static, so it outlives a single service instance: set by the loaded and expanded broadcasts
	 * and by setCurrentPlaylist, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and not cleared anywhere here, so once set, every later LOAD or
	 * EXPAND handled by this instance reports a cancellation.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578885262_238e5f507a_8ff38afb7d.PlaylistManager.";

	/**
	 * Receivers build the broadcast action names from this, since each one is this prefix plus
	 * "broadcast." and a name.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	public Shoutcastradio_1578885262_238e5f507a_8ff38afb7d_PlaylistManager() {
		// The string names the worker thread that IntentService creates.
		super("Shoutcastradio_1578885262_238e5f507a_8ff38afb7d_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created once per service instance; every broadcast method sends through it, so receivers
		// must register with LocalBroadcastManager in the same process.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// A loader is left alone while status is SAVING so that destroying the service does not
		// abort a file write in progress; a loader that is loading is flagged cancelled instead.
		if ((this.status != PlaylistStatus.SAVING) &&
				(this.loader != null) &&
				(this.loader.isLoading() || this.loader.isSaving())) {
			this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}

		// Only a pending or running expander is cancelled; a finished one keeps its state.
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// This triggers each time a new "request" is delivered to a service that is already running.

		if (intent != null) {
			final String action = intent.getAction();

			// Handled here rather than in onHandleIntent because that method takes intents one at
			// a time, so a CANCEL there would wait behind the load or expansion it is meant to
			// stop.
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;

				if (this.loader != null) {
					this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}

				if (this.expander != null) {
					this.expander.cancel();
				}

				// The CANCEL intent is still passed to super below, so it is queued and reaches
				// onHandleIntent, where it is ignored.
				this.stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as always fresh, so the
	 * saved playlist is used whatever its timestamp.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578885262_238e5f507a_8ff38afb7d_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// NB: This runs on a separate (service) thread (as opposed to the main UI thread).

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is one day (86400000 ms); intents from
				// createLoadIntent carry 0 instead.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A null or empty filename fails at once with ERROR_LOADING, and no load is
				// attempted.
				if ((filename == null) || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = this.loadPlaylist(filename, maxAge);

					// Any cancel signal, whether the CANCEL flag, the loader or an expander left
					// from an earlier EXPAND, turns the result into CANCELLED_LOADING even when a
					// playlist was read.
					if (!this.cancelled &&
							((this.loader == null) || !this.loader.isCancelled()) &&
							((this.expander == null) || !this.expander.isCancelled())) {

						if (loadedPlaylist != null) {
							// AudioService is told first; broadcastPlaylistLoaded then stores the
							// playlist as currentPlaylist before sending.
							AudioService.onPlaylistLoaded(loadedPlaylist);
							this.broadcastPlaylistLoaded(filename, loadedPlaylist);
						} else {
							// The status sent here is whatever loadPlaylist set, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							this.broadcastPlaylistNotLoaded(filename);
						}
					} else {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);

				Playlist expandedPlaylist = null;
				// Read once into a local, so a concurrent setCurrentPlaylist cannot swap the
				// source partway through.
				final Playlist sourcePlaylist = currentPlaylist;

				if (sourcePlaylist != null) {
					final String sourcePlaylistId = sourcePlaylist.id;

					// Each id names a string-array resource, and the four arrays are passed to
					// addTracks together.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, since "".equals(null) is false, and
					// savePlaylist then rejects it with ERROR_SAVING.
					boolean saveOnceExpanded = (!"".equals(saveAsFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A pending cancel is checked before any resources are read, and the method
					// returns without building anything.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						Resources resources = this.getResources();

						if (resources != null) {
							// Stored in the field so that CANCEL and onDestroy can reach the
							// expander while addTracks runs.
							this.expander = new PlaylistExpander(
									sourcePlaylist.id,
									sourcePlaylist.title);

							if (this.expander != null) {
								final String[] filenames_ruby = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);

								// The local keeps this run on the same expander even if the field
								// is replaced meanwhile.
								final PlaylistExpander playlistExpander = this.expander;
								// Metadata is copied from the source onto the expander before any
								// tracks are added.
								playlistExpander.description = sourcePlaylist.description;
								playlistExpander.artwork = sourcePlaylist.artwork;
								playlistExpander.author = sourcePlaylist.author;
								playlistExpander.genre = sourcePlaylist.genre;

								expandedPlaylist = playlistExpander.addTracks(
										filenames_ruby,
										titles,
										descriptions,
										trackTypes).build();
							}
						}
					}

					// Cancellation wins over a built result: if the expander was cancelled during
					// addTracks, the expanded playlist is neither stored nor broadcast.
					if ((this.expander != null) && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, sourcePlaylistId);

					} else if (expandedPlaylist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist here, before the broadcast swaps
						// currentPlaylist for the expanded one.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						this.broadcastPlaylistExpanded(expandedPlaylist);

						// Saving runs only after the expansion broadcast, so the persisted status
						// moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveOnceExpanded) {
							this.savePlaylist(expandedPlaylist, saveAsFilename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, sourcePlaylistId);
					}
				} else {
					// There is no current playlist to expand, so the error carries neither a
					// filename nor an id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at this moment; a null playlist or an empty
				// filename ends in ERROR_SAVING.
				this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}

	/** Load the specified playlist, if it's available.
	 * NB: Don't start another thread since this method relies on running in a service thread. */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		boolean fresh = false;

		this.loader = new PlaylistLoader();
		if (this.loader != null) {
			try {
				// Start the load.
				// NB: this will use the current thread, ie this service IntentService's thread.
				final long now = System.currentTimeMillis();
				this.loader.load(this, filename);

				// A load that was cancelled without failing sets no status here, which leaves
				// LOADING, and returns null.
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					final long age = (now - this.loader.timestamp);
					// Age is measured from a time taken before the load started. Example: with
					// maxAge 86400000 and a timestamp 90000000 ms old, the result is STALE and
					// null; with maxAge 0 any age is fresh. A future timestamp gives a negative
					// age, which is fresh only when maxAge is 0 or less.
					fresh = (maxAge <= 0) || ((age >= 0) && (age <= maxAge));

					if (fresh) {
						// Only a fresh playlist is built; a stale one returns null, which the
						// caller reports as not loaded.
						playlist = this.loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				} else if (this.loader.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException fileNotFoundException) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ioException) {
				ioException.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Replaces the loader field with a saving loader, so onDestroy sees it while status is SAVING
	 * and leaves it running. Success sends PLAYLIST_SAVED; a null playlist, a null or empty
	 * filename, or an IOException sends ERROR with ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		boolean saved = false;

		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new PlaylistLoader(playlist);
			try {
				this.loader.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);
				this.broadcastPlaylistSaved(filename);
				saved = true;
			} catch (final IOException ioException) {
				ioException.printStackTrace();
			}
		}

		if (!saved) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending so a receiver calling getCurrentPlaylist sees the new playlist; a
			// null playlist sends nothing and leaves it unchanged.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			this.broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(final Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before the send, as in the loaded case, so receivers of EXPANDED read the
			// expanded playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			this.broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Playlist wasn't loaded, perhaps because it's older than maxAge.
	 */
	private void broadcastPlaylistNotLoaded(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell STALE apart from NOT_FOUND or ERROR_LOADING.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Filename and id are added only when they are non-null, so receivers must treat both extras
	 * as optional; the status name says which step failed.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());

		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Each status change is persisted at once, so getStatus, called from another component,
	 * reflects it.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		this.status = newStatus;
		this.saveStatus(PREFS_ATTR_STATUS, this.status);
	}

	/**
	 * Reads the last persisted status and defaults to UNKNOWN when none was stored; the stored
	 * name must match a PlaylistStatus constant, because valueOf throws otherwise.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREFS_ATTR_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_ATTR_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * These checks read the persisted value, so they report the last status written even after the
	 * service has stopped.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private void saveStatus(final String name, final PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(name, status.name());
				// commit writes synchronously on the worker thread, so the value is stored before
				// the next step runs.
				prefsEditor.commit();
			}
		}
	}
}
