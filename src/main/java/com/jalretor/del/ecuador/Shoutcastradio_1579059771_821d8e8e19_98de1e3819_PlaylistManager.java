/*
 * Runs playlist load, expand and save requests as an IntentService, one intent at a time on its
 * worker thread. Each step records a PlaylistStatus through setStatus, which keeps it in a field
 * and also commits it to shared preferences, so the static helpers can read progress from any
 * context. The current playlist lives in the static loadedPlaylist: LOAD fills it from a file,
 * EXPAND replaces it with a built version, and SAVE writes it out. Results go out as local
 * broadcasts whose action names start with getActionPrefix(). A CANCEL intent is acted on in
 * onStartCommand, ahead of the queued work.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Performs loading, saving and expansion of playlists.
 */
public class Shoutcastradio_1579059771_821d8e8e19_98de1e3819_PlaylistManager extends IntentService
{
	/**
	 * Shared by every instance and by callers of getLoadedPlaylist and setLoadedPlaylist; EXPAND
	 * and SAVE read it, so a LOAD or setLoadedPlaylist must come first or they report an error.
	 */
	private static Playlist loadedPlaylist = null;
	
	/**
	 * Set in onCreate; every broadcast goes through it, so results stay inside the app process.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile; the same holds for loader, expander and status below.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the most recent loader, whether it was built to load or to save; onDestroy and
	 * onStartCommand cancel it by setting its state directly.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	
	/**
	 * In-memory copy of the last status; broadcastError and the not-loaded broadcast send its
	 * name, so it must be set before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	//-------------------------------------------------------------------------

	public Shoutcastradio_1579059771_821d8e8e19_98de1e3819_PlaylistManager()
	{
		// The name labels the IntentService worker thread.
		super("Shoutcastradio_1579059771_821d8e8e19_98de1e3819_PlaylistManager");
	}
	
	//-------------------------------------------------------------------------

	static Intent createLoadIntent(final Context context, final String filename)
	{
		// The action is the prefix plus action.LOAD, and naming the class makes this an explicit
		// intent for this service.
		final Intent intent = new Intent(
				getActionPrefix() + "action.LOAD", null, context,
						Shoutcastradio_1579059771_821d8e8e19_98de1e3819_PlaylistManager.class
		);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		// A maximum age of 0 turns the staleness check in loadPlaylist off, so a file of any age
		// is accepted; an intent without this extra gets a one-day limit in onHandleIntent
		// instead.
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	//-------------------------------------------------------------------------

	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		// Returns the playlist only when loading succeeded and passed the age check, otherwise
		// null; every null path leaves a status except a cancelled load, which keeps LOADING until
		// onHandleIntent turns it into CANCELLED_LOADING.
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is taken before loading, so age is measured from when the request
				// started, not from after a slow read.
				long timenow = System.currentTimeMillis();
				loader.load(this, filename);
				if ((!loader.isCancelled()) && (!loader.hasFailed()))
				{
					long ageMillisecs = timenow - loader.timestamp;
					// Example: with maxAgeMillisecs 60000 and a timestamp taken 90000 ms earlier,
					// age is 90000 > 60000 and the result is STALE; a negative age, meaning a
					// timestamp later than now, also counts as stale, and a maximum of 0 or less
					// skips the test.
					if ((maxAgeMillisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs)))
					{
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException x)
			{
				// This catch must stay before the IOException one, because FileNotFoundException
				// is its subclass and Java rejects a subclass catch placed after its parent.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException x)
			{
				x.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	//-------------------------------------------------------------------------

	static PlaylistStatus readStatus(final ContextWrapper context)
	{
		// Reads the status that setStatus committed, so other components can see the service's
		// progress without holding an instance; with no stored value the answer is UNKNOWN.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579059771_821d8e8e19_98de1e3819.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS")))
		{
			// The stored text is turned back into a constant by name, matching the name() written
			// in storePreference.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	//-------------------------------------------------------------------------

	public static String getActionPrefix()
	{
		// Every action and broadcast name is this prefix plus a suffix such as action.LOAD or
		// broadcast.PLAYLIST_SAVED.
		return "com.jalretor.del.ecuador.Shoutcastradio_1579059771_821d8e8e19_98de1e3819.PlaylistManager.";
	}
	//-------------------------------------------------------------------------

	static void setLoadedPlaylist(final Playlist playlist)
	{
		// Lets other code place a playlist here so that a following EXPAND or SAVE intent works on
		// it.
		loadedPlaylist = playlist;
	}
	//-------------------------------------------------------------------------

	private void savePlaylist(final Playlist playlist, final String filename)
	{
		// A null playlist, or a null or empty filename, skips the save and falls through to
		// ERROR_SAVING with an error broadcast.
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// A new loader is built around the playlist to write it; it is kept in the field, and
			// onDestroy leaves it alone while status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader == null) return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here skips the error report below, which is reached on bad input or
				// after an IOException.
				return;
			}
			catch (IOException x) {
				x.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	//-------------------------------------------------------------------------

	private void setStatus(final PlaylistStatus s)
	{
		status = s;
		// commit() writes synchronously, so once setStatus returns, readStatus in any component
		// sees the new value.
		storePreference("STATUS", status);
	}
	//-------------------------------------------------------------------------

	private void broadcastPlaylistSaved(final String filename)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}
	//-------------------------------------------------------------------------

	private void storePreference(final String key, final PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579059771_821d8e8e19_98de1e3819.PlaylistManager", Context.MODE_PRIVATE);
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
	//-------------------------------------------------------------------------

	private void broadcastError(final String filename, final String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status name, which is why every caller sets the status first; filename and
		// playlist id are added only when not null.
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	//---------------------------------------------------------------------

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}
	//---------------------------------------------------------------------

	static boolean isExpanding(final ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.EXPANDING));
	}
	//---------------------------------------------------------------------

	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// Only these two states count as busy; finished states such as FRESH or EXPANDED give
		// false.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	//---------------------------------------------------------------------

	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	//---------------------------------------------------------------------

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Obtained here, before any intent is handled, because every handler broadcasts through
		// it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	//---------------------------------------------------------------------

	@Override
	public void onDestroy()
	{
		// While status is SAVING the loader is left alone so a running save can finish; otherwise
		// a loader that is still loading or saving is marked CANCELLED.
		if (status != PlaylistStatus.SAVING)
		{
			if ((loader != null) && (loader.isLoading() || loader.isSaving()))
			{
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled whenever it is pending or running, whatever the status.
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
	//---------------------------------------------------------------------

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		// Runs on the IntentService worker thread, one intent at a time in arrival order, so a
		// LOAD queued before an EXPAND finishes first and fills loadedPlaylist.
		if (intent != null)
		{
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// The one-day default applies only when the extra is absent; createLoadIntent
				// always sends 0, which disables the age check.
				final long maxAgeMillisecs = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if ((filename != null) && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation by onStartCommand, on the loader or on the expander overrides
					// any result and yields CANCELLED_LOADING with an error broadcast.
					if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled()))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// AudioService and the static field are updated before the
								// broadcast, so receivers that call getLoadedPlaylist get this
								// playlist.
								AudioService.onPlaylistLoaded(playlist);
								Shoutcastradio_1579059771_821d8e8e19_98de1e3819_PlaylistManager.loadedPlaylist = playlist;
								loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
								loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
								broadcastManager.sendBroadcast(loadedIntent);
							}
						}
						else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status says why: NOT_FOUND, STALE or ERROR_LOADING.
							notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					// A missing or empty filename never reaches the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ((getActionPrefix() + "action.EXPAND").equals(action))
			{
				Playlist playlist = null;
				setStatus(PlaylistStatus.EXPANDING);
				Playlist shallowPlaylist;
				shallowPlaylist = Shoutcastradio_1579059771_821d8e8e19_98de1e3819_PlaylistManager.loadedPlaylist;
				if (shallowPlaylist != null)
				{
					final String playlistId = shallowPlaylist.id;
					// The four resource ids name string arrays of files, titles, descriptions and
					// track types, which are read in that order and passed to addTracks in the
					// same order.
					final int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveAsFilename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
					// Saving after expanding needs the SAVE_AFTER_EXPANDING flag and a filename
					// that is not empty; a null filename passes this test, and savePlaylist then
					// reports ERROR_SAVING.
					final boolean saveAfter = (!"".equals(saveAsFilename) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, shallowPlaylist.id);
						return;
					}
					else
					{
						if (shallowPlaylist != null)
						{
							Resources res = getResources();
							if (res != null)
							{
								// The expander takes id and title from the stored playlist, and
								// the lines below copy its other metadata so the built playlist
								// keeps it.
								expander = new PlaylistExpander(shallowPlaylist.id, shallowPlaylist.title);
								if (expander != null)
								{
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									expander.description = shallowPlaylist.description;
									expander.image = shallowPlaylist.image;
									expander.creator = shallowPlaylist.creator;
									expander.genre = shallowPlaylist.genre;
									playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// Cancellation is checked before the result, so a cancelled expander reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if ((expander != null) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist, which the stored playlist
						// also becomes.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null)
						{
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Shoutcastradio_1579059771_821d8e8e19_98de1e3819_PlaylistManager.loadedPlaylist = playlist;
							expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						// Saving follows the EXPANDED broadcast, so receivers hear of the
						// expansion first, then of PLAYLIST_SAVED or an error.
						if (saveAfter) savePlaylist(playlist, saveAsFilename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no stored playlist there is nothing to expand, so the error carries no
					// id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ((getActionPrefix() + "action.SAVE").equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever is in loadedPlaylist; if that is null, savePlaylist reports
				// ERROR_SAVING.
				final Playlist playlist = Shoutcastradio_1579059771_821d8e8e19_98de1e3819_PlaylistManager.loadedPlaylist;
				final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ((getActionPrefix() + "action.CANCEL").equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}
	//---------------------------------------------------------------------

	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId)
	{
		// Runs on the main thread as each intent arrives, so cancelling here takes effect while
		// onHandleIntent is still busy with earlier work; the flag and the loader and expander
		// states are what the worker checks.
		if ((intent != null) && ((getActionPrefix() + "action.CANCEL").equals(intent.getAction())))
		{
			cancelled = true;
			if (loader != null) loader.state = PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null) expander.cancel();
			stopSelf();
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
	//---------------------------------------------------------------------

}
