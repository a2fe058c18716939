/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step writes a PlaylistStatus both to a
 * field and to private SharedPreferences, so other components can query it through readStatus and
 * its helpers. A load goes through loadPlaylist, which checks the cache age; the result goes to
 * AudioService and becomes the static shared playlist. An expand adds resource tracks to that
 * shared playlist and may save it, and a save writes it to a file. A cancel intent is caught in
 * onStartCommand on the main thread, so it can reach the loader and expander while a request is
 * still running.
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
 * An {@link IntentService} that loads, expands and saves playlists on a
 * worker thread and reports the results through local broadcasts.
 */
public class Shoutcastradio_1578886401_31de6e8950_d0703ab209_PlaylistManager extends IntentService {
    
    /**
     * Also names the SharedPreferences file that holds the status; getActionPrefix returns it with
     * a trailing dot.
     */
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578886401_31de6e8950_d0703ab209.PlaylistManager";
    
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

    private static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + ".broadcast";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + ".PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + ".ERROR";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + ".PLAYLIST_NOT_LOADED";
    
    /**
     * Extras use their own prefix, separate from ACTION_PREFIX, so senders and receivers must use
     * exactly these keys.
     */
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    /**
     * Read as a long; zero or a negative value accepts a cache of any age (see loadPlaylist).
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    
    // Preference key of the current status
    private static final String STATUS = "STATUS";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and touch these while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Only a cancel intent sets this. The load branch checks it after loading, and the expand
	 * branch checks it before reading resources.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives a single service instance. The loaded and expanded broadcasts and
	 * setSharedPlaylist write it; expand and save read it.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * Mirrors the last value passed to setStatus and is what the broadcasts put in EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public static String getActionPrefix() {
		return ACTION_PREFIX + ".";
	}
	
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
	
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. setStatus stores only enum names, so
	 * valueOf gets a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper serviceWrapper) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistStatus = serviceWrapper.getSharedPreferences(ACTION_PREFIX, MODE_PRIVATE);
		if(playlistStatus != null && playlistStatus.contains(STATUS)) {
			String s = playlistStatus.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			retVal = PlaylistStatus.valueOf(s);
		}
		return retVal;
	}
	
	/**
	 * EXPANDING counts as both loading and saving, so during an expand isLoading and isSaving are
	 * both true.
	 */
	static boolean isLoading(ContextWrapper serviceWrapper) {
		PlaylistStatus status = readStatus(serviceWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper serviceWrapper) {
		PlaylistStatus status = readStatus(serviceWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper serviceWrapper) {
		PlaylistStatus status = readStatus(serviceWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
    /**
     * Creates an intent to load a playlist.
     * 
	 * @param context {@link Context} used to address this service
	 * @param filename - path to a playlist
	 */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent, so only this service receives the load request.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578886401_31de6e8950_d0703ab209_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Set cache age to 0, indicating any age is acceptable
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }
	
	/**
	 * Updates the in-memory status and then persists it, so readStatus in another component sees
	 * the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}
	
	private void saveStatus(String statusKey, PlaylistStatus status) {
		SharedPreferences playlistStatus = getSharedPreferences(ACTION_PREFIX, MODE_PRIVATE);
		if(playlistStatus != null) {
			SharedPreferences.Editor editor = playlistStatus.edit();
			if(editor != null) {
				editor.putString(statusKey, status.name());
				// commit writes synchronously on the calling thread; its boolean result is
				// ignored.
				editor.commit();
			}
		}
	}

    public Shoutcastradio_1578886401_31de6e8950_d0703ab209_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1578886401_31de6e8950_d0703ab209_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
        // Created here so every broadcast helper can rely on it once the service has started.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A load is marked cancelled through its state field, but not while a save is running,
    	// because savePlaylist reuses the loader field for the save.
    	if(status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	
    	if(expander != null) {
    		if(expander.isRunning() || expander.isPending()) {
    			expander.cancel();
    		}
    	}
    	
    	super.onDestroy();
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// NOTE: This is for cancelling an IntentService before onHandleIntent()
		// has completed.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
			if(loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}
		// The cancel intent still goes to super, so it is queued like any other and reaches the
		// empty ACTION_CANCEL branch.
		return super.onStartCommand(intent, flags, startId);
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// LOADING is set before the filename is checked, so an empty filename moves it
            	// straight to ERROR_LOADING.
            	setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null filename leaves EXTRA_FILENAME out of the error broadcast; an empty
                // string is still added.
                if(filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                	return;
                }
            	Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            	// Cancellation wins over a result: a playlist already loaded is dropped and
            	// CANCELLED_LOADING is broadcast instead.
            	if(cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(filename, null);
            	} else if(playlist != null) {
            		// AudioService is told first; the broadcast then makes the playlist the shared
            		// one. A null result instead broadcasts PLAYLIST_NOT_LOADED with the status
            		// loadPlaylist left.
            		AudioService.onPlaylistLoaded(playlist);
            		broadcastPlaylistLoaded(filename, playlist);
            	} else {
            		// Report that no playlist could be loaded
            		broadcastPlaylistNotLoaded(filename, playlist);
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	Playlist playlist = null;
            	setStatus(PlaylistStatus.EXPANDING);
            	// Works on a snapshot of the static playlist. With none set, the request ends as
            	// ERROR_EXPANDING with neither filename nor id.
            	Playlist workingPlaylist = sharedPlaylist;
            	String playlistId = null;
            	if(workingPlaylist != null) {
                	playlistId = workingPlaylist.id;
                	// All four extras must name string-array resources; an absent extra becomes 0,
                	// which getStringArray cannot resolve.
                	final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                	final String filename = intent.getStringExtra(EXTRA_FILENAME);
                	// True only when the flag is set and the filename is not empty. A null
                	// filename passes this check, and savePlaylist then reports ERROR_SAVING.
                	final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                	
                	// Track data is read from the resource arrays named by the intent's extras.
                	if(cancelled) {
                    	// Returning here skips reading the resources, and the error carries the
                    	// playlist id.
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, workingPlaylist.id);
                		return;
                	} else if(workingPlaylist != null) {
                		Resources resources = getResources();
                		if(resources != null) {
                			// The expander takes over the snapshot's title, url, description and
                			// existing tracks before addTracks receives the four arrays.
                			expander = new Playlist.PlaylistExpander(workingPlaylist.id, workingPlaylist.title);
                			if(expander != null) {
                    			final String[]
                    					filesArray = resources.getStringArray(filesResourceId),
                    					titlesArray = resources.getStringArray(titlesResourceId),
                    					descriptionsArray = resources.getStringArray(descriptionsResourceId),
                    					trackTypesArray = resources.getStringArray(trackTypesResourceId);
                    			expander.title = workingPlaylist.title;
                    			expander.url = workingPlaylist.url;
                    			expander.description = workingPlaylist.description;
                    			expander.tracks = workingPlaylist.tracks;
                    			// build produces the playlist that replaces the shared one once it
                    			// is broadcast.
                    			playlist = expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                    		}
                		}
                	}
                	
                	// Checked before the result, so a cancel that arrives during addTracks
                	// discards the expanded playlist.
                	if(expander != null && expander.isCancelled()) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlistId);
                	} else if(playlist != null) {
                    	// Order: status, AudioService, then the broadcast that updates
                    	// sharedPlaylist, then the optional save.
                    	setStatus(PlaylistStatus.EXPANDED);
	                	// AudioService, the broadcast and sharedPlaylist all get the expanded
	                	// playlist.
	                	AudioService.onPlaylistExpanded(playlist);
		            	if(playlist != null) {
		            		broadcastPlaylistExpanded(playlist);
		            	}
                    	if(saveAfterExpanding) {
                    		// A save moves the status on to SAVING and then SAVED or ERROR_SAVING,
                    		// so after a successful save readStatus reports SAVED, not EXPANDED.
                    		savePlaylist(playlist, filename);
                    	}
                	} else {
                    	// Reached when getResources returned null or build returned null.
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            		broadcastError(null, playlistId);
                	}
            	} else {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            } else if(ACTION_SAVE.equals(action)) {
            	// savePlaylist sets SAVING again itself. A null shared playlist or an empty
            	// filename ends as ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(sharedPlaylist, filename);
            } else if(ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand()
            }
        }
    }
	
	// Broadcasts that the playlist was loaded and makes it the shared playlist.
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
    	if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The shared playlist is replaced only when there is a playlist to broadcast.
            sharedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
    	}
	}

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
    	if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            sharedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
    	}
	}
	
	// Loads the playlist from the given file, rejecting it when older than maxAgeMillis (if positive).
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// A new loader for each request, kept in the field so onStartCommand and onDestroy can
		// cancel it.
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// The time is taken before loading, so the time spent loading does not add to the
				// data's age.
				long nowMillis = System.currentTimeMillis();
				loader.load( this, filename);
				// A cancelled load returns null and leaves status as LOADING. A failed load
				// returns null and sets ERROR_LOADING.
				if(!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with the one-day default of 86400000, data stamped two hours
					// earlier is 7200000 old and becomes FRESH, while data 25 hours old becomes
					// STALE and null is returned. A timestamp in the future gives a negative age,
					// which is STALE unless maxAgeMillis is zero or less.
					long dataAgeMillis = nowMillis - loader.timestamp;
					if(maxAgeMillis <= 0l || (dataAgeMillis >= 0l && dataAgeMillis <= maxAgeMillis)) {
						// The playlist is built only for fresh data; STALE leaves it null.
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if(loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because it is a subclass; a missing file gives
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void broadcastPlaylistNotLoaded(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or
        // LOADING after a cancel inside the loader.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	// Saves the playlist to the given file and broadcasts the result.
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
        	setStatus(PlaylistStatus.SAVING);
        	// The loader field now wraps the playlist for saving; while the status is SAVING,
        	// onDestroy leaves it alone.
        	loader = new Playlist.PlaylistLoader(playlist);
        	if(loader != null) {
        		try {
        			loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning skips the shared error path below.
                    return;
        		} catch (IOException e) {
					e.printStackTrace();
        		}
        	}
		}
        // Reached for a null playlist, a null or empty filename, or an IOException during the
        // write.
        setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);       	
	}

    // Send a PlaylistManager.BROADCAST_ERROR broadcast
	private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whichever status the caller set just before the error.
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
