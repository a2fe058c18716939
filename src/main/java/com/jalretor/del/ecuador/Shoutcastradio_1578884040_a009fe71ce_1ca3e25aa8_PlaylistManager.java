/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Progress is kept as a PlaylistStatus that
 * setStatus stores both in a field and in private SharedPreferences, so the static helpers can
 * query it from any context. The static currentPlaylist links the actions: LOAD sets it, EXPAND
 * reads and replaces it, and SAVE writes it to a file. Cancellation happens in onStartCommand on
 * the main thread, which stops the running loader or expander before the worker sees the CANCEL
 * intent.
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

/**
 * An {@link IntentService} subclass for handling actions associated with playlists.
 */
public class Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8_PlaylistManager extends IntentService {

	/* package-private */ static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	/* package-private */ static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	/* package-private */ static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	/* package-private */ static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	/* package-private */ static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/* package-private */ static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/* package-private */ static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/* package-private */ static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	/**
	 * Age limit for a loaded playlist file, in milliseconds. A value of zero or less turns the age
	 * check in loadPlaylist off, and when the extra is absent onHandleIntent uses 24 hours
	 * (86,400,000 ms).
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Key under which saveStatus stores the status name; readStatus reads the same key from the
	 * same preferences file.
	 */
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Each action is the getActionPrefix value followed by "action."; onHandleIntent and
	 * onStartCommand compare the intent's action against these exact strings.
	 */
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager.action.CANCEL";

	/**
	 * Results sent through the local broadcast manager, each with CATEGORY_DEFAULT; error and
	 * not-loaded broadcasts also carry the status name in EXTRA_STATUS.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager.broadcast.ERROR";

	/**
	 * Volatile because onDestroy and onStartCommand read or change state on the main thread while
	 * onHandleIntent runs on the worker thread. broadcastError and the not-loaded broadcast send
	 * this value, so setStatus has to run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent in onStartCommand and not cleared afterwards, so any later LOAD or
	 * EXPAND handled by this instance also ends as cancelled.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Loader from the most recent load or save; onDestroy and onStartCommand cancel it by setting
	 * its state field directly.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	/**
	 * Expander from the most recent EXPAND; its isCancelled result decides whether a built
	 * playlist is thrown away.
	 */
	private volatile Playlist.PlaylistExpander playlistBuilder;
	
