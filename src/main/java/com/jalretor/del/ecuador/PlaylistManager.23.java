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
 * IntentService that runs LOAD, EXPAND and SAVE one intent at a time on its worker thread. Each
 * step's status is written to shared preferences so that getStatus can read it without binding.
 * Results go out as local broadcasts. CANCEL is acted on in onStartCommand instead.
 */
public class PlaylistManager extends IntentService {
	
	/**
	 * Shared preferences file name
	 */
	private static final String PREFS_FILE = 
			"com.jalretor.del.ecuador.Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.PlaylistManager";	
	
	/**
	 * Holds the PlaylistStatus name. getStatus parses it back with valueOf, so renaming an enum
	 * constant makes an already stored value throw.
	 */
	private static final String PREF_STATUS = "STATUS";
	
	static final String EXTRA_FILENAME = 
			"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"; // String
	static final String EXTRA_MAX_AGE =
			"com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS"; // long
	static final String EXTRA_FILES_RES_ID = 
			"com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID"; // int
	static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; // int
	static final String EXTRA_TITLES_RES_ID = 
			"com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID"; // int
	static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID"; // int	
	static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; // boolean
	public static final String EXTRA_STATUS =
			"com.jalretor.del.ecuador.PlaylistManager.extra.STATUS"; // String	
	static final String EXTRA_PLAYLIST_ID =
			"com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID"; // String
	
	// Actions
	private static final String ACTION_LOAD = 
			"com.jalretor.del.ecuador.Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.jalretor.del.ecuador.Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.PlaylistManager.action.EXPAND";	
	private static final String ACTION_SAVE = 
			"com.jalretor.del.ecuador.Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = 
			"com.jalretor.del.ecuador.Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.PlaylistManager.action.CANCEL";
	
	// Broadcasts
	private static final String BROADCAST_PLAYLIST_LOADED = 
			"com.jalretor.del.ecuador.Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.jalretor.del.ecuador.Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.jalretor.del.ecuador.Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.jalretor.del.ecuador.Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = 
			"com.jalretor.del.ecuador.Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.PlaylistManager.broadcast.ERROR";	

	/**
	 * Static, so it is shared across the process and outlives a service instance. It is set after
	 * a successful load or expand, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist; // currently loaded
	
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Never cleared in this class. Once CANCEL sets it, every later check in this instance sees
	 * true.
	 */
	private volatile boolean cancelled;
	
	/**
	 * local Broadcast Manager support 
	 */
	private LocalBroadcastManager localBroadcastManager;	
	
	public PlaylistManager() {
		
		super("Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7_PlaylistManager");
	}
	
	/**
	 * {@link Intent} to load a stored {@link Playlist} without an age limit. 
	 * The broadcast Intent will contain:
	 * <ul>
	 * <li>action {@link PlaylistManager#BROADCAST_PLAYLIST_LOADED 
	 * BROADCAST_PLAYLIST_LOADED} or</li>
	 * <li>action {@link PlaylistManager#BROADCAST_PLAYLIST_NOT_LOADED 
	 * BROADCAST_PLAYLIST_NOT_LOADED} or</li>
	 * <li>action {@link PlaylistManager#BROADCAST_ERROR BROADCAST_ERROR}</li>
	 * </ul>
	 * 
	 * @param context a {@link Context Context}
	 * @param filename the name of the file to load
	 * @return {@link Intent}
	 */
	static Intent createLoadIntent(Context context, String filename) {
		
		Intent createLoadIntent =
				new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		
		createLoadIntent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns off the age check in loadPlaylist. An intent without this extra gets a one-day
		// limit instead.
		createLoadIntent.putExtra(EXTRA_MAX_AGE, 0L); // 0: no age check
		
		return createLoadIntent;
	}
	
