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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1578880373_5640a6bf3b_53c459c804_PlaylistManager extends IntentService {
	/**
	 * Action string for an intent to load a playlist.
	 */
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager.action.LOAD";
	/**
	 * Action string for an intent to expand the playlist.
	 */
	public static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager.action.EXPAND";
	/**
	 * Action string for an intent to save the current playlist.
	 */
	public static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager.action.SAVE";
	/**
	 * Action string for an intent to cancel playlist management (loading,
	 * expanding, or saving).
	 */
	public static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager.action.CANCEL";
	/**
	 * Broadcast status string that the playlist was loaded.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast status string that the playlist was not loaded.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast status string that the playlist was expanded.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Broadcast status string that the playlist was saved.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast status string that there was an error loading,
	 * expanding, or saving the playlist.
	 */
	public static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Intent extra indicating the current status of playlist
	 * management.
	 */
	public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	/**
	 * Intent extra identifying the filename or path of the loaded playlist.
	 */
	public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	/**
	 * Intent extra identifying the playlist ID (item ID) of the playlist.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
		/**
	 * Intent extra signifying the resource ID of the files to expand to in an
	 * expanding playlist. Must be an array of strings.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Intent extra signifying the resource ID of the titles for files to expand
	 * to in an expanding playlist. Must be an array of strings.
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * Intent extra signifying the resource ID of the descriptions for files to
	 * expand to in an expanding playlist. Must be an array of strings.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * Intent extra signifying the resource ID of the track types for files to
	 * expand to in an expanding playlist. Must be an array of strings.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Intent extra signifying the maximum age in milliseconds
	 * that a playlist file can be at before it is considered
	 * stale. Set to zero to disable.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Intent extra signifying if the expanded playlist
	 * should be saved to a file afterwards.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Kept in step with the "STATUS" preference by setStatus, so the static getStatus helpers see
	 * the same value from other components even after this service instance is gone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the loaded or expanded playlist is shared by every instance and outlives a single
	 * service run within the process.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel this loader
     * while onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    // setup for cancellation
    private volatile boolean cancelled;

	/**
	 * Helper factory method to create an intent to load a playlist
	 * without a maximum age.
	 * @param context caller's context, used to instantiate the intent
	 * @param fileName the filename or file path of the playlist to load
	 * @return an {@link Intent} configured with the supplied parameters
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		// A max age of 0 disables the staleness check. Without this extra, onHandleIntent falls
		// back to one day.
		return new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578880373_5640a6bf3b_53c459c804_PlaylistManager.class)
				.putExtra(EXTRA_FILENAME, fileName)
				.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	}
	
	/**
	 * Load a playlist file from the file location given by
	 * <code>fileName</code>.
	 * @param fileName the filename or file path of the playlist to load
	 * @param maxAgeMillis the maximum age in milliseconds
	 * of the playlist file before it is considered
	 * stale. Nothing is loaded if the playlist is found to be stale.
	 * Set to zero to disable.
	 * @return {@link Playlist} object containing data of the loaded
	 * playlist, or <code>null</code> on failure
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist playlist = null;
		// Stored in the field rather than a local so a cancel request arriving mid-load can reach
		// it.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before loading, so age is measured from the start of the request. For
				// example, with maxAgeMillis 3600000, a file stamped 3600001 ms earlier is stale.
				long currentTime = System.currentTimeMillis();
				loader.load(Shoutcastradio_1578880373_5640a6bf3b_53c459c804_PlaylistManager.this, fileName);
				// On cancel no status is set here, so it stays LOADING and null is returned. A
				// failure sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long fileAge = currentTime - loader.timestamp;
					// check if the file is too old
					if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
						// The playlist stays null, so the caller broadcasts NOT_LOADED carrying
						// STALE.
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
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Get the current playlist management status stored in the preferences.
	 * @return the playlist status
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// Reads the stored value, not the field. A stored name that no longer matches a
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// This preferences file name must match the one in storeStatus.
		SharedPreferences statusPlaylist = contextWrapper.getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager", MODE_PRIVATE);
		if (statusPlaylist != null && statusPlaylist.contains("STATUS")) {
			result = PlaylistStatus.valueOf(statusPlaylist.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}

	/**
	 * Matches the shared prefix of the ACTION_ and BROADCAST_ strings. The EXTRA_ strings use a
	 * different prefix.
	 */
	public static String getPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager.";
	}

	/**
	 * Sets the current playlist.
	 * @param playlist the {@link Playlist} to set as the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Shoutcastradio_1578880373_5640a6bf3b_53c459c804_PlaylistManager() {
		// The name is used for the IntentService worker thread.
		super("Shoutcastradio_1578880373_5640a6bf3b_53c459c804_PlaylistManager");
	}

	/**
	 * Save {@link Playlist} <code>playlist</code> to the file named
	 * <code>filename</code>
	 * @param playlist the playlist to save
	 * @param filename the file where the playlist will be saved
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// check if the existing playlist is valid
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Reuses the loader field. onDestroy leaves it running while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Sent only when save returned without throwing.
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit() writes synchronously, so getStatus sees the new value as soon as this returns.
		storeStatus("STATUS", newStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent messageIntent = new Intent();
		messageIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		messageIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(messageIntent);
	}

	private void storeStatus(String key, PlaylistStatus value) {
		SharedPreferences statusPlaylist = this.getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1578880373_5640a6bf3b_53c459c804.PlaylistManager", MODE_PRIVATE);
		if (statusPlaylist != null) {
			SharedPreferences.Editor statusPlaylistEditor = statusPlaylist.edit();
			if (statusPlaylistEditor != null) {
				statusPlaylistEditor.putString(key, value.name());
				statusPlaylistEditor.commit();
			}
		}
	}
	
	/**
	 * Broadcast that an error ocurred.
	 * @param filename the name of the playlist causing the error, set to
	 * <code>null</code> if not applicable
	 * @param playlistID the ID of the playlist causing the error, set to
	 * <code>null</code> if not applicable
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent messageIntent = new Intent();
		messageIntent.setAction(BROADCAST_ERROR);
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers must call setStatus first, since this reports whatever status is current.
		messageIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			messageIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		broadcastManager.sendBroadcast(messageIntent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Check if the current playlist is expanding.
	 * @param contextWrapper the instance controlling the playlist manager
	 * @return <code>true</code> if the playlist is being expanded, or
	 * <code>false</code> otherwise
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Check if a playlist is loading.
	 * @param contextWrapper the instance controlling the playlist manager
	 * @return <code>true</code> if the playlist is being loaded, or
	 * <code>false</code> otherwise
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING also counts as loading.
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Check if a playlist is saving.
	 * @param contextWrapper the instance controlling the playlist manager
	 * @return <code>true</code> if the playlist is being saved, or
	 * <code>false</code> otherwise
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING also counts as saving, since an expand may end with a save.
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because broadcasts are only sent from onHandleIntent, which runs after
		// onCreate.
		broadcastManager =  LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is left alone on teardown. Loads and expansions are cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The system may restart the service with a null intent.
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
        	// Stored before the filename is checked, so even a rejected request first records
        	// LOADING.
        	setStatus(PlaylistStatus.LOADING);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}
			// default maximum age is one day
			final Playlist playlist = loadPlaylist(fileName,
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L));
			// check if we've been cancelled
			if (cancelled || (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}
			if (playlist != null) {
				if (playlist != null) {
					Intent messageIntent = new Intent();
					messageIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
					AudioService.onPlaylistLoaded(playlist);
					// currentPlaylist is replaced only on a successful, uncancelled load.
					currentPlaylist = playlist;
					messageIntent.putExtra(EXTRA_FILENAME, fileName);
					messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(messageIntent);
				}
			}
			else {
				Intent messageIntent = new Intent();
				messageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
				messageIntent.putExtra(EXTRA_STATUS, status.name());
				messageIntent.putExtra(EXTRA_FILENAME, fileName);
				broadcastManager.sendBroadcast(messageIntent);
			}
        } else if (ACTION_EXPAND.equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
        	// Taken once, so later changes to currentPlaylist during the expansion do not affect
        	// it.
        	final Playlist original = currentPlaylist;
        	Playlist playlist = null;
            if (original != null) {
            	final String playlistId = original.id;
            	// Missing resource extras default to 0. getStringArray throws
            	// Resources.NotFoundException for an ID that does not exist.
            	int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// A missing filename (null) still enables saving here. savePlaylist then rejects
            	// it with ERROR_SAVING.
            	boolean saveAfterExpanding = !"".equals(filename) && intent
            			.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	// check if we've been cancelled
            	if (cancelled) {
    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, original.id);
    				return;
            	}
            	else if (original != null) {
            		Resources resources = getResources();
            		if (resources != null) {
            			expander = new Playlist.PlaylistExpander(original.id,
            					original.title);
            			if (expander != null) {
            				// The four arrays are passed to expand side by side.
            				final String[] filesList = resources.getStringArray(filesId);
            				final String[] titlesList = resources.getStringArray(titlesId);
            				final String[] descriptionsList = resources.getStringArray(descriptionsId);
            				final String[] trackTypesList = resources.getStringArray(trackTypesId);	            	

            				// The expander is built with only id and title, so the remaining
            				// metadata is copied from the original.
            				expander.description = original.description;
            				expander.info = original.info;
            				expander.creator = original.creator;
            				expander.image = original.image;
            				playlist = expander.addTracks(filesList, titlesList,
            						descriptionsList, trackTypesList).build();
            			}
            		}
            	}
            	// re-check cancellation
            	if (expander != null && expander.isCancelled()) {
    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, playlistId);
            	}
            	else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						Intent messageIntent = new Intent();
						messageIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before saving, so the save below writes the expanded playlist.
						currentPlaylist = playlist;
						messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(messageIntent);
					}
            		// check if the playlist should be saved now
            		if (saveAfterExpanding) {
            			// Runs on the same worker thread after the EXPANDED broadcast. Status then
            			// moves to SAVING and on to SAVED or ERROR_SAVING.
            			savePlaylist(playlist, filename);
            		}
            	}
            	else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
            	}
            }
            else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
            }
            
        } else if (ACTION_SAVE.equals(action)) {
        	// save the current playlist
        	setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);

			// Saves whatever currentPlaylist is at this moment. If it is null, the result is
			// ERROR_SAVING plus an error broadcast.
			savePlaylist(currentPlaylist, filename);            
        } else if (ACTION_CANCEL.equals(action)) {
        	// just ignore the intent, we're responding to the onStartCommand handler
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// the worker is still busy with an earlier request.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
	        // set flag indicating that pending work should stop
        	cancelled = true;
        	if (loader != null) {
        		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	}
        	if (expander != null) {
        		expander.cancel();
        	}
			// Ends the service, which runs onDestroy. The cancel intent is still passed to super
			// and is ignored by onHandleIntent.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
