/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the action: LOAD
 * goes through loadPlaylist, EXPAND rebuilds the shared static currentPlaylist from string-array
 * resources and may chain into savePlaylist, and SAVE writes currentPlaylist to a file. The status
 * field is assigned only through setStatus, which keeps the volatile field and a SharedPreferences
 * entry in step, so static readers such as readStatus can follow progress from any ContextWrapper.
 * CANCEL is acted on in onStartCommand on the main thread, where it flags and cancels the loader
 * and builder the worker may be using.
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

public class Shoutcastradio_1578674593_792ca7dec2_e20802669a_PlaylistManager extends IntentService
{

	/**
	 * Namespace for action strings; getActionPrefix exposes it and the broadcast actions extend it
	 * with "broadcast.".
	 */
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578674593_792ca7dec2_e20802669a.PlaylistManager.";

	/**
	 * Private preferences file (mode 0) holding the persisted status under the STATUS_SPECIFIER
	 * key, shared by saveStatus and readStatus.
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578674593_792ca7dec2_e20802669a.PlaylistManager";

	private static final String BROADCAST_ACTION_PREFIX
			= ACTION_PREFIX + "broadcast.";

	public static final String ACTION_LOAD =
		ACTION_PREFIX + "action.LOAD";
	public static final String BROADCAST_PLAYLIST_LOADED =
		BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR
		= BROADCAST_ACTION_PREFIX + "ERROR";

	public static final String ACTION_EXPAND =
		ACTION_PREFIX + "action.EXPAND";
	/**
	 * Spelled out in full, but equal to BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED", so it
	 * follows the same pattern as the other broadcasts.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED
		= "com.jalretor.del.ecuador.Shoutcastradio_1578674593_792ca7dec2_e20802669a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String ACTION_SAVE =
		ACTION_PREFIX + "action.SAVE";

	public static final String ACTION_CANCEL =
		ACTION_PREFIX + "action.CANCEL";

	private static final String STATUS_SPECIFIER = "STATUS";

	public static final String EXTRA_PREFIX =
		"com.jalretor.del.ecuador.PlaylistManager.extra.";

	public static final String EXTRA_FILENAME =
		EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID =
		EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
		EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID =
		EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
		EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Carries PlaylistStatus.name() on error and not-loaded broadcasts, so receivers can turn it
	 * back into the enum with valueOf.
	 */
	public static final String EXTRA_STATUS =
		EXTRA_PREFIX + "STATUS";

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	/**
	 * Static, so it outlives each service instance and is what getCurrentPlaylist returns;
	 * replaced on a successful load or expand, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status
			= PlaylistStatus.UNKNOWN;

	/**
	 * Set from onStartCommand on the main thread and checked by the worker in LOAD and EXPAND.
	 */
	private volatile boolean cancelled;

	/**
	 * Each load or save stores its new loader here, so CANCEL and onDestroy on the main thread can
	 * reach the one in use.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Expander of the latest EXPAND request; LOAD also checks its cancel flag, and CANCEL and
	 * onDestroy cancel it.
	 */
	private volatile Playlist.PlaylistExpander builder;

	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1578674593_792ca7dec2_e20802669a_PlaylistManager()
	{
		super("Shoutcastradio_1578674593_792ca7dec2_e20802669a_PlaylistManager");
	}

