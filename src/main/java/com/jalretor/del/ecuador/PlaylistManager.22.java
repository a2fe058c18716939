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
 * IntentService runs onHandleIntent for one intent at a time on a single worker thread. That is
 * why cancellation goes through onStartCommand, which runs on the main thread while a load or
 * expand may still be in progress.
 */
public class PlaylistManager extends IntentService {
	// Intent actions
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578975484_f3c4b68f7a_a7ff7d0ebf.PlaylistManager.";
	private static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX.concat("action.LOAD");
	private static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX.concat("action.EXPAND");
	private static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX.concat("action.SAVE");
	private static final String ACTION_CANCEL = ACTION_PREFIX.concat("action.CANCEL");
	
	// Broadcast actions
	private static final String BROADCAST_PREFIX = ACTION_PREFIX.concat("broadcast.");
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX.concat("PLAYLIST_LOADED");
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX.concat("PLAYLIST_NOT_LOADED");
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX.concat("PLAYLIST_EXPANDED");
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX.concat("PLAYLIST_SAVED");
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX.concat("ERROR");
	
	// Intent extras
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

	// Preference keys
    private static final String KEY_STATUS = "STATUS";
    
	// Shared preferences filename
	private static final String SHARED_PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);

	// The current loaded or expanded playlist, stored as a static to allow any component to access it
	private static Playlist currentPlaylist;
	
	// The loader that loads or saves the playlist
	private volatile Playlist.PlaylistLoader loader;
	
	// The expander that expands the playlist
	private volatile Playlist.PlaylistExpander expander;
	
	// The broadcaster that sends Playlist Manager events
	private LocalBroadcastManager broadcaster;
	
	// The current status of the playlist manager
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Set when cancellation of loading or expanding has been requested 
	private volatile boolean cancelled;
	
	
	/**
	 * The worker thread name is passed as it stands and has no effect on behaviour.
	 */
	public PlaylistManager() {
		super("Shoutcastradio_1578975484_f3c4b68f7a_a7ff7d0ebf_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}
    
	@Override
	public void onDestroy() {
		// Cancel loading or expanding as necessary
		if (this.status != PlaylistStatus.SAVING) {
			// The loader is left alone while SAVING, because savePlaylist reuses this same field
			// and a running save is not cancelled on destroy.
			if (this.loader != null) {
				if (this.loader.isPending() || this.loader.isRunning()) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (this.expander != null) {
			if (this.expander.isPending() || this.expander.isRunning()) {
				this.expander.cancel();
			}
		}
		
		// Cancel flags are set before super.onDestroy, so a worker still inside load or expand can
		// observe them.
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 86400000 ms, which is 24 hours. Zero or negative disables the age
				// check in loadPlaylist, and createLoadIntent always sends 0.
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);

				// A null or empty filename never reaches the loader. The error broadcast carries
				// only the ERROR_LOADING status.
				if ((filename == null) || ("".equals(filename))) {
					// Cannot load
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
                    Playlist playlistToCheck = loadPlaylist(filename, maxAgeMilliseconds);

					// Cancellation takes precedence even when a playlist came back. A cancel meant
					// for either loader or expander counts.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlistToCheck != null) {
						// Playlist was successfully loaded - broadcast its ID
						if (playlistToCheck != null) {
							// Besides broadcasting, this makes the loaded playlist the static
							// currentPlaylist.
							sendBroadcastPlaylistLoaded(playlistToCheck, filename);
						}
					} else {
						// Playlist could not be loaded
						sendBroadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				// Expansion always works on currentPlaylist, so a load or setCurrentPlaylist must
				// happen first. If it is null, ERROR_EXPANDING is broadcast with no IDs.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlistToCheck = null;
				Playlist pl = currentPlaylist;
				String plid = null;
				
				// Expand
				if (pl != null) {
					plid = pl.id;
					// All four IDs must name string-array resources. A missing extra defaults to
					// 0, which is not a valid resource ID, and getStringArray throws for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename passes this check, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if (cancelled) {
						// Expansion has already been cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.id);
						return;
					} else if (pl != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander is kept in the field so onStartCommand and onDestroy
							// can cancel it mid-expand.
							expander = new Playlist.PlaylistExpander(pl.id, pl.name);
							if (expander != null) {
								// Get the resources to enable expansion 
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
			
								// Copy the playlist's settings to the expander
								expander.source = pl.source;
								expander.options = pl.options;
								expander.metadata = pl.metadata;
								expander.flags = pl.flags;
								
								// Expand now
								playlistToCheck = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Check that expansion was completed 
					if ((expander != null) && (expander.isCancelled())) {
						// A cancel wins over a built result, mirroring the load branch.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plid);
					} else if (playlistToCheck != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// This receives the expanded playlist. The expanded playlist becomes
						// current only in the broadcast below.
						AudioService.updatePlaylist(playlistToCheck);
						
						// Playlist was successfully expanded - broadcast its ID 
						if (playlistToCheck != null) {
							// The filename is null here. If a save follows, its name arrives in a
							// separate PLAYLIST_SAVED broadcast.
							sendBroadcastPlaylistExpanded(playlistToCheck, null);
						}
						
						// If requested, save the expanded playlist 
						if (saveAfterExpanding) {
							// This runs after EXPANDED has been broadcast, and moves the status on
							// to SAVING, then SAVED or ERROR_SAVING.
							savePlaylist(playlistToCheck, filename);
						}
					} else {
						// Playlist expansion did not succeed
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plid);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// Save the playlist
				setStatus(PlaylistStatus.SAVING);
				// A null currentPlaylist or a missing filename results in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This branch runs before the intent is queued, so it reaches an operation already running
		// on the worker thread.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			// Cancellation was requested
			this.cancelled = true;

			// Cancel loading or expanding as necessary
			if (this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			
			stopSelf();
		}
		// The call to super is still required because it queues the intent. CANCEL then does
		// nothing in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Loads a playlist from the specified filename, unless the file is older than the specified maximum age
	 * @param filename the name of the playlist file to load
	 * @param maxAgeMilliseconds the maximum age that a file can have in order to be used, specified in milliseconds; no limit if not positive
	 * @return the loaded playlist, or null if it was not loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist pl = null;
		this.loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Check age of file written when playlist was last saved
				long timeNow = System.currentTimeMillis();
				// The time is taken before open, so time spent opening is not counted in the age.
				loader.open(this, filename);

				if (!loader.isCancelled() && !loader.hasError()) {
					long age = timeNow - loader.timestamp;
					// Example: with a limit of 86400000 and a file saved 25 h ago, age is 90000000
					// and the file is STALE. A timestamp in the future (negative age) is also
					// stale. In both cases pl stays null and PLAYLIST_NOT_LOADED is sent.
					if ((maxAgeMilliseconds > 0) && ((age < 0) || (age > maxAgeMilliseconds))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Load the playlist from disk
						pl = loader.load(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must stay ahead of the IOException catch because
				// FileNotFoundException is a subclass of it. It gives a distinct NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return pl;
	}
	
	
	/**
	 * Returns the last stored status for Playlist Manager
	 * @param ctx the context
	 * @return the stored status, or UNKNOWN if no status stored
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains(KEY_STATUS)) {
				// valueOf throws for a name that is not an enum constant. Renaming a
				// PlaylistStatus constant therefore breaks reading a status stored earlier.
				status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name())); 
			}
		}
		return status;
	}
	
	
	/**
	 * @return the action prefix that demarcates Playlist Manager intents
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	
	/**
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * @param playlist the playlist to set as the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * @param ctx the context
	 * @return true if the playlist is currently being expanded false otherwise
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		// These helpers read the persisted status, so they report the last setStatus even after
		// the service has stopped.
		return (PlaylistManager.getStoredStatus(ctx) == PlaylistStatus.EXPANDING);
	}

	/**
	 * @param ctx the context
	 * @return true if the playlist is currently being loaded or expanded, false otherwise
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistManager.getStoredStatus(ctx);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	
	/**
	 * @param ctx the context
	 * @return true if the playlist is currently being saved, or being expanded followed by saved; false otherwise
	 */
	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistManager.getStoredStatus(ctx);
		// EXPANDING counts as saving because an expand may end with a save.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Saves the specified playlist to the specified file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		// Saving replaces the loader field. A cancel request in onStartCommand marks whichever
		// loader is stored there.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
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
	}

	
	/**
	 * Sets the status of Playlist Manager
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Status is persisted on every change, so the static readers in other components can see
		// it.
		saveStatus(KEY_STATUS, status);
	}

	/**
	 * Broadcasts a Playlist Manager error
	 * @param filename the relevant filename, if any
	 * @param pid the relevant playlist ID, if any
	 */
	private void broadcastError(String filename, String pid) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read at send time, so setStatus must be called before broadcastError.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (pid != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, pid);
		}
		this.broadcaster.sendBroadcast(intent);
	}

	/**
	 * Broadcasts the ID of the playlist that was loaded and the filename
	 * @param pl the playlist that was loaded
	 * @param filename the filename that the playlist was loaded from
	 */
	private void sendBroadcastPlaylistLoaded(Playlist pl, String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Loading becomes current only through this broadcast.
		currentPlaylist = pl;
		// Only a fresh load is registered with AudioService.
		AudioService.addPlaylist(pl);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
		this.broadcaster.sendBroadcast(intent);
	}

	/**
	 * Broadcasts the filename could not be loaded
	 * @param filename the filename that the playlist could not be loaded from
	 */
	private void sendBroadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts the ID of the playlist that was expanded, and the filename that it was saved as, if it was saved
	 * @param pl the playlist that was expanded
	 * @param filename the filename that the playlist was saved as
	 */
	private void sendBroadcastPlaylistExpanded(Playlist pl, String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = pl;
		intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		this.broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts that the playlist has been saved as the specified filename
	 * @param filename the filename that the playlist was saved as
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		this.broadcaster.sendBroadcast(intent);
	}

	
	/**
	 * Stores a status in the Playlist Manager shared preferences under the specified key
	 * @param key the key for the shared preference to be edited
	 * @param status status object to be converted to string value for storing in preferences
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		// This name must equal SHARED_PREFS_NAME, or getStoredStatus would read a different file.
		SharedPreferences sp = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// the broadcasts that follow.
				editor.commit();
			}
		}
	}
	   
	/**** Playlist Manager actions ****/
	
	static Intent createLoadIntent(Context ctx, String playlistFile) {
		// These literals must stay equal to ACTION_LOAD_PLAYLIST, EXTRA_FILENAME and
		// EXTRA_MAX_AGE_MILLISECS.
		Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578975484_f3c4b68f7a_a7ff7d0ebf.PlaylistManager.action.LOAD", null, ctx, PlaylistManager.class);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistFile);
		// 0 disables the age check, so any saved file loads regardless of how old it is.
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
}
