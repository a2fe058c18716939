/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file through a PlaylistLoader and checks its age, EXPAND fills the current playlist
 * with tracks from four string-array resources through a PlaylistExpander, and SAVE writes the
 * current playlist. After construction, status changes go through setStatus, which keeps the
 * status in a field and in SharedPreferences so other components can poll it with readStatus.
 * Results go out as local broadcasts and, on load or expand, to AudioService. The static
 * currentPlaylist links the actions, since EXPAND and SAVE work on whatever the last LOAD or
 * EXPAND stored. CANCEL is caught in onStartCommand, which flags the loader and expander the
 * worker is using.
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

public class Shoutcastradio_1578971926_741c67649d_4470be7df3_PlaylistManager extends IntentService {
	/**
	 * Shared by all instances and read through getCurrentPlaylist; LOAD and EXPAND replace it,
	 * EXPAND uses it as its source and SAVE writes it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced on each load or save, so onStartCommand and onDestroy reach the loader now in use;
	 * volatile because those run on the main thread while the worker thread writes it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Mirror of the persisted STATUS preference; sendErrorBroadcast and the not-loaded broadcast
	 * read this field, so it must be set before they are sent.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Set only by a CANCEL intent and never cleared, so it stays set for this service instance;
	 * LOAD and EXPAND check it to report a cancelled result.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	public Shoutcastradio_1578971926_741c67649d_4470be7df3_PlaylistManager() {
		super("Shoutcastradio_1578971926_741c67649d_4470be7df3_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}
	/**
	 * Builds a LOAD intent with a maximum age of 0, which loadPlaylist treats as no age limit, so
	 * the file is accepted however old.
	 */
	static Intent createLoadIntent(final Context context, final String input) {
		final Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578971926_741c67649d_4470be7df3_PlaylistManager.class);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", input);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	/**
	 * Returns null when the load is cancelled, fails, is stale or throws. A cancelled load leaves
	 * the status as the caller set it; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
		this.loader = new Playlist.PlaylistLoader();
		Playlist result;
		if (this.loader != null) {
			result = null;
			PlaylistStatus failure;
			try {
				// Time is taken before the load, so the age is measured from the start of the
				// load: a timestamp 5000 ms older than this gives an age of 5000.
				final long currentTimeMillis = System.currentTimeMillis();
				this.loader.load(this, fileName);
				if (this.loader.isCancelled() || this.loader.hasFailed()) {
					if (this.loader.hasFailed()) {
						this.setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				// With maxAgeMillis 86400000, an age of 3600000 passes and yields FRESH; an age of
				// 90000000, or a negative age from a timestamp later than the start time, yields
				// STALE.
				final long age = currentTimeMillis - this.loader.timestamp;
				// A non-positive maximum age accepts a playlist of any age
				if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
					final Playlist playlist = this.loader.getPlaylist(this);
					this.setStatus(PlaylistStatus.FRESH);
					return playlist;
				}
				this.setStatus(PlaylistStatus.STALE);
				return null;
			}
			catch (FileNotFoundException ex) {
				failure = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException ex2) {
				ex2.printStackTrace();
				failure = PlaylistStatus.ERROR_LOADING;
			}
			// Reached only from the two catch blocks: a missing file becomes NOT_FOUND and other
			// I/O failures ERROR_LOADING, and the method then returns null.
			this.setStatus(failure);
		}
		else {
			result = null;
		}
		return result;
	}
	private void savePlaylist(final Playlist playlist, final String fileName) {
		// A null playlist or a null or empty name fails before any loader is made, with
		// ERROR_SAVING and an error broadcast that carries the name only if it is not null.
		if (playlist == null || fileName == null || "".equals(fileName)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.sendErrorBroadcast(fileName, null);
			return;
		}
		this.setStatus(PlaylistStatus.SAVING);
		// The new loader wraps the playlist to save and replaces any loader left from an earlier
		// load; while the status is SAVING, onDestroy does not mark it cancelled.
		this.loader = new Playlist.PlaylistLoader(playlist);
		if (this.loader == null) {
			return;
		}
		try {
			this.loader.save(this, fileName);
			this.setStatus(PlaylistStatus.SAVED);
			this.sendSavedBroadcast(fileName);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.sendErrorBroadcast(fileName, null);
			return;
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, before any intent is handled, because every broadcast helper sends through it.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy() {
		// Only loads are cancelled on destroy: a loader running or pending while the status is
		// SAVING is not marked cancelled.
		if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is persisted first, so readStatus callers see the load in progress even
				// when the file name then proves to be null or empty.
				this.setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// A missing extra defaults to 86400000 ms, that is 24 hours; createLoadIntent
				// supplies 0 instead.
				final long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (fileName == null || "".equals(fileName)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.sendErrorBroadcast(fileName, null);
					return;
				}
				final Playlist loadedPlaylist = this.loadPlaylist(fileName, maxAgeMillis);
				// Cancellation wins over any result: even when loadPlaylist returned a playlist, a
				// CANCEL seen meanwhile reports CANCELLED_LOADING and the playlist is dropped.
				if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.sendErrorBroadcast(fileName, null);
					return;
				}
				// The STATUS extra tells receivers why no playlist came back: STALE, NOT_FOUND or
				// ERROR_LOADING.
				if (loadedPlaylist == null) {
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					notLoadedIntent.addCategory("android.intent.category.DEFAULT");
					notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
					notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
					this.broadcastManager.sendBroadcast(notLoadedIntent);
					return;
				}
				if (loadedPlaylist != null) {
					final Intent loadedIntent = new Intent();
					loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.broadcast.PLAYLIST_LOADED");
					loadedIntent.addCategory("android.intent.category.DEFAULT");
					// Stored before AudioService is told, so getCurrentPlaylist already returns it
					// during that call.
					Shoutcastradio_1578971926_741c67649d_4470be7df3_PlaylistManager.currentPlaylist = loadedPlaylist;
					AudioService.onPlaylistLoaded(loadedPlaylist);
					loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
					loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
					this.broadcastManager.sendBroadcast(loadedIntent);
					return;
				}
			}
			else if ("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the playlist left by the last LOAD or EXPAND; with none, it
				// falls through to the ERROR_EXPANDING broadcast after this block, carrying
				// neither file name nor id.
				final Playlist source = Shoutcastradio_1578971926_741c67649d_4470be7df3_PlaylistManager.currentPlaylist;
				if (source != null) {
					final String playlistId = source.id;
					final int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
					// Only the empty string counts as empty here: a null filename with
					// SAVE_AFTER_EXPANDING set still requests a save, which savePlaylist answers
					// with ERROR_SAVING.
					final boolean fileNameEmpty = "".equals(filename);
					final boolean saveRequested = intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					final boolean saveAfterExpanding = !fileNameEmpty && saveRequested;
					Playlist playlist = null;
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendErrorBroadcast(null, source.id);
						playlist = null;
						return;
					}
					else if (source != null) {
						final Resources resources = this.getResources();
						playlist = null;
						if (resources != null) {
							// Kept in the field so a CANCEL arriving during addTracks can reach
							// it; it takes id and title from the source, and the lines below copy
							// author, image, description and category.
							this.expander = new Playlist.PlaylistExpander(source.id, source.title);
							if (this.expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								final Playlist.PlaylistExpander expander = this.expander;
								expander.author = source.author;
								expander.image = source.image;
								expander.description = source.description;
								expander.category = source.category;
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked before the null test so a cancelled expansion reports
					// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendErrorBroadcast(null, playlistId);
						return;
					}
					if (playlist == null) {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.sendErrorBroadcast(null, playlistId);
						return;
					}
					if (playlist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						expandedIntent.addCategory("android.intent.category.DEFAULT");
						// The expanded playlist replaces the source, so a later SAVE intent writes
						// the expanded one.
						Shoutcastradio_1578971926_741c67649d_4470be7df3_PlaylistManager.currentPlaylist = playlist;
						expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						this.broadcastManager.sendBroadcast(expandedIntent);
						// With a save the status moves on from EXPANDED to SAVING and then to
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							this.savePlaylist(playlist, filename);
						}
					}
					return;
				}
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
				this.sendErrorBroadcast(null, null);
			}
			else {
				if ("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.action.SAVE".equals(action)) {
					this.setStatus(PlaylistStatus.SAVING);
					// Saves whatever currentPlaylist holds; when it is null, as before any LOAD,
					// the result is ERROR_SAVING and an error broadcast.
					this.savePlaylist(Shoutcastradio_1578971926_741c67649d_4470be7df3_PlaylistManager.currentPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
					return;
				}
				// Cancelling is handled in onStartCommand
				"com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.action.CANCEL".equals(action);
			}
		}
	}
	@Override
	public int onStartCommand(final Intent intent, final int n, final int n2) {
		// Runs on the main thread before the intent is queued, so it can reach the load or
		// expansion the worker is busy with; super still queues the CANCEL intent, which does
		// nothing when handled.
		if (intent != null && "com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			if (this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			this.stopSelf();
		}
		return super.onStartCommand(intent, n, n2);
	}
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Reads the last persisted status, which may come from another component; with no STATUS key,
	 * as before the first setStatus, it gives UNKNOWN.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		final PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager", 0);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", unknown.name()));
		}
		return unknown;
	}
	/**
	 * commit writes synchronously, so the new value is stored before the caller goes on to send
	 * any broadcast.
	 */
	private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager", 0);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString(key, playlistStatus.name());
				edit.commit();
			}
		}
	}
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		this.saveStatus("STATUS", status);
	}
	/**
	 * The STATUS extra is taken from the status field, so callers set the status first; file name
	 * and playlist id are added only when not null.
	 */
	private void sendErrorBroadcast(final String fileName, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.broadcast.ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
		if (fileName != null) {
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.broadcastManager.sendBroadcast(intent);
	}
	private void sendSavedBroadcast(final String fileName) {
		final Intent intent = new Intent();
		intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
		this.broadcastManager.sendBroadcast(intent);
	}
	static Playlist getCurrentPlaylist() {
		return Shoutcastradio_1578971926_741c67649d_4470be7df3_PlaylistManager.currentPlaylist;
	}
	static void setCurrentPlaylist(final Playlist playlist) {
		Shoutcastradio_1578971926_741c67649d_4470be7df3_PlaylistManager.currentPlaylist = playlist;
	}
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578971926_741c67649d_4470be7df3.PlaylistManager.";
	}
}
