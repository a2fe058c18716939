/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome through local broadcasts. onHandleIntent dispatches on the intent action. Loading
 * reads a stored playlist and checks its age, expanding builds a larger playlist from four
 * string-array resources, and saving writes the current playlist to a named file. Every state
 * change goes through setStatus, which updates the in-memory status and also persists it to shared
 * preferences, where the static isLoading, isExpanding and isSaving checks read it. The static
 * currentPlaylist holds the last loaded or expanded playlist, and it is what a save request
 * writes. A cancel request is caught in onStartCommand, ahead of the queue, and flags the running
 * loader or expander.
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
	 * Prefix for both request actions and outgoing broadcast actions; extras use the separate
	 * EXTRA_PREFIX below.
	 */
	public static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578891071_0e7c30fe72_40ac34f604.PlaylistManager.";
	
	/**
	 * Age limit used only when a load intent carries no EXTRA_MAX_AGE; createLoadIntent always
	 * sets that extra to 0, so its loads never use this default.
	 */
	private static final long DEFAULT_MAX_AGE = 86400000L; /* 24 hours */
	
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

	public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";

	public static final String EXTRA_FILE_NAME = EXTRA_PREFIX + "extra.FILENAME";

	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";

	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	/**
	 * Long value in milliseconds; a load counts as FRESH only when the stored timestamp lies
	 * between 0 and this many milliseconds in the past.
	 */
	public static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	public static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";

	/**
	 * Honored only when EXTRA_FILE_NAME is not the empty string; the expanded playlist is then
	 * written to that file.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Resource IDs of four string arrays that expandPlaylist reads with getStringArray and passes
	 * to the expander together.
	 */
	public static final String EXTRA_FILES_ARRAY_RESOURCE_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_ARRAY_RESOURCE_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_ARRAY_RESOURCE_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_ARRAY_RESOURCE_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	/**
	 * Name of the shared preferences file that holds the persisted status under the key STATUS.
	 */
	private static final String PR = "com.jalretor.del.ecuador.Shoutcastradio_1578891071_0e7c30fe72_40ac34f604.PlaylistManager";

	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Static so it outlives each service instance; save and expand requests read it, and a
	 * successful load or expansion replaces it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Loader for the current read or write, kept in a field so onStartCommand and onDestroy on the
	 * main thread can mark it cancelling; volatile for that cross-thread read.
	 */
	private volatile Playlist.PlaylistLoader store;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Mirror of the last value passed to setStatus; the broadcasts copy its name into
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set by a cancel request and never cleared in this instance, so later load or expand work
	 * handled by the same instance is reported as cancelled.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	public PlaylistManager()
	{
		super("Shoutcastradio_1578891071_0e7c30fe72_40ac34f604_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when the preferences are missing or hold no STATUS key; otherwise it maps
	 * the stored name back to the enum, so that name must match a constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus playlistStatus;
		SharedPreferences sharedPreferences;
		playlistStatus = PlaylistStatus.UNKNOWN;
		sharedPreferences = contextWrapper.getSharedPreferences(PR, 0);
		if (null == sharedPreferences || !sharedPreferences.contains("STATUS"))
		{
			return playlistStatus;
		}
		return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	}

	/**
	 * Both steps are needed: the field feeds this instance's broadcasts, while the preference is
	 * what readStatus sees from other components.
	 */
	private void setStatus(PlaylistStatus playlistStatus)
	{
		status = playlistStatus;
		writeStatus("STATUS", playlistStatus);
	}

	private void writeStatus(String key, PlaylistStatus playlistStatus)
	{
		SharedPreferences sharedPreferences;
		sharedPreferences = getSharedPreferences(PR, 0);
		if (null != sharedPreferences)
		{
			SharedPreferences.Editor editor;
			editor = sharedPreferences.edit();
			if (null != editor)
			{
				editor.putString(key, playlistStatus.name());
				// commit writes synchronously, so the status is stored before the worker goes on
				// to broadcast.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(String fileName, Playlist playlist)
	{
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory("android.intent.category.DEFAULT");
		// currentPlaylist is set and AudioService is told before the broadcast goes out, so
		// receivers that call getCurrentPlaylist already see the new playlist.
		currentPlaylist = playlist;
		AudioService.onPlaylistLoaded(playlist);
		intent.putExtra(EXTRA_FILE_NAME, fileName);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private Playlist loadPlaylist(String fileName, long maxAgeMillis)
	{
		store = new Playlist.PlaylistLoader();
		if (null != store)
		{
			long l1;
			try
			{
				l1 = System.currentTimeMillis();
				store.read(this, fileName);
				// Returns null without changing the status when the loader was cancelled during
				// read, leaving the report to the caller's cancellation checks.
				if (store.isCancelled() || store.isCancelling())
				{
					return null;
				}
				// Age of the stored copy. A read at 90,000,000 with a timestamp of 10,000,000
				// gives 80,000,000, which is within the 86,400,000 default, so the result is
				// FRESH. A timestamp later than now gives a negative age and STALE.
				l1 = l1 - store.timestamp;
				// a non-positive max age accepts a playlist of any age
				if (maxAgeMillis <= 0L || l1 >= 0L && l1 <= maxAgeMillis)
				{
					Playlist playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					return playlist;
				}
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			catch (FileNotFoundException filenotfoundexception)
			{
				// A missing file is reported as NOT_FOUND rather than as an error; onHandleIntent
				// then sends PLAYLIST_NOT_LOADED with that status.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioexception)
			{
				ioexception.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	private void broadcastPlaylistNotLoaded(String fileName)
	{
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory("android.intent.category.DEFAULT");
		// Carries the reason loadPlaylist recorded, such as STALE or NOT_FOUND, so receivers can
		// tell why nothing was loaded.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILE_NAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String fileName, String playlistId)
	{
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra(EXTRA_STATUS, status.name());
		// File name and playlist ID are optional extras, added only when known, so receivers must
		// expect either one to be absent.
		if (null != fileName)
		{
			intent.putExtra(EXTRA_FILE_NAME, fileName);
		}
		if (null != playlistId)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String fileName)
	{
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra(EXTRA_FILE_NAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent intent;
		// Max age 0 switches off the age check, so this intent loads the stored playlist however
		// old it is.
		intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578891071_0e7c30fe72_40ac34f604.PlaylistManager.action.LOAD", null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILE_NAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}

	private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId)
	{
		Resources resources;
		resources = getResources();
		if (null == resources)
		{
			return null;
		}
		// Kept in a field so a cancel request can stop the expansion. The source playlist's other
		// metadata is copied on below because the constructor takes only the ID and title.
		expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		if (null == expander)
		{
			return null;
		}
		String files[] = resources.getStringArray(filesResId);
		String titles[] = resources.getStringArray(titlesResId);
		String descriptions[] = resources.getStringArray(descriptionsResId);
		String trackTypes[] = resources.getStringArray(trackTypesResId);
		Playlist.PlaylistExpander playlistExpander = expander;
		playlistExpander.creator = playlist.creator;
		playlistExpander.info = playlist.info;
		playlistExpander.annotation = playlist.annotation;
		playlistExpander.image = playlist.image;
		// The four arrays are passed in a fixed order: files, titles, descriptions, track types.
		return playlistExpander.expand(files, titles, descriptions, trackTypes).getResult();
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	static boolean isExpanding(ContextWrapper contextwrapper)
	{
		return readStatus(contextwrapper).equals(PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here, and isSaving below also counts it as saving.
	 */
	static boolean isLoading(ContextWrapper contextwrapper)
	{
		PlaylistStatus playlistStatus;
		playlistStatus = readStatus(contextwrapper);
		if (!playlistStatus.equals(PlaylistStatus.LOADING))
		{
			return playlistStatus.equals(PlaylistStatus.EXPANDING);
		}
		return true;
	}

	static boolean isSaving(ContextWrapper contextwrapper)
	{
		PlaylistStatus playlistStatus;
		playlistStatus = readStatus(contextwrapper);
		if (!playlistStatus.equals(PlaylistStatus.SAVING))
		{
			return playlistStatus.equals(PlaylistStatus.EXPANDING);
		}
		return true;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String fileName)
	{
		// Rejects a null playlist or a null or empty file name. Those cases, like a failed write,
		// fall through to ERROR_SAVING and an error broadcast.
		if (null != playlist && null != fileName && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistLoader(playlist);
			if (null == store)
			{
				return;
			}
			try
			{
				store.write(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				return;
			}
			catch (IOException ioexception)
			{
				ioexception.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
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
		// A write in progress is left to finish when the status is SAVING; only other loader work
		// is marked cancelling here.
		if (status != PlaylistStatus.SAVING && null != store && (store.isPending() || store.isRunning()))
		{
			store.state = Playlist.PlaylistLoader.LoaderState.LOADER_CANCELLING;
		}
		if (null != expander && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (null != intent)
		{
			String action = intent.getAction();
			if (!ACTION_LOAD_PLAYLIST.equals(action))
			{
				if (ACTION_EXPAND_PLAYLIST.equals(action))
				{
					setStatus(PlaylistStatus.EXPANDING);
					// Expansion works on the shared currentPlaylist; with none loaded it fails
					// straight to ERROR_EXPANDING, and the error broadcast carries no IDs.
					Playlist playlist = currentPlaylist;
					if (null != playlist)
					{
						String playlistId = playlist.id;
						int filesResId = intent.getIntExtra(EXTRA_FILES_ARRAY_RESOURCE_ID, 0);
						int titlesResId = intent.getIntExtra(EXTRA_TITLES_ARRAY_RESOURCE_ID, 0);
						int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_ARRAY_RESOURCE_ID, 0);
						int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_ARRAY_RESOURCE_ID, 0);
						String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
						boolean saveAfterExpanding;
						Playlist expandedPlaylist;
						// A null file name passes this test, so a save can still be requested;
						// savePlaylist then rejects the name and reports ERROR_SAVING.
						if (!"".equals(fileName))
						{
							if (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
							{
								saveAfterExpanding = true;
							} else
							{
								saveAfterExpanding = false;
							}
						} else
						{
							saveAfterExpanding = false;
						}
						// Checked before expanding so that an earlier cancel skips the work; the
						// expander's own flag below covers a cancel that arrives during expansion.
						if (cancelled)
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlist.id);
							expandedPlaylist = null;
							return;
						} else
						{
							expandedPlaylist = expandPlaylist(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
						}
						if (null != expander && expander.isCancelled())
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
							return;
						}
						if (null != expandedPlaylist)
						{
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is notified and currentPlaylist is replaced before
							// PLAYLIST_EXPANDED is sent, the same order used after a load.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (null != expandedPlaylist)
							{
								Intent expandedIntent = new Intent();
								expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								expandedIntent.addCategory("android.intent.category.DEFAULT");
								currentPlaylist = expandedPlaylist;
								expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(expandedIntent);
							}
							if (saveAfterExpanding)
							{
								savePlaylist(expandedPlaylist, fileName);
								return;
							}
						} else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
							return;
						}
					} else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
						return;
					}
				} else
					if (ACTION_SAVE_PLAYLIST.equals(action))
					{
						// Saves whatever currentPlaylist holds; a null playlist ends in
						// ERROR_SAVING.
						setStatus(PlaylistStatus.SAVING);
						savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILE_NAME));
						return;
					} else
						if (ACTION_CANCEL.equals(action))
						{
							// The cancel work already ran in onStartCommand, so the queued cancel
							// intent does nothing here.
							return;
						}
			} else
			{
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
				if (null != fileName && !"".equals(fileName))
				{
					Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
					// Any one of three flags marks the load as cancelled: the instance flag from
					// onStartCommand, a cancelled loader or a cancelled expander. The read result
					// is then discarded.
					if (!cancelled && (null == store || !store.isCancelled()) && (null == expander || !expander.isCancelled()))
					{
						if (null != loadedPlaylist)
						{
							broadcastPlaylistLoaded(fileName, loadedPlaylist);
							return;
						} else
						{
							broadcastPlaylistNotLoaded(fileName);
							return;
						}
					} else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
						return;
					}
				} else
				{
					// A missing or empty file name is treated as a load error, and the loader is
					// never created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int i, int j)
	{
		// Runs on the main thread as each intent arrives, before the base class queues it for
		// onHandleIntent, so a cancel reaches the loader and expander while earlier work is still
		// running.
		if (null != intent && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (null != store)
			{
				store.state = Playlist.PlaylistLoader.LoaderState.LOADER_CANCELLING;
			}
			if (null != expander)
			{
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, i, j);
	}
}
