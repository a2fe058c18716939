/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through LocalBroadcastManager. A load reads a playlist file through
 * Playlist.PlaylistLoader and keeps it only if it is young enough. An expand builds a larger
 * playlist from the kept one plus four string-array resources and may then save it. A save writes
 * the kept playlist back through a loader. The kept result lives in the static loadedPlaylist and
 * is also handed to AudioService. Each step records a PlaylistStatus both in a field and in
 * private SharedPreferences, so getStatus and the is* checks work from any ContextWrapper. A
 * cancel intent is caught in onStartCommand on the main thread.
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

public class Shoutcastradio_1578888911_552c4769a4_1ff627eec7_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance in the process; replaced after each successful load or expand, and
	 * read as the source for expand and save.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * volatile because onStartCommand and onDestroy on the main thread read and cancel it while
	 * the worker thread assigns it; save also reuses this field for writing.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Assigned only by a cancel intent and stays true for the rest of this instance, so every
	 * later load or expand it handles reports a cancel.
	 */
	private volatile boolean cancelled;

    private LocalBroadcastManager broadcaster;

	/**
	 * Sent by name in the ERROR and NOT_LOADED broadcasts, so it must be set before either is
	 * sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * A max age of 0 turns off the age check in load, so the file is accepted however old it is.
	 */
	static Intent createLoadIntent(Context caller, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, caller, Shoutcastradio_1578888911_552c4769a4_1ff627eec7_PlaylistManager.class);
    	loadIntent.putExtra(EXTRA_FILENAME, filename);
    	loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return loadIntent;
	}

	/**
	 * Returns the playlist only when the loader neither failed nor was cancelled and its timestamp
	 * passes the age test. Otherwise it returns null and leaves the reason in status, except that
	 * a plain cancel leaves status unchanged. now is taken before reading, so age is measured from
	 * the start of the read. Example: maxAgeMillis 86400000 with a timestamp 1000 ms before now
	 * gives age 1000 and FRESH. A timestamp after now gives a negative age and STALE. A
	 * maxAgeMillis of 0 or less always gives FRESH.
	 */
	private Playlist load(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				long ageMillis = now - loader.timestamp;
				if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
					playlist = loader.getPlaylist(this);
        			setStatus(PlaylistStatus.FRESH);
				} else {
        			setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
    			// A missing file gets its own status, so NOT_LOADED receivers can tell it apart
    			// from a read error.
    			setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the persisted copy rather than the field, so it works without a service instance.
	 * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1578888911_552c4769a4_1ff627eec7.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
    		if (prefs.contains(SETTING_STATUS)) {
    			status = PlaylistStatus.valueOf(prefs.getString(SETTING_STATUS, PlaylistStatus.UNKNOWN.name()));
    		}
		}
		return status;
	}

	/**
	 * Ends in a dot; the action and broadcast prefixes below extend this same string with
	 * "action." and "broadcast.".
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578888911_552c4769a4_1ff627eec7.PlaylistManager.";
	}

	/**
	 * Lets other classes replace the playlist that a later expand or save works from, without
	 * running a load.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	// Constructor must have a name for the worker thread.
    public Shoutcastradio_1578888911_552c4769a4_1ff627eec7_PlaylistManager() {
        super("Shoutcastradio_1578888911_552c4769a4_1ff627eec7_PlaylistManager");
    }

    @Override
    public void onCreate() {
    	super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
    	// A loader still pending or running is marked cancelled, but not while status is SAVING,
    	// when save has put a writing loader in this field. An active expander is always
    	// cancelled.
    	if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if (expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
        super.onDestroy();
    }

    /**
     * Intents are handled in arrival order, so a load, expand and save queued together see each
     * other's results through loadedPlaylist. A null intent or an unrecognised action does
     * nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	String action;
    	if (intent != null) {
    		action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
    			// Persisted first so that isLoading reports true while the file is read.
    			setStatus(PlaylistStatus.LOADING);
    			final String filename = intent.getStringExtra(EXTRA_FILENAME);
    			// Without the extra the limit is 86400000 ms; createLoadIntent always puts 0
    			// instead.
    			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
    			// A null or empty name fails at once; the ERROR broadcast carries the filename
    			// extra only when the name is not null.
    			if (filename == null || "".equals(filename)) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
    				return;
    			}
                final Playlist playlist = load(filename, maxAgeMillis);
                // Checked before the null test, so a cancelled read reports CANCELLED_LOADING
                // rather than NOT_LOADED. The flag and an expander left cancelled by an earlier
                // expand count as well.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
        			setStatus(PlaylistStatus.CANCELLED_LOADING);
        			broadcastError(filename, null);
                } else if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // AudioService and the static field are updated before sendBroadcast, so a
                    // receiver calling getLoadedPlaylist gets this playlist.
                    AudioService.onPlaylistLoaded(playlist);
                    loadedPlaylist = playlist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(loadedIntent);
                } else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // status holds whatever load left, such as STALE, NOT_FOUND or ERROR_LOADING,
                    // so receivers learn why nothing was loaded.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(notLoadedIntent);
                }
    		} else if (ACTION_EXPAND.equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
        		// Starts from the last loaded or set playlist. With none, the expand fails with
        		// ERROR_EXPANDING and an ERROR broadcast that has neither a filename nor an id.
        		Playlist sourcePlaylist = loadedPlaylist;
        		if (sourcePlaylist != null) {
        			boolean saveAfterExpanding = false;
        			final String playlistId = sourcePlaylist.id;
        			// An absent resource id stays 0, which getStringArray rejects with
        			// Resources.NotFoundException.
        			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename also passes this test; when the save flag is set, save then
                    // ends in ERROR_SAVING.
                    if (!"".equals(filename)) {
                    	saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist playlist;
                    // A cancel that arrived before this point skips the resource reads entirely.
                    if (cancelled) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, sourcePlaylist.id);
            	        playlist = null;
            	        return;
                    } else if (sourcePlaylist != null) {
                    	Resources resources = getResources();
                    	if (resources != null) {
                    		// Kept in a field so that a cancel request can stop the expansion.
                    		expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                    		if (expander != null) {
                            	String[] files = resources.getStringArray(filesResId);
                            	String[] titles = resources.getStringArray(titlesResId);
                            	String[] descriptions = resources.getStringArray(descriptionsResId);
                            	String[] trackTypes = resources.getStringArray(trackTypesResId);

                            	Playlist.PlaylistExpander playlistExpander = expander;
                            	// The source metadata is copied onto the expander before tracks
                            	// are added, so the built playlist keeps it.
                            	playlistExpander.description = sourcePlaylist.description;
                            	playlistExpander.artwork = sourcePlaylist.artwork;
                            	playlistExpander.author = sourcePlaylist.author;
                            	playlistExpander.category = sourcePlaylist.category;

                            	playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                    		} else {
                    	        playlist = null;
                    		}
                    	} else {
                    	    playlist = null;
                    	}
                    } else {
                        playlist = null;
                    }
					// A cancel that lands while addTracks or build runs is caught here afterwards
					// and overrides a built playlist.
					if (expander != null && expander.isCancelled()) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlistId);
					} else if (playlist != null) {
            			setStatus(PlaylistStatus.EXPANDED);
            			// The expanded playlist replaces loadedPlaylist before the broadcast, so a
            			// later save or expand works from it.
            			AudioService.onPlaylistExpanded(playlist);
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(expandedIntent);
                        // Runs after the EXPANDED broadcast on the same thread, so status then
                        // moves on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            save(playlist, filename);
                        }
                    } else {
            			setStatus(PlaylistStatus.ERROR_EXPANDING);
            			broadcastError(null, playlistId);
                    }
        		} else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
    		} else if (ACTION_SAVE.equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Saves whatever loadedPlaylist holds at this moment; a null playlist or missing
            	// name ends in ERROR_SAVING.
            	save(loadedPlaylist, filename);
    		} else if (ACTION_CANCEL.equals(action)) {
    			// Cancellation is handled in onStartCommand.
    		}
    	}
    }

    /**
     * Used by both the save action and save-after-expand. The write goes through a PlaylistLoader
     * wrapped around the playlist and kept in the loader field. An IOException gives ERROR_SAVING
     * and an ERROR broadcast; success gives SAVED and a PLAYLIST_SAVED broadcast.
     */
    private void save(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        	return;
        }
        setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) return;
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

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so a cancel
     * reaches the running loader or expander while the worker is busy. The cancel intent still
     * goes to super and later reaches onHandleIntent, where it does nothing.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
    		String action = intent.getAction();
    		if(ACTION_CANCEL.equals(action)) {
    			cancelled = true;
    	    	if (loader != null) {
    	    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	    	}
    	    	if (expander != null) {
    	    		expander.cancel();
    	    	}

                // stopSelf without a start id ends the service even with intents still queued, and
                // onDestroy then cancels anything still active.
                stopSelf();
    		}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Also counts an expand in progress as loading.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Also true during an expand, because an expand may end with a save on the same thread.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Every status change goes through here, so the field and the copy read by getStatus stay
	 * equal.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		saveStatus(SETTING_STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1578888911_552c4769a4_1ff627eec7.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
		        // commit writes synchronously, so getStatus called elsewhere sees the new value as
		        // soon as this returns.
		        editor.commit();
			}
		}
	}

    	/**
    	 * Actions of the local broadcasts this service sends; each such intent also carries
    	 * CATEGORY_DEFAULT.
    	 */
    	private static final String PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578888911_552c4769a4_1ff627eec7.PlaylistManager.broadcast.";
    	static final String ACTION_PLAYLIST_LOADED = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    	static final String ACTION_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    	static final String ACTION_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    	static final String ACTION_PLAYLIST_SAVED = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    	static final String ACTION_ERROR = PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "ERROR";

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sends the current status name, so callers set the status first; a null argument simply omits
     * its extra.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
    	intent.setAction(ACTION_ERROR);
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
     * Extra keys shared by request intents and broadcasts; they use a shorter namespace than the
     * action strings.
     */
    static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578888911_552c4769a4_1ff627eec7.PlaylistManager.action.";

    static final String ACTION_LOAD = PLAYLIST_MANAGER_ACTION_PREFIX + "LOAD";
    static final String ACTION_EXPAND = PLAYLIST_MANAGER_ACTION_PREFIX + "EXPAND";
    static final String ACTION_SAVE = PLAYLIST_MANAGER_ACTION_PREFIX + "SAVE";
    private static final String ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX + "CANCEL";
    /**
     * Key under which setStatus persists the status name.
     */
    private static final String SETTING_STATUS = "STATUS";
}
