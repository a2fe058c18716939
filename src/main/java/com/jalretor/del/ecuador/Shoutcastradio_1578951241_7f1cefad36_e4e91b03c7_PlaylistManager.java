/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a stored playlist and checks
 * its age, EXPAND builds a larger playlist from the current one plus string-array resources, and
 * SAVE writes the current playlist to a file. CANCEL is caught earlier in onStartCommand on the
 * main thread and marks the shared loader and expander, which the worker checks once each step
 * ends. Each change of status goes to the volatile field and to SharedPreferences under "STATUS",
 * so the static is-helpers can read progress from any ContextWrapper. Results go out as local
 * broadcasts, and a loaded or expanded playlist becomes the static currentPlaylist, which EXPAND
 * and SAVE take as input, so a load or setCurrentPlaylist must come first.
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

public class Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7_PlaylistManager  extends IntentService 
{
	/**
	 * Expander of the running EXPAND, held in a field so the cancel path and onDestroy on the main
	 * thread can cancel it; volatile because the worker thread assigns it.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	
	/**
	 * Raised by a CANCEL intent on the main thread and read by the worker; nothing in this class
	 * lowers it again.
	 */
	private volatile boolean cancelled;  
	  
	
	/**
	 * Shared by loading and saving: loadPlaylist and savePlaylist each put a new loader here
	 * before using it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	  
	public Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7_PlaylistManager() 
	{
		super("Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7_PlaylistManager");
	} 

	
	/**
	 * Assigned in onCreate; every broadcast helper uses it without a null check.
	 */
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	
	
	/**
	 * Latest status, mirrored to SharedPreferences by updateStatus; broadcastError and the
	 * PLAYLIST_NOT_LOADED broadcast copy its name into the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	


	
	/**
	 * Sets MAX_AGE_MILLISECS to 0, which loadPlaylist treats as no age limit; an intent without
	 * that extra would get the one-day default instead.
	 */
	static Intent createLoadIntent (Context context, String filename)
	{
		Intent loadIntent = new Intent(
				getActionPrefix()+"action.LOAD",
				null,
				context, 
				Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7_PlaylistManager.class);
		loadIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",filename);
        loadIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",0L);
		return loadIntent;
	}
	



    /**
     * Sets the field before writing preferences, so a broadcast sent right after carries the new
     * status name.
     */
    private void updateStatus(PlaylistStatus playlistStatus)
    {
        status = playlistStatus;
        saveStatus("STATUS",playlistStatus);
    }


    /**
     * Mode 0 is MODE_PRIVATE; commit writes at once, so a static reader calling readStoredStatus
     * after this returns sees the value.
     */
    private void saveStatus(String key, PlaylistStatus status)
    {
    	SharedPreferences sharedPreferences;
    	SharedPreferences.Editor editor;
    	sharedPreferences = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7.PlaylistManager",0);
    	if (sharedPreferences == null) return;
    	editor = sharedPreferences.edit();
    	if (editor == null) return;
    	editor.putString(key, status.name());
    	editor.commit();
    }


