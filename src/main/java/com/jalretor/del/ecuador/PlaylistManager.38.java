/*
 * Loads, expands and saves playlists on the IntentService worker thread, one request at a time,
 * and reports each outcome with a local broadcast. onHandleIntent dispatches on the action: LOAD
 * reads a file through a PlaylistLoader and rejects it when it is older than the requested age,
 * EXPAND builds a larger playlist from the current one plus four string-array resources and may
 * then save it, and SAVE writes the current playlist. Progress is kept both in the volatile status
 * field and under the key STATUS in a private preferences file, which the static helpers read
 * without a running service. The static currentPlaylist links the steps, since EXPAND and SAVE
 * work on whatever LOAD or EXPAND last stored there.
 */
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

public class PlaylistManager extends IntentService {

	/**
	 * Keys for request extras: the filename, the max age in milliseconds, the save-after-expand
	 * flag and four string-array resource ids used only by EXPAND.
	 */
	public static final String EXTRA_FILENAME = 
		"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = 
		"com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILES_RES_ID =
		"com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
		"com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_STATUS = 
		"com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = 
		"com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Actions handled in onHandleIntent; CANCEL is also intercepted in onStartCommand, on the main
	 * thread.
	 */
	public static final String 
		ACTION_LOAD = 
			"com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager.action.LOAD";
	public static final String 
		ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager.action.SAVE";
	public static final String 
		ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager.action.EXPAND";
	public static final String 
		ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager.action.CANCEL";

	/**
	 * Actions sent through LocalBroadcastManager, so receivers must register with it in the same
	 * process to see them.
	 */
	public static final String 
		BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager.broadcast.ERROR";
	public static final String 
		BROADCAST_PLAYLIST_LOADED = 
		"com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String 
		BROADCAST_PLAYLIST_NOT_LOADED = 
		"com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String 
		BROADCAST_PLAYLIST_SAVED = 
		"com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String 
		BROADCAST_PLAYLIST_EXPANDED = 
		"com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Volatile because the worker thread assigns loader and expander while onStartCommand and
	 * onDestroy read them on the main thread to cancel work.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	// Status is kept in memory and also persisted in shared preferences
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL request and never cleared, so any LOAD or EXPAND this instance handles
	 * afterwards reports cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Static so the last loaded or expanded playlist outlives each service instance; EXPAND and
	 * SAVE read it, and LOAD and EXPAND replace it on success.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcaster;

	public PlaylistManager() {
		super("Shoutcastradio_1579214358_b42e9dfb60_6950ac3380_PlaylistManager");
	}

