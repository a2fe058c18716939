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

public class Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084_PlaylistManager extends IntentService {

	/**
	 * Request actions handled by onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND= "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager.action.CANCEL";
	/**
	 * Broadcast actions sent through the LocalBroadcastManager; each one is sent with
	 * CATEGORY_DEFAULT.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	/**
	 * Maximum accepted age of a loaded playlist, in milliseconds; zero or a negative value turns
	 * the age check in loadPlaylist off.
	 */
	private static final String EXTRA_MAX_AGE = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	/**
	 * Ids of string-array resources used by EXPAND; the four arrays are passed to addTracks in
	 * files, titles, descriptions, track types order.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * SharedPreferences file that keeps the last status under the key STATUS.
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager";

	private static final long DEFAULT_MAX_AGE = 86400000L; // 1 Day, in milliseconds

	/**
	 * Static, so it outlives each service instance and is shared between requests and with callers
	 * of the static accessors.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 *  Keeps track of what we're doing
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy touch these on the main thread while the
	 * worker thread assigns and uses them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander builder;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set only in onStartCommand and never cleared here, so every later request handled by the
	 * same instance sees it as true.
	 */
	private volatile boolean cancelled;
	
	
	/** 
	 * Creates an IntentService.
	 */
	public Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084_PlaylistManager() {
		// The name is passed to IntentService, which uses it for its worker thread.
		super("Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084_PlaylistManager");
	}

