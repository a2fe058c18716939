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
 * IntentService that loads, expands and saves the single shared playlist, one request at a time on
 * its worker thread. Results go out as local broadcasts, and each status is also written to shared
 * preferences so the static accessors can read it from elsewhere.
 */
public class PlaylistManager extends IntentService {
	
	/* constants */
	static final String PACKAGE_PREFIX = "com.jalretor.del.ecuador.";
	static final String APP_PREFIX = PACKAGE_PREFIX + "Shoutcastradio_1578885431_56b9dcd53a_1d325aa233.";
	// name of the shared preferences file holding the status
	static final String MANAGER_PKG = APP_PREFIX + "PlaylistManager";
	/**
	 * Actions and broadcasts use this prefix, but extras use EXTRA_PREFIX, which lacks the app
	 * segment. Senders must use these constants rather than building names by hand.
	 */
	static final String MANAGER_PREFIX = APP_PREFIX + "PlaylistManager.";
	static final String ACTION_PREFIX = MANAGER_PREFIX + "action.";
	static final String EXTRA_PREFIX = PACKAGE_PREFIX + "PlaylistManager.extra.";
	static final String BROADCAST_PREFIX = MANAGER_PREFIX + "broadcast.";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	
	// used by the load, expand and save actions
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	
	// EXPAND Action
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID  = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	// Broadcasts
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	// Age is measured in milliseconds
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. This is used only when a load intent carries no max-age
	 * extra.
	 */
	public static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000; // 1 day
	
	
	/********* 1ST LEVEL DATA MEMBERS *********/
	/* private/protected fields */
	// A single current playlist is kept here. Only one playlist
	// is maintained at a time.
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	
	/* Status of the last request */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Cancel if true ASAP
	private volatile boolean cancelled;
	
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/********* CONSTRUCTORS *********/
	public PlaylistManager() {
		super("Shoutcastradio_1578885431_56b9dcd53a_1d325aa233_PlaylistManager");
	}
	
