/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a playlist file, EXPAND builds
 * a larger playlist from the current one plus track arrays held in string-array resources, and
 * SAVE writes the current playlist to a file. Results go out as local broadcasts carrying a status
 * name, filename or playlist id, and each status is also persisted in shared preferences so the
 * static readStatus helpers can report it. The current playlist lives in a static field that LOAD
 * and EXPAND replace and SAVE reads, so EXPAND and SAVE only have something to work on after a
 * successful LOAD or a setCurrentPlaylist call. A CANCEL intent is caught in onStartCommand on the
 * main thread, where it flags cancellation and cancels the active loader or expander.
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

public class Shoutcastradio_Audio_PlaylistManager extends IntentService {
	/**
	 * Static, so the current playlist outlives each service instance, which stops once its queue
	 * is empty; it is read and replaced through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist sharedPlaylist = null;
	/**
	 * The loader and expander are written on the worker thread and read by onStartCommand and
	 * onDestroy on the main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set only by a CANCEL intent; it is checked after loading and before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status, kept in step with the persisted value by setStatus and
	 * used for the STATUS extra of broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Builds a LOAD intent for the given file; the max age of 0 turns off the staleness check in
	 * loadPlaylist, so a file of any age is accepted.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.action.LOAD", null, context, Shoutcastradio_Audio_PlaylistManager.class);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	public Shoutcastradio_Audio_PlaylistManager() {
		super("Shoutcastradio_1578885360_8b8f5d3203_959f10a591_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// Without the extra, max age defaults to 86400000 ms, which is one day.
				final long maxAge = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist loadedPlaylist = this.loadPlaylist(filename, maxAge);
					// A CANCEL may arrive from the main thread while loading, so the flag and both
					// workers' own cancel state are checked before any result is published.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.sendErrorBroadcast(filename, null);
						return;
					}
					// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
					// ERROR_LOADING.
					if (loadedPlaylist == null) {
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory("android.intent.category.DEFAULT");
						notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
						notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
						this.broadcastManager.sendBroadcast(notLoadedIntent);
						return;
					}
					if (loadedPlaylist != null) {
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadedIntent.addCategory("android.intent.category.DEFAULT");
						// The shared playlist is replaced before AudioService and broadcast
						// receivers are told, so a receiver calling getCurrentPlaylist sees the
						// new one.
						Shoutcastradio_Audio_PlaylistManager.sharedPlaylist = loadedPlaylist;
						AudioService.onPlaylistLoaded(loadedPlaylist);
						loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
						loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
						this.broadcastManager.sendBroadcast(loadedIntent);
						return;
					}
				} else {
					// A null or empty filename fails at once with ERROR_LOADING and an error
					// broadcast carrying no playlist id.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.sendErrorBroadcast(filename, null);
					return;
				}
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the shared playlist; EXPAND needs one already loaded, otherwise it
				// falls through to ERROR_EXPANDING below.
				Playlist current = Shoutcastradio_Audio_PlaylistManager.sharedPlaylist;
				if (current != null) {
					final String playlistId = current.id;
					final int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename with the save flag set still
					// asks to save, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expanded = null;
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendErrorBroadcast(null, current.id);
						return;
					} else if (current != null) {
						final Resources resources = this.getResources();
						if (resources != null) {
							// The expander is stored in the field before its long work, so a
							// CANCEL or onDestroy on the main thread can reach it and call cancel.
							this.expander = new Playlist.PlaylistExpander(current.id, current.title);
							if (this.expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								final Playlist.PlaylistExpander expander = this.expander;
								// The expanded playlist keeps the current one's id, title, author,
								// description, category and image URL, while its tracks come from
								// the four resource arrays.
								expander.author = current.author;
								expander.description = current.description;
								expander.category = current.category;
								expander.imageUrl = current.imageUrl;
								expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked after build, since cancel may have been called on the expander while
					// addTracks or build ran.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendErrorBroadcast(null, playlistId);
						return;
					}
					// A null result, such as when getResources returned null, counts as an
					// expansion error.
					if (expanded == null) {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.sendErrorBroadcast(null, playlistId);
						return;
					}
					// EXPANDED is stored before AudioService is told, so a status query made from
					// that callback no longer reports EXPANDING.
					this.setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expanded);
					if (expanded != null) {
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						expandedIntent.addCategory("android.intent.category.DEFAULT");
						Shoutcastradio_Audio_PlaylistManager.sharedPlaylist = expanded;
						expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
						this.broadcastManager.sendBroadcast(expandedIntent);
					}
					// Saving happens after the expanded broadcast, and savePlaylist moves the
					// status on to SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						this.savePlaylist(expanded, filename);
					}
					return;
				}
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
				this.sendErrorBroadcast(null, null);
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.action.SAVE".equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; a null playlist or filename ends in
				// ERROR_SAVING inside savePlaylist.
				this.savePlaylist(Shoutcastradio_Audio_PlaylistManager.sharedPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
				return;
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on the main thread as each start intent arrives, before it is queued, so CANCEL can
		// stop work the worker thread is busy with; the intent is still passed to super, and
		// onHandleIntent ignores CANCEL.
		if (intent != null && "com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			if (this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader is left alone while the status is SAVING, so stopping the service does not mark
		// a save's loader cancelled; a pending or running expander is cancelled.
		if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Reads the persisted status so other components can query progress without the service; it
	 * gives UNKNOWN when nothing is stored, and valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager", 0);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	/**
	 * Common prefix of the action and broadcast names this class uses.
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.";
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		// An expansion counts as loading.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		// An expansion also counts as saving, since EXPAND may end with a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns null on cancel, failure, staleness or I/O error. All but a cancel set a status of
	 * their own.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// The clock is read once before loading, and the playlist's age is measured from
				// that instant.
				final long currentTimeMillis = System.currentTimeMillis();
				this.loader.load(this, filename);
				// A cancel sets no status, so the status stays LOADING until onHandleIntent
				// reports CANCELLED_LOADING.
				if (this.loader.isCancelled()) {
					return null;
				}
				if (this.loader.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				// A positive max age rejects playlists that are older or dated in the future.
				final long age = currentTimeMillis - this.loader.timestamp;
				// With maxAge 86400000 and a timestamp 90000000 ms before now, age is 90000000 and
				// the playlist is STALE; a timestamp 5 ms in the future gives age -5, also STALE.
				if (maxAge > 0L && (age < 0L || age > maxAge)) {
					this.setStatus(PlaylistStatus.STALE);
					return null;
				}
				final Playlist sharedPlaylist = this.loader.getPlaylist(this);
				this.setStatus(PlaylistStatus.FRESH);
				return sharedPlaylist;
			} catch (FileNotFoundException ex) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.sendErrorBroadcast(filename, null);
			return;
		}
		this.setStatus(PlaylistStatus.SAVING);
		// The playlist is wrapped in a new loader held in the field, so onStartCommand and
		// onDestroy can see it; onDestroy skips cancelling it while the status is SAVING.
		this.loader = new Playlist.PlaylistLoader(playlist);
		if (this.loader == null) {
			return;
		}
		try {
			this.loader.save(this, filename);
			this.setStatus(PlaylistStatus.SAVED);
			this.sendSavedBroadcast(filename);
		} catch (IOException ex) {
			ex.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.sendErrorBroadcast(filename, null);
		}
	}

	static Playlist getCurrentPlaylist() {
		return Shoutcastradio_Audio_PlaylistManager.sharedPlaylist;
	}

	static void setCurrentPlaylist(final Playlist sharedPlaylist) {
		Shoutcastradio_Audio_PlaylistManager.sharedPlaylist = sharedPlaylist;
	}

	private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager", 0);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString(key, playlistStatus.name());
				// commit writes synchronously, so a readStatus call made right after setStatus
				// returns sees the new value.
				edit.commit();
			}
		}
	}

	private void setStatus(final PlaylistStatus status) {
		// Updates the in-memory status and persists it under the STATUS key that readStatus reads.
		this.saveStatus("STATUS", this.status = status);
	}

	private void sendSavedBroadcast(final String filename) {
		final Intent intent = new Intent();
		intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Error broadcasts carry the current status name; filename and playlist id are added only when
	 * not null, so receivers must allow either to be absent.
	 */
	private void sendErrorBroadcast(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578885360_8b8f5d3203_959f10a591.PlaylistManager.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.broadcastManager.sendBroadcast(intent);
	}

}
