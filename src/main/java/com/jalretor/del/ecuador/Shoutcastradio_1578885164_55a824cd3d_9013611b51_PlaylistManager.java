/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Every step records a PlaylistStatus in the volatile
 * field and also in private SharedPreferences, so the static isLoading-style checks can read
 * progress from any context without a service instance. A loaded or expanded playlist is handed to
 * AudioService and kept in the static currentPlaylist, which later EXPAND and SAVE requests work
 * from, so a load must succeed before they have anything to use. Cancel requests skip the queue in
 * onStartCommand and mark the live loader and expander as cancelled.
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

public class Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager extends IntentService {
	
	public Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager() {
		super("Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager");
	}
	
	/**
	 * Each action and broadcast name is this prefix plus a suffix, for example ACTION_LOAD ends in
	 * "action.LOAD"; callers can build the same names from it.
	 */
	public static String getActionPrefix()
	{
		return "com.jalretor.del.ecuador.Shoutcastradio_1578885164_55a824cd3d_9013611b51.PlaylistManager.";
	}
	
	private final static String PREFERENCES_FILENAME = "com.jalretor.del.ecuador.Shoutcastradio_1578885164_55a824cd3d_9013611b51.PlaylistManager";
	
	final private static String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	final private static String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	final private static String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	final private static String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	
	final private static String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	final private static String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	final private static String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	final private static String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	final private static String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	// Extras use a shorter prefix than actions and broadcasts.
	final private static String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	final private static String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	final private static String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	final private static String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	final private static String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final private static String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final private static String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	final private static String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	final private static String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * This is a key in the preferences file, not an intent extra: putStatus writes the status
	 * under it and readStatus reads it back.
	 */
	final private static String EXTRA_STATUS_KEY = "STATUS";
    
