/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, so the static status helpers can read the last
 * status from any ContextWrapper without a service instance. The loaded or expanded playlist is
 * kept in a static field that the expand and save actions read, so a successful load must come
 * before either has anything to work on. Cancel intents are handled in onStartCommand on the main
 * thread, which flags the running loader or expander so the worker sees it once its call returns.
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

public class Shoutcastradio_1578950346_8be9f1ff26_b78270891e_PlaylistManager extends IntentService {
	/**
	 * Mirrors the last setStatus value; sendError and sendPlaylistNotLoaded copy its name into
	 * their broadcasts, so setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds either the loader of the current load or, after savePlaylist, the loader that wraps
	 * the playlist being saved.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it outlives a single service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578950346_8be9f1ff26_b78270891e.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578950346_8be9f1ff26_b78270891e.PlaylistManager";
	
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    public Shoutcastradio_1578950346_8be9f1ff26_b78270891e_PlaylistManager() {
		super("Shoutcastradio_1578950346_8be9f1ff26_b78270891e_PlaylistManager");
	}
	
	/**
	 * Reads the persisted status, not the instance field, so it answers even when no service
	 * instance exists.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus lastSavedStatus = getStatus(contextWrapper);
		return lastSavedStatus == PlaylistStatus.LOADING || lastSavedStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus lastSavedStatus = getStatus(contextWrapper);
		return lastSavedStatus == PlaylistStatus.SAVING || lastSavedStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus lastSavedStatus = getStatus(contextWrapper);
		return lastSavedStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * A max age of 0 disables the staleness check in loadPlaylist, so any readable file is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, 
		        Shoutcastradio_1578950346_8be9f1ff26_b78270891e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
	}
    
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when there are no prefs or no STATUS key; otherwise the stored string is an
	 * enum name written by saveStatus.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;	
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	@Override
	public void onDestroy() {
		// The loader field is left alone while saving, because savePlaylist stores the save loader
		// in that same field.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is missing, the max age is 86400000 ms, or 24 hours;
				// createLoadIntent always sets it to 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked only after the load returns, and a cancelled
					// expander left over from an earlier expand in this instance also counts.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(filename, null);
					} else {
						if (playlist != null) {
							sendPlaylistLoaded(filename, playlist);
						} else {
							sendPlaylistNotLoaded(filename);
						}
					}
				} else {
					// Reached for a null or empty filename; no load is attempted.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
		        if (playlist != null) {
		        	String showlistId = playlist.id;
		            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		            String filename = intent.getStringExtra(EXTRA_FILENAME);
		            // An empty filename turns off saving even when the extra asks for it.
		            boolean saveAfterExpansion = !"".equals(filename) &&
			        		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
		            // A cancel that arrives before expansion starts ends the request with
		            // CANCELLED_EXPANDING and no build.
		            if (cancelled) {
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	sendError(null, playlist.id);
		            	return;
		            } else {		            		
		            	if (playlist != null) {
		            		Resources resources = getResources();
		            		if (resources != null) {
		            			// The expander starts from the current playlist's id, title,
		            			// items, mode, position and flags, and the four resource string
		            			// arrays are passed to addTracks before build.
		            			expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		            			if (expander != null) {
		            				String[] fileStringsArray = resources.getStringArray(filesResId);
		            				String[] titleStringsArray = resources.getStringArray(titlesResId);
		            				String[] descriptionStringsArray = resources.getStringArray(descriptionsResId);
		            				String[] trackTypeStringsArray = resources.getStringArray(trackTypesResId);
		            				expander.items = playlist.items;
		            				expander.mode = playlist.mode;
		            				expander.position = playlist.position;
		            				expander.flags = playlist.flags;
		            				expandedPlaylist = expander.addTracks(fileStringsArray, titleStringsArray, descriptionStringsArray, 
		            						trackTypeStringsArray).build();
		            			}
		            		}
		            	}
		            }
		            // A cancel during the build is reported as CANCELLED_EXPANDING even if build
		            // returned a playlist.
		            if (expander != null && expander.isCancelled()) {
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	sendError(null, showlistId);
		            } else {
		            	if (expandedPlaylist != null) {
		            		setStatus(PlaylistStatus.EXPANDED);
		                	// AudioService gets the expanded playlist. The following broadcast
		                	// then makes it current.
		                	AudioService.onPlaylistExpanded(expandedPlaylist);
		                	//Create intent to broadcast expansion
							sendPlaylistExpanded(expandedPlaylist);
			            	if (saveAfterExpansion) {
			            		// savePlaylist overwrites EXPANDED with SAVING and then SAVED or
			            		// ERROR_SAVING.
			            		savePlaylist(expandedPlaylist, filename);
			            	}
		            	} else {
		            		setStatus(PlaylistStatus.ERROR_EXPANDING);
			            	sendError(null, showlistId);
		            	}
		            }
		        } else {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		sendError(null, null);
	        	}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist or a missing or empty filename ends in ERROR_SAVING
				// inside savePlaylist.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			} 
		} 
	}
	
	/**
	 * The filename and playlist id extras are added only when non-null, so receivers must allow
	 * for either one being absent.
	 */
	private void sendError(String filename, String showlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (showlistId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, showlistId);
        }
        broadcastManager.sendBroadcast(intent);
	}
	
	private void sendPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void sendPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void sendPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before broadcasting so that receivers calling getCurrentPlaylist get the expanded
        // playlist.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void sendPlaylistLoaded(String filename, Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before AudioService is told and before the broadcast, so both see the new playlist
        // as current.
        currentPlaylist = playlist;
        AudioService.onPlaylistLoaded(playlist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {        
        if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf ends the service, and its onDestroy repeats the cancellation checks.
				stopSelf();
			}
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
    	Playlist playlist = null;
    	
    	loader = new Playlist.PlaylistLoader();
        if (loader != null) {
	        try {
		        // The time is captured before the load, so a slow load does not add to the file's
		        // age.
		        long currentTime = System.currentTimeMillis();
		        loader.load(this, filename);
		        if (!(loader.isCancelled() || loader.hasFailed())) {
			        // Example: with maxAge 86400000 and a timestamp 90000000 ms before
			        // currentTime, age is 90000000 > maxAge, so the status is STALE and null is
			        // returned, which onHandleIntent reports as not loaded.
			        long age = currentTime - loader.timestamp;
			        // With a positive max age, files that are too old or dated in the future are stale
			        if (maxAge > 0 && (age < 0 || age > maxAge)) {
			        	setStatus(PlaylistStatus.STALE);
			        	return playlist;
			        } else {
			        	playlist = loader.getPlaylist(this);
			        	setStatus(PlaylistStatus.FRESH);
			        }
		        } else if (loader.hasFailed()) {
		        	setStatus(PlaylistStatus.ERROR_LOADING);
		        }
	        } catch (FileNotFoundException e) {
	        	// FileNotFoundException is a subclass of IOException, so it must be caught first
	        	// to get NOT_FOUND.
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        } 
        return playlist;
    }

    private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {			
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call from elsewhere right afterwards
				// sees the new value.
				editor.commit();
			}
		}
	}
    
    private void savePlaylist(final Playlist playlist, final String filename) {
    	boolean saved = false;
    	if (playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
    		// Replaces the loader field, so a later onDestroy or cancel acts on this save loader.
    		loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
	    		try {
	    			loader.save(this, filename);
	    			saved = true;
	    			setStatus(PlaylistStatus.SAVED);
	    			sendPlaylistSaved(filename);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
            } 
    	}
		// Covers invalid arguments and a failed save alike, both reported as ERROR_SAVING with the
		// filename.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
		}
	}
}
