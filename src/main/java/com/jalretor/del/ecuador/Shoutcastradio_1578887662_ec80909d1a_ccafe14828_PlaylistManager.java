/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onStartCommand sees a cancel request as soon as
 * it arrives and flags the active loader and expander, while onHandleIntent sends load, expand and
 * save to loadPlaylist, the expander builder and savePlaylist. Every status change goes through
 * setStatus, which stores it in the volatile field and in shared preferences, so other components
 * can poll it through readStatus and the isX helpers. The static currentPlaylist is set by the
 * loaded and expanded broadcasts or setCurrentPlaylist, and expand and save read it.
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

// Broadcast service to manage playlists.

public class Shoutcastradio_1578887662_ec80909d1a_ccafe14828_PlaylistManager extends IntentService {
	
	/**
	 * Static so it outlives each service instance; an IntentService stops itself once its queue is
	 * empty, and a later expand or save runs in a new instance.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel and never cleared in this instance, so any load or expand handled later by
	 * the same instance reports as cancelled. Save does not check it.
	 */
	private volatile boolean cancelled = false;
	
	private LocalBroadcastManager broadcaster = null;
	
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578887662_ec80909d1a_ccafe14828.PlaylistManager.";
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	// Intent extras use a shorter prefix than actions.
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

	/**
	 * Shared preferences key, under PREFS_NAME, whose value is the current PlaylistStatus name.
	 */
	public static final String STATUS = "STATUS";
	public static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578887662_ec80909d1a_ccafe14828.PlaylistManager";

	public Shoutcastradio_1578887662_ec80909d1a_ccafe14828_PlaylistManager() {
		super("Shoutcastradio_1578887662_ec80909d1a_ccafe14828_PlaylistManager");
	}
	
