/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a playlist file and keeps it
 * only if it is recent enough, EXPAND rebuilds the current playlist from string-array resources,
 * and SAVE writes the current playlist to a file. Each job is picked by the shared prefix plus an
 * action suffix, and its result goes out as a local broadcast named by the prefix plus a broadcast
 * suffix. Every status change is also written to SharedPreferences, so the static is-helpers can
 * check progress from any context. The static current playlist links the jobs: LOAD and EXPAND set
 * it, and EXPAND and SAVE read it.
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
 * This IntentService loads, expands and saves the playlist in a background thread
 * so that it doesn't block the UI thread while reading and writing the playlist file. 
 */
public class Shoutcastradio_1579212714_ef4933c309_ea0a8f8c08_PlaylistManager extends IntentService
{

	// Current playlist, shared by all instances of this service
	private static Playlist currentPlaylist;

	// The status of the current playlist
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Playlist loader
	private volatile Playlist.PlaylistLoader loader;

	// Playlist expander
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set in onCreate and used by every broadcast method, so no broadcast can be sent before
	 * onCreate has run.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread by
	 * onHandleIntent, hence volatile; the LOAD branch checks it after loading and the EXPAND
	 * branch checks it before expanding.
	 */
	private volatile boolean cancelled;
	
	// Get the broadcast action prefix as a static string
	public static String getActionPrefix()
	{
		// Callers and receivers add "action.LOAD", "action.EXPAND", "action.SAVE" or
		// "action.CANCEL" to build requests and "broadcast.*" suffixes to match results, so they
		// must use this exact prefix.
		return "com.jalretor.del.ecuador.Shoutcastradio_1579212714_ef4933c309_ea0a8f8c08.PlaylistManager.";
	}

	public Shoutcastradio_1579212714_ef4933c309_ea0a8f8c08_PlaylistManager()
	{
		super("Shoutcastradio_1579212714_ef4933c309_ea0a8f8c08_PlaylistManager");
	}

