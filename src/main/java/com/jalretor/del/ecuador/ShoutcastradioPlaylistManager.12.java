/*
 * Runs playlist load, expand and save requests as an IntentService, so they run one after another
 * on a worker thread, while cancel requests are caught on the main thread in onStartCommand. Each
 * step records a PlaylistStatus in a field and in shared preferences, where the static helpers let
 * other components read it. Results go out as local broadcasts. A loaded or expanded playlist is
 * kept in a static field that later expand and save requests read and that clients fetch with
 * getSharedPlaylist. The loader and expander in use sit in volatile fields, so a cancel or
 * onDestroy on another thread can stop them.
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

public class ShoutcastradioPlaylistManager extends IntentService {
	
	static private Playlist sharedPlaylist; // last loaded or expanded playlist, shared with the clients of this service
	private LocalBroadcastManager broadcaster;
	/**
	 * Mirrors the persisted status. broadcastError and the not-loaded broadcast read this field,
	 * so it must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader for both loading and saving; onStartCommand and onDestroy reach it from the
	 * main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel request and never cleared, so every later load or expand handled by this
	 * service instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Builds an explicit load request for this service with the given file name.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// a max age of 0 disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); 
		return intent;
	}
	
  	/**
  	 * Returns null when the playlist is cancelled, failed, stale, missing or unreadable. Only a
  	 * playlist within the max age is built.
  	 */
  	private Playlist loadPlaylist(String filename, long preferredMaxAgeMillis) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader == null) return playlist;
 
    	try {
			// Taken before load, so the time spent reading the file does not count toward the
			// playlist's age.
			long startLoadTime = System.currentTimeMillis();
			loader.load(this, filename);
			// A cancelled load keeps the LOADING status set by onHandleIntent; a failed load is
			// marked ERROR_LOADING.
			if (loader.isCancelled() || loader.hasFailed()) {
				if (!loader.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
			// Age is measured from the saved timestamp to the start of this load. For example, a
			// start of 1,000,000 and a timestamp of 900,000 give 100,000 ms, which is fresh under
			// the one-day default. A timestamp later than the start gives a negative age, which
			// counts as stale.
			long age = startLoadTime - loader.timestamp;
			// a non-positive max age accepts a playlist of any age
			if (preferredMaxAgeMillis > 0 && (age < 0 || age > preferredMaxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;					
			} else {
				playlist = loader.buildPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
    	} catch (FileNotFoundException fnf) {
    		// A missing file is reported apart from other read errors, so the not-loaded broadcast
    		// can carry NOT_FOUND.
    		setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING); 
		}
		return playlist;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	/**
	 * Reads the persisted status, not the instance field, so any component with a context can call
	 * it. With nothing stored the result is UNKNOWN. A stored name that matches no constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
		if (settings != null && settings.contains(STATUS)) {
			String key = settings.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			ret = PlaylistStatus.valueOf(key);
		}
		return ret;
	}

	// Only 1 can be set at a time => single shared playlist
	static void setSharedPlaylist(Playlist p) {
		sharedPlaylist = p;
	}
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	/**
	 * Each check rereads shared preferences, so it sees what setStatus last committed.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	public ShoutcastradioPlaylistManager() {
        super("Shoutcastradio_1578887968_eef28b6dbf_e37a0921c7_PlaylistManager");
	}

 	@Override
 	public void onCreate() {
 		super.onCreate();
		// Local broadcasts reach only receivers registered in this app's process.
		broadcaster = LocalBroadcastManager.getInstance(this);
 	}
	
	@Override
    public void onDestroy() {
		// stop a loader or expander that is still working, unless a save is in progress
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isStarted() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
        	expander.cancel();
        }
 		super.onDestroy();
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
	        final String action = intent.getAction();
	        // Cancel is handled here because onHandleIntent takes requests one at a time, so a
	        // queued cancel would only be seen after the running load or expand had finished.
	        if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
	        	stopSelf();
	        }
	    }
	    // The cancel intent is still passed on and queued, and it does nothing when it reaches
	    // onHandleIntent.
	    return super.onStartCommand(intent, flags, startId);
    }	
 	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
    			// LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
    			// load.
    			setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long preferredMaxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty file name fails at once with ERROR_LOADING; a null name is left
				// out of the error broadcast.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING); 
					broadcastError(filename, null);
					return;
				}
				Playlist loadedPlaylist = loadPlaylist(filename, preferredMaxAgeMillis);
				// Checked after loading because a cancel can arrive while load runs. Any of the
				// three signals turns the outcome into CANCELLED_LOADING, even when a playlist was
				// built.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (loadedPlaylist != null) {
					// The shared playlist is set before AudioService and the receivers are told,
					// so getSharedPlaylist already returns it when they react.
					ShoutcastradioPlaylistManager.sharedPlaylist = loadedPlaylist;
					AudioService.onPlaylistLoaded(loadedPlaylist);
					Intent loadIntent = new Intent();
					loadIntent.setAction(BCAST_PLAYLIST_LOADED);
					loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadIntent.putExtra(EXTRA_FILENAME, filename);
					loadIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
					broadcaster.sendBroadcast(loadIntent);
				} else {
					// stale or not loaded: tell the client why
					Intent loadIntent = new Intent();
					loadIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
					loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status carries the reason that loadPlaylist set, such as STALE,
					// NOT_FOUND or ERROR_LOADING.
					loadIntent.putExtra(EXTRA_STATUS, status.name());
					loadIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(loadIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist that the last load or expand stored; if there is
				// none, it fails with ERROR_EXPANDING.
				Playlist playlistToBeExpanded = sharedPlaylist;
				if (playlistToBeExpanded == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistToBeExpandedId = playlistToBeExpanded.id;

				// An ID of 0 names no resource, so all four array IDs must be sent for
				// getStringArray to find its arrays.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// The save flag is read only when the name is not empty. A null name still passes
				// this test, and the later save then ends in ERROR_SAVING.
				if (!"".equals(filename)) saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
					broadcastError(null, playlistToBeExpandedId);
					return;
				} else if (playlistToBeExpanded != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(playlistToBeExpanded.id, playlistToBeExpanded.name);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);

							// carry the source playlist's properties over to the expanded playlist
							expander.folder = playlistToBeExpanded.folder;
							expander.artwork = playlistToBeExpanded.artwork;
							expander.author = playlistToBeExpanded.author;
							expander.genre = playlistToBeExpanded.genre;
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// A cancel that arrives during addTracks or build makes the expander report
				// cancelled, and that outcome takes the place of the built playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
					broadcastError(null, playlistToBeExpandedId);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent loadIntent = new Intent();
						loadIntent.setAction(BCAST_PLAYLIST_EXPANDED);
						loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The shared playlist is replaced after AudioService is told but before
						// the broadcast, so receivers read the expanded one.
						ShoutcastradioPlaylistManager.sharedPlaylist = expandedPlaylist;
						loadIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(loadIntent);
					}
					// The save runs on this same worker thread after EXPANDED has been broadcast,
					// and moves the status on to SAVING, then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING); 
					broadcastError(null, playlistToBeExpandedId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever the shared playlist holds at this point; if it is null,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = sharedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);		               
    	intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
    }
    /**
     * The status extra is read from the current field, so each caller sets the failure status
     * before calling; a null filename or id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);		               
    	intent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null) {
        	intent.putExtra(EXTRA_FILENAME, filename);    		
    	}
    	if (playlistId != null) {
    		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);    		    		
    	}
		broadcaster.sendBroadcast(intent);
    }
    /**
     * commit writes synchronously, so the status is stored before the broadcast that follows it.
     */
    private void saveStatus(String key, PlaylistStatus playlistNotSaved) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putString(key, playlistNotSaved.name());		
				settingsEditor.commit();
			}
		}
    }
    private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
    	saveStatus(STATUS, newStatus);
    }
    
    /**
     * Fails at once with ERROR_SAVING when the playlist or the name is missing; otherwise a loader
     * that wraps the playlist writes the file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING); 
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
    	loader = new Playlist.PlaylistLoader(playlist);
    	if (loader == null) return;
    	try {	
		loader.save(this, filename); // blocks so only call from background thread (not main)
		setStatus(PlaylistStatus.SAVED);
		broadcastPlaylistSaved(filename);
    	} catch (IOException ioe) {
   			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING); 
			broadcastError(filename, null);
		}
    }
	
	/**
	 * Actions and broadcasts are named under PREFIX, while extra keys use EXTRA_PREFIX instead.
	 */
	private final static String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578887968_eef28b6dbf_e37a0921c7.PlaylistManager.";
	private final static String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578887968_eef28b6dbf_e37a0921c7.PlaylistManager";
	private final static String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
	/**
	 * Key under which setStatus stores the status name in the PREFS_NAME preferences file.
	 */
	final public static String 
	STATUS = "STATUS";

	public final static String 
	EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME",
	EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS",
	EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID",
	EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID",
	EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID",
	EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID",
	EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING",
	EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
	EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"
	;
	
	public final static String
	BCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED",
	BCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
	BCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED",
	BCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED",
	BCAST_ERROR = PREFIX + "broadcast.ERROR";

	public final static String 
	ACTION_LOAD = PREFIX + "action.LOAD",
	ACTION_EXPAND = PREFIX + "action.EXPAND",
	ACTION_SAVE = PREFIX + "action.SAVE",
	ACTION_CANCEL = PREFIX + "action.CANCEL";
}
