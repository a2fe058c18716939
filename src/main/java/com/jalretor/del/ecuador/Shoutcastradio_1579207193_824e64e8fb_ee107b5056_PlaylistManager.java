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

/**
 * PlaylistManager is an IntentService that can perform asynchronous background operations applying 
 * to a playlist, such as:
 * - loading
 * - expanding
 * - saving
 * 
 * Saving after expanding is optional.
 * 
 */
public class Shoutcastradio_1579207193_824e64e8fb_ee107b5056_PlaylistManager extends IntentService {

	/** Tag used to save/load data to/from Preferences. */
	static final String PREFERENCES_TAG = "com.jalretor.del.ecuador.Shoutcastradio_1579207193_824e64e8fb_ee107b5056.PlaylistManager";
	/** Key tag used to store the status of the playlist last operation. */
	static final String PREF_KEY_PLAYLIST_STATUS = "STATUS";

	/** Action prefix for Playlist Manager intents. */
	static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579207193_824e64e8fb_ee107b5056.PlaylistManager.";
	/** Actions that PlaylistManager can perform as specified in the Intent sent to onHandleIntent(). */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	/** Prefix of the extra names used by PlaylistManager. */
	static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";

	/** Extra name used to specify the name of the playlist file. */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	/** 
	 *  Extra names used to specify the resource IDs of the string arrays used to expand the playlist.
	 */
	public static final String FILES_RES_ID_EXTRA			 = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA			 = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA	 = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA 		= EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	/** Extra name used to specify the maximum age of the playlist file when loading it. */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	/** Extra name used to specify if the playlist needs to be saved after it has been expanded. */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/** Actions that PlaylistManager can broadcast. */
	static final String ACTION_BROADCAST = ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = ACTION_BROADCAST + "ERROR";

	/** Extras broadcast by PlaylistManager. */
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/** Total amount of milliseconds in a 24-hour period. 
	 */
	private static final long MAX_MILLISECS_24H = 24L * 60L * 60L * 1000L;
	
	/** Status of the playlist. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** Reference to the local broadcast manager used to communicate asynchronous results. */
	private LocalBroadcastManager broadcastManager;
	/** Playlist loader (also used for saving) currently in use. */
	private volatile Playlist.PlaylistLoader playlistLoader;
	/** Playlist expander currently in use. */
	private volatile Playlist.PlaylistExpander playlistExpander;
	/** Flag set when a CANCEL action has been received. */
	private volatile boolean cancelled;
	
	/** Reference to the currently loaded playlist. */
	private static Playlist currentPlaylist;
	
	/** Service task name used to create a working thread that will handle asynchronous background 
	 * operations.
	 */
	public Shoutcastradio_1579207193_824e64e8fb_ee107b5056_PlaylistManager() {
		super("Shoutcastradio_1579207193_824e64e8fb_ee107b5056_PlaylistManager");
	}