    /**
     * Common start of every ACTION_ constant above.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.PlaylistManager.";
     }
	
	/**
	 * Utility method to get an intent that will load the playlist. 
	 * @param filename
	 * @return
	 */
	static Intent createLoadIntent(Context context, String filename)  {

		// A max age of 0 turns off the staleness check, so a saved playlist is accepted however
		// old its timestamp is.
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, (long)0);
		return intent;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * Updates the field and persists it in the same step, so readStatus in other components agrees
	 * with the running service.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	/**
	 * Falls back to UNKNOWN when nothing was saved; a stored string must be a PlaylistStatus name,
	 * since valueOf rejects anything else.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
	        String savedStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
	        status = PlaylistStatus.valueOf(savedStatus);
        }
        return status;
	}
	
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the new status is on disk before the worker goes on to
        // the next step.
        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
        if (editor != null) {
        	editor.putString(key, status.name());
        	editor.commit();
        }
	}

	/**
	 * These three helpers only read the persisted status, so they can be called from any
	 * ContextWrapper without binding to the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.LOADING ||
		   status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.SAVING ||
		   status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// An in-progress save keeps its loader running so the file is not left half-written; the
		// expander is cancelled whatever the status.
		if(status != PlaylistStatus.SAVING) { // don't cancel while we are saving the Playlist, at least...
			if(loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(android.content.Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		
		// Status becomes LOADING first, then loadPlaylist replaces it with FRESH, STALE, NOT_FOUND
		// or ERROR_LOADING, or leaves LOADING when the load was cancelled.
		if(ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
			Playlist playlist = null;

			// A null or empty filename is rejected before any loader is created.
			if(filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			playlist = loadPlaylist(filename, maxAge);

			// Cancellation wins over a result: even a playlist that loaded is dropped and reported
			// as CANCELLED_LOADING.
			if( cancelled ||
			(loader != null && loader.isCancelled()) ||
			(builder != null && builder.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if(playlist != null) {
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// AudioService is handed the playlist before currentPlaylist changes and
					// before the broadcast goes out.
					AudioService.onPlaylistLoaded(playlist);
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else {
				// The status sent is the one loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
			
		} else if(ACTION_EXPAND.equals(action)) {
			
			// Expansion always starts from the playlist most recently stored in currentPlaylist.
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = currentPlaylist;
			Playlist newPlaylist = null;
			
			String playlistId = null;
			String filename = "";

		    boolean saveAfterExpanding = false;
			
			if(playlist == null) {
				// error: we didn't start from any playlist
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			playlistId = playlist.id;

		    // All four ids default to 0 when missing; getStringArray throws
		    // Resources.NotFoundException for an id it cannot find, so callers must supply every
		    // one.
		    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
		    filename = intent.getStringExtra(EXTRA_FILENAME);
		    // A null filename passes this test, since "".equals(null) is false; saving is then
		    // attempted and savePlaylist reports ERROR_SAVING.
		    saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

		    // Checked once before building; cancellation during the build is seen later through
		    // builder.isCancelled.
		    if(cancelled) {
		    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    	broadcastError(null, playlist.id);
		    	newPlaylist = null;
		    	return;
		    } else if(playlist != null) {
				
				Resources resources = this.getResources();
				if(resources != null) {

					// The new expander is stored in the field so onStartCommand and onDestroy can
					// cancel it while addTracks runs.
					builder = new Playlist.PlaylistExpander(
						playlist.id, playlist.title
						);

					if (builder == null) {
						newPlaylist = null;
					} else {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);

						// Copies the source playlist's metadata so the expanded playlist keeps it;
						// only the track list is rebuilt.
						builder.description = playlist.description;
						builder.image= playlist.image;
						builder.creator = playlist.creator;
						builder.info = playlist.info;
						
						newPlaylist = builder.addTracks(files, titles, descriptions, trackTypes)
							.build();
					}
				}
			}
			
			// When the resources are null, newPlaylist stays null and the request ends as
			// ERROR_EXPANDING.
			if( builder != null && builder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if(newPlaylist != null) {
				// EXPANDED is set before the optional save, which then moves the status on to
				// SAVING and SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);

				// AudioService receives the expanded playlist. currentPlaylist is switched to it
				// just below.
				AudioService.onPlaylistExpanded(newPlaylist);

				if (newPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = newPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}				    			
				
				// Saving runs on the same worker thread, so the next queued request waits until it
				// finishes.
				if(saveAfterExpanding) {
					savePlaylist(newPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if(ACTION_SAVE.equals(action)) {
			// savePlaylist sets the status again, to SAVING, or to ERROR_SAVING when the playlist
			// or filename is missing.
			setStatus(PlaylistStatus.SAVING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			savePlaylist(currentPlaylist, filename);
		
		} else if(ACTION_CANCEL.equals(action)) {
	    	// handled in onStartCommand
	    }
	}

	private void savePlaylist(final Playlist playlist, String filename) {
		
		// Each failure path persists ERROR_SAVING before it broadcasts, so the ERROR extra and
		// readStatus both show it.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Replaces the loader field; while the status is SAVING, onDestroy leaves this loader
		// alone, though a CANCEL request still marks it cancelled.
		loader = new Playlist.PlaylistLoader(playlist);

		if (loader == null) {
			return;
		}
		
		// Only IOException is caught; SAVED and the saved broadcast are sent only after save
		// returns normally.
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

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// Runs on the main thread as soon as the intent arrives, so cancellation reaches work
    	// already running on the worker thread instead of waiting in the queue.
    	if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
    		
        	cancelled = true;
        	
    		if(loader != null) {
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    		if(builder != null) {
    			builder.cancel();
    		}
    		// The intent is still passed to super below, so it is queued too; onHandleIntent then
    		// does nothing for it.
    		stopSelf();
    	}
    	
		return super.onStartCommand(intent, flags, startId);
	}





	/**
	 * Returns null on failure, cancellation or staleness. When the loader fails without throwing,
	 * the status is set to ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		Playlist playlist = null;
		
		// The new loader is stored in the field so a CANCEL or onDestroy can mark it cancelled
		// while load runs.
		loader = new Playlist.PlaylistLoader();

		if (loader == null) {
			return null;
		}
		
		try {
			// The time is taken before load, so the time spent loading does not count toward the
			// playlist's age.
			long now = System.currentTimeMillis();
				
			loader.load(this, filename);

			// A cancelled load that did not fail returns null without changing the status;
			// onHandleIntent then reports it as CANCELLED_LOADING.
			if( loader.isCancelled() ||
			loader.hasFailed()) {
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			} else {
				// do a bit of validation
				long age = now - loader.timestamp;
				// With maxAge 86400000 and a timestamp two days old, age is 172800000, over the
				// limit, so STALE; a timestamp in the future gives a negative age, also STALE.
				if( (maxAgeMillisecs > 0) && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				// FRESH is set only after getPlaylist returns; an IOException from it leaves
				// ERROR_LOADING instead.
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
			
		} catch (FileNotFoundException e) {
			// This catch comes before IOException because FileNotFoundException is a subclass of
			// it; otherwise a missing file would be reported as ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void broadcastPlaylistSaved(String filename) {
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Sends whatever status was set last, so callers must call setStatus before this; filename and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);		
	}
	
}