	// Builds a load request that accepts a saved playlist of any age.
	static Intent createLoadIntent(Context context, String fileName)
	{

		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1578674593_792ca7dec2_e20802669a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A value of 0 turns off the age test in loadPlaylist, which only runs when maxAge > 0.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;

	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{

		PlaylistStatus status = readStatus(contextWrapper);

		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;

	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{

		PlaylistStatus status = readStatus(contextWrapper);

		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;

	}

	/**
	 * Callers outside the service use this to see progress; returns UNKNOWN when the key has never
	 * been written.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{

		PlaylistStatus audioStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences pref =
				contextWrapper.getSharedPreferences(PREFS_NAME, 0);

		if (pref != null && pref.contains(STATUS_SPECIFIER))
		{
			String playlistName = pref.getString(STATUS_SPECIFIER,
					PlaylistStatus.UNKNOWN.name());
			audioStatus = PlaylistStatus.valueOf(playlistName);
		}

		return audioStatus;

	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast from this class goes through this manager, so only receivers registered
		// with LocalBroadcastManager in this process get them.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the IntentService worker thread, one queued intent at a time, so LOAD, EXPAND and
	 * SAVE do not overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{

		if (intent != null)
		{

			String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{

				setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is 86,400,000 ms, that is 24 hours; createLoadIntent
				// passes 0 instead.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				Playlist playlist = null;

				if (null == fileName || "".equals(fileName))
				{

					// The request fails before any loader is created; when the name was null the
					// error broadcast has no EXTRA_FILENAME.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);

				} else
				{

					playlist = loadPlaylist(fileName, maxAge);

					// Checked after the load returns because CANCEL can arrive from the main
					// thread while loadPlaylist runs.
					if (cancelled ||
					        (loader != null && loader.isCancelled()) ||
							(builder != null && builder.isCancelled()))
					{

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);

					} else if (playlist != null)
					{

						if (playlist != null)
						{

							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// AudioService is told first, then currentPlaylist is replaced and
							// receivers get the file name and playlist id.
							AudioService.onPlaylistLoaded(playlist);

							currentPlaylist = playlist;

							bcastIntent.putExtra(EXTRA_FILENAME, fileName);
							bcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);

							broadcastManager.sendBroadcast(bcastIntent);

						}

					} else
					{

						Intent bcastIntent = new Intent();
						bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status left by loadPlaylist: STALE, NOT_FOUND or
						// ERROR_LOADING.
						bcastIntent.putExtra(EXTRA_STATUS, status.name());
						bcastIntent.putExtra(EXTRA_FILENAME, fileName);

						broadcastManager.sendBroadcast(bcastIntent);

					}

				}

			} else if (ACTION_EXPAND.equals(action))
			{

				setStatus(PlaylistStatus.EXPANDING);

				// Snapshot of the shared playlist; without one there is nothing to expand and the
				// else branch reports ERROR_EXPANDING with no extras.
				Playlist oldPlaylist = currentPlaylist;

				String playlistId = null;
				Playlist playlist = null;

				int filesResourceId = 0;
				int titlesResourceId = 0;
				int descriptionsResourceId = 0;
				int trackTypesResourceId = 0;
				String filename = null;
				boolean saveAfterBuilding = false;

				if (oldPlaylist != null)
				{

					playlistId = oldPlaylist.id;

					// Each ID defaults to 0; getStringArray below throws
					// Resources.NotFoundException for an ID that names no array, so callers must
					// supply all four.
					filesResourceId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResourceId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResourceId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResourceId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
					saveAfterBuilding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
							false);

					// A CANCEL that arrived before this point ends the request here, reporting the
					// old playlist's id.
					if (cancelled)
					{

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;

					} else if (oldPlaylist != null)
					{

						Resources res = getResources();

						if (res != null)
						{

							// The new playlist keeps the old id and title, and below also takes
							// over its authors, description and image URL before the resource
							// tracks are added.
							builder = new Playlist.PlaylistExpander
									(oldPlaylist.id,
									oldPlaylist.title);

							if (builder != null)
							{

								String[] files = res.
										getStringArray(filesResourceId);

								String[] titles = res.
										getStringArray(titlesResourceId);

								String[] descriptions = res.
										getStringArray(descriptionsResourceId);

								String[] trackTypes = res.
										getStringArray(trackTypesResourceId);

								builder.authors = oldPlaylist.authors;
								builder.title = oldPlaylist.title;

								builder.description = oldPlaylist.description;

								builder.playlistImageUrl = oldPlaylist.playlistImageUrl;

								playlist = builder.addTracks(files, titles,
										descriptions, trackTypes).build();

							}

						}

					}

				} else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// The builder's own cancel flag tells a cancelled expand from a finished one; a
				// null result without cancellation counts as ERROR_EXPANDING.
				if (builder != null && builder.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null)
				{

					setStatus(PlaylistStatus.EXPANDED);
					// Receives the expanded playlist, before currentPlaylist is replaced.
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null)
					{

						Intent bcastIntent = new Intent();
						bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Set before the broadcast goes out, so a receiver calling
						// getCurrentPlaylist sees the expanded playlist.
						currentPlaylist = playlist;

						bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(bcastIntent);

					}

					// The save runs after the EXPANDED broadcast and moves the status on to SAVED
					// or ERROR_SAVING, with its own broadcast.
					if (saveAfterBuilding)
					{
						savePlaylist(playlist, filename);
					}

				} else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else if (ACTION_SAVE.equals(action))
			{

				setStatus(PlaylistStatus.SAVING);

				// If nothing has been loaded or expanded yet this is null, and savePlaylist
				// reports ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action))
			{
				// cancelling is handled in onStartCommand
			}

		}

	}

	/**
	 * Ends in SAVED with a PLAYLIST_SAVED broadcast, or in ERROR_SAVING with an error broadcast
	 * when an argument is missing or the write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{

		if (playlist == null || filename == null || "".equals(filename))
		{

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

		} else
		{

			setStatus(PlaylistStatus.SAVING);

			// Kept in the loader field, where onStartCommand can mark it cancelled during the
			// save.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null)
			{

				try
				{

					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);

				} catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}

			}

		}

	}

	/**
	 * Field and preference are written together; commit writes synchronously, so readStatus sees
	 * the new value once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{

		status = newStatus;

		saveStatus(STATUS_SPECIFIER, newStatus);

	}

	/**
	 * Each failure and cancellation is reported here, tagged with the status just set; filename
	 * and playlistId are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{

		Intent bcastIntent = new Intent();
		bcastIntent.setAction(BROADCAST_ERROR);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
		{
			bcastIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null)
		{
			bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(bcastIntent);

	}

	private void broadcastPlaylistSaved(String filename)
	{

		Intent bcastIntent = new Intent();
		bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(bcastIntent);

	}

	/**
	 * Runs on the main thread before the intent is queued, which is why CANCEL can reach work
	 * still running in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{

		if (intent != null)
		{

			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{

				// Applies to whatever loader and builder are stored at this moment; either field
				// may still be null if no request has created one.
				cancelled = true;

				if( loader != null )
				{
				    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if( builder != null )
				{
				    builder.cancel();
				}

				// The CANCEL intent is still passed to super below and reaches onHandleIntent,
				// where it does nothing.
				stopSelf();

			}

		}

		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy()
	{

	    // a save in progress is left to finish
		if( status != PlaylistStatus.SAVING )
		{

		    if (loader != null &&
		            (loader.isRunning() || loader.isPending()))
		    {
		        loader.state =
		        Playlist.PlaylistLoader.LoaderState.CANCELLED;
		    }

		}

        // Unlike the loader, a running or pending builder is cancelled whatever the status.
        if (builder != null &&
                (builder.isRunning() || builder.isPending()))
        {
            builder.cancel();
        }

		super.onDestroy();

	}

	/**
	 * Returns the playlist only when the load succeeded and, for maxAge > 0, is no older than
	 * maxAge; every other outcome returns null and leaves a status for the caller to broadcast.
	 */
	private Playlist loadPlaylist
		(String fileName, long maxAge)
	{

		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();

		if (loader != null)
		{

			try
			{

				// Taken before loading, so the time spent reading the file does not count toward
				// the age.
				long now = System.currentTimeMillis();
				loader.load(this, fileName);

				// A cancelled or failed load returns null; a failed load sets ERROR_LOADING.
				if (loader.isCancelled() ||
				        loader.hasFailed())
				{

					// nothing usable was loaded
					if (loader.hasFailed())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}

				} else if (maxAge > 0 &&
				        (now - loader.timestamp < 0 ||
				        now - loader.timestamp > maxAge))
				{
					// Also reached when the stored timestamp lies in the future. Example: maxAge
					// 86,400,000 and a timestamp 90,000,000 ms old gives 90,000,000 > 86,400,000,
					// so STALE.
					setStatus(PlaylistStatus.STALE);
				} else
				{

	                  playlist = loader.getPlaylist(this);
	                  setStatus(PlaylistStatus.FRESH);

				}

			} catch (FileNotFoundException e)
			{

				// This catch must stay ahead of the IOException one because FileNotFoundException
				// is a subclass; a missing file becomes NOT_FOUND, not ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e)
			{

				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);

			}

		}

		return playlist;

	}

	/**
	 * Stores the enum name so readStatus can restore it with valueOf.
	 */
	private void saveStatus(String key,
			PlaylistStatus playlistStatus)
	{

		SharedPreferences pref =
				getSharedPreferences(PREFS_NAME, 0);

		if (pref != null)
		{

			SharedPreferences.Editor ed = pref.edit();

			if (ed != null)
			{
				ed.putString(key, playlistStatus.name());
				ed.commit();
			}

		}

	}

}
