/*
 * Loads, expands and saves a playlist in the background and reports each outcome through local
 * broadcasts. onHandleIntent takes LOAD, EXPAND and SAVE intents one at a time on the worker
 * thread. A loaded or expanded playlist is kept in the static sharedPlaylist, which EXPAND and
 * SAVE read, so it must be filled first. After construction the status changes only through
 * setStatus, which writes it to private preferences for readStatus and the isLoading, isExpanding
 * and isSaving helpers. CANCEL is acted on in onStartCommand, which sets the cancelled flag and
 * cancels the current loader or expander.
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
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * These are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent reads and replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * CANCEL sets this and nothing in this instance resets it; LOAD checks it after loading and
	 * EXPAND checks it before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * Being static, it outlives the service instance; LOAD and EXPAND replace it on success.
	 */
	private static Playlist sharedPlaylist;

	public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

	public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

	/**
	 * Used only when a LOAD intent has no max-age extra. newLoadIntent always puts 0, which turns
	 * the age check off.
	 */
	public static final long DEFAULT_PLAYLIST_MAX_AGE_MS = 86400000L; // 1 day


	public ShoutcastradioPlaylistManager()
	{
		super("Shoutcastradio_1578950664_cf405af46d_e4e14b15e1_PlaylistManager");
	}

	/**
	 * Builds an explicit LOAD intent for this service; with max age 0, loadPlaylist accepts a
	 * saved file of any age.
	 */
	static Intent newLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Reads the status last written by persistStatus from the same preferences file and key,
	 * giving UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the stored
	 * text names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578950664_cf405af46d_e4e14b15e1.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			if (preferences.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	public static String getActionPrefix() { return "com.jalretor.del.ecuador.Shoutcastradio_1578950664_cf405af46d_e4e14b15e1.PlaylistManager."; }

	static Playlist getSharedPlaylist()
	{
		return sharedPlaylist;
	}

	static void setSharedPlaylist(final Playlist playlist)
	{
		sharedPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper contextWrapper)
	{
		final PlaylistStatus currentStatus = readStatus(contextWrapper);
		return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
	}

	// Expanding counts as saving too.
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		final PlaylistStatus currentStatus = readStatus(contextWrapper);
		return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * While status is SAVING, playlistLoader is the one savePlaylist made, and it is left alone.
	 * Otherwise a loader that is pending or running is marked CANCELLED. An active expander is
	 * cancelled in every case.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING && playlistLoader != null)
		{
			if (playlistLoader.isPending() || playlistLoader.isRunning())
			{
				playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if (playlistExpander != null)
		{
			if (playlistExpander.isPending() || playlistExpander.isRunning())
			{
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * This runs on the main thread when the intent arrives, before it is queued for
	 * onHandleIntent, so a CANCEL can reach a load or expand already running on the worker thread.
	 * Every intent, CANCEL included, is still passed to super and queued.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (playlistLoader != null)
				{
					playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ShoutcastradioPlaylistManager.DEFAULT_PLAYLIST_MAX_AGE_MS);

				// A null or empty filename skips loading and is reported as ERROR_LOADING.
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Cancellation can come from the flag or from a cancelled loader or expander.
					// It is reported as an error broadcast with status CANCELLED_LOADING, not as
					// NOT_LOADED.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// The NOT_LOADED broadcast carries the status set by loadPlaylist, such as
						// STALE for a file older than the max age or NOT_FOUND for a missing one,
						// so receivers can tell why.
						if (playlist == null)
						{
							final Intent loadFailedIntent = new Intent();
							loadFailedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							loadFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadFailedIntent.putExtra(EXTRA_STATUS, status.name());
							loadFailedIntent.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(loadFailedIntent);
						}
						else
						{
							final Intent loadSucceededIntent = new Intent();
							loadSucceededIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadSucceededIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is published and handed to AudioService before the
							// broadcast goes out, so receivers can fetch it with
							// getSharedPlaylist.
							sharedPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							loadSucceededIntent.putExtra(EXTRA_FILENAME, filename);
							loadSucceededIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(loadSucceededIntent);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}

			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist sourcePlaylist = sharedPlaylist;

				if (sourcePlaylist != null)
				{
					final String playlistId = sourcePlaylist.id;
					// Each of the four id extras must name a string array resource, because
					// getStringArray throws Resources.NotFoundException for an id that does not
					// exist.
					final int filesResID = intent.getIntExtra(ShoutcastradioPlaylistManager.EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(ShoutcastradioPlaylistManager.EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(ShoutcastradioPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(ShoutcastradioPlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving happens only when the extra is true and the filename is not empty. A
					// null filename passes this test, but savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
					Playlist expandedPlaylist = null;

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
					}

					else if (sourcePlaylist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// The expander takes the id and title from the source, and the author,
							// artwork, description and category below. addTracks then adds tracks
							// from the four resource arrays.
							playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
							if (playlistExpander != null)
							{
								String[] files = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] trackTypes = resources.getStringArray(trackTypesResID);

								playlistExpander.author = sourcePlaylist.author;
								playlistExpander.artworkUrl = sourcePlaylist.artworkUrl;
								playlistExpander.description = sourcePlaylist.description;
								playlistExpander.category = sourcePlaylist.category;

								expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
							else
							{
								expandedPlaylist = null;
							}
						}
						else
						{
							expandedPlaylist = null;
						}
					}

					if (status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// Already reported before expanding started.
					}
					else if (playlistExpander != null && playlistExpander.isCancelled())
					{
						// A CANCEL that comes in during addTracks or build shows up here through
						// the expander's own state.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else
					{
						// EXPANDED is set and AudioService is told before the broadcast. Any save
						// runs afterwards, so listeners get EXPANDED and then SAVED or an error.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null)
						{
							final Intent expandSucceededIntent = new Intent();
							expandSucceededIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandSucceededIntent.addCategory(Intent.CATEGORY_DEFAULT);
							sharedPlaylist = expandedPlaylist;
							expandSucceededIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(expandSucceededIntent);
						}

						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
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
				// If sharedPlaylist is still null, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = sharedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}

			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * The loader is kept in the field so CANCEL and onDestroy can reach it. The playlist is
	 * returned only when it is young enough; otherwise the result is null and status records why.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null)
		{
			try
			{
				final long fromTimeMillisecs = System.currentTimeMillis();

				playlistLoader.load(this, filename);
				// A loader cancelled without an error sets no status, so status stays LOADING and
				// onHandleIntent detects the cancel.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasError())
				{
					// The age is the time now minus the saved timestamp. For example, a max of
					// 86400000 and a file saved 90000000 ms earlier gives STALE. A negative age
					// also counts as stale unless the max is 0 or less.
					final long ageMs = fromTimeMillisecs - playlistLoader.timestamp;
					if (maxAgeMillisecs <= 0 || ageMs >= 0 && ageMs <= maxAgeMillisecs)
					{
						playlist = playlistLoader.readPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistLoader.hasError())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (final FileNotFoundException e)
			{
				// This catch comes before the IOException one, which is its superclass, so a
				// missing file gets NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Saves through a new PlaylistLoader wrapping the playlist. A null playlist, a null or empty
	 * filename, or an IOException each ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		boolean fileSaved = false;

		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			try
			{
				if (playlistLoader != null)
				{
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					fileSaved = true;
				}
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}

		if (!fileSaved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field this instance reads and persists the same value, so readStatus callers
	 * elsewhere stay in step.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		persistStatus("STATUS", status);
	}

	private void broadcastError(String filename, String playlistId)
	{
		final Intent playlistErrorIntent = new Intent();
		playlistErrorIntent.setAction(BROADCAST_ERROR);
		playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status name lets receivers tell cancellation from failure; filename and playlist id
		// are added only when not null.
		playlistErrorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			playlistErrorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			playlistErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		localBroadcastManager.sendBroadcast(playlistErrorIntent);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(playlistSavedIntent);
	}

	private void persistStatus(String key, PlaylistStatus status)
	{
		SharedPreferences preferences = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578950664_cf405af46d_e4e14b15e1.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit blocks until the write finishes; setStatus calls this from onHandleIntent
				// paths on the worker thread.
				editor.commit();
			}
		}
	}
}