	public static String prefsName() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager.";
	}

	/**
	 * Builds a LOAD request; a max age of 0 makes loadPlaylist accept the stored file at any age,
	 * whereas an intent without the extra gets the default of 86400000 ms (one day).
	 */
	static Intent loadIntent(Context context, String filename) {
    	Intent intent = new Intent(
		ACTION_LOAD,
				null, 
			    context, 
				PlaylistManager.class);

    	intent.putExtra(EXTRA_FILENAME, filename);

		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 
				0l);

		return intent;
	}
    

	/**
	 * Reads the persisted status, so it works from any component without a service instance;
	 * EXPANDING counts as loading here and as saving in isSavingOrExpanding.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
    	PlaylistStatus status = 
    			PlaylistManager.readStatus(contextWrapper);
    	return status == PlaylistStatus.LOADING
    			||
    			status == PlaylistStatus.EXPANDING;
	}
    
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = 
    			PlaylistManager.readStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING
    			||
    			status == PlaylistStatus.EXPANDING;
	}
    
	static boolean isExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = 
    			PlaylistManager.readStatus(contextWrapper);
    	return status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Parses the name that putStatus stores in the same preferences file; Enum.valueOf throws
	 * IllegalArgumentException if the stored string is not a PlaylistStatus name, and UNKNOWN is
	 * returned when the key is absent.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
	    		"com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager", 
	    		Context.MODE_PRIVATE);
		if (prefs != null
				&&
				prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// LocalBroadcastManager requires a context, so we initialize it here 
		// instead of above
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader is cancelled only when the last recorded status is not SAVING, so a save in
	 * progress is left to finish; a pending or running expander is cancelled regardless of status.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING
				&&
				loader != null) {
			if (loader.isLoading() || loader.isSaving()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Status is written before work starts so isLoading reports true to other
				// components for the whole load.
				status = PlaylistStatus.LOADING;
				putStatus("STATUS", PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliSeconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						86400000L);

				// A null or empty filename fails at once with ERROR_LOADING; when it is null the
				// error broadcast carries no filename extra.
				if (filename == null || "".equals(filename)) {
					status = PlaylistStatus.ERROR_LOADING;
					putStatus("STATUS", PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				final Playlist playlist = loadPlaylist(filename, maxAgeMilliSeconds);
				// Cancellation wins over a result: a playlist already loaded is discarded if the
				// flag or either worker reports cancelled.
				if (cancelled
						||
						(loader != null && loader.isCancelled())
						||
						(expander != null && expander.isCancelled())) {
					status = PlaylistStatus.CANCELLED_LOADING;
					putStatus("STATUS", PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The static playlist is replaced and AudioService notified before the
						// broadcast, so receivers calling getCurrentPlaylist see the new one.
						currentPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);

						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcaster.sendBroadcast(broadcastIntent);
					}
				} else {
					// Reached when loadPlaylist returns null; EXTRA_STATUS carries the reason it
					// recorded, such as STALE, NOT_FOUND or ERROR_LOADING, or LOADING if the
					// loader stopped while cancelling.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);

					broadcaster.sendBroadcast(broadcastIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				status = PlaylistStatus.EXPANDING;
				putStatus("STATUS", PlaylistStatus.EXPANDING);

				// Expanding needs a playlist from an earlier LOAD or setCurrentPlaylist; without
				// one it fails with ERROR_EXPANDING.
				Playlist currentPlaylist = PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist == null) {
					status = PlaylistStatus.ERROR_EXPANDING;
					putStatus("STATUS", PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = currentPlaylist.id;
				// Resource ids default to 0 when missing, and Resources.getStringArray throws
				// Resources.NotFoundException for an id that does not exist, so all four are
				// needed for expansion to proceed.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				String filename = intent.getStringExtra(EXTRA_FILENAME);

				boolean saveAfterExpanding = false;
				// A null filename passes this test; savePlaylist later rejects it and reports
				// ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				Playlist expandedPlaylist = null;
				if (cancelled) {
					status = PlaylistStatus.CANCELLED_EXPANDING;
					putStatus("STATUS", PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else {
					if (currentPlaylist != null) {
						// Retrieve arrays of strings from application 
						// resources
						Resources appResources = getResources();
						if (appResources != null) {
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
							if (expander != null) {

								String[] trackFilenames = appResources.getStringArray(filesResId);
								String[] trackTitles = appResources.getStringArray(titlesResId);
								String[] trackDescriptions = appResources.getStringArray(descriptionsResId);
								String[] trackTypes = appResources.getStringArray(trackTypesResId);

								// The expander carries over the current playlist's clickLink,
								// procedure, showDes and streamName, then adds the tracks from the
								// four arrays.
								Playlist.PlaylistExpander playlistExpander = expander;
								playlistExpander.clickLink = currentPlaylist.clickLink;
								playlistExpander.procedure = currentPlaylist.procedure;
								playlistExpander.showDes = currentPlaylist.showDes;
								playlistExpander.streamName = currentPlaylist.streamName;

								expandedPlaylist = playlistExpander.addTracks(  
										trackFilenames,
										trackTitles,
										trackDescriptions,
										trackTypes
									).build();
							}
						}
					}
				}

				// Checked after building because onStartCommand or onDestroy may cancel the
				// expander from the main thread during the build.
				if ((expander != null && expander.isCancelled())) {
					status = PlaylistStatus.CANCELLED_EXPANDING;
					putStatus("STATUS", PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					status = PlaylistStatus.EXPANDED;
					putStatus("STATUS", PlaylistStatus.EXPANDED);

					AudioService.onPlaylistExpanded(expandedPlaylist);

					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						PlaylistManager.currentPlaylist = expandedPlaylist;

						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

						broadcaster.sendBroadcast(broadcastIntent);
					}

					// Saving runs after the EXPANDED broadcast and moves the status on to SAVED or
					// ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					status = PlaylistStatus.ERROR_EXPANDING;
					putStatus("STATUS", PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				status = PlaylistStatus.SAVING;
				putStatus("STATUS", PlaylistStatus.SAVING);
				
				// Saves whatever static playlist is current; savePlaylist turns a null playlist or
				// filename into ERROR_SAVING.
				String extraPlaylistPath = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, extraPlaylistPath);

			} else if (ACTION_CANCEL.equals(action)) {}
		}
	}

	/**
	 * Uses commit, which writes synchronously, and the same file name as readStatus, so other
	 * components read the value as soon as this returns.
	 */
	private void putStatus(String statusKey, PlaylistStatus statusValue) {
		SharedPreferences prefs = getSharedPreferences(
	    		"com.jalretor.del.ecuador.Shoutcastradio_1579214358_b42e9dfb60_6950ac3380.PlaylistManager", 
	    		Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(statusKey, statusValue.name());
				editor.commit();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread even while onHandleIntent is busy on the worker thread, so
		// CANCEL can stop the loader or expander mid-task.
		if (intent != null
			&&
			ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	// Returns null when the stored playlist is older than the given max age
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The current time is taken before loading, so the time spent reading the file
				// does not count toward the age.
				long now = System.currentTimeMillis();;
				loader.load(this, filename);
				// A cancelled or cancelling loader yields null without touching the status,
				// leaving LOADING recorded.
				if (!loader.isCancelled() && !loader.isCancelling()) {
					// A non-positive max age accepts the playlist at any age
					long age = now - loader.timestamp;
					// Example: with a max age of 86400000 ms and a timestamp 90000000 ms ago, the
					// age exceeds the limit and the result is STALE; a timestamp in the future
					// gives a negative age and is also stale.
					if (maxAgeMilliSeconds > 0
							&&
							(age < 0
							||
							age > maxAgeMilliSeconds)
					) {
						status = PlaylistStatus.STALE;
						putStatus("STATUS", PlaylistStatus.STALE);
						return playlist;
					}
					playlist = loader.toPlaylist(this);
					status = PlaylistStatus.FRESH;
					putStatus("STATUS", PlaylistStatus.FRESH);
				}
				return playlist;
			} 
			catch (FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
				putStatus("STATUS", PlaylistStatus.NOT_FOUND);				
			} 
			catch (IOException ioException) {
				ioException.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
				putStatus("STATUS", PlaylistStatus.ERROR_LOADING);
			}

		}
		return playlist;
    }
    

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException all fall through to
		// ERROR_SAVING and an error broadcast with the filename.
		if (playlist != null
				&&
				filename != null
				&&
				!"".equals(filename)) {

    		status = PlaylistStatus.SAVING;
    		putStatus("STATUS", PlaylistStatus.SAVING);

    		// Kept in the shared field so a CANCEL request can mark it cancelled during the save.
    		loader = new Playlist.PlaylistLoader(playlist);
    		if (loader == null) {
    			return;
    		}
    		try {
	    		loader.save(this, filename);
	    		status = PlaylistStatus.SAVED;
	    		putStatus("STATUS", PlaylistStatus.SAVED);

	    		broadcastSaved(filename);

	    		return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		status = PlaylistStatus.ERROR_SAVING;
		putStatus("STATUS", PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
    
	private void broadcastError(
			String extraPlaylistPath,
			String extraPlaylistId) {
			// EXTRA_STATUS holds the status current at call time; the filename and id extras are
			// added only when non-null.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_ERROR);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

			broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			if (extraPlaylistPath != null) {
				broadcastIntent.putExtra(EXTRA_FILENAME, extraPlaylistPath);
			}
			if (extraPlaylistId != null) {
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, extraPlaylistId);
			}

			broadcaster.sendBroadcast(broadcastIntent);
	}
    

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(broadcastIntent);
	}

}
