package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Does the actual loading, expanding and saving of Playlists.
 * This can take some time, so it is done in a separate thread, and the service is responsible for
 * broadcasting the corresponding events once the task has succeeded or failed.
 */
public class PlaylistManager extends IntentService
{
	/**
	 * Prefix of the preferences name, the actions and the broadcasts
	 */
	private static final String PREF_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579213045_b1c7004da6_df5770f0e1.PlaylistManager";
	/**
	 * Prefix of the extras
	 */
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra";
	/**
	 * Send this action to initiate loading (receiver)
	 */
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579213045_b1c7004da6_df5770f0e1.PlaylistManager.action.LOAD";
	/**
	 * Send this action to initiate expanding, against LastPlaylist (receiver)
	 */
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579213045_b1c7004da6_df5770f0e1.PlaylistManager.action.EXPAND";
	/**
	 * Send this action to initiate saving, against LastPlaylist (receiver)
	 */
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579213045_b1c7004da6_df5770f0e1.PlaylistManager.action.SAVE";
	/**
	 * Send this action to initiate cancellation of current activity (if any) (receiver)
	 */
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579213045_b1c7004da6_df5770f0e1.PlaylistManager.action.CANCEL";
	/**
	 * Send this extra, to indicate that, after expanding is complete, LastPlaylist needs to be saved
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	/**
	 * Optional; Send this extra along with LOAD action. If the stored Playlist was loaded longer ago
	 * than this interval (in millisecs), it is considered stale and is not loaded
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
	/**
	 * Receive this action if a Playlist is loaded
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = PREF_PREFIX + ".broadcast.PLAYLIST_LOADED";
	/**
	 * Receive this action if a Playlist is saved
	 */
	private static final String BROADCAST_PLAYLIST_SAVED = PREF_PREFIX + ".broadcast.PLAYLIST_SAVED";
	/**
	 * Receive this action if a Playlist was NOT loaded
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREF_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Receive this action if a Playlist was expanded
	 */
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREF_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	/**
	 * Receive this action if there is an error
	 */
	private static final String BROADCAST_ERROR = PREF_PREFIX + ".broadcast.ERROR";
	/**
	 * Takes playlist filename as argument with most of the actions and receivable broadcasts
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
	/**
	 * Takes array res id to a list of files from res/values as arg
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
	/**
	 * Takes array res id to a list of track titles from res/values as arg
	 */
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
	/**
	 * Takes array res id to a list of track descriptions from res/values as arg
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
	/**
	 * Takes array res id to a list of track types from res/values as arg
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	/**
	 * Id of the Playlist concerned, for receivers
	 */
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
	/**
	 * Current status, for broadcasts of BROADCAST_PLAYLIST_NOT_LOADED and BROADCAST_ERROR.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
	/*
	 * Maximum time this Playlist can go unloaded until it's considered stale and is reloaded
	 * This is 24 hrs, by default 
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	
	
	/*
	 * Most recent Status (saved between restarts) 
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/*
	 * True if a cancellation is requested
	 */
	private volatile boolean cancelled;
	/**
	 * Written on the worker thread that runs onHandleIntent and read on the main thread by
	 * onStartCommand and onDestroy to cancel, so both must stay volatile.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives any one service instance. EXPAND and SAVE act on it, so a LOAD or
	 * setLastPlaylist must come first; otherwise they end in ERROR_EXPANDING or ERROR_SAVING.
	 */
	private static Playlist lastPlaylist;
	