	/**
	 * The worker thread writes this and onDestroy reads it on the main thread, hence volatile; the
	 * SharedPreferences copy mirrors it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced for each load or save; onStartCommand and onDestroy set its state to CANCELLED from
	 * the main thread while the worker may still be using it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel request; checked after loading and before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives a single service instance; EXPAND and SAVE work on whatever the last
	 * successful load or expand stored here.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	
	static Playlist getCurrentPlaylist()
	{
		return Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Builds a LOAD request for filename with a maximum age of 0, which
	 * loadPlaylistFromExistingLoader treats as no age limit, so any stored copy is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * With no stored status the result is UNKNOWN; a stored value goes through
	 * PlaylistStatus.valueOf, so it must be an enum constant name, as putStatus writes it via
	 * name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(EXTRA_STATUS_KEY))
		{
			return PlaylistStatus.valueOf(preferences.getString(EXTRA_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		} 
		else 
		{
			return defaultStatus;
		}
	}
	
	/**
	 * EXPANDING counts as loading as well as expanding, so isLoading and isSavingOrExpanding both
	 * return true during an expand.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * commit() writes synchronously, so a readStatus call made right after it sees the new value.
	 */
	private void putStatus(String key, PlaylistStatus status)
    {
    	SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
		if (preferences !=  null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
	            editor.commit();
			}
		}
    }
	
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatus(EXTRA_STATUS_KEY, status);
	}
	
	/**
	 * Carries the current status name so receivers can tell which failure occurred; filename and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The request is timestamped before loader.load, so the age check measures from when loading
	 * began. FileNotFoundException maps to NOT_FOUND and any other IOException to ERROR_LOADING; a
	 * null result means no usable playlist, with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try 
			{
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				return loadPlaylistFromExistingLoader(now, maxAgeMillis);
			} 
			catch (FileNotFoundException e) 
			{
				setStatus(PlaylistStatus.NOT_FOUND);
				return null;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
		}
		return null;
	}
	
	private Playlist loadPlaylistFromExistingLoader(long loadingStartTime, long maxAgeMillis)
	{
		// A cancelled loader returns null and leaves the status as it was; a failed one sets
		// ERROR_LOADING.
		if (loader != null && !loader.isCancelled() && !loader.hasFailed())
		{
			// Age of the stored data. For example, a start of 10,000 ms and loader.timestamp of
			// 4,000 ms give 6,000 ms, which passes an 86,400,000 ms limit and yields FRESH. A
			// negative age (timestamp after start) or one above the limit yields STALE, unless
			// maxAgeMillis is 0 or less, which accepts any age.
			long elapsedMillis = loadingStartTime - loader.timestamp;
			if (maxAgeMillis <= 0 || elapsedMillis >= 0 && elapsedMillis <= maxAgeMillis)
			{
				Playlist playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				return playlist;
			}
			else
			{
				setStatus(PlaylistStatus.STALE);
			}
		}
		else if (loader != null && loader.hasFailed())
		{
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}
	
	/**
	 * Requires a playlist and a non-empty filename. Success sets SAVED, sends the saved broadcast
	 * and returns early; invalid arguments or an IOException fall through to ERROR_SAVING and an
	 * error broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		
		if (playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
	    	if (loader == null)
			{
				return;
			}
			try 
			{
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				return;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	private void broadcastPlaylistSaved(String fileName)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
	
	@Override
	public void onDestroy() 
	{
		// A save in progress is left running; otherwise a loader that is loading or saving is
		// marked CANCELLED, and a pending or running expander is cancelled.
		if (this.status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isLoading() || loader.isSaving())) 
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
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests are handled here so that they also take effect while a task is running on the worker thread.
		if (intent != null && Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.ACTION_CANCEL.equals(intent.getAction()))
		{
			// This runs on the main thread while onHandleIntent may still be working; the worker
			// sees these changes through the volatile fields.
			cancelled = true;
			if (loader != null) 
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) expander.cancel();
			stopSelf();
		}
		// The cancel intent is still passed to super, so it is also queued and later reaches the
		// empty CANCEL branch in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	protected void onHandleIntent(Intent workIntent) 
	{
		if (workIntent != null)
		{
			String action = workIntent.getAction();
			if (Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.ACTION_LOAD.equals(action))
			{
				// LOADING is stored before the extras are read, so status checks report progress
				// at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = workIntent.getStringExtra(Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.EXTRA_FILENAME);
				// Without a max-age extra the limit is 24 hours: 1000*60*60*24 = 86,400,000 ms.
				long stalenessLimitMilliSecs = workIntent.getLongExtra(Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if (filename != null && !"".equals(filename))
				{
					final Playlist playlist = loadPlaylist(filename, stalenessLimitMilliSecs);
					// Cancellation wins over a returned playlist: a cancel that arrives during the
					// load reports CANCELLED_LOADING even if loading finished.
					if (cancelled	|| (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} 
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// AudioService is notified before currentPlaylist is replaced and
							// before the LOADED broadcast with filename and playlist id goes out.
							AudioService.onPlaylistLoaded(playlist);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// NOT_LOADED carries the status loadPlaylist left, such as NOT_FOUND,
						// STALE or ERROR_LOADING, so receivers can tell why.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					// A null or empty filename is reported as a loading error without creating a
					// loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			else if (Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.ACTION_EXPAND.equals(action)) 
			{
				// Expanding rebuilds the current playlist from four parallel string arrays in
				// resources, named by resource-id extras that default to 0.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.currentPlaylist;
				if (playlist != null)
				{
					String playlistId = playlist.id;
					int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; otherwise the SAVE_AFTER_EXPANDING extra
					// decides.
					final boolean saveAfterExpanding = !"".equals(filename) && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} 
					else if (playlist != null)
					{
						final Resources resources = getResources();
						if (resources != null)
						{
							// The expander takes the id and title when constructed; author, genre,
							// description and image URL are copied from the current playlist
							// before the tracks are added and build() runs.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null)
							{
								final String [] files = resources.getStringArray(filesResId);
								final String [] titles = resources.getStringArray(titlesResId);
								final String [] descriptions = resources.getStringArray(descriptionsResId);
								final String [] trackTypes = resources.getStringArray(trackTypesResId);
								expander.author = playlist.author;
								expander.genre = playlist.genre;
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that arrived during expansion overrides a built playlist; a null
					// result without cancellation is reported as ERROR_EXPANDING.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} 
					else if (expandedPlaylist != null)
					{
						// On success the expanded playlist goes to AudioService, replaces
						// currentPlaylist and is broadcast by id. It is then saved if requested,
						// which moves status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding)
						{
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
					// There is no loaded playlist to expand, so the error broadcast has neither
					// filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.ACTION_SAVE.equals(action)) {
				// Saves currentPlaylist under the filename extra; savePlaylist reports the
				// outcome.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.currentPlaylist;
				String filename = workIntent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (Shoutcastradio_1578885164_55a824cd3d_9013611b51_PlaylistManager.ACTION_CANCEL.equals(action)) 
			{
				// Handled in onStartCommand() so that it also takes effect while another task is in progress.
			}
		}
	}

}
