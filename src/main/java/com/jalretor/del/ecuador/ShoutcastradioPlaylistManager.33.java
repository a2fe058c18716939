/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Each step records a PlaylistStatus both
 * in a volatile field and in a private preferences file, so the static readStatus helpers can
 * answer from any context while work runs. A loaded or expanded playlist is kept in a static field
 * for getCurrentPlaylist and is also handed to AudioService. Cancel requests act at once:
 * onStartCommand flags the running loader or expander, and onHandleIntent checks those flags after
 * the work returns.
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
	 * Shared prefix for both the request actions and the broadcast actions; getActionPrefix
	 * returns it to callers.
	 */
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579218086_9848c305cd_3b45a66833.PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/**
	 * Preferences file that holds the latest status under PREF_KEY_STATUS; saveStatus writes it
	 * and readStatus reads it.
	 */
	private static final String PREFERENCES_FILE = "com.jalretor.del.ecuador.Shoutcastradio_1579218086_9848c305cd_3b45a66833.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so the playlist outlives each service instance and stays readable through
	 * getCurrentPlaylist after the service stops, for as long as the process lives.
	 */
	private static Playlist lastPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	
	public ShoutcastradioPlaylistManager()
	{
		super("Shoutcastradio_1579218086_9848c305cd_3b45a66833_PlaylistManager");
	}
	
	/**
	 * Builds a load request with a max age of 0, which loadPlaylist treats as no age limit.
	 * Without this extra, onHandleIntent would fall back to one day.
	 */
	static Intent loadIntent(Context context, String fileName)
	{
		Intent intent = new Intent(ShoutcastradioPlaylistManager.ACTION_LOAD, null, context,
								   ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Returns null when the file is missing, unreadable or older than maxAge, setting NOT_FOUND,
	 * ERROR_LOADING or STALE. If the loader reports an error, it returns null with ERROR_LOADING;
	 * if it reports cancel, it returns null and leaves the status as it was.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge)
	{
		Playlist playlist = null;
		
		PlaylistStatus errorStatus;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The age is measured from the moment before reading starts, not from when the
				// read finishes.
				long startTime = System.currentTimeMillis();
				
				loader.loadFromFile(this, fileName);
				
				if (!loader.isCancelled() && !loader.isError())
				{
					long playlistAge = startTime - loader.lastModified;
					// Example: with maxAge 86400000 and a file modified two hours before
					// startTime, playlistAge is 7200000, so the playlist is taken as FRESH. A file
					// dated after startTime gives a negative age and counts as STALE unless maxAge
					// is 0 or less.
					if (maxAge <= 0 || playlistAge >= 0 && playlistAge <= maxAge)
					{
						playlist = loader.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);	// File not loaded because it is too old.
				}
				else if (loader.isError())
					setStatus(PlaylistStatus.ERROR_LOADING);
				
				// When the loader was cancelled, neither branch above runs, so the status stays
				// LOADING and onHandleIntent turns it into CANCELLED_LOADING.
				return playlist;
			}
			catch (FileNotFoundException e)
			{
				errorStatus = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			
			// Reached only after an exception, because normal completion returns above.
			setStatus(errorStatus);
		}
		
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. Otherwise the stored enum name is turned
	 * back into a PlaylistStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, 0);
		if (preferences != null && preferences.contains(PREF_KEY_STATUS))
			status = PlaylistStatus.valueOf(preferences.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		lastPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist through a PlaylistLoader that wraps it. A null playlist, a null or empty
	 * file name, or an IOException each end in ERROR_SAVING and an error broadcast; success sends
	 * BROADCAST_PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		boolean success = false;
		
		if (playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			
			// Storing it in the shared loader field lets onStartCommand reach it as well, while
			// onDestroy leaves it alone as long as the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.saveToFile(this, fileName);
					
					setStatus(PlaylistStatus.SAVED);
					
					success = true;
					
					broadcastPlaylistSaved(fileName);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		if (!success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(fileName, null);
		}
	}
	
	/**
	 * Each status change is committed to preferences synchronously, so the static is* helpers see
	 * it as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		saveStatus(PREF_KEY_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE, 0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The current status name goes with every error, so EXTRA_STATUS shows which step failed. The
	 * file name and playlist id are added only when they are known.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (fileName != null)
			intent.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, fileName);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return lastPlaylist;
	}
	
	/**
	 * These helpers read the persisted status rather than the instance field, so they need no
	 * reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A loader still loading or parsing is marked CANCELLED. While SAVING the loader is
		// skipped, because savePlaylist puts its writing loader in the same field.
		if (this.status != PlaylistStatus.SAVING && this.loader != null)
		{
			//	If the loader is in state LOADING or PARSING, set its state to CANCELLED.
			if (this.loader.isLoading() || this.loader.isParsing())
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null)
			if (this.expander.isPreparing() || this.expander.isExpanding())
				this.expander.cancel();
		
		super.onDestroy();
	}
	
	/**
	 * Dispatches on the intent action. Each working branch first sets LOADING, EXPANDING or
	 * SAVING, so the static helpers report it before any work starts.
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
				
				String fileName = intent.getStringExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME);
				// The default of 86400000 ms, one day, applies only when the extra is absent;
				// loadIntent always supplies 0.
				long maxAge = intent.getLongExtra(ShoutcastradioPlaylistManager.EXTRA_MAX_AGE_MILLISECS,
												  86400000L);
				if (fileName == null || "".equals(fileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(fileName, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(fileName, maxAge);
					
					// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
					// even if loadPlaylist returned a playlist.
					if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(fileName, null);
					}
					else if (playlist == null)
					{
						// A null playlist without cancellation carries the status that
						// loadPlaylist set, such as NOT_FOUND, STALE or ERROR_LOADING, in
						// EXTRA_STATUS.
						Intent intentBroadcast = new Intent();
						intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						intentBroadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_STATUS, this.status.name());
						intentBroadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, fileName);
						
						this.broadcastManager.sendBroadcast(intentBroadcast);
					}
					else if (playlist != null)
					{
						Intent intentBroadcast = new Intent();
						intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The playlist is stored and handed to AudioService before the broadcast
						// goes out, so receivers can already fetch it with getCurrentPlaylist.
						setCurrentPlaylist(playlist);
						AudioService.playlistLoaded(playlist);
						intentBroadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, fileName);
						intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						this.broadcastManager.sendBroadcast(intentBroadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist current = getCurrentPlaylist();
				if (current != null)
				{
					// The id is read before expansion, so every later error broadcast names the
					// playlist that was asked to expand.
					String playlistId = current.id;
					
					// Each resource id defaults to 0 when its extra is missing. The four ids name
					// string arrays that are passed together to addTracks.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test, and savePlaylist then reports
					// ERROR_SAVING after the expansion.
					boolean save = !"".equals(fileName) &&
								   intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist playlist = null;
					// A cancel that arrived before this point stops here, before any resources are
					// read.
					if (this.cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, current.id);
						
						return;
					}
					else
					{
						//	Expand the current playlist
						Resources res = getResources();
						if (res != null)
						{
							// The expander starts from the current playlist's id and name and
							// copies its author, genre, description and language before tracks are
							// added.
							expander = new Playlist.PlaylistExpander(current.id, current.name);
							if (expander != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								expander.author = current.author;
								expander.genre = current.genre;
								expander.description = current.description;
								expander.language = current.language;
								
								playlist = expander.addTracks(files, titles,
														      descriptions,
														      trackTypes).toPlaylist();
							}
						}
					}
					
					// Checked again after expansion because onStartCommand can cancel the expander
					// while addTracks runs. A cancelled result is dropped without being stored or
					// broadcast.
					if (this.expander != null && this.expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
						
						return;
					}
					
					if (playlist != null)	//	Expand successful
					{
						// The expanded playlist replaces the current one and reaches AudioService
						// before any save, so a failed save leaves the expansion in place. The
						// status then moves from EXPANDED to SAVING and on to SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.playlistExpanded(playlist);
						
						if (playlist != null)
						{
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							this.broadcastManager.sendBroadcast(intentBroadcast);
						}
						
						//	If it was requested, save the expanded playlist now.
						if (save)
							savePlaylist(playlist, fileName);
					}
					else			//	Expand failed
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistId);
					}
				}
				else //	No playlist loaded
				{
					// With no loaded playlist there is nothing to expand, so the error carries
					// neither a file name nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// SAVING is set here and again inside savePlaylist. With no current playlist,
				// savePlaylist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist playlist = getCurrentPlaylist();
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				//	Cancelling is handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Runs on the main thread for each start request, before the intent is queued, which lets a
	 * cancel reach work already running in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// The flag is read at the cancellation checks in onHandleIntent after loading
				// returns and before expanding starts.
				this.cancelled = true;
				
				if (this.loader != null)
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (this.expander != null)
					this.expander.cancel();
				
				// The cancel intent is still passed on to super.onStartCommand afterwards, and its
				// branch in onHandleIntent does nothing.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
