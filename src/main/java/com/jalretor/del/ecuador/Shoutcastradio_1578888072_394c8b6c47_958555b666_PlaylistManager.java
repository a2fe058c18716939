/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's status is kept in a volatile field and also persisted to private shared preferences,
 * so other components can poll it through readStatus and the is* helpers. A load reads a file
 * through a PlaylistLoader and checks the file's age. Expand builds a new playlist from the
 * current one plus string-array resources, and can then save it. Results go to AudioService and to
 * local broadcasts, and the static currentPlaylist is replaced on success. Cancel is caught in
 * onStartCommand on the main thread, which flags the running loader or expander.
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

public class Shoutcastradio_1578888072_394c8b6c47_958555b666_PlaylistManager extends IntentService {
	/**
	 * Names both the preferences file and the prefix for action and broadcast names; for example,
	 * ACTION_LOAD becomes PREFS_NAME + ".action.LOAD".
	 */
	final private static String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578888072_394c8b6c47_958555b666.PlaylistManager";
	public static String getPrefix() { return PREFS_NAME + ".";	}

	final private static String ACTION_PREFIX = getPrefix() + "action.";

	final public static String ACTION_LOAD = ACTION_PREFIX
			+ "LOAD";
	
	final public static String ACTION_EXPAND = ACTION_PREFIX
			+ "EXPAND";
	
	final public static String ACTION_SAVE = ACTION_PREFIX
			+ "SAVE";
	
	final public static String ACTION_CANCEL = ACTION_PREFIX
			+ "CANCEL";

	final private static String BROADCAST_PREFIX = getPrefix() + "broadcast.";

	final public static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";

	final public static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	
	final public static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	
	final public static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	
	final public static String BROADCAST_ERROR = BROADCAST_PREFIX
			+ "ERROR";

	// Extras use a shorter prefix than actions and broadcasts.
	final private static String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";

	final public static String EXTRA_FILENAME = EXTRA_PREFIX
			+ "FILENAME";

	final public static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	
	final public static String EXTRA_STATUS = EXTRA_PREFIX
			+ "STATUS";
	
	final public static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "PLAYLIST_ID";
	
	final public static String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	
	final public static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	
	final public static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	
	final public static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	
	final public static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";

