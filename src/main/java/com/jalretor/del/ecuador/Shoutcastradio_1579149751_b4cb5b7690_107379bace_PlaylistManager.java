/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Each request first records a PlaylistStatus through
 * setStatus, which keeps it in a field and in SharedPreferences, so the static is* checks can read
 * it from any context. Loading and saving go through a PlaylistLoader and expanding through a
 * PlaylistExpander. Both are kept in volatile fields so that a cancel request handled on the main
 * thread in onStartCommand, or onDestroy, can stop the work in progress. A loaded or expanded
 * playlist is handed to AudioService and becomes the static current playlist, which a later save
 * writes out.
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

public class Shoutcastradio_1579149751_b4cb5b7690_107379bace_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these on the worker thread; broadcastError reads status, so setStatus must run before
	 * any broadcast that should carry the new value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so it outlives any one service instance; LOAD and EXPAND replace it and SAVE writes
	 * whatever it holds at that moment.
	 */
	private static Playlist currentPlaylist;
	
	private static final String PACKAGE = "com.jalretor.del.ecuador";
	private static final String ACTION_PREFIX = PACKAGE +
		".Shoutcastradio_1579149751_b4cb5b7690_107379bace.PlaylistManager.";
	private static final String PREFS_NAME = PACKAGE +
		".Shoutcastradio_1579149751_b4cb5b7690_107379bace.PlaylistManager";
	/**
	 * Extras are keyed under this shorter prefix, while actions and broadcasts use ACTION_PREFIX.
	 */
	private static final String ACTION_PREFIX2 = PACKAGE + ".PlaylistManager.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX +
		"action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX +
		"action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX +
		"action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX +
		"action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX +
		"broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX +
		"broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX +
		"broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX +
		"broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX +
		"broadcast.ERROR";

	private static final String EXTRA_STATUS = ACTION_PREFIX2 + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = ACTION_PREFIX2 +
		"extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = ACTION_PREFIX2 +
		"extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = ACTION_PREFIX2 +
		"extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = ACTION_PREFIX2 +
		"extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = ACTION_PREFIX2 +
		"extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = ACTION_PREFIX2 +
		"extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STALENESS_THRESHOLD_MILLISECS =
		ACTION_PREFIX2 + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = ACTION_PREFIX2 +
		"extra.SAVE_AFTER_EXPANDING";

	private static final String PREF_STATUS = "STATUS";

	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day; used only when a LOAD intent carries no staleness
	 * extra.
	 */
	private static final long DEFAULT_STALENESS_THRESHOLD = 24*60*60*1000;

	/**
	 * Lets code outside this class build or match the action and broadcast names, which all start
	 * with this prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
			Shoutcastradio_1579149751_b4cb5b7690_107379bace_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A threshold of 0 turns off the staleness check, because loadPlaylist applies it only
		// when maxAgeMillis > 0, so a file of any age loads.
		intent.putExtra(EXTRA_STALENESS_THRESHOLD_MILLISECS, 0L);
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * These checks read the persisted status rather than the field, so they work from any context
	 * without a running service; they report the last status written, even one left by an instance
	 * that has stopped.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean ret = false;
		
		PlaylistStatus stat = loadStatus(context);
		if (stat == PlaylistStatus.SAVING
				|| stat == PlaylistStatus.EXPANDING) {
			ret = true;
		}
		
		return ret;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean ret = false;
		
		PlaylistStatus stat = loadStatus(context);
		if (stat == PlaylistStatus.LOADING
				|| stat == PlaylistStatus.EXPANDING) {
			ret = true;
		}
		
		return ret;
	}

	static boolean isExpanding(ContextWrapper context) {
		boolean ret = false;
		
		PlaylistStatus stat = loadStatus(context);
		if (stat == PlaylistStatus.EXPANDING) {
			ret = true;
		}
		
		return ret;
	}
	
	public Shoutcastradio_1579149751_b4cb5b7690_107379bace_PlaylistManager() {
		super("Shoutcastradio_1579149751_b4cb5b7690_107379bace_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING, the loader is left alone; otherwise a loader that is still
		// loading or saving is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null
					&& (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		
		if (intent != null) {
			action = intent.getAction();
		}
		// 取消操作
		if (ACTION_CANCEL.equals(action)) {
			// Cancel is handled here on the main thread before the intent is queued, because
			// onHandleIntent runs queued intents one at a time and would only see this one after
			// the current job ends.
			cancelled = true;
			
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}

		// The cancel intent is still queued here and later reaches onHandleIntent, whose CANCEL
		// branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 *
	 * @param intent the value passed to {@link #startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or an unknown action does nothing.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the file is read, so isLoadingOrExpanding reports
				// true for the whole load.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra means the one-day default; createLoadIntent passes 0 to disable
				// the check.
				long maxAgeMillis = intent.getLongExtra(
					EXTRA_STALENESS_THRESHOLD_MILLISECS,
					DEFAULT_STALENESS_THRESHOLD);

				//参数效验
				if (filename == null || "".equals(filename)) {
					// Both null and empty filenames fail here before any loader is made; for null,
					// the error broadcast carries no filename extra.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
				//检查加载操作是否被取消
				if (cancelled || (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
					// Cancellation outranks the result: even a playlist that did load is dropped,
					// and CANCELLED_LOADING is sent as an error broadcast.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist == null) {
					// Status comes from loadPlaylist, so receivers can tell NOT_FOUND, STALE and
					// ERROR_LOADING apart.
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

					broadcastManager.sendBroadcast(notLoadedIntent);
				} else {
					if (playlist != null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// AudioService gets the playlist before currentPlaylist is replaced and
						// before receivers hear of it.
						AudioService.onPlaylistLoaded(playlist);
						currentPlaylist = playlist;
						
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						broadcastManager.sendBroadcast(loadedIntent);
					}
				}
				
				}
			// 扩展
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				currentPlaylist = Shoutcastradio_1579149751_b4cb5b7690_107379bace_PlaylistManager.getCurrentPlaylist();
				String playlistId = null;
				
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					
					// Each resource ID defaults to 0 when absent, and getStringArray(0) throws
					// Resources.NotFoundException, which nothing here catches, so callers must
					// supply all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					boolean saveAfterExpanding = false;
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check; the save then fails in savePlaylist with
					// ERROR_SAVING because it rejects null.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// Only the flag set by a cancel request is checked before building; the
					// expander's own cancellation is checked after build.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						//展开静态播放列表
						if (currentPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
								if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);

									//将原播放列表的属性复制到扩展器
									expander.author = currentPlaylist.author;
									expander.image = currentPlaylist.image;
									expander.description = currentPlaylist.description;
									expander.category = currentPlaylist.category;
									
									// A null build result ends below as ERROR_EXPANDING.
									playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					
				//检查扩展操作是否被取消
				if (expander != null && expander.isCancelled()) {
					// Checked before the result is used, so a cancelled expansion never replaces
					// currentPlaylist or reaches AudioService.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
					
				if (playlist != null) {
					// EXPANDED is set before the optional save, which then moves the status
					// through SAVING to SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);

					// Receives the expanded playlist; currentPlaylist is replaced by it just
					// below.
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						currentPlaylist = playlist;
						
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						broadcastManager.sendBroadcast(expandedIntent);
					}

					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

				} else {
					// Reached when there is no current playlist to expand, so the error broadcast
					// has neither a filename nor an ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			
			// 保存
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Saves the static current playlist; if nothing has been loaded or expanded yet,
				// it is null and savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
				
			// 取消
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Returns null when the load is cancelled, fails, is stale or throws; all but the cancelled
	 * case change status here.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		PlaylistStatus stat = null;

		// Stored in the field before loading so a cancel request or onDestroy on the main thread
		// can reach it.
		loader = new Playlist.PlaylistLoader();
		if (loader == null) return null;

		try {
			// Time is taken before the load, so age is measured from when the request started.
			long now = System.currentTimeMillis();
			loader.load(this, filename);

			if (loader.isCancelled() || loader.hasFailed()) {
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}

			//检查播放列表是否超过最大保留期
			long age = now - loader.timestamp;
			// A timestamp in the future (age < 0) also counts as stale. Example: a threshold of
			// 86,400,000 and a file saved 25 hours earlier give age 90,000,000, so STALE is set
			// and null returned.
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			
		} catch (FileNotFoundException ex) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// report NOT_FOUND instead of ERROR_LOADING.
			stat = PlaylistStatus.NOT_FOUND;
		} catch (IOException ex) {
			ex.printStackTrace();
			stat = PlaylistStatus.ERROR_LOADING;
		}
		// stat is set only in the catch blocks; the normal paths have already set their own
		// status.
		if (stat != null) {
			setStatus(stat);
		}

		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		//参数效验
		boolean bError = false;
		if (playlist == null
				|| filename == null || "".equals(filename)) {
			bError = true;
		} else {
			// Set here as well because the expand path calls this method directly while the status
			// is still EXPANDED.
			setStatus(PlaylistStatus.SAVING);

			// Replacing the loader field makes this save the target of a later cancel request;
			// onDestroy skips it while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) return;

			try {
				loader.save(this, filename);
			} catch (IOException ex) {
				ex.printStackTrace();
				bError = true;
			}
		}

		// Invalid input and a write failure both record ERROR_SAVING first, so the error broadcast
		// carries that status.
		if (bError) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVED);
			
			broadcastPlaylistSaved(filename);
		}
	}
	
	static PlaylistStatus loadStatus(ContextWrapper context) {
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				// A stored name that matches no constant makes valueOf throw
				// IllegalArgumentException.
				stat = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return stat;
	}

	private void setStatus(PlaylistStatus stat) {
		status = stat;

		// The field feeds broadcasts from this instance; the preference serves the static status
		// checks.
		saveStatus(PREF_STATUS, stat);
	}
	
	private void saveStatus(String pref, PlaylistStatus stat) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(pref, stat.name());
				// commit writes synchronously, so the new status is stored before setStatus
				// returns.
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Always carries the current status field; the filename and ID are added only when they
		// are non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(intent);
	}
}
