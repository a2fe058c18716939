/*
 * IntentService that runs LOAD, EXPAND and SAVE requests for playlists on its worker thread and
 * reports each outcome as a local broadcast. Every step writes a PlaylistStatus both to a volatile
 * field and to private shared preferences, so other components can poll the status through the
 * static readStatus helpers. A loaded or expanded playlist is not put into the broadcast intent;
 * it is kept in the static currentPlaylist, which EXPAND and SAVE then read, so a load or
 * setCurrentPlaylist must come first. CANCEL is handled in onStartCommand on the main thread: it
 * sets a flag and cancels the current loader or expander, and onHandleIntent checks both once its
 * work returns.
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
 * An {@link IntentService} that loads, expands and saves playlists on its worker
 * thread and reports the results through local broadcasts.
 */
public class ShoutcastradioPlaylistManager extends IntentService {

    /**
     * Static, so it outlives the service instance; it is set after each successful load or
     * expansion and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the main thread by a CANCEL intent and read on the worker thread; volatile makes
     * the write visible there.
     */
    private volatile boolean cancelled;

    /**
     * Holds the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast send
     * its name as the reason.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by every load and save, so onStartCommand and onDestroy always reach the most
     * recent loader.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    private static final String PLAYLIST_FILENAME_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String PLAYLIST_ID_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager.action.LOAD";
	
    private static final String MAX_AGE_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String ACTION_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String STATUS_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager.action.EXPAND";
	
    private static final String FILES_RESOURCE_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RESOURCE_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RESOURCE_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String TRACK_TYPES_RESOURCE_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String ACTION_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager.action.SAVE";
	
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager.action.CANCEL";
	
    private static final String ACTION_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager.broadcast.ERROR";



/**
 * Every action and broadcast string above starts with this prefix; the extra keys do not.
 */
private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager.";

public static String getActionPrefix() {
	return ACTION_PREFIX;
}



	/**
	 * Builds an explicit LOAD intent for this service. The 0L max age turns off the staleness
	 * check, because loadPlaylist tests the age only when maxAgeMillis > 0.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, 
			ShoutcastradioPlaylistManager.class);
		loadIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
		// No age limit on the saved playlist
		loadIntent.putExtra(MAX_AGE_EXTRA, 0L);
		return loadIntent;
	}



	public ShoutcastradioPlaylistManager() {
		// The string only names the worker thread that IntentService creates.
		super("Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0_PlaylistManager");
	}



    
	/**
	 * Returns null until a load or expansion has succeeded or setCurrentPlaylist has been called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	
	/**
	 * These three checks read the status persisted in preferences, so any component with a context
	 * can use them, even when no service instance exists.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}



	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}



	@Override
    public void onCreate() {
        super.onCreate();
        // Get the LocalBroadcastManager instance so we can send broadcast messages
        // (which are only sent to "local" receivers).
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }



	@Override
    public void onDestroy() {
		/*
		 * Cancel a load that is still running, unless a save is in progress,
		 * and cancel an expansion that is still running.
		 */
		if (status != PlaylistStatus.SAVING && playlistLoader != null
        		&& (playlistLoader.isRunning() || playlistLoader.isPending())) {
        	// The loader is cancelled by writing its state field directly, while the expander
        	// below is cancelled through cancel().
        	playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
        	playlistExpander.cancel();	
        }
        