	// Builds an intent that loads the given playlist file whatever its age
	static Intent createLoadIntent(Context context, String filename)
	{
		// The explicit class makes this a request to this service, and a MAX_AGE of 0 overrides
		// the 24-hour default because loadPlaylist accepts any file when the age limit is zero or
		// less.
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1579212714_ef4933c309_ea0a8f8c08_PlaylistManager.class);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * The STATUS extra comes from the status field, so callers call setStatus first; a null
	 * filename or id leaves that extra out, and receivers see it as missing.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) 
		{
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) 
		{
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String trackName) 
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", trackName);
		broadcastManager.sendBroadcast(intent);
	}

	private void writeStatus(String key, PlaylistStatus status)
	{
		// commit writes synchronously, so a readStatus call made right after this returns sees the
		// new value.
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579212714_ef4933c309_ea0a8f8c08.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus newStatus)
	{
		// The field feeds the STATUS extra of the error and not-loaded broadcasts, and the stored
		// copy serves readStatus.
		status = newStatus;
		// Persist the status so that other components can read it with readStatus
		writeStatus("STATUS", newStatus);
	}
	
	/**
	 * EXPANDING counts as loading here as well.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) 
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) 
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) 
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) 
	{
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579212714_ef4933c309_ea0a8f8c08.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			// A missing key yields UNKNOWN; a stored string that is not a PlaylistStatus name
			// makes valueOf throw IllegalArgumentException.
			playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	/**
	 * Set the current playlist
	 * @param p Playlist
	 */
	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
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
		// While a save is running the loader is left alone, so destroying the service does not
		// mark the save cancelled; the expander is cancelled in every case.
		if (this.status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isLoading() || loader.isSaving())) 
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) 
		{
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
			// CANCEL is handled here on the main thread because onHandleIntent takes one intent at
			// a time, so a CANCEL waiting in the queue would only be seen after the running job
			// had finished.
			if ((getActionPrefix() + "action.CANCEL").equals(action)) 
			{
				cancelled = true;
				if (loader != null) 
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) 
				{
					expander.cancel();
				}
				// Stop the service
				stopSelf();
			}
		}
		// The intent, CANCEL included, is still queued for onHandleIntent, whose CANCEL branch
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a 
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// 86400000 ms is 24 hours, used when the intent carries no age extra.
				final long maxFileAge = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxFileAge);
					// Cancellation is checked after loadPlaylist returns, so a cancelled load is
					// reported as CANCELLED_LOADING even when a playlist was read.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) 
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} 
					else 
					{
						if (playlist != null)
						{						
							// Status stays at FRESH, as set by loadPlaylist; loading sends no
							// separate loaded status.
							broadcastPlaylistLoaded(playlist, filename);
						}
						else
						{								
							// Tell listeners that no playlist was loaded and why
							broadcastPlaylistNotLoaded(filename);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}												
			}
			else if ((getActionPrefix() + "action.EXPAND").equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist original = Shoutcastradio_1579212714_ef4933c309_ea0a8f8c08_PlaylistManager.getCurrentPlaylist();
				if (original != null) 
				{
					Playlist playlist = null;
					String playlistId = original.id;				
					// Each resource ID defaults to 0 when its extra is absent; 0 is not a valid
					// resource ID, and getStringArray throws Resources.NotFoundException for it.
					int filesId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
					int namesId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeIds = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
					// Only an empty filename disables saving here; a null one passes, and
					// savePlaylist then reports ERROR_SAVING for it.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						return;
					} 
					else if (original != null) 
					{
						playlist = expandPlaylist(original, filesId, namesId, descriptionsId, trackTypeIds);
					}
					if (expander != null && expander.isCancelled()) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} 
					else if (playlist != null) 
					{
						// Order matters: AudioService gets the expanded playlist before
						// broadcastPlaylistExpanded makes it current.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);

						broadcastPlaylistExpanded(playlist);	
						if (saveAfterExpanding) 
						{
							// Save the expanded playlist
							savePlaylist(playlist, filename);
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
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ((getActionPrefix() + "action.SAVE").equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				Playlist playlist = Shoutcastradio_1579212714_ef4933c309_ea0a8f8c08_PlaylistManager.getCurrentPlaylist();
				// A null current playlist or missing filename ends in ERROR_SAVING inside
				// savePlaylist.
				savePlaylist(playlist, filename);
			}
			else if ((getActionPrefix() + "action.CANCEL").equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename) 
	{
		// Any missing input skips the save and falls through to ERROR_SAVING below.
		if (playlist != null && filename != null && !"".equals(filename)) 
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) return;
			try 
			{
				// Success returns early, so exactly one of PLAYLIST_SAVED or ERROR carries the
				// result; an IOException falls through to ERROR_SAVING.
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

	// Load the playlist file unless it is older than maxFileAge;
	// a maxFileAge of zero or less accepts a file of any age
	private Playlist loadPlaylist(String filename, long maxFileAge)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) 
		{
			try 
			{
				// Time is taken before the load starts, so the file age is measured from the start
				// of the request.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load leaves the status at LOADING and returns null; a failed one sets
				// ERROR_LOADING.
				if (loader.isCancelled()) 
				{
					// Loading was cancelled
				}
				else if (loader.hasFailed())
				{
					// Loading failed
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					// Example: now 100000 and timestamp 40000 give age 60000, which is fresh under
					// the 86400000 default; a timestamp after now gives a negative age, which is
					// stale unless maxFileAge is zero or less.
					long fileAge = now - loader.timestamp;
					if (maxFileAge <= 0 || (fileAge >= 0 && fileAge <= maxFileAge))
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			} 
			catch (FileNotFoundException fnfe) 
			{
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException ioe) 
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private Playlist expandPlaylist(Playlist original, int filesId, int namesId, int descriptionsId, int trackTypeIds)
	{
		Playlist playlist = null;
		Resources res = getResources();
		if(res == null) return playlist;		
		expander = new Playlist.PlaylistExpander(original.id, original.title);
		if (expander != null) 
		{
			String[] files = res.getStringArray(filesId);
			String[] names = res.getStringArray(namesId);
			String[] descriptions = res.getStringArray(descriptionsId);
			String[] trackTypes = res.getStringArray(trackTypeIds);
			// Metadata is copied from the original so the expanded playlist keeps its date,
			// locale, format and size estimate; only the tracks come from the resources.
			expander.lastUpdated = original.lastUpdated;
			expander.locale = original.locale;
			expander.format = original.format;
			expander.bytesEstimated = original.bytesEstimated;
			playlist = expander.addTracks(files, names, descriptions, trackTypes).build();
		}
		return playlist;
	}					

	private void broadcastPlaylistLoaded(Playlist playlist, String fileName) 
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// AudioService is told about the playlist before it becomes current and before
			// listeners get the broadcast.
			AudioService.onPlaylistLoaded(playlist);
			currentPlaylist = playlist;
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String fileName) 
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers can tell STALE, NOT_FOUND, ERROR_LOADING or a cancelled LOADING apart through
		// this extra.
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS",  status.name());
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist p) 
	{
		if (p != null)
		{
			Intent intent = new Intent();
			intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The current playlist is replaced before the broadcast, so a receiver calling
			// getCurrentPlaylist gets the expanded one.
			currentPlaylist = p;
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", p.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
}