	@Override
	public void onCreate() 
	{
		super.onCreate();
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	// Cancel requests are handled here, ahead of the work queued for onHandleIntent
    	String action;
    	if (intent != null)
    	{
    		action = intent.getAction();
    		if ((getActionPrefix()+"action.CANCEL").equals(action))
    		{
    			cancelled = true;
    			// Marking the loader state directly lets the worker see it as cancelled through
    			// isCancelled once load returns.
    			if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			if (expander != null) expander.cancel();
    			stopSelf();
    		}
    	}
    	// The CANCEL intent is still passed on and queued, but no branch in onHandleIntent matches
    	// it, so it has no further effect there.
    	return super.onStartCommand(intent, flags, startId);
     }	
    
    
	@Override
	public void onDestroy()  
	{
		// While the status is SAVING the loader is left alone, so a save under way is not marked
		// cancelled.
		if ((status != PlaylistStatus.SAVING) && (loader != null))
		{
			if ((loader.isPending()) || (loader.isRunning())) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) expander.cancel();
		super.onDestroy();
	}	

    
	/**
	 * Intents arrive one at a time on the worker thread; the action picks the branch and anything
	 * else is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		String action;
		Resources resources;
		int filesResourceId;
		int titlesResourceId;
		int descriptionsResourceId;
		int trackTypesResourceId;
		String[] files;
		String[] titles;
		String[] descriptions;
		String[] trackTypes;
		String filename;
		long maxAgeMillis;
		Playlist playlist;
		Playlist sourcePlaylist;
		Intent broadcastIntent;
		String playlistId;
		boolean saveAfterExpanding;

		if (intent != null)
		{
			action = intent.getAction();
			if ((getActionPrefix()+"action.LOAD").equals(action))
			{
				updateStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// 24*60*60*1000 is 86,400,000 ms, one day, used only when the extra is absent.
				maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				// A null or empty name never reaches the loader: the status becomes ERROR_LOADING
				// and an ERROR broadcast carries no filename.
				if ((filename == null) || ("".equals(filename)))
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
					return;
				}
				playlist = loadPlaylist(filename,maxAgeMillis);
				// Cancellation is checked after loading, so a playlist loaded just before a cancel
				// is dropped and CANCELLED_LOADING is reported.
				if ((cancelled)
				|| ((loader != null) && (loader.isCancelled())) 
				|| ((expander != null) && (expander.isCancelled()))
			    )  
				{
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename,null);
					return;
				}
				// The status already holds the reason for a null playlist: STALE, NOT_FOUND or
				// ERROR_LOADING.
				if (playlist == null)
				{
					broadcastIntent = new Intent();
					broadcastIntent.setAction(getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS",status.name());
					broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",filename);
					localBroadcastManager.sendBroadcast(broadcastIntent);
					return;
				}
				
				// This call also stores the playlist as currentPlaylist and tells AudioService
				// before broadcasting.
				broadcastPlaylistLoaded(playlist,filename);
				return;
			}
			if ((getActionPrefix()+"action.EXPAND").equals(action))
			{
				updateStatus(PlaylistStatus.EXPANDING);
				// Expansion always starts from the static current playlist; without one the result
				// is ERROR_EXPANDING and an ERROR broadcast with no id.
				sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null)
				{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
					return;
				}
				playlistId = sourcePlaylist.id;
				saveAfterExpanding = false;
				// Missing resource-id extras read as 0.
				filesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID",0);
				titlesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID",0);
				descriptionsResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
				trackTypesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);
				filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// A null filename passes this test, since "".equals(null) is false; savePlaylist
				// later rejects it and reports ERROR_SAVING.
				if ((!"".equals(filename)) && (intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false)))
				{
					saveAfterExpanding = true;
				}
				playlist = null;
				if (cancelled)
				{
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,sourcePlaylist.id);
					return;
				}
				else
				{
					resources = getResources();
					if (resources != null)
					{
						
						// Stored in the field before any work so a CANCEL arriving during
						// expansion can reach it.
						expander = new Playlist.PlaylistExpander(sourcePlaylist.id,sourcePlaylist.title);
						if (expander != null)
						{
							files = resources.getStringArray(filesResourceId);
							titles = resources.getStringArray(titlesResourceId);
							descriptions = resources.getStringArray(descriptionsResourceId);
							trackTypes = resources.getStringArray(trackTypesResourceId);
							// Metadata is carried over from the source playlist so the expanded
							// one keeps it.
							expander.info = sourcePlaylist.info;
							expander.details = sourcePlaylist.details;
							expander.extras = sourcePlaylist.extras;
							expander.settings = sourcePlaylist.settings;
							playlist = expander.addTracks(files,titles,descriptions,trackTypes).build();
						}
					}
				}
				// Checked after build and before anything is published, so a cancelled expansion
				// never replaces currentPlaylist.
				if ((expander != null) && (expander.isCancelled()))
				{
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,playlistId);
					return;
				}
				if (playlist != null)
				{
					// Order on success: status, AudioService told about the expanded playlist,
					// broadcast, then the optional save.
					updateStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					broadcastPlaylistExpanded(playlist);
					if (saveAfterExpanding) savePlaylist(playlist,filename);
					return;
				}
				// Reached when getResources returned null or build produced no playlist.
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null,playlistId);
				return;
			}
			if ((getActionPrefix()+"action.SAVE").equals(action))
			{
				updateStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again and turns a null current playlist or a null or
				// empty filename into ERROR_SAVING.
				savePlaylist(currentPlaylist,intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
			}
		}
	}
    
    


    /**
     * Ends in SAVED with a PLAYLIST_SAVED broadcast, or in ERROR_SAVING with an ERROR broadcast
     * when input is missing or an IOException is thrown.
     */
    private void savePlaylist (Playlist playlist, String filename)
    {
    	if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    	{
    		updateStatus(PlaylistStatus.SAVING);
    		// Replacing the loader field lets onDestroy see this save; it skips cancelling while
    		// the status is SAVING.
    		loader = new Playlist.PlaylistLoader(playlist);
    		if (loader == null) return;
    		try
    		{
    			loader.save(this, filename);
        		updateStatus(PlaylistStatus.SAVED);
    			broadcastPlaylistSaved(filename);
    			return;
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();
    		}			
    	}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,null);
    }   
    
    
	/**
	 * Returns a playlist only when the status ends as FRESH; in every other case it returns null
	 * and the status tells why, except a cancelled load, which leaves LOADING for the caller's
	 * cancel check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) 
	{
		PlaylistStatus playlistStatus;
		long fileAge;
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
        	try
        	{
        		// The time is taken before load, so time spent loading doesn't count toward the
        		// file's age.
        		long now = System.currentTimeMillis();
        		loader.load(this, filename);
        	    if ((!loader.isCancelled()) && (!loader.hasFailed()))
        	    {
        	    	
        	    	// Example: with maxAgeMillis 86,400,000, a timestamp 3,600,000 ms before now
        	    	// is fresh, while one 100,000,000 ms old or one later than now is STALE.
        	    	fileAge = now-loader.timestamp;
        	    	// A max age of zero or less accepts a stored playlist of any age
        	    	if ((maxAgeMillis > 0) && ((fileAge < 0) || (fileAge > maxAgeMillis)))
        	        {
        	    		updateStatus(PlaylistStatus.STALE);
        	    		return playlist;
        	        }	
        	    	playlist = loader.getPlaylist(this);
        	    	updateStatus(PlaylistStatus.FRESH);
        	    }
        	    else if (loader.hasFailed())
        	    	updateStatus(PlaylistStatus.ERROR_LOADING);
        	    return playlist;
        	}
        	catch (FileNotFoundException e)
        	{
        		// Caught ahead of IOException because FileNotFoundException is its subclass; a
        		// missing file is NOT_FOUND rather than an error.
        		playlistStatus = PlaylistStatus.NOT_FOUND;
        	}
        	catch (IOException e)
        	{
        		e.printStackTrace();
        		playlistStatus = PlaylistStatus.ERROR_LOADING;
        	}
        	updateStatus(playlistStatus);
        }
        return playlist;
	}


    /**
     * Sends the filename only; receivers get the playlist through getCurrentPlaylist.
     */
    private void broadcastPlaylistSaved(String filename)
    {
        Intent newIntent = new Intent();
        newIntent.setAction(getActionPrefix()+"broadcast.PLAYLIST_SAVED");
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        newIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",filename);
        localBroadcastManager.sendBroadcast(newIntent);
    }
    
    
    /**
     * currentPlaylist is set before AudioService is told and before the broadcast, so receivers
     * calling getCurrentPlaylist see the new playlist.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename)
    {
        Intent newIntent;
    	if (playlist != null)
		{
			newIntent = new Intent();
			newIntent.setAction(getActionPrefix()+"broadcast.PLAYLIST_LOADED");
			newIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			AudioService.onPlaylistLoaded(playlist);
			newIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",filename);
			newIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",playlist.id);
			localBroadcastManager.sendBroadcast(newIntent);
		}
    }
    
    
    /**
     * Unlike the load path, AudioService is told by the caller before this runs; the playlist id
     * is the only extra.
     */
    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        Intent newIntent;
    	if (playlist != null)
		{
			newIntent = new Intent();
			newIntent.setAction(getActionPrefix()+"broadcast.PLAYLIST_EXPANDED");
			newIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			newIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",playlist.id);
			localBroadcastManager.sendBroadcast(newIntent);
		}
    }  
    
    
    /**
     * STATUS holds whatever status was set just before; filename and id extras are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent newIntent;
    	newIntent = new Intent();
    	newIntent.setAction(getActionPrefix()+"broadcast.ERROR");
    	newIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	newIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS",status.name());
    	if (filename != null) newIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",filename);
    	if (playlistId != null) newIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",playlistId);
    	localBroadcastManager.sendBroadcast(newIntent);
    }
      

    /**
     * Static, so it outlives a single service instance and is shared with callers through the
     * static getter and setter.
     */
    private static Playlist currentPlaylist;
    
    
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }
    
    
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }    
    
    
    /**
     * Gives UNKNOWN when preferences or the key are missing; valueOf throws
     * IllegalArgumentException if the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper contextWrapper)
    {
    	PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    	SharedPreferences sharedPreferences;
    	sharedPreferences = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7.PlaylistManager", 0);
    	if (sharedPreferences != null) 
    	{
    		if (sharedPreferences.contains("STATUS"))
    		{
    			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	return playlistStatus;
    }    
    
    
    /**
     * Reads the stored status, not the field, so it works from any ContextWrapper without the
     * service running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus;
    	playlistStatus = readStoredStatus(contextWrapper);
    	if (playlistStatus == PlaylistStatus.EXPANDING) return true;
    	return false;
    }
    
    
    /**
     * True only for LOADING or EXPANDING as last stored.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus;
    	playlistStatus = readStoredStatus(contextWrapper);
    	if ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING)) return true;
    	return false;
    }
    
    
    /**
     * True only for SAVING or EXPANDING as last stored.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus;
    	playlistStatus = readStoredStatus(contextWrapper);
    	if ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING)) return true;
    	return false;
    }

  
    /**
     * Every action and broadcast name is this prefix plus a suffix such as "action.LOAD" or
     * "broadcast.ERROR".
     */
    public static String getActionPrefix()
    {
    	return "com.jalretor.del.ecuador.Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7.PlaylistManager.";
    }
    
    
}