        super.onDestroy();
    }


	
    /*
     * The status is kept in the member variable and also written to the shared
     * preferences, from which readStatus() reads it.
     */
	private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus("STATUS", status);
    }
	

	
	/**
	 * Returns UNKNOWN when no status has been written yet. Enum valueOf throws
	 * IllegalArgumentException if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus _status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
        		"com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager",
        		Context.MODE_PRIVATE);
        if(sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            String prefValue = sharedPrefs.getString("STATUS", 
        		PlaylistStatus.UNKNOWN.name()
        		);
            _status = PlaylistStatus.valueOf(prefValue);
        }
        return _status;
    }
	

    
	/**
	 * commit() writes synchronously on the calling thread, so the status is stored before the
	 * broadcast that follows it is sent.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPrefs = this.getSharedPreferences(
        		"com.jalretor.del.ecuador.Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0.PlaylistManager",
        		Context.MODE_PRIVATE);
        if(sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if(editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }
	
	
	
	/**
	 * Receivers learn from STATUS_EXTRA which step failed or was cancelled; the filename and
	 * playlist ID extras are added only when they are non-null.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(STATUS_EXTRA, status.name());
		if(fileName != null) {
	  		localIntent.putExtra(PLAYLIST_FILENAME_EXTRA, fileName);
		}
        if(playlistID != null) {
        	localIntent.putExtra(PLAYLIST_ID_EXTRA, playlistID);
        }
		broadcastManager.sendBroadcast(localIntent);
  }

	
	
	private void broadcastPlaylistSaved(String fileName) {
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
  		localIntent.putExtra(PLAYLIST_FILENAME_EXTRA, fileName);
		broadcastManager.sendBroadcast(localIntent);
  }
	

	
	/**
	 * On success it sets SAVED and broadcasts ACTION_SAVED. A null playlist, an empty or null
	 * name, or an IOException sets ERROR_SAVING and broadcasts ACTION_ERROR instead.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if(playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
	        broadcastError(fileName, null);
			return;
		}
		
		this.setStatus(PlaylistStatus.SAVING);

		// Keeping the saver in the field while the status is SAVING means onDestroy leaves it
		// running.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		
		if(playlistLoader == null) { return; }
		
        try {

        	playlistLoader.save(this, fileName);

            this.setStatus(PlaylistStatus.SAVED);
        	this.broadcastPlaylistSaved(fileName);
            
		} catch (IOException e) {			
			e.printStackTrace();
	        setStatus(PlaylistStatus.ERROR_SAVING);
	        broadcastError(fileName, null);
	    }
	}
	
	

	/**
	 * Returns null when the load is cancelled or failed, stale, not found or unreadable. On a
	 * cancel the status stays LOADING; in the other cases it names the reason.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		playlistLoader = new Playlist.PlaylistLoader();
        		
		if(playlistLoader == null) { 
			return null;
		}
        
        try {
        	
        	// The time is taken before load(), so the time spent loading does not count toward the
        	// playlist's age.
        	long now = System.currentTimeMillis();
        
        	playlistLoader.load(this, fileName);
        	
        	if(playlistLoader.isCancelled() || playlistLoader.isFailed()) {
        		if(playlistLoader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        		return null;
        	}
            long age = now - playlistLoader.timestamp;
            // Example: with maxAgeMillis 86,400,000 (24 h), a file stamped 90,000,000 ms before
            // now is STALE. A negative age, meaning a timestamp later than now, is STALE as well,
            // and maxAgeMillis 0 skips this check.
            if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
            	setStatus(PlaylistStatus.STALE);
            	return null;
            }
            Playlist playlist = playlistLoader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            return playlist;
        } catch (FileNotFoundException e) {
        	setStatus(PlaylistStatus.NOT_FOUND);
        	return null;
		} catch (IOException e) {			
			e.printStackTrace();
	        setStatus(PlaylistStatus.ERROR_LOADING);
	        return null;
	    }
	}
	

	
	/**
	 * IntentService calls this on a single worker thread, one intent at a time, so LOAD, EXPAND
	 * and SAVE never run at the same time.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
		if(intent == null) {
			return;
		}
		
		String action = intent.getAction();
		
        if (ACTION_LOAD.equals(action)) {

        	setStatus(PlaylistStatus.LOADING);
            
            final String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
            // The default is 24 * 60 * 60 * 1000 = 86,400,000 ms; the int product fits and is
            // widened to long. createLoadIntent always sends 0, so the default applies only to
            // intents that lack the extra.
            final long maxAgeMillis = intent.getLongExtra(MAX_AGE_EXTRA, 
            		24 * 60 * 60 * 1000 /*If not given, expire after 24 hours.*/);
            
    		if(filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
		        broadcastError(filename, null);
				return;
			}
			
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            
            // Cancelled while loading.
            if(cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
				this.setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
				
			} else if(playlist != null) {
			
				if(playlist != null) {
					Intent localIntent = new Intent();
					localIntent.setAction(ACTION_LOADED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					AudioService.onPlaylistLoaded(playlist);
					/*
					 * The playlist itself is not put into the intent: receivers
					 * get it statically from this class.
					 */
					this.setCurrentPlaylist(playlist);
					localIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
					localIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
					broadcastManager.sendBroadcast(localIntent);
				}
			
			} else {
				// STATUS_EXTRA says why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING.
				Intent localIntent = new Intent();
				localIntent.setAction(ACTION_NOT_LOADED);
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				localIntent.putExtra(STATUS_EXTRA, status.name());
				localIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
				broadcastManager.sendBroadcast(localIntent);
			}
        
        } else if (ACTION_EXPAND.equals(action)) {
        	
        	// The current playlist is expanded into tracks built from four string-array resources
        	// whose IDs arrive as extras.
        	this.setStatus(PlaylistStatus.EXPANDING);
        	
			Playlist playlist = getCurrentPlaylist();
			if(playlist == null) {
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
		        broadcastError(null, null);
				return;
			}
			Playlist expandedPlaylist = null;

			String playlistID = playlist.id;
			
			// Each ID must name a string-array resource; a missing extra yields 0.
			int trackFileNamesSourceResourceID = intent.getIntExtra(FILES_RESOURCE_EXTRA, 0);
			int trackTitlesSourceResourceID = intent.getIntExtra(TITLES_RESOURCE_EXTRA, 0);
        	int trackDescriptionsSourceResourceID = intent.getIntExtra(DESCRIPTIONS_RESOURCE_EXTRA, 0);
        	int trackTypesSourceResourceID = intent.getIntExtra(TRACK_TYPES_RESOURCE_EXTRA, 0);
        	String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);

        	// Saving needs the flag and a filename that is not empty. A null filename still passes
        	// this test, and savePlaylist then reports ERROR_SAVING.
        	boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
        			SAVE_AFTER_EXPANDING_EXTRA, false);

			// A CANCEL that has already set the flag stops the request here, before any resources
			// are read.
			if(cancelled) {
				this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistID);
				return;
				
			} else if(playlist != null) {
				
	        	Resources res = this.getResources();

	        	if(res != null) {

	    			// A new expander is created for each request and stored in the field, so a
	    			// CANCEL or onDestroy can reach it while expand() runs.
	    			this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, 
	    					playlist.name);
	    			
	    			if(this.playlistExpander != null) {
	    				
	    	        	String[] trackFileNames = res.getStringArray(
	    	        			trackFileNamesSourceResourceID);
	    	        	String[] trackTitles = res.getStringArray(
	    	        			trackTitlesSourceResourceID);
	    	            String[] trackDescriptions = res.getStringArray(
	    	                    trackDescriptionsSourceResourceID);
	    	        	String[] trackTypes = res.getStringArray(
	    	        			trackTypesSourceResourceID);

	    				// The playlist's metadata is copied onto the expander so that the built
	    				// playlist carries it.
	    				playlistExpander.description = playlist.description;
	    				playlistExpander.author = playlist.author;
	    				playlistExpander.category = playlist.category;
	    				playlistExpander.imageUrl = playlist.imageUrl;

	    				expandedPlaylist = playlistExpander.expand(
	    					trackFileNames, 
	    					trackTitles, 
	    					trackDescriptions, 
	    					trackTypes
	    					).build();
	    			}
	        	}
			}

			// Cancellation is checked first, so it takes priority over any playlist that expand()
			// returned.
			if((playlistExpander!=null)&&(playlistExpander.isCancelled())) {
				this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        broadcastError(null, playlistID);
				return;

			} else if(expandedPlaylist != null) {
				this.setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);

				if(expandedPlaylist != null) {
					Intent localIntent = new Intent();
					localIntent.setAction(ACTION_EXPANDED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					/*
					 * The playlist itself is not put into the intent: receivers
					 * get it statically from this class.
					 */
					this.setCurrentPlaylist(expandedPlaylist);
					localIntent.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);
					broadcastManager.sendBroadcast(localIntent);
				}
			
				// The save runs after ACTION_EXPANDED has been sent; savePlaylist then replaces
				// EXPANDED with SAVING and then SAVED or ERROR_SAVING.
				if(saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			
			} else {
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
		        broadcastError(null, playlistID);
				return;
			}

        } else if (ACTION_SAVE.equals(action)) {
        	
        	this.setStatus(PlaylistStatus.SAVING);
        	// This saves whatever currentPlaylist holds; if nothing has been loaded, expanded or
        	// set, savePlaylist reports ERROR_SAVING.
        	savePlaylist(currentPlaylist,
				intent.getStringExtra(PLAYLIST_FILENAME_EXTRA)
        		);

        } else if (ACTION_CANCEL.equals(action)) {
        	// Nothing to do here: cancelling is handled in onStartCommand().
        }
    }


	
	/**
	 * Cancels the running load or expansion and stops the service when a
	 * CANCEL intent arrives.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String action = intent.getAction();
		
		if(ACTION_CANCEL.equals(action)) {
			// onStartCommand runs on the main thread before the intent is queued, so a CANCEL
			// takes effect while an earlier LOAD or EXPAND is still inside onHandleIntent.
			cancelled = true;
			if(playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if(playlistExpander != null) {
				playlistExpander.cancel();
			}
			// Stopping the service leads to onDestroy, which again cancels any loader or expander
			// that is still running or pending.
			stopSelf();
	    }
	    // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
	    // it.
	    return super.onStartCommand(intent, flags, startId);
	}
	
	
	
}
