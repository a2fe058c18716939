/*
 * Runs playlist loading, expansion and saving as queued background work and reports each outcome
 * through local broadcasts. Callers send ACTION_LOAD, ACTION_EXPAND or ACTION_SAVE intents, which
 * onHandleIntent handles one at a time on the worker thread. ACTION_CANCEL is acted on at once in
 * onStartCommand by flagging the volatile loader and expander. Each step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so static helpers such as isExpanding can read
 * it from other components. The last loaded or expanded playlist sits in a static field that
 * EXPAND and SAVE work from, so a load or expansion must come first.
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

public class PlaylistManager
		extends IntentService {
	/**
	 * These are volatile because onStartCommand runs on the main thread and marks them cancelled
	 * while onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * setStatus keeps this in step with the stored preference. broadcastError and
	 * broadcastPlaylistNotLoaded send its name, so it must be set before either is called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled; 
	/**
	 * This is set in onCreate and used by every broadcast method.
	 */
	private LocalBroadcastManager localBroadcastManager;

	static protected final String PACKAGE;
	static public final String ACTION_LOAD;
	static public final String ACTION_EXPAND;
	static public final String ACTION_SAVE;
	static public final String ACTION_CANCEL;
	
	static public final String EXTRA_FILENAME;
	static public final String EXTRA_STATUS;
	static public final String EXTRA_PLAYLIST_ID;
	static public final String EXTRA_MAX_AGE_MILLISECS;
	static public final String EXTRA_FILES_RES_ID;
	static public final String EXTRA_TITLES_RES_ID;
	static public final String EXTRA_DESCRIPTIONS_RES_ID;
	static public final String EXTRA_TRACK_TYPES_RES_ID;
	static public final String EXTRA_SAVE_AFTER_EXPANDING;
	static public final String BROADCAST_PLAYLIST_LOADED;
	static public final String BROADCAST_PLAYLIST_NOT_LOADED;
	static public final String BROADCAST_PLAYLIST_EXPANDED;
	static public final String BROADCAST_PLAYLIST_SAVED;
	static public final String BROADCAST_ERROR;
	static private final String BDL_STATUS;
	
	// Playlist most recently loaded or expanded
	static private Playlist loadedPlaylist;
	
	static {
		// Action and broadcast names are built on this prefix, while the extras below use their
		// own fixed prefix. Receivers must match these constants rather than build keys from
		// getPackagePrefix.
		PACKAGE							= "com.jalretor.del.ecuador.Shoutcastradio_1579211363_ccd2f0b428_1783dacdcc.PlaylistManager.";
		ACTION_LOAD						= PACKAGE + "action.LOAD";
		ACTION_EXPAND					= PACKAGE + "action.EXPAND";
		ACTION_SAVE						= PACKAGE + "action.SAVE";
		ACTION_CANCEL					= PACKAGE + "action.CANCEL";
		
		EXTRA_FILENAME					= "com.jalretor.del.ecuador.PlaylistManager." + "extra.FILENAME";
		EXTRA_STATUS					= "com.jalretor.del.ecuador.PlaylistManager." + "extra.STATUS";
		EXTRA_PLAYLIST_ID				= "com.jalretor.del.ecuador.PlaylistManager." + "extra.PLAYLIST_ID";
		EXTRA_FILES_RES_ID				= "com.jalretor.del.ecuador.PlaylistManager." + "extra.FILES_RES_ID";
		EXTRA_TITLES_RES_ID				= "com.jalretor.del.ecuador.PlaylistManager." + "extra.TITLES_RES_ID";
		EXTRA_DESCRIPTIONS_RES_ID		= "com.jalretor.del.ecuador.PlaylistManager." + "extra.DESCRIPTIONS_RES_ID";
		EXTRA_TRACK_TYPES_RES_ID		= "com.jalretor.del.ecuador.PlaylistManager." + "extra.TRACK_TYPES_RES_ID";
		EXTRA_MAX_AGE_MILLISECS			= "com.jalretor.del.ecuador.PlaylistManager." + "extra.MAX_AGE_MILLISECS";
		EXTRA_SAVE_AFTER_EXPANDING		= "com.jalretor.del.ecuador.PlaylistManager." + "extra.SAVE_AFTER_EXPANDING";
	
		BROADCAST_PLAYLIST_LOADED		= PACKAGE + "broadcast.PLAYLIST_LOADED";
		BROADCAST_PLAYLIST_NOT_LOADED	= PACKAGE + "broadcast.PLAYLIST_NOT_LOADED";
		BROADCAST_PLAYLIST_EXPANDED		= PACKAGE + "broadcast.PLAYLIST_EXPANDED";
		BROADCAST_PLAYLIST_SAVED		= PACKAGE + "broadcast.PLAYLIST_SAVED";
		BROADCAST_ERROR					= PACKAGE + "broadcast.ERROR";
		// This is the preference key for the persisted status: readStatus reads it and setStatus
		// writes it.
		BDL_STATUS                      = "STATUS";
	}
	
    static public String getPackagePrefix()
    {
    	return PACKAGE;
    }

	public PlaylistManager() {
		super("Shoutcastradio_1579211363_ccd2f0b428_1783dacdcc_PlaylistManager");
	}	

	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);						
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A maximum age of 0 makes loadPlaylist accept the stored playlist however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// This must name the same preferences file as putStatus, and a missing key yields UNKNOWN.
		// valueOf round-trips because putStatus stores only enum names.
		SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579211363_ccd2f0b428_1783dacdcc.PlaylistManager", MODE_PRIVATE);
		if (prefs == null) return status;
		if (prefs.contains(BDL_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(BDL_STATUS, PlaylistStatus.UNKNOWN.name()));	
		}
		return status;
	}
	
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579211363_ccd2f0b428_1783dacdcc.PlaylistManager", MODE_PRIVATE);
		if (prefs == null) return;
		SharedPreferences.Editor prefsEditor = prefs.edit();
		if (prefsEditor == null) return;
		prefsEditor.putString(key, value.name());
		// commit writes synchronously, so a readStatus call that follows sees the new value.
		prefsEditor.commit();	
	}
	
	/**
	 * Use this rather than assigning the field, so static readers in other components see the same
	 * status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(BDL_STATUS, status);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
		
	// Save the playlist to the given file
	private void savePlaylist(Playlist playlist, String fileName) {
		// This starts true so that a null playlist, or a null or empty file name, falls through to
		// the ERROR_SAVING branch.
		boolean error = true;
		if ( (playlist != null) && (fileName != null) && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			error = false;
			try {
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader != null) {
					loader.writeFile(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					// This is sent only after writeFile returned without an IOException.
					broadcastPlaylistSaved(fileName);
				}
			} catch (IOException e) {
				e.printStackTrace();
				error = true;
			}
		} 
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			// fileName may be null here, in which case the broadcast carries no file extra.
			broadcastError(fileName, null);
		}		
	}	
			
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
        	String action = intent.getAction();
        	// Cancel is handled here, not in onHandleIntent, because intents there wait behind the
        	// running job. Marking the loader and expander lets the current job see the cancel,
        	// and cancelled stops work that has not begun.
        	if (ACTION_CANCEL.equals(action)) {
        		cancelled = true;
        		if (loader != null) {
            		loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            	}        		
            	if (expander != null) {
            		expander.cancel();
            	}
            	stopSelf();         	
        	}    			
    	}
		// The intent, CANCEL included, is still queued, but its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		   	
		Resources res;
    	if (intent != null) {
        	String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// This is one day, 1000 × 60 × 60 × 24 = 86,400,000 ms, and applies only when the
            	// intent has no max-age extra; createLoadIntent always supplies 0.
            	final long DEFAULT_MAX_AGE = 1000l * 60 * 60 * 24;
            	long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
            	if ( (filename == null) || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	} else {
                	Playlist loaded = loadPlaylist(
                				filename, 
                				maxAge
                			);
                	// This check comes after the read because a cancel can arrive from
                	// onStartCommand while loadPlaylist runs. A cancel reports CANCELLED_LOADING
                	// even if a playlist was read.
                	if (cancelled || (loader != null && loader.isCancelled()) || ((expander != null) && expander.isCancelled()) ) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
                	} else if (loaded == null) {
                		// loadPlaylist has already set NOT_FOUND, STALE or ERROR_LOADING, and this
                		// broadcast carries that status.
                		broadcastPlaylistNotLoaded(filename);
                	} else {
                    	broadcastPlaylistLoaded(filename, loaded);
                	}
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	// Expansion works on the static playlist from an earlier load or expansion, not on
            	// anything carried in the intent.
            	Playlist loadedPlaylist = PlaylistManager.loadedPlaylist;
            	if (loadedPlaylist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	} else {
                	String playlistID = loadedPlaylist.id;
                	// Each ID defaults to 0 when its extra is missing, so callers must pass all
                	// four string-array resources.
                	int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                	String filename = intent.getStringExtra(EXTRA_FILENAME);
                	// A null file name passes this test, and savePlaylist then reports
                	// ERROR_SAVING.
                	boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                	Playlist expanded = null;
                	// cancelled is set if a CANCEL arrived before this job started.
                	if (cancelled) {
               			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               			broadcastError(null, loadedPlaylist.id);
                	} else if ((res = getResources()) != null) {            		
                    	// The loaded playlist's metadata is copied onto the expander so the built
                    	// playlist keeps it. expand takes four parallel arrays of files, titles,
                    	// descriptions and track types.
                    	expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
                    	if (expander != null) {
                    		expander.description = loadedPlaylist.description;
                    		expander.category = loadedPlaylist.category;
                    		expander.author = loadedPlaylist.author;
                    		expander.notes = loadedPlaylist.notes;
                        	expanded = expander
                        			.expand(
                        				res.getStringArray(filesResID),
                        				res.getStringArray(titlesResID), 
                        				res.getStringArray(descriptionsResID),
                        				res.getStringArray(trackTypesResID)                    					
                        			)
                        			.build();
                    	}
                	}
                	if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                		// The cancellation has already been reported above.
                	} else if (expander != null && expander.isCancelled()) {
                		// The expander can be cancelled from onStartCommand or onDestroy while
                		// expand runs.
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, playlistID);
                	} else {
                		if (expanded != null) {
                			setStatus(PlaylistStatus.EXPANDED);
                			// AudioService is told first. broadcastPlaylistExpanded then stores
                			// expanded as the loaded playlist before receivers hear of it.
                			AudioService.onPlaylistExpanded(expanded);
                			broadcastPlaylistExpanded(expanded);
                			if (saveAfterExpanding) {
                				// This saves the expanded playlist itself, which by now is also
                				// the static loaded playlist.
                				savePlaylist(expanded, filename);
                			}
                		} else {
                			setStatus(PlaylistStatus.ERROR_EXPANDING);
                			broadcastError(null, playlistID);
                		}
                	}
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	// This saves whatever load or expansion last stored; a null playlist leads to
            	// ERROR_SAVING.
            	Playlist playlist = PlaylistManager.loadedPlaylist;
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(playlist, filename);      	
            	
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand
            }
    	}
	}

	@Override
	public void onDestroy() {
        // A loader that is still pending or running is cancelled, except while saving, so a write
        // in progress is not cut off.
        if ( (status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
        	loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
    	if ( (expander != null) && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
        }
		super.onDestroy();
	}
	
	/**
	 * Reads the file, judges its age against maxAgeMillis and returns the playlist only when it is
	 * fresh. Every outcome except cancellation records a status.
	 */
	private Playlist loadPlaylist(
			String filename,			
			long maxAgeMillis
		) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		PlaylistStatus status;
		if (loader != null) {
			try {
				// The time is taken before the read so the age is measured from when the request
				// began.
				final long startTime = System.currentTimeMillis();
				loader.readFile(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {				
					// A non-positive maximum age accepts a playlist of any age
					final long age = startTime - loader.timestamp;
					// With the one-day default of 86,400,000 ms and a timestamp two hours before
					// start, age is 7,200,000 and the playlist is fresh. A timestamp later than
					// startTime gives a negative age and counts as stale.
					boolean fresh = (maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis));
					if (!fresh) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// A cancelled read returns null here without setting a status.
				return playlist;
			} catch (FileNotFoundException e) {
				// A missing file is NOT_FOUND rather than an error, so LOAD answers with
				// BROADCAST_PLAYLIST_NOT_LOADED.
				status = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(status);
		}
		return playlist;
	}  

	/**
	 * This static field is shared across service instances and callers, and the loaded and
	 * expanded broadcasts set it.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		PlaylistManager.loadedPlaylist = playlist;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	// Utility methods to check if currently doing anything with the playlist
	static boolean isExpanding(ContextWrapper context) {
		// The status is read from preferences, not the field, so callers outside the service get
		// the last persisted status.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	} 
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	// PlaylistLoader broadcasts
	private void broadcastPlaylistLoaded(String filename, Playlist loaded) {
		// The playlist is stored and AudioService told before sending, so receivers can fetch it
		// with getLoadedPlaylist.
		if (loaded != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setLoadedPlaylist(loaded);
			AudioService.onPlaylistLoaded(loaded);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries the status loadPlaylist set, telling receivers why nothing was loaded.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);			
	}
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);									
	}
	
	// PlaylistExpander broadcasts
	private void broadcastPlaylistExpanded(Playlist expanded) {
		if (expanded != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setLoadedPlaylist(expanded);
			intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
			localBroadcastManager.sendBroadcast(intent);
		}
	} 		
	
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name explains the failure, so callers must set the status first.
		intent.putExtra(EXTRA_STATUS, status.name());
		// A null file name or ID is left out rather than sent as a null extra.
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		localBroadcastManager.sendBroadcast(intent);			
	}
}
