/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A load reads a named file through
 * PlaylistLoader, rejects it when it is older than a maximum age, and stores the result in the
 * static current playlist. An expand builds a new playlist from that current one plus string-array
 * resources, and a save writes the current playlist to a file. Each step records a PlaylistStatus
 * both in a field and in private SharedPreferences, which the static status checks read. A cancel
 * request is handled in onStartCommand on the calling thread: it flags the loader and expander,
 * which the worker thread checks once loading or expanding returns.
 */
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1579060422_681a962f09_f7e5edbc7a_PlaylistManager extends IntentService
{
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions are sent through LocalBroadcastManager, so only receivers registered in
	 * this process get them.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys shared by request intents and result broadcasts; EXTRA_STATUS carries a
	 * PlaylistStatus name.
	 */
	static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Callers outside this class cannot set this key. createLoadIntent puts 0 here, and an intent
	 * without it falls back to one day in onHandleIntent.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Name of the SharedPreferences file that holds the last status under KEY_STATUS; getPrefix
	 * appends a dot to it.
	 */
	private static final String PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	
    /**
     * Static, so it outlives each service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist; the expand action reads it as its source.
     */
    private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy on the main thread flag the loader and
	 * expander while onHandleIntent runs them on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a cancel request and never reset in this class, so it stays true for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Last status set by setStatus; broadcastError and the not-loaded broadcast copy its name into
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1579060422_681a962f09_f7e5edbc7a_PlaylistManager() 
	{
		super("Shoutcastradio_1579060422_681a962f09_f7e5edbc7a_PlaylistManager");
	}
	
	/**
	 * Builds a load request for filename with a max age of 0, so the file is accepted however old
	 * it is.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
	    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579060422_681a962f09_f7e5edbc7a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns the playlist only when the load neither failed nor was cancelled and the file is
	 * young enough. Otherwise it returns null with the status saying why, except for a cancelled
	 * load, which leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) 
	{
		Playlist playlist = null;
		this.loader = new PlaylistLoader();
		if (loader != null)
		{
			try 
			{
				long startTime = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					// Age runs from the loader's timestamp to the start of this load. With the
					// one-day default of 86,400,000 ms, an age of 90,000,000 ms gives STALE and an
					// age of 3,600,000 ms gives FRESH.
					long age = startTime - loader.timestamp;
									
					// A maxAge of 0 or less skips the check. A negative age, meaning a timestamp
					// after startTime, counts as stale whenever maxAge is positive.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge))
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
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
		return playlist;
	}
	
	/**
	 * Writes playlist to filename and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
	 * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast carrying
	 * the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			this.loader = new PlaylistLoader(playlist);
			if (loader == null)
			{
				return;
			}
			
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
	 * The status is written with commit, which is synchronous, so readStatus in another component
	 * sees it as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus(KEY_STATUS, newStatus);
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() 
	{
		// While the status is SAVING the loader is not flagged, so a save in progress is not
		// marked cancelled; an active expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING)
		{
			if (this.loader != null && (loader.isPending() || loader.isRunning()))
			{
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.expander != null && (expander.isPending() || expander.isRunning()))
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
			// Requests run one after another on the worker thread, so a later load, expand or save
			// waits until the current one returns.
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is 24 h = 86,400,000 ms; createLoadIntent sets 0
				// instead.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// A load counts as cancelled if the service flag is set or either helper was
					// marked cancelled, even when a playlist came back. It then ends with
					// CANCELLED_LOADING instead of a result broadcast.
					if (!cancelled && (this.loader == null || !loader.isCancelled()) && (this.expander == null || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored and handed to AudioService before the
							// broadcast, so receivers can already fetch it.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(loadedIntent);
						}
						else
						{
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status sent here is whatever loadPlaylist set, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);		
							broadcastManager.sendBroadcast(notLoadedIntent);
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
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expanding needs a playlist already stored by a successful load or by
				// setCurrentPlaylist; without one it ends in ERROR_EXPANDING with no ids.
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null)
				{
					final String sourcePlaylistId = sourcePlaylist.id;
					boolean saveAfterExpanding = false;
					
					// Missing resource ids default to 0, which is not a valid resource id, so
					// getStringArray below would throw.
					final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);											
					final int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so with the save flag set the request
					// still reaches savePlaylist, which then reports ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
					{
						saveAfterExpanding = true;
					}
					
					Playlist playlist;
					// A cancel that arrived before this point stops the expand before any
					// resources are read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);		
						broadcastError(null, sourcePlaylist.id);
						playlist = null;
						return;
					}
					else
					{	
						final Resources resources = getResources();
						if (resources != null)
						{
							this.expander = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
							if (expander != null)
							{
								final String[] files = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descriptions = resources.getStringArray(descriptionsId);
								final String[] typeStrings = resources.getStringArray(typesId);
								
								// The new playlist copies the source's title, annotation, creator
								// and image, and the tracks are added from the four arrays.
								expander.title = sourcePlaylist.title;
								expander.annotation = sourcePlaylist.annotation;
								expander.creator = sourcePlaylist.creator;
								expander.image = sourcePlaylist.image;
								
								playlist = expander.addTracks(files, titles, descriptions, typeStrings).build();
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
					
					// Cancellation is checked before the result, so a playlist built while a
					// cancel arrived is discarded.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);	
						broadcastError(null, sourcePlaylistId);
					}
					else if (playlist != null)
					{					
						setStatus(PlaylistStatus.EXPANDED);	
						// The service is given the expanded playlist. currentPlaylist is set to it
						// before the broadcast, so receivers that call getCurrentPlaylist see the
						// new playlist.
						AudioService.onPlaylistExpanded(playlist);
						
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(expandedIntent);
						
						// Saving runs in the same request after the expanded broadcast, so
						// receivers get EXPANDED before SAVED or ERROR.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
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
				// The status reads SAVING from here even if savePlaylist then rejects its inputs
				// and switches it to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));				
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Runs on the main thread before the intent is queued, so a cancel takes effect while an
		// earlier request is still busy on the worker thread instead of waiting behind it.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;	
				if (loader != null)
				{
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// The cancel intent is still passed to super below, and onHandleIntent ignores it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Copies the current status into EXTRA_STATUS, so callers set the status first; filename and
	 * playlistId are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) 
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename) 
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	public static String getPrefix()
	{
		return PREFERENCES_NAME + ".";
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * These checks read the stored status rather than a field, so any ContextWrapper can call them
	 * without a service instance.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as saving.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	private void saveStatus(String key, PlaylistStatus value) 
	{
		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				editor.commit();
	        }
		}
    }
	
	/**
	 * Returns UNKNOWN when no status was ever stored. A stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(KEY_STATUS))
		{
			final String playlistStatusName = settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			playlistStatus = PlaylistStatus.valueOf(playlistStatusName);
		}
        return playlistStatus;
	}
}
