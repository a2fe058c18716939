/*
 * Runs playlist load, expand and save requests one at a time on the service's background worker
 * thread, and reports each outcome through local broadcasts. A load reads a file through a
 * Playlist.PlaylistLoader, turns it away as stale when it is older than a maximum age, and on
 * success keeps it as the shared last playlist. Expand and save then work on that stored playlist.
 * Each step writes a PlaylistStatus both to a field and to shared preferences, so the static
 * is-busy checks can read it from elsewhere. A cancel request sets volatile flags from the main
 * thread so the worker's running job can see it.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578950087_c940786c48_c2f55866b3_PlaylistManager extends IntentService {

	/**
	 * NAME also names the shared-preferences file that holds the status. It prefixes every action
	 * and broadcast string, but not the extras, which use a shorter prefix.
	 */
	private static final String NAME                            = "com.jalretor.del.ecuador.Shoutcastradio_1578950087_c940786c48_c2f55866b3.PlaylistManager";
	private static final String ACTION_LOAD                     = NAME + ".action.LOAD";
	private static final String ACTION_EXPAND                   = NAME + ".action.EXPAND";
	private static final String ACTION_SAVE                     = NAME + ".action.SAVE";
	private static final String ACTION_CANCEL                   = NAME + ".action.CANCEL";
	private static final String EXTRA_FILENAME                  = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS         = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID               = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS                    = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING      = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_PLAYLIST_LOADED       = NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED   = NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED        = NAME + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED     = NAME + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR                 = NAME + ".broadcast.ERROR";
	
	private static final String EXTRA_TITLES_RES_ID             = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID       = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID        = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILES_RES_ID              = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	
	/**
	 * Static, so it outlives each service instance. Load and expand replace it, expand and save
	 * read it, and getLastPlaylist/setLastPlaylist share it with other classes.
	 */
	private static Playlist lastPlaylist = null;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread in
	 * onHandleIntent; volatile makes the write visible across the two.
	 */
	private volatile boolean cancelled;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Kept in fields so that onStartCommand and onDestroy, which run off the worker thread, can
	 * reach the loader and expander that the worker is using.
	 */
	private volatile Playlist.PlaylistLoader fileLoader;
	
	private volatile Playlist.PlaylistExpander expander;
	
	public Shoutcastradio_1578950087_c940786c48_c2f55866b3_PlaylistManager() {
		super("Shoutcastradio_1578950087_c940786c48_c2f55866b3_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the stale check in loadPlaylist, so any readable file loads
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578950087_c940786c48_c2f55866b3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			
			// Cancel is handled here rather than in onHandleIntent, because the worker is still
			// busy with the current intent and would only reach a queued cancel after that work is
			// done.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileLoader != null) {
					fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The super call still queues every intent for onHandleIntent, including cancel intents,
		// which do nothing there.
		return(super.onStartCommand(intent, flags, startId));
	}
	
	@Override
	public void onDestroy() {
		// Leaving the loader alone while the status is SAVING lets a save in progress finish even
		// as the service is destroyed.
		if ((status != PlaylistStatus.SAVING) && (fileLoader != null)) {
			if (fileLoader.isLoading() || fileLoader.isSaving()) {
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOAD A PLAYLIST FILE //
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 86,400,000 ms (24 h) default applies only when the extra is absent;
				// createLoadIntent always puts 0.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
				if ((filename != null) && !("".equals(filename))) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Cancellation is checked after loading. If any flag is set, the result is
					// dropped and only an error broadcast goes out, with CANCELLED_LOADING as its
					// status.
					if (cancelled || ((fileLoader != null) && fileLoader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					}
					else {
						// The broadcast carries the status that loadPlaylist set, such as STALE or
						// NOT_FOUND.
						broadcastPlaylistNotLoaded(filename);
					}
				}
				else {
					// INVALID FILENAME //
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// EXPAND A PLAYLIST //
				setStatus(PlaylistStatus.EXPANDING);
				// Expand works from the last loaded or expanded playlist, not from one passed in
				// the intent. Without an earlier load it fails with ERROR_EXPANDING and no
				// playlist id.
				Playlist sourcePlaylist = lastPlaylist;
				if (sourcePlaylist != null) {
					Playlist playlist = null;
					String[] trackDescriptions = null;
					String[] trackTypes = null;
					String[] trackTitles = null;
					String[] trackFiles = null;
					boolean savePlaylist = false;
					String listId = sourcePlaylist.id;
					int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename also passes this check, so savePlaylist may later get null,
					// which it reports as ERROR_SAVING.
					if (!"".equals(filename)) {
						savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					}
					else if (sourcePlaylist != null) {
						Resources r = getResources();
						if (r != null) {
							// The expander is stored in the field before tracks are added, so a
							// cancel that arrives during the build can reach it.
							expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
							if (expander != null) {
								trackFiles = r.getStringArray(filesResourceId);
								trackTitles = r.getStringArray(titlesResourceId);
								trackDescriptions = r.getStringArray(descriptionsResourceId);
								trackTypes = r.getStringArray(trackTypesResourceId);
								// Copying filters, subgenres, mode and genre makes the expanded
								// list keep the settings of its source.
								expander.filters = sourcePlaylist.filters;
								expander.subgenres = sourcePlaylist.subgenres;
								expander.mode = sourcePlaylist.mode;
								expander.genre = sourcePlaylist.genre;
								playlist = expander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
							}
						}
					}
					// A cancel takes priority even when a playlist was built; nothing is saved or
					// stored in that case.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, listId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told first. broadcastPlaylistExpanded then replaces
						// lastPlaylist before sending, so receivers see the expanded list.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);
						if (savePlaylist) {
							// The save runs after the EXPANDED broadcast, so receivers may later
							// get a SAVED or error broadcast as well.
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, listId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// If lastPlaylist is null, savePlaylist changes this status to ERROR_SAVING and
				// broadcasts an error.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(lastPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * These checks read the persisted status, so they work from any ContextWrapper without the
	 * service. isLoading and isSaving both count EXPANDING as busy.
	 */
	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus s = readStatus(c);
		return((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSaving(ContextWrapper c) {
		PlaylistStatus s = readStatus(c);
		return((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
	}
	
	static boolean isExpanding(ContextWrapper c) {
		PlaylistStatus s = readStatus(c);
		return(s == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns a playlist only when the status ends as FRESH. Otherwise it returns null, with the
	 * status set to STALE, NOT_FOUND or ERROR_LOADING, or left at LOADING if the loader was
	 * cancelled without failing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist loadedPlaylist = null;
		
		fileLoader = new Playlist.PlaylistLoader();
		if (fileLoader != null) {
			try {
				// The time is taken before load, so a file's age is measured from when loading
				// started.
				long now = System.currentTimeMillis();
				fileLoader.load(this, filename);
				if (!fileLoader.isCancelled() && !fileLoader.hasFailed()) {
					long dt = now - fileLoader.timestamp;
					// a positive maximum age marks older files as stale
					if ((maxAgeMilliseconds > 0) && ((dt < 0) || (dt > maxAgeMilliseconds))) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						loadedPlaylist = fileLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (fileLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return(loadedPlaylist);
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// lastPlaylist is set before AudioService and the receivers run, so their calls to
			// getLastPlaylist return this playlist.
			lastPlaylist = playlist;
			AudioService.onPlaylistLoaded(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Passing the status name lets receivers tell, for example, a stale file from a missing
		// one.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			lastPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Reads the status field, so callers must call setStatus before this method.
	 */
	private void broadcastError(String filename, String listId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (listId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, listId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The field serves this instance's broadcasts; the preference entry serves readStatus in other
	 * components.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		saveStatus("STATUS", s);
	}
	
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences p = c.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if ((p != null) && p.contains("STATUS")) {
			String ss = p.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// Enum.valueOf throws IllegalArgumentException if the stored name matches no
			// PlaylistStatus constant.
			s = PlaylistStatus.valueOf(ss);
		}
		return(s);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences p = getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			if (e != null) {
				e.putString(key, status.name());
				// commit writes synchronously, so a readStatus called right after this returns the
				// new value.
				e.commit();
			}
		}
	}
	
	static Playlist getLastPlaylist() {
		return(lastPlaylist);
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// Replacing fileLoader with a saving loader, while the status is SAVING, puts it under the
		// guard in onDestroy.
		fileLoader = new Playlist.PlaylistLoader(playlist);
		
		if (fileLoader != null) {
			try {
				// SAVED is set only when save returns without an IOException.
				fileLoader.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Matches the start of every action and broadcast string in this class, so receivers can
	 * filter on it.
	 */
	public static String getPrefix() {
		return(NAME + ".");
	}
	
	static void setLastPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}
}