	public PlaylistManager() 
	{
		// This name is given to the worker thread that handles the queued intents.
		super("Shoutcastradio_1579213045_b1c7004da6_df5770f0e1_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the stored playlist is used
	 * however old it is.
	 */
	static Intent createLoadIntent (Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);	// no age limit, forces load
		return(intent);
	}
	
	/**
	 * Returns null when cancelled, failed, stale, not found or on an IO error. The status records
	 * which, except for cancelled, where it is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist playlist = null;
		loader = new PlaylistLoader();
		
		if (loader != null)
		{
			try
			{
				// Age is measured from the start of this call. Example: loaded 25 h ago with the
				// 24 h default gives 90,000,000 ms > 86,400,000 ms, so the playlist is STALE.
				long now = System.currentTimeMillis();
				
				loader.load(this, filename);
				if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() || loader.hasFailed())
					return null;
				final long ms = now - loader.loadedAtMillis;
				// A negative age (a load time later than now) also counts as stale. Any
				// maxAgeMilliSecs <= 0 skips the check.
				if (maxAgeMilliSecs > 0 && (ms < 0 || ms > maxAgeMilliSecs))
				{
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = loader.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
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
		}
		
		return(playlist);
	}
	
	/**
	 * Reads the persisted status, so any component can query it without the service running. Gives
	 * UNKNOWN if never written; valueOf throws if the stored name is not a constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PlaylistManager.PREF_PREFIX, 0);
		
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return(status);
	}
	
	public static String getPrefix()
	{
		// Adds the trailing dot, so callers can append a name directly.
		return(PREF_PREFIX + ".");
	}
	
	static void setLastPlaylist (Playlist playlist)
	{
		lastPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
	 * broadcast, as does an IOException. Only success broadcasts SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus (PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			if (loader == null)
				return;
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the field and the shared preference in step, so readStatus and the is... checks see
	 * each change.
	 */
	private void setStatus(PlaylistStatus stat) 
	{
		status = stat;
		putStatus("STATUS", stat);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent ();
		intent.setAction (BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void putStatus (String key, PlaylistStatus status) 
	{
		SharedPreferences prefs = getSharedPreferences(PlaylistManager.PREF_PREFIX, 0);
		
		if (prefs == null)
			return;
		
		SharedPreferences.Editor editor = prefs.edit();
		
		if (editor == null)
			return;
		editor.putString(key, status.name());
		// commit writes synchronously, so a readStatus right after this returns sees the new
		// value.
		editor.commit();
	}

	static Playlist getLastPlaylist() 
	{
		return(lastPlaylist);
	}

	static boolean isExpanding(ContextWrapper wrapper) 
	{
		// These checks go by the persisted status, not by this instance's field.
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = readStatus(wrapper);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Use a manager that is local to this process
		broadcastManager = LocalBroadcastManager.getInstance(this);		
	}
	
	@Override
	public void onDestroy()
	{
		// If the service is being destroyed, terminate the current activity now, if feasible
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isPending() || loader.isRunning()))
			{
				loader.state = LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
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
				// Persisted before the filename check, so isLoadingOrExpanding is true during the
				// whole load.
				setStatus (PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the 24 h default applies; createLoadIntent passes 0 to force a
				// load.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					
					// Cancellation wins over any result, even when a playlist was read.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null) 
						{
							Intent loadedIntent = new Intent ();
							loadedIntent.setAction (BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, so receivers can fetch it with
							// getLastPlaylist.
							lastPlaylist = playlist;
							// AudioService is told before the LOADED broadcast goes out.
							AudioService.onPlaylistLoaded(playlist);
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
						return;
					}
					else
					{
						Intent notLoadedIntent = new Intent ();
						notLoadedIntent.setAction (BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
						return;
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			else if (ACTION_EXPAND.equals(action)) 
			{
				setStatus (PlaylistStatus.EXPANDING);
				Playlist playlist = lastPlaylist;
				
				if (playlist != null)
				{
					String id = playlist.id;
					Playlist newPlaylist = null;					
					// Missing extras default to 0, and getStringArray(0) throws
					// Resources.NotFoundException, so all four ids are required.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError (null, playlist.id);
						return;
					}
					else if (playlist != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							expander = new PlaylistExpander (playlist.id, playlist.name);
							if (expander != null)
							{
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descrs = res.getStringArray(descrResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
									
								// Carries the source playlist's options, settings, mode and extras
								// over to the expanded one.
								expander.options = playlist.options;
								expander.settings = playlist.settings;
								expander.mode = playlist.mode;
								expander.extras = playlist.extras;
									
								newPlaylist = expander.expand(files, titles, descrs, trackTypes).build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError (null, id);
					}
					else if (newPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(newPlaylist);
						if (newPlaylist != null) 
						{
							Intent expandedIntent = new Intent ();
							expandedIntent.setAction (BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast; a later SAVE writes the expanded
							// playlist.
							lastPlaylist = newPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						// The save runs after the EXPANDED broadcast, moving the status on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (saveAfter)
							savePlaylist(newPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError (null, id);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError (null, null);
				}
			} 
			else if (ACTION_SAVE.equals(action)) 
			{
				setStatus (PlaylistStatus.SAVING);
				savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} 
			else if (ACTION_CANCEL.equals(action)) 
			{
				// Handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread, so a CANCEL takes effect while the worker is still busy with an
		// earlier intent. The intent is still queued by super, and onHandleIntent ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (loader != null)
				loader.state = LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return(super.onStartCommand(intent, flags, startId));
	}

	private void broadcastError(String filename, String playlistId) 
	{
		Intent intent = new Intent ();
		intent.setAction (BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is always sent; filename and playlist id only when they are non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}
}
