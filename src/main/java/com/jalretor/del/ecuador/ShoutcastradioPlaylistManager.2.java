/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast built from the key constants below. Every step
 * records a PlaylistStatus both in a field and in private SharedPreferences, so other components
 * can ask isLoading, isSaving or isExpanding without a service instance. The latest loaded or
 * expanded playlist sits in a static field that outlives the service; expand and save read it, so
 * they need a prior load or setCurrentPlaylist. Cancel requests bypass the queue: onStartCommand
 * sets a flag and cancels the active loader or expander, and the worker checks for this after its
 * step finishes.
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

public class ShoutcastradioPlaylistManager extends IntentService
{
	/**
	 * Every action and broadcast constant starts with this string, so callers can build or match
	 * them from getActionPrefix; the extra keys do not.
	 */
	private static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager.";

    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager.action.LOAD";

    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager.action.SAVE";

    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager.action.EXPAND";

    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager.action.CANCEL";

    private static final String FILENAME_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

    private static final String STATUS_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    private static final String PLAYLIST_ID_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    private static final String FILES_RES_ID_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

    private static final String TITLES_RES_ID_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

    private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String TRACK_TYPES_RES_ID_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Age limit in milliseconds for a load; zero or less turns the age check off.
     */
    private static final String MAX_AGE_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    
    private static final String ACTION_ERROR_MESSAGE = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager.broadcast.ERROR";


    /**
     * The status is persisted here under STATUS_PREF so the static helpers can read it from any
     * context.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578673843_aa5efacdf9_69b778421a.PlaylistManager";
    
    private static final String STATUS_PREF = "STATUS";

    /**
     * Written on the worker thread by setStatus and read in onDestroy on the main thread;
     * broadcastError reports this value, so it must be set before each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * The loader and expander of the current request; onStartCommand and onDestroy run on the main
     * thread and mark them cancelled while the worker is using them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * EXPAND and SAVE read this; a successful LOAD or EXPAND, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Set in onCreate; every broadcast goes through it, so none leaves the app's process.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Set by a CANCEL request and never cleared in this class, so later loads handled by the same
     * instance report CANCELLED_LOADING.
     */
    private volatile boolean cancelled;
    
