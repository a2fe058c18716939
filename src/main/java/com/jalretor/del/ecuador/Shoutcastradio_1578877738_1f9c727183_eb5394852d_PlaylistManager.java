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
 * Handles LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is acted
 * on in onStartCommand instead, so it can reach a job that is already running. Status is kept in
 * memory and in shared preferences, so static readers can see it without an instance.
 */
public class Shoutcastradio_1578877738_1f9c727183_eb5394852d_PlaylistManager extends IntentService {
	
	// Intent actions
	private static final String ACTION_LOAD =
		"com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager.action.LOAD"; //$NON-NLS-1$
	private static final String ACTION_EXPAND =
		"com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager.action.EXPAND"; //$NON-NLS-1$
	private static final String ACTION_SAVE =
		"com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager.action.SAVE"; //$NON-NLS-1$
	private static final String ACTION_CANCEL =
		"com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager.action.CANCEL"; //$NON-NLS-1$

	// Intent broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED =
		"com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager.broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
	private static final String BROADCAST_PLAYLIST_SAVED =
		"com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager.broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
	private static final String BROADCAST_ERROR =
		"com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager.broadcast.ERROR"; //$NON-NLS-1$

	// Info extras
	private static final String INFO_EXTRA_FILENAME =
		"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"; //$NON-NLS-1$
	private static final String INFO_EXTRA_SAVE_AFTER_EXPANDING =
		"com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$
	private static final String INFO_EXTRA_MAX_AGE_MILLISECS =
		"com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
	private static final String INFO_EXTRA_FILES_RES_ID =
		"com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID"; //$NON-NLS-1$
	private static final String INFO_EXTRA_TITLES_RES_ID =
		"com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID"; //$NON-NLS-1$
	private static final String INFO_EXTRA_DESCRIPTIONS_RES_ID =
		"com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
	private static final String INFO_EXTRA_TRACK_TYPES_RES_ID =
		"com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
	private static final String INFO_EXTRA_PLAYLIST_ID =
		"com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID"; //$NON-NLS-1$
	private static final String INFO_EXTRA_STATUS =
		"com.jalretor.del.ecuador.PlaylistManager.extra.STATUS"; //$NON-NLS-1$

	// Default max age millisecs
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
	
	// Shared preferences for storing the status
	private static final String PREFS_NAME =
		"com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager"; //$NON-NLS-1$
	private static final String PREF_STATUS = "STATUS"; //$NON-NLS-1$

	// The current status
	private volatile PlaylistStatus status;
	/**
	 * Static, so the playlist outlives each service instance and is shared by getCurrentPlaylist,
	 * setCurrentPlaylist and the handlers below.
	 */
	private static Playlist currentPlaylist;
	
	// Playlist file loader for loading and saving playlists
	private volatile Playlist.PlaylistLoader playlistFile;

	// Expander
	private volatile Playlist.PlaylistExpander expander;

	// Cancelled flag
	private volatile boolean cancelled;

	// Local broadcast manager
	private LocalBroadcastManager broadcastManager;

