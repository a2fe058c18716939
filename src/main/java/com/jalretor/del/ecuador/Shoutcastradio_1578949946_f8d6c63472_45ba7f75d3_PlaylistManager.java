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
 *  Service for loading, expanding, and saving playlists.
 *  The last loaded or expanded playlist is held in memory as the current playlist.
 */
public class Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3_PlaylistManager extends IntentService {
	
	/**
	 * Static so it outlives any one service instance and can be read through getCurrentPlaylist()
	 * without a running service; it is set only by broadcastPlaylistLoaded,
	 * broadcastPlaylistExpanded and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set on the main thread by onStartCommand while the worker thread may be running. Nothing
	 * here clears it, so every later intent this instance handles sees it set.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

    private static final String ACTION_PREFIX  = 	"com.jalretor.del.ecuador.Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3.PlaylistManager.";
    private static final String EXTRA_PREFIX  = 	"com.jalretor.del.ecuador.PlaylistManager.";
    private static final String PREFS_NAME = 		"com.jalretor.del.ecuador.Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3.PlaylistManager";
    
    private static final String KEY_STATUS = 		"STATUS";
	
    private static final String ACTION_LOAD = 		ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = 	ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = 		ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = 	ACTION_PREFIX + "action.CANCEL";
    
    private static final String BROADCAST_ERROR = 			ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = 	ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = 		ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = 	ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    
    private static final String EXTRA_PLAYLIST_ID = 			EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = 				EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILENAME = 			EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =  				EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = 				EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 		EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = 			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = 		EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = 	EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    
    /**
     * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms. This is the load age limit when the intent
     * carries no max-age extra.
     */
    private static final long DAY_MILLISECS = 86400000L;
    
	public Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3_PlaylistManager() {
		super("Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3_PlaylistManager");
	}
	
	public static final String getActionPrefix()	{
		return ACTION_PREFIX;
	}
	
