/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through LocalBroadcastManager broadcasts. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so the static helpers
 * such as isLoadingOrExpanding can poll progress from other components without binding. A loaded
 * or expanded playlist is kept in the static currentPlaylist, which expand and save requests then
 * read, so a load or a setCurrentPlaylist call must come first. Cancel requests are caught in
 * onStartCommand on the main thread, which flags the active loader and expander while the worker
 * is still busy.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578948169_bf8c2076c4_61f8eed008_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578948169_bf8c2076c4_61f8eed008.PlaylistManager.";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String STATUS = "STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Static, so it outlives each request and each service instance; load and expand write it,
	 * while expand, save and getCurrentPlaylist read it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent uses the same objects on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
    
	public Shoutcastradio_1578948169_bf8c2076c4_61f8eed008_PlaylistManager() {
		super("Shoutcastradio_1578948169_bf8c2076c4_61f8eed008_PlaylistManager");
	}
	
	/**
	 * An intent built elsewhere without this extra gets a one-day limit from the default in
	 * onHandleIntent.
	 */
	static Intent loadIntent(Context c, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, c, Shoutcastradio_1578948169_bf8c2076c4_61f8eed008_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Set this to 0 to disable cache checking:
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 
				0L);
		return intent;
	}

	/**
	 * Returns null on stale, missing, unreadable, cancelled or failed files. If the loader is
	 * cancelled, the status stays whatever the caller set; if it failed, it is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long EXTRA_MAX_AGE_MILLISECS) {
		Playlist playlist = null;
		// Kept in the field rather than a local so onStartCommand and onDestroy can mark it
		// CANCELLED while load runs.
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				// The time is taken before load, so the time spent reading does not count toward
				// the file's age.
				long currentTime = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long playlistAge = currentTime - playlistFile.timestamp;
					// Example: with a limit of 86,400,000 ms and a file timestamped 90,000,000 ms
					// before currentTime, the age exceeds the limit, so the status becomes STALE
					// and null is returned. A timestamp later than currentTime gives a negative
					// age and is also STALE.
					if (EXTRA_MAX_AGE_MILLISECS > 0 && (playlistAge < 0 || playlistAge > EXTRA_MAX_AGE_MILLISECS)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when nothing was stored. valueOf would throw IllegalArgumentException for a
	 * name that is not a PlaylistStatus constant, but saveStatus only ever writes status.name().
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578948169_bf8c2076c4_61f8eed008.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			String statusName = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Use only after this playlist has been loaded or expanded.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, is reported as ERROR_SAVING with an error
		// broadcast that carries no playlist ID.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so onDestroy can see isSaving; onDestroy leaves the loader alone
			// while the status is SAVING.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * The in-memory copy feeds broadcastError and the load broadcast, and the persisted copy feeds
	 * the static readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578948169_bf8c2076c4_61f8eed008.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// value as soon as setStatus returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS comes from the current status field, so callers must call setStatus before
	 * this. The filename and ID extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any onHandleIntent, so every broadcast method can rely on this
		// being set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While a save is under way its loader is not marked cancelled. Any other loading or
		// saving work on the loader is flagged CANCELLED before teardown.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null
					&& (playlistFile.isLoading() || playlistFile.isSaving())) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
        final String action = intent.getAction();
		
        if (ACTION_LOAD.equals(action)) {
        	// LOADING is persisted before the filename is checked, so pollers see the request at
        	// once.
        	setStatus(PlaylistStatus.LOADING);
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
            // If not greater than zero, the age check in loadPlaylist is skipped
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			
        	if (filename == null || "".equals(filename)) {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		broadcastError(filename, null);
        		return;
        	}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// Cancellation counts from any of three sources: the service flag, the loader's state,
			// or an expander left in this instance. Each one is reported as CANCELLED_LOADING
			// through the error broadcast.
			if (cancelled || playlistFile != null && playlistFile.isCancelled() 
					|| expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// Broadcasting
    		if (playlist == null) {
	        	// status holds whatever loadPlaylist left, such as STALE, NOT_FOUND or
	        	// ERROR_LOADING, so receivers can tell why nothing loaded.
	        	Intent broadcastIntent = new Intent();
	            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	        	broadcastManager.sendBroadcast(broadcastIntent);
        	} else if (playlist != null) {
	        	Intent broadcastIntent = new Intent();
	            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            // currentPlaylist is set before AudioService and the receivers are told, so a
	            // receiver that calls getCurrentPlaylist gets this playlist.
	            setCurrentPlaylist(playlist);
	            AudioService.onPlaylistLoaded(playlist);
	            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	            broadcastManager.sendBroadcast(broadcastIntent);
        	}
        } else if (ACTION_EXPAND.equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
        	// Expands whatever currentPlaylist holds; without a prior load or setCurrentPlaylist
        	// call the request ends in ERROR_EXPANDING.
        	Playlist playlist = currentPlaylist;
        	Playlist expandedPlaylist = null;
        	if (playlist == null) {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        		return;
        	}
        	String playlistId = playlist.id;
    		// Each ID defaults to 0 when it is missing, and getStringArray throws
    		// Resources.NotFoundException for 0, so callers must pass all four array resources.
    		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
    		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
    		int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
    		int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
    		String filename = intent.getStringExtra(EXTRA_FILENAME);
    		// Saving needs both the flag and a name that is not empty. A null filename passes this
    		// test and then ends in ERROR_SAVING inside savePlaylist.
    		boolean saveAfterExpanding = !"".equals(filename)
    				&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else if (playlist != null) {
				Resources r = getResources();
				if (r != null) {
		        	// Stored in the field so a cancel can reach it. The expander copies the source
		        	// playlist's metadata and then builds a new playlist from the four parallel
		        	// resource arrays.
		        	expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		        	if (expander != null) {
			        	String[] files = r.getStringArray(filesResId);
			        	String[] titles = r.getStringArray(titlesResId);
			        	String[] descriptions = r.getStringArray(descResId);
			        	String[] types = r.getStringArray(typesResId);
			        	expander.description = playlist.description;
			        	expander.author = playlist.author;
			        	expander.imageUrl = playlist.imageUrl;
			        	expander.category = playlist.category;
						expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
		        	}
				}
			}
    		// If a cancel reaches the expander while it builds, the result is dropped and
    		// CANCELLED_EXPANDING is reported instead.
    		if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} else if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);
	    		if (expandedPlaylist != null) {
		        	Intent broadcastIntent = new Intent();
		            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            // Replaces currentPlaylist, so a later ACTION_SAVE writes the expanded
		            // playlist.
		            setCurrentPlaylist(expandedPlaylist);
		            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		        	broadcastManager.sendBroadcast(broadcastIntent);
	    		}
	    		// Runs after the expanded broadcast, moving the status on to SAVING and then SAVED
	    		// or ERROR_SAVING, with its own broadcast.
	    		if (saveAfterExpanding) {
	    			savePlaylist(expandedPlaylist, filename);
	    		}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
        } else if (ACTION_SAVE.equals(action)) {
        	setStatus(PlaylistStatus.SAVING);
        	// savePlaylist sets SAVING again, or ERROR_SAVING when the playlist or filename is
        	// missing.
        	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
        	// Cancellation is handled in onStartCommand
        }
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
	        	if (playlistFile != null) {
	        		playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	}
	        	if (expander != null) {
	        		expander.cancel();
	        	}
	        	// Stopping the service leads to onDestroy, which repeats the loader and expander
	        	// checks.
	        	stopSelf();
	        }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