	/** Returns ACTION_PREFIX. */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/** Sets currentPlaylist to 'playlist'. */
	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;		
	}

	// Public methods ------------------------------------------------------------------------------
	
	/** Builds and returns a LOAD Intent for the specified playlist file, with no maximum age. 
	 */
	static Intent createLoadIntent(Context ctx, String filename) {

		Intent intent = new Intent(
			Shoutcastradio_1579207193_824e64e8fb_ee107b5056_PlaylistManager.ACTION_LOAD, 
			null, ctx, 
			Shoutcastradio_1579207193_824e64e8fb_ee107b5056_PlaylistManager.class);
		intent.putExtra(
			Shoutcastradio_1579207193_824e64e8fb_ee107b5056_PlaylistManager.EXTRA_FILENAME, 
			filename);
		// A max age of 0 turns off the staleness check in loadPlaylist(), so this intent loads the
		// file however old it is.
		intent.putExtra(
			Shoutcastradio_1579207193_824e64e8fb_ee107b5056_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
		
	/** Returns the status saved in the playlist Preferences. */
	static PlaylistStatus getStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
    	SharedPreferences sharedPref = 
    		context.getSharedPreferences(PREFERENCES_TAG, Context.MODE_PRIVATE);
		
    	if(sharedPref != null) {

	    	// Load edited property value from Preferences

	    	if(sharedPref.contains(PREF_KEY_PLAYLIST_STATUS)) {
	    		
	    		// The stored string must be a PlaylistStatus constant name, as written by
	    		// saveStatus(); valueOf() throws on any other name.
	    		status = PlaylistStatus.valueOf(sharedPref.getString(PREF_KEY_PLAYLIST_STATUS,
    				PlaylistStatus.UNKNOWN.name()));
	    	}
    	}
		return status; 
	}

	/** Returns true if the playlist is expanding. */
	static boolean isExpanding(ContextWrapper context) {
		
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/** Returns true if the playlist is loading. */
	static boolean isLoading(ContextWrapper context) {
		
    	PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading here, and as saving in isSaving(), because an expand may be
		// followed by a save.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/** Returns true if the playlist is saving. */
	static boolean isSaving(ContextWrapper context) {
		
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/** Returns the current playlist. */
	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
	}
	
	/** Called when the service is first initiated. */
	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/** Called when the service is shutting down. */
	@Override
	public void onDestroy() {

		// Cancel the playlist loader unless saving
		if(status != PlaylistStatus.SAVING) {
			
			// While SAVING, the loader is left running so that shutting down does not cut off a
			// write in progress.
			if(playlistLoader != null) {
				
				if(playlistLoader.isRunning() || playlistLoader.isPending()) {
					
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}			
		}
			
		// Cancel the expander
		if(playlistExpander != null) {
			
			if(playlistExpander.isRunning() || playlistExpander.isPending()) {
				
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/** Intent-Handler called when a new Intent is sent via startService(). */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		String action = null;
		String filename = null;
		// Default of 24 h (24 × 60 × 60 × 1000 = 86,400,000 ms), used when a LOAD intent has no
		// max-age extra.
		long maxAgeMilliSecs = MAX_MILLISECS_24H;
		Playlist playlist = null;
		
		if(intent != null) {
			
			action = intent.getAction();
			
			// If loading a playlist
			if(ACTION_LOAD.equals(action)) {
				
				// Update status
				setStatus(PlaylistStatus.LOADING);

				// Load extras from intent
				filename = intent.getStringExtra(EXTRA_FILENAME);
				maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_MILLISECS_24H);
				
				// A null or empty filename ends the LOAD with ERROR_LOADING; a null filename is
				// left out of the error broadcast.
				if(filename == null || "".equals(filename)) {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Run the loader
				playlist = loadPlaylist(filename, maxAgeMilliSecs);
				
				// If this task has been cancelled
				if(cancelled || 
					(playlistLoader != null && playlistLoader.isCancelled()) || 
					(playlistExpander != null && playlistExpander.isCancelled())) {

					// Cancellation wins over the result: a playlist that finished loading is
					// dropped here and currentPlaylist keeps its old value.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				
				// Else if a playlist has been loaded
				} else if(playlist != null) {
					
					// Broadcast result to any activity that accepts local broadcasts
					Intent localIntent = new Intent();
					localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					AudioService.onPlaylistLoaded(playlist);
					// currentPlaylist changes only when a load succeeds, and before the broadcast,
					// so receivers calling getCurrentPlaylist() get this playlist.
					currentPlaylist = playlist;
					localIntent.putExtra(EXTRA_FILENAME, filename);
					localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(localIntent);
				
				// Else the playlist was not loaded
				} else {
					
					// Broadcast result to any activity that accepts local broadcasts
					Intent localIntent = new Intent();
					localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Holds what loadPlaylist() left: STALE, NOT_FOUND or ERROR_LOADING.
					localIntent.putExtra(EXTRA_STATUS, status.name());
					localIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(localIntent);
				}
				
			// Else if expanding the current playlist
			} else if(ACTION_EXPAND.equals(action)) {

				// Update status
				setStatus(PlaylistStatus.EXPANDING);
				
				// Playlist to be expanded
				Playlist current = currentPlaylist;

				// The static field is read once into 'current' so that the whole expand works on
				// the same playlist.
				if(current == null) {
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// The id is taken before expanding so that the error broadcasts below name the
				// playlist that was asked for.
				String id = current.id;

				boolean saveAfterExpand = false;
								
				// Load expansion data extras from intent
				int filesResID = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
				// All four resource IDs must be supplied; with the default 0, getStringArray()
				// below throws Resources.NotFoundException.
				int titlesResID = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
				int descriptionsResID = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
				int trackTypesResID = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Save-after-expand is ignored for an empty filename; a null filename passes this
				// check, and savePlaylist() then reports ERROR_SAVING.
				if(!"".equals(filename)) {
					
					saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				
				// If this task has been cancelled
				if(cancelled) {
					
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					return;

				// Else run the expander
				} else {
					
					Resources res = getResources();
					
					if(res != null) {

						playlistExpander = new Playlist.PlaylistExpander(current.id, current.title);

						if(playlistExpander != null) {
							
							String[] filesArray = res.getStringArray(filesResID);
							String[] titlesArray = res.getStringArray(titlesResID);
							String[] descriptionsArray = res.getStringArray(descriptionsResID);
							String[] trackTypesArray = res.getStringArray(trackTypesResID);
							playlistExpander.author = current.author;
							playlistExpander.artwork = current.artwork;
							playlistExpander.description = current.description;
							playlistExpander.category = current.category;
							playlist = playlistExpander.addTracks(
								filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
						}
					}
				}

				// If this task has been cancelled
				if(playlistExpander != null && playlistExpander.isCancelled()) {
					
					// A cancelled expansion is never published, even if it returned a result.
					playlist = null;

					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					
				// Else if playlist was expanded
				} else if(playlist != null) {
					
					// Update status
					setStatus(PlaylistStatus.EXPANDED);
				
					// AudioService is handed the expanded result, not the playlist before
					// expansion ('current').
					AudioService.onPlaylistExpanded(playlist);
					
					// Broadcast result to any activity that accepts local broadcasts
					if(playlist != null) {
						
						Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces currentPlaylist before receivers are
						// told.
						currentPlaylist = playlist;
						localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(localIntent);
					}
					
					// Save the new playlist if required
					if(saveAfterExpand) {
						
						// Saving happens after the EXPANDED broadcast, so the status then moves on
						// to SAVING and then to SAVED or ERROR_SAVING.
						savePlaylist(playlist, filename);
					}
				
				// Else error
				} else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}

			// Else if saving the current playlist
			} else if(ACTION_SAVE.equals(action)) {
				
				// Update status
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever currentPlaylist holds; if it is null, savePlaylist() reports
				// ERROR_SAVING.
				playlist = currentPlaylist;
				filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Save file
				savePlaylist(playlist, filename);
				
			// Else if cancelling the playlist operation
			} else if(ACTION_CANCEL.equals(action)) {
				
				// Cancelling is handled in onStartCommand()
			}
		} 
	}

	/**
	 * CANCEL is handled here, on the main thread, because onHandleIntent() runs queued intents one
	 * at a time; there it would only run after the operation it is meant to stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null) {
			
			String action = intent.getAction();

			if(ACTION_CANCEL.equals(action)) {
				
				// Nothing shown clears this flag, so LOAD and EXPAND intents handled later by this
				// service instance report as cancelled.
				cancelled = true;
				if(playlistLoader != null) {
					
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(playlistExpander != null) {
					
					playlistExpander.cancel();
				}
				// Stopping the service also runs onDestroy(), which cancels the loader and
				// expander again.
				stopSelf();
			}			
		}
		// The CANCEL intent is still queued to onHandleIntent(), where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	// Private methods -----------------------------------------------------------------------------
	
	/** Loads the playlist saved as 'filename'. 
	 * 
	 * @param filename the name of the playlist file
	 * @param maxAgeMilliSecs if greater than 0 and the file is older than 'maxAgeMilliSecs', 
	 * the playlist is considered stale and is not returned.
	 * @return the loaded Playlist object, or null if it could not be loaded. 
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		
		Playlist playlist = null;

		long fileTimeStamp = 0L;
		
		// Stored in the field rather than a local so that CANCEL and onDestroy() can reach the
		// running loader.
		playlistLoader = new Playlist.PlaylistLoader();
		
		if(playlistLoader != null) {

			try {
				
				// Time is taken before reading the file, so the time spent loading does not add to
				// the file's age.
				long now = System.currentTimeMillis();
				
				// Read the playlist file
				playlistLoader.load(this, filename);

				// If playlist loaded succesfully
				if(!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					
					fileTimeStamp = playlistLoader.timestamp;
					// Example: with maxAge 86,400,000 and a file saved 25 h ago, age 90,000,000 >
					// maxAge gives STALE. A timestamp in the future (age < 0) is also STALE.
					long fileAge = now - fileTimeStamp;

					// If file older than max age allowed
					if((maxAgeMilliSecs > 0) && (fileAge < 0L || fileAge > maxAgeMilliSecs)) {

						setStatus(PlaylistStatus.STALE);

					// Else use the file
					} else {
						
						// Build the playlist from the loaded file
						playlist = playlistLoader.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				} else if(playlistLoader.hasFailed()) {

					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			
			// File not found
			} catch(FileNotFoundException fnfe) {

				// This catch must come before the IOException catch, since FileNotFoundException
				// is a subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				
				e.printStackTrace();
				playlist = null;

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
    	return playlist;
	}

	/** Saves a Playlist object to the file 'filename'. */
	private void savePlaylist(Playlist playlist, String filename) {

		// A null playlist, or a null or empty filename, skips the write and falls through to
		// ERROR_SAVING.
		if(playlist != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);

			// The loader field is reused for saving, so CANCEL can cancel a save too; onDestroy()
			// leaves it alone while SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			
			if(playlistLoader != null) {

				try {

					// Write the playlist to the file
					playlistLoader.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);

					// Broadcast result to any activity that accepts local broadcasts
					broadcastPlaylistSaved(filename);
					// The return skips the ERROR_SAVING tail, which is reached only on failure.
					return;

				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/** Sets the status of the last operation, and updates Preferences. */
	private void setStatus(PlaylistStatus status) {
		
		// The field is set first because broadcastError() reads this.status for EXTRA_STATUS.
		this.status = status;

		saveStatus(PREF_KEY_PLAYLIST_STATUS, status);		
	}

	/** Broadcasts BROADCAST_PLAYLIST_SAVED. */
	private void broadcastPlaylistSaved(String filename) {
		
		Intent broadcast = new Intent();
		
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(broadcast);
	}

	/** Saves the status of the last operation to the playlist Preferences. */
	private void saveStatus(String key, PlaylistStatus status) {
		
    	SharedPreferences sharedPref = 
    		this.getSharedPreferences(PREFERENCES_TAG, Context.MODE_PRIVATE);
		
    	SharedPreferences.Editor editor = null;
    	
    	if(sharedPref != null) {
        	
	    	editor = sharedPref.edit();
	    	
	    	if(editor != null) {
	    		
	    		editor.putString(key, status.name());
        		// commit() writes to disk synchronously, so getStatus() sees the value as soon as
        		// this returns.
        		editor.commit();
	    	}
    	}
	}

	/** Broadcasts an ERROR broadcast. */
	private void broadcastError(String filename, String playlistID) {

		Intent broadcast = new Intent();
		
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status set just before this call, e.g. ERROR_LOADING or CANCELLED_EXPANDING.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistID != null) {
			
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
}
