/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued Intent at a
 * time, and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in
 * a field and in private shared preferences, so other components can poll it through readStatus
 * and its helpers while the work runs. A loaded or expanded playlist becomes the static current
 * playlist, is handed to AudioService, and is what a later save writes out. A cancel Intent is
 * handled in onStartCommand on the main thread. It flags the running loader and expander, which
 * the worker checks after their work returns.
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

/**Service that handles the storage, retrieval and expansion of playlists. This IntentService makes use of the 
 * Broadcast -- BroadcastReceiver pattern to report its progress and results to the rest of the application.
 * 
 * <p>Interaction with this class should take place through
 * #createLoadIntent, #readStatus and #getCurrentPlaylist.</p>
 */
public class PlaylistManager extends IntentService {
	
	 /**
     * Preference selector for reading this IntentService's status*/
    private static final String STATUS = "STATUS";

    /**
     * Each action string equals getActionPrefix() followed by "action." and the verb, so the
     * prefix helper and these literals must change together.
     */
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579217334_8919609104_9a5c833876.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579217334_8919609104_9a5c833876.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579217334_8919609104_9a5c833876.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579217334_8919609104_9a5c833876.PlaylistManager.action.CANCEL";

    /**
     * The extra keys use a shorter prefix than the actions, so receivers must read them with these
     * exact keys rather than build them from getActionPrefix().
     */
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * These suffixes are appended to getActionPrefix() when broadcasting, giving the full action
     * that receivers must register for.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
	
    /**Status of the PlaylistManager. Every change is also stored in the shared preferences,
     * which is where readStatus() reads it from.*/
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**The current playlist shared with the rest of the application*/
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread assigns them while onStartCommand and onDestroy read them
     * on the main thread to cancel the work in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**Broadcast manager that sends status updates to the receivers of this application.*/
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Set by a cancel Intent on the main thread and read by the worker between steps of a load or
     * an expansion.
     */
    private volatile boolean cancelled;
    
