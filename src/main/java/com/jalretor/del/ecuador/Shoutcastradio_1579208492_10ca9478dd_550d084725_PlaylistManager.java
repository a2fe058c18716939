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
 * Runs load, expand, save and cancel actions. IntentService handles them one at a time on a worker
 * thread. Every status change is kept in shared preferences so clients can read it after this
 * service is recreated, and results go out as local broadcasts.
 */
public class Shoutcastradio_1579208492_10ca9478dd_550d084725_PlaylistManager
		extends IntentService {
	/**
	 * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
	 * writes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status	= PlaylistStatus.UNKNOWN;
	
	private volatile Playlist.PlaylistLoader	playlistStore;
	
	private volatile Playlist.PlaylistExpander	expander;
	
	/**
	 * Set only by a cancel intent and never reset, so any later load or expand handled by this
	 * same instance also reports as cancelled.
	 */
	private volatile boolean	cancelled;
	
	/**
	 * Static, so it outlives a single service instance. Load and expand replace it, and save
	 * writes it out.
	 */
	private static Playlist			currentPlaylist;
	
	private LocalBroadcastManager	broadcastManager;
	
	/**
	 * Ends in "." so action and broadcast names can be appended, and getActionPrefix can be
	 * matched as a prefix.
	 */
	private static final String				PATH				=
																"com.jalretor.del.ecuador.Shoutcastradio_1579208492_10ca9478dd_550d084725.PlaylistManager.";	
																
	private static final String				PREFS_NAME			=
																"com.jalretor.del.ecuador.Shoutcastradio_1579208492_10ca9478dd_550d084725.PlaylistManager";	
																
	private static final String				EXTRA_PATH			= "com.jalretor.del.ecuador.PlaylistManager.";	
																
	private static final String				ACTION_LOAD			= PATH + "action.LOAD";		
	private static final String				ACTION_SAVE			= PATH + "action.SAVE";		
	private static final String				ACTION_EXPAND		= PATH + "action.EXPAND";		
	private static final String				ACTION_CANCEL		= PATH + "action.CANCEL";		
																
	/** Filename to load, expand into or save, found in extras */
	private static final String				EXTRA_FILENAME		= EXTRA_PATH + "extra.FILENAME";	
																
	private static final String				EXTRA_MAX_AGE		= EXTRA_PATH + "extra.MAX_AGE_MILLISECS";	
																
	private static final String				EXTRA_PLAYLIST_ID	= EXTRA_PATH + "extra.PLAYLIST_ID";	
																
	private static final String				EXTRA_STATUS		= EXTRA_PATH + "extra.STATUS";	
																
	private static final String				EXTRA_FILES_RES_ID	= EXTRA_PATH + "extra.FILES_RES_ID";	
																
	private static final String				EXTRA_TITLES_RES_ID	= EXTRA_PATH + "extra.TITLES_RES_ID";	
																
	private static final String				EXTRA_DESCRIPTIONS_RES_ID	=
																EXTRA_PATH
																		+ "extra.DESCRIPTIONS_RES_ID";	
																		
	private static final String				EXTRA_TRACK_TYPES_RES_ID	= EXTRA_PATH
																+ "extra.TRACK_TYPES_RES_ID";	
																
	private static final String				EXTRA_SAVE_AFTER_EXPANDING	= EXTRA_PATH
																+ "extra.SAVE_AFTER_EXPANDING";	
																
	/** Notification action indicating a playlist has been loaded. */
	private static final String				BROADCAST_PLAYLIST_LOADED	= PATH
																+ "broadcast.PLAYLIST_LOADED";	
																
	/** Notification action indicating a playlist was not loaded. */
	private static final String				BROADCAST_PLAYLIST_NOT_LOADED	= PATH
																+ "broadcast.PLAYLIST_NOT_LOADED";	
																
	/** Notification action indicating a playlist has been expanded. */
	private static final String				BROADCAST_PLAYLIST_EXPANDED	= PATH
																+ "broadcast.PLAYLIST_EXPANDED";	
																
	/** Notification action indicating a playlist has been saved. */
	private static final String				BROADCAST_PLAYLIST_SAVED	= PATH
																+ "broadcast.PLAYLIST_SAVED";	
																
	/** Notification action indicating a problem loading, expanding or saving a playlist. */
	private static final String				BROADCAST_ERROR		= PATH + "broadcast.ERROR";	
																
	private static final String				PREFS_STATUS		= "STATUS";					
																
	public Shoutcastradio_1579208492_10ca9478dd_550d084725_PlaylistManager() {
		super("Shoutcastradio_1579208492_10ca9478dd_550d084725_PlaylistManager");
	}
	
	/**
	 * Create an {@link Intent} that will cause this service to load a playlist.
	 * @param app the context used to build the intent
	 * @param filename the {@link Playlist} file to load
	 */
	static Intent newLoadIntent(Context app, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, app,
			Shoutcastradio_1579208492_10ca9478dd_550d084725_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 means no age limit. Without this extra, onHandleIntent falls back to one
		// day.
		loadIntent.putExtra(EXTRA_MAX_AGE, 0L);
		return loadIntent;
	}
	

	
	/**
	 * Loads a playlist from a file. Returns null when the file is not found, cannot be loaded,
	 * loading was cancelled, or, when maxAge is positive, the stored playlist is older than maxAge.
	 * @param filename the {@link Playlist} file
	 * @param maxAge the maximum age in milliseconds, or 0 for no limit
	 * @return the loaded playlist, or null
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null) {
			try {
				// Taken before reading, so the time spent loading does not add to the playlist's
				// age.
				long now = System.currentTimeMillis();
				
				playlistStore.load(this, filename);
				
				// When the load is cancelled, no status is set here: it stays LOADING and null is
				// returned. A failed load sets ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long age = now - playlistStore.timestamp;
					// A timestamp in the future gives a negative age and counts as stale unless
					// maxAge is 0 or less. With the default of 86,400,000 ms, a file stamped
					// 90,000,000 ms ago is STALE.
					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						result = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistStore.hasFailed()) {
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
		return result;
	}
	

	
	/**
	 * Reads the last status saved in preferences, so that a client can check it even after this
	 * service has been destroyed and rebuilt.
	 * @param context from which to read the saved status
	 * @return the saved status, or UNKNOWN when none is saved
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME,
			Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(PREFS_STATUS)) {
			String savedStatus = sharedPrefs.getString(PREFS_STATUS,
				PlaylistStatus.UNKNOWN.name());
			// The stored string must name an existing constant, since valueOf throws
			// IllegalArgumentException for any other value.
			result = PlaylistStatus.valueOf(savedStatus);
		}
		
		return result;
	}
	

	
	/**
	 * @return the intent action prefix, ending in ".", identifying actions that this service
	 *         recognizes
	 */
	public static String getActionPrefix() {
		return PATH;
	}
	

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	

	
	/**
	 * Saves the playlist to the given file, then broadcasts success or an error.
	 * @param filename the {@link Playlist} file to create
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename still reaches broadcastError, so the error broadcast may carry
		// no filename.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	

	
	/**
	 * Updates the status and stores it in preferences, for later retrieval by a client activity or
	 * service, even when this service has been destroyed and rebuilt.
	 * @param newStatus the new status
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		// Written on every change, so readStatus in another component sees the latest step.
		saveStatus(PREFS_STATUS, newStatus);
	}
	

	
	/**
	 * Broadcasts a playlist saved successfully, providing the filename as extra information.
	 * @param filename information about the saved playlist
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	

	
	/**
	 * Updates the specified status item and stores it in the manager's preferences.
	 * @param item which item in the preferences to set
	 * @param status the new status
	 */
	private void saveStatus(String item, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(item, status.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// the broadcast that follows it.
				editor.commit();
			}
		}
	}
	

	
	/**
	 * Broadcasts a problem with a playlist, providing status, filename, and playlist identifier as
	 * extra information. When the filename is not null, a playlist was being loaded or saved. When
	 * the playlist identifier is not null, a playlist was being expanded.
	 * @param filename name of the file used to load or save the playlist, or null when expanding
	 * @param playlistId identifier of the playlist being expanded, or null when loading or saving
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Reports the current field, so callers must call setStatus before broadcastError.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	

	/**
	 * @return the current playlist, which might be null
	 */

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	


	/**
	 * Checks whether a playlist is expanding, indicated by a saved status.
	 * @param context from which to read a saved status in preferences
	 * @return true if the playlist is expanding, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	

	
	/**
	 * Checks whether a playlist is loading or expanding, indicated by a saved status.
	 * @param context from which to read a saved status in preferences
	 * @return true if the playlist is loading or expanding, false otherwise
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.LOADING
			|| currentStatus == PlaylistStatus.EXPANDING;
	}
	

	
	/**
	 * Checks whether a playlist is saving or expanding, indicated by a saved status.
	 * @param context from which to read a saved status in preferences
	 * @return true if the playlist is saving or expanding, false otherwise
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.SAVING
			|| currentStatus == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	

	@Override
	public void onDestroy() {
		// A save in progress is left to finish, while an active read or write is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
				playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				
			}
		}
		
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	

	
	// IntentService implementation
	
	@Override
	protected void onHandleIntent(Intent workIntent) {
		if (workIntent != null) {
			String action = workIntent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = workIntent.getStringExtra(EXTRA_FILENAME);
				// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, used when the intent carries no
				// max-age extra.
				long maxAge = workIntent.getLongExtra(EXTRA_MAX_AGE, 24L * 60L * 60L * 1000L);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					
					// Cancellation is checked first, so a cancelled run reports CANCELLED_LOADING
					// even when loadPlaylist already set FRESH.
					if (cancelled || playlistStore != null && playlistStore.isCancelled()
						|| expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (loadedPlaylist != null) {
						// broadcast a PLAYLIST_LOADED result
						if (loadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							AudioService.onPlaylistLoaded(loadedPlaylist);
							// currentPlaylist is replaced only by a successful, uncancelled load.
							currentPlaylist = loadedPlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion works on the playlist from an earlier load. With none, the result is
				// ERROR_EXPANDING with neither filename nor id.
				Playlist compactPlaylist = currentPlaylist;
				
				if (compactPlaylist != null) {
					String playlistId = compactPlaylist.id;
					// A missing id extra gives 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = workIntent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveWhenExpanded = !"".equals(filename)
						&& workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist expandedPlaylist = null;
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, compactPlaylist.id);
						return;
					}
					else if (compactPlaylist != null) {
						Resources resources = getResources();
						
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(compactPlaylist.id,
								compactPlaylist.title);
							
							if (expander != null) {
								String[] playlistFiles = resources.getStringArray(filesResId);
								String[] playlistTitles = resources.getStringArray(titlesResId);
								String[] playlistDescs =
									resources.getStringArray(descriptionsResId);
								String[] playlistTrackTypes =
									resources.getStringArray(trackTypesResId);
								
								// set expander basics to playlist basics
								expander.description = compactPlaylist.description;
								expander.details = compactPlaylist.details;
								expander.notes = compactPlaylist.notes;
								expander.extras = compactPlaylist.extras;
								
								expandedPlaylist =
									expander.addTracks(playlistFiles, playlistTitles, playlistDescs,
										playlistTrackTypes).build();
							}
						}
					}
					
					// A cancelled expansion reports CANCELLED_EXPANDING even if build returned a
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist. currentPlaylist is switched to
						// it just after.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						
						// Runs after the EXPANDED broadcast, so the status then moves on to SAVING
						// and then to SAVED or ERROR_SAVING.
						if (saveWhenExpanded) {
							savePlaylist(expandedPlaylist, filename);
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
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING when the playlist or filename is
				// missing.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, workIntent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
			
		}
	}
	

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here on the main thread because IntentService queues intents. Through
		// onHandleIntent the cancel would run only after the current work had finished.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
