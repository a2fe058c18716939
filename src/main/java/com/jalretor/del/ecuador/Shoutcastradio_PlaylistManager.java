/*
 * Loads, expands and saves the playlist as an IntentService, so requests run one at a time on a
 * worker thread and each outcome is reported by a local broadcast. onHandleIntent dispatches on
 * the action. LOAD reads a file through PlaylistLoader into the static loadedPlaylist. EXPAND
 * builds a larger playlist from four string-array resources with PlaylistExpander and can chain
 * into a save. SAVE writes loadedPlaylist out. Each status change goes through setStatus, which
 * keeps it in a volatile field and in shared preferences, so the static query helpers can read it
 * from other components. CANCEL is handled in onStartCommand on the main thread, which flags the
 * loader or expander held in the fields and stops the service.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_PlaylistManager extends IntentService
{
	/**
	 * Holds the last value given to setStatus. broadcastError and the not-loaded broadcast copy it
	 * into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader and expander are volatile so that onStartCommand and onDestroy, running on the
	 * main thread, can cancel the one the worker is using.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and never reset here, so any later LOAD or EXPAND handled by this
	 * instance reports a cancel.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives the service instance between intents. EXPAND and SAVE act on whatever
	 * LOAD, EXPAND or setLoadedPlaylist last left here.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Every action and broadcast name starts with this prefix. With its trailing dot removed, it
	 * also names the preferences store holding the status.
	 */
	private static final String ACTION_ = "com.jalretor.del.ecuador.Shoutcastradio_1579212888_969f965be8_fe82d6ff7b.PlaylistManager.";
	public static String getActionPrefix() { return ACTION_; }
	private static final String ACTION_LOAD = ACTION_ + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_ + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_ + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_ + "action.CANCEL";
	private static final String BROADCAST_ = ACTION_ + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_ + "ERROR";
	private static final String EXTRA_ = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_ + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_ + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_ + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_ + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_ + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_ + "MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_ + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_ + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_ + "PLAYLIST_ID";
	
	/**
	 * IntentService uses the name passed to super to name its worker thread.
	 */
	public Shoutcastradio_PlaylistManager()
	{
		super("Shoutcastradio_1579212888_969f965be8_fe82d6ff7b_PlaylistManager");
	}

	/**
	 * Sends a max age of 0, which turns off the staleness check in loadPlaylist. Without the
	 * extra, onHandleIntent would use 24 hours.
	 */
	static Intent loadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	/**
	 * Lets other code supply the playlist that a later SAVE or EXPAND will use.
	 */
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}

	/**
	 * Returns the status last stored by setStatus, or UNKNOWN if none was stored. A stored name
	 * that is not a constant makes Enum.valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(android.content.ContextWrapper cw)
	{
		final PlaylistStatus defaultResult = PlaylistStatus.UNKNOWN;
		PlaylistStatus status = defaultResult;
		String defaultStatusName = defaultResult.name();
		// Mode 0 is Context.MODE_PRIVATE, and the store name must match the one saveStatus writes.
		SharedPreferences prefs = cw.getSharedPreferences(ACTION_.substring(0, ACTION_.length() - 1), 0);
		if (prefs != null && prefs.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", defaultStatusName));
		}
		return status;
	}

	/**
	 * These static helpers read the stored status because they have no instance, so they work even
	 * when the service is not running.
	 */
	static boolean isSavingOrExpanding(android.content.ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(android.content.ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(android.content.ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can reach
	 * work that onHandleIntent is doing on the worker. The cancel intent is still passed to super
	 * and queued, and onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null
			&& ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (loader != null)
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader is left alone while status is SAVING. Otherwise a loader still loading or saving is
	 * cancelled, as is an expander that is running or pending.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING) 
		{
			if (loader != null && (loader.isLoading() || loader.isSaving()))
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
			&& (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * commit() writes synchronously, so once this returns readStatus in another component sees the
	 * new value.
	 */
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(ACTION_.substring(0, ACTION_.length() - 1), 0);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * The field feeds this instance's broadcasts, while the stored copy feeds the static helpers,
	 * so both are updated together.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}

	/**
	 * Returns null when the read was cancelled or stopped, when the data is stale, or when the
	 * file is missing or unreadable; all but a cancel set a status. The age is measured from
	 * before the read. For example, with a max age of 86,400,000 ms and a file stamped 25 h
	 * earlier, the age is 90,000,000 ms, so the status is STALE. A timestamp in the future gives a
	 * negative age and is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		// The new loader is stored in the field before load starts, so a CANCEL arriving during
		// the read reaches this loader.
		loader = new PlaylistLoader();
		if (loader != null)
		{
			try
			{
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// No status is set on a cancel here; onHandleIntent detects it through
				// loader.isCancelled() and sets CANCELLED_LOADING itself.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long ageMillisecs = now - loader.timestamp;
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// The playlist is taken only on the fresh path, so a stale read returns
						// null and onHandleIntent sends PLAYLIST_NOT_LOADED with status STALE.
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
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
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Wraps the playlist in a new PlaylistLoader and writes it. Success sets SAVED and broadcasts
	 * PLAYLIST_SAVED. A null playlist, a null or empty filename, or an IOException sets
	 * ERROR_SAVING and broadcasts ERROR.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		String error = null;
		if (playlist == null
			|| filename == null || "".equals(filename))
		{
			error = PlaylistStatus.ERROR_SAVING.name();
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field, where onDestroy sees it together with status SAVING and leaves
			// it running.
			loader = new PlaylistLoader(playlist);
			if (loader == null)
			{
				return;
			}
			else
			{
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					error = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					error = PlaylistStatus.ERROR_SAVING.name();
				}
			}
		}
		if (error != null)
		{
			// The status must be set before broadcastError, which reads the field for
			// EXTRA_STATUS.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Callers set the status first, because it is read from the field. The filename and playlist
	 * id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Each branch that succeeds, or that reports its own failure, returns after broadcasting. A
	 * branch that only records an error name falls through to the end, which turns the name back
	 * into a status and broadcasts ERROR.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Playlist playlist = null;
		String playlistId = null;
		// Holds a PlaylistStatus name, not a message, so valueOf can turn it back into a status at
		// the end.
		String error = null;
		String filename = null;
		if (intent != null)
		{
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				// From here until a final status is stored, isLoadingOrExpanding reports true.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				error = null;
				// The 24-hour default applies only when the extra is absent. loadIntent always
				// sends 0, so its loads are never stale.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L /* 24 hours */);
				if (filename == null || "".equals(filename))
				{
					error = PlaylistStatus.ERROR_LOADING.name();
				}
				else
				{
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancel outranks a loaded playlist, and the playlist is then dropped. The
					// expander field can still hold one from an earlier EXPAND, and its cancelled
					// state also counts here.
					if (cancelled
						|| (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled()))
					{
						error = PlaylistStatus.CANCELLED_LOADING.name();
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							// Stored before the broadcast, so receivers calling getLoadedPlaylist
							// see the new playlist.
							loadedPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							playlistId = playlist.id;

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						return;
					}
					else
					{
						// Reports the status that loadPlaylist set, such as STALE, NOT_FOUND or
						// ERROR_LOADING, without going through broadcastError.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
						return;
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the last loaded playlist. With none there is nothing to
				// expand, and ERROR_EXPANDING is reported at the end.
				Playlist oldPlaylist = loadedPlaylist;
				if (oldPlaylist == null)
				{
					error = PlaylistStatus.ERROR_EXPANDING.name();
				}
				else
				{
					playlistId = oldPlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean saveAfterExpanding = false;
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so a save can still be requested.
					// savePlaylist then rejects the null name with ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
					{
						saveAfterExpanding = true;
					}
					// A CANCEL that has already arrived stops the expansion before any resources
					// are read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					}
					else
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.currentTrack = oldPlaylist.currentTrack;
								expander.repeat = oldPlaylist.repeat;
								expander.shuffle = oldPlaylist.shuffle;
								expander.position = oldPlaylist.position;
								// addTracks returns the same expander, so build sees the tracks
								// and the playback state copied above.
								playlist = expander
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					// The cancel is checked before the null test, so a cancelled run reports
					// CANCELLED_EXPANDING even when build returned a playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					// playlist is still null here if getResources returned null or build returned
					// null.
					if (playlist == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					error = null;
					if (playlist != null)
					{
						playlistId = playlist.id;

						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before sendBroadcast, so receivers and any later SAVE use the
						// expanded playlist.
						loadedPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
						broadcastManager.sendBroadcast(broadcastIntent);

						// optionally save expanded playlist if requested
						if (saveAfterExpanding)
						{
							// Runs on the same worker after the EXPANDED broadcast and moves the
							// status on to SAVING, then to SAVED or ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					}
					return;
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// SAVE writes the static loadedPlaylist, so it needs an earlier LOAD, EXPAND or
				// setLoadedPlaylist. Without one, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				error = null;
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				return;
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand()
			}
		}
		// error is set only by LOAD with a missing filename, LOAD after a cancel, and EXPAND with
		// no loaded playlist. CANCEL, unknown actions and a null intent leave it null and
		// broadcast nothing.
		if (error != null)
		{
			setStatus(PlaylistStatus.valueOf(error));
			broadcastError(filename, playlistId);
		}
	}
}
