/*
 * Runs playlist jobs on a background worker: loading a playlist file and checking its age,
 * expanding the current playlist with tracks from string-array resources, and saving it back to a
 * file. Each job records its progress through updateStatus, which sets both the status field and
 * shared preferences, so the static helpers can report it to other components. Each job ends with
 * a local broadcast whose extras carry the filename, the playlist ID or the status name. The
 * static loadedPlaylist links the jobs: a successful load or expansion stores it, and expand and
 * save both start from it, so one of those must have run first. A cancel intent is caught in
 * onStartCommand, which flags the running tasks before the queued work reaches them.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db_PlaylistManager extends IntentService {

    /**
     * The simple class name is passed to IntentService as the name of its worker thread.
     */
    public Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db_PlaylistManager() {
        super(Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db_PlaylistManager.class.getSimpleName());
    }
	
    /**
     * Created in onCreate and used by every broadcast method, so all results are sent as local
     * broadcasts within the app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    
    /**
     * Static, so it outlives one service instance and can be read through getCurrentPlaylist. It
     * is written by broadcastLoadedPlaylist, broadcastExpandedPlaylist and setCurrentPlaylist, and
     * read by the expand and save actions.
     */
    private static Playlist loadedPlaylist;

    public static final String ACTION_CANCEL =  "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager.action.CANCEL";
    public static final String ACTION_LOAD =    "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager.action.LOAD";    
    public static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =    "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager.action.SAVE";
    
    public static final String BROADCAST_LOADED =      "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_NOT_LOADED =  "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_EXPANDED =    "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_SAVED =       "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =       "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager.broadcast.ERROR";
   
	public static final String EXTRA_FILENAME =    "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE =     "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    public static final String EXTRA_FILES_RES_ID =        "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =       "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =  "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS =   "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    
	private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager";	
	private static final String KEY_PLAYLIST_STATUS = "STATUS";

	// The number of MILLISECS in 24-hour day
	private static final long DEFAULT_MAX_AGE = 1000L * 60L * 60L * 24L;
 
	/**
	 * Matches the start of every ACTION_ and BROADCAST_ string, though not of the EXTRA_ keys.
	 */
	public static String getActionPrefix() { return "com.jalretor.del.ecuador.Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db.PlaylistManager."; }

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread by
	 * onHandleIntent, hence volatile. Nothing here clears it, so once set it stays true for the
	 * rest of this service instance.
	 */
	private volatile boolean cancelled;
    
    /**
     * Holds the loader from the latest load, and is replaced by savePlaylist with a loader
     * wrapping the playlist being saved. onDestroy and the cancel path read it from the main
     * thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    
    private volatile Playlist.PlaylistExpander expandTask;
	
    /**
     * In-memory copy of the last status passed to updateStatus; broadcastError and
     * broadcastPlaylistNotLoaded send its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Works from the persisted status, so any component with a ContextWrapper can ask without
     * holding the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus currentStatus = readStatus(contextWrapper);
    	return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus currentStatus = readStatus(contextWrapper);
    	return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);    	
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper) { 
    	return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    
    static Playlist getCurrentPlaylist() { return loadedPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) { loadedPlaylist = playlist; }

    /**
     * Returns UNKNOWN when the key has never been written; otherwise it turns the stored enum
     * name, written by saveStatus, back into a PlaylistStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
    	if (preferences != null && preferences.contains(KEY_PLAYLIST_STATUS)) {
    		String statusAsString = preferences.getString(KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name());
    		result = PlaylistStatus.valueOf(statusAsString);
    	}
    	return result;
    }
 
    /**
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Must be set before any broadcast; onHandleIntent only runs after onCreate, so every job
    	// can use it.
    	broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);	
    }

    @Override
    public void onDestroy() {
		// While saving, the loader is not marked cancelled, but a running or pending expansion is
		// always cancelled.
		if (status != PlaylistStatus.SAVING) {
			// The loader also writes the playlist file, so it is left alone while saving.
	    	if (loadTask != null) {
	    		if (loadTask.isRunning() || loadTask.isPending()) {
	        		loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    		}
	    	}
		}
    	if (expandTask != null) {
    		if (expandTask.isRunning() || expandTask.isPending()) {
    			expandTask.cancel();
    		}
    	}		
		
    	// Destroy the service
		super.onDestroy();
    }
    
    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// onStartCommand runs on the main thread as soon as an intent arrives, whereas
    	// onHandleIntent runs queued intents one at a time. Handling cancel here lets it reach the
    	// job already running instead of waiting behind it. super still queues the intent, and the
    	// ACTION_CANCEL branch of onHandleIntent does nothing with it.
    	if (intent != null) {
    		String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
    			cancelled = true;
    	    	if (loadTask != null) {
    	        	loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	    	}
    	    	if (expandTask != null) {
    	    		expandTask.cancel();
    	    	}
    			stopSelf();
    		} 
    	}
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	Playlist playlist = null;
    	String filename = null;
        if (intent != null) {
            String action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
    			// Set before the extras are read, so isLoadingOrExpanding reports true for the
    			// whole load, including the failure paths below.
    			updateStatus(PlaylistStatus.LOADING);
    			
        		filename = intent.getStringExtra(EXTRA_FILENAME);
        		// With no extra, maxAge is 1000 × 60 × 60 × 24 = 86,400,000 ms. A value of 0 turns
        		// the age check in loadPlaylist off.
        		long maxAge =  intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
    			if (filename != null && !"".equals(filename)) {
    				playlist = loadPlaylist(filename, maxAge);
    			} else {
        			updateStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
    				return;    					
    			}
    			// Checked after the load returns, so a cancel that arrives during loading
    			// suppresses the result even when a playlist was read.
    			if (cancelled || 
    				(loadTask != null && loadTask.isCancelled()) || 
    				(expandTask != null && expandTask.isCancelled()) 
    	    	) {
        			updateStatus(PlaylistStatus.CANCELLED_LOADING);
        			broadcastError(filename, null);
    				return;    					
    			}

    	    	// A null result covers STALE, NOT_FOUND and ERROR_LOADING, as well as a cancelled
    	    	// loader. The not-loaded broadcast carries whichever status name was last set.
    	    	if (playlist != null) {
					broadcastLoadedPlaylist(filename, playlist);
    	    	} else {
    	    		broadcastPlaylistNotLoaded(filename);
    	    	}
    		} else if (ACTION_EXPAND.equals(action)) {
    			updateStatus(PlaylistStatus.EXPANDING);
    			
    			boolean saveAfterExpanding = false;
    			// Expansion always starts from the playlist stored by an earlier load or
    			// expansion.
    			Playlist partiallyExpandedPlaylist = loadedPlaylist;
    			String playlistID = null;
    			int filesResID = 0;
    			int titlesResID = 0;
    			int descResID = 0;
    			int trackTypesResID = 0;
    			
    	    	if (partiallyExpandedPlaylist != null) {
    	    		playlistID = partiallyExpandedPlaylist.id;
        			// Each missing resource ID extra defaults to 0.
        			filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        			titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        			descResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            		trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            		filename = intent.getStringExtra(EXTRA_FILENAME);
            		// Saving follows only when the extra is true and the filename is not empty.
            		// savePlaylist repeats the null and empty filename checks before writing.
            		saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
    	    	} else {
        			updateStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
    	    		return;
    	    	}
				// Checked before any resource is read, so a cancel sent while this intent waited
				// in the queue skips the expansion entirely.
				if (cancelled) {
        			updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, partiallyExpandedPlaylist.id);
        			return;
    			} else if (partiallyExpandedPlaylist != null) {
	    			Resources resources = getResources();
	    			if (resources != null) {
		    			// The constructor takes the ID and title. The remaining metadata fields
		    			// are copied next so the built playlist keeps them.
		    			expandTask = new Playlist.PlaylistExpander(partiallyExpandedPlaylist.id, partiallyExpandedPlaylist.title);
		    			if (expandTask != null) {
		    				String[] filenames = resources.getStringArray(filesResID); 
		    				String[] titles = resources.getStringArray(titlesResID); 
		    				String[] descriptions = resources.getStringArray(descResID); 
		    				String[] trackTypes = resources.getStringArray(trackTypesResID); 

		    				expandTask.description = partiallyExpandedPlaylist.description;
		    				expandTask.copyright = partiallyExpandedPlaylist.copyright;
		    				expandTask.creator = partiallyExpandedPlaylist.creator;
		    				expandTask.version = partiallyExpandedPlaylist.version;

		    				playlist = expandTask.addTracks(filenames, titles, descriptions, trackTypes).build();	    					
		    			} 
	    			} 
    			}
    			   			 
    			// A cancel from onStartCommand or onDestroy during addTracks or build discards the
    			// built playlist and reports CANCELLED_EXPANDING.
    			if (expandTask != null && expandTask.isCancelled()) {
        			updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, playlistID);
    				return;    					
    			}   			
    			if (playlist != null) {
					// AudioService is told before the broadcast. broadcastExpandedPlaylist also
					// stores the playlist in loadedPlaylist, so receivers and later save or expand
					// jobs use the expanded version.
					updateStatus(PlaylistStatus.EXPANDED);
					
					// Let the AudioService know about the playlist
					AudioService.onPlaylistExpanded(playlist);
					
					// Now let the world know about it
					if (playlist != null) {
						broadcastExpandedPlaylist(playlist);	
					}

					// See if we need to save it
					if (saveAfterExpanding) {
						// This moves the status from EXPANDED to SAVING, then to SAVED or
						// ERROR_SAVING.
						savePlaylist(playlist, filename);
					}
				} else {
	    			updateStatus(PlaylistStatus.ERROR_EXPANDING);
	    			broadcastError(null, playlistID);
				}
    		} else if (ACTION_SAVE.equals(action)) {
    			updateStatus(PlaylistStatus.SAVING);
    			// Saves whatever loadedPlaylist holds. If it is null, savePlaylist reports
    			// ERROR_SAVING with the given filename.
    			playlist = loadedPlaylist;
    			filename = intent.getStringExtra(EXTRA_FILENAME);
    			savePlaylist(playlist, filename);
    		} else if (ACTION_CANCEL.equals(action)) {
     		}
        }
    }
	
    /**
     * Returns a playlist only when the loader finished without cancel or failure and the data is
     * fresh; every other path returns null. A plain cancel leaves the status at LOADING, and
     * onHandleIntent then sets CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
    	Playlist playlist = null;
    	loadTask = new Playlist.PlaylistLoader();
    	if (loadTask != null) {
        	try {      			
        		// Taken before loading starts, so age is measured from the start of the load. For
        		// example, then = 10,000,000 and timestamp = 9,000,000 gives an age of 1,000,000,
        		// which is within the default and is FRESH.
        		long then = System.currentTimeMillis();
   	    		loadTask.load(this, filename);	    		
    			if (loadTask.isCancelled() || loadTask.hasFailed()) {
    				// The task might have been interrupted
    				// or the playlist might be inconsistent
    				if (loadTask.hasFailed()) {
    					updateStatus(PlaylistStatus.ERROR_LOADING);
    				}
    				return playlist;
    			} else {
    				// Check the age of the playlist
    				long age = then - loadTask.timestamp;				
    				// The age limit applies only when maxAge > 0. A timestamp later than then
    				// gives a negative age and counts as STALE; for example, a timestamp of
    				// 10,500,000 against a then of 10,000,000 gives -500,000.
    				if (maxAge > 0 && (age < 0 || age > maxAge)) {
    	    			updateStatus(PlaylistStatus.STALE);
    	    			return playlist;
    				} else {
    					// We believe the playlist is up-to-date
        				playlist = loadTask.getPlaylist(this);				    					
    	    			updateStatus(PlaylistStatus.FRESH);
    				}
    			}
        	} catch (FileNotFoundException e) {
    			// Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
    			// rather than ERROR_LOADING.
    			updateStatus(PlaylistStatus.NOT_FOUND);    			
    		} catch (IOException e) {
    			e.printStackTrace();
    			updateStatus(PlaylistStatus.ERROR_LOADING);    			
    		}
    	}
    	
    	return playlist;
    }

    
    /**
     * Every path that does not reach the successful return ends in ERROR_SAVING and an error
     * broadcast: a null playlist, a null or empty filename, or an IOException from save.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	// Save it to the file specified in @param filename
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Replaces loadTask with a loader wrapping the playlist. The SAVING status set just
			// before is what makes onDestroy leave this loader running.
			loadTask = new Playlist.PlaylistLoader(playlist);
			if (loadTask == null) {
				return;
			}

			try {
				loadTask.save(this, filename);
				// The playlist has been saved to @param filename
     			updateStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here skips the error reporting at the end of the method.
				return;
			} catch (IOException e) {
				e.printStackTrace();				
			}
		}
		
		updateStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);    	
    }
    
    /**
     * The field and the preferences are updated together, so broadcasts from this instance and
     * readStatus callers elsewhere see the same value.
     */
    private void updateStatus(PlaylistStatus newStatus) {
    	status = newStatus;
    	saveStatus(KEY_PLAYLIST_STATUS, newStatus);
    }

    private void broadcastLoadedPlaylist(String filename, Playlist playlist) {
        if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// AudioService is told and loadedPlaylist is set before sending, so a receiver that
			// calls getCurrentPlaylist gets the new playlist.
			AudioService.onPlaylistLoaded(playlist);
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		// Each extra is added only when non-null, so receivers must accept an error broadcast with
		// the filename, the playlist ID or both missing.
		if (filename != null) {intent.putExtra(EXTRA_FILENAME, filename);}
		if (playlistID != null) {intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);}
		broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpandedPlaylist(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
    }

    private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);    
    }

    /**
     * commit writes synchronously, so the status is stored before updateStatus returns and before
     * the broadcast that follows it.
     */
    private void saveStatus(String key, PlaylistStatus value) {
    	SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
    	if (preferences != null) {
    		SharedPreferences.Editor preferencesEditor = preferences.edit();
    		if (preferencesEditor != null) {
    			preferencesEditor.putString(key, value.name());
    			preferencesEditor.commit();
    		}
    	}
    }
	
    /**
     * A max age of 0 turns the age check off, so any playlist the loader reads without failure is
     * returned as FRESH regardless of its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579208197_49bbc9d36f_1bbc8a67db_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
    }
}
