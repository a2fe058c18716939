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
 * Manages loading, expanding and saving of Playlist objects.
 * 
 * The status of the operations is written to the manager's private SharedPreferences using the
 * key "STATUS" and is read back by the static methods.
 */
public class PlaylistManager extends IntentService {
	/** The action used to save a playlist */
	public static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578974570_92076695a1_172a3f84a8.PlaylistManager.action.SAVE";
	/** The action used to load a playlist */
	public static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578974570_92076695a1_172a3f84a8.PlaylistManager.action.LOAD";
	/** The action used to cancel expanding or loading a playlist */
	public static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578974570_92076695a1_172a3f84a8.PlaylistManager.action.CANCEL";
	/** The action used to expand a playlist */
	public static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578974570_92076695a1_172a3f84a8.PlaylistManager.action.EXPAND";
	
	//Broadcast actions
	/** Broadcasted when a playlist is successfully saved. */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578974570_92076695a1_172a3f84a8.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/** Broadcasted when a playlist was not loaded. */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578974570_92076695a1_172a3f84a8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";	
	/** Broadcasted when a playlist is successfully loaded. */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578974570_92076695a1_172a3f84a8.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/** Broadcasted when an error occurred. */
	public static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578974570_92076695a1_172a3f84a8.PlaylistManager.broadcast.ERROR";
	/** Broadcasted when a playlist was successfully expanded. */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578974570_92076695a1_172a3f84a8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	// Intent intent extras
	/** Hosts the filename of the playlist to load or save */
	public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	/** Hosts MAX_AGE_MILLISECS of the playlist when loading a playlist */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** Hosts the status of playlist loading, saving etc. */
	public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	/** Hosts the playlist id of the playlist */
	public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	/** Hosts the resource id of the files of the playlist to expand */
	public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	/** Hosts the resource id of the titles of the playlist to expand */
	public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	/** Hosts the resource id of the descriptions of the playlist to expand */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** Hosts the resource id of the track types of the playlist to expand */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** Hosts the boolean flag SAVE_AFTER_EXPANDING (save the playlist under the given filename after expanding or not) of the playlist to expand */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	//Name of the private preferences holding the status
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578974570_92076695a1_172a3f84a8.PlaylistManager";
	
	//Playlist last loaded or expanded by the manager
	private static Playlist currentPlaylist = null;
	
	//Current status, also stored to preferences
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	//The playlist loader
	private volatile Playlist.PlaylistLoader loader;
	//The playlist expander
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by ACTION_CANCEL in onStartCommand and never reset, so once it is set every later
	 * load or expand by this instance reports cancelled.
	 */
	private volatile boolean cancelled;
	//Used to broadcast from PlaylistManager to other views
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Creates an IntentService. Invoked by the Android Framework
	 * 
	 * @see IntentService
	 */
	public PlaylistManager() {
		// Names the IntentService worker thread, which handles queued intents one at a time.
		super("Shoutcastradio_1578974570_92076695a1_172a3f84a8_PlaylistManager");
	}

	/**
	 * Creates an intent that loads the playlist saved under the given filename, whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero turns off the age check, since loadPlaylist ignores ages that are not positive.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so every broadcast from onHandleIntent has a manager; these broadcasts stay
		// inside this app's process.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	
	/**
	 * Runs on the main thread, possibly while onHandleIntent is still working. A save is left to
	 * finish because savePlaylist also keeps its loader in the loader field.
	 */
	@Override
	public void onDestroy() {
		//Stop loading if still in progress
		if (status == PlaylistStatus.SAVING)
			; //Don't cancel saving
		else if (loader != null && (loader.isLoading() || loader.isPending())){
			//Cancel loading
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isExpanding() || expander.isPending())){
			//Stop expanding if still in progress
			expander.cancel();
		}
			
