/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one queued
 * intent at a time, and reports each outcome through a local broadcast. onHandleIntent branches on
 * the action. LOAD reads a file through a loader and checks the age of that file. EXPAND builds a
 * full playlist from the shared partial one plus string-array resources. SAVE writes the shared
 * playlist. Every step records its status both in a volatile field and in shared preferences, so
 * the static query helpers can read progress from any context. A CANCEL intent takes effect in
 * onStartCommand by flagging the running loader and expander.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578890696_285f1b773f_2e20dd22c9_PlaylistManager extends IntentService
{
	public Shoutcastradio_1578890696_285f1b773f_2e20dd22c9_PlaylistManager()
	{
		super("Shoutcastradio_1578890696_285f1b773f_2e20dd22c9_PlaylistManager");
	}
	
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	public static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.PlaylistManager";


	public static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager";
	public static final String BROADCAST_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.PlaylistManager";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

	public static final String MAX_AGE_MILLISECS_EXTRA = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    public static final String FILENAME_EXTRA = EXTRA_PREFIX + ".extra.FILENAME";
    public static final String STATUS_EXTRA = EXTRA_PREFIX + ".extra.STATUS";
    public static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	public static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	
	public static final String PLAYLIST_LOADED_BROADCAST = BROADCAST_PREFIX + ".broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST = BROADCAST_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_BROADCAST = BROADCAST_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_BROADCAST = BROADCAST_PREFIX + ".broadcast.PLAYLIST_SAVED";
	public static final String ON_ERROR_BROADCAST = BROADCAST_PREFIX + ".broadcast.ERROR";
	
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread to cancel work in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * This flag is set only to true, in onStartCommand, so after a cancel every later LOAD or
	 * EXPAND handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	/**
	 * This static field is the playlist that callers see through getPlaylist and setPlaylist;
	 * EXPAND takes it as input and replaces it with the built result.
	 */
	private static Playlist sharedPlaylist;
	
	/**
	 * A max age of 0 makes loadPlaylist accept a cached file of any age, whereas an intent without
	 * this extra falls back to the one-day default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD,
				null, context, Shoutcastradio_1578890696_285f1b773f_2e20dd22c9_PlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, filename);
		intent.putExtra(MAX_AGE_MILLISECS_EXTRA, (long) 0);
		return intent;
	}
	
	/**
	 * Returns null when the load was cancelled, failed, stale, missing or unreadable.
	 */
	private Playlist loadPlaylist(String filename, long cacheTimeout)
	{
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader == null)
			return playlist;

		try
		{
			// The time is taken before loading so the cache age measures the loader's timestamp
			// against the moment the load began.
			long currentTime = System.currentTimeMillis();

			loader.load(this, filename);
			
			// Ensure the loader hasn't been cancelled:
			if (!loader.isCancelled() && !loader.hasFailed())
			{
				long cacheAge = currentTime - loader.timestamp;
				// Because && binds tighter than ||, a timeout of 0 or less accepts any age.
				// Example: with 86,400,000 ms, a file stamped 2 hours earlier (age 7,200,000) is
				// FRESH, while one stamped 25 hours earlier is STALE and yields null. A timestamp
				// later than currentTime gives a negative age, which also counts as STALE.
				if (cacheTimeout <= 0 || cacheAge >= 0 && cacheAge <= cacheTimeout)
				{
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else
				{
					setStatus(PlaylistStatus.STALE);
				}
			}
			else if (loader.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
		}
		catch (FileNotFoundException e)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		// The playlist is non-null only on the FRESH path; a cancelled loader sets no status here,
		// leaving LOADING for the caller's cancellation check.
		return playlist;
	}
	
	/**
	 * This reads the persisted status rather than the instance field, so it works without a
	 * service instance and returns UNKNOWN when nothing is stored; valueOf throws
	 * IllegalArgumentException if the stored name matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		
		if (settings != null && settings.contains(STATUS_KEY))
			status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX + ".";
	}
	
	static void setPlaylist(Playlist playlist)
	{
		sharedPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename ends as ERROR_SAVING with an error broadcast.
	 * Otherwise the playlist is wrapped in a new loader stored in the field, so a cancel during
	 * the save can reach it.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		
		loader = new Playlist.PlaylistLoader(playlist);

		if (loader == null)
			return;
		
		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The status lives in two places: the field feeds broadcastError and onDestroy within this
	 * instance, and the preferences feed the static query helpers.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatus(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		
		intent.setAction(PLAYLIST_SAVED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME_EXTRA, filename);

		broadcaster.sendBroadcast(intent);
	}
	
	private void putStatus(String key, PlaylistStatus status)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the caller goes on
				// to broadcast.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		
		intent.setAction(ON_ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Error broadcasts carry the current status name, so each caller runs setStatus before
		// broadcastError to report the specific failure.
		intent.putExtra(STATUS_EXTRA, status.name());
		
		if (filename != null)
			intent.putExtra(FILENAME_EXTRA, filename);
		
		if (playlistId != null)
			intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		
		broadcaster.sendBroadcast(intent);
	}
	
	static Playlist getPlaylist()
	{
		return sharedPlaylist;
	}
	
	/**
	 * These checks read the last persisted status, so they show what the most recent setStatus
	 * recorded, not whether a service instance is running.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// Mark running loaders and expanders as cancelled:
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			// The loader is left alone while the status is SAVING, so a save in progress is not
			// flagged as cancelled when the service is destroyed.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
	    if (intent != null)
	    {
	    	String action = intent.getAction();
	    	
	    	if (ACTION_LOAD.equals(action))
	    	{
				// LOADING is set before the filename is checked, so a missing filename moves
				// straight from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				// Without the extra, the maximum cache age is one day: 1000 × 60 × 60 × 24 =
				// 86,400,000 ms.
				long cacheTimeout = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA,
						1000 * 60 * 60 * 24);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, cacheTimeout);
				
				// If one of the states was changed, the result is not needed at all. At this point,
				// though we also check to see whether the loader was cancelled as we might also
				// be in the middle of an expander task:
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist == null)
				{
					Intent notificationIntent = new Intent();

					notificationIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
					notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status name tells receivers why nothing was loaded, for example STALE
					// for an old cache versus NOT_FOUND or ERROR_LOADING.
					notificationIntent.putExtra(STATUS_EXTRA, status.name());
					notificationIntent.putExtra(FILENAME_EXTRA, filename);

					broadcaster.sendBroadcast(notificationIntent);
				} else
				{
					Intent notificationIntent = new Intent();

					notificationIntent.setAction(PLAYLIST_LOADED_BROADCAST);
					notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// The playlist is published to the static field and to AudioService before the
					// broadcast, so a receiver calling getPlaylist already sees it.
					this.setPlaylist(playlist);
					AudioService.onPlaylistLoaded(playlist);

					notificationIntent.putExtra(FILENAME_EXTRA, filename);
					notificationIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

					broadcaster.sendBroadcast(notificationIntent);
				}
	    	} else if (ACTION_EXPAND.equals(action))
	    	{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Get the inputs for the deferred building:
				
				Playlist partialPlaylist = Shoutcastradio_1578890696_285f1b773f_2e20dd22c9_PlaylistManager.sharedPlaylist;
				
				if (partialPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				String playlistId = partialPlaylist.id;
				String[] files = null;
				String[] titles = null;
				String[] descriptions = null;
				String[] trackTypes = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				boolean saveAfterExpanding = false;
				String filename = null;
				
				filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
				titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
				descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
				trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
				filename = intent.getStringExtra(FILENAME_EXTRA);
				// Saving happens only when the flag is set and the filename is not empty; a null
				// filename passes this test and is later rejected by savePlaylist with
				// ERROR_SAVING.
				saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
				
				Playlist playlist = null;
				
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, partialPlaylist.id);
					return;
				} else if (partialPlaylist != null)
			    {
				    Resources res = getResources();
				    
				    if (res != null) {
				    	expander = new Playlist.PlaylistExpander(partialPlaylist.id, partialPlaylist.title);
				    	if (expander != null)
				    	{
					    	// Each of the four resource-id extras must name a string array; a
					    	// missing extra reads as 0, which getStringArray cannot resolve and
					    	// answers with Resources.NotFoundException.
					    	files = res.getStringArray(filesResId);
					    	titles = res.getStringArray(titlesResId);
					    	descriptions = res.getStringArray(descriptionsResId);
					    	trackTypes = res.getStringArray(trackTypesResId);
					    	
					    	// Copy the partial playlist's properties to the expander:
					    	Playlist.PlaylistExpander expander = this.expander;
					    	expander.author = partialPlaylist.author;
							expander.genre = partialPlaylist.genre;
							expander.description = partialPlaylist.description;
							expander.imageUrl = partialPlaylist.imageUrl;
					    	
					    	playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
				    	}
				    }		    	
			    }
			    
			    // The field is checked rather than the local copy, so a cancel arriving from
			    // onStartCommand during the build wins over a built playlist.
			    if (this.expander != null && this.expander.isCancelled()) {
			    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
			    } else if (playlist != null)
			    {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					
					Intent notificationIntent = new Intent();

					notificationIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
					notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// The built playlist replaces the partial one only after AudioService has been
					// told, and before receivers of the broadcast can ask for it.
					Shoutcastradio_1578890696_285f1b773f_2e20dd22c9_PlaylistManager.sharedPlaylist = playlist;
					
					notificationIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
					
					broadcaster.sendBroadcast(notificationIntent);

					// The save runs after the expanded broadcast, so receivers see EXPANDED first
					// and then SAVED or an error.
					if (saveAfterExpanding) savePlaylist(playlist, filename);
			    } else
			    {
			    	setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
			    }
	    	} else if (ACTION_SAVE.equals(action))
	    	{
				// savePlaylist sets SAVING again after its checks; setting it here first means a
				// null shared playlist moves from SAVING to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				savePlaylist(sharedPlaylist, filename);
	    	} else if (ACTION_CANCEL.equals(action))
	    	{
	    		// Cancelling is handled in onStartCommand.
	    	}
	    }
	}
	
	// Called each time a client explicitly starts the service by calling Context.startService(Intent),
	// providing the arguments it supplied and a unique integer token representing the start request.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
	    	String action = intent.getAction();
	    	
	    	// Cancel is handled here on the main thread because onHandleIntent processes intents
	    	// one by one, so a queued cancel would run only after the current work finished.
	    	if (ACTION_CANCEL.equals(action))
	    	{
	    		// Cancel this service:
	    		cancelled = true;

	    		if (loader != null) {
	    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    		}

				if (expander != null) {
					expander.cancel();
				}

	    		// stopSelf leads to onDestroy, which flags the loader and expander once more. The
	    		// cancel intent is still passed to super and queued, and onHandleIntent then
	    		// ignores it.
	    		stopSelf();
	    	}
		}
		
	    return super.onStartCommand(intent, flags, startId);
	}
}
