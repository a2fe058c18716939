/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast whose action begins with getActionPrefix(). Each
 * step goes through setStatus, which keeps the status in a field and commits it to shared
 * preferences, so getStatus and the is... helpers can read it from any context. The playlist
 * itself is handed over through the static currentPlaylist: a load or expand replaces it, and
 * expand and save act on whatever it holds. Cancel requests are caught in onStartCommand on the
 * main thread, which flips volatile flags that the worker checks.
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

public class Shoutcastradio_1578877524_e46c8df146_6a8cc28bb6_PlaylistManager extends IntentService {
	
	/**
	 * Names the preference file and is the root of every action and broadcast name; extras use the
	 * shorter EXTRA_BASE_NAME, so receivers must read extras by these keys.
	 */
	private static final String BASE_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578877524_e46c8df146_6a8cc28bb6.PlaylistManager";
	private static final String EXTRA_BASE_NAME = "com.jalretor.del.ecuador.PlaylistManager";
	private static final String ACTION_LOAD = BASE_NAME + ".action.LOAD";
	private static final String ACTION_EXPAND = BASE_NAME + ".action.EXPAND";
	private static final String ACTION_CANCEL = BASE_NAME + ".action.CANCEL";
	private static final String ACTION_SAVE = BASE_NAME + ".action.SAVE";
	
	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE_NAME + ".extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = EXTRA_BASE_NAME + ".extra.FILENAME";
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE_NAME + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE_NAME + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE_NAME + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE_NAME + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE_NAME + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE_NAME + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_BASE_NAME + ".extra.STATUS";
	// Shared with callers so the Playlist does not have to be passed through intents
	private static Playlist currentPlaylist;
	/**
	 * Mirror of the last setStatus value, read by broadcastError, so a status must be set before
	 * each error broadcast; volatile because onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept so onStartCommand and onDestroy can cancel the running job from the main thread;
	 * cancelled is set only in onStartCommand.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578877524_e46c8df146_6a8cc28bb6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns off the age check in loadPlaylist
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	public Shoutcastradio_1578877524_e46c8df146_6a8cc28bb6_PlaylistManager() {
		super("Shoutcastradio_1578877524_e46c8df146_6a8cc28bb6_PlaylistManager");
	}
	
	/**
	 * Calling this will return a string with the prefix, you can then append your broadcast action
	 */
	public static String getActionPrefix() {
		return BASE_NAME + ".";
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored string that is not a
	 * PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(status);
			}
		}
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks to see if the PlaylistManager is expanding
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService may pass null here when the service is restarted after its process was
		// killed.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the cap is one day; 0, as createLoadIntent sets, accepts any
				// age.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// The result is dropped if a cancel arrived while loading, whether the flag,
					// the loader or the expander recorded it.
					if (!cancelled && ((this.loader == null) || !this.loader.isCancelled()) && ((this.expander == null) || !this.expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent mIntent = new Intent();
								mIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
								mIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced before the broadcast, so
								// PLAYLIST_LOADED receivers get the new playlist from
								// getCurrentPlaylist.
								AudioService.onPlaylistLoaded(playlist);
								currentPlaylist = playlist;
								mIntent.putExtra(EXTRA_FILENAME, filename);
								mIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(mIntent);
							}
						} else {
							Intent mIntent = new Intent();
							mIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
							mIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries whatever loadPlaylist left behind: STALE, NOT_FOUND or
							// ERROR_LOADING.
							mIntent.putExtra(EXTRA_STATUS, status.name());
							mIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(mIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A missing or empty filename fails at once, without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String id = playlist.id;
					Playlist newPlaylist = null;
					// Each id defaults to 0, which is never a valid resource id, so getStringArray
					// would throw Resources.NotFoundException; callers must supply all four
					// arrays.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes the empty-string test, so with the flag set the
					// save runs and savePlaylist reports ERROR_SAVING; only an empty filename
					// turns saving off.
					boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Read once so that, if a cancel was already seen, the error is sent here and
					// the checks below skip sending a second one.
					boolean cancelledBefore = this.cancelled;
					if (cancelledBefore) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						newPlaylist = null;
					} else if (playlist != null) {
						Resources res = this.getResources();
						if (res != null) {
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (this.expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								// The expander starts from the current playlist's lists and keeps
								// its id and title; addTracks then takes the four resource arrays.
								this.expander.files = playlist.files;
								this.expander.trackTypes = playlist.trackTypes;
								this.expander.titles = playlist.titles;
								this.expander.descriptions = playlist.descriptions;
								newPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel arriving during addTracks or build wins over a built playlist: the
					// playlist is discarded and CANCELLED_EXPANDING is sent with the old id.
					if (!cancelledBefore && (this.expander != null) && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, id);
					} else if (newPlaylist != null) {
						Playlist expandedPlaylist = newPlaylist;
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent mIntent = new Intent();
							mIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							mIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = newPlaylist;
							mIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							broadcastManager.sendBroadcast(mIntent);
						}
						// Saving continues in the same run, so EXPANDED is followed by SAVING and
						// then by SAVED or ERROR_SAVING.
						if (saveAfterExpand) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else if (!cancelledBefore) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns the playlist only when the loader ends without cancel or failure and its timestamp
	 * lies within maxAgeMillis of now; otherwise it returns null and leaves the reason in status.
	 * Example: with a one-day cap, a file stamped 3 hours earlier has an age of 10,800,000 ms and
	 * is FRESH, while one stamped 2 days earlier, or in the future (negative age), is STALE. A
	 * loader that was cancelled but did not fail leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String name, long maxAgeMillis) {
		Playlist result = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// now is taken before load, so the time spent loading does not count toward the
				// age.
				long now = System.currentTimeMillis();
				this.loader.load(this, name);
				if ((!this.loader.isCancelled()) && !this.loader.hasFailed()) {
					long age = now - this.loader.timestamp;
					if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
						result = this.loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (this.loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * A success returns early after SAVED and PLAYLIST_SAVED; every other path (a null playlist, a
	 * null or empty filename, or an IOException) ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in this.loader so onDestroy can see it; onDestroy leaves it running while
			// status is SAVING.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
					this.loader.save(this, filename);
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
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * commit writes synchronously, so getStatus called elsewhere sees the new value as soon as
	 * this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		this.saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Filename and id are added only when non-null, so receivers must treat a missing extra as
	 * unknown.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(intent);
	}
	@Override
	public void onDestroy() {
		// A loader used for saving is not cancelled while status is SAVING; any other pending or
		// running loader or expander is cancelled.
		if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isPending() || this.loader.isRunning())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before super queues the intent, so a cancel takes effect while a
		// job runs on the worker; the queued cancel intent is then ignored by onHandleIntent.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			if (this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
