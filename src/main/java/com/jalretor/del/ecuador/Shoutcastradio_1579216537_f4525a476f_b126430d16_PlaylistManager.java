/*
 * Runs playlist load, expand and save requests as an IntentService, one intent at a time on its
 * worker thread, and reports each outcome through local broadcasts. Callers build intents with the
 * static helpers and action constants, and onHandleIntent dispatches on the action. loadPlaylist
 * and savePlaylist drive a Playlist.PlaylistLoader, and the expand branch builds a new playlist
 * with a Playlist.PlaylistExpander from four string-array resources. setStatus records each
 * PlaylistStatus and also writes it to shared preferences, so readStatus and the is... helpers can
 * query it from any context. A cancel intent is caught in onStartCommand on the main thread, so
 * the fields it touches are volatile.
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

public class Shoutcastradio_1579216537_f4525a476f_b126430d16_PlaylistManager extends IntentService
{
	/**
	 * The loader and expander are replaced per request on the worker thread, and onStartCommand
	 * and onDestroy read them on the main thread to cancel them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * In-memory copy of the last status written by setStatus. broadcastError and the not-loaded
	 * broadcast send its name, so it must be set before those broadcasts are built.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Set only by a cancel intent and never cleared, so it stays true for the rest of this service
	 * instance and makes later load and expand requests on it report cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared by the whole process: a successful load or expand replaces it, and expand and save
	 * requests read it as their input.
	 */
	private static Playlist currentPlaylist;
	
	
	/**
	 * Serves as the shared-preferences file name for the persisted status and as the root of the
	 * action and broadcast names, so renaming it changes all of them. Extras use a separate
	 * prefix.
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579216537_f4525a476f_b126430d16.PlaylistManager";
	private static final String ACTION_PREFIX = PREFS_NAME + ".";
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/**
	 * It always takes precedence over other requests. It always closes the Service
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	private static final String BROADCAST_ACTION_PREFIX = PREFS_NAME + ".broadcast.";
	private static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX
			+ "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX
			+ "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX
			+ "PLAYLIST_SAVED";
	
	
	public Shoutcastradio_1579216537_f4525a476f_b126430d16_PlaylistManager()
	{
		super("Shoutcastradio_1579216537_f4525a476f_b126430d16_PlaylistManager");
	}
	
	
	/**
	 * Builds an explicit load intent addressed to this service.
	 */
	static Intent newLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1579216537_f4525a476f_b126430d16_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist. Without this extra,
		// onHandleIntent would fall back to one day, which is 24*60*60*1000 = 86,400,000 ms.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	
	/**
	 * Returns a playlist only when the load succeeds and the data is fresh enough. Every other
	 * path returns null, with status set to ERROR_LOADING, STALE or NOT_FOUND. If the loader was
	 * cancelled without failing, status stays LOADING so the caller can report the cancellation.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed())
				{
					if (loader.hasFailed())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				
				// A negative age, meaning a timestamp after now, also counts as stale. Example:
				// with maxAgeMillis 86,400,000 and data written 90,000,000 ms before now, the age
				// exceeds the limit, so status becomes STALE and null is returned.
				long dataAge = now - loader.timestamp;
				if (maxAgeMillis > 0 && (dataAge < 0 || dataAge > maxAgeMillis))
				{
					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					playlist = loader.getPlaylist(this);
					
					setStatus(PlaylistStatus.FRESH);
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
	 * Reads the status that saveStatus persisted, and returns UNKNOWN when nothing has been
	 * written yet. It needs only a context, not a running instance of this service.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		if (settings != null)
		{
			if (settings.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(settings.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	
	/**
	 * Lets other components supply the playlist that a later expand or save request works on.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	
	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
	 * broadcast. Otherwise a loader is built around the playlist and writes it, and a saved or
	 * error broadcast follows depending on whether save throws IOException.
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
		if (loader == null)
		{
			return;
		}
		
		try
		{
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
		}
	}
	
	
	/**
	 * Keeps the in-memory status and the preferences copy in step, so readStatus in other
	 * components sees each transition.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		
		saveStatus("STATUS", status);
	}
	
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent bCastIntent = new Intent();
		bCastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		bCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bCastIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(bCastIntent);
	}
	
	
	/**
	 * commit writes synchronously, so the new status is stored before this returns and before any
	 * broadcast that follows it.
	 */
	private void saveStatus(String key, PlaylistStatus newStatus)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(key, newStatus.name());
				editor.commit();
			}
		}
	}
	
	
	/**
	 * Sends the current status name plus the filename and playlist id when given. Receivers tell
	 * failures apart by that status, so callers call setStatus first.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent bCastIntent = new Intent();
		bCastIntent.setAction(BROADCAST_ERROR);
		bCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bCastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			bCastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			bCastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(bCastIntent);
	}
	
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Created before any intent is handled, and every broadcast method depends on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	
	/**
	 * While the status is SAVING the loader's state is left alone. Otherwise a loader that is
	 * still loading or saving is marked CANCELLED, and a running or pending expansion is
	 * cancelled.
	 */
	@Override
	public void onDestroy()
	{
		// Service was killed while doing stuff
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isLoading() || loader.isSaving()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // Cancel load request
		}
		if (expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel(); // Cancel expansion request
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Runs on the IntentService worker thread, one queued intent at a time. A null intent is
	 * ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		
		String action = intent.getAction();
		Intent bCastIntent;
		if (ACTION_LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing extra means a one-day limit of 86,400,000 ms. newLoadIntent always passes
			// 0, which disables the limit.
			long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					24 * 60 * 60 * 1000L);
			
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				
				broadcastError(filename, null);
				// Nothing else to do without a filename
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
			// Checked after loading because a cancel intent can arrive on the main thread at any
			// point during the load. The cancelled flag, a cancelled loader or a cancelled
			// expander each turn the result into CANCELLED_LOADING, even when a playlist was
			// returned.
			if (cancelled || (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				
				broadcastError(filename, null);
				return;
			}
			if (playlist != null)
			{
				if (playlist != null)
				{
					bCastIntent = new Intent();
					bCastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					bCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// AudioService is told about the playlist before the static playlist is
					// replaced and the loaded broadcast is sent.
					AudioService.onPlaylistLoaded(playlist);
					currentPlaylist = playlist;
					bCastIntent.putExtra(EXTRA_FILENAME, filename);
					bCastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					
					broadcastManager.sendBroadcast(bCastIntent);
				}
			}
			else
			{
				// Reached by a null result with no cancellation. The status in the broadcast tells
				// receivers whether it was STALE, NOT_FOUND or ERROR_LOADING.
				bCastIntent = new Intent();
				bCastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				bCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				bCastIntent.putExtra(EXTRA_STATUS, status.name());
				bCastIntent.putExtra(EXTRA_FILENAME, filename);
				
				broadcastManager.sendBroadcast(bCastIntent);
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			
			// Expansion always starts from the static current playlist, so a load or
			// setCurrentPlaylist must come first. Without one, the request ends with
			// ERROR_EXPANDING.
			Playlist playlist = currentPlaylist;
			if (playlist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				
				broadcastError(null, null);
				return;
			}
			String playlistId = playlist.id;
			
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename still passes this test, and the later savePlaylist call then rejects
			// it with ERROR_SAVING. An empty filename skips saving.
			boolean saveAfterExpanding = !"".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist newPlaylist = null;
			// A cancel received before expansion starts ends the request here, without building an
			// expander.
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				
				broadcastError(null, playlist.id);
				return;
			}
			else if (playlist != null)
			{
				Resources res = getResources();
				if (res != null)
				{
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null)
					{
						String[] items = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] desciptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						// Extra playlist fields aren't revised, it's a mere copy
						expander.description = playlist.description;
						expander.notes = playlist.notes;
						expander.details = playlist.details;
						expander.extras = playlist.extras;
						
						Playlist.PlaylistExpander expandedPlaylist = expander.addTracks(items, titles, desciptions,
								trackTypes);
						newPlaylist = expandedPlaylist.build();
					}
				}
			}
			// A cancel that arrives during addTracks or build is detected here and takes
			// precedence over a built playlist, which is then dropped.
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				
				broadcastError(null, playlistId);
			}
			else
			{
				if (newPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					
					AudioService.onPlaylistExpanded(newPlaylist);
					
					if (newPlaylist != null)
					{
						bCastIntent = new Intent();
						bCastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						bCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						currentPlaylist = newPlaylist;
						bCastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						
						broadcastManager.sendBroadcast(bCastIntent);
					}
					// Saving runs after the expanded broadcast, so receivers get EXPANDED first
					// and then a separate saved or error broadcast. The status then moves to
					// SAVING and on to SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
					{
						savePlaylist(newPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, playlistId);
				}
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			// savePlaylist sets SAVING again on success, or replaces it with ERROR_SAVING when
			// there is no current playlist or filename.
			setStatus(PlaylistStatus.SAVING);
			
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// Cancellation is already handled in onStartCommand(Intent intent, int flags, int startId)
		}
	}
	
	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect at once even
	 * while the worker is busy with an earlier request.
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
					// Cancel a load request
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					// Cancel an expansion request
					expander.cancel();
				}
				stopSelf();
			}
		}
		
		// The cancel intent is still queued through the superclass, and its branch in
		// onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
