/*
 * Background service that runs playlist load, expand and save requests one at a time on the
 * IntentService worker thread. Each step records a PlaylistStatus in a volatile field and in
 * SharedPreferences, so other components can poll it through readStatus, isLoading, isExpanding
 * and isSaving. Results go out as local broadcasts carrying the filename, status name or playlist
 * id. The loaded or expanded playlist is kept in the static currentPlaylist, which expand and save
 * read, so a load (or setCurrentPlaylist) must come first. A cancel intent is caught in
 * onStartCommand on the main thread and sets flags that the worker checks.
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

public class ShoutcastradioPlaylistManager extends IntentService {

	/**
	 * PREFIX names the SharedPreferences file that holds the status and also prefixes every action
	 * and broadcast name.
	 */
	static private final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560.PlaylistManager";

	// extras are keyed under the package name rather than the service's prefix
	static private final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager";

	/**
	 * Adds the trailing dot, so the result matches the start of every action and broadcast string
	 * built below.
	 */
	static public String getPrefix() {
		return PREFIX + ".";
	}

	static private final String ACTION_LOAD = PREFIX + ".action.LOAD";
	static private final String ACTION_CANCEL = PREFIX + ".action.CANCEL";
	static private final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
	static private final String ACTION_SAVE = PREFIX + ".action.SAVE";
	static private final String BROADCAST_ERROR = PREFIX + ".broadcast.ERROR";
	static private final String BROADCAST_PLAYLIST_LOADED = PREFIX + ".broadcast.PLAYLIST_LOADED";
	static private final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	static private final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	static private final String BROADCAST_PLAYLIST_SAVED = PREFIX + ".broadcast.PLAYLIST_SAVED";
	static private final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	static private final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	static private final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	static private final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	static private final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	static private final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	static private final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	static private final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	static private final String EXTRA_MAX_AGE_IN_MILLISECONDS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	/**
	 * Static, so the playlist outlives each service instance; IntentService stops itself once its
	 * queue is empty.
	 */
	static private Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * A flag indicating whether the user cancelled our operation
	 */
	private volatile boolean cancelled;

	/**
	 * Written by the worker thread and read on the main thread in onDestroy, hence volatile.
	 * broadcastError and the NOT_LOADED broadcast report this field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
	private volatile Playlist.PlaylistExpander builder;
	/**
	 * Each load or save replaces this, so a cancel reaches whichever operation ran last.
	 */
	private volatile Playlist.PlaylistLoader loader;


	public ShoutcastradioPlaylistManager() {
		super("Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service load the given playlist file, whatever its age.
	 * 
	 * @see IntentService
	 */
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept the file however old it is.
		intent.putExtra(EXTRA_MAX_AGE_IN_MILLISECONDS, 0L);
		return intent;
	}

	/**
	 * Loads the playlist from the given file
	 *
	 * @param filename name of the playlist file
	 * @param maxAgeInMilliSeconds age in milliseconds above which the playlist is considered out of
	 *            date and has to be updated
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSeconds) {
		// Assigned to the field before load runs, so onStartCommand can mark this loader cancelled
		// while it is still loading.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			Playlist playlist = null;
			try {
				// The clock is read before loading, so age is measured from the start of the
				// request.
				long currentTime = System.currentTimeMillis();
				loader.load(this, filename);
				// A failed load reports ERROR_LOADING; a cancelled one returns without touching the
				// status, which stays at whatever the caller last set.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (!loader.isCancelled())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				// With the 24-hour default of 86,400,000 ms, a file stamped 30 minutes ago has an
				// age of 1,800,000 ms and is FRESH. A negative age (timestamp in the future)
				// counts as STALE unless max age is 0 or less.
				long age = currentTime - loader.timestamp;
				if ((maxAgeInMilliSeconds <= 0) || (age >= 0 && age <= maxAgeInMilliSeconds)) {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					// A stale file is not turned into a Playlist, so the method returns null and
					// the caller sends NOT_LOADED with status STALE.
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e1) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			return playlist;
		}
		return null;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFIX,
				Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored string is not the name of a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * All three checks read the persisted status rather than a live instance, so they work when
	 * the service is not running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// EXPANDING counts as both loading and saving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Writes the given playlist to the given file.
	 *
	 * @param basePlaylist the playlist to be saved
	 * @param filename filename of the file to be written
	 */
	private void savePlaylist(final Playlist basePlaylist, String filename) {
		// Missing input fails at once with ERROR_SAVING, which is also what a null currentPlaylist
		// or filename from ACTION_SAVE leads to.
		if (basePlaylist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The loader field now wraps the playlist being saved. onDestroy leaves it alone while
		// status is SAVING, but a cancel intent still marks it cancelled.
		loader = new Playlist.PlaylistLoader(basePlaylist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		// The field is set before the preferences write. commit writes synchronously, which blocks
		// only the worker thread.
		this.status = status;
		putStatus("STATUS", status);
	}

	/**
	 * Broadcasts a playlist has been saved.
	 *
	 * @param filename The name of the file the playlist was saved to
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = this.getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so each caller calls setStatus before broadcastError.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels the builder and the loader task upon destroying the service.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled on destroy; loads and expansions are.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning()) )
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (builder != null && ( builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles the load, expand and save actions
	 *
	 * @param intent The Intent being received.
	 * @see IntentService
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// onHandleIntent may receive a null intent, which is ignored.
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is recorded before the filename is validated, so pollers see activity even
			// for a request that fails at once.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra the default is 24 hours, that is 86,400,000 ms.
			final long maxAgeInMilliSeconds = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECONDS, 1000 * 60 * 60
					* 24);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeInMilliSeconds);
			// Cancellation overrides whatever loadPlaylist returned and overwrites the status it
			// set. The cancelled flag is never reset, so it holds for the rest of this service
			// instance.
			if (cancelled || (loader != null && loader.isCancelled())
					|| (builder != null && builder.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				if (playlist != null) {
					// Builds an intent with the playlist properties to notify
					// its observers.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is set before AudioService is told and before the
					// broadcast, so receivers calling getCurrentPlaylist see the new one.
					currentPlaylist = playlist;
					AudioService.onPlaylistLoaded(playlist);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			} else {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status here is STALE, NOT_FOUND or ERROR_LOADING, as set by loadPlaylist.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works on the playlist from the last load or expand, not on a file named in
			// the intent.
			Playlist currentStation = currentPlaylist;
			if (currentStation != null) {
				final String playlistId = currentStation.id;
				// The four ids default to 0. Each must name a string array resource, because
				// getStringArray reads all four below.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a non-empty filename. A null filename still passes
				// this test but is then rejected by savePlaylist with ERROR_SAVING.
				final boolean saveAfterExpanding = "".equals(filename) ? false : intent
						.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist = null;
				// A cancel that arrives before expansion starts ends the request without building
				// anything.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentStation.id);
					return;
				} else if (currentStation != null) {
					Resources resources = getResources();
					if (resources != null) {
						// creates the builder
						builder = new Playlist.PlaylistExpander(currentStation.id, currentStation.name);
						if (builder != null) {
							// parses the string resource and sets up the builder
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							builder.description = currentStation.description;
							builder.genre = currentStation.genre;
							builder.country = currentStation.country;
							builder.logo = currentStation.logo;
							// The four arrays go to withTracks in the same order they were read.
							// The station's description, genre, country and logo are copied onto
							// the builder first.
							expandedPlaylist = builder.withTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// A builder cancelled during build wins even if build returned a playlist.
				if (builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist != null) {
					// If saveAfterExpanding is set, savePlaylist later moves the status on from
					// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					// Called with the expanded playlist, ahead of currentPlaylist being replaced.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced before the broadcast, so receivers read the
						// expanded playlist.
						currentPlaylist = expandedPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action) ) {
			// SAVING is recorded here and again inside savePlaylist. A null currentPlaylist ends
			// in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}
	
	/**
	 * Cancels the service upon receiving the {@link #ACTION_CANCEL} intent
	 * 
	 * @return the result of {@link IntentService#onStartCommand}
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread, so a cancel takes effect while the worker is busy with an
		// earlier intent.
		if (intent!= null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			// Cancels the loader
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			// Cancels the builder
			if (builder != null) {
				builder.cancel();
			}

			// Stops the service
			stopSelf();
		}
		// The super call queues every intent, cancel included, for onHandleIntent, where the
		// cancel action does nothing.
		return super.onStartCommand(intent,flags,startId);
	}
}
