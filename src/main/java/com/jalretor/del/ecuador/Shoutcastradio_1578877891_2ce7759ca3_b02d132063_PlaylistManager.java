/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a
 * playlist file and checks its age, EXPAND builds a larger playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in the status field and in shared preferences, so the static helpers can
 * read it from other components. Results go out as local broadcasts, and the last loaded or
 * expanded playlist is kept in a static field for later EXPAND and SAVE intents. CANCEL is caught
 * in onStartCommand on the main thread, ahead of the queue.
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

public class Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager
		extends IntentService
{
	/**
	 * Shared by every instance in the process; set after a successful LOAD or EXPAND and read by
	 * EXPAND and SAVE, so an EXPAND or SAVE before any LOAD finds null and reports ERROR_EXPANDING
	 * or ERROR_SAVING.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
	 * onDestroy read and cancel them on the main thread; savePlaylist reuses the loader field.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared in this class, so every later LOAD or EXPAND
	 * handled by the same service instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status this instance set; broadcastError and the PLAYLIST_NOT_LOADED broadcast read it,
	 * so updateStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	//Broadcaster
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager()
	{
		super("Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent whose action string equals Actions.LOAD and whose extra keys equal
	 * Extras.FILENAME and Extras.MAX_AGE_MILLISECS. A max age of 0 turns off the age check in
	 * loadPlaylist, unlike the 24-hour default that onHandleIntent uses when the extra is absent.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(
				"com.jalretor.del.ecuador.Shoutcastradio_1578877891_2ce7759ca3_b02d132063.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager.class);

		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return intent;
	}

	/**
	 * Returns the built playlist, or null when loading was cancelled, failed, found no file or
	 * found a file too old; each null case except cancellation sets a status saying why, and
	 * cancellation leaves LOADING for onHandleIntent to turn into CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before loading, so the time spent reading the file does not count toward
				// the file's age.
				long now = System.currentTimeMillis();

				loader.load(this, filename);

				// Don't build the playlist if loading was cancelled or failed.
				if (loader.isCancelled() || loader.hasFailed())
				{
					if (loader.hasFailed())
					{
						updateStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}

				// If a maximum age is given, don't build the playlist when its file is older than that.
				long age = now - loader.timestamp;
				// With the default maxAge of 86,400,000 ms, a file stamped 25 hours ago gives age
				// 90,000,000 and is STALE; a timestamp later than now gives a negative age and is
				// STALE too. A maxAge of 0 or less skips this check.
				if ((maxAge > 0) && ((age < 0) || (age > maxAge)))
				{
					updateStatus(PlaylistStatus.STALE);
					return playlist;
				}

				playlist = loader.getPlaylist(this);
				updateStatus(PlaylistStatus.FRESH);
			}
			catch (FileNotFoundException e)
			{
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		String action = getActionPrefix();
		// The preferences file name is the action prefix without its trailing dot, the same name
		// persistStatus writes to; UNKNOWN is returned when no status has been stored.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(action.substring(0, action.length() - 1), Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS")))
		{
			playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return playlistStatus;
	}

	public static String getActionPrefix()
	{
		return "com.jalretor.del.ecuador.Shoutcastradio_1578877891_2ce7759ca3_b02d132063.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast; otherwise wraps the playlist in a new loader, saves it and broadcasts
	 * PLAYLIST_SAVED, or reports ERROR_SAVING when save throws IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Make sure we have a playlist to save.
		if ((playlist == null) || (filename == null) || ("".equals(filename)))
		{
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		updateStatus(PlaylistStatus.SAVING);

		// Replaces the loader field; onDestroy leaves it uncancelled while status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
		{
			return;
		}

		try
		{
			loader.save(this, filename);
			updateStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// We'll only get here if an exception is thrown.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the in-memory status and commits it to shared preferences; commit writes synchronously,
	 * so a readStatus call that follows sees the new value.
	 */
	private void updateStatus(PlaylistStatus playlistStatus)
	{
		status = playlistStatus;
		persistStatus("STATUS", playlistStatus);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Extras.FILENAME, filename);
		// LocalBroadcastManager delivers only to receivers in this process; broadcastManager is
		// set in onCreate, so every broadcast needs onCreate to have run.
		broadcastManager.sendBroadcast(intent);
	}

	private void persistStatus(String key, PlaylistStatus playlistStatus)
	{
		String prefName = getActionPrefix();
		prefName = prefName.substring(0, prefName.length() - 1);
		SharedPreferences prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, playlistStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends an ERROR broadcast carrying the current status name, plus the filename and playlist id
	 * when they are not null; EXPAND errors pass only the playlist id, LOAD and SAVE errors only
	 * the filename.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Extras.STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(Extras.FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(Extras.PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * These checks read the persisted status rather than the status field, so callers need only a
	 * ContextWrapper, not this service instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status =  Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager.readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status =  Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager.readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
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
		// The loader is not cancelled while saving.
		if (status != PlaylistStatus.SAVING)
		{
			// Cancel loader if not null and it is still running or pending.
			if (loader != null)
			{
				if ((loader.isRunning()) || (loader.isPending()))
				{
					// The loader is cancelled by setting its state directly, the same way
					// onStartCommand does it.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		// Cancel the expander if it is still running or pending.
		if (expander != null)
		{
			if ((expander.isRunning()) || (expander.isPending()))
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Called on the worker thread for one queued intent at a time; any action not matched here,
	 * including CANCEL, does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (Actions.LOAD.equals(action))
			{
				// LOADING is stored first so isLoadingOrExpanding is true for the whole load.
				updateStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(Extras.FILENAME);
				// Defaults to 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, when the extra is
				// missing.
				long maxAge = intent.getLongExtra(Extras.MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
				if ((filename == null) || ("".equals(filename)))
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAge);
				// The result is delivered only if no CANCEL arrived and neither worker reports
				// cancellation, so a playlist that finished loading is still dropped when
				// cancellation lands afterwards.
				if (!cancelled
						&& ((loader == null) || (!loader.isCancelled()))
						&& ((expander == null) || (!expander.isCancelled())))
				{
					if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// AudioService is told first and the current playlist is set before
							// the broadcast, so receivers that call getCurrentPlaylist see the new
							// playlist.
							AudioService.onPlaylistLoaded(playlist);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(Extras.FILENAME, filename);
							broadcastIntent.putExtra(Extras.PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
						broadcastIntent.putExtra(Extras.STATUS, status.name());
						broadcastIntent.putExtra(Extras.FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					// Loading was cancelled.
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (Actions.EXPAND.equals(action))
			{
				// EXPAND works on the playlist left by an earlier LOAD or EXPAND.
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist savedPlaylist = getCurrentPlaylist();
				if (savedPlaylist != null)
				{
					// Each extra names a string-array resource; the four arrays go to addTracks
					// together.
					int filesResourceId = intent.getIntExtra(Extras.FILES_RES_ID, 0);
					int titlesResourceId = intent.getIntExtra(Extras.TITLES_RES_ID, 0);
					int descriptionsResourceId = intent.getIntExtra(Extras.DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = intent.getIntExtra(Extras.TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(Extras.FILENAME);
					// Saving follows when SAVE_AFTER_EXPANDING is true and the filename is not the
					// empty string; savePlaylist itself answers a null filename with ERROR_SAVING.
					boolean savePlaylistAfterExpanding = (!"".equals(filename))
						&& (intent.getBooleanExtra(Extras.SAVE_AFTER_EXPANDING, false));

					Playlist playlist;
					if (cancelled)
					{
						// User cancelled.
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, savedPlaylist.id);
						playlist = null;
						return;
					}
					else
					{
						Resources r = getResources();
						if (r != null)
						{
							this.expander = new Playlist.PlaylistExpander(savedPlaylist.id, savedPlaylist.title);
							if (expander != null)
							{
								String[] filesArray = r.getStringArray(filesResourceId);
								String[] titlesArray = r.getStringArray(titlesResourceId);
								String[] descriptions = r.getStringArray(descriptionsResourceId);
								String[] trackTypes = r.getStringArray(trackTypesResourceId);
								// The expanded playlist keeps the id, title, creator, annotation,
								// info and image of the loaded one.
								this.expander.creator = savedPlaylist.creator;
								this.expander.annotation = savedPlaylist.annotation;
								this.expander.info = savedPlaylist.info;
								this.expander.image = savedPlaylist.image;
								playlist = this.expander.addTracks(filesArray, titlesArray, descriptions, trackTypes).build();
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
					}

					// A cancel that reaches the expander during addTracks or build is checked only
					// after building, so the built playlist is discarded.
					if ((expander != null) && (expander.isCancelled()))
					{
						// Expander cancelled.
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, savedPlaylist.id);
						return;
					}
					else if (playlist != null)
					{
						// Status is EXPANDED before the broadcast; a following savePlaylist moves
						// it on to SAVING and then SAVED or ERROR_SAVING.
						updateStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(Extras.PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						if (savePlaylistAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						// Error expanding.
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, savedPlaylist.id);
					}
				}
				else
				{
					// No playlist has been loaded.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (Actions.SAVE.equals(action))
			{
				// SAVING is stored before savePlaylist checks its arguments, which may turn it
				// into ERROR_SAVING at once.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(Extras.FILENAME));
			}
			else if (Actions.CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while another
	 * intent is still being handled. The CANCEL intent is still passed to the superclass and
	 * queued, and onHandleIntent then ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && Actions.CANCEL.equals(intent.getAction()))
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
			// stopSelf leads to onDestroy, which again cancels any loader or expander still
			// running or pending.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Each action string is the action prefix plus a suffix; onHandleIntent and onStartCommand
	 * compare against them with equals.
	 */
	static class Actions
	{
		static final String LOAD = Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager.getActionPrefix() + "action.LOAD";
		static final String EXPAND = Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager.getActionPrefix() + "action.EXPAND";
		static final String SAVE = Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager.getActionPrefix() + "action.SAVE";
		static final String CANCEL = Shoutcastradio_1578877891_2ce7759ca3_b02d132063_PlaylistManager.getActionPrefix() + "action.CANCEL";
	}

	/**
	 * Extra keys use their own prefix, not getActionPrefix; createLoadIntent writes two of them as
	 * literals that must stay equal to these.
	 */
	static class Extras
	{
		static final String FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
		static final String FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
		static final String TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
		static final String DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		static final String TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		static final String MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
		static final String STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
		static final String PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
		static final String SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	}
}
