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
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, while
 * onStartCommand and onDestroy run on the main thread. Status is kept in a field and also
 * persisted, so other components can read it through readStatus.
 */
public class PlaylistManager extends IntentService
{
	// Intent actions (appended to getActionPrefix())
	private static final String ACTION_LOAD = "action.LOAD";
	private static final String ACTION_SAVE = "action.SAVE";
	private static final String ACTION_EXPAND = "action.EXPAND";
	private static final String ACTION_CANCEL = "action.CANCEL";

	// Intent broadcast actions (appended to getActionPrefix())
	static final String BROADCAST_LOADED = "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_SAVED = "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_ERROR = "broadcast.ERROR";

	// Intent extra parameters
	static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

	// preferences holding the current status
	private static final String PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578949329_63527e03f1_68d9a623a1.PlaylistManager";
	private static final String SAVE_STATUS_PREFERENCE_KEY = "STATUS";
	
	/**
	 * Static so the playlist outlives this service instance, which stops once its queue is empty.
	 * Shared through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the main thread cancels these in onStartCommand and onDestroy while the
	 * worker thread assigns and runs them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and never reset in this instance, so every later load or
	 * expansion in it reports cancellation.
	 */
	private volatile boolean cancelled = false;
	
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Every action and broadcast name is this prefix plus a suffix; senders and receivers must
	 * build the same full string.
	 */
	public static String getActionPrefix()
	{
		return "com.jalretor.del.ecuador.Shoutcastradio_1578949329_63527e03f1_68d9a623a1.PlaylistManager.";
	}
	
