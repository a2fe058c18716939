/*
 * Loads, expands and saves playlists on the IntentService worker thread, reports each outcome as a
 * local broadcast, and persists a status string in SharedPreferences for the static status
 * queries. onHandleIntent dispatches on the action. LOAD goes through loadPlaylist, which sets
 * FRESH, STALE, NOT_FOUND or ERROR_LOADING. EXPAND builds a new playlist from the static
 * currentPlaylist plus four string-array resources and can chain into savePlaylist, while SAVE
 * writes currentPlaylist directly. The loaded and expanded broadcast helpers replace
 * currentPlaylist. A CANCEL intent is acted on in onStartCommand on the main thread, which flags
 * the volatile loader, expander and cancelled fields that the worker checks after each step.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6_PlaylistManager extends IntentService {

	/**
	 * Each ACTION_* string below starts with this prefix, and getActionPrefix returns it.
	 */
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager.";
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager.action.CANCEL";

	/**
	 * Local broadcast actions. ERROR and NOT_LOADED carry EXTRA_STATUS, so receivers can tell
	 * which operation ended and how.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * SharedPreferences file that holds the persisted status under the key "STATUS".
	 */
	private static final String PREFS_FILE = "com.jalretor.del.ecuador.Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6.PlaylistManager";

	/**
	 * A max age of zero turns off the staleness check, because loadPlaylist compares ages only
	 * when the limit is positive.
	 */
	private static final int NO_MAX_AGE = 0;
	// One day.
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
	/**
	 * Fallback resource id, used when an EXPAND intent lacks one of the array extras.
	 */
	private static final int NO_RESOURCE = 0;
	
	// Current playlist, shared by all instances of the service.
	private static Playlist currentPlaylist = null;
	
	/**
	 * These are volatile because onStartCommand and onDestroy run on the main thread and cancel
	 * them while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Last status set on this instance. Broadcasts copy its name into EXTRA_STATUS, and onDestroy
	 * reads it so that it leaves a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	
    public Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6_PlaylistManager() {
		super("Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6_PlaylistManager");
    }

	/**
	 * Carries max age NO_MAX_AGE, so a playlist loaded through this intent is never treated as
	 * stale, whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, playlistFilename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) NO_MAX_AGE);
		return i;
	}
	
	/**
	 * Reads the value written by putStatus and maps the stored enum name back with valueOf. It
	 * returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
		
		if ((prefs != null) && prefs.contains("STATUS")) {
			final String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		
		return status;
	}

    public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
    
    /**
     * Sets the static playlist that SAVE and EXPAND work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	Shoutcastradio_1579147092_5c9f7de9e4_e073e6dcb6_PlaylistManager.currentPlaylist = playlist;
    }
    
	/**
	 * Error path: a null playlist, or a null or empty filename, sets ERROR_SAVING and broadcasts
	 * an error, as an IOException does. Success sets SAVED and then sends PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
    	if ((playlist == null) || (playlistFilename == null) ||
    			"".equals(playlistFilename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(playlistFilename, null);
    	} else {
    		setStatus(PlaylistStatus.SAVING);
    		
    		// Kept in the shared field, so a CANCEL arriving mid-save reaches this loader through
    		// onStartCommand. onDestroy skips it while the status is SAVING.
    		loader = new Playlist.PlaylistLoader(playlist);
    		if (loader == null) {
    			// Should never happen.
    			return;
    		}
    		
    		try {
        		loader.save(this, playlistFilename);
        		setStatus(PlaylistStatus.SAVED);
        		broadcastPlaylistSaved(playlistFilename);
    		} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(playlistFilename, null);
			}
    	}
	}
    
    /**
     * Updates the in-memory status used by broadcasts and also the persisted copy read by
     * getStatus. Because putStatus commits synchronously, the new status is stored before any
     * broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	putStatus("STATUS", status);
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, because every broadcast helper depends on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Tell the loader and/or expander to stop loading/expanding.
		if ((status != PlaylistStatus.SAVING) && /* Saving is not cancellable. */
			(loader != null) && (loader.isRunning() ||
					loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if ((expander != null) && (expander.isRunning() ||
				expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Each intent is handled in turn on the worker thread. A null intent is ignored.
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the one-day default applies. Intents from
				// createLoadIntent carry zero instead, which turns the check off.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						PLAYLIST_MAX_AGE_MILLISECS);
					
				if ((playlistFilename == null) || ("".equals(playlistFilename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(playlistFilename, null);
				} else {
					final Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);
					// Cancellation is tested before the result, so a cancelled load reports
					// CANCELLED_LOADING rather than falling into the not-loaded branch.
					if (cancelled ||
							((loader != null) && loader.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
			    		broadcastError(playlistFilename, null);
					} else if (playlist == null) {
						broadcastPlaylistNotLoaded(playlistFilename);
					} else {
						broadcastPlaylistLoaded(playlist, playlistFilename);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so that the rest of this branch works on one playlist even if
				// the static field changes.
				final Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String originalPlaylistId = originalPlaylist.id;
					Playlist expandedPlaylist = null;
					// Resource ids of four string arrays whose entries become the tracks. A
					// missing extra falls back to NO_RESOURCE.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, NO_RESOURCE);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, NO_RESOURCE);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, NO_RESOURCE);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, NO_RESOURCE);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving follows only when the flag is true and the filename is not empty. A
					// null filename still passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					final boolean saveAfter = !("".equals(filename)) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// The flag is checked once, before the expander exists. After this,
					// cancellation is detected through expander.isCancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					} else {
						expandedPlaylist = expandPlaylist(originalPlaylist,
								  filesResId,
								  titlesResId, descriptionsResId,
								  trackTypesResId);
					}
					
					// A cancel that reached the expander takes precedence, even when build
					// returned a playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else {
						// The steps run in this order. First the status is set, then AudioService
						// is told about the expanded playlist. The broadcast then makes the
						// expanded playlist current, and only after that is it saved.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							broadcastPlaylistExpanded(expandedPlaylist);
						}
						
						// Runs after the expanded broadcast, so the status moves from EXPANDED to
						// SAVING and the save outcome is broadcast second.
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Set a flag so that cancellable work can be cancelled.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
			// Tell the loader and/or expander to cancel.
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status, not a live instance, so any component holding a
	 * Context can ask.
	 */
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * The filename and playlist id are added only when they are non-null. EXTRA_STATUS always
	 * carries the current status name, for example CANCELLED_EXPANDING or ERROR_SAVING.
	 */
	private void broadcastError(String filename,
			                    String playlistId) {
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

	/**
	 * Makes the playlist current and notifies AudioService before sending, so receivers of
	 * PLAYLIST_LOADED already find it in getCurrentPlaylist.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist,
            String filename) {
        if (playlist != null) {
        	Intent intent = new Intent();
        	intent.setAction(BROADCAST_PLAYLIST_LOADED);
        	intent.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	currentPlaylist = playlist;
        	AudioService.onPlaylistLoaded(playlist);
        	intent.putExtra(EXTRA_FILENAME, filename);
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        	broadcastManager.sendBroadcast(intent);
        }
    }
	
	/**
	 * Sent for the STALE, NOT_FOUND and ERROR_LOADING outcomes, which EXTRA_STATUS tells apart.
	 */
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
    	intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	
    	intent.putExtra(EXTRA_STATUS, status.name());
    	intent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Swaps currentPlaylist before sending, so a later SAVE writes the expanded playlist.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
        	Intent intent = new Intent();
        	intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        	intent.addCategory(Intent.CATEGORY_DEFAULT);
        	
        	currentPlaylist = playlist;
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        	broadcastManager.sendBroadcast(intent);
        }
	}
	
	private void broadcastPlaylistSaved(String playlistFilename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Returns a playlist only for a completed, fresh load. Every other outcome returns null and
	 * leaves the reason in status. now is taken before loading, so the load time does not count
	 * toward the age.
	 */
	private Playlist loadPlaylist(String playlistFilename,
			                      long maxAgeMillisecs) {
        Playlist playlist = null;
        
        final long now = System.currentTimeMillis();

        // Load the playlist
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
        	// Should never happen.
        	return playlist;
        }
        
		try {
			loader.load(this, playlistFilename);
			// A cancelled load returns null and leaves the status as it was; a failed one sets
			// ERROR_LOADING.
			if (!loader.isCancelled() && !loader.hasFailed()) {
				final long loadedVersion = loader.timestamp;
				// Example: with a max age of 86,400,000 and a file timestamp 90,000,000 ms before
				// now, the age exceeds the limit and the result is STALE. A timestamp later than
				// now gives a negative age, which is also STALE.
				long playlistAgeMillisecs = (now - loadedVersion);
			
				if ((maxAgeMillisecs > 0) && ((playlistAgeMillisecs < 0) ||
						(playlistAgeMillisecs > maxAgeMillisecs))) {
					setStatus(PlaylistStatus.STALE);
				} else {
					// getPlaylist is called only on the fresh path, so a stale file never becomes
					// a Playlist.
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} else if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
    }
	
	/**
	 * Copies id, title, description, author, artwork and link from the original into a
	 * PlaylistExpander, adds tracks from the four string arrays and builds a new playlist. It
	 * returns null when there is no original or no Resources.
	 */
	private Playlist expandPlaylist(Playlist originalPlaylist, 
									int filesResId, 
									int titlesResId,
									int descriptionsResId, 
									int trackTypesResId) {
		Playlist expandedPlaylist = null;
		
		if ((originalPlaylist != null) &&
				(getResources() != null)) {
			
			// Stored in the field before the work starts, so onStartCommand and onDestroy can
			// cancel it.
			expander = new Playlist.PlaylistExpander(originalPlaylist.id,
					originalPlaylist.title);
			
			if (expander != null) {
				final String[] files = getResources().getStringArray(filesResId);
				final String[] titles = getResources().getStringArray(titlesResId);
				final String[] descriptions = getResources().getStringArray(descriptionsResId);
				final String[] trackTypes = getResources().getStringArray(trackTypesResId);
				expander.description = originalPlaylist.description;
				expander.author = originalPlaylist.author;
				expander.artwork = originalPlaylist.artwork;
				expander.link = originalPlaylist.link;
				
				expandedPlaylist = expander.addTracks(files,
                        							titles,
                        							descriptions,
                        							trackTypes).build();
			}
		}
		
		return expandedPlaylist;
	}
	
	/**
	 * Stores the enum name, which getStatus later parses with valueOf.
	 */
	private void putStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_FILE, 0);
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				edit.commit();
			}
		}
	}
}