	// A service can be called with multiple input Intents, and each such Intent is placed
	// in a queue. Starting an IntentService Intent multiple times creates a Queue of
	// Intents, and one of them is processed every time the onHandleIntent method returns.
	// All the Intents are processed serially.
	//
	// Creates an intent that loads the given playlist file regardless of its age
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(PlaylistManager.ACTION_LOAD,
				null, context, PlaylistManager.class);
		intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so the file is used
		// however old it is.
		intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns the playlist only when the file loaded, was neither cancelled nor interrupted, and
	 * is fresh enough; otherwise returns null. The status then says why (STALE, NOT_FOUND,
	 * ERROR_LOADING, also on an interrupt); a cancel leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		
		try {
			// The clock is read before loading, so time spent reading the file does not count
			// toward the age.
			long currentTimeMillis = System.currentTimeMillis();
			loader.load(this, filename);
			
			if (loader.isCancelled()) {
				// if the loader was cancelled
			}
			else if (loader.isInterrupted()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			else {
				long age = currentTimeMillis - loader.timestamp;
				// A negative age means the stored timestamp lies in the future, and that also
				// counts as stale. Example: with maxAge 86,400,000 and a file saved 90,000,000 ms
				// ago, the result is STALE.
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				}
				else {
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		}
		catch (FileNotFoundException fnf) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/* Accessor Methods */
	static PlaylistStatus getStatus(ContextWrapper ctxtWrapper) {
		// Stays UNKNOWN until some status has been stored.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = ctxtWrapper.getSharedPreferences(
				PlaylistManager.MANAGER_PKG, Context.MODE_PRIVATE);
		if (preferences !=  null) {
			if (preferences.contains("STATUS")) {
				// valueOf throws if the stored text is not a PlaylistStatus name, so only
				// saveStatus may write this key.
				playlistStatus = PlaylistStatus.valueOf(
						preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return playlistStatus;
	}
	
	public static String getPackagePrefix() {
		return MANAGER_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Null or empty arguments fail with ERROR_SAVING and an error broadcast, before SAVING is ever
	 * set.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			// trying to save a playlist with empty filename
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/* Keeps the status in memory and in the shared preferences. */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", this.status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(broadcast);		
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(MANAGER_PKG, Context.MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously and blocks this worker thread until the preferences
				// are stored.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the field, so setStatus must run before broadcastError for the broadcast to carry
		// the matching status.
		broadcast.putExtra(PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(broadcast);		
	}
	
	static Playlist getCurrentPlaylist() {
		return PlaylistManager.currentPlaylist;
	}
	

	// Playlist is being expanded
	static boolean isExpanding(ContextWrapper ctxtWrapper) {
		return (getStatus(ctxtWrapper) == PlaylistStatus.EXPANDING);
	}
	
	// True while the playlist is being loaded or expanded.
	static boolean isLoading(ContextWrapper ctxtWrapper) {
		PlaylistStatus status = getStatus(ctxtWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); 
	}
	
	/* Save status. Also returns true if an expansion is being done,
	 * since expansion may later result in an automatic save.
	 */
	static boolean isSaving(ContextWrapper ctxtWrapper) {
		PlaylistStatus status = getStatus(ctxtWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	
	/*********** LIFECYCLE METHODS      *************/
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled. Every result and error broadcast goes through
		// it and is delivered only inside this app's process.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {		
		// if a load is going on, then cancel it
		// If a save is going on, then wait for it to finish
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (PlaylistManager.ACTION_LOAD.equals(action)) {
				// Set before the filename check so that an invalid request still moves from
				// LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				// Extract all the parameters from Intent and call the Action Handler
				// to fulfill the request.
				String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
				// A missing extra means one day; createLoadIntent sends 0 to skip the age check.
				long maxAge = intent.getLongExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
						PlaylistManager.DEFAULT_MAX_AGE);
				
				// verify playlist filename
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAge);
				
				// verify whether the result should be consumed or not
				if (cancelled || (loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
					// A cancel that arrived during the load drops the result even if the file
					// loaded, and the current playlist stays as it was.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					// do nothing with the loaded playlist
				}
				else {
					if (playlist != null) {
						// broadcast and store the playlist
						if (playlist != null) {
							// broadcast result and the filename
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The new playlist becomes current before the broadcast, so receivers
							// calling getCurrentPlaylist see it.
							setCurrentPlaylist(playlist);
							// hand the loaded playlist to the audio service
							AudioService.onPlaylistLoaded(playlist);
							broadcast.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
							broadcast.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
					else {
						// Broadcast that playlist not loaded
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status left by loadPlaylist, such as STALE or NOT_FOUND, so
						// receivers can tell why nothing was loaded.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			}
			else if (PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// expand the playlist that was loaded last
				Playlist playlist = null;
				// Expansion always works on the playlist from the last load or expansion; no extra
				// selects another one.
				Playlist externalPlaylist = PlaylistManager.currentPlaylist;
				if (externalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// ID of the playlist for which the events are broadcast
				String playlistId = externalPlaylist.id;
				
				// Extract all parameters and call the Action Handler
				int filesResId = intent.getIntExtra(PlaylistManager.EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(PlaylistManager.EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
				// Only an empty filename turns off saving here. A null one still reaches
				// savePlaylist, which fails it with ERROR_SAVING.
				boolean save = (!"".equals(filename)) &&
				intent.getBooleanExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, externalPlaylist.id);
					return;
				}
				else if (externalPlaylist != null) {
					// Get Resources
					Resources resources = getResources();
					if (resources != null) {
						// The expanded playlist keeps the id and name of the one it expands, plus
						// the metadata copied below.
						this.expander = new Playlist.PlaylistExpander(externalPlaylist.id, externalPlaylist.name);
						
						if (this.expander != null) {
							String[] filesArray = resources.getStringArray(filesResId);
							String[] titlesArray = resources.getStringArray(titlesResId);
							String[] descArray = resources.getStringArray(descriptionsResId);
							String[] typesArray = resources.getStringArray(trackTypesResId);
							this.expander.description = externalPlaylist.description;
							this.expander.language = externalPlaylist.language;
							this.expander.genre = externalPlaylist.genre;
							this.expander.country = externalPlaylist.country;
							
							/***** Expansion ****/
							playlist = this.expander.expand(filesArray, titlesArray, descArray, typesArray).
							toPlaylist();
						}
					}
				}
				
				// Checked again after expand, because onStartCommand can cancel the expander while
				// it runs.
				if (this.expander != null && this.expander.isCancelled()) {
					// the expansion was cancelled while it was running
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					
					// let the audio service know about the expansion
					AudioService.onPlaylistExpanded(playlist);
					
					if (playlist != null) {
						// broadcast the expanded playlist
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);				
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist becomes current before the broadcast and before
						// the optional save.
						setCurrentPlaylist(playlist);
						broadcast.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
						
						broadcastManager.sendBroadcast(broadcast);
					}
					
					if (save) {
						// Runs within the same request, so the final status becomes SAVED or
						// ERROR_SAVING instead of EXPANDED.
						savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (PlaylistManager.ACTION_SAVE.equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever playlist is current; if none has been loaded, savePlaylist
				// reports ERROR_SAVING.
				Playlist playlist = PlaylistManager.currentPlaylist;
				String  filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			}
			else if (PlaylistManager.ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand before landing here
			}
		}
	}
	
	/* Receive the Intents to be processed and request to cancel processing of the intents */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel request sets the flag, stops a running loader or expander
		// and stops the service before the intent is queued.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// onStartCommand runs on the main thread while onHandleIntent may be busy on the
			// worker, which is why these fields are volatile. The cancel intent is still passed to
			// super and queued, and its branch in onHandleIntent does nothing.
			cancelled = true;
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
}
