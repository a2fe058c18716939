/*
 * Runs playlist jobs on the IntentService worker thread: loading a saved playlist from a file,
 * expanding the current playlist with tracks from string-array resources, and saving it back. Each
 * job records its progress through setStatus, which keeps the value in a field and in shared
 * preferences, so the static getStatus, isBusy, isLoading and isExpanding helpers can read it from
 * anywhere. Results go out as local broadcasts, and loaded or expanded playlists become the static
 * currentPlaylist and are passed to AudioService. A cancel intent is caught in onStartCommand on
 * the main thread, so it reaches the job already running instead of waiting in the queue.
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

public class Shoutcastradio_1579217572_277aacdcd2_91dbd4ee73_PlaylistManager extends IntentService {
	
	static final private String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579217572_277aacdcd2_91dbd4ee73.PlaylistManager";
	static final private String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	static final private String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	static final private String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
	static final private String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
	
	static final private String BROADCAST_PREFIX = ACTION_PREFIX + ".broadcast";
	
	static final public String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	static final public String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	
	static final public String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	static final public String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	
	static final public String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

	static final private String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager";
	static final public String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	static final public String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	static final public String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	static final public String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	static final public String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	static final public String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	static final public String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	static final public String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	static final public String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	
	/**
	 * Shared by every instance and by outside callers through getCurrentPlaylist and
	 * setCurrentPlaylist; LOAD and EXPAND replace it on success, and SAVE and EXPAND read it.
	 */
	static private Playlist currentPlaylist = null;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel the loader
	 * and expander that the worker thread is using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast read
	 * it, so status has to be set before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1579217572_277aacdcd2_91dbd4ee73_PlaylistManager() {
		super("Shoutcastradio_1579217572_277aacdcd2_91dbd4ee73_PlaylistManager");
	}

	/**
	 * Builds a LOAD request with a max age of 0, which loadPlaylist treats as no age limit, so a
	 * saved file is accepted however old it is.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579217572_277aacdcd2_91dbd4ee73_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);

		return intent;
	}
	
	/**
	 * Returns the loaded playlist, or null when the load was cancelled or failed, or the file was
	 * missing or older than maxAgeMillisecs; in each null case except a cancel, the reason is left
	 * in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				// The time is taken before loading, so age is measured from the start of the load.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
			
				// On a cancel, status is left as set by the caller (LOADING) here; the cancel check
				// in onHandleIntent picks this case up. A failure sets ERROR_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					// loading was cancelled or failed
					// set playlist to null
					playlist = null;
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else {
					long age = now - loader.timestamp;
					
					// A max age of zero or less accepts any age. Otherwise, with the one-day
					// default of 86400000 and a file saved two hours earlier, age is 7200000 and
					// the playlist is FRESH; a timestamp in the future gives a negative age and
					// counts as STALE.
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Writes the playlist through a PlaylistLoader wrapping it, moving status to SAVING and then
	 * to SAVED or ERROR_SAVING, and broadcasts the result; a null playlist or a null or empty
	 * filename skips the write and reports ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null) {
				try {
					loader.save(this, filename);
				
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	/**
	 * Reads the stored copy, so it reflects the last job of any instance, even after the service
	 * has stopped; with nothing stored it returns UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(ACTION_PREFIX, MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}
	
	static boolean isBusy(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		
		// EXPANDING is counted here and in isLoading, so a caller checking either one sees an
		// expand in progress.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return PlaylistStatus.EXPANDING == getStatus(contextWrapper);
	}
	
	/**
	 * commit writes synchronously, so the new status is stored before the broadcast that callers
	 * send right after setStatus.
	 */
	private void saveStatus(final String statusKey, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX, MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if (prefsEditor != null) {
				prefsEditor.putString(statusKey, status.name());
				
				prefsEditor.commit();
			}
		}
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static public String getActionPrefix() {
		return ACTION_PREFIX + ".";
	}

	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The filename and playlist id extras are added only when non-null, so receivers must check
	 * for them; the status extra is read from the field at send time.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        
        // Obtained here rather than in the constructor because the service's context is attached
        // only by the time onCreate runs.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left running; otherwise a pending or running loader
		// is marked CANCELLED, which onHandleIntent then reports as CANCELLED_LOADING.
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
		String action = null;
		
		if (intent != null) {
			action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// default maximum age is one day
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Checked first, so a cancel wins even when a playlist was returned; the
					// expander test also catches a cancel of an earlier expand on this same
					// instance.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						Intent broadcastIntent = null;
						
						if (playlist != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// AudioService is told, and currentPlaylist is replaced, before the
							// broadcast, so receivers of PLAYLIST_LOADED find the new playlist
							// already in place.
							AudioService.onPlaylistLoaded(playlist);
							currentPlaylist = playlist;
							
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here says why nothing was loaded: STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
						
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist expandedPlaylist = null;
                Resources resources = getResources();
                String playlistId = null;
                // All four resource ids must name string arrays; the default of 0 is not a valid
                // resource id, so Resources.getStringArray throws when an extra is missing.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test, so with the flag set savePlaylist is still
				// called and ends in ERROR_SAVING.
				boolean shouldSaveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                
				playlist = currentPlaylist;
				
				// if playlist is null, it cannot be expanded. Such playlists
				// should be flagged as an error.
				if (playlist != null) {
					playlistId = playlist.id;
					// A cancel that arrived before this intent was handled stops the job here,
					// before any resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else {
						if (playlist != null && playlist != null && resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							
							if (expander != null) {
								// build playlist
								String [] files = resources.getStringArray(filesResId);
								String [] titles = resources.getStringArray(titlesResId);		
								String [] descriptions = resources.getStringArray(descriptionsResId);
								String [] trackTypes = resources.getStringArray(trackTypesResId);
								
								expander.title = playlist.title;
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.image = playlist.image;
		
								
				            	// The expander starts from the current playlist's id, title,
				            	// author, description and image, and the resource arrays supply
				            	// the tracks; the result replaces currentPlaylist only on success.
				            	expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					if (expander != null && expander.isCancelled()) {
						// if expanding task has been cancelled, set status,
						// and send broadcast
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);			
							
						Intent broadcastIntent = null;
						
						if (expandedPlaylist != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// Saving comes after the EXPANDED broadcast, so receivers get EXPANDED
						// first and then SAVED or an error.
						if (shouldSaveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = null;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// SAVE always writes the static currentPlaylist; the intent only supplies the file
				// to write it to.
				playlist = currentPlaylist;
				
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// this action is handled in onStartCommand, not here
			}
		}
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		
		if (intent != null) {
			action = intent.getAction();
			
			// Handled here on the main thread, before the intent is queued, so it reaches the job
			// in progress; the flag is never cleared, so any later LOAD or EXPAND on this instance
			// reports a cancel.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which also cancels any pending or running loader
				// and expander.
				this.stopSelf();
			}
		}
    	
    	return super.onStartCommand(intent, flags, startId);
    }
}
