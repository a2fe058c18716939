/*
 * An IntentService that runs load, expand and save requests for playlists one at a time on its
 * worker thread and reports each outcome as a local broadcast. onStartCommand intercepts cancel
 * requests on the calling thread, flagging the loader and expander that onHandleIntent may be
 * running. The static currentPlaylist is shared across service instances: a successful load or
 * expand replaces it, and save and expand read it. Each status change is also written to shared
 * preferences, so other components can poll it through readStatus and its helpers.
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

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager is a service that handles the loading, expanding and
 * saving of playlists.
 *
 */
public class ShoutcastradioPlaylistManager extends IntentService {
	/**
	 * Static so it outlives the service instance; it is set by broadcastPlaylistLoaded,
	 * broadcastPlaylistExpanded and setCurrentPlaylist, and it is the input for ACTION_EXPAND and
	 * ACTION_SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced on each load and each save; volatile because onStartCommand and onDestroy read it
	 * on the main thread while the worker thread uses it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Mirrors the last value passed to setStatus; its name is put into error and not-loaded
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request and never cleared by this class; it is checked after a load and
	 * before an expand.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public ShoutcastradioPlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Shoutcastradio_1578889821_4c11c9422e_52308c3c4f_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a pending or running load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An absent extra means one day; createLoadIntent passes 0, which loadPlaylist
				// treats as no age limit.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked after loading returns, so a cancel that arrives mid-load reports
					// CANCELLED_LOADING even if a playlist was read; an expander left from an
					// earlier expand request is also consulted.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(i);
					} else {
						broadcastPlaylistLoaded(playlist, filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so the whole expand works on one playlist even if
				// currentPlaylist is replaced meanwhile.
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Each id defaults to 0 when absent, and getStringArray throws
				// Resources.NotFoundException for an id that names no array, so callers must
				// supply all four.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off; a missing (null) filename keeps the flag,
				// and savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = "".equals(filename) ? false
						: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false);
				Playlist playlist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				} else {
					Resources res = getResources();
					if (res != null) {
						// Stored in the field rather than a local so that onStartCommand and
						// onDestroy can cancel it while expand() runs.
						expander = new Playlist.PlaylistExpander(
								originalPlaylist.id,
								originalPlaylist.title);

						if (expander != null) {
							String[] files = res
									.getStringArray(filesResId);
							String[] titles = res
									.getStringArray(titlesResId);
							String[] descriptions = res
									.getStringArray(descriptionsResId);
							String[] trackTypes = res
									.getStringArray(trackTypesResId);

							// Carries the original playlist's metadata over to the expanded one.
							expander.creator = originalPlaylist.creator;
							expander.info = originalPlaylist.info;
							expander.annotation = originalPlaylist.annotation;
							expander.image = originalPlaylist.image;
							playlist = expander.expand(files, titles,
									descriptions, trackTypes).build();
						}
					}
				}
				// A cancel during expand() wins even when build() returned a playlist, so nothing
				// is broadcast as expanded or saved.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				}
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is given the expanded playlist. The broadcast afterwards makes
					// it current.
					AudioService.onPlaylistExpanded(playlist);

					broadcastPlaylistExpanded(playlist);

					// Saving runs on the same worker thread after the broadcast, so the status
					// moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, originalPlaylist.id);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again and turns a null currentPlaylist or filename into
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Handled here rather than in onHandleIntent because the worker thread takes intents
			// one at a time and would only see the cancel after the current job ends.
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the cancel checks on
				// loader and expander.
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued; onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns the staleness check off, so a load from this intent accepts any
		// stored timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
				(long) 0);
		return intent;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// Taken before loading, so the measured age does not include the load time.
				long created = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load leaves the status at LOADING; onHandleIntent then sets
				// CANCELLED_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					// nothing was loaded
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: a timestamp 2 hours old under the default one-day limit gives
					// 7,200,000 ms, below 86,400,000, so the playlist is FRESH; a timestamp in the
					// future gives a negative age and counts as STALE.
					long ageMillis = created - loader.timestamp;
					if (maxAgeMillis > 0
							&& (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					} else {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because it is a subclass; a missing file reports
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING without
		// replacing the loader.
		if (!(playlist == null || filename == null || "".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader while the status is SAVING lets onDestroy leave this save
			// running.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning skips the shared error tail below, which handles both invalid
					// input and an IOException.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		// The field is updated before persisting, so broadcasts sent right after carry the new
		// status.
		this.status = status;
		saveStatus(STATUS_FLAG, status);
	}

	private void saveStatus(String statusFlag, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(statusFlag, status.name());
				// commit() writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored; a stored status outlives the service
	 * instance.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(TAG,
				MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_FLAG)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_FLAG,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_LOADED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before the broadcast, so receivers that call getCurrentPlaylist see the new
			// playlist.
			currentPlaylist = playlist;
			// Only a playlist that becomes current is handed to AudioService.
			AudioService.onPlaylistLoaded(playlist);
			i.putExtra(EXTRA_FILENAME, filename);
			i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(i);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent i = new Intent();
			i.setAction(BROADCAST_PLAYLIST_EXPANDED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// As with loading, the playlist becomes current before receivers hear of it.
			currentPlaylist = playlist;
			i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(i);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * Filename and id are added only when non-null; the status extra, read from the field, tells
	 * the receiver which step failed.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * Also names the shared preferences file that holds the persisted status.
	 */
	private static final String TAG = "com.jalretor.del.ecuador.Shoutcastradio_1578889821_4c11c9422e_52308c3c4f.PlaylistManager";
	private static final String ACTION_PREFIX = TAG + ".";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX
			+ "broadcast.ERROR";

	// extras use the shorter package prefix, not the actions' one
	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Key of the single status entry in the TAG preferences file.
	 */
	private static final String STATUS_FLAG = "STATUS";

	/**
	 * Every ACTION_ and BROADCAST_ string starts with this prefix, so receivers can build the
	 * broadcast action names from it.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
