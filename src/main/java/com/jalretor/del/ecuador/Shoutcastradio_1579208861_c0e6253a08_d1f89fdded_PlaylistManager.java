/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus in the
 * volatile field and in private SharedPreferences named PREFIX, so readStatus and the is...
 * helpers can query progress without a reference to the service. The static currentPlaylist is
 * shared state: a successful load or expand replaces it, and expand and save read it, so a load or
 * setCurrentPlaylist must come first. Cancel requests are handled in onStartCommand on the main
 * thread, which sets flags that the worker checks after loading or expanding.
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

/**
 * {@link IntentService} that loads, expands and saves playlists on its worker
 * thread and reports the results through local broadcasts.
 */
public class Shoutcastradio_1579208861_c0e6253a08_d1f89fdded_PlaylistManager extends IntentService {
	/**
	 * Holds the loader of the current load or save; volatile because onStartCommand and onDestroy
	 * on the main thread set its state while the worker thread replaces it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * broadcastError and broadcastPlaylistNotLoaded put this value's name in EXTRA_STATUS, so
	 * setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives each service instance; a successful load or expand replaces it, and
	 * expand and save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by an ACTION_CANCEL request; the worker checks it before finishing a load or
	 * expand.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Also names the SharedPreferences file that holds the persisted status.
	 */
	private static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579208861_c0e6253a08_d1f89fdded.PlaylistManager";
	private static final String ACTION_LOAD = PREFIX + ".action.LOAD";
	private static final String ACTION_SAVE = PREFIX + ".action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";
	private static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
	
	private static final String 
			BROADCAST_PLAYLIST_LOADED = PREFIX + ".broadcast.PLAYLIST_LOADED",
			BROADCAST_PLAYLIST_SAVED = PREFIX + ".broadcast.PLAYLIST_SAVED",
			BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + ".broadcast.PLAYLIST_NOT_LOADED",
			BROADCAST_ERROR = PREFIX + ".broadcast.ERROR", 
			BROADCAST_PLAYLIST_EXPANDED = PREFIX + ".broadcast.PLAYLIST_EXPANDED"; 

	/**
	 * Package-visible so callers can build request intents; these keys use their own fixed prefix,
	 * not PREFIX.
	 */
	static final String 
			EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
			EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
			EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
			EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
			EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID",
			EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String SHARED_PREFERENCE_STATUS = "STATUS";

	public Shoutcastradio_1579208861_c0e6253a08_d1f89fdded_PlaylistManager() {
		super("Shoutcastradio_1579208861_c0e6253a08_d1f89fdded_PlaylistManager");
	}

	/**
	 * Returns the common start of every action and broadcast name declared here.
	 */
	public static String getActionPrefix()
	{
		return PREFIX + '.';
	}
	