	/**
	 * Static, so it outlives each service instance; expand and save read it, and load and expand
	 * replace it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the loader for a save as well as a load, so onDestroy and cancel reach whichever one
	 * is running.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Mirrors the value persisted under "STATUS"; broadcasts report it through EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the file is accepted
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1578888072_394c8b6c47_958555b666_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns a playlist only on FRESH; STALE, NOT_FOUND, ERROR_LOADING and a cancelled load all
	 * return null, and the status tells which one happened.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so time spent reading the file doesn't add to
				// the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed load returns null. A cancelled load leaves the status as the
				// caller set it, and a failed one sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: now is 1,000,000 and the timestamp is 400,000, so the age is
					// 600,000, which is fresh under the 86,400,000 default. A negative age
					// (timestamp after now) counts as stale unless maxAgeMillis <= 0.
					final long modifiedAgeMillis = now - loader.timestamp;
					if (maxAgeMillis <= 0
							|| (modifiedAgeMillis >= 0 && modifiedAgeMillis <= maxAgeMillis)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
	 * stored string matches no constant name.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = 
			contextWrapper.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE
			);
		if (settings != null && settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(
				settings.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name()
				)
			);
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING. Otherwise the
	 * status goes from SAVING to SAVED or ERROR_SAVING, each with its broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;			
		}
		setStatus(PlaylistStatus.SAVING);
		// Wraps the playlist in a fresh loader kept in the field, so onDestroy can see that a save
		// is in progress.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * commit writes synchronously, so a readStatus made after this returns sees the new value.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = 
			getSharedPreferences(
				PREFS_NAME, 
				Context.MODE_PRIVATE
			);
		if (settings == null) return;
		SharedPreferences.Editor editor = settings.edit();
		if (editor == null) return;
		editor.putString(key, value.name());
		editor.commit();
	}
	
	/**
	 * Every status change passes through here, which keeps the field and the stored value in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	/**
	 * Carries the current status so receivers can tell which step failed; the filename and id
	 * extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	public Shoutcastradio_1578888072_394c8b6c47_958555b666_PlaylistManager() {
		super("Shoutcastradio_1578888072_394c8b6c47_958555b666_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}		

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}	
	
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}		

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any onHandleIntent call, because every broadcast path uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is marked cancelled unless a save is in progress, so a running save is left
		// to finish; the expander is cancelled only while pending or running.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// The service can receive a null intent when it is restarted; it is ignored.
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to 24 hours (86,400,000 ms) when the extra is absent; createLoadIntent
			// always sets 0.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// The cancel check comes before the result check, so a playlist that finished
				// loading just before a cancel is dropped and CANCELLED_LOADING is reported.
				if (cancelled || (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename,null);
				} else if (playlist != null) {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// AudioService is told before currentPlaylist is replaced and before
						// receivers get the broadcast.
						AudioService.onPlaylistLoaded(playlist);
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				} else {
					// Reached with the status loadPlaylist left behind, for example STALE or
					// NOT_FOUND, which receivers read from EXTRA_STATUS.
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = getCurrentPlaylist();
			Playlist expandedPlaylist = null;
			final String playlistId;
			final String filename;
			boolean saveAfterExpanding;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				playlistId = playlist.id;				
				// Each resource id defaults to 0 when its extra is missing, and 0 names no
				// resource.
				int filesResId = 
					intent.getIntExtra(
						EXTRA_FILES_RES_ID,
						0
					);
	
				int titlesResId = 
					intent.getIntExtra(
					EXTRA_TITLES_RES_ID,
						0
					);
	
				int descriptionsResId = 
					intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID,
						0
					);
	
				int trackTypesResId = 
					intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID,
						0
					);
				filename = 
					intent.getStringExtra(
						EXTRA_FILENAME
					);
				// Only an empty filename disables saving here; a null filename still passes, and
				// savePlaylist later rejects it with ERROR_SAVING.
				saveAfterExpanding = 
					(!"".equals(filename)) && 
					intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING,
						false
					);
				// Checked before any resources are read, and it returns early without building
				// anything.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,playlist.id);
					return;
				} else if (playlist != null) {
					final Resources res =
						getResources();
					if (res != null) {
						this.expander =
							new Playlist.PlaylistExpander(
								playlist.id,
								playlist.title
							);
						if (this.expander != null) {
							String[] files =
								res.getStringArray(
									filesResId
								);
							String[] titles =
								res.getStringArray(
									titlesResId
								);					
							String[] descriptions =
								res.getStringArray(
									descriptionsResId
								);										
							String[] trackTypes =
								res.getStringArray(
									trackTypesResId
								);
							// Copies the source playlist's metadata so the expanded playlist keeps
							// its description, creator, image and location.
							this.expander.description = playlist.description;
							this.expander.creator = playlist.creator;
							this.expander.image = playlist.image;
							this.expander.location = playlist.location;
							expandedPlaylist =
								this.expander
									.addTracks(
										files,
										titles,
										descriptions,
										trackTypes
									)
									.build();
						}
					}
				}
				// A cancelled expander wins over a playlist that was built anyway.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent broadcast =
							new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Replacing currentPlaylist means a later ACTION_SAVE writes the expanded
						// playlist.
						currentPlaylist = expandedPlaylist;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					// The save runs after the EXPANDED broadcast, so the status moves on to SAVING
					// and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
					return;					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,playlistId);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Saves whatever currentPlaylist holds; this action takes no playlist from the intent.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(
				getCurrentPlaylist(),
				intent.getStringExtra(
					EXTRA_FILENAME
				)
			);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand.
		} 
	}

	
	/**
	 * Runs on the main thread as each intent arrives, so a cancel takes effect while the worker is
	 * busy. The cancel intent is still queued and reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = 
						Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Asks the service to stop; onDestroy then cancels whatever loader or expander is
				// still live.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
