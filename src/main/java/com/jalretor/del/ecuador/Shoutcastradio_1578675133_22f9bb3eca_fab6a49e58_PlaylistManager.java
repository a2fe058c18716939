/*
 * Runs playlist load, expand and save requests one at a time on a worker thread and keeps the
 * current playlist in the static sharedPlaylist. Each outcome goes out as a local broadcast. Every
 * step stores a PlaylistStatus both in a field and in a private preferences file, which the static
 * status helpers read back. LOAD reads a file through PlaylistLoader, drops it if it is older than
 * a maximum age, then hands it to AudioService and sharedPlaylist. EXPAND and SAVE both start from
 * sharedPlaylist, so they need an earlier LOAD or setSharedPlaylist. CANCEL is caught in
 * onStartCommand and stops the loader or expander in use.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578675133_22f9bb3eca_fab6a49e58_PlaylistManager extends IntentService {
	/**
	 * Actions, broadcast names and the preferences file name are built from PKG, while intent
	 * extras use EXTRA_PKG, so senders and receivers must use these constants rather than one
	 * common prefix.
	 */
	private static final String PKG = "com.jalretor.del.ecuador.Shoutcastradio_1578675133_22f9bb3eca_fab6a49e58.PlaylistManager";
	private static final String EXTRA_PKG = "com.jalretor.del.ecuador.PlaylistManager";
	private static final String ACTION_LOAD = PKG + ".action.LOAD";
	private static final String ACTION_EXPAND = PKG + ".action.EXPAND";
	private static final String ACTION_SAVE = PKG + ".action.SAVE";
	private static final String ACTION_CANCEL = PKG + ".action.CANCEL";
	private static final String EXTRA_FILENAME = EXTRA_PKG + ".extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PKG + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PKG + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PKG + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PKG + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PKG + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PKG + ".extra.PLAYLIST_ID";   
	private static final String EXTRA_STATUS = EXTRA_PKG + ".extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PKG + ".extra.SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_PKG = PKG + ".broadcast";
	private static final String BROADCAST_ERROR = BROADCAST_PKG + ".ERROR";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PKG + ".PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PKG + ".PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PKG + ".PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PKG + ".PLAYLIST_SAVED";
	private static final String PREF_FILE = PKG;
	private static final String PREF_KEY_STATUS = "STATUS";
	/**
	 * Static, so it outlives each service instance, which an IntentService stops once its queue is
	 * empty.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * These four are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent reads and writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	public Shoutcastradio_1578675133_22f9bb3eca_fab6a49e58_PlaylistManager() {
		super("Shoutcastradio_1578675133_22f9bb3eca_fab6a49e58_PlaylistManager");
	}
	public static String getPrefix() {
		return PKG + ".";
	}
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1578675133_22f9bb3eca_fab6a49e58_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	/**
	 * Reads the persisted status rather than the field, so no running service instance is needed;
	 * an absent key gives UNKNOWN, and a stored name that is not a PlaylistStatus constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctxWrapper.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_KEY_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	static boolean isExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = readStatus(ctxWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	@Override
    public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				/*
				 * A running loader is stopped when the service is destroyed, unless a save is in progress.
				 */
				if (loader.isLoading() || loader.isSaving()) {
					loader.state = LoaderState.CANCELLED;
				}
			}
		}
		// Unlike the loader, the expander is cancelled whatever the current status is.
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
    }
	@Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// one day by default
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist newPlaylist = null;
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);  
					return;
				}
				else {
					newPlaylist = loadPlaylist(filename, maxAge);
				}
				// The cancelled flag is never cleared, so after a CANCEL every later LOAD on this
				// instance also ends as CANCELLED_LOADING. The expander check looks at whatever
				// expander an earlier EXPAND left behind.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					/*
					 * Loading was cancelled by a CANCEL intent, by the loader or by the expander.
					 */
			    	setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else {
			    	if (newPlaylist != null) {
						if (newPlaylist != null) {
					    	Intent loaded_intent = new Intent();
					    	loaded_intent.setAction(BROADCAST_PLAYLIST_LOADED);
					    	loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
							AudioService.onPlaylistLoaded(newPlaylist);
							sharedPlaylist = newPlaylist;
							loaded_intent.putExtra(EXTRA_FILENAME, filename);
							loaded_intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							broadcastManager.sendBroadcast(loaded_intent);
						}
			    	}
			    	else {
				    	Intent notloaded_intent = new Intent();
				    	notloaded_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				    	notloaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status carries the reason set in loadPlaylist, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						notloaded_intent.putExtra(EXTRA_STATUS, status.name());
						notloaded_intent.putExtra(EXTRA_FILENAME, filename);	
						broadcastManager.sendBroadcast(notloaded_intent);
			    	}
				}
			} 
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// With no stored playlist the request ends as ERROR_EXPANDING in the outer else
				// branch, with a null playlist id.
				Playlist playlist = Shoutcastradio_1578675133_22f9bb3eca_fab6a49e58_PlaylistManager.sharedPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
					// Missing resource ids default to 0, and getStringArray(0) throws
					// Resources.NotFoundException, so callers must pass all four array ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String savedFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A save needs the SAVE_AFTER_EXPANDING extra set and a filename that is not
					// an empty string. A null filename still passes this test, but savePlaylist
					// then reports ERROR_SAVING.
					boolean save = (!"".equals(savedFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expandedPlaylist = null;
					if (cancelled) {
				    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
				    		expander = new PlaylistExpander(playlist.id, playlist.title);
				    		if (expander != null) {
				    			String[] expFiles = resources.getStringArray(filesResId);
								String[] expTitles = resources.getStringArray(titlesResId);
								String[] expDescriptions = resources.getStringArray(descriptionsResId);
								String[] expTrackTypes = resources.getStringArray(trackTypesResId);
								expander.creator = playlist.creator;
								expander.info = playlist.info;
								expander.description = playlist.description;
								expander.image = playlist.image;
								expandedPlaylist = expander.addTracks(expFiles, expTitles, expDescriptions, expTrackTypes).build();
				    		}
						}
					}
					// Cancellation is checked after build, so an expansion cancelled midway
					// reports CANCELLED_EXPANDING even if build returned a playlist.
					if(expander != null && expander.isCancelled()) {
				    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
			    	else if (expandedPlaylist != null) {
			    		setStatus(PlaylistStatus.EXPANDED);
				    	// AudioService receives the expanded playlist, although sharedPlaylist
				    	// is replaced only after this call.
				    	AudioService.onPlaylistExpanded(expandedPlaylist);
				    	if (expandedPlaylist != null) {
					    	Intent expanded_intent = new Intent();
					    	expanded_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					    	expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
							sharedPlaylist = expandedPlaylist;
							expanded_intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(expanded_intent);
				    	}
				    	// Saving moves the status on to SAVING and then to SAVED or ERROR_SAVING,
				    	// so EXPANDED is not the last persisted status when save is set.
				    	if (save)
				    	{
			    			savePlaylist(expandedPlaylist, savedFilename);
			    		}
			    	}
			    	else {
			    		setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
			    	}
		    	}
				else {
			    	setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
		    	}
			} 
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Shoutcastradio_1578675133_22f9bb3eca_fab6a49e58_PlaylistManager.sharedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				
			}			
		}
    }
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
	    	if (ACTION_CANCEL.equals(action)) {
	    		this.cancelled = true;
	    		if (loader != null) {
	    			loader.state = LoaderState.CANCELLED;
	    		}
	    		if (expander != null) {
	    			expander.cancel();
	    		}
	    		stopSelf();
	    	}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Returns a playlist only when the file is fresh, measuring its age from before the load
	 * started. With maxAge 86400000 and a loader timestamp 90000000 ms before startTime, fileAge
	 * is 90000000, which is above maxAge, so the status becomes STALE and null is returned. A
	 * timestamp after startTime gives a negative age and is also STALE. A cancelled loader leaves
	 * the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		loader = new PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				long startTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (!(loader.isCancelled() || loader.hasFailed())) {
					long fileAge = startTime - loader.timestamp;
					if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
				    	setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.getPlaylist(this);
				    	setStatus(PlaylistStatus.FRESH);
					}   
				}
				else if (loader.hasFailed()) {
			    	setStatus(PlaylistStatus.ERROR_LOADING);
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
	 * Replaces the loader with one built from the playlist, so CANCEL and onDestroy act on the
	 * save. A null playlist, a null or empty filename or an IOException all end in ERROR_SAVING
	 * with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
			    	broadcastPlaylistSaved(filename);
			    	return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * Keeps the field, which broadcasts and onDestroy read, in step with the preference, which the
	 * static helpers read.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_KEY_STATUS, status);
	}
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before setStatus
				// returns.
				editor.commit();
			}
		}
	}
	private void broadcastError(String filename, String playlistId) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status sent is the one set just before the call. Filename and playlist id are added
		// only when they are non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	private void broadcastPlaylistSaved(String filename) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
}
