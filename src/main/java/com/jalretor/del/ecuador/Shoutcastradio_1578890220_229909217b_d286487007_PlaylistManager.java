/*
 * Runs playlist load, expand and save requests one intent at a time on an IntentService worker
 * thread, and reports each outcome as a local broadcast. Every step records a PlaylistStatus in
 * the status field and in SharedPreferences, so readStatus and the isLoading, isSaving and
 * isExpanding helpers can check progress from other components. The current playlist lives in a
 * static field: load and expand replace it, and save writes it out. Cancel requests are caught in
 * onStartCommand on the main thread so they can reach the loader or expander that is already
 * working, which is why those fields and the cancelled flag are volatile.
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

public class Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager
extends IntentService
{
	/**
	 * Process-wide current playlist. It is set after a successful load or expand, and ACTION_SAVE
	 * reads it. getPlaylist and setPlaylist expose it to other classes.
	 */
	private static Playlist sharedPlaylist;
	
	private LocalBroadcastManager broadcastManager;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by ACTION_CANCEL on the main thread. It is checked on the worker thread after a load
	 * finishes and before an expansion starts.
	 */
	private volatile boolean cancelled;
	/**
	 * These hold the running job so that onStartCommand and onDestroy can cancel it from the main
	 * thread while onHandleIntent is still inside it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private static final String TAG               = Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.class.getSimpleName();
	/**
	 * Also names the SharedPreferences file where the status is stored.
	 */
	private static final String PACKAGE_PATH      = "com.jalretor.del.ecuador.Shoutcastradio_1578890220_229909217b_d286487007.PlaylistManager";
	private static final String ACTION_PREFIX     = PACKAGE_PATH + ".";

	public  static final String ACTION_LOAD       = ACTION_PREFIX  + "action.LOAD";
	public  static final String ACTION_EXPAND     = ACTION_PREFIX  + "action.EXPAND";
	public  static final String ACTION_SAVE       = ACTION_PREFIX  + "action.SAVE";
	public  static final String ACTION_CANCEL     = ACTION_PREFIX  + "action.CANCEL";
	public  static final String ACTION_SAVED      = ACTION_PREFIX  + "broadcast.PLAYLIST_SAVED";
	public  static final String ACTION_ERROR      = ACTION_PREFIX  + "broadcast.ERROR";
	public  static final String ACTION_LOADED     = ACTION_PREFIX  + "broadcast.PLAYLIST_LOADED";
	public  static final String ACTION_NOT_LOADED = ACTION_PREFIX  + "broadcast.PLAYLIST_NOT_LOADED";
	public  static final String ACTION_EXPANDED   = ACTION_PREFIX  + "broadcast.PLAYLIST_EXPANDED";
	
	private static final String EXTRA_PREFIX                       = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	
	public  static final String EXTRA_FILENAME                     = EXTRA_PREFIX  + "FILENAME";
	public  static final String EXTRA_STATUS                       = EXTRA_PREFIX  + "STATUS";
	public  static final String EXTRA_PLAYLIST_ID                  = EXTRA_PREFIX  + "PLAYLIST_ID";
	public  static final String EXTRA_MAX_AGE_MILLISECS            = EXTRA_PREFIX  + "MAX_AGE_MILLISECS";
	public  static final String EXTRA_FILES_RES_ID                 = EXTRA_PREFIX  + "FILES_RES_ID";
	public  static final String EXTRA_TITLES_RES_ID                = EXTRA_PREFIX  + "TITLES_RES_ID";
	public  static final String EXTRA_DESCRIPTIONS_RES_ID          = EXTRA_PREFIX  + "DESCRIPTIONS_RES_ID";
	public  static final String EXTRA_TRACK_TYPES_RES_ID           = EXTRA_PREFIX  + "TRACK_TYPES_RES_ID";
	public  static final String EXTRA_SAVE_AFTER_EXPANDING         = EXTRA_PREFIX  + "SAVE_AFTER_EXPANDING";
	
	// 1-day, 24-hour, 24-hours, one-day, one day
	private static final long DEFAULT_MAX_AGE_MILLISEC = 1 * 24 * 60 * 60 * 1000;

	// The system instantiates the service through this no-argument constructor
	public Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager()
	{
		super(TAG);
	}

	/**
	 * Builds an explicit ACTION_LOAD intent for this service. A max age of 0 makes loadPlaylist
	 * accept the saved playlist however old it is.
	 */
	static Intent loadIntent(Context packageContext,
							 String filename)
	{
		Intent intent = new Intent(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.ACTION_LOAD, null,
				packageContext, Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.class);
		intent.putExtra(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	static Playlist getPlaylist()
	{
		return sharedPlaylist;
	}

	static void setPlaylist(Playlist playlist)
	{
		sharedPlaylist = playlist;
	}
	
	/**
	 * Updates the in-memory status, which broadcastError and the NOT_LOADED broadcast read, and
	 * persists it. Every status change in this class goes through here.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		this.saveStatus(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.STATUS_KEY, status);
	}

	private static final String STATUS_KEY = "STATUS";
	
	private void saveStatus(String extra, PlaylistStatus status)
	{
		SharedPreferences preferences = getSharedPreferences(PACKAGE_PATH, 0);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(extra, status.name());
				// commit writes synchronously, so a readStatus call right after this sees the new
				// value.
				editor.commit();
			}
		}		
	}

	/**
	 * Returns UNKNOWN when no status has been stored; otherwise it turns the stored enum name back
	 * into a value with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PACKAGE_PATH, 0);
		if (preferences != null && preferences.contains(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.STATUS_KEY))
			readStatus = PlaylistStatus.valueOf(preferences.getString(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		return readStatus;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Every broadcast this class sends goes through this manager, so the broadcasts stay
		// inside the app process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread before the intent is queued for onHandleIntent. This lets a cancel
	 * interrupt the job the worker is running now instead of waiting its turn.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.ACTION_CANCEL.equals(action))
			{
				cancelled = true;

				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				if (expander != null)
					expander.cancel();

				// The cancel intent is still passed to super below and gets queued, but
				// onHandleIntent ignores it.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{		
		// A save already in progress is left to finish when the status is SAVING. Otherwise a
		// loading or saving loader is cancelled, along with any running or pending expansion.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();

		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			// Handle load actions
			final String action = intent.getAction();
			// Status goes to LOADING first, and then loadPlaylist sets FRESH, STALE, NOT_FOUND or
			// ERROR_LOADING. If the loader is cancelled, the status stays LOADING and null comes
			// back, and the check below reports that as CANCELLED_LOADING.
			if (Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISEC);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAge);

				// Any of the three cancellation sources turns the result into CANCELLED_LOADING,
				// even when a playlist was loaded.
				if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
				{
					// A null playlist means NOT_FOUND, STALE or ERROR_LOADING; NOT_LOADED carries
					// whichever of these applies.
					if (playlist != null)
					{
						Intent broadcast;
						if (playlist != null)
						{
							broadcast = new Intent();				
							broadcast.setAction(ACTION_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before AudioService and receivers
							// are told, so a receiver that calls getPlaylist sees the new one.
							setPlaylist(playlist);
							AudioService.onPlaylistLoaded(playlist);
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
					else
					{
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, this.status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
				else
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}
			// Handle expand playlist actions
			else if (Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.ACTION_EXPAND.equals(action))
			{
				// Builds a new playlist from the shared one plus tracks taken from four
				// string-array resources named by the intent. It then publishes the result and can
				// also save it.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist originalPlaylist = sharedPlaylist;
				if (originalPlaylist != null)
				{
					Playlist expandedPlaylist = null;
					
					String originalPlaylistId = originalPlaylist.id;
					// All four resource ids must be supplied. With the default 0, getStringArray
					// throws Resources.NotFoundException.
					int filesResId = intent.getIntExtra(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.EXTRA_FILENAME);
					// Saving needs both the flag and a filename. A null filename passes this test,
					// but savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					}
					else if (originalPlaylist != null)
					{
						Resources resources = this.getResources();
						if (resources != null)
						{
							// Stored in the field before tracks are added, so a cancel that
							// arrives during addTracks or build can reach it.
							expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// Copies the metadata from the original; id and title came in
								// through the constructor.
								expander.annotation = originalPlaylist.annotation;
								expander.info = originalPlaylist.info;
								expander.creator = originalPlaylist.creator;
								expander.image = originalPlaylist.image;

								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel during addTracks or build wins over any result. Otherwise a null
					// result is reported as ERROR_EXPANDING.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(expandedPlaylist);

						Intent broadcast;
						if (expandedPlaylist != null)
						{
							broadcast = new Intent();
							broadcast.setAction(ACTION_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setPlaylist(expandedPlaylist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						
						// The save runs after the EXPANDED broadcast on the same worker thread, so
						// the status moves on to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				}
				else
				{
					// There is no shared playlist to expand, so the error carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			// Handle save playlist actions
			else if (Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current. A null one ends in ERROR_SAVING inside
				// savePlaylist.
				savePlaylist(getPlaylist(), filename);
			}
			else if (Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Sends the current status field, so each caller sets the failure status first. The filename
	 * and id are added only when they are non-null.
	 */
	private void broadcastError(String filename,
		   					    String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Returns the playlist only when it loaded, was not cancelled and is young enough; every other
	 * outcome returns null and the status records why. Example: with the default max age of
	 * 86,400,000 ms, a file stamped two hours ago has an age of 7,200,000 and is FRESH, and one
	 * stamped 25 hours ago has an age of 90,000,000 and is STALE. A timestamp in the future gives
	 * a negative age, which is STALE unless maxAgeMillis is 0 or less.
	 */
	private Playlist loadPlaylist(String filename,
			final long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before loading, so the time spent reading the file does not count toward
				// the age.
				final long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					final long loadedOnTimeMillis = loader.timestamp;
					long ageTimeMillis = currentTimeMillis - loadedOnTimeMillis;
					if (maxAgeMillis <= 0 || (ageTimeMillis >= 0 && ageTimeMillis <= maxAgeMillis))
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
				setStatus(PlaylistStatus.ERROR_LOADING);
				e.printStackTrace();
			}
		}
		
		return playlist;
	}
	
	/**
	 * Writes the playlist through a PlaylistLoader built around it, and keeps that loader in the
	 * field so onDestroy can see the save. A null playlist, or a null or empty filename, ends in
	 * ERROR_SAVING without touching storage.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null)
		{
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e)
			{
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				e.printStackTrace();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.ACTION_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	public static String getActionPrefix()
	{
		return Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.ACTION_PREFIX;
	}

	// true if status indicates the expanding is being performed
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	// true if status indicates the loading is being performed
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as loading too.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	// true if status indicates the saving is being performed
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = Shoutcastradio_1578890220_229909217b_d286487007_PlaylistManager.readStatus(contextWrapper);
		// EXPANDING also counts as saving here, as it does in isLoading.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
