/*
 * Runs playlist work on an IntentService worker thread. Load requests read a file through a
 * PlaylistLoader and check its age, expand requests rebuild the current playlist from string-array
 * resources through a PlaylistExpander, and save requests write it back through a loader. Each
 * step records a PlaylistStatus in a field and in shared preferences, so other components can poll
 * it with the static readers, and reports its outcome as a local broadcast. The last loaded or
 * expanded playlist lives in a static field that later expand and save requests read. Cancel
 * intents are caught in onStartCommand on the calling thread, ahead of the queue, and set flags
 * that the worker checks once a step returns.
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

/**
 * A background service responsible for loading, expanding and saving
 * playlists.
 */
public class Shoutcastradio_1579149912_4c0990f365_f88ffb4db8_PlaylistManager extends IntentService {
	/**
	 * Status of the latest step. It is volatile because the worker writes it while onDestroy reads
	 * it on the main thread, and it is copied into every error and not-loaded broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set by a cancel intent on the main thread and read by the worker; nothing in this class
	 * clears it, so it stays true for the rest of this instance.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Loader from the last load or save, kept in a field so that onStartCommand and onDestroy can
	 * cancel it from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Expander from the last expand request, kept in a field so that a cancel can reach it while
	 * it runs.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static so the playlist outlives a service instance: an IntentService stops once its queue is
	 * empty, and a later expand or save in a new instance still finds it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Set in onCreate; every broadcast goes through it, so it must not be used before then.
	 */
	private LocalBroadcastManager broadcastManager;
	
	public Shoutcastradio_1579149912_4c0990f365_f88ffb4db8_PlaylistManager() {
	    // The name passed to the superclass names the worker thread.
	    super("Shoutcastradio_1579149912_4c0990f365_f88ffb4db8_PlaylistManager");
	}
	
