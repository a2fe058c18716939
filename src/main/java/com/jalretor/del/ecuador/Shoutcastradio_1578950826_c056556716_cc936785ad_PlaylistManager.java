/*
 * Loads, expands and saves a single playlist on the IntentService worker thread. The playlist is
 * held in a static field that callers read between operations. Each step records a PlaylistStatus
 * in a volatile field and in private SharedPreferences, so other components can poll progress
 * through readStatus and the isX helpers without binding. Results go out as local broadcasts:
 * loaded, not loaded, expanded, saved, or an error carrying the status name. Expanding works on
 * the playlist left by an earlier load. ACTION_CANCEL is caught in onStartCommand on the main
 * thread, where it sets flags that the worker checks after its blocking calls return.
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
import java.util.concurrent.TimeUnit;

public class Shoutcastradio_1578950826_c056556716_cc936785ad_PlaylistManager extends IntentService {
   
    /**
     * Action to load a playlist from the file named by EXTRA_FILENAME.
     */
    static final String ACTION_LOAD = 
    	"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager.action.LOAD";
    /**
     * Action to expand the current playlist. Uses the expansion extras for this action.
     */
    static final String ACTION_EXPAND = 
    	"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager.action.EXPAND";
    /**
     * Action to save the current playlist to the file named by EXTRA_FILENAME.
     */
    static final String ACTION_SAVE = 
    	"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager.action.SAVE";
    /**
     * Action to cancel the loading or expanding in progress and stop the service.
     */
    static final String ACTION_CANCEL =
    	"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager.action.CANCEL";
    /**
     *  Broadcast sent after a playlist has been loaded.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = 
    	"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     *  Broadcast sent when no playlist could be loaded.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
    	"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     *  Broadcast sent after a playlist has been expanded.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = 
    	"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     *  Broadcast sent after a playlist has been saved.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = 
    	"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Broadcast sent when an operation fails or is cancelled.
     */
    public static final String BROADCAST_ERROR = 
    	"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager.broadcast.ERROR";
    
    /**
     * Filename to use when loading or saving a playlist.
     */
    public static final String EXTRA_FILENAME =
    	"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
   
    /**
     * Maximum age, in msec, for which a saved copy of the playlist is accepted. Older copies
     * are reported as stale. Defaults to 24 hours. A zero or negative value accepts any age.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
    	"com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
   
    /**
     * Resource IDs of string arrays that contain the files, titles, descriptions, and track types
     * used to expand a playlist. All int extras.
     */
    public static final String EXTRA_FILES_RES_ID = 
    	"com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = 
    	"com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = 
    	"com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
    	"com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   
    /**
     * Indicates whether the expanded playlist should be saved to the location specified by
     * EXTRA_FILENAME after it has been expanded.
     * Use {@link Shoutcastradio_1578950826_c056556716_cc936785ad_PlaylistManager#getCurrentPlaylist()}
     * to get the expanded playlist if you did not ask for it to be saved. Defaults to false.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
    	"com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The ID of the loaded or expanded playlist, or of the current playlist when expanding fails.
     */
    public static final String EXTRA_PLAYLIST_ID = 
		"com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * The STATUS of the operation when the failure took place.
     * @see PlaylistStatus
     */
    public static final String EXTRA_STATUS = 
    	"com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    
    /**
     * Key under which setStatus persists the status enum name; readStatus reads the same key back
     * from the same preferences file.
     */
    private static final String SHARED_PREF_PLAYLIST_STATUS = "STATUS";
	/**
	 * Static, so it outlives a single service instance. A successful load or expand replaces it,
	 * as does setCurrentPlaylist. Expand and save read it.
	 */
	private static Playlist mCurrentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile; its
	 * name also goes into error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile so the cancel path in onStartCommand sees the loader or expander the worker created
	 * most recently.
	 */
	private volatile Playlist.PlaylistLoader mLoader;
	private volatile Playlist.PlaylistExpander mExpander;
	/**
	 * Only ever set to true, so once a cancel arrives, later load or expand intents handled by
	 * this instance also report as cancelled.
	 */
	private volatile boolean mCancelled;

	public Shoutcastradio_1578950826_c056556716_cc936785ad_PlaylistManager() {
		super("Shoutcastradio_1578950826_c056556716_cc936785ad_PlaylistManager");
	}
	
	/**
	 * A max age of 0 accepts a saved copy of any age, overriding the one-day default that
	 * onHandleIntent applies when the extra is absent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1578950826_c056556716_cc936785ad_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	/**
	 * Returns null when the load is cancelled, fails, is stale, is missing or hits an IOException.
	 * On cancel the status is left as the caller set it; on failure it becomes ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long recencyMillis) {
		Playlist playlist = null;
		mLoader = new Playlist.PlaylistLoader();
		if (mLoader != null) {
			try {
				// Taken before the load so age is measured from when loading began, not from when
				// it finished.
				long startTime = System.currentTimeMillis();
				mLoader.load(this, filename);
				if (mLoader.isCancelled() || mLoader.hasFailed()) {
					if (mLoader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist; // cancelled or failed
				}
				// With recencyMillis 86,400,000 and a copy written 3,600,000 ms before startTime,
				// age is 3,600,000, so the playlist is accepted as FRESH. A timestamp later than
				// startTime gives a negative age, which counts as STALE unless recencyMillis is
				// zero or negative.
				long age = startTime - mLoader.timestamp;
				if (recencyMillis <= 0 || (age >= 0 && age <= recencyMillis)) {
					playlist = mLoader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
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
     * Returns UNKNOWN when nothing has been stored yet. The stored string always comes from
     * status.name(), so valueOf maps it back to the same constant. Any ContextWrapper in the app
     * reaches the same private preferences file, so activities can call this.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences settings = wrapper.getSharedPreferences(
    			"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager",
    			Context.MODE_PRIVATE);
    	if (settings != null && settings.contains(SHARED_PREF_PLAYLIST_STATUS)) {
    		status = PlaylistStatus.valueOf(
    				settings.getString(SHARED_PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
		return status;
	}
	/**
	 * Matches the start of the ACTION_ and BROADCAST_ strings but not the EXTRA_ keys, which use a
	 * shorter prefix.
	 */
	public static String getPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager.";
	}
	/**
	 * Replaces the shared playlist directly, with no status change and no broadcast.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		mCurrentPlaylist = playlist;
	}
	/**
	 * A null playlist or a null or empty filename skips the write and goes straight to
	 * ERROR_SAVING with an error broadcast. Otherwise the playlist is wrapped in a new loader kept
	 * in mLoader. On success the status becomes SAVED and a saved broadcast is sent; an
	 * IOException takes the error path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = true;
		if (playlist != null && (filename != null && !"".equals(filename))) {
			error = false;
			setStatus(PlaylistStatus.SAVING);
			mLoader = new Playlist.PlaylistLoader(playlist);
			if (mLoader != null) {
				try {
					mLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				} 
			}
		} 
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
    /**
     * The field and the persisted value are updated together. commit writes synchronously, so a
     * readStatus from another component already sees the new status when this returns.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;
        saveStatus(SHARED_PREF_PLAYLIST_STATUS, mStatus);		
	}
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1578950826_c056556716_cc936785ad.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
    static Playlist getCurrentPlaylist() {
		return mCurrentPlaylist;
	}
	/**
	 * These helpers read the persisted status, not mStatus, so they work without a service
	 * instance and report whatever was written last.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
    	return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status = readStatus(wrapper);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status = readStatus(wrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Every broadcast helper depends on this instance, so it must be set before any intent is
    	// handled.
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
	@Override
    public void onDestroy() {
		// While saving, the loader is left alone so a write in progress is not marked cancelled; a
		// load in any other status is flagged CANCELLED by setting its state directly.
		if (mStatus != PlaylistStatus.SAVING) {
			if (mLoader != null && (mLoader.isLoading() || mLoader.isSaving())) {
				mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (mExpander != null && (mExpander.isPending() || mExpander.isRunning())) {
			mExpander.cancel();
		}
    	super.onDestroy();
    }
	/**
	 * EXTRA_STATUS is always present; the filename and playlist id are added only when non-null.
	 * For example, expand failures pass a null filename and the playlist id.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, mStatus.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
    @Override
	protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
    			// Persisted before the blocking load so isLoadingOrExpanding reports true while it
    			// runs.
    			setStatus(PlaylistStatus.LOADING);
    			String filename = intent.getStringExtra(EXTRA_FILENAME);
    			long recencyMillis = intent.getLongExtra(
    					EXTRA_MAX_AGE_MILLISECS, TimeUnit.DAYS.toMillis(1));
    			if (filename == null || "".equals(filename)) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    				return;
    			}
    			Playlist playlist = loadPlaylist(filename, recencyMillis);
    			// A cancel that arrives during the load sets mCancelled and marks the loader
    			// cancelled. Any result is then discarded and CANCELLED_LOADING is broadcast
    			// instead.
    			if (mCancelled ||
    				(mLoader != null && mLoader.isCancelled()) || 
    				(mExpander != null && mExpander.isCancelled())) {
    				setStatus(PlaylistStatus.CANCELLED_LOADING);
    				broadcastError(filename, null);
    				return;
    			} 
    			if (playlist != null) {
    				if (playlist != null) {
    					Intent broadcast = new Intent();
    					broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
    					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    					// The shared playlist is replaced before AudioService is notified and the
    					// broadcast is sent, so a receiver calling getCurrentPlaylist sees the new
    					// one.
    					mCurrentPlaylist = playlist;
    					AudioService.onPlaylistLoaded(playlist);
    					broadcast.putExtra(EXTRA_FILENAME, filename);
    					broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    					broadcastManager.sendBroadcast(broadcast);
    				}
    			} else {
    				// Reached when the load returned nothing without a cancel. The status extra
    				// then tells NOT_FOUND, STALE and ERROR_LOADING apart.
    				Intent broadcast = new Intent();
    				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    				broadcast.putExtra(EXTRA_STATUS, mStatus.name());
    				broadcast.putExtra(EXTRA_FILENAME, filename);
    				broadcastManager.sendBroadcast(broadcast);
    			}
    		} else if (ACTION_EXPAND.equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
    			Playlist currentPlaylist = mCurrentPlaylist;
    			String playlistId = null;
    			// Expanding needs a playlist from an earlier load or setCurrentPlaylist; without
    			// one, ERROR_EXPANDING is broadcast with no playlist id.
    			if (currentPlaylist != null) {
    				playlistId = currentPlaylist.id;
    				// All four resource ids must be supplied. The default 0 names no resource, and
    				// getStringArray throws Resources.NotFoundException for it.
    				int fileResId = intent.getIntExtra(
    						EXTRA_FILES_RES_ID, 0);
    				int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
    				int descResId = intent.getIntExtra(
    						EXTRA_DESCRIPTIONS_RES_ID, 0);
    				int trackTypeResId = intent.getIntExtra(
    						EXTRA_TRACK_TYPES_RES_ID, 0);
    				String filename = intent.getStringExtra(EXTRA_FILENAME);
    				// A null filename passes this test because "".equals(null) is false;
    				// savePlaylist then rejects it with ERROR_SAVING.
    				boolean save = (!"".equals(filename)) ? 
    						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
    				Playlist expandedPlaylist = null;
    				if (mCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					expandedPlaylist = null;
						broadcastError(null, currentPlaylist.id);
						return;
    				} else {
						if (currentPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								// The new expander takes the current playlist's id, title and
								// metadata fields, so the built playlist keeps the same identity
								// plus the added tracks.
								mExpander = new Playlist.PlaylistExpander(
										currentPlaylist.id, currentPlaylist.title);
								if (mExpander != null) {
									String [] 
									    files = res.getStringArray(fileResId),
									    titles = res.getStringArray(titleResId),
									    descs = res.getStringArray(descResId),
									    types = res.getStringArray(trackTypeResId);
									mExpander.creator = currentPlaylist.creator;
									mExpander.info = currentPlaylist.info;
									mExpander.annotation = currentPlaylist.annotation;
									mExpander.image = currentPlaylist.image;
							        expandedPlaylist = mExpander.
							        	addTracks(files, titles, descs, types).build();
								}
							}
						}
    				}
					// A cancel from onStartCommand while tracks were being added is detected here
					// through the expander's own state.
					if (mExpander != null && mExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist != null) {
						// EXPANDED is set first; a requested save then moves the status on through
						// SAVING to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist.
						// mCurrentPlaylist is replaced just below.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							mCurrentPlaylist = expandedPlaylist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// The save runs after the expanded broadcast, so receivers see EXPANDED
						// before any saved or error broadcast.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
    			} else {
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
    			}
    		} else if (ACTION_SAVE.equals(action)) {
    			// Saves whatever playlist is current; with none loaded, savePlaylist reports
    			// ERROR_SAVING.
    			setStatus(PlaylistStatus.SAVING);
    			savePlaylist(mCurrentPlaylist, 
    					intent.getStringExtra(EXTRA_FILENAME));
    		} else if (ACTION_CANCEL.equals(action)) {
    			// handled in onStartCommand
    		}
    	}
	}
	/**
	 * Runs on the main thread, so a cancel takes effect while the worker is blocked inside a load
	 * or expand. The CANCEL intent is still passed to super and queued, where onHandleIntent
	 * ignores it. stopSelf asks the service to stop, which leads to onDestroy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null &&
			ACTION_CANCEL.equals(intent.getAction())) {
    		mCancelled = true;
			if (mLoader != null) {
				mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
    		if (mExpander != null) {
    			mExpander.cancel();
    		}
			stopSelf();
    	}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
