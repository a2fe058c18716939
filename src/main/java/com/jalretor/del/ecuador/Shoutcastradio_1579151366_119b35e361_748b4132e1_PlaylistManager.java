package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles load, expand and save intents one at a time on the IntentService worker thread. Each
 * status is kept in a field and also copied into shared preferences, so the static status queries
 * work from components that hold no instance.
 */
public class Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager extends IntentService
{
	/**
	 * Static so the playlist outlives this service instance. Load and expand replace it, and save
	 * writes whichever was set last.
	 */
	private static Playlist currentPlaylist;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * The volatile fields are written by onStartCommand and onDestroy on the main thread while a
	 * handler runs on the worker thread, so a cancel is seen without locking.
	 */
	private volatile PlaylistStatus status;

	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;
	
	private volatile boolean cancelled;

	public Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager()
	{
		super("Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager");

		this.status = PlaylistStatus.UNKNOWN;
	}

	static Intent createLoadIntent(Context context, String filename)
	{
		// A max age of 0 switches off the expiry check in loadPlaylist, so a playlist loaded
		// through this intent is never reported STALE.
		Intent intent = new Intent(getActionPrefix() + ACTION_LOAD, null, context, Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PREFIX + EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist result = null;
		this.loader = new Playlist.PlaylistLoader();

		if (this.loader != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				this.loader.load(this, filename);

				// Do not proceed if the loader has either been cancelled or stopped.
				if (this.loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if ((this.loader.isCancelled()) || (this.loader.hasFailed()))
					return result;

				// Despite the name, this is the age of the saved file: saved 90,000 ms before now
				// gives 90,000. A negative age means the stored time lies in the future and is
				// treated as expired.
				final long savedMillisSinceEpoch = now - this.loader.timestamp;

				// Has the playlist expired?
				if ((maxAge > 0) && ((savedMillisSinceEpoch < 0) || (savedMillisSinceEpoch > maxAge)))
				{
					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					result = this.loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			catch (FileNotFoundException ex)
			{
				// FileNotFoundException must stay ahead of IOException, its superclass, or a
				// missing file would be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Reads the playlist status from the private shared preference item identified by PREFS_NAME.
	 * @param contextWrapper The ContextWrapper object that will be used to access the shared preference item identified by PREFS_NAME.
	 * @return The status or PlaylistStatus.UNKNOWN if the status could not be read from the shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (sharedPreferences != null)
		{
			// The stored value must be a PlaylistStatus constant name, as saveStatus writes it;
			// valueOf throws on any other string.
			if (sharedPreferences.contains(STATUS_KEY))
				result = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * One day: 1000 × 60 × 60 × 24 = 86,400,000 ms. It is used only when a load intent carries no
	 * max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = (1000L * 60 * 60 * 24);

	public static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579151366_119b35e361_748b4132e1.PlaylistManager";

	private static final String STATUS_KEY = "STATUS";

	
	public static String getActionPrefix()
	{
		return ("com.jalretor.del.ecuador.Shoutcastradio_1579151366_119b35e361_748b4132e1.PlaylistManager.");
	}

	private static final String ACTION_LOAD = "action.LOAD";

	private static final String ACTION_EXPAND = "action.EXPAND";

	private static final String ACTION_SAVE = "action.SAVE";

	private static final String ACTION_CANCEL = "action.CANCEL";

	/**
	 * Extras use this prefix, which differs from getActionPrefix(). Senders and handlers must both
	 * build keys with it, or the extras read back as null or defaults.
	 */
	public static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

	private static final String EXTRA_FILENAME = "extra.FILENAME";

	private static final String EXTRA_MAX_AGE_MILLISECS = "extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_STATUS = "extra.STATUS";

	private static final String EXTRA_PLAYLIST_ID = "extra.PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID = "extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = "extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = "extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "extra.SAVE_AFTER_EXPANDING";

	private static final String PLAYLIST_SAVED = "PLAYLIST_SAVED";

	private static final String PLAYLIST_LOADED = "PLAYLIST_LOADED";

	private static final String PLAYLIST_NOT_LOADED = "PLAYLIST_NOT_LOADED";

	private static final String PLAYLIST_EXPANDED = "PLAYLIST_EXPANDED";

	private static final String ERROR = "ERROR";
	
	/**
	 * Every broadcast built below carries CATEGORY_DEFAULT and keys its extras with EXTRA_PREFIX.
	 */
	public static final String BROADCAST_ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579151366_119b35e361_748b4132e1.PlaylistManager.broadcast.";

	public static final String BROADCAST_PLAYLIST_SAVED = (BROADCAST_ACTION_PREFIX + PLAYLIST_SAVED);

	public static final String BROADCAST_PLAYLIST_LOADED = (BROADCAST_ACTION_PREFIX + PLAYLIST_LOADED);

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = (BROADCAST_ACTION_PREFIX + PLAYLIST_NOT_LOADED);
	
	public static final String BROADCAST_PLAYLIST_EXPANDED = (BROADCAST_ACTION_PREFIX + PLAYLIST_EXPANDED);
	  
	public static final String BROADCAST_ERROR = (BROADCAST_ACTION_PREFIX + ERROR);

	static void setCurrentPlaylist(Playlist value)
	{
		currentPlaylist = value;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean saved = false;

		// Ensure that the playlist is valid and that a valid filename has been provided.
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			// onDestroy checks for SAVING and leaves the loader alone while it is set.
			setStatus(PlaylistStatus.SAVING);			
			
			// The loader field doubles as the writer, so a cancel from onStartCommand reaches it
			// as well.
			this.loader = new Playlist.PlaylistLoader(playlist);

			if (this.loader != null)
			{
				try
				{
					this.loader.save(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					
					// Sent only once writeFile has returned without throwing.
					broadcastPlaylistSaved(filename);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();	
				}		
			}			
		}

		// Every path that did not write, including an IOException, ends with ERROR_SAVING and an
		// error broadcast.
		if (!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the playlist status to newStatus, and stores newStatus in the private shared preference item identified by PREFS_NAME.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		// The field feeds onDestroy and the EXTRA_STATUS of broadcasts. The preference copy feeds
		// readStatus for callers without this instance.
		this.status = newStatus;
		saveStatus(STATUS_KEY, newStatus);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.EXTRA_PREFIX + EXTRA_FILENAME, filename);		

		broadcastManager.sendBroadcast(intent);	
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();							
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// any broadcast that follows it.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell the kind of failure from this status name, for example ERROR_SAVING or
		// CANCELLED_EXPANDING.
		intent.putExtra(Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.EXTRA_PREFIX + EXTRA_STATUS, status.name());

		if (filename != null)
			intent.putExtra(Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.EXTRA_PREFIX + EXTRA_FILENAME, filename);		

		if (playlistId != null)
			intent.putExtra(Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.EXTRA_PREFIX + EXTRA_PLAYLIST_ID, playlistId);		

		broadcastManager.sendBroadcast(intent);	
	}

	static Playlist getCurrentPlaylist()
	{
		return (currentPlaylist);
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true if the playlist is either being loaded or expanded.
	 * @param contextWrapper The ContextWrapper object to use to access the private shared preferences item identified by PREFS_NAME.
	 * @return True if the playlist is loading or expanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Returns true if the playlist is either being saved or expanded.
	 * @param contextWrapper The ContextWrapper object that will be used to access the private shared preference item identified by PREFS_NAME.
	 * @return True if the playlist is being saved or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Every broadcast uses this manager, so it must be set before any intent is handled.
		// IntentService calls onCreate first.
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);	
	}

	@Override
	public void onDestroy()
	{
		/*
		 * If the playlist manager service is asked to stop and the PlaylistManager has been loading
		 * the playlist, stop it.  Do not take this action if the playlist is being saved.
		 */
		if ((this.status != PlaylistStatus.SAVING) && (loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) 
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
			this.expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			// The cancel action has no branch here because onStartCommand handles it. Unknown
			// actions are ignored.
			if ((getActionPrefix() + ACTION_LOAD).equals(action))
				handleActionLoad(intent);
			else if ((getActionPrefix() + ACTION_EXPAND).equals(action))
				handleActionExpand(intent);
			else if ((getActionPrefix() + ACTION_SAVE).equals(action))
				handleActionSave(intent);	
		}
	}

	/**
	 * Loads a playlist from the file specified by the EXTRA_FILENAME field of the intent.
	 * @param intent The intent whose EXTRA_FILENAME field contains the file name of the
	 * playlist to be loaded.
	 */
	private void handleActionLoad(Intent intent)
	{	
		// LOADING is stored before the filename is checked, so a bad filename goes from LOADING to
		// ERROR_LOADING.
		setStatus(PlaylistStatus.LOADING);

		final String filename = intent.getStringExtra(EXTRA_PREFIX + EXTRA_FILENAME);
		// A missing extra means one day. createLoadIntent sends 0, which disables expiry.
		final long maxAge = (intent.getLongExtra(EXTRA_PREFIX + EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS));

		if ((filename != null) && (!"".equals(filename)))
		{
			Playlist loadedPlaylist = loadPlaylist(filename, maxAge);

			// Checked before the null test so that a cancelled read reports CANCELLED_LOADING
			// instead of PLAYLIST_NOT_LOADED.
			if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);				
			}
			else if (loadedPlaylist == null)
			{
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status is whatever loadPlaylist left, such as STALE, NOT_FOUND or
				// ERROR_LOADING.
				broadcastIntent.putExtra(Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.EXTRA_PREFIX + EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.EXTRA_PREFIX + EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);			
			}
			else if (loadedPlaylist != null)
			{
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Hand the loaded playlist to the audio service.
				AudioService.onPlaylistLoaded(loadedPlaylist);
				// Set before broadcasting so a receiver calling getCurrentPlaylist gets this
				// playlist.
				Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.setCurrentPlaylist(loadedPlaylist);				
				broadcastIntent.putExtra(Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.EXTRA_PREFIX + EXTRA_FILENAME, filename);
				broadcastIntent.putExtra(Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.EXTRA_PREFIX + EXTRA_PLAYLIST_ID, loadedPlaylist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
			}	
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);					
		}
	}	

	/**
	 * Saves the current playlist to the file named by intent.getStringExtra(EXTRA_PREFIX + EXTRA_FILENAME).
	 * @param intent The intent whose EXTRA_FILENAME field contains the target file name.
	 */
	private void handleActionSave(Intent intent)
	{
		// Saves the static current playlist, the last one loaded or expanded. With none,
		// savePlaylist reports ERROR_SAVING.
		setStatus(PlaylistStatus.SAVING);

		final String filename = intent.getStringExtra(EXTRA_PREFIX + EXTRA_FILENAME);
		savePlaylist(currentPlaylist, filename);
	}

	private void handleActionExpand(Intent intent)
	{
		setStatus(PlaylistStatus.EXPANDING);

		final Playlist sourcePlaylist = getCurrentPlaylist();		

		// Without a current playlist there is nothing to expand.
		if (sourcePlaylist == null)
		{
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}

		String sourcePlaylistId = (sourcePlaylist != null) ? sourcePlaylist.id : null;

		Playlist targetPlaylist = null;
		// A missing id defaults to 0, which getStringArray rejects with
		// Resources.NotFoundException, so all four arrays must be supplied.
		final int filesResId = intent.getIntExtra(EXTRA_PREFIX + EXTRA_FILES_RES_ID, 0);
		final int titlesResId = intent.getIntExtra(EXTRA_PREFIX + EXTRA_TITLES_RES_ID, 0);
		final int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + EXTRA_DESCRIPTIONS_RES_ID, 0);
		final int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + EXTRA_TRACK_TYPES_RES_ID, 0);
		final String targetFilename = intent.getStringExtra(EXTRA_PREFIX + EXTRA_FILENAME);
		// An empty filename turns saving off. A null filename with the flag set reaches
		// savePlaylist and ends as ERROR_SAVING.
		final boolean saveAfterExpanding = (!"".equals(targetFilename)) && (intent.getBooleanExtra(EXTRA_PREFIX + EXTRA_SAVE_AFTER_EXPANDING, false));

		/*
		 * If a cancel request has been received, the playlist expansion should immediately stop and the playlist
		 * manager service should broadcast an error message.
		 */
		if (this.cancelled)
		{
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, sourcePlaylistId);
			return;
		}
		else if (sourcePlaylist != null)
		{
			Resources resources = getResources();

			if (resources != null)
			{
				this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);

				if (this.expander != null)
				{
					String[] filenames = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources.getStringArray(descriptionsResId);
					String[] trackTypes = resources.getStringArray(trackTypesResId);        			
					this.expander.description = sourcePlaylist.description;
					this.expander.category = sourcePlaylist.category;
					this.expander.genre = sourcePlaylist.genre;
					this.expander.country = sourcePlaylist.country;
					targetPlaylist = this.expander.addTracks(filenames, titles, descriptions, trackTypes).build();
				}
			}
		}

		/*
		 * If the expansion has been cancelled, the playlist manager service should broadcast an error message.
		 */
		if ((this.expander != null) && (this.expander.isCancelled()))
		{
			// Cancellation wins even if build() returned a playlist.
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, sourcePlaylistId);
		}
		else if (targetPlaylist != null)
		{
			setStatus(PlaylistStatus.EXPANDED);

			AudioService.onPlaylistExpanded(targetPlaylist);

			if (targetPlaylist != null)
			{
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Replaced before broadcasting so receivers see the expanded playlist as current.
				Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.setCurrentPlaylist(targetPlaylist);
				broadcastIntent.putExtra(Shoutcastradio_1579151366_119b35e361_748b4132e1_PlaylistManager.EXTRA_PREFIX + EXTRA_PLAYLIST_ID, targetPlaylist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
			}

			if (saveAfterExpanding)
				savePlaylist(targetPlaylist, targetFilename);
		}		
		else
		{
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, sourcePlaylistId);
		}   		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{	
		// This runs on the main thread, so a cancel takes effect while a handler is still working
		// on the worker thread.
		if ((intent != null) && (getActionPrefix() + ACTION_CANCEL).equals(intent.getAction()))
		{
			// This flag is never reset in this class, so every later load or expand in this
			// service instance reports as cancelled.
			this.cancelled = true;

			if (this.loader != null)				
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

			if (this.expander != null)				
				this.expander.cancel();				
			
			stopSelf();
		}
		
		// The cancel intent is still passed on and queued, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);			
	}	
}
