/*
 * Runs playlist load, save and expand jobs one at a time on an IntentService worker thread, and
 * reports each outcome as a local broadcast. Every step records a PlaylistStatus both in the
 * volatile status field and in private SharedPreferences under "STATUS", so other components can
 * call isLoading, isSaving or isExpanding without binding to the service. The in-memory playlist
 * lives in the static currentPlaylist: a successful load or expand replaces it, and a save writes
 * it out. A CANCEL intent is acted on at once in onStartCommand, on the main thread, by setting
 * flags that the worker checks after a load or expand finishes.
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

public class Shoutcastradio_1579146665_13939a6979_c7af1fb77c_PlaylistManager extends IntentService
{
	
	/**
	 * Preferences file holding the last status; the static readers and storeStatus must both use
	 * this same name to see each other's value.
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager";
	
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcast actions are sent through LocalBroadcastManager, so only receivers registered in
	 * this process get them; each carries CATEGORY_DEFAULT.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys used both by incoming service intents and by outgoing broadcasts; EXTRA_STATUS
	 * holds a PlaylistStatus name.
	 */
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static so the playlist outlives this service instance, which is destroyed once its queue
	 * drains; other classes reach it through the accessors below.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
	 * nothing resets it, so it stays set for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The loader and expander of the job in progress, kept so that onStartCommand and onDestroy
	 * can cancel them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Mirrors the stored status; the broadcast helpers copy its name into EXTRA_STATUS, so
	 * setStatus must run before each broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Shoutcastradio_1579146665_13939a6979_c7af1fb77c_PlaylistManager()
	{
		super("Shoutcastradio_1579146665_13939a6979_c7af1fb77c_PlaylistManager");
	}
	
	/**
	 * Shared start of every ACTION_ and BROADCAST_ string here, letting a receiver recognise this
	 * service's intents by prefix.
	 */
	public static String getActionPrefix()
	{
		return "com.jalretor.del.ecuador.Shoutcastradio_1579146665_13939a6979_c7af1fb77c.PlaylistManager.";
	}
	
	/**
	 * EXPANDING counts as loading here and as saving below, since an expand can finish with a
	 * save.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Falls back to UNKNOWN when nothing has been stored yet, for example before the service's
	 * first job.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			status =
				PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	/**
	 * commit writes to disk before returning, so the status is persisted before the broadcast that
	 * follows it.
	 */
	private void storeStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * With a max age of 0, loadPlaylist skips its staleness test altogether, because that test
	 * runs only when the limit is above 0.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent serviceIntent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579146665_13939a6979_c7af1fb77c_PlaylistManager.class);
		
		serviceIntent.putExtra(EXTRA_FILENAME, filename);
		serviceIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // zero = always load
		
		return serviceIntent;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentMemList)
	{
		Shoutcastradio_1579146665_13939a6979_c7af1fb77c_PlaylistManager.currentPlaylist = currentMemList;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Marks an unfinished loader cancelled unless a save is under way, so a running save is not
	 * flagged as cancelled, and cancels any unfinished expander.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING &&
			loader != null && (
			loader.isRunning() || loader.isPending()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}		
		
		if
		(
			expander != null &&
			(
				expander.isRunning() || expander.isPending()
			)
		)
        {
			expander.cancel();
        }	
	
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while
	 * onHandleIntent is still busy with an earlier job; the CANCEL intent is still passed to super
	 * and later reaches onHandleIntent, where it matches no branch.
	 */
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				this.cancelled = true;
				if (this.loader != null)
				{
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null)
				{
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}	
	
	/**
	 * Runs on the single worker thread, one intent at a time in arrival order; LOAD, SAVE and
	 * EXPAND each set a working status first, and any other action is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillisecs =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (60 * 24 * 60 *60 * 1000)); 
				
				Playlist loadedPlaylist = null;
				
				// A null or empty filename fails at once with ERROR_LOADING, and no loader is
				// created.
				if (filename != null && !"".equals(filename))
				{
					loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					
					return;
				}
				
				// Checked after the load, so a cancel that arrives mid-load discards even a
				// successfully read playlist and reports CANCELLED_LOADING instead.
				if (this.cancelled || (this.loader != null && this.loader.isCancelled()) ||
					(this.expander != null && this.expander.isCancelled()))
				{
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(filename, null);
						
					return;
				}
				
				// A null result leaves the status set by loadPlaylist, such as STALE, NOT_FOUND or
				// ERROR_LOADING, for the not-loaded broadcast to pass on in EXTRA_STATUS.
				if (loadedPlaylist != null)
				{
					this.broadcastPlaylistLoaded(filename, loadedPlaylist);
				}
				
				else
				{
					this.broadcastPlaylistNotLoaded(filename);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				this.setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
														
				// Saves whatever currentPlaylist holds now, which after an expand is the expanded
				// playlist; a null playlist or filename ends in ERROR_SAVING.
				this.savePlaylist(getCurrentPlaylist(), filename);							
			}
			else if (ACTION_EXPAND.equals(action))
			{	
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				Playlist originalPlaylist = getCurrentPlaylist();
					
				// Expanding needs a playlist already loaded or expanded; without one the job ends
				// with ERROR_EXPANDING and a broadcast carrying neither filename nor id.
				if (originalPlaylist != null)
				{
					String playlistId = originalPlaylist.id;
					int filesId = 0;
					int titlesId = 0;
					int descriptionsId = 0;
					int trackTypesId = 0;
					String expandedFilename = "";
					boolean shouldSave = false;
					
					filesId =
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesId =
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsId =
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesId =
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					expandedFilename =
						intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename extra is null here, so it passes this test; if saving was
					// requested, savePlaylist then reports ERROR_SAVING.
					if (!"".equals(expandedFilename))
					{
						shouldSave =
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
										
					// Only the cancel flag is checked before building; a cancel that arrives
					// during the build is caught by the expander check below.
					if (this.cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, originalPlaylist.id);
						return;
					}
					else if (originalPlaylist != null)
					{
						Resources res = this.getResources();
						if (res != null)
						{
							this.expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
							if (this.expander != null)
							{
								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);
								
								this.expander.author = originalPlaylist.author;
								this.expander.artwork = originalPlaylist.artwork;
								this.expander.description = originalPlaylist.description;
								this.expander.category = originalPlaylist.category;
		
								expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
								
					if (expander != null && expander.isCancelled())
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
						
						return;
					}
												
					// EXPANDED is stored and AudioService notified before the broadcast replaces
					// currentPlaylist; the optional save runs last and moves the status on to
					// SAVING, then SAVED or ERROR_SAVING.
					if (expandedPlaylist != null)
					{
						this.setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null)
						{
							this.broadcastPlaylistExpanded(expandedPlaylist);
						}
						
						if (shouldSave)
						{
							savePlaylist(expandedPlaylist, expandedFilename);
						}	
					}
					else
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}				
		}				
	}

	/**
	 * The time is read before load, so time spent loading does not count toward the age. Example:
	 * with maxAgeMillisecs 3,600,000 and a timestamp two hours old, age is 7,200,000, above the
	 * limit, so the status becomes STALE and null is returned; when a limit is set, a future
	 * timestamp (age below 0) is also stale.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		this.loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (this.loader != null)
		{
			try 
			{
				long now = System.currentTimeMillis();
				this.loader.load(this, filename); 
				
				// A cancelled loader sets no status here and returns null; the caller then sees
				// isCancelled and reports CANCELLED_LOADING.
				if (!this.loader.isCancelled() && !this.loader.hasFailed())
				{
					long age = now - this.loader.timestamp;
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
					{
						this.setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = this.loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (this.loader.hasFailed())
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		
		return playlist;
	}
	
	/**
	 * Success returns right after the SAVED broadcast; a null argument or an IOException falls
	 * through to the ERROR_SAVING tail, while an empty filename reports the error early and
	 * returns, so it is broadcast only once.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null)
		{
			if ("".equals(filename))
			{
				this.setStatus(PlaylistStatus.ERROR_SAVING);
				this.broadcastError(filename, null);
										
				return;
			}
		
			this.setStatus(PlaylistStatus.SAVING);
			// Replacing this.loader lets a CANCEL reach this save's loader, while onDestroy leaves
			// it alone because the status is SAVING.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null)
			{
		
				try
				{
					this.loader.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					
					this.broadcastPlaylistSaved(filename);
					
					return;
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
								
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		this.storeStatus("STATUS", status);
	}

	/**
	 * The status lets receivers tell a stale copy from a missing or unreadable file.
	 */
	private void broadcastPlaylistNotLoaded(final String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(final String filename, Playlist playlist)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is replaced and AudioService told before sending, so a receiver calling
		// getCurrentPlaylist already sees the new playlist; the caller passes only a non-null
		// playlist.
		currentPlaylist = playlist;
		AudioService.onPlaylistLoaded(playlist);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Filename and id are added only when non-null; the status extra tells which failure or cancel
	 * occurred.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		this.broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Replaces the stored playlist with the expanded one, so a later SAVE writes the expanded
		// version.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		this.broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(final String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}		
	
}