		super.onDestroy();
	}

	/** 
	 * Handles the following intents: ACTION_LOAD, ACTION_SAVE, ACTION_EXPAND and ACTION_CANCEL.
	 * 
	 * @param intent the intent to handle
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
		String action = null;
		
		if (intent != null){
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)){
				
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				//One day by default
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				Playlist playlist = null;
				// A missing or empty filename fails at once with ERROR_LOADING, and no loader is
				// created.
				if (filename != null && !"".equals(filename)){
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, /*playlistId=*/ null);
					return;
				}
				
				// Any cancellation counts here: the service flag, the loader, or an expander still
				// held from an earlier expand.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())){
					//Loading was cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, /*playlistId=*/ null);
				}

				else {
					// The status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
					if (playlist == null){
						Intent broadcastIntent = new Intent(); 
						//Use broadcasts to inform other UI elements
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
						
					}
					else {
						//Send a broadcast for the freshly loaded playlist
						if (playlist != null){
							Intent broadcastIntent = new Intent(); 
							//Use broadcasts to inform other UI elements
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Static, so it is shared by every instance of the service in this
							// process and outlives the service stopping.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist); //Loaded
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,  playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
				}
				return; //ACTION_LOAD handled
			}
			else if (ACTION_EXPAND.equals(action)){
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding works on the static playlist, so a successful load or
				// setCurrentPlaylist must come first.
				Playlist playlistToExpand = currentPlaylist; 
				if (playlistToExpand == null){
					//No playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(/*filename=*/ null, /*playlistId=*/ null);
					return;
				}
				
				// A missing extra yields id 0, which Resources.getStringArray rejects with
				// NotFoundException.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename still passes, and
				// savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// Taken before expanding so every error broadcast below can carry the id.
				final String playlistId = playlistToExpand.id; 
				Playlist expandedPlaylist = null;
				
				//Cancelled before starting the expander
				if (cancelled){
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(/*filename=*/ null, playlistToExpand.id);
					return;
				}
				else if (playlistToExpand != null){
					Resources resources = getResources();
					if (resources != null){
						expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
						
						if (expander != null){
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							
							//Pass the playlist's settings to the expander
							expander.source = playlistToExpand.source;
							expander.genre = playlistToExpand.genre;
							expander.format = playlistToExpand.format;
							expander.region = playlistToExpand.region;
							
							expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).expand();
						}
					}
				}
				
				// Checked before the result, so a cancelled expansion reports CANCELLED_EXPANDING
				// even if expand returned a playlist.
				if (expander != null && expander.isCancelled()){
					//User cancelled expanding
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(/*filename=*/ null, playlistId);
					
				}
				else {
					if (expandedPlaylist != null){
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist.
						AudioService.onPlaylistExpanded(expandedPlaylist); //Expanded
						
						//Send broadcast and save if flag is set
						if (expandedPlaylist != null){
							Intent broadcastIntent = new Intent(); 
							//Use broadcasts to inform other UI elements
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced so a later ACTION_SAVE writes the expanded playlist.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,  expandedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						
						// Saving follows the expanded broadcast, so the status moves from EXPANDED
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding){
							//Save the playlist
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError( /* filename= */null, playlistId);
					}
				}
				
				return; //ACTION_EXPAND handled
			}
			else if (ACTION_SAVE.equals(action)){
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist. If none is set, this ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				return; //ACTION_SAVE handled
			}
			else if (ACTION_CANCEL.equals(action)){
				//Cancelling is handled in onStartCommand
			}
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null){
    		if (ACTION_CANCEL.equals(intent.getAction())){
    			// onStartCommand runs on the main thread, so a cancel takes effect at once instead
    			// of waiting behind the load or expand on the worker thread. The volatile fields
    			// make the change visible there.
    			cancelled = true;
    			//Cancel loading
    			if (loader != null){
    				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
    			if (expander != null){
    				expander.cancel();
    			}
    			//Stop the service
    			stopSelf();
    		}
    	}
    	
    	// The cancel intent is still queued, and when it reaches onHandleIntent it does nothing.
    	return super.onStartCommand(intent, flags, startId);
    }
    
	/**
	 * Load the previously saved playlist. The maxAgeMillisecs parameter specifies the maximum lifetime of a playlist. If the playlist is older loadPlaylist() will return null.
	 * 
	 * @param filename is the local storage name of the playlist persisted by the PlaylistManager. If no playlist has been saved to that filename loadPlaylist() will return null
	 * @param maxAgeMillisecs specifies the maximum lifetime of a playlist, ignored if not positive
	 * @return a valid Playlist on success or null on any error occurred
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs){
		// Returns null when loading is cancelled, fails or finds the playlist stale; the reason is
		// left in the status.
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null){
			try {
				// Taken before loading so the time spent loading does not count toward the
				// playlist's age.
				long start = System.currentTimeMillis();
				
				//load the saved playlist
				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()){
										
					long loadTime = loader.timestamp;
					long age = start - loadTime;
					// Example: saved at 1,000 and start at 86,402,000 gives an age of 86,401,000,
					// over the one-day 86,400,000, so STALE. A negative age, from a timestamp
					// after now, is also stale.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)){
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					else {
						//Return cached playlist if not older than maxAgeMillisecs
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (!loader.isCancelled()){
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper context){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The status lives in preferences so other components can read it without binding to the
		// service.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null){
			if (prefs.contains("STATUS")){
				// valueOf throws IllegalArgumentException if the stored text is not a current
				// PlaylistStatus name.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}

	/**
	 * @return the qualified name of the manager followed by a dot
	 */
	public static String getPrefsName() {
		// With the trailing dot, this is not the preferences name that readStatus and storeStatus
		// open.
		return PREFS_NAME + ".";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		PlaylistManager.currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename){
		if (playlist == null || filename == null || "".equals(filename)){
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, /*playlistId=*/ null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Replaces any load loader. onDestroy checks for SAVING so that this one is not marked
		// cancelled.
		loader = new Playlist.PlaylistLoader(playlist);
		
		if (loader != null){
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, /*playlistId=*/ null);
			}
		}
		
	}

	/**
	 * Keeps the field used in broadcasts in step with the stored value read by the static methods.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if (prefs != null){
			SharedPreferences.Editor edit = prefs.edit();

			if (edit != null){
				edit.putString(key, status.name());
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows.
				edit.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent(); 
		//Use broadcasts to inform other UI elements
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status set just before the call, so receivers can tell which operation
		// failed and how.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null){
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null){
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent(); 
		//Use broadcasts to inform other UI elements
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns the playlist currently loaded or expanded by PlaylistManager
	 * @return the previously loaded or expanded playlist, or null
	 */
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	/**
	 * @param context
	 * @return true if the playlist is currently being expanded
	 */
	static boolean isExpanding(ContextWrapper context){
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
		
	/**
	 * @param context
	 * @return true if the playlist is currently being loaded or expanded
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context){
		// Reads the stored status, which outlives the service: one stopped mid-load still reads as
		// LOADING.
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * @param context
	 * @return true if the playlist is currently being saved or expanded
	 */
	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

}