	/**
	 * A max age of 0 makes loadPlaylist skip the staleness check, so any stored playlist counts as
	 * FRESH; without this extra, onHandleIntent would default to 24 hours.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
        Intent intent = new Intent(ACTION_LOAD, null, context,
        		Shoutcastradio_1579208861_c0e6253a08_d1f89fdded_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The broadcast helpers use this manager, so they may only run after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {

		// While a save is running, the loader holds the playlist being written, so it is left
		// alone; a pending or running expander is cancelled in every case.
		if(null != loader && status != PlaylistStatus.SAVING &&
				(loader.isRunning() || loader.isPending()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if(null != expander && (expander.isRunning() || expander.isPending()))
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * Returns null when the load is cancelled, failed or stale, when the file is missing, or on an
	 * I/O error.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;
		
		loader = new Playlist.PlaylistLoader();
		if(null != loader)
		{
			try {
				// Age is measured from the start of this request against the loader's timestamp.
				// With a max age of 86400000 and a timestamp 90000000 ms old, the age exceeds the
				// limit and the result is STALE with null. A timestamp in the future gives a
				// negative age, which also counts as stale.
				long now = System.currentTimeMillis();
				loader.load(this, filename);

				if(!loader.isCancelled() && !loader.hasFailed()) {

					long age = now - loader.timestamp;

					// A max age of 0 or less turns the staleness check off.
					if(0 < maxAgeMillis && (0 > age || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}

					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else if(loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				// A cancelled load returns null here without changing the status.
				return playlist;
			} catch (FileNotFoundException e) {
				stat = PlaylistStatus.NOT_FOUND;
			} catch(IOException e) {
				e.printStackTrace();
				stat = PlaylistStatus.ERROR_LOADING;
			}

			// Reached only through the two catch blocks, so stat is always NOT_FOUND or
			// ERROR_LOADING here.
			setStatus(stat);
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. Otherwise the stored name, written by
	 * saveStatus, is turned back into the enum; valueOf throws if the name matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFIX, Context.MODE_PRIVATE);
		if(null != prefs)
		{
			if(prefs.contains(SHARED_PREFERENCE_STATUS))
			{
				String s = prefs.getString(SHARED_PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(s);
			}
		}
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These checks read the persisted status, not the field, so they report the last status
	 * written even when the service is not running.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
			return true;
		return false;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
			return true;
		return false;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if(status == PlaylistStatus.EXPANDING)
			return true;
		return false;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches a load or
		// expand that is already running. The super call still queues the cancel intent, and
		// onHandleIntent ignores it.
		if(null != intent)
		{
			if(ACTION_CANCEL.equals(intent.getAction()))
			{
				cancelled = true;
				if(null != loader)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if(null != expander)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (null != intent) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// LOADING is persisted before the filename is checked, so isLoadingOrExpanding
				// reports true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 24 hours
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				if(null == filename || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Any cancellation ends as CANCELLED_LOADING with an error broadcast, even if a
				// playlist was read, so a cancelled result is never published.
				if(cancelled || (null != loader && loader.isCancelled()) ||
						( null != expander && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if(null != playlist)
				{
					broadcastPlaylistLoaded(playlist, filename);
				}
				else
				{
					// A null result without cancellation means STALE, NOT_FOUND or ERROR_LOADING;
					// receivers can tell which from EXTRA_STATUS.
					broadcastPlaylistNotLoaded(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				
				// Taken into a local variable so that a concurrent setCurrentPlaylist cannot
				// change the playlist during expansion.
				final Playlist playlist = currentPlaylist;
				if (null == playlist) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				String playlistId = playlist.id;
				Playlist expandedPlaylist = null;

				String[] files, titles, descriptions, trackTypes;
				boolean saveAfterExpanding = false;

				// Each of these IDs is passed to getStringArray, so the caller has to supply all
				// four.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// A save is considered only when the filename isn't empty; savePlaylist rejects
				// null or empty names itself and reports ERROR_SAVING.
				if(!"".equals(filename))
					saveAfterExpanding = 
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else if (null != playlist) {

					Resources res = getResources();
					if (null != res)
					{
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {

							files = res.getStringArray(filesResId);
							titles = res.getStringArray(titlesResId);
							descriptions = res.getStringArray(descriptionsResId);
							trackTypes = res.getStringArray(trackTypesResId);

							// The source playlist's metadata is copied onto the expander, so the
							// expanded playlist keeps its description, author, image and genre.
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.imageUrl = playlist.imageUrl;
							expander.genre = playlist.genre;
							expandedPlaylist = expander.addTracks(files,
									titles, descriptions, trackTypes).build();
						}
					}
				}

				if(null != expander && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				// Expansion done or error. Set status and notify.
				if (null != expandedPlaylist) {
					// Order of steps: the status becomes EXPANDED, AudioService receives the
					// playlist, the broadcast replaces currentPlaylist, and then the optional save
					// moves the status on to SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService gets the expanded playlist. The next call replaces
					// currentPlaylist with it.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					broadcastPlaylistExpanded(expandedPlaylist);

					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				
				// If currentPlaylist is null, savePlaylist ends with ERROR_SAVING and an error
				// broadcast.
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Wraps the playlist in a new loader that replaces the loader field; onDestroy's SAVING check
	 * keeps it from being cancelled. A null playlist, a null or empty filename, or an IOException
	 * all lead to ERROR_SAVING and an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (null != playlist && null != filename && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);
			if (null != loader) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
					return;
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The status is stored in both the field and the preferences, and commit writes synchronously,
	 * so readStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		saveStatus(SHARED_PREFERENCE_STATUS, s);
	}

	/**
	 * AudioService is told and currentPlaylist is set before the broadcast is sent, so receivers
	 * calling getCurrentPlaylist get the new playlist.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if(null != playlist)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			AudioService.onPlaylistLoaded(playlist);
			currentPlaylist = playlist;
			
			if(null != filename)
				intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_STATUS, status.name());
			intent.putExtra(EXTRA_FILENAME, filename);
			
			broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);

			broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if(null != playlist)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Set before sending, so receivers that call getCurrentPlaylist see the expanded
			// playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Always carries the current status; the filename and playlist id are added only when they are
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_ERROR);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_STATUS, status.name());
			if(null != filename)
				intent.putExtra(EXTRA_FILENAME, filename);
			if(null != playlistId)
				intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

			broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(
				PREFIX, Context.MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if(null != editor)
			{
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
}
