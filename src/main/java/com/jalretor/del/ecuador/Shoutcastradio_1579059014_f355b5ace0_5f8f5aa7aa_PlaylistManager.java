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

/**
 * Manages playlist loading, saving, and expanding.
 */
public class Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa_PlaylistManager extends IntentService {

    ////// Intent Actions
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    ////// Broadcast Action Parameters
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    ////// Preferences identifier
    private static final String SHARED_PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa.PlaylistManager";

    ////// Broadcast Action Results
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    
    private static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ERROR = BROADCAST_PREFIX + "ERROR";
	


    ////// Loader and Expander Members
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
	private volatile boolean mIsCancelled;


	////// Status Members
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    
    ////// Convenience member to access current playlist from outside classes
    private static Playlist currentPlaylist;
    
    
	/**
	 * Initialize the IntentService.
	 */
    public Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa_PlaylistManager() {
        super("Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa_PlaylistManager");    
    }    

    /**
     * Helper to create an Intent to load the given playlist file.
     * @param context The context
     * @param filename The playlist file to load
     * @return The Intent
     */
    static Intent createLoadIntent(Context context, String filename) {
     	Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa_PlaylistManager.class);  
     	loadIntent.putExtra(EXTRA_FILENAME, filename);
     	// A max age of 0 turns off the staleness check in loadPlaylist, so a playlist loaded
     	// through this intent is never reported as STALE.
     	loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);    		
    	return loadIntent;
    }
    
    /**
     * Loads a playlist from a file.
     * @param filename The filename from which to load the playlist
     * @param maxAge Maximum age in milliseconds
     * @return The loaded Playlist
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        
    	Playlist loadedPlaylist = null;
   		
    	// The loader is kept in a field so onStartCommand and onDestroy can cancel it from another
    	// thread while load() runs.
    	this.loader = new Playlist.PlaylistLoader();
        
        if (this.loader != null) {

            long now = System.currentTimeMillis(); 
            
            try {
                
            	this.loader.load(this, filename);

            	// A cancelled load returns null and sets no status here, so the status stays as the
            	// caller set it (LOADING); a failed one sets ERROR_LOADING.
            	if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
            	
            		// Check to see how fresh or stale the playlist is
         			long age = now - this.loader.timestamp;
         			
         			// The check applies only when maxAge > 0. A negative age means the file's
         			// timestamp is in the future, and that also counts as stale. For example, with
         			// maxAge 86400000 and age 90000000 the status becomes STALE and null is
         			// returned.
         			if (maxAge > 0 && (age < 0 || age > maxAge)) {
         				this.setStatus(PlaylistStatus.STALE);
         			} else {
                
         				loadedPlaylist = this.loader.getPlaylist(this);

         				this.setStatus(PlaylistStatus.FRESH);
         			}
            	} else if (this.loader.hasFailed()) {
            		this.setStatus(PlaylistStatus.ERROR_LOADING);
            	}
            	
            } catch (FileNotFoundException fnfe) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return loadedPlaylist;
    }    
    
    /**
     * Read the current PlaylistStatus from the preferences.
     * @param context Context
     * @return The PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        
    	// With no stored key, the result is UNKNOWN.
    	PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    	
        if (prefs != null && prefs.contains("STATUS")) { 
            // Stored values are enum constant names, so renaming a PlaylistStatus constant makes
            // valueOf throw for values saved under the old name.
            playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        
        return playlistStatus;
    }
    
    /**
     * Get action name prefix, useful for removing or decorating
     * intent extras and/or actions.
     * @return The prefix
     */
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
    
    /**
     * Set current playlist (for the benefit of external classes).
     * @param playlist Playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * Save a playlist to the allocated file.
     * 
     * @param playlist playlist to be saved
     * @param fileName file name that will contain saved playlist
     */
    private void savePlaylist(Playlist playlist, String fileName) {     
        
    	boolean saved = false;    

    	// A null playlist or a null or empty file name skips the save and falls through to
    	// ERROR_SAVING below.
    	if (playlist != null && fileName != null && !"".equals(fileName)) {
    		
	    	this.setStatus(PlaylistStatus.SAVING);
	    	
	        this.loader = new Playlist.PlaylistLoader(playlist);
	        
	        if (this.loader != null) {
	        	
	        	try {
	                
	            	this.loader.save(this, fileName); 

	            	this.setStatus(PlaylistStatus.SAVED);
	            	saved = true;
	    			// The saved broadcast goes out only after save() returns without an
	    			// IOException.
	    			this.broadcastPlaylistSaved(fileName);
	        		
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
    	}
    	
    	// This covers both rejected input and a failed write. Each produces one ERROR broadcast
    	// carrying the file name.
    	if (!saved) {
        	this.setStatus(PlaylistStatus.ERROR_SAVING);
        	this.broadcastError(fileName, null);
        }
       
    }        

    /**
     * Update the PlaylistStatus enum and persist the current status to
     * a string value in the preferences.
     * @param playlistStatus PlaylistStatus to set
     */
    private void setStatus(PlaylistStatus playlistStatus) {
    	this.status = playlistStatus;
    	// The status is persisted as well as kept in the field, because the static helpers read it
    	// only from the preferences.
    	this.saveStatus("STATUS", playlistStatus);
    }
    
    /**
     * Broadcast that a playlist has been saved to the allocated file.
     * @param fileName file name
     */
    private void broadcastPlaylistSaved(String fileName) {
	    Intent playlistSavedIntent = new Intent();
	    playlistSavedIntent.setAction(PLAYLIST_SAVED);
	    playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    playlistSavedIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(playlistSavedIntent);	    
    }
    
	
    /**
     * Apply the latest PlaylistStatus to the Shared Preferences.
     * @param key Key to save
     * @param value PlaylistStatus (stored as a string)
     */
    private void saveStatus(String key, PlaylistStatus value) {
    	
        SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) { 
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
	        	editor.putString(key, value.name());
	        	// commit() writes synchronously, so a readStatus call made after setStatus returns
	        	// sees the new value.
	        	editor.commit();
        	}
        }
    }
    
    /**
     * Broadcast the error message that's coming out of the last operation.
     * @param fileName file name
     * @param playlistId ID of the playlist
     */
    private void broadcastError(String fileName, String playlistId) {
	    Intent errorIntent = new Intent();
	    errorIntent.setAction(ERROR);
	    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    // The status reported is whatever setStatus stored last, so callers set the error status
	    // before broadcasting.
	    errorIntent.putExtra(EXTRA_STATUS, this.status.name());
	    if (fileName != null) {
	    	errorIntent.putExtra(EXTRA_FILENAME, fileName);
	    }
	    if (playlistId != null) {
	    	errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    }
	    broadcastManager.sendBroadcast(errorIntent);     	
    }
    
    /**
     * Get the current playlist.
     * @return Playlist The current playlist
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    
    /**
     * @param context the calling context
     * @return true if a playlist is in the process of being expanded, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
    	return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * @param context the calling context
     * @return true if a playlist is in the process of being loaded or expanded, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * @param context the calling context
     * @return true if a playlist is in the process of being saved or expanded, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);    	
    }
    
    /**
     * Set in onCreate, which runs before any onHandleIntent, so the broadcast helpers can use it
     * unchecked.
     */
    private LocalBroadcastManager broadcastManager;
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {

        // cancel a loader still at work, unless a save is under way
        if (this.status != PlaylistStatus.SAVING && this.loader != null) { 
            if (this.loader.isLoading() || this.loader.isSaving()) {
            	this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // cancel an expander still at work
        if (this.expander != null) { 
            if (this.expander.isPending() || this.expander.isRunning()) {
                this.expander.cancel();
            }
        }
                
    	super.onDestroy();
    }

    /**
     * Handle the Intents that kick off loading, expanding and saving.
     */
    @Override
    protected void onHandleIntent(Intent startIntent) {
        
        if (startIntent == null) {
            return;
        }
        
        final String action = startIntent.getAction();
        
        if (ACTION_LOAD.equals(action)) {
        	
        	this.setStatus(PlaylistStatus.LOADING);
        	
            String filename = startIntent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, the max age is 86400000 ms, which is 24 h (24 * 60 * 60 * 1000).
            // createLoadIntent always sends 0.
            long maxAge = startIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
            		86400000L);
            
            // Avoid processing bogus intents
            
            if (filename == null || "".equals(filename)) {
            	this.setStatus(PlaylistStatus.ERROR_LOADING);
            	this.broadcastError(filename, null);
            	return;
            }
            
            Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
            
            // A cancel that arrives during loading takes precedence: CANCELLED_LOADING is reported
            // even if a playlist was read.
            if (!mIsCancelled && 
            	(this.loader == null || !this.loader.isCancelled()) &&
            	(this.expander == null || !this.expander.isCancelled())) {
            
	            if (loadedPlaylist != null) { 
	            	
	        		if (loadedPlaylist != null) {
	            	    
	        		    Intent playlistLoadedIntent = new Intent();
		        	    playlistLoadedIntent.setAction(PLAYLIST_LOADED);
		        	    playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        	        // currentPlaylist is replaced before the broadcast so receivers calling
	        	        // getCurrentPlaylist see the new playlist.
	        	        currentPlaylist = loadedPlaylist;
	        	        AudioService.onPlaylistLoaded(loadedPlaylist);
		        	    playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
		        	    playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
		        	    broadcastManager.sendBroadcast(playlistLoadedIntent); 
	        		}           
    
	            } else {
	            	
	        	    Intent playlistNotLoadedIntent = new Intent();
	        	    playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
	        	    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        	    // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
	        	    playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
	        	    playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
	        	    broadcastManager.sendBroadcast(playlistNotLoadedIntent);
        	    
	            }
            } else {
            	this.setStatus(PlaylistStatus.CANCELLED_LOADING);
            	this.broadcastError(filename, null);
            }
            return;
        }

        if (ACTION_EXPAND.equals(action)) {
        	this.setStatus(PlaylistStatus.EXPANDING);
        	
        	Playlist truePlaylist = null;
        	// Taken once into a local, so a setCurrentPlaylist call made during expansion does not
        	// change what is expanded.
        	Playlist holdingPlaylist = currentPlaylist;
        	
            if (holdingPlaylist == null) { 
            	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            	this.broadcastError(null, null);
            	return;
            }
            	
        	String playlistId = holdingPlaylist.id;
        	
        	// All four array resource IDs must be supplied, because the default of 0 is passed
        	// straight to getStringArray.
        	int filesResId = startIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        	int titlesResId = startIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        	int descriptionsResId = startIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        	int trackTypesResId = startIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        	String fileName = startIntent.getStringExtra(EXTRA_FILENAME);
        	// Only an empty name turns saving off. A null name still passes this check, and
        	// savePlaylist then reports ERROR_SAVING.
        	boolean saveAfterExpanding = !"".equals(fileName) && 
        	   startIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            
            if (mIsCancelled) {
            	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	this.broadcastError(null, playlistId);
            	return;
            } else if (holdingPlaylist != null) {
                
            	Resources resources = this.getResources();
                
                if (resources != null) {
                	
                	this.expander = new Playlist.PlaylistExpander(holdingPlaylist.id, holdingPlaylist.title);

                    if (expander != null) {
                    
                    	String[] files = resources.getStringArray(filesResId);
                     	String[] titles = resources.getStringArray(titlesResId);
                    	String[] descriptions = resources.getStringArray(descriptionsResId);
                    	String[] trackTypes = resources.getStringArray(trackTypesResId);
                    	
                    	expander.creator = holdingPlaylist.creator;
                    	expander.info = holdingPlaylist.info;
                    	expander.annotation = holdingPlaylist.annotation;
                    	expander.image = holdingPlaylist.image;
                    	
                        truePlaylist = 
                        	expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            
            // If no expander was created or expand produced nothing, truePlaylist is null and
            // ERROR_EXPANDING follows. Only an expander that was cancelled reaches the code after
            // this block.
            if (this.expander == null || !this.expander.isCancelled()) {
                
	 			if (truePlaylist != null) { 
	            	
	        		this.setStatus(PlaylistStatus.EXPANDED);
	        		
	        		// Hand the playlist to the audio service
					AudioService.onPlaylistExpanded(truePlaylist);
	            		
	        		if (truePlaylist != null) {

	        			// broadcast here 
	                    Intent playlistExpandedIntent = new Intent();
	                    playlistExpandedIntent.setAction(PLAYLIST_EXPANDED);
	                    playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    // currentPlaylist is replaced before the broadcast so receivers see the
	                    // expanded playlist.
	                    currentPlaylist = truePlaylist;
	                    playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, truePlaylist.id);
	                    broadcastManager.sendBroadcast(playlistExpandedIntent);            			
	        		}
        			if (saveAfterExpanding) {
        			    // Saving happens after the expanded broadcast and sends its own SAVED or
        			    // ERROR broadcast.
        			    savePlaylist(truePlaylist, fileName);
        			}
	            } else {
		        	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
		        	this.broadcastError(null, playlistId);
	            }
	 			return;
            } 
            
        	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        	this.broadcastError(null, playlistId);
            return;
        }

        if (ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            String fileName = startIntent.getStringExtra(EXTRA_FILENAME);
        	this.savePlaylist(currentPlaylist, fileName);         	
        } else if (ACTION_CANCEL.equals(action)) { 
        	// cancellation is handled in onStartCommand
        }
    }
    
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {

    	if (intent != null) {
    		final String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
    			// onStartCommand runs on the main thread while onHandleIntent runs on the worker
    			// thread. The volatile flags let a cancel take effect at once instead of waiting
    			// in the queue. The flag stays set for the life of this service instance.
    			mIsCancelled = true;    			
    			if (this.loader != null) {
    		    	this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;	    		        		
    			}
    			if (this.expander != null) {
    				this.expander.cancel();	    		        		
    			}
        		// Stopping the service also triggers the cancellation checks in onDestroy.
        		stopSelf();
    		}
    	}
    	
    	// The cancel intent is still queued here, and in onHandleIntent it does nothing.
    	return super.onStartCommand(intent, flags, startId);
    } 
        
}
