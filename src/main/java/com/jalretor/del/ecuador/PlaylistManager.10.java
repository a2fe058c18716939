/*
 * An IntentService that loads, expands and saves the app's playlist on its worker thread. Each
 * request arrives as an action intent and is handled in onHandleIntent. Results are reported as
 * local broadcasts. The playlist is held in a static field, so other components can read it with
 * getCurrentPlaylist. Each step records a PlaylistStatus both in memory and in SharedPreferences,
 * which readStatus and the isX helpers query. A CANCEL intent is acted on in onStartCommand, so it
 * can stop a load or expand that is still running.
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

public class PlaylistManager extends IntentService
{
	/**
	 * Builds every action and broadcast name. Without its trailing dot, it is also the
	 * SharedPreferences file name used by readStatus and putStatus.
	 */
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5.PlaylistManager.";
	
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Key under which the latest status name is stored in SharedPreferences.
	 */
	private static final String STATUS = "STATUS";
	
	// Current playlist
	private static Playlist currentPlaylist;
	
	// Designed as volatile for use in cancellation logic
	private volatile Playlist.PlaylistLoader playlistFile;
	
	// Designed as volatile for use in cancellation logic
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	// Kept in memory and also persisted in SharedPreferences (see setStatus()).
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL intent and never cleared in this class. Once set, later LOAD and EXPAND
	 * requests handled by the same instance report a cancelled status.
	 */
	private volatile boolean cancelled;
	
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	
	/**
	 * Passes a max age of 0, which turns off the staleness check in loadPlaylist. An intent
	 * without this extra gets the 24-hour default (86,400,000 ms).
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	
	/**
	 * Static, so the playlist stays shared across service instances and readable by other
	 * components.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	
	/**
	 * Reads the persisted status, so callers need no running service. If the key is missing, the
	 * result is UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
		
		if (sharedPreferences != null && sharedPreferences.contains(STATUS))
			status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here. isSaving also counts it as saving, because an expand
		// may end in a save.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) ? true : false;
	}
	
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) ? true : false;
	}
	
	
	public PlaylistManager()
	{
		// Names the worker thread that IntentService runs onHandleIntent on.
		super("Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5_PlaylistManager");
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Broadcasts stay inside the app's process through LocalBroadcastManager.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(PlaylistManager.this);
	}
	
	
	/**
	 * Cleans up any aborted tasks. 
	 */
	@Override
	public void onDestroy()
	{
		// For all PlaylistLoader instances, stop loading
		
		if (status != PlaylistStatus.SAVING && playlistFile != null &&
			(playlistFile.isPending() || playlistFile.isInProgress()))
		{
			// The loader is marked cancelled by setting its state directly. This is skipped while
			// status is SAVING, so an ongoing write keeps its loader state.
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		// For all PlaylistExpander instances, stop loading
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isInProgress()))
		{
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Runs on the worker thread, one intent at a time, in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the max age is 24 hours. createLoadIntent always
				// supplies 0.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// loadPlaylist sets the status itself: FRESH, STALE, NOT_FOUND or
					// ERROR_LOADING.
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Cancellation is checked before the result. A playlist that was loaded just
					// as cancel arrived is still reported as CANCELLED_LOADING.
					if (cancelled == true
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							// Indicate result of loading operation is available
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist and AudioService are updated before the broadcast is
							// sent. Receivers that call getCurrentPlaylist therefore see the new
							// playlist.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
					else // Playlist == null
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status that loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why nothing loaded.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expands whatever currentPlaylist holds. A LOAD or setCurrentPlaylist must come
				// first, or this goes to ERROR_EXPANDING.
				final Playlist playlist = currentPlaylist;
				
				if (playlist != null)
				{
					final String playlistId = playlist.id;
					
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving. A null filename does not: savePlaylist
					// then sets ERROR_SAVING and sends an error broadcast.
					final boolean saveAfterExpanding = ("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist expandedPlaylist = null;
					
					// A cancel received before expanding starts ends the request right away.
					if (cancelled == true)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null)
					{
						Resources resources = getResources();
						
						if (resources != null)
						{
							// Kept in a field so onStartCommand and onDestroy can cancel it from
							// another thread.
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							
							if (playlistExpander != null)
							{
								// The four resource IDs from the intent are used as string-array
								// resources. Each defaults to 0 if missing.
								String[] defaultFiles = resources.getStringArray(filesResId);
								String[] defaultTitles = resources.getStringArray(titlesResId);
								String[] defaultDescriptions = resources.getStringArray(descriptionsResId);
								String[] defaultTrackTypesStr = resources.getStringArray(trackTypesResId);
								
								// Copies the source playlist's metadata so the expanded playlist
								// keeps it.
								playlistExpander.creator = playlist.creator;
								playlistExpander.location = playlist.location;
								playlistExpander.info = playlist.info;
								playlistExpander.image = playlist.image;
								
								expandedPlaylist = playlistExpander.expand(
										defaultFiles, defaultTitles, defaultDescriptions, defaultTrackTypesStr)
										.build();
							}
						}
					}
					
					// As with loading, cancellation wins over a playlist that was already built.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService gets the expanded playlist before currentPlaylist is
						// replaced and the broadcast is sent.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null)
						{
							// Indicate result of loading operation is available
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						
						if (saveAfterExpanding)
						{
							// Saves within the same request. The status then goes from EXPANDED to
							// SAVING, and ends as SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever is currently in currentPlaylist. If it is null, savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation itself is handled in onStartCommand(Intent intent, int flags, int startId)
			}
		}
	}
	
	
	/**
	 * Runs on the main thread before the intent is queued. A CANCEL can therefore reach a loader
	 * or expander while the worker thread is still busy with an earlier intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
	
				// For any PlaylistLoader instances, stop loading
				if (playlistFile != null)
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				
				// For any PlaylistExpander instances, stop loading
				if (playlistExpander != null)
					playlistExpander.cancel();
				
				// stopSelf leads to onDestroy, which checks the loader and expander once more.
				stopSelf();
			}
		}
		
		// CANCEL is still queued by super. onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * Returns null unless the file was read, parsed and found fresh. On every path except
	 * cancellation, the outcome is also recorded through setStatus.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		playlistFile = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (playlistFile != null)
		{
			try
			{
				// Time is captured before reading, so the file's age is measured from when the
				// read started.
				long now = System.currentTimeMillis();
				// Stored in playlistFile before read runs, so a cancel during the read can mark
				// it.
				playlistFile.read(PlaylistManager.this, filename);
	
				if (playlistFile.isCancelled() == true)
				{
				}
				else if (playlistFile.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else // File exists and has data and is successfully parsed
				{
					// Example: with a max age of 86,400,000 ms and a file modified 90,000,000 ms
					// ago, the age is over the limit, so the result is STALE. A negative age,
					// meaning a modification time in the future, is also STALE. A max age of 0
					// skips the check.
					final long fileAgeMillisecs = now - playlistFile.lastModified;
					
					if (maxAgeMillisecs > 0L && (fileAgeMillisecs < 0L || fileAgeMillisecs > maxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistFile.getPlaylist(PlaylistManager.this);
						
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// Caught before IOException because it is a subclass of it. A missing file gets
				// its own NOT_FOUND status.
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
	
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces playlistFile with a loader built from the playlist, which does the writing.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			
			if (playlistFile == null)
			{
				// Do nothing
			}
			else
			{
				try
				{
					playlistFile.write(this, filename);
					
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
	}
	
	
	/**
	 * The in-memory field feeds broadcastError. The persisted copy feeds readStatus.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		putStatus(STATUS, status);
	}
	
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	
	private void putStatus(String key, PlaylistStatus value)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
		
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			
			if (sharedPreferencesEditor != null)
			{
				sharedPreferencesEditor.putString(key, value.name());
				
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				sharedPreferencesEditor.commit();
			}
		}
	}
	
	
	// We DON'T submit status to this method, as it should be the LAST STATUS SUBMITTED (regardless)
	private void broadcastError(String filename, String playlistId)
	{
		// The status extra is taken from the status field, so callers must call setStatus before
		// this.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcastIntent);
	}
}
