/*
 * Runs playlist load, expand, save and cancel requests as a queued background service.
 * onHandleIntent takes one intent at a time on a worker thread and branches on its action.
 * onStartCommand sees cancel requests first, on the main thread, and sets volatile flags that the
 * worker checks. Every step goes through updateStatus, which keeps the status field and also
 * writes its name to shared preferences, so static helpers such as readStatus and isLoading can
 * report progress without a service instance. Results leave as local broadcasts, and the loaded or
 * expanded playlist is handed to AudioService and kept in the static currentPlaylist.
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

public class Shoutcastradio_1578885541_c724978e60_d3c40a26f1_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578885541_c724978e60_d3c40a26f1.PlaylistManager.";
	/**
	 * Names the shared preferences file that holds the persisted status under the STATUS key;
	 * readStatus and persistStatus must both use it.
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578885541_c724978e60_d3c40a26f1.PlaylistManager";
	
	private static final String STATUS = "STATUS";
	
	/**
	 * Holds the loader of the load or save now running. It is volatile because onStartCommand and
	 * onDestroy mark it cancelled from the main thread while the worker thread uses it.
	 */
	private volatile Playlist.PlaylistLoader storage;
	
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private LocalBroadcastManager broadcastManager;
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	/**
	 * Holds the last value set by updateStatus; error and not-loaded broadcasts copy its name into
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Is static so it outlives the service instance, which IntentService stops once its queue is
	 * empty. EXPAND and SAVE read it; LOAD and EXPAND replace it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Is set only by a cancel intent in onStartCommand. The worker checks it after a load and
	 * before an expansion.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Is volatile for the same reason as storage: a cancel reaches the expander from the main
	 * thread.
	 */
	private volatile Playlist.PlaylistExpander expander;

	public Shoutcastradio_1578885541_c724978e60_d3c40a26f1_PlaylistManager() {
		super(Shoutcastradio_1578885541_c724978e60_d3c40a26f1_PlaylistManager.class.getSimpleName());
	}
	
    /**
     * Builds a load request whose max age is 0, which loadPlaylist treats as no limit, so any
     * stored copy of the file is accepted. Without this extra, onHandleIntent would use a one-day
     * limit.
     */
    static Intent createLoadIntent(Context context, String fileName) {
    	Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578885541_c724978e60_d3c40a26f1_PlaylistManager.class);
    	i.putExtra(EXTRA_FILENAME, fileName);
    	i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return i;
    }		

	/**
	 * Reads the file with a new loader kept in storage, so that a cancel can reach it. Returns the
	 * playlist only when the load neither failed nor was cancelled and the stored timestamp is
	 * young enough; otherwise returns null with the reason left in status. A cancelled load sets
	 * no status here, which leaves LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist result = null;
		storage = new Playlist.PlaylistLoader();
		if (storage != null) {
			try {
				// now is taken before the read, so time spent loading does not count toward the
				// age.
				long now = System.currentTimeMillis();
				storage.load(this, fileName);
				if (! (storage.isCancelled() || storage.hasFailed() )) {
					long timestamp = storage.timestamp;
					// Example: now 10000 and timestamp 4000 give age 6000. With max age 5000 the
					// copy is STALE and null is returned; with max age 0 it is FRESH. A negative
					// age, from a timestamp in the future, is stale unless the max age is
					// non-positive.
					long age = now - timestamp;
					// a non-positive max age accepts a stored playlist of any age
					if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
						result = storage.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					} else updateStatus(PlaylistStatus.STALE);
				} else if (storage.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		return result;
	}
	
	/**
	 * Reads the status persisted by updateStatus, so any component with a context can query it;
	 * returns UNKNOWN when nothing is stored. A stored string that is not a PlaylistStatus name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null && prefs.contains(STATUS)) {
			result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Sets the playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}
	
	/**
	 * Null or empty arguments fail at once with ERROR_SAVING and an error broadcast. Otherwise
	 * status is SAVING while a new loader wrapping the playlist writes the file; that status also
	 * keeps onDestroy from cancelling the loader. Success gives SAVED and a saved broadcast; an
	 * IOException gives ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			updateStatus(PlaylistStatus.SAVING);
			storage = new Playlist.PlaylistLoader(playlist);
			if (storage == null) {
					return;
			}
			try {
				storage.save(this, fileName);
				updateStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}
	
	/**
	 * Writes the field and the preference together, so readers inside and outside the service see
	 * the same value. commit writes synchronously on the calling worker thread.
	 */
	private void updateStatus(PlaylistStatus value) {
		status = value;
		persistStatus(STATUS, value);
	}
	
	private void broadcastPlaylistSaved(String fileName) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(i);
	}
	
	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name together with whichever of file name and playlist id is
	 * non-null, so callers update the status before calling this.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) i.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null) i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(i);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as loading here.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving here, since an expand request may end by saving.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Sets broadcastManager before any intent is handled; every broadcast method relies on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader that is saving is left to finish. A running or pending load loader is marked
		// cancelled, and a running or pending expander is cancelled, so the worker's later checks
		// see them as cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null) {
				if (storage.isRunning() || storage.isPending()) {
					storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// LOADING is persisted before the file name is checked, so a query made during the
            	// read sees it.
            	updateStatus(PlaylistStatus.LOADING);
            	String fileName = intent.getStringExtra(EXTRA_FILENAME);
            	// The default of 86400000 ms is one day; it applies only when the intent carries
            	// no max-age extra.
            	long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            	if (fileName == null || "".equals(fileName)) {
            		updateStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(fileName, null);
            	} else {
	            	Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
	            	// Cancellation is checked after the load returns, through the flag or either
	            	// worker's own state. A cancelled load reports CANCELLED_LOADING even if a
	            	// playlist was read.
	            	if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
	            		updateStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(fileName, null);
	            	} else {
		            	if (playlist != null) {
							// The playlist goes to AudioService first, then becomes
							// currentPlaylist, then is announced by the loaded broadcast carrying
							// its id.
							AudioService.onPlaylistLoaded(playlist);
					         currentPlaylist = playlist;
							Intent tmpIntent = new Intent();
							tmpIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
							tmpIntent.putExtra(EXTRA_FILENAME, fileName);
							tmpIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(tmpIntent);
		            	} else {
		            		// Here a null playlist means stale, not found or failed; the status
		            		// set in loadPlaylist travels in EXTRA_STATUS.
		            		Intent tmpIntent = new Intent();
							tmpIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
							tmpIntent.putExtra(EXTRA_STATUS, status.name());
							tmpIntent.putExtra(EXTRA_FILENAME, fileName);
							broadcastManager.sendBroadcast(tmpIntent);
		            	}
	            	}
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	// Builds a new playlist from the current one plus tracks read from four
            	// string-array resources whose ids come in the intent. Without a current playlist
            	// it ends with ERROR_EXPANDING and an error broadcast carrying neither file name
            	// nor id.
            	updateStatus(PlaylistStatus.EXPANDING);
            	Playlist playlist = getCurrentPlaylist();
            	if (playlist != null) {
		        	String playlistId = playlist.id;
		        	int filesId, titlesId, descriptionsId, typesId;
		        	filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			        String fileName = intent.getStringExtra(EXTRA_FILENAME); 
		        	// Saving needs the flag set and a file name other than the empty string. A
		        	// missing name still passes this test, and savePlaylist then reports
		        	// ERROR_SAVING.
		        	boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		        	Playlist tmpResult = null;
		        	// A cancel that arrived before this point stops the expansion before any
		        	// resource is read.
		        	if (cancelled) {
		        		updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlist.id);
		        		return;
		        	}
		        	else {
		            	Resources res = getResources();
		            	if (res != null) {
		            		// The expander is stored in the field before its work starts, so a
		            		// cancel from onStartCommand or onDestroy can reach it.
		            		expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		            		if (expander != null) {
		            			String[] files;
		            			files = res.getStringArray(filesId);
		            			String[] names = res.getStringArray(titlesId);
		            			String[] descriptions = res.getStringArray(descriptionsId);
		            			String[] types = res.getStringArray(typesId);                			
		            			// Creator, info, annotation and image are copied from the current
		            			// playlist, so the built playlist keeps them alongside the id and
		            			// title given to the constructor.
		            			expander.creator = playlist.creator;
		            			expander.info = playlist.info;
		            			expander.annotation = playlist.annotation;
		            			expander.image = playlist.image;
		            			tmpResult = expander.addTracks(files, names, descriptions, types).build();                    		
		            		}
		            	}
		        	}
	            	// Cancellation is checked again after building, so a cancel during addTracks
	            	// or build discards the result with CANCELLED_EXPANDING.
	            	if (expander != null && expander.isCancelled()) {
	            		updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlistId);
	            	} else {
		            	if (tmpResult != null) {
	        				updateStatus(PlaylistStatus.EXPANDED);
		            		// AudioService gets the expanded playlist.
		            		// currentPlaylist is replaced by the expanded one just before the
		            		// broadcast.
		            		AudioService.onPlaylistExpanded(tmpResult);
	            			if (tmpResult != null) {
	    			        	Intent i = new Intent();
	    						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    						i.addCategory(Intent.CATEGORY_DEFAULT);
	    			        	currentPlaylist = tmpResult;
	    						i.putExtra(EXTRA_PLAYLIST_ID, tmpResult.id);
	    						broadcastManager.sendBroadcast(i);
	    			        }
		            		// Saving happens only after the expanded broadcast; while it runs, the
		            		// status moves from EXPANDED to SAVING.
		            		if (save) {
		            			savePlaylist(tmpResult, fileName);
		            		}
		            	} else {
		            		// A null result, including when getResources returned null, counts as
		            		// an expansion error.
		            		updateStatus(PlaylistStatus.ERROR_EXPANDING);
		            		broadcastError(null, playlistId);
		            	}
	            	}
            	} else {
            		updateStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	updateStatus(PlaylistStatus.SAVING);
            	// SAVE writes whatever currentPlaylist holds; savePlaylist reports an error if it
            	// is null.
            	savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancelling is handled in onStartCommand
            }
        }
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it, so
	 * cancellation done here reaches a load or expansion the worker is already running. A cancel
	 * sets the flag, marks both workers cancelled and calls stopSelf. The cancel intent is still
	 * passed on to the queue, where onHandleIntent does nothing with it.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
