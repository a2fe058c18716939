/*
 * Loads, expands and saves playlists as an IntentService, so each intent is handled in turn on a
 * worker thread in onHandleIntent, and each outcome is reported as a local broadcast. Each step
 * records a PlaylistStatus twice: in the volatile status field, which the broadcasts read, and in
 * private SharedPreferences, which the static readStatus, isLoading, isBusy and isExpanding query
 * without a service instance. The loaded or expanded playlist goes into a static field shared with
 * getCurrentPlaylist and setCurrentPlaylist. EXPAND and SAVE read that field, so a playlist must
 * be loaded or set first. CANCEL is handled in onStartCommand on the main thread, setting flags
 * that the worker checks.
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

public class Shoutcastradio_App_PlaylistManager extends IntentService 
{
	private static final String EXTRA_PREFIX = 
		"com.jalretor.del.ecuador.PlaylistManager.extra";
	private static final String BROADCAST_PREFIX = 
		"com.jalretor.del.ecuador.Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3.PlaylistManager.broadcast";
	private static final String ACTION_PREFIX = 
		"com.jalretor.del.ecuador.Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3.PlaylistManager.action";
		
	/**
	 * LOAD reads EXTRA_FILENAME and EXTRA_MAX_AGE_MILLISECS and answers with PLAYLIST_LOADED
	 * (filename and playlist id), PLAYLIST_NOT_LOADED (status and filename) or BROADCAST_ERROR.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";	
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	
	/**
	 * SAVE writes currentPlaylist to EXTRA_FILENAME and answers with PLAYLIST_SAVED or
	 * BROADCAST_ERROR.
	 */
	public static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
						
	/**
	 * EXPAND reads the four *_RES_ID string-array ids below, plus an optional EXTRA_FILENAME and
	 * EXTRA_SAVE_AFTER_EXPANDING.
	 */
	public static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
			
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	/**
	 * Holds PlaylistStatus.name(), so receivers can turn it back into the enum with valueOf.
	 */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	
	public static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";
	
	/**
	 * Shared by putStatus, which writes, and the static readStatus, which reads, so both sides see
	 * the same status.
	 */
	private static final String PREFERENCES_NAME =
		"com.jalretor.del.ecuador.Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3.PlaylistManager";
		
	// SharedPreferences keys
	private static final String STATUS_KEY = "STATUS";

	/**
	 * broadcastError and the PLAYLIST_NOT_LOADED broadcast read this field, so setStatus must run
	 * before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// The loader is class-scope mainly so we can cancel the load operation
	// from another thread.
	private volatile Playlist.PlaylistLoader loader;	
	
	// The expander is class-scope mainly so we can cancel the expand operation
	// from another thread.
	private volatile Playlist.PlaylistExpander expander;

	// The current playlist.
	private static Playlist currentPlaylist;
	
	/**
	 * Only ever set to true, by a CANCEL intent; LOAD and EXPAND check it on the worker thread.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Set in onCreate; every broadcast here goes through it and so stays inside the app process.
	 */
	private LocalBroadcastManager localBroadcastManager;
		
	public Shoutcastradio_App_PlaylistManager() 
	{
		super("Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3_PlaylistManager");
	}

    @Override
    public void onCreate() 
    {
    	super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);    	    	
    }    
	
	/**
	 * Creates an intent that asks this service to load the playlist
	 * from the given file, whatever its age.
	 * 
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) 
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_App_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the age check in loadPlaylist, unlike the one-day default
		// that onHandleIntent uses when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
		
	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
	 * or failed. A cancel leaves the status as the caller set it; a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist playlist = null;
		// Stored in the field before reading, so onStartCommand or onDestroy can mark it cancelled
		// while the read is running.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) 
		{
			try 
			{
				// The time is taken before the read, so age is measured from the start of this
				// load.
				long now = System.currentTimeMillis();
				loader.read(this, filename);
				
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long age = now - loader.timestamp;
					
					// Example: with a maximum of 86400000 and a file timestamp 90000000 ms old,
					// the age exceeds the limit, giving STALE and a null result. A timestamp in
					// the future (negative age) is also stale. A maximum of 0 or below accepts any
					// age.
					if (((maxAgeMilliSecs > 0) && ((age < 0L) || (age > maxAgeMilliSecs)))) 
					{						
						setStatus(PlaylistStatus.STALE);
					}
					else 
					{
						playlist = loader.getPlaylist(this);
	
						setStatus(PlaylistStatus.FRESH);
					}						
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) 
			{
				// Kept apart from ERROR_LOADING, so PLAYLIST_NOT_LOADED receivers can tell a
				// missing file from an unreadable one.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}		
		
		return playlist;
	}
	
	/**
	 * Needs only preferences, so any ContextWrapper can call it; UNKNOWN is returned when no
	 * status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String statusString;
		
		if ((sharedPreferences != null) && (sharedPreferences.contains(STATUS_KEY)))
		{
			statusString = sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		
		return status;
	}
	
	public static String getActionPrefix() 
	{
		// This string is a prefix of both ACTION_PREFIX and BROADCAST_PREFIX, but not of
		// EXTRA_PREFIX.
		return "com.jalretor.del.ecuador.Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3.PlaylistManager.";
	}

	/**
	 * Writes the same static field that the worker sets after LOAD and EXPAND and that EXPAND and
	 * SAVE read.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips writing and gives ERROR_SAVING, with an
	 * error broadcast carrying that filename when it is non-null.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			
			// Kept in the loader field; onDestroy does not mark it cancelled while status is
			// SAVING, but a CANCEL in onStartCommand still does.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader != null)
			{
				try
				{
					loader.write(this, filename);
					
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
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The field is set first, then commit() writes the preference synchronously, so readStatus in
	 * any component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatus(STATUS_KEY, status);
	}
	
	private void putStatus(String key, PlaylistStatus status)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (sharedPreferences != null) 
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			if (editor != null) 
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}		
	}	
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Counts EXPANDING as loading, so isLoading is true during both LOAD and EXPAND work.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)); 

	}
	
	static boolean isBusy(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		// LOADING is not counted as busy, only SAVING and EXPANDING.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)); 
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers set the failing status before calling this.
		// Filename and id are added only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)  intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(intent);		
	}
		
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
	    // This runs on the main thread as the intent arrives, so a CANCEL reaches a LOAD or EXPAND
	    // already running on the worker instead of waiting its turn.
	    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) 
        {
	    	cancelled = true;
	    	
	    	if (loader != null)
	    	{
	    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	}
	    	
	    	if (expander != null)
	    	{
	    		expander.cancel();
	    	}
	    	
	    	stopSelf();
	    }
	    
        // The CANCEL intent is still queued here, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
	}
	
    @Override
    public void onDestroy() 
    {
    	// While status is SAVING the loader is not marked cancelled. Otherwise a loader that is
    	// still running or pending is stopped as the service goes down.
    	if ((status != PlaylistStatus.SAVING) && (loader != null)
    			 && (loader.isRunning() || loader.isPending()))
    	{
    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	
    	if (expander != null)
    	{
    		if (expander.isRunning() || expander.isPending())
    		{
    			expander.cancel();
    		}
    	}    	
    	
		super.onDestroy();
    }     
	     
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) 
			{
				// LOADING is stored first, so isLoading reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default max load age is one day.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if ((filename == null) || ("".equals(filename))) 
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else 
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					
					// Any of the three cancel signals turns the result into CANCELLED_LOADING,
					// even if a playlist was read. The expander may be left over from an earlier
					// EXPAND.
					if (!cancelled && (((loader == null) || (!loader.isCancelled()))
							&& ((expander == null) || (!expander.isCancelled()))))
					{
						// EXTRA_STATUS is then STALE, NOT_FOUND or ERROR_LOADING.
						if (playlist == null) 
						{
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);						
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(broadcast);							
						}
						else
						{
							if (playlist != null) 
							{
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The static current playlist is replaced before anyone is told
								// about the load.
								setCurrentPlaylist(playlist);
								// AudioService hears of the playlist before it is broadcast.
								AudioService.onPlaylistLoaded(playlist);
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								localBroadcastManager.sendBroadcast(broadcast);							
							}							
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					
				}
			}
			else if (ACTION_EXPAND.equals(action)) 
			{
				// EXPANDING is stored first, so isExpanding and isBusy report true for the whole
				// expansion.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				
				if (playlist != null)
				{
					// The id is kept so error broadcasts still carry it after the playlist
					// variable is replaced or set to null.
					final String playlistId = playlist.id;

					int resId;

					// Missing resource-id extras default to 0 before being passed to
					// getStringArray.
					resId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int filesResId = resId;

					resId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int titlesResId = resId;

					resId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int descriptionsResId = resId;

					resId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final int trackTypesResId = resId;
					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag. A null filename passes the empty-string test, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean save = ((!"".equals(filename))
							&& (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
												
					// A cancel that came before this point ends EXPAND before any resources are
					// read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						playlist = null;
						return;
					}
					else if (playlist != null)
					{
						Resources res = getResources();
						
						if (res != null)
						{
							// Kept in the field so a CANCEL can call expander.cancel() during
							// expand. The current playlist's description, language, genre and logo
							// are copied onto the expander first.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							
							if (expander != null)
							{
								String[] filenames = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.description = playlist.description;
								expander.language = playlist.language;
								expander.genre = playlist.genre;
								expander.logo = playlist.logo;
								playlist = expander.expand(filenames, titles, descriptions,
										trackTypes).getPlaylist();
							}
							else
							{
								playlist = null;
							}
						}
						else
						{
							playlist = null;
						}
					}
					else
					{
						playlist = null;
					}

					// Cancellation is checked before the null test, so a cancelled expansion
					// reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
					if ((expander != null) && (expander.isCancelled()))
					{
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						// EXPANDED is stored and AudioService is told before the broadcast and
						// before the current playlist is replaced.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
					
						if (playlist != null) 
						{
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcast);							
						}					
																	
						// Saving runs after the expanded broadcast, so receivers get
						// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
						if (save) 
						{
							savePlaylist(playlist, filename);
						}
					}
				}
				else
				{
					// With no current playlist, the error broadcast carries neither a filename nor
					// an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) 
			{
				// SAVING is stored before savePlaylist checks its input, which then stores SAVING
				// again or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// This action is handled in onStartCommand().
			}			
		}
	}	
}