	/**
	 * Create an intent for action ACTION_LOAD
	 * 
	 * @param context
	 * @param filename
	 * @return the intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent =
			new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578877738_1f9c727183_eb5394852d_PlaylistManager.class);
		intent.putExtra(INFO_EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so this load never yields
		// STALE. Without the extra, the one-day default (86,400,000 ms) would apply.
		intent.putExtra(INFO_EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Save a status value to preferences
	 * 
	 * @param key
	 * @param status
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so readStatus in another component sees the new
				// value once setStatus returns. Its success result is ignored.
				editor.commit();
			}
		}
	}
	
	/**
	 * Set the current status
	 *
	 */
	private void setStatus(PlaylistStatus status) {
		// Broadcasts read this field through status.name(), while the static is* helpers read the
		// preferences copy, so both must be set together.
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	/**
	 * Load the saved status from preferences
	 *
	 * @param c
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN; 
		SharedPreferences pref = c.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			if (pref.contains(PREF_STATUS)) {
				// valueOf throws IllegalArgumentException if the stored name is no longer a
				// PlaylistStatus constant. Renaming a constant breaks reading a value saved
				// earlier.
				status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Broadcast an error message
	 * 
	 */
	private void broadcastError(String filename, String playlistId) {

		// Construct an intent that will be listened to by the UI.
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_ERROR);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status first, so the receiver learns the reason, such as ERROR_SAVING or
		// CANCELLED_LOADING.
		msgIntent.putExtra(INFO_EXTRA_STATUS, status.name());
		if (filename != null) {
			msgIntent.putExtra(INFO_EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			msgIntent.putExtra(INFO_EXTRA_PLAYLIST_ID, playlistId);
		}

		// Broadcast it
		broadcastManager.sendBroadcast(msgIntent);
	}

	/**
	 * Broadcast a message when a playlist is saved
	 * 
	 */
	private void broadcastPlaylistSaved(String filename) {

		// Construct an intent that will be listened to by the UI.
		Intent msgIntent = new Intent();
		msgIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
		msgIntent.putExtra(INFO_EXTRA_FILENAME, filename);

		// Broadcast it
		broadcastManager.sendBroadcast(msgIntent);
	}

	/**
	 * Save a playlist to the specified filename if it is valid
	 * 
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		// If the playlist is valid.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
		
			// Set the status to show we are saving
			setStatus(PlaylistStatus.SAVING);
						
			// Create an object to save our playlist file
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				
				// Attempt to save the playlist file
				playlistFile.save(this, filename);
				// SAVED is stored before the broadcast, so a receiver checking readStatus sees it.
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}

			// If unable to save the file.
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// If we got here there was an error
		setStatus(PlaylistStatus.ERROR_SAVING);
		// filename may be null or empty here; the extra is then omitted.
		broadcastError(filename, null);
	}

	/**
	 * Load the specified playlist filename from disc
	 * 
	 * @param filename
	 * @param maxAgeMillisecs
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		// Create an object to load our playlist file
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null) {

			// Attempt to open and parse the playlist file
			try {
				// Taken before the load, so time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);

				// If loading was cancelled or failed
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					
					if (playlistFile.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}

					// No playlist
					return null;
				}
				else {

					// If the playlist is stale
					long age = now - playlistFile.timestamp;
					// Stale when the age exceeds the limit or is negative (timestamp in the
					// future). Example: limit 86,400,000, age 90,000,000, so STALE and null is
					// returned, not the playlist.
					if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {

						// Set the status to stale
						setStatus(PlaylistStatus.STALE);
					}
					else {

						// Retrieve the playlist
						Playlist playlist = playlistFile.getPlaylist(this);
						// Only a fresh playlist is stored as FRESH and passed to AudioService.
						setStatus(PlaylistStatus.FRESH);
						return playlist;
					}
				}
			}

			// If the file is not found
			catch (FileNotFoundException e) {
				// Must stay before the IOException catch, since FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			}

			// If an IO exception is thrown
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// If we got here the playlist load failed
		return null;
	}

	/**
	 * Retrieve the prefix used by the service's actions
	 * 
	 * @return the action prefix
	 */
	public static String getActionPrefix() {
		// Matches the start of the ACTION_ and BROADCAST_ strings only; the INFO_EXTRA_ keys use a
		// shorter prefix.
		return "com.jalretor.del.ecuador.Shoutcastradio_1578877738_1f9c727183_eb5394852d.PlaylistManager."; //$NON-NLS-1$
	}

	/**
	 * Retrieve the current playlist
	 * 
	 * @return
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Set the current playlist
	 * 
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Is a playlist being expanded
	 * 
	 * @param c
	 * @return
	 */
	static boolean isExpanding(ContextWrapper c) {
		// Reads the persisted status, so it reflects the last value written, even after the
		// service has stopped.
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Is a playlist being loaded or expanded
	 * 
	 * @param c
	 * @return
	 */
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Is a playlist being saved or expanded
	 * 
	 * @param c
	 * @return
	 */
	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStatus(c);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Construct the playlist manager
	 */
	public Shoutcastradio_1578877738_1f9c727183_eb5394852d_PlaylistManager() {
		
		// Invoke the base class
		super(Shoutcastradio_1578877738_1f9c727183_eb5394852d_PlaylistManager.class.getSimpleName());
		
		// Set initial status
		status = PlaylistStatus.UNKNOWN;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Construct local broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {

		// If we are not saving
		if (status != PlaylistStatus.SAVING) {

			// If a playlist loader exists
			if (playlistFile != null) {

				// If we are in progress
				if (playlistFile.isLoading() || playlistFile.isSaving()) {

					// Skipped while status is SAVING, so a save is left to finish; otherwise an
					// in-progress load or save is cancelled.
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		// If an expander exists
		if (expander != null) {

			// If we are in progress
			if (expander.isRunning() || expander.isPending()) {

				// Attempt to cancel the expander
				expander.cancel();
			}
		}

		// Called last, after the loader and expander have been told to stop.
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// Change the status
				setStatus(PlaylistStatus.LOADING);

				// Handle action ACTION_LOAD
				String filename = intent.getStringExtra(INFO_EXTRA_FILENAME);
				// The one-day default applies only when the extra is absent; createLoadIntent
				// always sets 0.
				long maxAgeMilliSecs = intent.getLongExtra(
					INFO_EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// A null or empty filename turns the LOADING status into ERROR_LOADING and sends
				// an error broadcast.
				if ((filename != null) && !"".equals(filename)) {
					
					// Load the specified playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					
					// If neither we, the loader nor the expander have been cancelled
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) &&
						(expander == null || !expander.isCancelled())) {
						
						// If we have a valid playlist
						if (playlist != null) {
							
							// Broadcast a message indicating the playlist has been loaded
							if (playlist != null) {
		
								// Construct an intent that will be listened to by the UI.
								Intent msgIntent = new Intent();
								msgIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								msgIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Notify the audio service
								AudioService.onPlaylistLoaded(playlist);

								// The shared playlist is replaced only after a successful,
								// uncancelled load.
								currentPlaylist = playlist;
								msgIntent.putExtra(INFO_EXTRA_FILENAME, filename);
								msgIntent.putExtra(INFO_EXTRA_PLAYLIST_ID, playlist.id);
								
								// Broadcast it
								broadcastManager.sendBroadcast(msgIntent);
							}
						}
						else {
							
							// Broadcast a message indicating the playlist has not been loaded
							Intent msgIntent = new Intent();
							msgIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Put the status
							msgIntent.putExtra(INFO_EXTRA_STATUS, status.name());
							msgIntent.putExtra(INFO_EXTRA_FILENAME, filename);
								
							// Broadcast it
							broadcastManager.sendBroadcast(msgIntent);
						}
					}
					else {
		
						// Set the status to cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// Cancellation is reported through the error broadcast, with status
						// CANCELLED_LOADING.
						broadcastError(filename, null);
					}
				}
				else {
	
					// Set the status to show we have an error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {

				// Change the status
				setStatus(PlaylistStatus.EXPANDING);

				// Handle action ACTION_EXPAND
				Playlist playlist = null;
				// Local snapshot shadowing the static field, so the rest of this branch works on
				// one playlist.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					String playlistId = currentPlaylist.id;

					// Process parameters
					int filesResourceId = intent.getIntExtra(INFO_EXTRA_FILES_RES_ID, 0);
					int titlesResourceId = intent.getIntExtra(INFO_EXTRA_TITLES_RES_ID, 0);
					int descriptionsResourceId = intent.getIntExtra(INFO_EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = intent.getIntExtra(INFO_EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(INFO_EXTRA_FILENAME);	
					// A null filename passes this check; savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra( //$NON-NLS-1$
						INFO_EXTRA_SAVE_AFTER_EXPANDING, false);

					// If we have been cancelled
					if (cancelled) {

						// Set the status to cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					}
					else {
						
						// If we have a valid current playlist
						if (currentPlaylist != null) {
		
							// Retrieve a resource object
							Resources res = getResources();
							if (res != null) {
		
								// Construct an expander object
								expander = new Playlist.PlaylistExpander(
									currentPlaylist.id, currentPlaylist.title);
		
								// Expand its items
								if (expander != null) {
									// A resource id missing from the intent reads as 0, and
									// getStringArray(0) throws Resources.NotFoundException, which
									// is not caught here.
									String[] fileNames = res.getStringArray(filesResourceId);
									String[] titles = res.getStringArray(titlesResourceId);
									String[] descriptions = res.getStringArray(descriptionsResourceId);
									String[] trackTypes = res.getStringArray(trackTypesResourceId);
									// Metadata is copied from the current playlist so the expanded
									// one keeps it.
									expander.author = currentPlaylist.author;
									expander.artwork = currentPlaylist.artwork;
									expander.description = currentPlaylist.description;
									expander.category = currentPlaylist.category;
									playlist = expander.addTracks(
										fileNames, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
		
					// If the expander is valid and has been cancelled
					if ((expander != null) && (expander.isCancelled())) {
		
						// Set the status to cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// Checked after expansion, so a playlist built while a cancel arrived is
						// discarded.
						broadcastError(null, playlistId);
					}
					else {
		
						// If we have a valid playlist
						if (playlist != null) {
		
							// Set the status
							setStatus(PlaylistStatus.EXPANDED);
		
							// Notify the audio service
							AudioService.onPlaylistExpanded(playlist);
						
							// Broadcast a message indicating the playlist has been expanded
							if (playlist != null) {
		
								// Construct an intent that will be listened to by the UI.
								Intent msgIntent = new Intent();
								msgIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast, so receivers calling
								// getCurrentPlaylist get the expanded playlist.
								setCurrentPlaylist(playlist);
								msgIntent.putExtra(INFO_EXTRA_PLAYLIST_ID, playlist.id);
								
								// Broadcast it
								broadcastManager.sendBroadcast(msgIntent);
							}
		
							// If we are to save the expanded playlist
							if (saveAfterExpanding) {
								
								// Save the playlist
								savePlaylist(playlist, filename);
							}
						}
		
						// If the playlist is not valid after expansion
						else {
		
							// Set the status to show we have an error
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else {

					// Set the status to show we have an error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist there is no id to report.
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {

				// Change the status
				setStatus(PlaylistStatus.SAVING);

				// Handle action ACTION_SAVE
				String filename = intent.getStringExtra(INFO_EXTRA_FILENAME);
				// Saves the shared playlist; if it is null, savePlaylist sets ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
	
				// Ignore action ACTION_CANCEL as it has already been processed
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread before the intent is queued, so it can stop the job in
			// progress. The cancelled flag is never cleared on this instance.
			if (ACTION_CANCEL.equals(action)) {
				
				// Handle action ACTION_CANCEL
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// CANCEL is still queued here; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
