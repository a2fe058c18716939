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
 * An {@link IntentService} subclass for loading / saving / expanding {@link Playlist Playlists}.
 * <ul>
 * <li>The {@link #loadPlaylist(String, long)} method loads and parses the specified
 * playlist file into an instance of a Playlist.</li>
 * <li>The {@link #savePlaylist(Playlist,String)} method saves a Playlist
 * instance to a local file.</li>
 * </ul>
 * <p>
 * Passes extra data within Intent extras...
 * <ul>
 * <li>{@link #ACTION_LOAD}: load playlist. The playlist filename is passed as
 * {@link #EXTRA_FILENAME} extra in the {@link Intent} argument.</li>
 * <li>{@link #ACTION_SAVE}: save playlist. The current playlist (returned by {@link #getCurrentPlaylist()} method)
 * will be saved to file name sent via the {@link #EXTRA_FILENAME} extra in the {@link Intent} argument.</li>
 * <li>{@link #ACTION_EXPAND}: expand playlist. The current playlist (returned by {@link #getCurrentPlaylist()} method)
 * will be expanded. To save the current playlist after expanding it, extra SAVE_AFTER_EXPANDING should be set to true.
 * Otherwise don't set that extra at all. The filename for saving the expanded playlist, if extra is set to true,
 * must be passed as extra {@link #EXTRA_FILENAME}.
 * The 4 resource ids to use for expanding the playlist must be passed as extras {@link #EXTRA_FILES_RES_ID},
 * {@link #EXTRA_TITLES_RES_ID}, {@link #EXTRA_DESCRIPTIONS_RES_ID}, and {@link #EXTRA_TRACK_TYPES_RES_ID}</li>
 * <li>{@link #ACTION_CANCEL}: cancel an ongoing load or expand operation.</li>
 * <li>{@link #BROADCAST_PLAYLIST_LOADED}: sent back to caller when specified
 * Intent ACTION_LOAD request is completed (a playlist was loaded/parsed). 
 * Broadcast has extra {@link #EXTRA_FILENAME} with filename, and  extra
 * {@link #EXTRA_PLAYLIST_ID} with the parsed Playlist Id. The playlist can be 
 * retrieved using the {@link #getCurrentPlaylist()} method</li>
 * <li>{@link #BROADCAST_PLAYLIST_NOT_LOADED}: sent back to caller when an ACTION_LOAD
 * request did not produce a playlist. Broadcast has extras {@link #EXTRA_STATUS} and {@link #EXTRA_FILENAME}.</li>
 * <li>{@link #BROADCAST_PLAYLIST_EXPANDED}: sent back to caller when specified
 * Intent ACTION_EXPAND request is completed (the playlist was successfully
 * expanded). The broadcast has an extra {@link #EXTRA_PLAYLIST_ID} with the 
 * Playlist Id. The playlist can be retrieved using the {@link #getCurrentPlaylist()} method.</li>
 * <li>{@link #BROADCAST_PLAYLIST_SAVED}: sent back to caller when specified
 * Intent ACTION_SAVE request is completed (the playlist was successfully saved
 * to file). The broadcast has an extra {@link #EXTRA_FILENAME} with the
 * filename. The playlist can also be retrieved using the {@link #getCurrentPlaylist()} method.</li>
 * <li>{@link #ACTION_ERROR}: sent back to
 * caller when loading/parsing a Playlist file, saving a 
 * playlist to file, or expanding a playlist encountered an error or was cancelled.
 * The broadcast has an extra {@link #EXTRA_STATUS} with the {@link #status}
 * at which the error occurred. An optional file name extra
 * ({@link #EXTRA_FILENAME}) or playlist id extra ({@link #EXTRA_PLAYLIST_ID}) may accompany this broadcast.</li>
 * </ul>
 * </p>
 * <p>
 * This manager keeps a reference to the last playlist successfully loaded
 * or expanded (see {@link #getCurrentPlaylist()}).
 * </p>
 * <p>
 * The status of this manager is saved via {@link android.content.SharedPreferences}, because the {@link #status} instance
 * variable is only updated when service is alive.
 * Use static method {@link #getStatus(ContextWrapper)} to access current status.
 * </p>
 */
public class Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager extends IntentService {
	
	/**  Constants  **/
	
	/** Name of this service **/
	public static final String TAG = "Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager";
	
	/** Service Intent ACTION Signals - **/

	/** Action to load the playlist file passed in the EXTRA_FILENAME extra.
	 *  Optional Extra data: EXTRA_MAX_AGE_MILLISECS */
	public static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager.action.LOAD";

	/** Action to expand current playlist. Optional Extra data: FILENAME, SAVE_AFTER_EXPANDING
	 *  note that the PlaylistExpander is invoked to perform the expansion  */
	public static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager.action.EXPAND";
	
	/** Action to save current playlist. Extra data: FILENAME
	 *  note that the PlaylistLoader is invoked to perform the write to file */
	public static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager.action.SAVE";
	
	/** Action to cancel loading or expanding a playlist (if it hasn't completed yet) */
	public static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager.action.CANCEL";
	
	/** Extra to indicate wether to save the playlist after all expanding is finished, 
		TRUE for yes or FALSE for no; default false */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/** Extra holding the maximum age in milliseconds of a loaded playlist file before it is considered stale */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**  Service Broadcast Signals  **/
	
	/** Action send back to caller if specified Intent request could not be completed. Extras passed:
	 *     	EXTRA_STATUS := The current {@link #status} of service;
	 *      (optional) EXTRA_FILENAME := File name if within LOAD or SAVE request
	 *      (optional) EXTRA_PLAYLIST_ID : PlaylistId if within EXPAND request) */
	public static final String ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager.broadcast.ERROR";
 
	/** Action sent back to caller when specified Intent ACTION_LOAD request is completed (a playlist was parsed).
	 *  Broadcast has extra EXTRA_FILENAME and EXTRA_PLAYLIST_ID */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager.broadcast.PLAYLIST_LOADED"; 	
	
	/** Action sent back to caller when specified Intent ACTION_LOAD request produced no playlist.
	 *  Broadcast has extra EXTRA_STATUS and EXTRA_FILENAME */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/** Action sent back to caller when specified Intent ACTION_EXPAND request is completed (a playlist was expanded).
	 *  Broadcast has extra EXTRA_PLAYLIST_ID */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/** Action sent back to caller when specified Intent ACTION_SAVE request is completed (playlist written to file).
	 *  Broadcast has extra EXTRA_FILENAME */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**  Service Intent / Broadcast Extra Signals  **/
	
	/** Name of Extra used (in Intent) to pass filename of playlist */ 
	public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

	/** Used to access the current {@link #status} of service within broadcasts */
	public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";	
	
	/** Used to access the playlist id within broadcasts */
	public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	
	/** Files resource id extra, passed to EXPAND action. MANDATORY (when expanding a playlist) **/
	public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	
	/** Titles resource id extra, passed to EXPAND action. MANDATORY (when expanding a playlist) **/
	public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	
	/** Description resource id extra, passed to EXPAND action. MANDATORY (when expanding a playlist) **/
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/** TrackTypes resource id extra, passed to EXPAND action. MANDATORY (when expanding a playlist) **/
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**  Fields  **/
	
	/** A reference to the LocalBroadcastManager. for sending broadcasts */
	private LocalBroadcastManager localBroadcastManager;
	
	/** Flag to indicate whether an action has been cancelled **/
	private volatile boolean cancelled;
	
	/** Status of this manager. Initialized with PlaylistStatus.UNKNOWN as we don't know it yet .. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** Playlist loader **/
	private volatile Playlist.PlaylistLoader loader;
	
	/** Playlist expander **/
	private volatile Playlist.PlaylistExpander expander;

	/** Currently loaded/expanded playlist */
	private static Playlist currentPlaylist;
	
	/**
	 * Default constructor; perform initializations
	 */
	public Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager() {
		// The name passed to IntentService names its single worker thread, so onHandleIntent
		// handles requests one at a time in arrival order.
		super(TAG);
	}
	
	/**
	 * Build and return a properly initialized Intent to kick-start loading of a new
	 * playlist file.
	 * 
	 * @param appContext Activity context
	 * @param filename name of playlist file to load
	 * @return intent
	 */
	static Intent buildLoadIntent(Context appContext, String filename) {
		// Explicit component intent, so only this service receives the request.
		Intent i = new Intent(Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager.ACTION_LOAD, null, appContext, Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager.class);
		i.putExtra(Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager.EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist (it tests maxAge > 0), so
		// the file is parsed however old it is.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); //0 will force loading even if playlist file is not stale
		return i;
	}

	/**
	 * Get current status of this playlist manager, as stored in the shared preferences.
	 * 
	 * @param appContext Context
	 * @return status (PlaylistStatus.UNKNOWN, -LOADING, -NOT_FOUND, -ERROR_LOADING, -FRESH, -STALE, -ERROR_EXPANDING,
	 * 				   -EXPANDED, -SAVED, -ERROR_SAVING, -CANCELLED_* -- Default to PlaylistStatus.UNKNOWN) */
	static PlaylistStatus getStatus(ContextWrapper appContext) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences file name and the "STATUS" key must match storeStatus, or this always
        // returns UNKNOWN.
        SharedPreferences prefs = appContext.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager", Context.MODE_PRIVATE);
        if ( (prefs != null) && prefs.contains("STATUS")) {
        	// Only storeStatus writes this key, using name(), so valueOf gets a name it knows; a
        	// different value written under this key would make valueOf throw
        	// IllegalArgumentException.
        	status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
		return status;
	}
	
    /**
     * Returns the prefix used by the names of this manager's actions and broadcasts.
     * 
     * @return string defining a namespace
     */
    public static String getPrefix() {
        // Matches the start of the action and broadcast names only; the EXTRA_* names use a
        // shorter namespace without the numeric part.
        return "com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager.";
    }
	
	/**
	 * Set current playlist.
	 * 
	 * @param playlist the last loaded/expanded playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so the playlist is shared with callers and stays after this service instance is
		// destroyed, for as long as the process lives.
		currentPlaylist = playlist;
	}
	
	/**
	 * Return a reference to the last loaded/expanded playlist handled by this manager.
	 *
	 * @return Playlist object
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Created here rather than in the constructor because a service gets its Context only
		// before onCreate.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
    /**
     * Cancel any ongoing operation (loading or expanding) by this service; 
     * don't cancel the ongoing save operation if any...
     */
	@Override public void onDestroy() {
		/* If a save operation is ongoing, do not cancel it */
		if (status != PlaylistStatus.SAVING) {
	    	/* If a LOAD / SAVE operation is ongoing, quit it */
			if ((loader != null) && (loader.isLoading() || loader.isSaving()) ) {
				// This branch is skipped while status is SAVING, so a save already under way can
				// finish after the service is told to stop.
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		/* If an EXPANDING operation is ongoing, quit it */
		if ( (expander != null) && (expander.isPending() || expander.isRunning()) ) {
			expander.cancel();
		}
		// Cancellation flags are set before the base class shuts the worker down.
		super.onDestroy();
	}
	
	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started this service. When this method returns, IntentService
	 * stops this Service object.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no action, so there is nothing to do.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename is checked, so isLoading() reports true for
			// the whole request.
			setStatus(PlaylistStatus.LOADING);
			/*  Filename to load parsed playlist from. If null or empty there is nothing to load. */
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			/*  Max age in millis before a loaded playlist file is considered stale; default 1 day */
			long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L /* 1 DAY */);
			
			/* Validate filename */
			if ( (filename == null) || ("".equals(filename)) ) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} 
			else {
				// May block; onStartCommand can cancel the loader from the main thread meanwhile,
				// which is why these fields are volatile.
				Playlist playlist = loadPlaylist(filename, maxage);
				// Cancellation is checked before the null test, so a cancelled load reports
				// ACTION_ERROR with CANCELLED_LOADING and never BROADCAST_PLAYLIST_NOT_LOADED.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}  
				/* Loading or expanding was cancelled during the operation */
				else if ((loader != null) && (loader.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} 
				else if ((expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} 
				else {
					if (playlist != null) {
						
						/*
						 * Operation was not cancelled, and playlist was loaded/parsed/...
						 * Just broadcast this event back to the caller. Caller can then
						 * call getCurrentPlaylist().
						 */
						if (playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// AudioService is told only about fresh playlists.
							AudioService.onPlaylistLoaded(playlist);
							
							/* Set current playlist, accessible through the getCurrentPlaylist() accessor */
							currentPlaylist = playlist;
							
							/* Include playlist filename loaded */
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							/* use local broadcast over global one for security + performance */
							localBroadcastManager.sendBroadcast(localIntent);
						}
					} 
					/* We get here if Playlist loading failed. */
					else {	
						Intent localIntent = new Intent();
						localIntent.setAction(Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Holds whatever loadPlaylist stored: STALE, NOT_FOUND or ERROR_LOADING.
						localIntent.putExtra(EXTRA_STATUS, status.name());
						
						/* Include playlist filename loaded */
						localIntent.putExtra(EXTRA_FILENAME, filename);
						
						/* use local broadcast over global one for security + performance */
						localBroadcastManager.sendBroadcast(localIntent);
					}
				}
			}
		} else if (ACTION_EXPAND.equals(action)) {
			
			setStatus(PlaylistStatus.EXPANDING);	
			// Stays null unless the expander returns a result; null ends in ERROR_EXPANDING.
			Playlist playlist = null;

			/* Retrieve current Playlist */
			Playlist currentPlaylist = getCurrentPlaylist();
			
			if (currentPlaylist != null) {
			
				/* Get playlist id for broadcasting any message. Should remain unchanged */
				String playlistId = currentPlaylist.id;
				
				/* Retrieve resource ids from extras */
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				
				/* Save playlist if filename passed (must be a local file path...) */
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// True only when the flag is set and the filename is not "". A null filename with
				// the flag set still reaches savePlaylist, which reports ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) == true) ? true : false;
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} 
				else if (currentPlaylist != null) {
				
					Resources resources = getResources();
						
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							/* Copy header data of the current playlist to the expander */
							expander.creator = currentPlaylist.creator;
							expander.info = currentPlaylist.info;
							expander.annotation = currentPlaylist.annotation;
							expander.image = currentPlaylist.image;
							playlist = (expander.addTracks(files, titles, descriptions, trackTypes)).build();
						}
					}
				}	
				/* if playlist expansion was cancelled during operation */
				if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
				}
				else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
			    	// AudioService receives the expanded playlist.
			    	AudioService.onPlaylistExpanded(playlist);
			    	if (playlist != null) {		
						Intent localIntent = new Intent();
						localIntent.setAction(Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						/* Set current playlist, accessible through the getCurrentPlaylist() accessor */
						Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager.currentPlaylist = playlist;
						
						/* Include playlist id to use in UI updates */
						localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						/* use local broadcast over global one for security + performance */
						localBroadcastManager.sendBroadcast(localIntent);
					}

					/* Optionally save the expanded playlist to local file */
					if (saveAfterExpanding) {
						// Runs after EXPANDED is stored and broadcast; savePlaylist then replaces
						// the stored status with SAVING, SAVED or ERROR_SAVING.
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} 
			else {
				// There is no current playlist, so no playlist id can go in the error broadcast.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
			
		} else if (ACTION_SAVE.equals(action)) {
			
			// While status is SAVING, onDestroy leaves the loader state alone. With no current
			// playlist, savePlaylist reports ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);

			/* Retrieve filename of file to save to */
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			/* Save to local file */
			savePlaylist(currentPlaylist, filename);
			
		} else if (ACTION_CANCEL.equals(action)) {
			/*  Ignore in onHandleIntent; cancelling is handled in onStartCommand! */
		}
	}

	/**
	 *  Load and parse playlist file and return Playlist object;
	 *  return null if loading was canceled, the file is stale, or not loaded due to error
     * <p>
	 * Call {@link #getStatus(ContextWrapper)} afterward to get status: 
	 * PlaylistStatus.FRESH/STALE if loaded properly, NOT_FOUND or ERROR_* if error.
	 *
	 * @param filename local filename including path
	 * @param maxAge max age in milliseconds before the playlist file is considered stale; 0 or less for no limit
	 * @return null | parsed Playlist object
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		
		/* parsed playlist */
		Playlist playlist = null;
		
		// A new loader per request, so a cancel from onStartCommand or onDestroy reaches the one
		// in use.
		loader = new Playlist.PlaylistLoader();	
		if (loader != null) {
			try {
				/* timestamp taken before loading, used to compute the file age */
				long beforeProcressingTs = System.currentTimeMillis();
				
				loader.load(this,filename);
				
				if (loader.isCancelled()) {
			    	/* Nothing to do, loading was cancelled */
			    } else if (loader.hasFailed()) {
			    	/* Playlist was not loaded or parsed when error encountered */
			    	setStatus(PlaylistStatus.ERROR_LOADING);
			    } else {
					// Age is measured from before parsing, e.g. start 1,000,000 and lastModified
					// 400,000 give 600,000 ms, which is fresh against the default 86,400,000.
					long fileAge = beforeProcressingTs - loader.timestamp;
		
					// A negative age (modified after loading began) also counts as stale. A stale
					// file returns null, so the caller broadcasts NOT_LOADED with status STALE.
					if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						/* Update playlist status to fresh */
						setStatus(PlaylistStatus.FRESH);
					}
			    }
			}  
			catch (FileNotFoundException fNFEx) {
				// FileNotFoundException extends IOException, so it has to be caught first; the
				// reverse order does not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException ioEx) {
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		
		return playlist;
	}
	
	/**
	 * Save specified playlist to local file
	 *
	 * @param playlist playlist to save
	 * @param filename local filename including path
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		// A missing playlist or an empty or null filename is reported as ERROR_SAVING without
		// touching the file system.
		if ( (playlist == null) || (filename == null) || ("".equals(filename)) ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces any loader from a previous load; the saving loader wraps the playlist passed
		// in.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		
		try {
									
			loader.save(this, filename);
			// SAVED and its broadcast come only after saveToFile returns without throwing.
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			
		}  catch (IOException ioEx) {
			ioEx.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Returns true if a playlist is being expanded, false otherwise.
	 * 
	 * @return boolean 
	 */
	static boolean isExpanding(ContextWrapper appContext) {
		// Reads the stored status, so it works without a reference to a live service instance.
		return (getStatus(appContext) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true if a playlist is being loaded or expanded, false otherwise.
	 * 
	 * @param appContext context
	 * @return boolean 
	 */
	static boolean isLoading(ContextWrapper appContext) {
		PlaylistStatus status = getStatus(appContext);
		// EXPANDING also counts as loading here.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns true if a playlist is being saved or expanded, false otherwise.
	 * 
	 * @param appContext Context
	 * @return boolean value
	 */
	static boolean isSavingOrExpanding(ContextWrapper appContext) {
		PlaylistStatus status = getStatus(appContext);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
    /**
     * Set and store current playlist manager status.
     * 
     * @param status 
     */
    private void setStatus(PlaylistStatus status) {
    	// The field is set first because broadcastError reads status from the field; every error
    	// path calls setStatus before broadcastError.
    	this.status = status;
    	storeStatus("STATUS", status);
	}

    /**
     * Persists current Playlist manager status in preferences.
     * 
     * @param name key name
     * @param value PlaylistStatus value
     */
    private void storeStatus(String name, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578881387_4c88b4c549_18de501413.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
            	editor.putString(name, value.name());
                // commit() writes synchronously, so getStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

	/**
	 * Broadcast to caller that playlist file was saved.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * Just send a broadcast back to the caller with the last PlaylistStatus value when encountered an error,
	 * or an operation was cancelled.
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(Shoutcastradio_1578881387_4c88b4c549_18de501413_PlaylistManager.ACTION_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		/* Include status value */
		localIntent.putExtra(EXTRA_STATUS, status.name());
		
		/* Include filename if applicable */
		if (filename != null) {
			/* Include playlist filename loaded */
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}

		/* Include playlist id if applicable */
		if (playlistId != null) {
			/* Include playlist id */
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		/* use local broadcast over global one for security + performance */
		localBroadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * Set cancelled flag to true and cancel loading / expanding (if running).
	 * 
	 * @param intent Intent
	 * @param flags flags
	 * @param startId startId
	 * 
	 * @return return code
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// Handled here on the main thread: a CANCEL queued to onHandleIntent would run only
			// after the current load or expansion finished.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service also runs onDestroy, which repeats the cancellation.
				stopSelf();
			}
		}
		
		// The base class still queues every intent, including CANCEL, which onHandleIntent then
		// ignores.
		return super.onStartCommand(intent, flags, startId);
	}
}
