/*
 * Runs playlist jobs from a queue on a background thread. Load intents read a playlist file and
 * keep it only if it is recent enough. Expand intents build a larger playlist from the current one
 * plus string-array resources. Save intents write the current playlist to a file. Each job moves a
 * status through setStatus, which stores it in shared preferences so the static isLoading,
 * isSaving and isExpanding checks can read it from any context; results go out as local broadcasts
 * and to AudioService, and cancel intents are handled in onStartCommand, ahead of the queue.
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

public class Shoutcastradio_1578674767_580e8e34e5_4e63b675c6_PlaylistManager extends IntentService {
	
	private static final String ACTION_PACKAGE_PREFIX = getPackagePrefix();
	public static final String ACTION_LOAD = ACTION_PACKAGE_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PACKAGE_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PACKAGE_PREFIX + "action.CANCEL";
	public static final String ACTION_EXPAND = ACTION_PACKAGE_PREFIX + "action.EXPAND";
	public static final String BROADCAST_PACKAGE_PREFIX = Shoutcastradio_1578674767_580e8e34e5_4e63b675c6_PlaylistManager.getPackagePrefix() + "broadcast.";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PACKAGE_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PACKAGE_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PACKAGE_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PACKAGE_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PACKAGE_PREFIX + "PLAYLIST_EXPANDED";
	public static final String EXTRA_PACKAGE_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PACKAGE_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PACKAGE_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = EXTRA_PACKAGE_PREFIX + "STATUS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PACKAGE_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PACKAGE_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PACKAGE_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = Shoutcastradio_1578674767_580e8e34e5_4e63b675c6_PlaylistManager.EXTRA_PACKAGE_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = Shoutcastradio_1578674767_580e8e34e5_4e63b675c6_PlaylistManager.EXTRA_PACKAGE_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578674767_580e8e34e5_4e63b675c6.PlaylistManager";
	public static final String PREFERENCES_STATUS = "STATUS";
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onDestroy and onStartCommand read these on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	public Shoutcastradio_1578674767_580e8e34e5_4e63b675c6_PlaylistManager() {
		super("Shoutcastradio_1578674767_580e8e34e5_4e63b675c6_PlaylistManager");
	}

	/**
	 * The max age of 0 turns the age check off, so any successfully read file is accepted.
	 */
	static Intent buildLoadIntent(Context context, String sourceFileName) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578674767_580e8e34e5_4e63b675c6_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, sourceFileName);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
	
	/**
	 * Returns the playlist only when the loader finished without failure or cancellation and its
	 * timestamp falls within maxAgeMillis of the time taken just before loading. Example: with
	 * maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms old, the status is STALE and the
	 * result is null. A maxAgeMillis of 0 or less accepts any age. A negative age, from a future
	 * timestamp, counts as stale unless the limit is off.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		this.loader = new Playlist.PlaylistLoader();
		
		if (this.loader != null) {
			try {
				long now = System.currentTimeMillis();
				
				this.loader.load(this, fileName);
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					long ageMillis = now - this.loader.timestamp;
					
					if (maxAgeMillis <= 0L || (ageMillis >= 0L && ageMillis <= maxAgeMillis)) {
						loadedPlaylist = this.loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (this.loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
            }
		}
		return loadedPlaylist;
	}
	
    /**
     * Reads the status last persisted by any instance of this service, or UNKNOWN if none was
     * stored; valueOf only accepts text that is a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(PREFERENCES_STATUS)) {
			String statusText = prefs.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusText);
		}
    	return status;
    }

	public static String getPackagePrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578674767_580e8e34e5_4e63b675c6.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1578674767_580e8e34e5_4e63b675c6_PlaylistManager.currentPlaylist = playlist;
	}

	// Run in the background thread
	private void savePlaylist(Playlist playlist, String playlistFileName) {
		// A null playlist, or a null or empty file name, fails at once with ERROR_SAVING and an
		// error broadcast.
		if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(playlistFileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The playlist is wrapped in a loader only to use its save. Storing it in the field
			// lets onDestroy see it, and the SAVING status stops onDestroy from cancelling it.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null) {
				return;
			}
			try {
				this.loader.save(this, playlistFileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(playlistFileName);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(playlistFileName, null);
			}
		}
	}
	
	/**
	 * Every status change goes through here so the field and the persisted copy match. Callers set
	 * the status before broadcasting because the broadcast extras read the field.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		saveStatus(PREFERENCES_STATUS, newStatus);
	}

	private void broadcastPlaylistSaved(String playlistFileName) {
		Intent loadedIntent = new Intent();
		loadedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		this.broadcastManager.sendBroadcast(loadedIntent);
	}

	/**
	 * commit writes synchronously, so a readStatus call made after this returns sees the new
	 * value.
	 */
	private void saveStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, newStatus.name());
				prefsEditor.commit();
			}
		}
	}
	
    /**
     * The file name and playlist id extras are added only when non-null; EXTRA_STATUS carries the
     * status set just before the call.
     */
    private void broadcastError(String filename, String id) {
		Intent erroredIntent = new Intent();
		erroredIntent.setAction(BROADCAST_ERROR);
		erroredIntent.addCategory(Intent.CATEGORY_DEFAULT);
		erroredIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			erroredIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			erroredIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		this.broadcastManager.sendBroadcast(erroredIntent);
    }
    
    private void broadcastPlaylistNotLoaded(String playlistFileName) {
		Intent notLoadedIntent = new Intent();
		notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
		notLoadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		this.broadcastManager.sendBroadcast(notLoadedIntent);
    }
	
    private void broadcastPlaylistLoaded(String playlistFileName, Playlist playlist) {
		Intent loadedIntent = new Intent();
		loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
   		// The current playlist is replaced before the broadcast is sent, so a receiver calling
   		// getCurrentPlaylist gets this one.
   		currentPlaylist = playlist;
    	loadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
    	loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		this.broadcastManager.sendBroadcast(loadedIntent);
    }
    
    private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent loadedIntent = new Intent();
		loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
   		currentPlaylist = playlist;
    	loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		this.broadcastManager.sendBroadcast(loadedIntent);
    }
    
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so both checks report true
	 * during an expansion.
	 */
	static boolean isLoading(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);

    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
    @Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this manager, so it must be set before any intent is
		// handled; local broadcasts reach only receivers in this app's process.
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
    public void onDestroy() {
		// A save in progress is left to finish; otherwise a pending or running load or expansion
		// is marked cancelled.
		if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
    }
	
    //This will run in a separate thread
    @Override
    protected void onHandleIntent(Intent intent) {
    	// IntentService calls this on its worker thread for one intent at a time, so a long load
    	// delays later expand and save jobs.
    	if (intent != null) {
			final String action = intent.getAction();
			
		    if (ACTION_LOAD.equals(action)) {
		    	setStatus(PlaylistStatus.LOADING);
		    	String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
		    	// Without the extra, the limit is one day.
		    	long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 3600000L /* 1 day */);
		    	if (playlistFileName == null || "".equals(playlistFileName)) {
		        	setStatus(PlaylistStatus.ERROR_LOADING);
		        	broadcastError(playlistFileName, null);
		    	} else {
		    		Playlist loadedPlaylist = loadPlaylist(playlistFileName, maxAgeMillis);
		    		// Cancellation can come from the flag or from the loader or expander state,
		    		// which onStartCommand or onDestroy may set on the main thread while this
		    		// thread loads.
		    		if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
		    			setStatus(PlaylistStatus.CANCELLED_LOADING);
		    			broadcastError(playlistFileName, null);
		    		} else if (loadedPlaylist != null ){
		    			AudioService.onPlaylistLoaded(loadedPlaylist);
		    			broadcastPlaylistLoaded(playlistFileName, loadedPlaylist);
		    		} else {
		    			// Reached for stale, missing or unreadable files; EXTRA_STATUS carries the
		    			// status that loadPlaylist set.
		    			broadcastPlaylistNotLoaded(playlistFileName);
		    		}
		    	}
		    	
		    } else if (ACTION_EXPAND.equals(action)) {
		    	setStatus(PlaylistStatus.EXPANDING);
		    	// Expands the playlist most recently loaded, expanded or passed to
		    	// setCurrentPlaylist; with none, the job fails at once.
		    	Playlist originalPlaylist = currentPlaylist;
		    	boolean saveAfterExpanding = false;
		    	String savePlaylistFileName = null;
		    	int filesResId = 0;
		    	int titlesResId = 0;
		    	int descriptionsResId = 0;
		    	int trackTypesResId = 0;
		    	Playlist expandedPlaylist = null;
		    	
		    	if (originalPlaylist == null) {
		        	setStatus(PlaylistStatus.ERROR_EXPANDING);
		        	broadcastError(null, null);
		        	return;
		    	}
		    	String playlistId = originalPlaylist.id;
		    	filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    	titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    	descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    	trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    	savePlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
		    	// Saving needs the boolean extra and a name that is not empty. A missing name
		    	// still passes this test and then fails in savePlaylist with ERROR_SAVING.
		    	saveAfterExpanding = !"".equals(savePlaylistFileName)
		    			&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			    if (this.cancelled) {
			    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    	broadcastError(null, originalPlaylist.id);
			    	return;
			    } else if (originalPlaylist != null){
			    	Resources res = getResources();
			    	
			    	if (res != null) {
			    		this.expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
				    	if (this.expander != null) {
				    		// Each of the four id extras must name a string-array resource; the
				    		// four arrays go to addTracks together.
				    		String[] fileNames = res.getStringArray(filesResId);
				    		String[] titles = res.getStringArray(titlesResId);
				    		String[] descriptions = res.getStringArray(descriptionsResId);
				    		String[] trackTypes = res.getStringArray(trackTypesResId);
				    		Playlist.PlaylistExpander playlistExpander = this.expander;
				    		playlistExpander.baseUrl = originalPlaylist.baseUrl;
				    		playlistExpander.basePath = originalPlaylist.basePath;
				    		playlistExpander.baseFileName = originalPlaylist.baseFileName;
				    		playlistExpander.baseExtension = originalPlaylist.baseExtension;
			    			expandedPlaylist = playlistExpander
			    					.addTracks(fileNames, titles, descriptions, trackTypes)
			    					.build();
			    		}
			    	}
			    }
			    // A cancel that arrives during the build wins over the built playlist, so nothing
			    // is published or saved.
			    if (this.expander != null && this.expander.isCancelled()) {
			    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    	broadcastError(null, playlistId);
		    	} else if (expandedPlaylist != null) {
		    		setStatus(PlaylistStatus.EXPANDED);
		    		// AudioService, the broadcast and currentPlaylist all carry the expanded
		    		// playlist.
		    		AudioService.onPlaylistExpanded(expandedPlaylist);
		    		broadcastPlaylistExpanded(expandedPlaylist);
		    		// Saving runs after the expanded broadcast, so listeners hear EXPANDED first
		    		// and then SAVED or an error.
		    		if (saveAfterExpanding) {
		    			savePlaylist(expandedPlaylist, savePlaylistFileName);
		    		}
		    	} else {
		        	setStatus(PlaylistStatus.ERROR_EXPANDING);
		        	broadcastError(null, playlistId);
		    	}
		    	
		    } else if (ACTION_SAVE.equals(action)) {
		    	setStatus(PlaylistStatus.SAVING);
		    	// Saves whichever playlist is current when this job runs; with none, savePlaylist
		    	// reports ERROR_SAVING.
		    	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		    	
		    } else if (ACTION_CANCEL.equals(action)) {
		    	// Cancelling is handled in onStartCommand
		    }
    	}
    }
    
	/**
	 * Runs on the main thread when the intent arrives, before it is queued, so a cancel reaches a
	 * job already running in onHandleIntent instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
        if (intent != null) {
        	String action = intent.getAction();
        	
            if (ACTION_CANCEL.equals(action)) {
    	    	this.cancelled = true;
    	    	if (this.loader != null) {
    	    		this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	    	}
    	    	if (this.expander != null) {
    	    		this.expander.cancel();
    	    	}
    	    	stopSelf();
            }
        }
		// The superclass still queues the cancel intent, and its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