    public PlaylistManager() {
        // The name passed to IntentService names its worker thread.
        super("Shoutcastradio_1579217334_8919609104_9a5c833876_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be ready before any Intent is handled, because every status report goes through
        // this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }    
    
    /**Factory method for "load" Intents. The resulting Intent will have the "com.jalretor.del.ecuador.Shoutcastradio_1579217334_8919609104_9a5c833876.PlaylistManager.action.LOAD" action.
     * @param context the desired context
     * @param filename the filename of the desired playlist*/
    static Intent createLoadIntent(final Context context, final String filename) {
        // An explicit Intent aimed at this class, so only this service receives it.
        Intent result = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);//0l disables the age check
        return result;
    }
    
    /**
     * Loads a Playlist from the given file.
     * <p>Returns null if it could not be loaded, if loading was stopped, or if the stored playlist
     * is older than maxAgeMillis (only checked when maxAgeMillis is positive).</p>*/
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // A fresh loader per load, stored in the field so a cancel arriving during read() can flag
        // it.
        this.loader = new Playlist.PlaylistLoader();
        Playlist result = null;
        
        if (this.loader != null) {
            try {          
                // Taken before the read, so the age is measured from when the load began.
                final long now = System.currentTimeMillis();
                
                //read the playlist from the file system
                this.loader.read(this, filename);
                // On a cancel this returns without a new status, so the status stays LOADING and
                // the caller then checks the loader for cancellation.
                if(this.loader.isCancelled() || this.loader.isStopped()) {
                	//a loader stopped without a cancel is reported as ERROR_LOADING
                	if(!this.loader.isCancelled()) {
                		this.setStatus(PlaylistStatus.ERROR_LOADING);
                	}
                	return result;
                }
                
                //check how old the stored playlist is                              
                final long age = now - this.loader.lastModified;
                // Example: with maxAgeMillis 86400000 and a file written 25 hours ago, age is
                // 90000000 and the playlist is STALE; a timestamp in the future gives a negative
                // age and is also STALE.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                	this.setStatus(PlaylistStatus.STALE);
                	return result;
                }
            	// Only reached when the file was read, not cancelled or stopped, and passes the
            	// age check.
            	result = this.loader.getPlaylist(this);
            	
            	this.setStatus(PlaylistStatus.FRESH);                                
            } catch (final FileNotFoundException e) {
            	// This catch must stay before the IOException one, since FileNotFoundException is
            	// a subclass and would otherwise be unreachable.
            	this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    
    /**Use this method to read the stored Status from any caller*/
    static PlaylistStatus readStatus(final ContextWrapper sharedPreferencesContainer) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // This preference file name must match the one in putStatus, or readers would see only
        // UNKNOWN.
        final SharedPreferences sp = sharedPreferencesContainer.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579217334_8919609104_9a5c833876.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS)) {
            // valueOf throws IllegalArgumentException if the stored name is not a current
            // PlaylistStatus constant.
            result = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    
    /**Static accessor for the action prefix of this IntentService*/
    public static String getActionPrefix() { return "com.jalretor.del.ecuador.Shoutcastradio_1579217334_8919609104_9a5c833876" + ".PlaylistManager."; }

    /**Updates the current Playlist. Doesn't modify the underlying file system or database.*/ 
    static void setCurrentPlaylist(final Playlist playlist) { currentPlaylist = playlist; }
    
    /**
     * Writes the playlist through a PlaylistLoader wrapping it. It reports SAVED plus a saved
     * broadcast, or ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {        
        if (!(playlist != null && filename != null && !"".equals(filename))) {
        	this.setStatus(PlaylistStatus.ERROR_SAVING);
    		this.broadcastError(filename, null);
            return;
        }
            
        this.setStatus(PlaylistStatus.SAVING);
        
        // Replacing the loader field lets onStartCommand flag it, while onDestroy leaves it alone
        // as long as the status is SAVING.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if(this.loader == null) {
        	return;
        }
        try {
            this.loader.write(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
        } catch (final IOException e) {
        	e.printStackTrace();
        }
        // Reached only when write() threw an IOException.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }
    
    /**
     * Keeps the field, read by broadcasts and onDestroy, in step with the stored copy read by
     * other components.
     */
    private void setStatus(final PlaylistStatus status) { 
    	this.status = status;
    	putStatus(STATUS, status);
    } 
    
    private void broadcastPlaylistSaved(final String filename) {
        final Intent result = new Intent();
        // The Intent carries CATEGORY_DEFAULT, so a receiver's filter must list that category to
        // match it.
        result.setAction(getActionPrefix() + BROADCAST_PLAYLIST_SAVED);
        result.addCategory(Intent.CATEGORY_DEFAULT);

        result.putExtra(EXTRA_FILENAME, filename);

        this.broadcastManager.sendBroadcast(result);
    }
    /**Stores the given status under the given key in the shared preferences*/
    private void putStatus(final String key, final PlaylistStatus status) {
        // commit() writes synchronously, so the new status is stored before the caller goes on to
        // broadcast.
        final SharedPreferences sp = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579217334_8919609104_9a5c833876.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
        
    private void broadcastError(final String filename, final String playlistId) {
        final Intent result = new Intent();
        result.setAction(getActionPrefix() + PlaylistManager.BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);

        // The status sent is whatever setStatus last stored, so callers set the error status
        // before calling this.
        result.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
        	result.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        this.broadcastManager.sendBroadcast(result);
    }
    
    /**Convenience getter for this class static field*/
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**Use this method to read the stored Status from any caller. Convenience accessor*/
    static boolean isExpanding(final ContextWrapper sharedPreferencesContainer) { return readStatus(sharedPreferencesContainer) == PlaylistStatus.EXPANDING; }
	
    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(final ContextWrapper sharedPreferencesContainer) { 
    	final PlaylistStatus status = readStatus(sharedPreferencesContainer);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
    }
    /**
     * EXPANDING counts as saving as well, since an expansion may end with a save.
     */
    static boolean isSaving(final ContextWrapper sharedPreferencesContainer) { 
    	final PlaylistStatus status = readStatus(sharedPreferencesContainer);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
  
    @Override
    protected void onHandleIntent(final Intent intent) {
        // The Intent may be null when the system restarts the service, and then nothing is done.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored first, so isLoading reports true for the whole read.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 24-hour default applies only when the extra is absent; createLoadIntent
                // always sets 0, which turns the age check off.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                		86400000L);//24 hours 24 * 60 * 60 * 1000
            	// An empty or missing filename fails before any file access, and the error
            	// broadcast leaves out the filename extra when it is null.
            	if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
               
                final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancel wins over any result: even a playlist that was read is dropped and
                // reported as CANCELLED_LOADING.
                if (cancelled || (this.loader != null && this.loader.isCancelled())
                	|| (this.expander != null && this.expander.isCancelled())) {
                	this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                
                	this.broadcastError(filename, null);
                	return;
                }
                
                // The status here is STALE, NOT_FOUND or ERROR_LOADING, and it is sent in
                // EXTRA_STATUS.
                if(playlist == null) {
                	//the requested playlist wasn't stored or it couldn't be loaded
                    final Intent result = new Intent();
                    // Receivers tell "not stored" from "stale" or "unreadable" by the EXTRA_STATUS
                    // value.
                    result.setAction(getActionPrefix() + PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);

                    result.putExtra(EXTRA_STATUS, this.status.name());
                    result.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(result);
                }
                else if(playlist != null) { 
                    final Intent result = new Intent();
                    // This literal equals getActionPrefix() followed by
                    // "broadcast.PLAYLIST_LOADED".
                    result.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579217334_8919609104_9a5c833876.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    //set the current playlist to the one just loaded
                    currentPlaylist = playlist;
                    //notify the AudioService that it has fresh data for its internal audio engine
                    AudioService.onPlaylistLoaded(playlist);
                    // The current playlist is set before the broadcast, so receivers can fetch it
                    // with getCurrentPlaylist().
                    result.putExtra(EXTRA_FILENAME, filename);
                    result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(result);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the playlist already loaded, so a load must have succeeded
                // earlier in the process.
                this.setStatus(PlaylistStatus.EXPANDING);
                
                // A local copy keeps the whole expansion working on one playlist even if the
                // static field changes.
                final Playlist original = currentPlaylist;
                if (original == null) {
                	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                	this.broadcastError(null, null);
                	return;
                }
                                	
				final String playlistId = original.id;
				Playlist playlist = null;//assume the expansion will fail               
            
                // The Intent must carry all four string-array resource ids, one per track
                // attribute, for getStringArray to find the arrays.
                final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: an empty filename turns saving off even when the flag is true, but a
                // null filename with the flag true still tries to save and ends in ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                
                if(this.cancelled) {
                	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	this.broadcastError(null, original.id);
                	return;
                }
                else {
                    if (original != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                    		// The expander gets the original id and title, and the other metadata
                    		// is copied onto it below, so the expanded playlist keeps them.
                    		this.expander = new Playlist.PlaylistExpander
                    					(original.id, original.title);

	                        if (this.expander != null) {
	                            final String[] files = resources.getStringArray(filesId);
	                            final String[] titles = resources.getStringArray(titlesId);
	                            final String[] descriptions = resources.getStringArray(descriptionsId);
	                            final String[] trackTypes = resources.getStringArray(trackTypesId);
	                            final Playlist.PlaylistExpander expander = this.expander;
	                            expander.description = original.description;
	                            expander.genre = original.genre;
	                            expander.category = original.category;
	                            expander.language = original.language;                                

	                            // getResult() yields the expanded playlist, or null, which is
	                            // reported as ERROR_EXPANDING below.
	                            playlist = expander.expand(files, titles, descriptions, trackTypes).getResult();
	                        }
                        }
                    }
                }
                // Checked before the result, so a cancelled expansion is reported as cancelled
                // even if it produced a playlist.
                if (this.expander != null && this.expander.isCancelled()) {
                	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	this.broadcastError(null, playlistId);
                	return;
                }
                if(playlist != null) {
                    // Order on success: status EXPANDED, AudioService notified, current playlist
                    // replaced, PLAYLIST_EXPANDED broadcast with the id, then the optional save.
                    this.setStatus(PlaylistStatus.EXPANDED);
	                //notify the AudioService that it has fresh data for its internal audio engine
	            	AudioService.onPlaylistExpanded(playlist);
	            	
	            	if(playlist != null) {
                        final Intent result = new Intent();
                        result.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579217334_8919609104_9a5c833876.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the loaded one, so a later ACTION_SAVE
                        // writes the expanded form.
                        currentPlaylist = playlist;
                        result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(result);
	            	}
                    
                    // The save reports through its own SAVED or ERROR_SAVING status and
                    // broadcasts.
                    if (saveAfterExpanding) {
                    	this.savePlaylist(playlist, filename);
                    }
                }
                else {
                	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                	this.broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // A null current playlist or a missing filename makes savePlaylist report
                // ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);              
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
            	//cancellation is handled in onStartCommand
            }
        }
    }    
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            // onStartCommand runs on the main thread before the Intent is queued, so a cancel
            // reaches work the worker thread is already doing.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                //interrupt any long-running process
                this.cancelled = true;
                if (this.loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // stopSelf() ends the service once queued work is done, and onDestroy then cancels
                // any loader or expander still running.
                stopSelf();
            }
        }
        // The cancel Intent is still queued by the superclass, and onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // A loader doing a save is left running while the status is SAVING, so an in-progress
        // write is not flagged as cancelled.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isRunning() || this.loader.isWaiting())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (this.expander != null) {
            if (this.expander.isRunning() || this.expander.isWaiting()) {
            	this.expander.cancel();
            }
        }
        super.onDestroy();
    }
}
