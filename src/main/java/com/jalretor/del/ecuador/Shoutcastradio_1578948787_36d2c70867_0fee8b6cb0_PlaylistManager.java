/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, while
 * a cancel request is handled at once in onStartCommand on the main thread. Each job records its
 * progress as a PlaylistStatus, both in a volatile field and in private SharedPreferences, so the
 * static getStatus helpers can report it without a service instance. Results go out as local
 * broadcasts whose STATUS, FILENAME and PLAYLIST_ID extras tell receivers what happened. A loaded
 * or expanded playlist is also kept in the static currentPlaylist and passed to AudioService.
 * EXPAND and SAVE work on that shared playlist, so they rely on an earlier LOAD or
 * setCurrentPlaylist call.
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

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlists
 * on a background thread.
 * Start service w/:
 *   action=LOAD,
 *   action=EXPAND
 *   action=SAVE
 *   action=CANCEL
 * Service sends these broadcasts as appropriate:
 *   action=PLAYLIST_LOADED w/FILENAME, PLAYLIST_ID extras
 *   action=PLAYLIST_NOT_LOADED w/STATUS, FILENAME extras
 *   action=PLAYLIST_EXPANDED w/PLAYLIST_ID extra
 *   action=PLAYLIST_SAVED w/FILENAME extra
 *   action=ERROR w/STATUS extra + FILENAME or PLAYLIST_ID, whichever is relevant
 */
public class Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0_PlaylistManager extends IntentService
{
	public static String getActionPrefix() { return "com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager."; }
	
	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile; it
	 * mirrors the value stored under STATUS in preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    /**
     * Loader and expander of the job in progress, kept in fields so that onStartCommand and
     * onDestroy, on the main thread, can cancel them mid-run.
     */
    private volatile Playlist.PlaylistLoader storage;	
    private volatile Playlist.PlaylistExpander expander;		
	/**
	 * Set only by a CANCEL request and checked by onHandleIntent; nothing in this class clears it.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared by every instance and by callers of the static accessors; LOAD and EXPAND replace it,
	 * and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist; // statically accessible
	/**
	 * Assigned in onCreate, which runs before any intent is handled.
	 */
	private LocalBroadcastManager broadcastManager;
		
    public Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0_PlaylistManager() {
        super("Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0_PlaylistManager");
    }
    
	/**
	 * Builds a LOAD request whose max age of 0 makes loadPlaylist accept the saved playlist
	 * however old its timestamp is.
	 */
	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent i = new Intent(
			"com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.action.LOAD", 
			null, 
			context, 
			Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0_PlaylistManager.class);
		
