/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome is reported as a local broadcast, and the status is persisted to shared preferences
 * for the static helpers. LOAD opens a file through PlaylistLoader, rejects it when too old, and
 * otherwise makes it the static current playlist and tells AudioService. EXPAND builds a new
 * playlist from four string-array resources plus the current playlist's metadata and may then save
 * it; SAVE writes the current playlist. Cancel intents are handled in onStartCommand on the main
 * thread, which flags the volatile loader, expander and cancelled fields that onHandleIntent
 * checks between steps.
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
	
	/**
	 * Prefix for the action and broadcast names; the broadcast constants are private, and
	 * getActionPrefix exposes this prefix so outside code can recognize them.
	 */
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578876729_c8c9a73db4_7a59bb01e7.PlaylistManager.";

	// actions
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	// extras
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	/**
	 * Extras use their own prefix, not ACTION_PREFIX, so a receiver must read them by these exact
	 * keys.
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	/**
	 * Set in onCreate, which runs before any intent is handled, so every broadcast method can use
	 * it.
	 */
	private LocalBroadcastManager mBroadcastManager;
	
	/**
	 * Static, so it outlives each service instance: LOAD and EXPAND replace it, EXPAND and SAVE
	 * read it, and other classes reach it through the static getter and setter.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These volatile fields are written by onStartCommand and onDestroy on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the persisted status; broadcastError reads this field, so setStatus must
	 * come before each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Reads the value setStatus persists, from the same preferences file and "STATUS" key, and
	 * gives UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException for a stored
	 * string that names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper service) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences settings =
			service.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578876729_c8c9a73db4_7a59bb01e7.PlaylistManager",
				Context.MODE_PRIVATE);
		if(settings != null && settings.contains("STATUS")) {
			value = PlaylistStatus.valueOf(
				settings.getString("STATUS", value.name()));
		}
		return value;
	}
	
	static boolean isExpanding(ContextWrapper service) {
		PlaylistStatus status = readStatus(service);
		boolean value = status == PlaylistStatus.EXPANDING;
		return value;
	}
	
	/**
	 * EXPANDING satisfies both this check and isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper service) {
		PlaylistStatus status = readStatus(service);
		boolean value = status == PlaylistStatus.LOADING ||
		status == PlaylistStatus.EXPANDING;
		return value;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper service) {
		PlaylistStatus status = readStatus(service);
		boolean value = status == PlaylistStatus.SAVING ||
		status == PlaylistStatus.EXPANDING;
		return value;
	}
	
	/**
	 * Sets max age 0, which loadPlaylist treats as no limit because it tests maxAgeMillis > 0, so
	 * the one-day default in onHandleIntent applies only to load intents built without this extra.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public PlaylistManager() {
		super("Shoutcastradio_1578876729_c8c9a73db4_7a59bb01e7_PlaylistManager");
	}

	/**
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Stop the loader unless it is saving.
		if(this.status != PlaylistStatus.SAVING &&
				this.loader != null && (this.loader.isReading() || this.loader.isWriting())) {
			// Cancels a load or write in progress by setting the loader state directly; while
			// status is SAVING the loader is left alone, so a running save is not flagged.
			this.loader.state =
					Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The expander is cancelled only while it is pending or running.
		if(this.expander != null && (this.expander.isPending() ||
				this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Persists as well as storing the field, so readStatus in other components sees each
	 * transition.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences settings =
				getSharedPreferences(
					"com.jalretor.del.ecuador.Shoutcastradio_1578876729_c8c9a73db4_7a59bb01e7.PlaylistManager",
					Context.MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// follows setStatus is sent.
				editor.commit();
			}
		}
	}

	/**
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMins = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
				        86400000L); // ms=1d
				// A missing or empty name fails at once with ERROR_LOADING, and no loader is
				// created.
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMins);
					// Cancellation wins over a successful read: a playlist returned here is
					// dropped and CANCELLED_LOADING is reported. The expander test looks at
					// whatever expander an earlier EXPAND left in the field.
					if(cancelled || (this.loader != null && this.loader.isCancelled()) ||
							(this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							Intent playlistIntent = new Intent();
							playlistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before AudioService and the
							// receivers hear of it, so getCurrentPlaylist already returns the new
							// one; status stays FRESH as loadPlaylist set it.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							playlistIntent.putExtra(EXTRA_FILENAME, filename);
							playlistIntent.putExtra(EXTRA_PLAYLIST_ID,
							playlist.id);
							mBroadcastManager.sendBroadcast(playlistIntent);
						}
					} else {
						// Reached when loadPlaylist returned null without cancellation.
						Intent playlistIntent = new Intent();
						playlistIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						playlistIntent.putExtra(EXTRA_STATUS, status.name());
						playlistIntent.putExtra(EXTRA_FILENAME, filename);
						mBroadcastManager.sendBroadcast(playlistIntent);
					}
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Snapshot of the static playlist, so a setCurrentPlaylist call during expansion
				// does not change the source.
				Playlist source = currentPlaylist;
				if(source == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String sourceId = source.id;
					// Each id must name a string-array resource; 0 is read when an extra is
					// absent.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty name turns saving off; a null name with the flag set still
					// reaches savePlaylist, which then reports ERROR_SAVING.
					boolean saveAfterExpanding =
						!"".equals(filename) && intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					// Returns early without creating an expander, so nothing below runs.
					if(cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					} else {
						if(source != null) {
							Resources res = getResources();
							if(res != null) {
								// A new expander per request, kept in the field so onStartCommand
								// or onDestroy can cancel it while expand runs.
								this.expander = new Playlist.PlaylistExpander(
							source.id, source.title);
								if(this.expander != null) {
							String[] filesList = res.getStringArray(filesId);
							String[] titlesList = res.getStringArray(titlesId);
							String[] descriptionsList =
									res.getStringArray(descriptionsId);
							String[] trackTypesList =
										res.getStringArray(trackTypesId);
							// The constructor takes only id and title, so the remaining metadata
							// is copied from the source.
							this.expander.creator = source.creator;
							this.expander.info = source.info;
							this.expander.annotation = source.annotation;
							this.expander.image = source.image;
							playlist = this.expander.expand(filesList, titlesList,
									descriptionsList, trackTypesList).getPlaylist();
								}
							}
						}
					}
					// A cancelled expander discards any playlist it produced.
					if(this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourceId);
					} else {
						if(playlist != null) {
							// Status becomes EXPANDED before AudioService is told and before the
							// current playlist is replaced with the expanded one.
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(playlist);
							if(playlist != null) {
								Intent playlistIntent =
									new Intent();
								playlistIntent.setAction(
									BROADCAST_PLAYLIST_EXPANDED);
								playlistIntent.addCategory(
									Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								playlistIntent.putExtra(EXTRA_PLAYLIST_ID,
										playlist.id);
								mBroadcastManager.sendBroadcast(playlistIntent);
							}
							if(saveAfterExpanding) {
								// savePlaylist moves the status on to SAVING and then SAVED or
								// ERROR_SAVING, so after a save the persisted status is no longer
								// EXPANDED.
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, sourceId);
						}
					}
				}
			} else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static playlist holds now; null gives ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(playlist, filename);
			} 
			// Cancelling is handled in onStartCommand.
			else if(ACTION_CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Validates input, then writes through a new loader kept in the field so a cancel can reach
	 * it; an IOException from write sets ERROR_SAVING and broadcasts an error, otherwise SAVED is
	 * set and a saved broadcast follows.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null ||
		filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			String path = filename;
			this.loader = new Playlist.PlaylistLoader(playlist);
			if(this.loader != null) {
				try {
					this.loader.write(this, path);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch(IOException ioex) {
					ioex.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Opens the file, checks its age against maxAgeMillis and reads it only when fresh. Example: a
	 * limit of 86400000 and a timestamp 172800000 ms before now give age 172800000, above the
	 * limit, so STALE and null. A timestamp in the future gives a negative age, also STALE, and a
	 * limit of 0 skips the check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if(this.loader != null) {
			try {
				// Taken before open, so time spent opening is not counted in the age.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				// If the open was cancelled, the status stays LOADING and null is returned; an
				// error sets ERROR_LOADING.
				if(!loader.isCancelled() && !loader.hasError()) {
					long age = now - loader.timestamp;
					if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if(loader.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException fnfex) {
				// This catch must precede the IOException one because FileNotFoundException is its
				// subclass; a missing file gives NOT_FOUND.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException ioex) {
				ioex.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches the loader and
		// expander while a request is still running on the worker.
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if(this.loader != null) {
					this.loader.state =
							Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(this.expander != null) {
					this.expander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels again; the cancel intent is still
				// passed to super like any other, and if it reaches onHandleIntent its branch does
				// nothing.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent playlistIntent = new Intent();
		playlistIntent.setAction(
			BROADCAST_PLAYLIST_SAVED);
		playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistIntent.putExtra(EXTRA_FILENAME, filename);
		mBroadcastManager.sendBroadcast(playlistIntent);
	}
	
	/**
	 * Sends the current name of the status field, so callers set the status first; filename and
	 * playlistId are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		mBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Lets other classes choose the playlist that later EXPAND and SAVE intents use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
