/*
 * Background IntentService that runs playlist jobs one at a time on its worker thread: loading a
 * playlist from a file, expanding the current playlist with tracks taken from string-array
 * resources, and saving it. Every step records a PlaylistStatus both in a volatile field and in
 * private shared preferences, so other components can poll it through the static getStatus
 * helpers. Outcomes are reported as local broadcasts whose actions share one prefix. The loaded or
 * expanded playlist is kept in a static field and handed to AudioService. Cancel intents take
 * effect in onStartCommand as they arrive, not in queue order, by flagging the service and
 * cancelling the active loader or expander.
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

public class Shoutcastradio_1578971392_d12b979b89_313ac2177e_PlaylistManager extends IntentService {
	
	/**
	 * Name of the preference file that holds the persisted status; putStatus writes it and
	 * getStatus reads it, so both must use this same key.
	 */
	private static final String PREFERENCE_FILE_KEY = "com.jalretor.del.ecuador.Shoutcastradio_1578971392_d12b979b89_313ac2177e.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	
	private static final String ACTION_BASE = "com.jalretor.del.ecuador.Shoutcastradio_1578971392_d12b979b89_313ac2177e.PlaylistManager.";
	private static final String BROADCAST_ACTION_BASE = ACTION_BASE + "broadcast.";
	private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD"; 
	private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND"; 
	private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL"; 	
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_BASE + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_BASE + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_BASE + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_BASE + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_ACTION_BASE + "ERROR";
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RESOURCE_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RESOURCE_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_TITLES_RESOURCE_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * When a load intent lacks this extra, onHandleIntent falls back to DEFAULT_MAX_AGE_MILLISECS;
	 * a value of zero or less disables the age check.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24;
	
	// Retrieved playlist.
	private static Playlist currentPlaylist;
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread, and both sides read and write them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Assigned in onCreate, which runs before any intent is handled; every broadcast method
	 * depends on it.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Builds an explicit load intent with max age 0, so loadPlaylist accepts the result however
     * old its timestamp is.
     */
    static Intent createLoadIntent(final Context context, final String remoteXmlUri) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578971392_d12b979b89_313ac2177e_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, remoteXmlUri);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	
    	return intent;
    }
	
    /**
     * Returns a playlist only when the loader finished without cancel or failure and its data is
     * fresh enough. In every other case it returns null, and the reason is left in status
     * (ERROR_LOADING, STALE, NOT_FOUND, or unchanged after a cancel).
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
    	Playlist playlist = null;
			
    	// A new loader is created on each call and kept in the field so that onStartCommand and
    	// onDestroy can cancel it while load runs.
    	loader = new Playlist.PlaylistLoader();
			
    	if (loader != null) {
    		try {
    			final long start = System.currentTimeMillis();
    			
    			loader.load(this, 
						filename);
    			
    			boolean continuing = true;
    			
    			// When the loader is cancelled or failed, the playlist stays null. A cancel leaves
    			// the status as it was (LOADING when called from onHandleIntent); a failure sets
    			// ERROR_LOADING.
    			if (loader.isCancelled() || loader.hasFailed()) {
    				continuing = false;
    				if (loader.hasFailed()) {
    					setStatus(PlaylistStatus.ERROR_LOADING);
    				}
    			}
    	            			
    			if (continuing) {
        			// Example: start 10,000 and timestamp 4,000 give age 6,000, which is accepted
        			// with a max age of 6,000 or more. A timestamp later than start gives a
        			// negative age, which is rejected.
        			final long age = start - loader.timestamp;
    			
        			// && binds tighter than ||, so a max age of zero or less accepts any age,
        			// including a negative one.
        			if (maxAgeMilliseconds <= 0 || age >= 0 && age <= maxAgeMilliseconds) { 
        				playlist = loader.getPlaylist(this);
        				setStatus(PlaylistStatus.FRESH);
        			} else {
        				// A stale playlist is not returned, so onHandleIntent sends
        				// PLAYLIST_NOT_LOADED carrying STALE.
        				setStatus(PlaylistStatus.STALE);
        			}
        		}
    		} catch (final FileNotFoundException e) {
    			// FileNotFoundException must be caught before IOException: it is a subclass, so
    			// the reverse order would not compile.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (final IOException e) {
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
    	return playlist;
    }
	
	public Shoutcastradio_1578971392_d12b979b89_313ac2177e_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Shoutcastradio_1578971392_d12b979b89_313ac2177e_PlaylistManager");
	}
	
	/**
	 * Reads the persisted status and returns UNKNOWN if none was ever written. valueOf throws on a
	 * string that is not a constant name; putStatus only ever stores name().
	 */
	static PlaylistStatus getStatus(final ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences preferences = wrapper.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		
		if (preferences != null && preferences.contains(STATUS_KEY)) {
			final String statusString = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()); 
			status = PlaylistStatus.valueOf(statusString);
		}

        return status;
	}

    public static String getActionPrefix(){
        return ACTION_BASE;
    }
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(final Playlist playlist) {		
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(final ContextWrapper wrapper) {
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
		final PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
		final PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * commit writes synchronously, so a getStatus call made right after this returns already sees
	 * the new value.
	 */
	private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(Shoutcastradio_1578971392_d12b979b89_313ac2177e_PlaylistManager.PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
		
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sets ERROR_SAVING and broadcasts an error when the playlist is null, the filename is null or
	 * empty, or save throws IOException. Otherwise it sets SAVED and broadcasts PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean saved = false;
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The save replaces the loader field. Because status is SAVING at this point,
			// onDestroy leaves this loader alone instead of cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null) {
				try {
					loader.save(this, 
							filename);
				
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					saved = true;
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}			
		
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Keeps the in-memory field and the preference in step; broadcastError reads the field, so it
	 * must be called after this.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS_KEY, status);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Always carries the current status; the filename and playlist id are added only when they are
	 * non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		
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

	@Override 
	public void onCreate() {
		super.onCreate();
		
	    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Cancels a pending or running loader unless a save is in progress, so destruction does not
	 * abort a write; a pending or running expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
    protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before any work starts, so isLoadingOrExpanding reports
				// true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				Playlist playlist = null;
				
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename,
							maxAgeMilliseconds);
					
					// Checks the service-wide cancelled flag, the loader, and any expander still
					// held in its field from an earlier intent. A cancel received at any point in
					// this instance's life therefore ends the load as CANCELLED_LOADING.
					if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				} else {
					// A null or empty filename fails immediately without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// The playlist is stored in the static field and passed to AudioService before the
				// broadcast, so receivers that call getCurrentPlaylist see the new one.
				if (playlist != null) {
					if (playlist != null) {
						final Intent outputIntent = new Intent();
						outputIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						outputIntent.putExtra(EXTRA_FILENAME, filename);
						outputIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				        broadcastManager.sendBroadcast(outputIntent);
					}
				} else {
					// The status extra lets receivers tell why nothing loaded, for example
					// NOT_FOUND, STALE or ERROR_LOADING.
					final Intent outputIntent = new Intent();
					outputIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
					outputIntent.putExtra(EXTRA_STATUS, status.name());
					outputIntent.putExtra(EXTRA_FILENAME, filename);
			        broadcastManager.sendBroadcast(outputIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Works on a snapshot of the static playlist, so a concurrent setCurrentPlaylist
				// does not change it mid-expansion.
				final Playlist playlist = currentPlaylist;
				Playlist newPlaylist = null;
				
				if (playlist != null) {				
					final String playlistId = playlist.id;
					int filesResourceId = 0;
					int titlesResourceId = 0;
					int descriptionsResourceId = 0;
					int trackTypesResourceId = 0;
					String filename = null;
					boolean savePlaylist = false;
					
					// Each id defaults to 0 when the extra is absent; 0 names no resource, so the
					// caller must supply all four.
					filesResourceId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
					titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
					descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
					trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null filename passes this test; savePlaylist later rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					
					// A cancel that arrived before expansion began stops here, before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();
									
						if (resources != null) {
							// Stored in the field so that onStartCommand or onDestroy can cancel
							// it during addTracks.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResourceId);
								final String[] titles = resources.getStringArray(titlesResourceId);
								final String[] descriptions = resources.getStringArray(descriptionsResourceId);
								final String[] trackTypes = resources.getStringArray(trackTypesResourceId);
								
								// Keep current playlist info.
								expander.description = playlist.description;
								expander.artworkUrl = playlist.artworkUrl;
								expander.author = playlist.author;
								expander.genre = playlist.genre;
								
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// A cancel during addTracks or build is reported as CANCELLED_EXPANDING even
					// if a playlist was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} 

					if (newPlaylist != null) {					
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(newPlaylist);
                        
						if (newPlaylist != null) {
							final Intent outputIntent = new Intent();
							outputIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is replaced before the broadcast, so receivers read
							// the expanded playlist.
							currentPlaylist = newPlaylist;
							outputIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					        broadcastManager.sendBroadcast(outputIntent);
						}
						
						// The save runs after the expansion broadcast, so status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (savePlaylist) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There was no current playlist to expand, so no playlist id can be reported.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and set again inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Runs on the main thread as each start request arrives, so a cancel takes effect while
	 * earlier work is still running on the worker thread. The intent is still passed to super and
	 * queued, but onHandleIntent ignores it.
	 */
	@Override 
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {			
			if (ACTION_CANCEL.equals(intent.getAction())) {
				// The flag is never reset, so once set, every later load or expand in this service
				// instance reports as cancelled.
				cancelled = true;
				
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				// Stopping the service leads to onDestroy, which repeats the cancellation of the
				// loader and expander.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

}
