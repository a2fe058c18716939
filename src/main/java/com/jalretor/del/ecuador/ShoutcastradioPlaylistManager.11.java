/*
 * Runs playlist load, expand and save jobs one at a time on a background worker and reports each
 * outcome through app-local broadcasts and a status persisted to shared preferences. A job sets
 * the status, works through a PlaylistLoader or PlaylistExpander held in a field, then broadcasts
 * its result; successful loads and expansions also replace the static current playlist that expand
 * and save jobs read. Cancel requests are handled on the main thread before queuing. Other
 * components check progress through static status readers that need no running service.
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

public class ShoutcastradioPlaylistManager extends IntentService {

	private LocalBroadcastManager broadcaster;
	/**
	 * Written by jobs on the worker thread and read on the main thread in onDestroy; setStatus
	 * keeps it in step with the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Replaced by each load or save job and cancelled from the main thread in onStartCommand or
	 * onDestroy.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set only by a cancel request and never cleared in this class, so once set, later load and
	 * expand jobs on this instance end as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Shared by all instances and callers: load and expand results are stored here, and expand and
	 * save jobs take their input from it.
	 */
	private static Playlist currentPlaylist;

	public ShoutcastradioPlaylistManager() {
		super("Shoutcastradio_1578887902_1004b94494_572000efcb_PlaylistManager");
	}

	public static String getActionPrefix() {
		// Ends with a dot so action names can be appended; saveStatus and loadStatus strip that
		// dot to form the preferences file name.
		return "com.jalretor.del.ecuador.Shoutcastradio_1578887902_1004b94494_572000efcb.PlaylistManager.";
	}

	@Override
	public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		if(intent != null) {
			action = intent.getAction();
			// Cancel acts here on the main thread because onHandleIntent runs jobs one at a time
			// and would only reach it after the current job finished.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				// The intent still goes to super below, so it is queued and later hits the empty
				// cancel branch of onHandleIntent.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		boolean b;
		// A save in progress is left to finish; otherwise a loader that is still working or
		// already finished is marked cancelled.
		b = (status != PlaylistStatus.SAVING);
		if(b && (loader != null) && (loader.isLoadingOrSaving() || loader.isFinished())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		b = (expander != null) && (expander.isExpanding() || expander.isFinished());
		if(b) {
			expander.cancel();
		}
		super.onDestroy();
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Every change is persisted at once so the static readers see it from other components.
		saveStatus("STATUS", this.status);
	}

    /**
	 * Loads a single playlist synchronously, using the calling thread.
	 * @param filename String - the filename for the playlist
	 * @param stalePlaylistThreshold long - the stale playlist threshold,
	 * in milliseconds
     * @return Playlist - the loaded playlist, or null
	 */
    private Playlist loadPlaylist(String filename, long stalePlaylistThreshold) {
		Playlist playlist = null;
		PlaylistStatus status;
		
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// Taken before loading, so the age is measured from the start of the load.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				boolean isSuccessful = (!loader.wasLoadingCanceled() 
						&& !loader.isExternalFileAvailable());
				if(isSuccessful)
				{
					// Age of the stored playlist in milliseconds: a creation time two days before
					// now gives 172800000, above the one-day default of 86400000, so the playlist
					// is reported stale.
					long expires = now - loader.creationTimeMillis;
					// A threshold of zero or less turns the check off; a negative age, from a
					// creation time in the future, also counts as stale, and a stale playlist is
					// not returned.
					if(stalePlaylistThreshold > 0 
							&& (expires < 0 || expires > stalePlaylistThreshold)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.getPlaylist(this);
						status = PlaylistStatus.FRESH;
						setStatus(status);
					}
				} else if(!loader.wasLoadingCanceled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException e) {
				if(e != null) {
					e.printStackTrace();
				}
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves a playlist to a file, using PlaylistLoader.
	 * @param playlist Playlist - the playlist to save
	 * @param filename String - filename to save it to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename or a null playlist fails at once with an error broadcast
		// carrying the filename.
		boolean hasFilename = (filename != null && !"".equals(filename));
		if(playlist == null || !hasFilename) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);

		// Stored in the shared field while the status is SAVING, so onDestroy leaves this loader
		// alone.
		loader = new Playlist.PlaylistLoader(playlist);

		if(loader != null)
		{
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch(IOException e)
			{
				if(e != null) {
					e.printStackTrace();
				}
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		String filename;
		long stalePlaylistThreshold;
		int playlistFilesResId, titlesResId, descriptionsResId, typesResId;
		boolean shouldSaveAfterExpanding;
		Playlist playlist = null;
		Playlist trackListPlaylist = null;
		String playlistId;

		if(intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				stalePlaylistThreshold = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						86400000L);

				boolean isFilenameValid = (filename != null && !"".equals(filename));

				// A missing or empty filename ends the job with ERROR_LOADING before any file
				// access.
				if(!isFilenameValid) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				playlist = loadPlaylist(filename, stalePlaylistThreshold);

				boolean hasLoaderBeenCanceled = (loader != null 
						&& loader.wasLoadingCanceled())
						|| cancelled;				
				// The expander field can still hold one from an earlier expand job on this
				// instance, so its cancellation also marks this load cancelled.
				boolean hasExpanderBeenCanceled = (expander != null 
						&& expander.wasExpandingCanceled());
				
				if(hasLoaderBeenCanceled || hasExpanderBeenCanceled) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {

					if(playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						// The status field still holds what loadPlaylist set, such as STALE,
						// NOT_FOUND or ERROR_LOADING, and is sent as the reason.
						broadcastPlaylistNotLoaded(filename, status);
					}

				}	
			} else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist made current by an earlier load or expand, not
				// on anything carried in the intent.
				trackListPlaylist = ShoutcastradioPlaylistManager.currentPlaylist;
				if(trackListPlaylist != null)
				{
					int nRes;
					nRes = 0;

					// Each resource id extra defaults to 0, which names no resource, so
					// getStringArray below throws unless the caller supplies all four.
					playlistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, nRes);
					nRes = 0;
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, nRes);
					nRes = 0;
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, nRes);
					nRes = 0;
					typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, nRes);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					playlistId = trackListPlaylist.id;
					// Only an empty filename is excluded here; a null filename with the flag set
					// still reaches savePlaylist, which reports ERROR_SAVING.
					shouldSaveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if(trackListPlaylist != null) {
						Resources res = getResources();
						if(res != null) {
							expander = new Playlist.PlaylistExpander(trackListPlaylist.id, trackListPlaylist.name);
							if(expander != null) {

								// Resource arrays
								String[] filesArray = res.getStringArray(playlistFilesResId);
								String[] titlesArray = res.getStringArray(titlesResId);
								String[] descriptionsArray = res.getStringArray(descriptionsResId);
								String[] typesArray = res.getStringArray(typesResId);

								expander.playlistUri = trackListPlaylist.playlistUri;
								expander.serverName = trackListPlaylist.serverName;
								expander.serverAddress = trackListPlaylist.serverAddress;
								expander.defaultMimeType = trackListPlaylist.defaultMimeType;

								playlist = expander.withResourceArrays(filesArray, 
										titlesArray, 
										descriptionsArray, 
										typesArray).expand();
							}
						}
					}

					// Checked again because a cancel can arrive while expand is running.
					boolean hasCPBeenCanceled = (expander != null && expander.wasExpandingCanceled());

					if(hasCPBeenCanceled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if(playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the expanded playlist, which the broadcast makes
							// the current playlist.
							AudioService.onPlaylistExpanded(playlist);
							broadcastPlaylistExpanded(playlist);

							// When a save follows, the status moves on from EXPANDED to SAVING and
							// then to SAVED or ERROR_SAVING.
							if(shouldSaveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}						
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}			
			} else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current; a null one yields ERROR_SAVING.
				playlist = getCurrentPlaylist();
				
				savePlaylist(playlist, filename);
			} else if(ACTION_CANCEL.equals(action)) { 
				// handled in onStartCommand
			}
		}
	}

	private void saveStatus(String key, PlaylistStatus status) {
		// The preferences file name is the action prefix without its trailing dot, the same name
		// loadStatus opens.
		SharedPreferences prefs = getSharedPreferences(getActionPrefix().
				substring(0, (getActionPrefix().length() - 1)), Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before the job
				// continues.
				editor.commit();
			}
		}
	}

	static PlaylistStatus loadStatus(ContextWrapper context) {

		PlaylistStatus loadedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				getActionPrefix().substring(0, (getActionPrefix().length() - 1)), 
				Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) {
			String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
			// constant; saveStatus only writes constant names, and UNKNOWN is returned when
			// nothing is stored.
			loadedStatus = PlaylistStatus.valueOf(name);
		}

		return loadedStatus;
	}

	/**
	 * Reads the persisted status, not a service field, so it works from any context even when the
	 * service is not running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.SAVING 
				|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	private void broadcastError(String failedPlaylist, String failedExpansion) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status tells receivers what failed; a filename marks a load or save failure,
		// a playlist id an expansion failure.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if(failedPlaylist != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, failedPlaylist);
		}
		if(failedExpansion != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, failedExpansion);
		}
		// Sent through LocalBroadcastManager, so only receivers registered in this app's process
		// get it.
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current playlist and AudioService are updated before sending, so receivers that call
		// getCurrentPlaylist see the new playlist.
		setCurrentPlaylist(playlist);
		AudioService.onPlaylistLoaded(playlist);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// AudioService was already told in onHandleIntent, so only the current playlist is set
		// here.
		setCurrentPlaylist(playlist);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistNotLoaded(String filename, PlaylistStatus status) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, 
				ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns the staleness check off, so loads from this intent never report
		// STALE; the one-day default applies only when the extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	public static final String ACTION_LOAD = getActionPrefix()
			+ "action.LOAD";

	public static final String ACTION_EXPAND = ShoutcastradioPlaylistManager.getActionPrefix()
			+ "action.EXPAND";

	public static final String ACTION_SAVE = getActionPrefix()
			+ "action.SAVE";
	
	public static final String ACTION_CANCEL = getActionPrefix()
			+ "action.CANCEL";
	
	public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix()
			+ "broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED = ShoutcastradioPlaylistManager.getActionPrefix()
			+ "broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_SAVED = ShoutcastradioPlaylistManager.getActionPrefix()
			+ "broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = getActionPrefix()
			+ "broadcast.ERROR";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix()
			+ "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * Filename for either loading or saving a playlist
	 */
	public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

	public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * When true, an expand job also saves the expanded playlist under EXTRA_FILENAME.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";	
}