    /**
     * Builds an intent that makes this service load the given file, whatever its age.
     */
    static Intent createLoadIntent(Context context, String fileName)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, fileName);
        // Zero turns off the age check in loadPlaylist, overriding the one-day default used when
        // the extra is absent.
        intent.putExtra(MAX_AGE_EXTRA, 0L);
        return intent;
    }
    
    /**
     * Returns null unless the file opens, is not cancelled or failed, and is young enough. If the
     * loader fails without an exception, the status is ERROR_LOADING; if it is cancelled, the
     * status is left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {   
    	loader = new Playlist.PlaylistLoader();
    	Playlist loadedPlaylist = null;

    	if (loader != null)
    	{
    		try
    		{	
    			// The age is measured against the moment the load began, before open runs.
    			long now = System.currentTimeMillis();
    			loader.open(this, filename);

    			if (!loader.isCancelled() && !loader.isFailed())
    			{
    				long fileAge = now - loader.timestamp;

    				// With the one-day limit of 86,400,000 ms, a file stamped two hours ago has
    				// age 7,200,000 and is read as FRESH; one stamped 25 hours ago is STALE and
    				// not read; a stamp in the future gives a negative age, which is STALE unless
    				// the limit is zero or less.
    				if ((maxAgeMillis <= 0) || (fileAge >= 0 && fileAge <= maxAgeMillis))
    				{
    					loadedPlaylist = loader.read(this);

    					setStatus(PlaylistStatus.FRESH);
    				}
    				else
    				{
    					setStatus(PlaylistStatus.STALE);
    				}
    			}
    			else if (loader.isFailed())
    			{
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		}
    		catch (FileNotFoundException e)
    		{
    			// A missing file gets NOT_FOUND; this catch must stay ahead of the IOException
    			// one, since FileNotFoundException is a subclass of IOException.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException e)
    		{
    			e.printStackTrace();

    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}

    	return loadedPlaylist;
    }

	/**
	 * Returns UNKNOWN when nothing is stored; the stored string must be a PlaylistStatus name, as
	 * valueOf throws IllegalArgumentException for any other string, and storeStatus always writes
	 * name().
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context)
	{
		PlaylistStatus loaderStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences managerPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	    if (managerPrefs != null && managerPrefs.contains(STATUS_PREF))
	    {
	        loaderStatus = PlaylistStatus.valueOf(managerPrefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
	    }

	    return loaderStatus;
	}

	public static String getActionPrefix()
	{
		return PREFIX;
	}

	/**
	 * Lets a caller supply the playlist that a later EXPAND or SAVE request will use.
	 */
	static void setCurrentPlaylist(Playlist playlistInUse)
	{
		currentPlaylist = playlistInUse;
	}

	/**
	 * Success sets SAVED and broadcasts the filename; a null playlist, a null or empty filename,
	 * or an IOException all end in ERROR_SAVING, with an error broadcast carrying the filename,
	 * which may be null.
	 */
	private void savePlaylist(Playlist playlist, String filenameToSave)
	{
		if ((playlist != null) && (filenameToSave != null && !"".equals(filenameToSave)))
		{
			// SAVING is set before the write so that onDestroy, which checks it, leaves this
			// loader uncancelled while it writes.
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null)
			{
				try
				{
					loader.write(this, filenameToSave);

					setStatus(PlaylistStatus.SAVED);

					broadcastPlaylistSaved(filenameToSave);

					// Returning here skips the shared error path below.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filenameToSave, null);
	}

	/**
	 * Keeps the field and the stored copy in step; commit writes synchronously, so the stored
	 * status is in place before any broadcast that follows.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;

		storeStatus(STATUS_PREF, newStatus);
	}

	private void broadcastPlaylistSaved(String filenameToSave)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(FILENAME_EXTRA, filenameToSave);

		broadcaster.sendBroadcast(broadcast);
	}

	private void storeStatus(String storeKey, PlaylistStatus currentStatus)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null)
			{
				prefsEditor.putString(storeKey, currentStatus.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Sends the current status field as STATUS_EXTRA, adding the filename and playlist id only
	 * when they are non-null; callers set the failure status first.
	 */
	private void broadcastError(String filename, String playlistId)
	{
	    Intent errorMessage = new Intent();
	    errorMessage.setAction(ACTION_ERROR_MESSAGE);
	    errorMessage.addCategory(Intent.CATEGORY_DEFAULT);

	    errorMessage.putExtra(STATUS_EXTRA, status.name());

	    if (filename != null)
	    {
	    	errorMessage.putExtra(FILENAME_EXTRA, filename);
	    }

		if (playlistId != null)
		{
	    	errorMessage.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}

	    broadcaster.sendBroadcast(errorMessage);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus loaderType = getStoredStatus(context);

		return (loaderType == PlaylistStatus.EXPANDING);
	}

	/**
	 * An EXPANDING status makes isLoading and isSaving true as well as isExpanding; all three read
	 * the stored status, not the live field.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus loaderType = getStoredStatus(context);

		return (loaderType == PlaylistStatus.LOADING || loaderType == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus loaderType = getStoredStatus(context);

		return (loaderType == PlaylistStatus.SAVING  || loaderType == PlaylistStatus.EXPANDING);
	}
	
    public ShoutcastradioPlaylistManager()
    {
        // The name is given to the IntentService worker thread.
        super("Shoutcastradio_1578673843_aa5efacdf9_69b778421a_PlaylistManager");
    }
    
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
    @Override
	public void onDestroy()
	{	
	 	// During a save the loader is left running so the write is not cut short; otherwise a
	 	// pending or running load is cancelled, and a pending or running expand always is.
	 	if (status != PlaylistStatus.SAVING)
	 	{
	 		if (loader != null && (loader.isPending() || loader.isRunning()))
	 		{
	 			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	 		}
	 	}

	 	if (expander != null && (expander.isPending() || expander.isRunning()))
	 	{
	 		expander.cancel();
	 	}
	 	
		super.onDestroy();
	}

    /**
     * Intents are handled on the worker thread one at a time, so a LOAD, EXPAND and SAVE never
     * overlap; each branch sets its in-progress status first.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
        	String action = intent.getAction();

        	if (ACTION_LOAD.equals(action))
        	{
        		setStatus(PlaylistStatus.LOADING);

        		String filename = intent.getStringExtra(FILENAME_EXTRA);
        		
        		// A missing extra gives a one-day limit: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        		long maxAgeMillis = intent.getLongExtra(MAX_AGE_EXTRA, 24 * 60 * 60 * 1000);

        		// An absent or empty filename fails at once with ERROR_LOADING, before any loader
        		// is created.
        		if (filename == null || "".equals(filename))
        		{
        			setStatus(PlaylistStatus.ERROR_LOADING);

        			broadcastError(filename, null);
                	
                	return;
        		}
        		
        		Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

    			// A cancel takes precedence, so a playlist that was already read is dropped and
    			// CANCELLED_LOADING is reported instead.
    			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
    			{
    				setStatus(PlaylistStatus.CANCELLED_LOADING);

    				broadcastError(filename, null);
    			}
    			else if (loadedPlaylist != null)
    			{	     	     	   	    
    	     	    Intent broadcast = new Intent();
    	     	    broadcast.setAction(ACTION_PLAYLIST_LOADED);
    	     	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

    	     	    // currentPlaylist is set before AudioService is told and before the broadcast,
    	     	    // so receivers that call getCurrentPlaylist get the new playlist.
    	     	    currentPlaylist = loadedPlaylist;

    	     	    AudioService.onPlaylistLoaded(loadedPlaylist);

    	     	    broadcast.putExtra(FILENAME_EXTRA, filename);
    	     	    broadcast.putExtra(PLAYLIST_ID_EXTRA, loadedPlaylist.id);

	                broadcaster.sendBroadcast(broadcast);   
    			}
    	 		else
    	 		{
                    Intent errorMessage = new Intent();
                    errorMessage.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    errorMessage.addCategory(Intent.CATEGORY_DEFAULT);

    	            // Here status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
    	            errorMessage.putExtra(STATUS_EXTRA, status.name());
    	            errorMessage.putExtra(FILENAME_EXTRA, filename);

                    broadcaster.sendBroadcast(errorMessage);
    	 		}
        	}
        	else if (ACTION_EXPAND.equals(action))
        	{
        		// Expands currentPlaylist with items from four string-array resources whose ids
        		// come in the intent, copying the original's folders and format.
        		setStatus(PlaylistStatus.EXPANDING);

        		String playlistId = null;
        		String filename = "";

        		// Taken into a local copy; the static field is replaced only after a successful
        		// expand.
        		Playlist originalPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
        		
                if (originalPlaylist != null)
                {
                	playlistId = originalPlaylist.id;

                	// The ids default to 0 when absent, and 0 is not a valid resource id, so
                	// getStringArray would throw Resources.NotFoundException; callers must set all
                	// four.
                	int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                	int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                	int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                	int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);

                	filename = intent.getStringExtra(FILENAME_EXTRA);

                	// Saving after the expand is honoured only when the filename is not empty; the
                	// flag itself defaults to false.
                	boolean saveAfterExpanding = (!"".equals(filename)
                			? intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false)
                			: false);

                	// A cancel received before the resources are read stops the expand here.
                	if (cancelled)
                	{
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                		broadcastError(null, playlistId);
                	}
	                else if (originalPlaylist != null)
	                {
	                	Resources resources = getResources();

	                	if (resources != null)
	                	{
	                		expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
	                		
	                		if (expander != null)
	                		{
	                			String[] filenames = resources.getStringArray(filesResId);
		                		String[] titles = resources.getStringArray(titlesResId);
		                		String[] descriptions = resources.getStringArray(descriptionsResId);
		                		String[] trackTypesStrings = resources.getStringArray(trackTypesResId);

		                		expander.baseFolder = originalPlaylist.baseFolder;
		                		expander.fileFolder = originalPlaylist.fileFolder;
		                		expander.imageFolder = originalPlaylist.imageFolder;
		                		expander.format = originalPlaylist.format;
		                		
		                		expandedPlaylist = expander.addItems(filenames, titles, descriptions, trackTypesStrings).build();
	                		}
	                	}
	                }

                	if (status == PlaylistStatus.CANCELLED_EXPANDING)
                	{
                		// Already reported when the cancel was seen above.
                	}
                	else if (expander != null && expander.isCancelled())
                	{
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                		broadcastError(null, playlistId);
                	}
                	else if (expandedPlaylist != null)
	                {
                		setStatus(PlaylistStatus.EXPANDED);

                		// AudioService receives the expanded playlist, before currentPlaylist is
                		// replaced.
                		AudioService.onPlaylistExpanded(expandedPlaylist);

                		   	    
                	     	Intent broadcast;

                	     	if (expandedPlaylist != null)
                	     	{
                	     	    broadcast = new Intent();
                	     	    broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                	     	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                	     	    currentPlaylist = expandedPlaylist;

                	     	    broadcast.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);

                                broadcaster.sendBroadcast(broadcast);   	     	    	
                	     	}

                	     	// The save runs after currentPlaylist and the listeners are updated,
                	     	// and it moves the status through SAVING to SAVED or ERROR_SAVING,
                	     	// replacing EXPANDED.
                	     	if (saveAfterExpanding)
                	     	{
                	     		savePlaylist(expandedPlaylist, filename);
                	     	}
	                }
	                else
	                {
                		// Reached when no expanded playlist was built, for example when
                		// getResources returned null.
                		setStatus(PlaylistStatus.ERROR_EXPANDING);

                		broadcastError(null, playlistId);
	                }
                }
                else
                {
	            	// Without a current playlist there is nothing to expand and no playlist id for
	            	// the error broadcast.
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);

                	broadcastError(null, null);
                }
        	}
        	else if (ACTION_SAVE.equals(action))
        	{
        		// SAVE writes whatever currentPlaylist holds when the request is handled, not when
        		// it was sent.
        		setStatus(PlaylistStatus.SAVING);

        		Playlist playlist = currentPlaylist;
        		String filenameToSave = intent.getStringExtra(FILENAME_EXTRA);
        		
        		savePlaylist(playlist, filenameToSave);
        	}
        	else if (ACTION_CANCEL.equals(action))
        	{
        		// Cancelling is handled in onStartCommand.
        	}
        }
    }
    
    /**
     * Runs on the main thread as each intent arrives, before the intent is queued for
     * onHandleIntent, so a CANCEL reaches the running request instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
	    	String action = intent.getAction();

	    	if (ACTION_CANCEL.equals(action))
	    	{
	    		cancelled = true;
	    		
	    		if (loader != null)
	    		{
	    			// The state is set directly; loadPlaylist and onHandleIntent see it through
	    			// isCancelled.
	    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    		}

	    		if (expander != null)
	    		{
	    			expander.cancel();
	    		}
    	 		
	    		// Stopping leads to onDestroy, which runs its own cancel checks on anything still
	    		// pending or running.
	    		stopSelf();
	    	}
        }
    	
        // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