	/**
	 * Generates an Intent to load a playlist into a PlaylistManager Service
	 * 
	 * @param context context to use for generating the Intent
	 * @param playlistFileName filename to read playlist from
	 * @return the Intent
	 */
	static Intent buildLoadIntent(Context context, String playlistFileName)
	{
		final Intent intent = new Intent(getActionPrefix() + PlaylistManager.ACTION_LOAD, null, context, PlaylistManager.class);
    	intent.putExtra(PlaylistManager.EXTRA_FILENAME, playlistFileName);
    	// 0 turns off the age check in loadPlaylist. Leaving the extra out gives the one-day
    	// default instead.
    	intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L); // 0 = never
    	return intent;		
	}

	public PlaylistManager()
	{
        super("Shoutcastradio_1578949329_63527e03f1_68d9a623a1_PlaylistManager");
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish, but an expansion is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) // don't cancel if saving
		{
			if (loader != null)
			{
				if (loader.isRunning() || loader.isPending()) // currently loading playlist
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		
		if (expander != null)
		{
			if (expander.isRunning() || expander.isPending()) // currently expanding playlist
				expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	if (intent != null)
    	{
    		final String action = intent.getAction();
    		
    		// Handled here because onHandleIntent would only see the cancel after the running load
    		// or expansion finished.
    		if ((getActionPrefix() + ACTION_CANCEL).equals(action))
    		{
    			// user cancelled, the flag is checked before results are broadcast
    			cancelled = true;
    			
    			if (loader != null) 
    				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
    			if (expander != null) 
    				expander.cancel();
    			stopSelf(); // stop this service
    		}
    	}
    	
        // The cancel intent is still queued and reaches onHandleIntent, where it matches no branch
        // and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			
			// the cancel action is handled in onStartCommand()
	    	if ((getActionPrefix() + ACTION_LOAD).equals(action))
	    	{
	    		// Status is set before the work starts so isLoading and similar checks report it
	    		// while it runs.
	    		setStatus(PlaylistStatus.LOADING);
	    		handleActionLoad(intent);
	    	} else if ((getActionPrefix() + ACTION_EXPAND).equals(action)) {
	    		setStatus(PlaylistStatus.EXPANDING);
	    		handleActionExpand(intent);
	    	} else if ((getActionPrefix() + ACTION_SAVE).equals(action)) {
	    		setStatus(PlaylistStatus.SAVING);
	    		handleActionSave(intent);
	    	}
		}
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		final Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(getActionPrefix() + BROADCAST_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	// The current status tells receivers which step failed, e.g. ERROR_SAVING or
    	// CANCELLED_LOADING.
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name()); // send error status
    	if (filename != null)
    		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	if (playlistId != null)
    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Load playlist specified by its filename (parameter EXTRA_FILENAME from intent Extra)
	 * Will only load playlist if the file is as fresh as specified by parameter EXTRA_MAX_AGE_MILLISECS
	 * 
	 * @param intent intent holding the filename and maximum age
	 */
	private void handleActionLoad(Intent intent)
	{
		final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
		// default interval of 1 day after which an online playlist will be refreshed
		final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
		
		if ((playlistFileName == null) || "".equals(playlistFileName))
		{
			setStatus(PlaylistStatus.ERROR_LOADING);
    		broadcastError(playlistFileName, null);
			return;
		}
		
		final Playlist playlist = loadPlaylist(playlistFileName, maxAgeMillis);
		
    	// only if we have not issued a cancel of loading or expanding should we broadcast the result
		// N.B. this means that the playlist is loaded, but then cancelled...so it can't be played
		if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
		{
    		setStatus(PlaylistStatus.CANCELLED_LOADING);
    		broadcastError(playlistFileName, null);
		} else {
			if (playlist != null) 
			{
				if (playlist != null) 
				{					
					// the playlist did load OK
					final Intent broadcastIntent = new Intent();
			    	broadcastIntent.setAction(getActionPrefix() + BROADCAST_LOADED);
			    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    	// currentPlaylist is replaced only on a load that succeeded and was not
			    	// cancelled.
			    	PlaylistManager.currentPlaylist = playlist;
			    	// AudioService is told here, once the load has not been cancelled.
			    	AudioService.onPlaylistLoaded(playlist);
			    	broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
			    	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			    	localBroadcastManager.sendBroadcast(broadcastIntent);
				}
			} else {
	    		// the playlist did not load, so let's fire off an intent about it!
				final Intent broadcastIntent = new Intent();
		    	broadcastIntent.setAction(
		    			PlaylistManager.getActionPrefix() + 
		    			PlaylistManager.BROADCAST_NOT_LOADED);
		    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		    	broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		    	localBroadcastManager.sendBroadcast(broadcastIntent);
			}
		}
	}
	
	/**
	 * @param filename file to read the playlist from
	 * @param maxAgeMillis maximum age of the file, 0 or less for any age
	 * @return the loaded playlist, or null if it is stale, cancelled or could not be read
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		
		// Replacing the field lets a cancel or onDestroy reach the loader that is currently
		// running.
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
		{
			return null;
		}
		
		try
		{
			// Age is taken from before the load, so time spent loading does not count toward it.
			long begin = System.currentTimeMillis();
			loader.load(this, filename);

			if (loader.isCancelled() || loader.isTimedOut()) // user cancelled or timed out loading
			{
				if (loader.isTimedOut())
					setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}

			final long age = begin - loader.lastUpdated;

			// With maxAgeMillis 86,400,000, a file updated 90,000,000 ms before begin is stale. A
			// negative age (timestamp after begin) is stale too. A value of 0 or less skips the
			// check.
			if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
			{
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			playlist = loader.parse(this);
			
			setStatus(PlaylistStatus.FRESH);
			
			return playlist;
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		} 
		
		return null;
	}
	
	/**
	 * Writes a playlist to a file
	 * @param playlist playlist to save
	 * @param playlistFileName filename of playlist to save
	 */
	private void savePlaylist(Playlist playlist, String playlistFileName)
	{
		if ((playlist == null) || (playlistFileName == null) || ("".equals(playlistFileName)))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		// The loader field is reused for saving. A cancel intent marks it cancelled, but onDestroy
		// leaves it alone while SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
		{
			return;
		}

		try 
		{
			loader.save(this, playlistFileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(playlistFileName);
		} catch (IOException e) {
			e.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(playlistFileName, null);
		}
	}
	
	/**
	 * Saves the current playlist to the file named in the intent.
	 * @param intent intent holding the filename
	 */
	private void handleActionSave(Intent intent)
	{
		final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME); 
		// A null current playlist ends in ERROR_SAVING and an error broadcast.
		savePlaylist(getCurrentPlaylist(), playlistFileName);
	}
	
	/**
	 * Expands the current playlist with the string array resources named in the intent
	 * and optionally saves the result.
	 * @param intent intent holding the resource ids, filename and save flag
	 */
	private void handleActionExpand(Intent intent)
	{
		// get current playlist
		final Playlist playlist = PlaylistManager.currentPlaylist;
		if (playlist == null)
		{
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}
		// Kept so error broadcasts still name the playlist after currentPlaylist changes.
		final String lastPlaylistId = playlist.id;
		// Missing ids default to 0, which is not a valid resource id, so all four must be
		// supplied.
		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		String saveAfterExpanding = intent.getStringExtra(EXTRA_FILENAME);
		// A null filename passes this test. savePlaylist then rejects it with ERROR_SAVING.
		boolean save = (!"".equals(saveAfterExpanding)) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
		Resources r = null;
		String[] files = null;
		String[] titles = null;
		String[] descriptions = null;
		String[] trackTypes = null;
		Playlist expanded = null;
		
		// Covers a cancel that arrived before expansion began.
		if (cancelled)
		{
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id);
			return;
		} else if (playlist != null && (r = getResources()) != null) 
		{
			expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			
			if (expander != null)
			{
				files = r.getStringArray(filesResId);
				titles = r.getStringArray(titlesResId);
				descriptions = r.getStringArray(descriptionsResId);
				trackTypes = r.getStringArray(trackTypesResId);
	
				// piggyback playlist information onto expander
				expander.creator = playlist.creator;
				expander.location = playlist.location;
				expander.annotation = playlist.annotation;
				expander.info = playlist.info;
	
				// start the expansion process
				expanded = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
			}
		}
		
		// A cancel during expansion discards any result.
		if (expander != null)
		{
			if (expander.isCancelled()) // cancelled process
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, lastPlaylistId);
				return;
			}
		}
		
		if (expanded != null)
		{
			setStatus(PlaylistStatus.EXPANDED);

			AudioService.onPlaylistExpanded(expanded);
			if (expanded != null)
			{
				final Intent broadcastIntent = new Intent();
		    	broadcastIntent.setAction(getActionPrefix() + BROADCAST_EXPANDED);
		    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	PlaylistManager.currentPlaylist = expanded;
		    	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
		    	localBroadcastManager.sendBroadcast(broadcastIntent);
			}
			// The save runs after the EXPANDED broadcast, so receivers see EXPANDED and then SAVED
			// or an error.
			if (save) 
				savePlaylist(expanded, saveAfterExpanding);
		} else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, lastPlaylistId);
		}
	}
	
	/**
	 * Null until a load succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Will broadcast a message to the receiving fragment that the playlist has been saved
	 */
	private void broadcastPlaylistSaved(String filename)
	{
		final Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(getActionPrefix() + BROADCAST_SAVED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
    	localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * These read the persisted status, so they work without the service running. A value from a
	 * run that never finished stays until the next setStatus.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		// Expanding counts as loading.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences p = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (p != null)
		{
	    	if (p.contains(SAVE_STATUS_PREFERENCE_KEY)) 
	    		result = PlaylistStatus.valueOf(p.getString(SAVE_STATUS_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name()));
		}
    	return result;
	}
	
	private void setStatus(PlaylistStatus newStatus)
	{
		// The field is set first so broadcasts built afterwards carry the same value.
		status = newStatus;
		saveStatus(SAVE_STATUS_PREFERENCE_KEY, status);
	}

	private void saveStatus(String key, PlaylistStatus status)
	{		
		final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
}
