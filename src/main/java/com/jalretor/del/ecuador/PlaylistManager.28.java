/*
 * Runs playlist work on the IntentService worker thread: load, expand and save requests arrive as
 * intents and are handled one at a time, while a cancel request is acted on at once in
 * onStartCommand. Each step records a PlaylistStatus both in the status field and in private
 * shared preferences, so other components can poll it through readStatus and the is... helpers.
 * Results go out as local broadcasts carrying the filename, playlist id or status name. The static
 * lastPlaylist links the steps: loading sets it, expanding reads and replaces it, and saving
 * writes it to a file.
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

public class PlaylistManager extends IntentService
{
	/**
	 * Every action and broadcast name starts with this prefix; the extras use a separate
	 * namespace.
	 */
	static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579151222_3378c7601b_9bd7695527.PlaylistManager.";
	/**
	 * Name of the private preferences file, which holds a single entry keyed by STATUS_PREFIX.
	 */
	static final String PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579151222_3378c7601b_9bd7695527.PlaylistManager";
	static final String ACTION_LOAD = PREFIX + "action.LOAD";
	static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String ACTION_SAVE = PREFIX + "action.SAVE";
	static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	static final String STATUS_PREFIX = "STATUS";
	// one day
	static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Set by a cancel request in onStartCommand on the main thread and read by the worker thread,
	 * hence volatile. Nothing in this class resets it, so later loads or expansions handled by the
	 * same instance report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value given to setStatus; the broadcasts read it to fill EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * The current loader and expander are kept in fields so onStartCommand and onDestroy can
	 * cancel them from another thread. savePlaylist also puts its own loader here.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Being static, it outlives each service instance; loads, expansions, saves and the accessors
	 * below all share it.
	 */
	private static Playlist lastPlaylist;

	/**
	 * A missing key gives UNKNOWN; valueOf throws IllegalArgumentException if the stored string is
	 * not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences playlistPreferences = context.getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);

		if(playlistPreferences != null)
		{
			if(playlistPreferences.contains(STATUS_PREFIX))
				result = PlaylistStatus.valueOf(
						playlistPreferences.getString(STATUS_PREFIX, PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * These checks read the stored preference rather than an instance field, so any component
	 * holding a ContextWrapper can use them.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.EXPANDING);
	}

	public static String getPrefix()
	{
		return PREFIX;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file that loads is
	 * accepted however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent result = new Intent(ACTION_LOAD, null, context,
								   PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return result;
	}

	static Playlist getLastPlaylist()
	{
		return lastPlaylist;
	}

	static void setLastPlaylist(Playlist playlist)
	{
		lastPlaylist = playlist;
	}

	public PlaylistManager()
	{
		// The name is given to the IntentService worker thread.
		super("Shoutcastradio_1579151222_3378c7601b_9bd7695527_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			
			if(ACTION_LOAD.equals(action))
			{
				// LOADING is stored before the filename is checked, so polling components see the
				// work as started at once.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Intents without this extra get one day; createLoadIntent always sends 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if((filename == null) || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{					
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation overrides the load result, even a successful one: the playlist
					// is dropped and CANCELLED_LOADING is broadcast instead.
					if(cancelled || ((loader != null) && loader.isCancelled()) ||
					   ((expander != null) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// Null means loadPlaylist set STALE, NOT_FOUND or ERROR_LOADING, or left
						// LOADING if the loader was cancelled. That status goes out in
						// EXTRA_STATUS.
						if(loadedPlaylist != null)
						{
							if(loadedPlaylist != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// lastPlaylist and AudioService are both updated before the loaded
								// broadcast is sent.
								lastPlaylist = loadedPlaylist;
								AudioService.onPlaylistLoaded(loadedPlaylist);

								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);

							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion always starts from lastPlaylist, so a load or setLastPlaylist must
				// have provided a playlist first.
				Playlist loadedPlaylist = lastPlaylist;
				String errorID = null;

				if(loadedPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					errorID = loadedPlaylist.id;
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename is null and passes the empty check, so saving is tried
					// and ends in ERROR_SAVING inside savePlaylist; an empty name skips saving.
					boolean saveAfterExpanding =
						!"".equals(saveFilename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist;

					// A cancel that came before expanding is reported here, and the status check
					// below keeps it from being reported twice.
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, errorID);
						expandedPlaylist = null;
					}
					else
						expandedPlaylist = expandPlaylist(loadedPlaylist, filesResID, titlesResID,
														  descriptionsResID, trackTypesResID);

					if(status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// already reported before expanding
					}
					else if((expander != null) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, errorID);
					}
					else if(expandedPlaylist != null)
					{
						// AudioService gets the expanded playlist. lastPlaylist is replaced only
						// afterwards.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if(expandedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							lastPlaylist = expandedPlaylist;

							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// Saving runs within the same intent, so the stored status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if(saveAfterExpanding)
							savePlaylist(expandedPlaylist, saveFilename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, errorID);
					}
				}
			}
			else if(ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever lastPlaylist holds at this moment; a null playlist or a missing
				// filename ends in ERROR_SAVING.
				Playlist playlistToSave = lastPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlistToSave, filename);
			}
			else if(ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent startIntent, int flags, int startId)
	{
		int result = 0;

		// IntentService queues intents for the worker, so a cancel is handled here on the main
		// thread, ahead of the queue. The intent still goes to super and later reaches
		// onHandleIntent, where it does nothing.
		if((startIntent != null) && ACTION_CANCEL.equals(startIntent.getAction()))
		{
			cancelled = true;

			if(loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

			if(expander != null)
				expander.cancel();

			stopSelf();
		}
		
		result = super.onStartCommand(startIntent, flags, startId);
		
		return result;
	}

	@Override
	public void onDestroy()
	{
		// A loader that is saving is left to finish, while a pending or running expander is always
		// cancelled.
		if((status != PlaylistStatus.SAVING) && (loader != null) &&
		   (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist loadedPlaylist = null;
		long fileDate;
		
		// The loader is stored in the field before load runs, so a cancel from onStartCommand can
		// reach it meanwhile.
		loader = new Playlist.PlaylistLoader();
		if(loader != null)
		{
			try
			{
				long currentTime = System.currentTimeMillis();

				loader.load(this, filename);
				// A cancelled load leaves the status at LOADING and returns null; the caller then
				// sees the cancelled loader and reports CANCELLED_LOADING.
				if(loader.isCancelled())
					;
				else if(loader.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				else
				{
					fileDate = loader.timestamp;

					// Age is measured from a time taken before loading. With maxAgeMillis 86400000
					// and a file timestamp 90000000 ms before that time, the age exceeds the limit
					// and gives STALE. A future timestamp gives a negative age and is also STALE.
					// A max age of 0 or less skips the check.
					long loadAge = currentTime - fileDate;

					if((maxAgeMillis > 0) && ((loadAge < 0) || (loadAge > maxAgeMillis)))
						setStatus(PlaylistStatus.STALE);
					else
					{
						loadedPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	private Playlist expandPlaylist(Playlist playlist, int filesResID,
									int titlesResID, int descriptionsResID, int trackTypesResID)
	{
		String[] files = null;
		String[] titles = null;
		String[] descriptions = null;
		String[] trackTypes = null;
		Resources resources = null;
		Playlist expandedPlaylist = null;

		if(playlist != null)
		{
			resources = getResources();
			if(resources != null)
			{
				// The expander is stored in the field before expand runs, so a cancel can reach
				// it. It takes the source playlist's id and title, then its creator, annotation,
				// info and image.
				expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
				if(expander != null)
				{
					files = resources.getStringArray(filesResID);
					titles = resources.getStringArray(titlesResID);
					descriptions = resources.getStringArray(descriptionsResID);
					trackTypes = resources.getStringArray(trackTypesResID);

					expander.creator = playlist.creator;
					expander.annotation = playlist.annotation;
					expander.info = playlist.info;
					expander.image = playlist.image;
					expandedPlaylist = expander.expand(files, titles, descriptions,
													   trackTypes).getPlaylist();
				}
			}
		}

		return expandedPlaylist;
	}

	/**
	 * Reports exactly one outcome: SAVED with a saved broadcast, or ERROR_SAVING with an error
	 * broadcast when the playlist or filename is missing or writing throws IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			// This replaces the loader field, so a later cancel acts on the save loader; onDestroy
			// leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null)
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the field and the stored preference in step: broadcasts report the field, and
	 * readStatus returns the preference.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatus(STATUS_PREFIX, status);
	}

	private void putStatus(String statusName, PlaylistStatus status)
	{
		SharedPreferences playlistPreferences =
			this.getSharedPreferences(PREFERENCES_NAME,
									  PlaylistManager.MODE_PRIVATE);
		if(playlistPreferences != null)
		{
			SharedPreferences.Editor editor = playlistPreferences.edit();
			if(editor != null)
			{
				editor.putString(statusName, status.name());
				// commit writes synchronously, so the new status is stored before setStatus
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Each error broadcast carries the current status name, which tells receivers which step
	 * failed or was cancelled. Filename and playlist id are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if(filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if(playlistID != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Unlike the error broadcast, this one carries no status.
	 */
	private void broadcastSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);

		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