	/**
	 * Builds a load request with a maximum age of 0, which loadPlaylist treats as no limit, so a
	 * saved playlist is accepted however old it is.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
	    Intent intent = new Intent(ACTION_LOAD, null, context, 
	        Shoutcastradio_1579149912_4c0990f365_f88ffb4db8_PlaylistManager.class);
	    intent.putExtra(EXTRA_FILENAME, fileName);
	    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	    
	    return intent;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
		
			if (ACTION_LOAD.equals(action)) {
			    setStatus(PlaylistStatus.LOADING);
			    
			    String filename = intent.getStringExtra(EXTRA_FILENAME);
			    // Without the extra the limit is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day;
			    // createLoadIntent always sets 0 instead.
			    long times = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
			    Playlist playlist;
			    
			    // A missing or empty name fails at once; the error broadcast carries ERROR_LOADING
			    // because setStatus runs before broadcastError.
			    if (filename != null && !"".equals(filename)) {
	                playlist = loadPlaylist(filename, times);
	            } else {
	                setStatus(PlaylistStatus.ERROR_LOADING);
	                broadcastError(filename, null);
	                return;
	            }
			    
                // A cancel wins over a result: even if loading produced a playlist, a cancel that
                // arrived meanwhile drops it and reports CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // The audio service and the static current playlist get the playlist
                        // before the broadcast goes out, so a receiver calling getCurrentPlaylist
                        // sees the new one; the status stays FRESH as loadPlaylist set it.
                        AudioService.onPlaylistLoaded(playlist);
                        setCurrentPlaylist(playlist);
                        result.putExtra(EXTRA_FILENAME, filename);
                        result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(result);
                    }
                    return;
                }
                
                // Reached with no playlist. EXTRA_STATUS carries NOT_FOUND, STALE or
                // ERROR_LOADING.
                Intent result = new Intent();
                result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                result.addCategory(Intent.CATEGORY_DEFAULT);
                result.putExtra(EXTRA_STATUS, status.name());
                result.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(result);
				
			} else if (ACTION_EXPAND.equals(action)) {
	            setStatus(PlaylistStatus.EXPANDING);
			    
			    // Expansion works on the playlist left by an earlier load or expansion; with none
			    // it fails with ERROR_EXPANDING and an error broadcast that has no file name or
			    // id.
			    Playlist original = getCurrentPlaylist();
			    if (original == null) {
			        setStatus(PlaylistStatus.ERROR_EXPANDING);
			        broadcastError(null, null);
			        return;
			    }
			    
			    Playlist expanded = null;
			    String currentId = original.id;
			    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			    Resources resources;
			    String filename = intent.getStringExtra(EXTRA_FILENAME);
			    // Saving after expansion needs the flag set and a name that is not empty.
			    boolean save = !"".equals(filename)
			            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			    // A cancel received before this point stops the expansion before any resources are
			    // read.
			    if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			        broadcastError(null, original.id);
			        return;
			    } else if (original != null && (resources = getResources()) != null) {
                       // Title, id, description, link, author and image URL carry over from the
                       // original; the tracks come from the four string arrays named by the
                       // intent's resource ids.
                       expander = new Playlist.PlaylistExpander(original.id, original.title);
                    
    			    if (expander != null) {
        			    String[] files = resources.getStringArray(filesId);
        			    String[] titles = resources.getStringArray(titlesId);
        			    String[] descriptions = resources.getStringArray(descriptionsId);
        			    String[] trackTypes = resources.getStringArray(trackTypesId);
        			    expander.description = original.description;
        			    expander.link = original.link;
        			    expander.author = original.author;
        			    expander.imageUrl = original.imageUrl;
        			    expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
    			    }
			    }

			    // Checked after build, so a cancel that reaches the expander during addTracks or
			    // build reports CANCELLED_EXPANDING with the original id and discards any result.
			    if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			        broadcastError(null, currentId);
			    } else if (expanded != null) {
                    // As with loading, the audio service and the current playlist are updated
                    // before the broadcast.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expanded);
                        result.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(result);
                    }
                    
                    // The save runs after the expanded broadcast, so its saved or error broadcast
                    // follows it and the status moves on from EXPANDED to SAVING and then SAVED or
                    // ERROR_SAVING.
                    if (save) {
                        savePlaylist(expanded, filename);
                    }
                    
			    } else {
			        // Reached when getResources returned null or build produced no playlist.
			        setStatus(PlaylistStatus.ERROR_EXPANDING);
			        broadcastError(null, currentId);
			    }
			    
			} else if (ACTION_SAVE.equals(action)) {		
			    // savePlaylist sets SAVING again itself; with no current playlist or no name it
			    // reports ERROR_SAVING.
			    setStatus(PlaylistStatus.SAVING);
			    
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

			} else if (ACTION_CANCEL.equals(action)) {
			    // Cancellation is handled in onStartCommand.
			}
		}
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
		
			// onStartCommand runs on the main thread before the superclass queues the intent, so a
			// cancel takes effect while the worker is still busy with an earlier request instead
			// of waiting behind it.
			if (ACTION_CANCEL.equals(action)) {
			    cancelled = true;
			    
			    // Both the loader and the expander are told to stop, so whichever one is active
			    // sees the cancel.
			    if (loader != null) {
			        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			    }
			    
                if (expander != null) {
	        	    expander.cancel();
	            }
	            
                // Stopping the service leads to onDestroy, which cancels a loader or expander that
                // is still pending or running.
                stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Returns the playlist only when the file loads, is neither cancelled nor failed, and is young
     * enough; every other path returns null with the status telling why, and onHandleIntent passes
     * that status on in its not-loaded broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeThreshold) {
        Playlist result = null;
        
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The cutoff is taken before loading, so the time spent loading does not count
                // toward the file's age.
                long cutoffTime = System.currentTimeMillis();
                
                loader.load(this, filename);

                // A cancelled loader leaves the result null and the status at LOADING; a stopped
                // (failed) one sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long fileTime = loader.timestamp;

                    // Make sure the filetime is within the acceptable age
                    long age = cutoffTime - fileTime;
                    // Example: cutoff 10,000 and file timestamp 4,000 give an age of 6,000; a
                    // threshold of 5,000 gives STALE, while 0 or 6,000 gives FRESH. A timestamp
                    // later than the cutoff gives a negative age, which is STALE unless the
                    // threshold is 0 or less.
                    if (maxAgeThreshold <= 0 || (age >= 0 && age <= maxAgeThreshold)) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to get NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return result;
    }

    /**
     * Replaces the loader field with one that wraps the playlist, so a cancel intent sets this
     * loader's state too; onDestroy leaves it alone while the status is SAVING. Success broadcasts
     * the file name; bad input or an IOException falls through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);  
            
            if (loader == null) {
                return;
            }
            
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
                
            } catch (IOException e) {
                e.printStackTrace();
            }
        }   
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Writes the field and the preferences together; callers set the status before broadcasting
     * because broadcastError and the not-loaded broadcast read the field.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_STATUS, status);
    }
    
    /**
     * Reads the status back from the preferences file, so it works from any component with a
     * context and gives UNKNOWN when nothing was stored yet. saveStatus stores an enum name, which
     * valueOf turns back into the constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        if (settings != null && settings.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(
                    settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
    
        return result;
    }
    
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus newStatus = readStatus(contextWrapper);

        // EXPANDING counts as loading here, and isSaving counts it as saving as well.
        return newStatus == PlaylistStatus.LOADING || newStatus == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus newStatus = readStatus(contextWrapper);

        return newStatus == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus newStatus = readStatus(contextWrapper);

        return newStatus == PlaylistStatus.SAVING || newStatus == PlaylistStatus.EXPANDING;
    }
    
    private void saveStatus(String key, PlaylistStatus newValue) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, newValue.name());
                // commit writes synchronously, so a readStatus call right after it sees the new
                // value.
                editor.commit();
            }
        }
    }
    
    /**
     * Sends a broadcast telling that the playlist was saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent result = new Intent();
        result.setAction(BROADCAST_PLAYLIST_SAVED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(result);
    }
    
    /**
     * Sends an error message broadcast.
     */
    private void broadcastError(String filename, String playlistId) {
        // The status is always included; the file name and playlist id are added only when they
        // are not null, so receivers must allow for either one to be absent.
        Intent result = new Intent();
        result.setAction(BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            result.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel the current load/expansion before the service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning())) {
            // A loader still in use while the status is SAVING is left alone, so a write in
            // progress is not cut off.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }
    
    /**
     * Package-private and static, so other classes in the package share one playlist per process;
     * onHandleIntent also sets it from the worker thread after each load or expansion.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1579149912_4c0990f365_f88ffb4db8_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
    
    /**
     * Preferences file that holds only the status, under PREF_STATUS.
     */
    private static final String PREFS_NAME = 
            "com.jalretor.del.ecuador.Shoutcastradio_1579149912_4c0990f365_f88ffb4db8.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";
    
    /**
     * Broadcast actions are built from getActionPrefix and sent with the default category;
     * LocalBroadcastManager delivers them only inside this process, and receivers must register
     * for these exact strings.
     */
    private static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    
    /**
     * Public, so other classes can build action names that match the constants below.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579149912_4c0990f365_f88ffb4db8.PlaylistManager.";
    }
    
    // Actions this Service can handle.
    static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";
    private static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";
    private static final String ACTION_LOAD =
            getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";
    
    /**
     * Extras use a fixed prefix of their own rather than getActionPrefix, and the same keys serve
     * both requests and broadcasts.
     */
    private static final String EXTRA_PLAYLIST_ID  =
            "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS  =
            "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME  =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

}