	/**
	 * Returns null when the file is missing, unreadable or older than maxage (in ms; 0 or less
	 * accepts any age). Status records the reason, except when the loader reports cancelled;
	 * then status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxage) {
		
		loader = new Playlist.PlaylistLoader();
		
		Playlist playlist = null;
		
		if (loader != null) {
			
			try {
				// Taken before loading, so a slow read does not add to the measured age.
				long now = System.currentTimeMillis();
					
				loader.load(this, filename);
	
				if (!loader.isCancelled() && !loader.isFailed()) {
					
					boolean refreshCache = false;
					
					long age = now - loader.lastModified;
					
					// A negative age (timestamp in the future) also counts as stale. Example:
					// maxage 86400000 and a file 25 hours old gives age 90000000, which is STALE,
					// so no Playlist is built.
					if (maxage > 0 && (age < 0 || age > maxage)) refreshCache = true;
					
					if (refreshCache) {
						
						setStatus(PlaylistStatus.STALE);
						
					} else { // all fine so far
						
						// create new Playlist after the file has been loaded
						playlist = loader.toPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!loader.isCancelled()) {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (FileNotFoundException fnfe) {
				
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException ioe) {
			
				ioe.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		
		return playlist;
	}

	/**
	 * Static, so callers can query status without the service running. Returns UNKNOWN if no
	 * status has ever been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		
		if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {	
			
			// valueOf throws IllegalArgumentException for a stored name no longer in
			// PlaylistStatus.
			String statusName = sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
	}
	
	static boolean isBusy(ContextWrapper context) {		
		
		PlaylistStatus status = getStatus(context);
		
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isExpanding(ContextWrapper context) {
		
		PlaylistStatus status = getStatus(context);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		
		PlaylistStatus status = getStatus(context);
		
		// Also true during EXPANDING, which may end in a save when EXTRA_SAVE_AFTER_EXPANDING is
		// set.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	public static String getPrefsName() {
		
		// Adds a trailing dot, so this differs from the exact name passed to getSharedPreferences
		// here.
		return PREFS_FILE + ".";
	}	
	
	static void setCurrent(Playlist playlist) {
		
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrent() {
		
		return currentPlaylist;
	}

	/**
	 * SAVED and its broadcast follow only a successful write. A null playlist, a null or empty
	 * filename, or an IOException leads to ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist != null && (filename != null && !"".equals(filename))) {
			
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null) {
				
				try {
					
					loader.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					broadcastSaved(filename);
					
					return;
					
				} catch (IOException ioe) {
				
					ioe.printStackTrace();
					
					// fall through
				}
			} else {
				
				return;
			}
		} 
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	/**
	 * The field and the preference are set together. commit() writes synchronously, so getStatus
	 * on another thread sees the value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		
		putPrefStatus(PREF_STATUS, status);
	}
	
	/**
	 * Receivers get the current status name to tell which operation failed. Filename and playlist
	 * id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent intent = new Intent();
		
		// set action
		intent.setAction(BROADCAST_ERROR);

		// specify the type of Intent
		intent.addCategory(Intent.CATEGORY_DEFAULT); 
		
		// pass status
		intent.putExtra(EXTRA_STATUS, status.name());				

		// put filename if available
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);

		// put playlist id if available
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		// broadcast 
		localBroadcastManager.sendBroadcast(intent);			
	}

	private void broadcastSaved(String filename) {
		
		Intent intent = new Intent();
		
		// action
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		
		// type
		intent.addCategory(Intent.CATEGORY_DEFAULT); 
		
		// filename
		intent.putExtra(EXTRA_FILENAME, filename);				

		// broadcast
		localBroadcastManager.sendBroadcast(intent);			
	}
	
	private void putPrefStatus(String key, PlaylistStatus value) {
		
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		
		if (sharedPreferences != null) {
		
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			if (editor != null) {
				
				editor.putString(key, value.name());
				
				editor.commit();
			}
		}
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
	     // Get a handle to the application broadcast manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);		
	}
	
	@Override
	public void onDestroy() {
		
		// While SAVING the loader is left alone so the write can finish. Otherwise only a loader
		// still loading or parsing is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
		
			if (loader != null) {
				
				if (loader.isLoading() || loader.isParsing()) { // loading/parsing => stop parsing
					
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// other operations => let them finish
			}
		}
			
		if (expander != null) {
			
			if (expander.isReading() || expander.isExpanding()) {
				
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}	

	/**
	 * Runs on the IntentService worker thread, handling intents one at a time in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			
			final String action = intent.getAction();
			
			// Load a stored playlist
			if (ACTION_LOAD.equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// A missing extra means a one-day limit, but createLoadIntent always passes 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L); // default: one day

				if (filename != null && !"".equals(filename)) {
					
					// Checked after the load, because a CANCEL can set these flags from the main
					// thread meanwhile. When cancelled, no LOADED broadcast is sent and
					// currentPlaylist is kept.
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// check for cancellation
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
						
						return; 
					}
					
					// A null playlist leaves NOT_FOUND, STALE or ERROR_LOADING in
					// status, and the NOT_LOADED broadcast carries it.
					if (playlist != null) {
						
						// currentPlaylist is set before sending, so a receiver calling getCurrent
						// gets this playlist.
						if (playlist != null) {
							
							// Creates a new Intent to signal a loaded stored playlist
							Intent broadcastIntent = new Intent();
							
							// Sets the action of the intent
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							
							// Adds other data to the intent
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); // requires a category
							
							// set the current playlist of this app
							currentPlaylist = playlist;						
							
							// AudioService hears about the playlist here, once it is current and before
							// the LOADED broadcast is sent.
							AudioService.onPlaylistLoaded(playlist);
												
							// pass the filename - required
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							
							// pass the playlist id - required
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							// Broadcasts the Intent to receivers in this app
							localBroadcastManager.sendBroadcast(broadcastIntent);					
						}
						
						return;
					}
					
					// playlist == null: creates a new Intent to convey the finding
					Intent broadcastIntent = new Intent();
					
					// Sets the action of the intent
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					
					// Adds other data to the intent
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); // requires a category
										
					// pass the status
					broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
					
					// pass the filename
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					
					// Broadcasts the Intent to receivers in this app
					localBroadcastManager.sendBroadcast(broadcastIntent);
					
					return;
				} // end file name null or empty
				
				// filename == null or empty
				
				setStatus(PlaylistStatus.ERROR_LOADING);
				
				// A null filename is left out of the error intent, but an empty one is passed
				// through.
				broadcastError(filename, null);
				
				// end load section
			} else if (ACTION_EXPAND.equals(action)) {
				
				// Rebuilds the current playlist from four string-array resources, keeping its id
				// and name. Without a current playlist it ends in ERROR_EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist, previous = currentPlaylist;
				
				if (previous != null) {
					
					final String id = previous.id;
					
					// retrieve the resource ids used to compose the expander
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String outfile = intent.getStringExtra(EXTRA_FILENAME);
					// A null outfile passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean saveFlag = !"".equals(outfile) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

					// check for cancellation
					if (cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, previous.id);
						
						playlist = null;
						
						return;
					} 

					// use this constructor to make the expanded playlist inherit 
					// settings from the previous playlist
					else if (previous != null) {
						
						Resources res = getResources();
						
						if (res != null) {
						
							expander = new Playlist.PlaylistExpander(previous.id, previous.name);
							
							if (expander != null) {
						
								// A missing res-id extra defaults to 0, which getStringArray
								// cannot resolve, so it throws Resources.NotFoundException.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
				
								Playlist.PlaylistExpander e = expander;
								
								e.timestamp = previous.timestamp;
								e.dirty = previous.dirty;
								e.validated = previous.validated;
								e.publishDate = previous.publishDate;
								
								playlist = e.expand(files, titles, descriptions, trackTypes).build();
							} else {
								
								playlist = null; // fall through
							}							
						} else {
							
							playlist = null; // fall through
						}
		
					} else {
						
						playlist = null; // fall through
					}
					
					// check for cancellation
					if (expander != null && expander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						playlist = null;
						
						broadcastError(null, id);
						
						return; 
					}							

					if (playlist != null) {
						
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService receives the expanded playlist before currentPlaylist is set
						// to it.
						AudioService.onPlaylistReplaced(playlist);
						
						if (playlist != null) {
							
							// Creates a new Intent to signal an expanded playlist
							Intent broadcastIntent = new Intent();
							
							// Sets the action of the intent
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							
							// Adds other data to the intent
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT); // requires a category
							
							// set the current playlist of this app
							currentPlaylist = playlist;						
							
							// Pass the playlist id
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							localBroadcastManager.sendBroadcast(broadcastIntent);		
						}
						
						// save immediately if saveFlag is set
						if (saveFlag) {
							
							// Runs on this same thread after the EXPANDED broadcast, so status
							// moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(playlist, outfile);
						} 
					} else {
						
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, id);
					}

				} else { // previous == null
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				
				// savePlaylist sets SAVING again, and a null currentPlaylist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = currentPlaylist;
				String outfile = intent.getStringExtra(EXTRA_FILENAME);	
				
				savePlaylist(playlist, outfile);
			} else if (ACTION_CANCEL.equals(action)) {
				
				// cancellation is handled in onStartCommand
			}
		} // end intent != null		
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			
			final String action = intent.getAction();
			
			// onStartCommand runs on the main thread before the intent is queued, so CANCEL
			// reaches a loader or expander that is still busy. super still queues it, and
			// onHandleIntent ignores it.
			if (ACTION_CANCEL.equals(action)) { 
				
				cancelled = true; 
				
				// End everything this service is or may be doing
				if (loader != null) {
					
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null) {
					
					expander.cancel();
				}

				// Leads to onDestroy, where IntentService stops its worker queue, so intents still
				// waiting are dropped.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
