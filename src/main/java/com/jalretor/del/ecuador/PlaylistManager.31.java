/*
 * Background service that loads, expands and saves playlists one intent at a time on its worker
 * thread and reports each outcome as a local broadcast. Every step records a PlaylistStatus both
 * in a field and in private shared preferences, so other components can poll progress through
 * readStatus and the is* helpers. The static mCurrent holds the last loaded or expanded playlist.
 * Expand and save read it, so they need a prior load or setCurrentPlaylist. Cancel intents are
 * handled in onStartCommand on the main thread, which flags the loader and expander that
 * onHandleIntent checks after its blocking calls.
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

public class PlaylistManager extends IntentService {

	public static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579210871_b084d40920_b52fb7ee52.PlaylistManager";
	public static final String PREFS_KEY_STATUS = "STATUS";
	public static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579210871_b084d40920_b52fb7ee52.PlaylistManager.";
	public static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
	public static final String PLAYLIST_LOADED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ERROR_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.ERROR";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RESOURCE_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RESOURCE_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RESOURCE_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, well inside int range before
	 * widening. It is used when a load intent has no max-age extra.
	 */
	public static final long DEFAULT_MAX_AGE = 24 * 3600 * 1000;
	/**
	 * Written on the worker thread and read in onDestroy and broadcastError, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a single service instance and is shared with callers of
	 * getCurrentPlaylist.
	 */
	private static Playlist mCurrent;
	private android.support.v4.content.LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * The loader, expander and cancel flag are set by onStartCommand or onDestroy on the main
	 * thread while the worker reads them, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader fileLoader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	/**
	 * Receivers learn which stage failed from the status name, for example ERROR_SAVING or
	 * CANCELLED_EXPANDING. The filename and identifier extras are added only when they are
	 * non-null.
	 */
	private void broadcastError(String filename, String identifier) {
		Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if(identifier != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, identifier);
		}

		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes the preference synchronously, so a readStatus call made after this returns
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFS_KEY_STATUS, status);
	}

	public PlaylistManager() {
		super("Shoutcastradio_1579210871_b084d40920_b52fb7ee52_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist playlist) {
		mCurrent = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return mCurrent;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading and, in isSaving, also as saving, because an expand intent can
	 * end by saving the result.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when nothing is stored yet. valueOf throws IllegalArgumentException if the
	 * stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if(pref != null && pref.contains(PREFS_KEY_STATUS)) {
			ret = PlaylistStatus.valueOf(pref.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return ret;
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if(pref != null) {
			SharedPreferences.Editor editor = pref.edit();

			if(editor != null) {
				editor.putString(key, status.name());			
				editor.commit();
			}
		}
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, which applies only when
	 * max_age > 0, so any readable cached file is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent ret = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		ret.putExtra(EXTRA_FILENAME, filename);
		ret.putExtra(EXTRA_MAX_AGE, 0L);
		return ret;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocalBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running or pending loader is cancelled only when no save is in progress, because the
		// same field also holds the loader used for saving.
		if(status != PlaylistStatus.SAVING && fileLoader != null && (fileLoader.isRunning() || fileLoader.isPending())) {
			//Cancel lengthy loading
			fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if(expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();

			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The load is rejected before touching the file when the filename is null or
				// empty.
				long max_age = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);

				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, max_age);					

				//Cancelled
				if(cancelled || (fileLoader != null && fileLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				//Not loaded
				}else if(playlist == null) {
					// Here the status is whatever loadPlaylist recorded, such as STALE, NOT_FOUND
					// or ERROR_LOADING, and receivers read it from the extra.
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadedIntent.putExtra(EXTRA_STATUS, status.name());
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					mLocalBroadcastManager.sendBroadcast(loadedIntent);
					return;
				}

				//Playlist loaded from file
				if(playlist != null) {
					// Tells the UI thread that loading has finished
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// mCurrent is set before the broadcast goes out, so receivers can read the new
					// playlist through getCurrentPlaylist. The status stays FRESH.
					mCurrent = playlist;
					//Cache playlist
					AudioService.cachePlaylist(playlist);
					loadedIntent.putExtra(EXTRA_FILENAME, filename);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.identifier);
					mLocalBroadcastManager.sendBroadcast(loadedIntent);
				}
			}else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist current = mCurrent;

				if(current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				String identifier = current.identifier;
				// The resource IDs default to 0, and getStringArray throws
				// Resources.NotFoundException for an ID it cannot find. An expand intent therefore
				// has to supply all four arrays.
				int filesId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
				int titlesId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
				int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
				int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
				String targetFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a target that is not empty. A missing (null) target
				// passes this test, but savePlaylist then rejects it with ERROR_SAVING.
				boolean save = !"".equals(targetFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist expandedPlaylist;

				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.identifier);
					return;
				}else if(current == null) {
					expandedPlaylist = null;
				}else {
					Resources res = getResources();

					if(res == null) {
						expandedPlaylist = null;
					}else {
						// The expander is stored in the field before expand runs, so a cancel
						// arriving through onStartCommand during expansion can reach it.
						expander = new Playlist.PlaylistExpander(current.identifier, current.title);

						if(expander == null) {
							expandedPlaylist = null;
						}else {
							String[] addrs = res.getStringArray(filesId);
							String[] titles = res.getStringArray(titlesId);
							String[] descriptions = res.getStringArray(descriptionsId);
							String[] trackTypes = res.getStringArray(trackTypesId);
							// Playlist-level metadata is copied from the current playlist. Only
							// the tracks come from the resource arrays.
							expander.creator = current.creator;
							expander.info = current.info;
							expander.annotation = current.annotation;
							expander.image = current.image;
							expandedPlaylist = expander.expand(addrs, titles, descriptions, trackTypes).build();
						}
					}
				}

				//cancelled
				if(expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, identifier);
					return;
				}
				else if(expandedPlaylist != null) {
					// EXPANDED is recorded and AudioService is notified before mCurrent is
					// replaced and the broadcast is sent.
					setStatus(PlaylistStatus.EXPANDED);
					// Receives the playlist as it is after expansion.
					AudioService.onPlaylistExpanded(expandedPlaylist);

					if(expandedPlaylist != null) {
						// Tells the UI thread that expanding has finished
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						mCurrent = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.identifier);
						mLocalBroadcastManager.sendBroadcast(expandedIntent);
					}
				}else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, identifier);
					return;
				}
				
				// The save starts only after the expanded broadcast, and it moves the status on
				// from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
				if(save) {
					savePlaylist(expandedPlaylist, targetFilename);
				}
				
			}else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// It saves whatever mCurrent holds at this moment; if that is null, savePlaylist
				// reports ERROR_SAVING.
				Playlist playlist = mCurrent;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}else if(ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before super queues the intent, so cancellation takes
		// effect while the worker may still be blocked in a load or expand. The cancel intent is
		// still passed to super and then reaches onHandleIntent, which does nothing with it.
		// cancelled stays true for the rest of this instance's life.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if(fileLoader != null) {
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if(expander != null) {
				expander.cancel();
			}

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Saves a playlist in a local file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		//Stops if nothing is selected
		if(playlist == null || filename == null || "".equals(filename)) {
			// A null playlist or a null or empty filename records ERROR_SAVING and broadcasts an
			// error without creating a loader.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// The save loader is kept in fileLoader, where onStartCommand can mark it cancelled and
		// onDestroy sees it under SAVING status.
		fileLoader = new Playlist.PlaylistLoader(playlist);

		if(fileLoader == null) {
			return;
		}

		try {
			fileLoader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}catch(IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Loads a whole playlist from a local file if it's not older than max_age
	 * @param max_age max age of the playlist in milliseconds. A playlist is considered stale if the file that caches it is older than max_age milliseconds
	 */
	private Playlist loadPlaylist(String filename, long max_age) {
		Playlist playlist = null;
		fileLoader = new Playlist.PlaylistLoader();

		if(fileLoader == null) {
			return playlist;
		}

		try {
			// The timestamp is taken before loading, so time spent reading the file does not add
			// to the measured age.
			long millis = System.currentTimeMillis();
			fileLoader.load(this, filename);

			// A cancelled load returns null without changing the status, and onHandleIntent then
			// reports CANCELLED_LOADING. A failed load records ERROR_LOADING.
			if(fileLoader.isCancelled() || fileLoader.isFailed()) {
				if(fileLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}

			// Example: with max_age 86,400,000 and a file last modified 25 hours ago, elapsed is
			// 90,000,000, which is over the limit, so the result is STALE. A modification time
			// later than now gives a negative elapsed and is also treated as stale.
			long elapsed = millis - fileLoader.lastModified;

			if(max_age > 0 && (elapsed < 0 || elapsed > max_age)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}

			playlist = fileLoader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
		}catch(FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}catch(IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}
}
