/*
 * Runs playlist loading, expansion and saving as queued background work in an IntentService, and
 * reports each outcome through local broadcasts. Callers build intents, such as createLoadIntent
 * for loads, and onHandleIntent handles their actions one at a time on the worker thread. Cancel
 * intents are caught earlier, in onStartCommand on the main thread, where they flag the running
 * loader or expander. Every status change goes through setStatus, which keeps it in a field and
 * writes it to shared preferences so the static status helpers can read it without a service
 * instance. The static currentPlaylist is shared: loads and expansions replace it, and expand and
 * save read it, so an expand or save needs a playlist set first by a load or by
 * setCurrentPlaylist.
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

public class Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b_PlaylistManager extends IntentService
{
	/**
	 * Name of the shared-preferences file that holds the persisted status under the STATUS key;
	 * setStatus writes it and getStoredStatus reads it.
	 */
	private static final String PREFERENCES = "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager";

	/**
	 * Intent actions dispatched in onHandleIntent, except CANCEL, which onStartCommand acts on at
	 * once instead of waiting behind queued work.
	 */
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager.action.CANCEL";

	/**
	 * Local broadcast actions sent for each outcome; error broadcasts carry the status name in
	 * EXTRA_STATUS, plus the file name or playlist id when they are known.
	 */
	static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String STATUS = "STATUS";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Static, so it outlives a single service instance. It is set after a successful load or
	 * expansion, or directly through setCurrentPlaylist, and both expand and save start from it.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * reads and writes these fields on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Copy of the last status written; broadcast methods read it for EXTRA_STATUS, and onDestroy
	 * reads it to leave a saving loader alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b_PlaylistManager()
	{
		super(Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Builds a load request with a max age of 0, which makes loadPlaylist skip the staleness check
	 * and accept a file of any age.
	 */
	static Intent createLoadIntent(final Context context, final String fileName)
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context,
		                                 Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Keeps the field and the stored copy in step, so in-process broadcasts and out-of-process
	 * status queries agree.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		storeStatus(STATUS, status);
	}

	/**
	 * Reads the status another component last stored and returns UNKNOWN when none has been
	 * written; a stored name that matches no PlaylistStatus constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStoredStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,
		                                                                   Context.MODE_PRIVATE);
		if (preferences != null)
		{
			String value;
			if (preferences.contains(STATUS))
			{
				value = preferences.getString(STATUS, status.name());
				status = PlaylistStatus.valueOf(value);
			}
		}
		return status;
	}

	/**
	 * This check and the two below read preferences rather than the field, so they report the last
	 * stored step even without a running instance; for example, EXPANDING stays until a later
	 * setStatus overwrites it.
	 */
	static boolean isExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	public static String getPreferencesName()
	{
		return "com.jalretor.del.ecuador.Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b.PlaylistManager.";
	}

	private void storeStatus(final String key, final PlaylistStatus status)
	{
		final SharedPreferences preferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStoredStatus call made after setStatus
				// returns sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader is cancelled
	 * or fails. A cancel leaves the status as the caller set it; a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeInMilliseconds)
	{
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is taken before loading, so time spent inside load is not counted in
				// the file's age.
				final long nowInMilliseconds = System.currentTimeMillis();

				loader.load(this, fileName);
				if (!(loader.isCancelled() || loader.hasFailed()))
				{
					final long ageInMilliseconds = nowInMilliseconds
					                               - loader.timestamp;

					// A max age of 0 or less turns the check off. Otherwise a timestamp in the
					// future (negative age) or one older than the limit is STALE and gives null;
					// for example, with the 86400000 ms default, a file saved 25 hours ago has an
					// age of 90000000 ms and is stale.
					if (maxAgeInMilliseconds > 0
					    && (ageInMilliseconds < 0 || ageInMilliseconds > maxAgeInMilliseconds))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (final FileNotFoundException e)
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
	 * Saves through a PlaylistLoader that wraps the playlist; a null playlist or a null or empty
	 * file name is reported as ERROR_SAVING and nothing is written.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
		else if (playlist != null)
		{
			setStatus(PlaylistStatus.SAVING);

			// Stored in the loader field, where onDestroy finds it; onDestroy does not cancel the
			// loader while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				}
				catch (final IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Marks work that is still pending or running as cancelled when the service is torn down,
	 * except the loader while the status is SAVING, so an in-progress save is not cut short by
	 * this step.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isPending() || loader.isRunning()))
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

	/**
	 * Runs on the IntentService worker thread, one intent at a time; each branch first stores an
	 * in-progress status, then a final status, and broadcasts the outcome.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Playlist playlist = null;
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, files older than 86400000 ms (24 hours) count as stale;
				// createLoadIntent always passes 0 instead.
				final long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
				                                                      86400000L);
				if (fileName == null || "".equals(fileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else
				{
					playlist = loadPlaylist(fileName, maxAgeInMilliseconds);
					// Any cancellation, whether flagged by onStartCommand or shown by the loader
					// or expander state, overrides what loadPlaylist returned and set, so a
					// cancelled load is reported as CANCELLED_LOADING even if a playlist was read.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null)
					{
						broadcastPlaylistLoaded(playlist, fileName);
					}
					else
					{
						broadcastPlaylistNotLoaded(fileName);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the shared currentPlaylist; without one, the branch ends
				// with ERROR_EXPANDING and a broadcast that has no file name or playlist id.
				playlist = currentPlaylist;
				boolean saveAfterExpanding = false;
				if (playlist != null)
				{
					final String playlistId = playlist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test, so saving can still be requested, and
					// savePlaylist then reports ERROR_SAVING.
					if (!"".equals(fileName))
					{
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
						                                            false);
					}

					final Resources resources = getResources();
					// A cancel that arrives before expansion starts ends here with
					// CANCELLED_EXPANDING, and the resource arrays are never read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						playlist = null;
						return;
					}
					else if (playlist != null && resources != null)
					{
						// The expander is built from the id and title and then receives the
						// playlist's other metadata, before the four resource string arrays are
						// added as tracks.
						this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null)
						{
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);

							expander.description = playlist.description;
							expander.category = playlist.category;
							expander.author = playlist.author;
							expander.copyright = playlist.copyright;

							playlist = expander.addTracks(files,
							                           titles,
							                           descriptions,
							                           trackTypes)
							                   .build();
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
					// Checked after build, so a cancel that reached the expander during addTracks
					// throws the built playlist away.
					if (expander != null && expander.isCancelled())
					{
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist before broadcastPlaylistExpanded
						// replaces currentPlaylist on the next line.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);
						// Runs after the expanded broadcast, so listeners hear about the expansion
						// before SAVING and SAVED are stored.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, fileName);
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
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever playlist the last load, expansion or setCurrentPlaylist call left
				// in currentPlaylist.
				setStatus(PlaylistStatus.SAVING);
				playlist = currentPlaylist;
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread as soon as an intent arrives, before super queues it for
	 * onHandleIntent, so a cancel can flag work already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				this.cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		// A cancel intent is still queued here and later reaches onHandleIntent, where its branch
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastPlaylistSaved(final String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(final String fileName, final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so the caller's setStatus must run first for the broadcast to
		// name the right status.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
		{
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(final String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(final Playlist playlist)
	{
		if (playlist != null)
		{
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replacing currentPlaylist here makes the expanded playlist the one that a later
			// expand or save starts from.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String fileName)
	{
		if (playlist != null)
		{
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			// AudioService is told before the loaded broadcast is sent.
			AudioService.onPlaylistLoaded(playlist);
			intent.putExtra(EXTRA_FILENAME, fileName);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Lets other code supply the playlist that ACTION_EXPAND and ACTION_SAVE work on, without a
	 * prior load.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
}