    /**
     * 
     * Creates an intent that starts this service to load a playlist, with no maximum age.
     *
     * @param context Context in which to start this service
     * @param filename AbsolutePath of xml save file
     */
	static Intent createLoadIntent(Context context, String filename) {
	    Intent loadIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3_PlaylistManager.class);
	    loadIntent.putExtra(EXTRA_FILENAME, filename);
	    // An explicit 0 means no age limit. Without this extra, onHandleIntent would fall back to
	    // one day.
	    loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return loadIntent;
	}
	

	
    /**
     *
     * Loads a playlist from its save file.
     * 
     * Sets the playlist status to FRESH when the playlist was loaded, STALE when the save file
     * is older than the max age, NOT_FOUND when there is no save file, and ERROR_LOADING
     * when reading failed.
     * 
     * @param filename AbsolutePath of xml save file
     * @param maxAgeMillis Maximum age in milliseconds.  Zero for unlimited.
     * @return the loaded Playlist, or null if it was not loaded
     *
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The age is measured from the moment of the request, before the read starts.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load that throws nothing leaves the status unchanged and returns
				// null; a failed one sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long diff = now - loader.timestamp;
					// Example: a save 2 days old against a 1-day limit gives diff = 172,800,000 >
					// 86,400,000, so STALE. A timestamp in the future gives a negative diff, which
					// is also STALE unless the limit is 0.
					if (maxAgeMillis <= 0l || (diff >= 0l && diff <= maxAgeMillis))	{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else
						setStatus(PlaylistStatus.STALE);
				} else if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
    /**
     * Gets the current playlist that the playlist manager has loaded or is loading.
     * 
     * @return the current playlist.
     */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/**
     * Saves the playlist to the given file.
     * @param playlist the playlist to save
     * @param filename the XML filename to save it as
     */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty target is rejected before the status ever becomes SAVING.
		if (playlist == null || filename == null || "".equals(filename))	{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader means onStartCommand's cancel and onDestroy now act on this save's
			// loader. onDestroy skips it while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
				try {
					loader.save(this, filename); 
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
		}
	}
	
    /**
     * Makes the playlist the current one and broadcasts an intent indicating that it has been loaded.
     * @param filename the full path of the XML download file.
     * @param playlist the loaded playlist
     */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// AudioService is told before currentPlaylist is replaced.
		AudioService.onPlaylistLoaded(playlist);
		// Replaced before broadcasting, so receivers that call getCurrentPlaylist() see the new
		// playlist.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
    /**
     * Broadcasts an intent indicating that the playlist has not been loaded, with the current status.
     * @param filename the full path of the XML download file.
     */
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sent by name; receivers can turn it back into a constant with PlaylistStatus.valueOf.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
    /**
     * Broadcasts an intent indicating that the playlist has been saved.
     * @param filename the full path of the XML download file.
     */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
    /**
     * Makes the expanded playlist the current one and broadcasts an intent indicating that it has been expanded.
     * @param playlist the expanded playlist
     */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Replaced before broadcasting, so receivers see the expanded playlist through
		// getCurrentPlaylist().
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
    /**
     * Broadcasts an intent with the status and optionally filename or playlistId.
     */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
    /**
     * Reads the current status of the playlist manager.
     */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Reads the persisted value, so it works from any component even when the service is not
		// running. UNKNOWN if nothing has been stored. A stored name that matches no constant
		// makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
		if (settings != null && settings.contains(KEY_STATUS))
			status = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING||
				status == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading as well.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

    /**
     * Saves the current status of the playlist manager.
     */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so static readers see the new status as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Keeps the in-memory and persisted status in step; always change the status through here.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		putStatus(KEY_STATUS, status);
	}
	
	static void setCurrentPlaylist(com.jalretor.del.ecuador.Playlist p) {
		currentPlaylist = p;
	}

	@Override
	public void onCreate()	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);

	}
	
	@Override
	public void onDestroy() {
	    // A save in progress is left to finish. Pending or running loads and expansions are marked
	    // cancelled.
	    if (status != PlaylistStatus.SAVING)	{
		    if (loader != null && (loader.isRunning() || loader.isPending()))	{
		        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		    }
	    }
		if (expander != null && (expander.isRunning() || expander.isPending()))
				expander.cancel();
    	super.onDestroy();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
        		setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_MILLISECS);
                if (filename != null && !"".equals(filename))	{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Any cancel flag, including one on a leftover expander, reports
					// CANCELLED_LOADING even if a playlist was loaded.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))	{
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
					} else {
		            	if (playlist != null)	{
		            		broadcastPlaylistLoaded(filename, playlist);
		            	} else {
		            		broadcastPlaylistNotLoaded(filename);
		            	}
		            }
				} else {
            		setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
				}
            } else if (ACTION_EXPAND.equals(action)) {
        		// Expanding needs a current playlist. Each of the four resource-id extras must be
        		// supplied, since a missing one reads as 0.
        		setStatus(PlaylistStatus.EXPANDING);
        		Playlist expandedPlaylist = null;
            	if (currentPlaylist != null)	{
            		// Captured up front so that the error broadcasts below carry the id.
            		String playlistId = currentPlaylist.id;
            		// Expand the playlist.
            		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    boolean saveAfterExpanding = false;
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still reads the flag; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(filename))
                    	saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpanding);
                	if (cancelled)	{
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, currentPlaylist.id);
	                	expandedPlaylist = null;
	                	return;
                	}
                	else if (currentPlaylist != null)	{
                		Resources res = getResources();
                		if (res != null)	{
                			this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                			if (expander != null)	{
		                		String[] files = res.getStringArray(filesResId);
		                		String[] titles = res.getStringArray(titlesResId);
		                		String[] descriptions = res.getStringArray(descriptionsResId);
		                		String[] trackTypes = res.getStringArray(trackTypesResId);
		                		// Copies metadata so the expanded playlist keeps the creator,
		                		// location, info and image of the current one.
		                		expander.creator = currentPlaylist.creator;
		                		expander.location = currentPlaylist.location;
		                		expander.info = currentPlaylist.info;
		                		expander.image = currentPlaylist.image;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                			}
                		}
                	}
					if (expander != null && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
	            		// AudioService gets the expanded playlist. currentPlaylist is replaced only
	            		// in the broadcast that follows.
	            		AudioService.onPlaylistExpanded(expandedPlaylist);
										    		
						if (expandedPlaylist != null)	{
							broadcastPlaylistExpanded(expandedPlaylist);
			            }
						if (saveAfterExpanding)	{
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
	            		setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, playlistId);
					}
            	}
            	else	{
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
        		setStatus(PlaylistStatus.SAVING);
        		String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// All cancel work happens in onStartCommand. That runs on the main thread as soon
            	// as the intent arrives, rather than waiting behind queued work.
            	;
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	// Marks the current work cancelled. The stopSelf() below also triggers onDestroy's
            	// cancellation.
            	this.cancelled = true;
		        if (this.loader != null)	{
		        	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		        }
		        if (this.expander != null)	{
		        	expander.cancel();
		        }
        		// With no start id, this stops the service even if other intents are still queued.
        		stopSelf();
            }
        }
    	return super.onStartCommand(intent, flags, startId);
    }


}