		i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
		i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0); // don't ever expire playlists
		
		return i;
	}
	
	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Reads the status from preferences rather than from the field, so it works from any context;
	 * with no stored value it returns UNKNOWN. A stored name that matches no constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager", MODE_PRIVATE);
		
		if (sp != null && sp.contains("STATUS"))
		{
			String status = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			s = PlaylistStatus.valueOf(status);
		}
		
		return s;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus s = getStatus(contextWrapper);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus s = getStatus(contextWrapper);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Keeps the field and the stored copy in step; commit writes synchronously, so a getStatus
	 * call made right after sees the new value.
	 */
	private void setStatus(PlaylistStatus s)
	{
		status = s;
		saveStatus("STATUS", s);
	}
	
	private void saveStatus(String statusName, PlaylistStatus s)
	{
		SharedPreferences sp = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager", MODE_PRIVATE);
		if (sp == null)
			return;
		
		SharedPreferences.Editor editor = sp.edit();
		if (editor == null)
			return;
		
		editor.putString(statusName, s.name());
		editor.commit();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			String action = intent.getAction();
			if ("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.action.LOAD".equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				
				String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				
				// 86,400,000 ms, which is one day; it applies only when the intent has no max-age
				// extra, and the int product fits below Integer.MAX_VALUE.
				final long DEFAULT_MAX_AGE_MILLISECS = 1000*60*60*24;
				long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MILLISECS);
				
				// A null or empty name ends as ERROR_LOADING, with an error broadcast that carries
				// no FILENAME extra.
				if (fileName == null || "".equals(fileName)) 
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else
				{
					Playlist p = loadPlaylist(fileName, maxAgeMillis);
					
					// Any cancel source counts, including an expander left cancelled by an earlier
					// EXPAND, and cancellation wins over a playlist that did load.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (p == null)
					{
						// STATUS is whatever loadPlaylist last set: STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent broadcast = new Intent();
						broadcast.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
						broadcastManager.sendBroadcast(broadcast);
					}
					else if (p != null)
					{
						Intent broadcast = new Intent();
						broadcast.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast is sent, so a receiver calling
						// getCurrentPlaylist gets this playlist.
						currentPlaylist = p; // ensure indirectly available to anyone who cares
						AudioService.onPlaylistLoaded(p);
						broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
						broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", p.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			}
			else if ("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND works on the shared playlist, so a LOAD or setCurrentPlaylist call must
				// come first; otherwise it ends as ERROR_EXPANDING with an error broadcast whose
				// only extra is STATUS.
				Playlist p = currentPlaylist;
				
				if (p == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				String playlistId = p.id;
				// The four ids name parallel string-array resources that are passed to addTracks;
				// the fallback 0 is not a valid resource id, so the caller must supply all four.
				int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// Needs both the flag and a non-empty name; a null name passes this test, and
				// savePlaylist then ends in ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
				
				Playlist expanded = null;
				
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				else
				{
					Resources r = getResources();
					if (r != null) 
					{
						// Stored in the field before the slow work, so a CANCEL that arrives
						// meanwhile can reach it through onStartCommand.
						expander = new Playlist.PlaylistExpander(p.id, p.title);
						
						if (expander != null)
						{
							String[] audioFileNames = r.getStringArray(filesResId);		
			        		String[] aliases = r.getStringArray(titlesResId);
			        		String[] descriptions = r.getStringArray(descriptionsResId);
							String[] trackTypes = r.getStringArray(trackTypesResId);
							
				            expander.description = p.description;
				            expander.copyright = p.copyright;
				            expander.author = p.author;
				            expander.link = p.link;
			            	expanded = expander.addTracks(audioFileNames, aliases, descriptions, trackTypes).build();
						}
					}
				}
				
				// The expander's own cancel flag is checked before the result, so a cancel during
				// addTracks or build is reported as CANCELLED_EXPANDING even if a playlist was
				// built.
				if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expanded == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				else
				{
					// Set before the broadcast; an optional save afterwards moves the status on to
					// SAVING and then to SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					
					AudioService.onPlaylistExpanded(expanded);
					
					if (expanded != null)
					{
						Intent broadcast = new Intent();
						broadcast.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expanded; // ensure indirectly available to anyone who cares
						broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					
					if (saveAfterExpanding)
					{
						savePlaylist(expanded, fileName);
					}
				}
			}
			else if ("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
		        // Saves whatever playlist is current; if there is none, or the name is null or
		        // empty, savePlaylist reports ERROR_SAVING.
		        Playlist p = currentPlaylist;
		        String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");

				savePlaylist(p, fileName);
			}
			else if ("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.action.CANCEL".equals(action))
			{
	        	// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread for every start request, before the intent is queued for the worker,
	 * so CANCEL acts on a job that is already running instead of waiting behind it. The CANCEL
	 * intent is still queued afterwards, and onHandleIntent ignores it; stopSelf then ends the
	 * service, which leads to onDestroy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if ("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.action.CANCEL".equals(action)) 
			{
				cancelled = true;
				if (storage != null)
				{
					storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{	
		// Cancellation is skipped while the status is SAVING, so a save in progress is not
		// interrupted here; a loader that is still loading is marked cancelled.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isLoading() || storage.isSaving()))
		{
			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
        	expander.cancel();
        }
        
		super.onDestroy();
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
    /**
     * Handle action LOAD in the provided background thread with the provided
     * parameters.
     */
    private Playlist loadPlaylist(String playlistFile, long maxAgeMillis) {
    	long currentMillis;
    	long age;
    	
		// A new loader for each load, kept in the field so a cancel can mark it.
		storage = new Playlist.PlaylistLoader();
		if (storage == null) 
			return null;
		Playlist loadedPlaylist = null;
		
		try 
		{
			// The time is taken before the load, so age is measured from when the request started.
			currentMillis = System.currentTimeMillis();
			
			storage.load(this, playlistFile);
		    
			// Only a load that was neither cancelled nor failed is checked for age; a cancelled
			// load sets no status here, so it stays LOADING until onHandleIntent reports
			// CANCELLED_LOADING.
			if (!storage.isCancelled() && !storage.hasFailed())
			{
				age = currentMillis - storage.timestamp;
				// A max age of 0 or less disables the check. Example: with the one-day default, a
				// timestamp 90,000,000 ms old gives an age above 86,400,000, so the status is
				// STALE and null is returned; a timestamp in the future gives a negative age and
				// is also STALE.
				if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) 
				{
					loadedPlaylist = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else
				{
					setStatus(PlaylistStatus.STALE);
					loadedPlaylist = null;
				}
			}
			else if (storage.hasFailed())
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} 
		catch (FileNotFoundException e) 
		{
			// FileNotFoundException is a subclass of IOException, so this catch must stay first to
			// report NOT_FOUND apart from the other I/O errors.
			setStatus(PlaylistStatus.NOT_FOUND);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return loadedPlaylist; 
	}
	
	/**
	 * STATUS carries the current status so receivers can tell which failure happened; FILENAME and
	 * PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void savePlaylist(Playlist p, String fileName)
	{
		// Starts true, so every path short of a completed save, including a null playlist or a
		// blank name, ends in ERROR_SAVING with an error broadcast.
		boolean error = true;
		
		if (p != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			// A fresh loader wrapping the playlist goes into the field; onDestroy leaves it alone
			// while the status is SAVING.
			storage = new Playlist.PlaylistLoader(p);
			if (storage == null) 
				return;
			
			try 
			{
				storage.save(this, fileName);
				error = false;
				// SAVED is set before the broadcast, so a receiver that queries getStatus sees it.
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			} 
			catch (IOException e) 
			{
				error = true;
				e.printStackTrace();
			}
		}
	
		if (error)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
}