	// Service

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread when each intent arrives, so a cancel reaches a job already running
	 * in onHandleIntent. The intent still goes to super, which queues it, so ACTION_CANCEL later
	 * reaches onHandleIntent as a no-op.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// The loader is flagged by writing its state field. The expander has its own
				// cancel().
				if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}	
	
	/**
	 * A loader is left running while the status is SAVING, so a save in progress is not cut short.
	 * Otherwise a loading or saving loader is flagged as cancelled.
	 */
	@Override
	public void onDestroy() {
		
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
		
		super.onDestroy();
	}

	/**
	 * Intents are handled one at a time in arrival order, so load, expand and save never overlap
	 * within this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is absent. createLoadIntent passes 0, which
				// disables the age check.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				// The error broadcast for a null name carries no filename extra.
				if (fileName == null || "".equals(fileName)) {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
					
				Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);

				// A stale expander left by an earlier cancelled expand in this instance also makes
				// this load report CANCELLED_LOADING.
				if (cancelled || (loader != null && loader.isCancelled()) ||
									(expander != null && expander.isCancelled())) {
					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// On null, loadPlaylist has already set the status, for example STALE, NOT_FOUND
				// or ERROR_LOADING, and the not-loaded broadcast carries it.
				if (playlist != null) {
					// AudioService gets the playlist first. broadcastPlaylistLoaded then makes it
					// the current playlist.
					AudioService.onPlaylistLoaded(playlist);
					broadcastPlaylistLoaded(fileName, playlist);
				} else {
					broadcastPlaylistNotLoaded(fileName);					
				}
			}
			
			else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Copied to a local so a concurrent setCurrentPlaylist cannot swap it partway
				// through the expand.
				final Playlist playlist = currentPlaylist;

				// We must have a current playlist in order to expand it.

				if (playlist == null) {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				final String playlistId = playlist.id;

				// An absent extra gives id 0, which is never a valid resource id, so
				// getStringArray below throws Resources.NotFoundException.
				final int ulsResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int typesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// "".equals(null) is false, so a null file name with the flag set still gives
				// true; savePlaylist then rejects the null name with ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				Playlist expandedPlaylist = null;
				
				if (cancelled) {
					
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else {
					
					final Resources res = getResources();
					
					if (res != null) {

						// Assigned to the field before the build so a cancel arriving during
						// addTracks or build can reach it.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						
						if (expander != null) {
							
							final String[] urls = res.getStringArray(ulsResourceId);
							final String[] titles = res.getStringArray(titlesResourceId);
							final String[] descriptions = res.getStringArray(descriptionsResourceId);
							final String[] trackTypes = res.getStringArray(typesResourceId);

							expander.title = playlist.title;
							expander.author = playlist.author;
							expander.description = playlist.description;
							expander.artwork = playlist.artwork;							

							expandedPlaylist = expander
							    .addTracks(urls, titles, descriptions, trackTypes)
							    .build();
						}
					}
				}

				// A cancel during the build reports CANCELLED_EXPANDING even when build returned a
				// playlist.
				if (expander != null && expander.isCancelled()) {

					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist. The broadcast below then
						// makes the expanded one current, and only after that is it saved.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							broadcastPlaylistExpanded(expandedPlaylist);							
						}

						// savePlaylist moves the status from EXPANDED to SAVING, then to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else {
						
						// Reached when getResources returned null or build produced no playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);						
					}
				}
			}
			
			else if (ACTION_SAVE.equals(action)) {

				setStatus(PlaylistStatus.SAVING);

				// Saves whatever playlist is current. With none, or with a missing name,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent
								.getStringExtra(EXTRA_FILENAME));
			}
			
			else if (ACTION_CANCEL.equals(action)) {

				// All cancellation occurs in onStartCommand().
			}
		}
	}

	// Loading, expanding and saving playlist actions

	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {

		// Replaces the field so a cancel targets this load. The method returns null for stale,
		// missing, failed or cancelled files, and only the cancel case leaves the status at
		// LOADING.
		loader = new Playlist.PlaylistLoader();
		
		if (loader == null) return null;
		
		Playlist playlist = null;
		try {
			// Taken before load, so time spent loading does not count toward the file's age.
			final long currentTime = System.currentTimeMillis();
			
			loader.load(this, fileName);

			// A cancelled load returns null without changing the status. A failed one sets
			// ERROR_LOADING.
			if (! (loader.isCancelled() || loader.hasFailed())) {

				final long age = currentTime - loader.timestamp;

				// For example, with maxAge 86400000 and a timestamp 90000000 ms old, age exceeds
				// maxAge and the file is STALE. A negative age, meaning a timestamp in the future,
				// is stale too. A maxAge of 0 or less skips the check.
				if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
					
					// The file is too old, so it's considered expired.

					setStatus(PlaylistStatus.STALE);
					return null;
				}

				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} else if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			// Caught before IOException because FileNotFoundException is a subclass of it.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		
		if (playlist == null || fileName == null || "".equals(fileName)) {
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		// Set again here because the expand path arrives with status EXPANDED. While the status is
		// SAVING, onDestroy leaves the loader running.
		setStatus(PlaylistStatus.SAVING);

		// Wraps the playlist in a new loader that replaces the field, so a later onDestroy sees
		// this save.
		loader = new Playlist.PlaylistLoader(playlist);
		
		if (loader == null) return;

		try {
			loader.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);			
		}
	}

	// Broadcasting

	private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX +
														  "broadcast.";
	
	/**
	 * Error broadcasts always carry the status name. The filename and playlist id are added only
	 * when they are non-null.
	 */
	public static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX +
			                                            "ERROR";

		public static final String EXTRA_STATUS = EXTRA_PREFIX +
												  "extra.STATUS";

		public static final String EXTRA_FILENAME = EXTRA_PREFIX +
		                                            "extra.FILENAME";
		
		public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX +
		                                            "extra.PLAYLIST_ID";

	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX +
                                                                       "PLAYLIST_NOT_LOADED";
	
	public static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX +
			                                                      "PLAYLIST_LOADED";

	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX +
			                                                        "PLAYLIST_EXPANDED";
	
	public static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX +
	                                                             "PLAYLIST_SAVED";
	
	/**
	 * Package-level access lets other components set the playlist that expand and save work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
	}
	
	/**
	 * Sends the status from the most recent setStatus, so every caller sets the error status
	 * before calling this.
	 */
	private void broadcastError(String fileName, String playlistId) {
		
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) intent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String fileName) {
		
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
		
		if (playlist == null) return;
		
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, and LocalBroadcastManager delivers later on the main thread, so
		// receivers calling getCurrentPlaylist already see this playlist.
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		
		if (playlist == null) return;

		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Replaces the loaded playlist as current, so a later ACTION_SAVE writes the expanded one.
		setCurrentPlaylist(playlist);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String fileName) {
		
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(intent);
	}

	// Shared preferences
	
	private void setStatus(PlaylistStatus status) {
		
		// The field and the preference change together. commit() blocks until the value is
		// written, so a readStatus call made right after sees it.
		this.status = status;
		putStatusPreference(STATUS, status);
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
		
		if (settings != null && settings.contains(STATUS)) {
			// valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Reads the stored status, so it reflects the last value written, which can come from an
	 * earlier service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void putStatusPreference(String key, PlaylistStatus status) {

		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		if (settings != null) {
			
			final SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				// Stored as the enum name, matching the valueOf in readStatus.
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	// Actions intended to be invoked by clients of this service.

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
		
		private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX +
		        											  "extra.MAX_AGE_MILLISECS";

		// One day.
		private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX +
            "extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX +
                                                     "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +
                                                     "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX +
                                                     "extra.TRACK_TYPES_RES_ID";
    
        /**
         * Takes effect only when EXTRA_FILENAME is not empty.
         */
        public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX +
        														"extra.SAVE_AFTER_EXPANDING";

    /**
     * Acted on in onStartCommand, not in the worker queue.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	/**
	 * Builds an explicit intent naming this service class, for use with startService.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578887662_ec80909d1a_ccafe14828_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A maximum age of zero disables the staleness check.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
}
