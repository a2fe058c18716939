/*
 * Loads, expands and saves playlists as an IntentService, which handles one queued intent at a
 * time on its worker thread. Each step records a PlaylistStatus in a volatile field and in
 * SharedPreferences, where getStatus and the is... helpers read it. Each step also reports its
 * outcome through LocalBroadcastManager. A loaded or expanded playlist is kept in a static field
 * shared with callers and is passed to AudioService. EXPAND works on that stored playlist, so it
 * needs an earlier LOAD or setCurrentPlaylist call. CANCEL is handled on the main thread in
 * onStartCommand, which flags the running loader or expander.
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

public class ShoutcastradioPlaylistManager extends IntentService {
	final static String PACKAGE_NAME = "com.jalretor.del.ecuador";

	/**
	 * Every action and broadcast name is built on this prefix, but EXTRA_PREFIX is built from
	 * PACKAGE_NAME alone, so extra keys lack this middle segment.
	 */
	private final static String ACTION_PREFIX = PACKAGE_NAME
			+ ".Shoutcastradio_1579213356_31754a1359_b31b364682.PlaylistManager.";

	final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";

	final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";

	final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";

	final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";

	final static String EXTRA_PREFIX = PACKAGE_NAME + ".PlaylistManager.extra.";

	final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

	final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

	final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";

	final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";

	final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";

	final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";

	final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * This field is static, so the playlist outlives any one service instance; callers read and
	 * replace it through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist _currentPlaylist = null;
	/**
	 * The volatile fields are written on the worker thread and read or changed from the main
	 * thread in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader _loader;

	private volatile Playlist.PlaylistExpander _expander;

	/**
	 * Only a CANCEL intent in onStartCommand sets this. LOAD checks it after loading, and EXPAND
	 * checks it before expanding.
	 */
	private volatile boolean _cancelled;

	/**
	 * Created in onCreate, which runs before any intent reaches onHandleIntent; its broadcasts
	 * reach only receivers in this process.
	 */
	private android.support.v4.content.LocalBroadcastManager _broadcastManager;

	public ShoutcastradioPlaylistManager() {
		super("Shoutcastradio_1579213356_31754a1359_b31b364682_PlaylistManager");
	}

	/**
	 * A maximum age of 0 makes loadPlaylist accept the file however old it is, unlike the 86400000
	 * ms (24 hours) that onHandleIntent applies when the extra is missing.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(
				"com.jalretor.del.ecuador.Shoutcastradio_1579213356_31754a1359_b31b364682.PlaylistManager.action.LOAD",
				null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static Playlist getCurrentPlaylist() {
		return _currentPlaylist;
	}

	/**
	 * Reads the status last committed by setStatus; a missing key or null preferences yields
	 * UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		String statusStr = null;
		SharedPreferences settings = wrapper.getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1579213356_31754a1359_b31b364682.PlaylistManager",
				0);
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		if ((settings != null) && (settings.contains("STATUS"))) {
			statusStr = settings.getString("STATUS",
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		boolean isExpanding = false;
		PlaylistStatus status = getStatus(wrapper);
		if (status == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		}
		return isExpanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = getStatus(wrapper);
		if ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING)) {
			isLoadingOrExpanding = true;
		}
		return isLoadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = getStatus(wrapper);
		if ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING)) {
			isLoadingOrExpanding = true;
		}
		return isLoadingOrExpanding;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		_currentPlaylist = currentPlaylist;
	}

	/**
	 * The current _status goes with every error, so receivers can tell a cancellation from a
	 * failure; the file name and playlist ID are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent intent = new Intent();

		intent.setAction(BROADCAST_ERROR);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra(EXTRA_STATUS, _status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistID != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		this._broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra(EXTRA_FILENAME, fileName);
		this._broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Returns the playlist only when the load is neither cancelled nor failed and the file is
	 * fresh enough. Every other outcome returns null and leaves the reason in _status, except a
	 * cancelled load, which leaves LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist(String fileName, long staleTime) {
		Playlist playlist = null;
		this._loader = new Playlist.PlaylistLoader();
		if (this._loader != null)
			try {
				long loadingTime = System.currentTimeMillis();
				this._loader.load(this, fileName);
				if ((!this._loader.isCancelled())
						&& (!this._loader.hasFailed())) {
					long modificationTime = this._loader.lastModified;
					// Age runs from the loader's lastModified to the moment loading began. With
					// staleTime 86400000 and a file modified 1000 ms earlier, age is 1000 and the
					// playlist is FRESH. A modification time after loadingTime gives a negative
					// age and STALE.
					long age = loadingTime - modificationTime;
					// A non-positive maximum age accepts a playlist of any age
					if ((staleTime <= 0L) || ((age >= 0L) && (age <= staleTime))) {
						playlist = this._loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (this._loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return playlist;
	}

	/**
	 * A null playlist, or a null or empty file name, skips saving and ends in ERROR_SAVING with an
	 * error broadcast; an IOException ends the same way. Success sets SAVED and broadcasts the
	 * file name.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		boolean success = false;
		if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
			setStatus(PlaylistStatus.SAVING);
			this._loader = new Playlist.PlaylistLoader(
					playlist);
			if (this._loader == null) {
				return;
			}
			try {
				this._loader.save(this,
						fileName);
				success = true;
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1579213356_31754a1359_b31b364682.PlaylistManager",
				0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so getStatus can read the new status as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this._status = status;
		saveStatus("STATUS", status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this._broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Otherwise an active load or save is marked
		// CANCELLED, and a running or pending expansion is cancelled, before the service goes
		// away.
		if (this._status != PlaylistStatus.SAVING) {
			if ((this._loader != null)
					&& ((this._loader.isLoading())
							|| (this._loader.isSaving()))) {
				this._loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((this._expander != null)
				&& ((this._expander.isRunning())
						|| (this._expander.isPending())))
			this._expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String fileName;
			long maxPlaylistAge;
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				fileName = intent.getStringExtra(EXTRA_FILENAME);
				maxPlaylistAge = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);

				Playlist playlist = null;
				if ((fileName != null) && (!"".equals(fileName))) {
					playlist = loadPlaylist(fileName, maxPlaylistAge);
					// Cancellation is checked only after loadPlaylist returns, and it wins over a
					// non-null playlist. Any of three signals counts, including an expander left
					// cancelled by an earlier EXPAND.
					if ((this._cancelled)
							|| ((this._loader != null) && (this._loader.isCancelled()))
							|| ((this._expander != null) && (this._expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent replyIntent = new Intent();
							replyIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							replyIntent.addCategory("android.intent.category.DEFAULT");
							// The loaded playlist becomes the shared current playlist before
							// AudioService and receivers hear of it, so EXPAND and
							// getCurrentPlaylist see it.
							_currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							replyIntent.putExtra(EXTRA_FILENAME, fileName);
							replyIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							this._broadcastManager.sendBroadcast(replyIntent);
						}
					} else {
						Intent replyIntent = new Intent();
						replyIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						replyIntent.addCategory("android.intent.category.DEFAULT");
						// At this point _status holds why nothing was returned, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						replyIntent.putExtra(EXTRA_STATUS, this._status.name());
						replyIntent.putExtra(EXTRA_FILENAME, fileName);
						this._broadcastManager.sendBroadcast(replyIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion always starts from the shared current playlist. With none set, it ends
				// in ERROR_EXPANDING with an error broadcast carrying neither file name nor ID.
				Playlist original = _currentPlaylist;
				if (original != null) {
					String originalPlaylistID = original.id;
					// All four string-array resource IDs are passed straight to getStringArray, so
					// callers must supply valid ones.
					int filesResID = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a file name that is not empty. A null file name
					// still passes this test, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(fileName))
							&& (intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING,
									false));

					Playlist playlist;
					if (this._cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						playlist = null;
						return;
					} else {
						Resources res;
						if (original != null)
							res = getResources();
						else {
							res = null;
						}
						if (res != null) {
							this._expander = new Playlist.PlaylistExpander(
									original.id,
									original.title);
							if (this._expander != null) {
								String[] fileNames = res
										.getStringArray(filesResID);
								String[] titles = res
										.getStringArray(titlesResID);
								String[] descriptions = res
										.getStringArray(descriptionsResID);
								String[] trackTypeStrs = res
										.getStringArray(trackTypesResID);

								this._expander.description = original.description;

								this._expander.author = original.author;

								this._expander.copyright = original.copyright;

								this._expander.website = original.website;

								playlist = this._expander
										.expand(fileNames, titles,
												descriptions, trackTypeStrs)
										.toPlaylist();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					// A cancel during expansion discards the result and reports the original
					// playlist's ID.
					if ((this._expander != null)
							&& (this._expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistID);
						return;
					}

					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist, not the original one.
						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null) {
							Intent replyIntent = new Intent();
							replyIntent
									.setAction(BROADCAST_PLAYLIST_EXPANDED);
							replyIntent.addCategory("android.intent.category.DEFAULT");
							// The expanded playlist replaces the original as the shared current
							// playlist, and its own ID goes out in the broadcast.
							_currentPlaylist = playlist;
							replyIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
							this._broadcastManager
									.sendBroadcast(replyIntent);
						}

						// Saving runs after the EXPANDED broadcast, so the status then moves on to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, fileName);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current; savePlaylist sets SAVING again and handles a
				// missing playlist or file name.
				setStatus(PlaylistStatus.SAVING);

				Playlist currentPlaylist = _currentPlaylist;
				fileName = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(currentPlaylist, fileName);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here on the main thread because onHandleIntent would only see it after
		// the running intent finishes.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			this._cancelled = true;
			if (this._loader != null) {
				this._loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this._expander != null) {
				this._expander.cancel();
			}
			stopSelf();
		}

		// Every intent, CANCEL included, is still queued by super; onHandleIntent has no branch
		// for CANCEL, so it has no further effect.
		return super.onStartCommand(intent, flags, startId);
	}
}