	/**
	 * Shared by all instances of the service: set by a successful LOAD, replaced by a successful
	 * EXPAND, read by EXPAND and SAVE, and reachable through getCurrentPlaylist and
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8_PlaylistManager() {
		super("Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8_PlaylistManager");
	}

	/**
	 * The explicit max age of 0 turns off the staleness check, so a LOAD built here accepts the
	 * file whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/**
	 * Returns the loaded playlist, or null with the reason left in the status: ERROR_LOADING on
	 * failure or IOException, NOT_FOUND for a missing file, STALE when too old. A cancelled load
	 * returns null with the status still LOADING, so onHandleIntent can report it as cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;

		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// skip if loading was cancelled or aborted
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
    				// A cancelled load leaves the status at LOADING; an aborted one sets
    				// ERROR_LOADING.
    				if (playlistFile.hasFailed()) {
    					setStatus(PlaylistStatus.ERROR_LOADING);
    				}
    				return null;
    			}
    			// Example: a max age of 86,400,000 and a file timestamp 90,000,000 ms before the
    			// start of loading give an age of 90,000,000, above the limit, so STALE. A
    			// timestamp later than now gives a negative age and is also STALE.
    			long age = now - playlistFile.timestamp;
    			if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
    				setStatus(PlaylistStatus.STALE);
    				return null;
    			}
				playlist = playlistFile.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
        	} catch (FileNotFoundException fnfe) {
        		// FileNotFoundException is a subclass of IOException, so this catch must come
        		// first to report a missing file as NOT_FOUND rather than ERROR_LOADING.
        		setStatus(PlaylistStatus.NOT_FOUND);
        	} catch (IOException ioe) {
        		ioe.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
        	}
		}
	    return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. A stored string that is not a
	 * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Prefix, ending in a dot, that starts every action and broadcast string of this service.
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager.";
	}

	/**
	 * Lets other classes supply the playlist that EXPAND and SAVE work on, replacing whatever a
	 * LOAD cached.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING. A successful
	 * write sets SAVED and sends the saved broadcast, and an IOException sets ERROR_SAVING and
	 * sends the error broadcast.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// SAVING is set before the write so onDestroy leaves this loader running and
			// isSavingOrExpanding reports true until the write ends.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(p);
			if (playlistFile == null) {
				return;
			}
	        try {
	        	playlistFile.save(this, filename);
	        	setStatus(PlaylistStatus.SAVED);
	        	broadcastPlaylistSaved(filename);
	        	return;
	        } catch (IOException ioe) {
	            ioe.printStackTrace();
	        }
        	setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every status change goes through here so the field and the stored copy stay equal.
	 */
	private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(KEY_STATUS, s);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent msg = new Intent();
		msg.setAction(BROADCAST_PLAYLIST_SAVED);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(msg);
	}	
	
	/**
	 * commit writes synchronously, so readStatus called from another component sees the new value
	 * as soon as setStatus returns.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578884040_a009fe71ce_1ca3e25aa8.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name()); 
				editor.commit();
			}
		}
	}

	/**
	 * Filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent msg = new Intent();
		msg.setAction(BROADCAST_ERROR);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			msg.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
        broadcastManager.sendBroadcast(msg);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Like the two helpers below, this reads the stored status, so it reflects the last value
	 * committed by any instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean isExpanding = false;
		PlaylistStatus status = readStatus(context);
		if (status != null && status == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		}
		return isExpanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = readStatus(context);
		if (status != null && (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING)) {
			isLoadingOrExpanding = true;
		}
		return isLoadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus status = readStatus(context);
		if (status != null && (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING)) {
			isSavingOrExpanding = true;
		}
		return isSavingOrExpanding;
	}

	@Override
    public void onCreate() {
		super.onCreate();
        // Every broadcast helper uses this, and onHandleIntent only runs after onCreate.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

	@Override
	public void onDestroy() {
		// Cancel the loader/expander if it's running,
		// but don't cancel while saving (allow it to finish writing).
		if (status != PlaylistStatus.SAVING 
				&& playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	/**
     * Handle an action on a worker thread.  This service stops itself after
     * handling the action.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored. Each action sets its in-progress status first, so the static
		// helpers see the work as started before any file or resource access.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
					
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Intents from createLoadIntent always carry 0 here; the 24-hour default applies
				// only to LOAD intents built without this extra.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000); /* 24 hours */
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
            	Playlist playlist = null;
            	playlist = loadPlaylist(filename, maxAgeMilliseconds);
            	// Any of the three cancel signals overrides the load result, even when a playlist
            	// came back, and is reported as CANCELLED_LOADING.
            	if (cancelled ||
                		(playlistFile != null && playlistFile.isCancelled()) ||
                		(playlistBuilder != null && playlistBuilder.isCancelled())) {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                	broadcastError(filename, null);
                	return;
                }
                // The status sent with this is whatever loadPlaylist left: STALE, NOT_FOUND or
                // ERROR_LOADING.
                if (playlist == null) {
                	Intent msg = new Intent();
            		msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            		msg.addCategory(Intent.CATEGORY_DEFAULT);
        			msg.putExtra(EXTRA_STATUS, status.name());
        			msg.putExtra(EXTRA_FILENAME, filename);
            		broadcastManager.sendBroadcast(msg);
                	return;
                }
    			if (playlist != null) {
					Intent msg = new Intent();
					msg.setAction(BROADCAST_PLAYLIST_LOADED);
					msg.addCategory(Intent.CATEGORY_DEFAULT);
					// The audio service is told about the new playlist before the cache is
					// replaced and the loaded broadcast goes out.
					AudioService.onPlaylistLoaded(playlist);
					// a fresh playlist has just been loaded
					currentPlaylist = playlist;
					msg.putExtra(EXTRA_FILENAME, filename);
					msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(msg);
    			}
			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND builds on the cached playlist, so a LOAD or setCurrentPlaylist must come
				// first; without one it fails with ERROR_EXPANDING and no ids in the broadcast.
				Playlist p = currentPlaylist;  
				if (p == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = p.id;
				// Each of the four ids must name a string array: getStringArray throws
				// Resources.NotFoundException for an id that names none, including the default 0.
				int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename still passes, and
				// savePlaylist then reports ERROR_SAVING after the expansion succeeds.
				boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

            	Playlist updatedPlaylist = null;
 				
	            // A cancel that arrived before expansion started ends here with
	            // CANCELLED_EXPANDING.
	            if (cancelled) {                		
	            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            	broadcastError(null, p.id);
	            	return;
	            } else if (p != null) {
            		Resources resources = getResources();
            		if (resources != null) {
	        			playlistBuilder = new Playlist.PlaylistExpander(p.id, p.title);
	        			if (playlistBuilder != null) {
		                    String[] files = resources.getStringArray(filesResourceId);
		                    String[] titles = resources.getStringArray(titlesResourceId);
		                    String[] descriptions = resources.getStringArray(descriptionsResourceId);
		                    String[] trackTypes = resources.getStringArray(trackTypesResourceId);
		                    // The builder is seeded with the cached playlist's four lists, then
		                    // addTracks receives the new files, titles, descriptions and track
		                    // types as four arrays in that order.
		                    playlistBuilder.tracks = p.tracks;
		                    playlistBuilder.descriptions = p.descriptions;
		                    playlistBuilder.titles = p.titles;
		                    playlistBuilder.trackTypes = p.trackTypes;
		                    updatedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
	        			}
            		}
                }

            	// A cancel during building throws away whatever was built and reports
            	// CANCELLED_EXPANDING with the original playlist id.
            	if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
                	return;
                }
                	
            	if (updatedPlaylist != null) {
        			// As in LOAD, the audio service is notified before the cache is replaced. The
        			// optional save afterwards moves the status on to SAVED or ERROR_SAVING.
        			setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(updatedPlaylist);
					if (updatedPlaylist != null) {
						Intent msg = new Intent();
						msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
						msg.addCategory(Intent.CATEGORY_DEFAULT);
						// a new playlist has just been expanded, replace the current cached copy
						currentPlaylist = updatedPlaylist;
						msg.putExtra(EXTRA_PLAYLIST_ID, updatedPlaylist.id);
						broadcastManager.sendBroadcast(msg);
					}
	            	if (saveAfterExpanding) {
	            		savePlaylist(updatedPlaylist, filename);
	            	}
                } else {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, playlistId);
                }
			} else if (ACTION_SAVE.equals(action)) {
				
				// savePlaylist sets SAVING again when its arguments are valid; invalid ones go
				// from this SAVING straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
				
			} else if (ACTION_CANCEL.equals(action)) {
				
				// Nothing is left to do on the worker thread, because onStartCommand has already
				// set the flag and cancelled the running work.
				return;		
				
			}
		}
	}
	
	/**
	 * Runs on the main thread when an intent arrives, before it is queued for the worker, so a
	 * CANCEL takes effect while an earlier LOAD or EXPAND is still being handled. The CANCEL
	 * intent is still passed to super and queued.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {            	
    			cancelled = true;
        		if (playlistFile != null) {
                	playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                	playlistBuilder.cancel();
                }
    			// stopSelf leads to onDestroy, which runs its own cancellation checks.
    			stopSelf();
            }
    	}
        return super.onStartCommand(intent, flags, startId);
    }
}
