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
 * IntentService that loads, expands and saves playlists one intent at a time on its worker thread.
 * It reports each outcome by local broadcast and stores its status in shared preferences for
 * readStatus.
 */
public class Shoutcastradio_1578972410_dffc82485d_6cd8d9644f_PlaylistManager extends IntentService
{
	public static String getActionPrefix()
	{
		return "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager.";
	}

	public static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.PlaylistManager.broadcast.ERROR";

	// For local broadcasts
	private LocalBroadcastManager broadcaster;

	/**
	 * Volatile because onStartCommand runs on the main thread and reads or changes these while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	/**
	 * Static so the playlist outlives each service instance, which ends once its queue is empty.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1578972410_dffc82485d_6cd8d9644f_PlaylistManager()
	{
		super("Shoutcastradio_1578972410_dffc82485d_6cd8d9644f_PlaylistManager");
	}

	/**
	 * Answers an intent which may be used with the Context.startService()
	 * method to cause this service to load a playlist from the given file.
	 *
	 * @param context The context used to create the intent.
	 * @param urlList Name of the file the playlist is loaded from.
	 */
	static Intent createLoadIntent(Context context, String urlList)
	{
		Intent intent = null;

		// A max age of 0 turns off the age check, so this load accepts a file of any age. The
		// one-day default applies only when the extra is absent.
		intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578972410_dffc82485d_6cd8d9644f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, urlList);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);

		return intent;
	}

	/**
	 * Attempts to load a playlist from the given file.
	 * This method is intended to be called from onHandleIntent().
	 *
	 * @param urlList Name of the file the playlist is loaded from.
	 * @param maxAgeMilliseconds Maximum number of milliseconds since the
	 * timestamp of the loaded file, for it to be considered valid. If zero or
	 * negative, the age of the file will not be checked.
	 * @return Playlist loaded, or null if error, or the file was older than the
	 * maximum number of milliseconds specified by maxAgeMilliseconds.
	 */
	private Playlist loadPlaylist(String urlList, long maxAgeMilliseconds)
	{
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Age is measured from the start of the load. With maxAge 86400000 and a file
				// stamped 25 hours earlier, age is 90000000, so the result is STALE and null. A
				// future timestamp gives a negative age and is also stale.
				long loadStartTime = System.currentTimeMillis();

				loader.load(this, urlList);
				// A terminated load returns null and leaves the status as the caller set it; a
				// failed one sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long ageInMilliseconds = loadStartTime - loader.timestamp;
					if (maxAgeMilliseconds > 0
					    && (ageInMilliseconds < 0
					    || ageInMilliseconds > maxAgeMilliseconds))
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
			catch (final FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Answers the most recent status of the playlist manager, based on what was
	 * obtained from the playlist manager's shared preferences.
	 *
	 * @param context The context wrapper used to obtain the shared preferences.
	 * @return The most recent status of the playlist manager.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(PREF_KEY_STATUS))
		{
			// Retrieve the playlist status, which was previously set by the
			// service.
			status = PlaylistStatus.valueOf(
					 settings.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static Playlist getCurrentPlaylist()
	{
		// Return the current playlist.
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		// Set the current playlist.
		currentPlaylist = playlist;
	}

	/**
	 * These read the stored status, which keeps its last value after the process dies
	 * mid-operation. EXPANDING counts as both loading and saving.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return ((status == PlaylistStatus.LOADING)
		        || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return ((status == PlaylistStatus.SAVING)
		        || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader that is saving is left running, so a save in progress is not cut short by
		// destruction.
		if (this.status != PlaylistStatus.SAVING
		    && this.loader != null
		    && (this.loader.isPending() || this.loader.isRunning()))
		{
			// Terminate a loader that is still working.
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (this.expander != null)
		{
			if (this.expander.isPending() || this.expander.isRunning())
			{
				// Terminate an expander that is still working.
				this.expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				Playlist playlist = null;

				// Set before the filename check, so an empty or missing name goes from LOADING to
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms is 24 × 60 × 60 × 1000, one day.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
				                                      86400000L);

				if (filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// A cancel from onStartCommand or onDestroy wins even if a playlist was
					// loaded: the result is CANCELLED_LOADING and currentPlaylist is left as it
					// was.
					if (!this.cancelled && (this.loader == null || !this.loader.isCancelled())
					    && (this.expander == null || !this.expander.isCancelled()))
					{
						if (playlist != null)
						{
							if(playlist!=null)
							{
							// Broadcast to notify load completed.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// And set the loaded playlist as the current playlist.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);

							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							// Send the broadcast with the local broadcast manager.
							this.broadcaster.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
						// Broadcast to notify load failed.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Carries whatever loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why nothing loaded.
						broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);

						// Send the broadcast with the local broadcast manager.
						this.broadcaster.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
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
				Playlist expanded = null;

				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = currentPlaylist;
				if (playlist != null)
				{
					final String playlistID = playlist.id;
					// All four IDs must be supplied. With the default 0, getStringArray throws
					// Resources.NotFoundException.
					final int filesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResourceID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename passes this test. savePlaylist then rejects it with
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)
					                                   && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before this intent ran skips expansion entirely.
					if (this.cancelled)
					{
						expanded = null;

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else
					if (playlist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// Create the playlist expander.
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (this.expander != null)
							{
								// Retrieve the resources containing the file names,
								// the track names, the track descriptions, and the
								// track types.
								String[] files = resources.getStringArray(filesResourceID);
								String[] titles = resources.getStringArray(titlesResourceID);
								String[] descriptions = resources.getStringArray(descriptionsResourceID);
								String[] trackTypes = resources.getStringArray(trackTypesResourceID);

								this.expander.creator = playlist.creator;
								this.expander.info = playlist.info;
								this.expander.annotation = playlist.annotation;
								this.expander.image = playlist.image;

								expanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Checked before the result, so a cancel during expansion reports
					// CANCELLED_EXPANDING even if expand returned a playlist.
					if (this.expander != null
					    && this.expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else
					if (expanded != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(expanded);

						if(expanded!=null)
						{
							// Broadcast to notify expansion completed.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// And reset the current playlist to the expanded playlist.
							currentPlaylist = expanded;

							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

							// Send the broadcast with the local broadcast manager.
							this.broadcaster.sendBroadcast(broadcastIntent);
						}

						// Save the playlist to disk?
						if (saveAfterExpanding)
						{
							savePlaylist(expanded, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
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
				setStatus(PlaylistStatus.SAVING);

				// A null current playlist or a missing or empty filename ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}

	/**
	 * Replaces this.loader with one wrapping the playlist, which is why onDestroy checks for
	 * SAVING. Every path except success ends in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null
		    && filename != null
		    && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null)
			{
				try
				{
					this.loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					broadcastPlaylistSaved(filename);

					// Returning here skips the error handling below.
					return;
				}
				catch (final IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status)
	{
		// Field and preferences change together, so every transition is both broadcastable and
		// readable through readStatus.
		this.status = status;

		saveStatus(PREF_KEY_STATUS, status);
	}

	private void saveStatus(String name, PlaylistStatus status)
	{
		// Save the playlist status to the shared preferences.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(name, status.name());
				// commit writes synchronously, so a receiver of the broadcast that follows already
				// reads the new status.
				editor.commit();
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while earlier
	 * work is still running. The CANCEL intent still reaches onHandleIntent, where it does
	 * nothing.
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

				if (this.loader != null)
				{
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (this.expander != null)
				{
					this.expander.cancel();
				}

				// onDestroy then terminates any loader or expander still pending or running.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		// Broadcast to notify save completed.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		// Send the broadcast with the local broadcast manager.
		this.broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistID)
	{
		// Broadcast to notify an error.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status tells receivers which operation failed or was cancelled. Filename and
		// playlist ID are added only when non-null.
		broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());

		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistID != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}

		// Send the broadcast with the local broadcast manager.
		this.broadcaster.sendBroadcast(broadcastIntent);
	}
}
