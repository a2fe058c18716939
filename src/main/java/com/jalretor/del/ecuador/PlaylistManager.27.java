/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one at a time,
 * and reports each outcome through local broadcasts. It also stores a status name in shared
 * preferences, which other components can poll through readStatus and the is... helpers. Load
 * reads a file through a FileHandler, rejects it as stale by its timestamp, and on success
 * publishes it as the shared static current playlist and hands it to AudioService. Expand takes
 * the current playlist, fills it from four string-array resources through an Expander, replaces
 * the current playlist and may then save it. Cancel is caught in onStartCommand before the intent
 * is queued, so it can flag the work already running.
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

	/**
	 * This manages two basic but essential tasks:
	 * 
	 * 1. expanding Playlists with the files, titles, descriptions and
	 * track types held in string-array resources.
	 * 2. loading and saving Playlist objects.
	 * 
	 * It uses Playlist.Expander to expand playlists and Playlist.FileHandler
	 * to load and save them.
	 * 
	 * The methods in this class are called via Intents and so determine the
	 * code that is run.
	 */

	private volatile Playlist.FileHandler loader;
	/**
	 * Both fields hold the most recent handler and expander, so onStartCommand and onDestroy,
	 * which run on the main thread, can mark them cancelled while the worker thread is using them;
	 * volatile makes those writes visible across threads.
	 */
	private volatile Playlist.Expander expander;
	/**
	 * Last value passed to setStatus; error and not-loaded broadcasts send its name as
	 * EXTRA_STATUS, so it must be set before those broadcasts go out.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set by a cancel intent and never reset for this service instance; load checks it after
	 * reading and expand checks it before reading resources.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives the service and is shared with other components through
	 * getCurrentPlaylist and setCurrentPlaylist; expand reads it as input, and a successful load
	 * or expand replaces it.
	 */
	private static Playlist currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Constructor
	 */
	
	public PlaylistManager() {
		// The name passed to super names the IntentService worker thread.
		super("Shoutcastradio_1579148415_5103353e58_ade8fc5b1e_PlaylistManager");
	}

	//	-----------------------------------------------------
	//	ACTIONS
	//	-----------------------------------------------------

	//	Identifiers for the intent actions handled by this service.

	private static final String ACTION_EXPAND =
			"com.jalretor.del.ecuador.Shoutcastradio_1579148415_5103353e58_ade8fc5b1e.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD =
			"com.jalretor.del.ecuador.Shoutcastradio_1579148415_5103353e58_ade8fc5b1e.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE =
			"com.jalretor.del.ecuador.Shoutcastradio_1579148415_5103353e58_ade8fc5b1e.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.jalretor.del.ecuador.Shoutcastradio_1579148415_5103353e58_ade8fc5b1e.PlaylistManager.action.CANCEL";

	/**
	 * Preferences file holding the persisted status under the key STATUS; readStatus opens the
	 * same file, so the status can be read without a running service.
	 */
	private static final String SHARED_PREFS_NAME =
			"com.jalretor.del.ecuador.Shoutcastradio_1579148415_5103353e58_ade8fc5b1e.PlaylistManager";

	//	Use action prefix for filters for intents sent by broadcast.
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1579148415_5103353e58_ade8fc5b1e.PlaylistManager.";
	}
	public static final String BROADCAST_PLAYLIST_LOADED =
			getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
			getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =
			getActionPrefix() + "broadcast.ERROR";

	/**
	 * Extras use a shorter prefix than the broadcast actions, so receivers should use these
	 * constants rather than build keys from getActionPrefix().
	 */
	public static final String EXTRA_PREFIX =
			"com.jalretor.del.ecuador.PlaylistManager.extra.";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = 
			EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
			EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = 
			EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * 24 * 3600 * 1000 = 86,400,000, which still fits in an int, so the product does not overflow
	 * before it is widened to long.
	 */
	private static final long DEF_MAX_AGE_MILLISECS = 24 * 3600 * 1000; // 24 hours

	//	Create an intent to load the Playlist from the specified file.
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null,
				context,
				PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a file loaded through this
		// intent is accepted however old it is.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	/**********************************************************************/

	@java.lang.Override
	public void onCreate() {
		super.onCreate();
		// All broadcast helpers use this manager, so it must be ready before onHandleIntent runs;
		// its broadcasts stay inside the app process.
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while
	 * onHandleIntent is still busy with an earlier intent.
	 */
	@java.lang.Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				//	set flag
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.FileHandler.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any pending or running
				// work again.
				stopSelf();
			}
		}
		// The cancel intent is still handed to super and so queued; onHandleIntent ignores it when
		// it comes up.
		return super.onStartCommand(intent, flags, startId);
	}

	@java.lang.Override
	public void onDestroy() {
		// A handler is not cancelled while the status is SAVING, so a write under way runs to the
		// end; the expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING &&
				loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.FileHandler.State.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast with
	 * no playlist id. Otherwise the playlist is written through a new handler, kept in loader so a
	 * cancel can reach it, and the result is broadcast as saved or as ERROR_SAVING on IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.FileHandler(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Returns the playlist only when the read was neither cancelled nor failed and the file is
	 * young enough. Every other path returns null, with the status set to STALE, NOT_FOUND or
	 * ERROR_LOADING, or left as it was on cancel.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.FileHandler();
		if (loader != null) {
			try {
				// The current time is taken before the read, so time spent reading does not add to
				// the file's age.
				long nowMillis = System.currentTimeMillis();
				loader.read(this, filename);
				// A cancelled read returns null and leaves the status unchanged; a failed one sets
				// ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms before
					// now, the age exceeds the limit and the result is STALE. A timestamp in the
					// future gives a negative age, which is also STALE. A max age of 0 or less
					// skips the check.
					long ageMillisecs = nowMillis - loader.timestamp;
					//	don't load if too old
					if (maxAgeMillisecs > 0L &&
							(ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Runs on the worker thread for each queued intent in turn and dispatches on its action; an
	 * intent with an unknown action does nothing.
	 */
	@java.lang.Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename is checked, so pollers see the request at
			// once.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra the limit is 24 hours; createLoadIntent passes 0 instead.
			final long maxAgeMillisecs =
					intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
							DEF_MAX_AGE_MILLISECS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
			// Cancellation is checked after the read, so a cancel that arrived during it is
			// reported as CANCELLED_LOADING even if a playlist was read. This status overwrites
			// whatever loadPlaylist set.
			if (cancelled || (loader != null && loader.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// The not-loaded broadcast carries the status loadPlaylist left, such as STALE or
			// NOT_FOUND, so receivers can tell why.
			if (newPlaylist == null) {
				broadcastPlaylistNotLoaded(filename);
				return;
			}
			broadcastPlaylistLoaded(newPlaylist, filename);

		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion needs a current playlist from an earlier load or setCurrentPlaylist;
			// without one, the error broadcast carries neither a filename nor an id.
			final Playlist prevPlaylist = currentPlaylist;
			if (prevPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = prevPlaylist.id;
			Playlist expandedPlaylist = null;
			final int filesResId =
					intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId =
					intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descResId =
					intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId =
					intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving needs the flag and a filename other than ""; a null filename passes this
			// test, and savePlaylist then reports ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			// Checked before any resource is read, so an earlier cancel ends the request without
			// touching the current playlist.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, prevPlaylist.id);
				return;
			} else {
				Resources res = getResources();
				if (res != null) {
					String[] files = null;
					String[] titles = null;
					String[] description = null;
					String[] trackTypes = null;

					expander = new Playlist.Expander(
							prevPlaylist.id, prevPlaylist.source);
					if (expander != null) {
						files = res.getStringArray(filesResId);
						titles = res.getStringArray(titlesResId);
						description = res.getStringArray(descResId);
						trackTypes = res.getStringArray(trackTypesResId);

						// The previous playlist's timestamp, file length limit, name and title
						// format are copied in before expand() is called; the resource arrays
						// supply only the files, titles, descriptions and track types.
						expander.timestamp = prevPlaylist.timestamp;
						expander.maxFileLength = prevPlaylist.maxFileLength;
						expander.name = prevPlaylist.name;
						expander.titleFormat = prevPlaylist.titleFormat;

						expandedPlaylist = expander.expand(
								files, titles, description, trackTypes).getPlaylist();
					}
				}
			}

			// Cancellation is tested before the null check, so a cancelled expansion is reported
			// as CANCELLED_EXPANDING rather than as an error.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (expandedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			setStatus(PlaylistStatus.EXPANDED);
			// AudioService gets the expanded playlist before currentPlaylist is replaced and
			// before receivers hear the broadcast.
			AudioService.playlistExpanded(expandedPlaylist);
			//	broadcast
			if (expandedPlaylist != null) {
				Intent newIntent = new Intent();
				newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				newIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Replaced before the broadcast is sent, so receivers that call getCurrentPlaylist
				// see the expanded playlist.
				currentPlaylist = expandedPlaylist;
				newIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
				broadcastManager.sendBroadcast(newIntent);
			}
			if (saveAfterExpanding) {
				// A failed save here sends its own error broadcast after the expanded broadcast;
				// the new current playlist stays in place.
				savePlaylist(expandedPlaylist, filename);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Saves whatever playlist is current when the intent is handled; the filename is
			// checked in savePlaylist.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			//	do nothing (cancel is handled in onStartCommand())
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent newIntent = new Intent();
		newIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		newIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(newIntent);
	}

	/**
	 * The playlist becomes current and is handed to AudioService before the broadcast, so
	 * receivers see it through getCurrentPlaylist.
	 */
	private void broadcastPlaylistLoaded(Playlist newPlaylist, String filename) {
		//	broadcast
		if (newPlaylist != null) {
			Intent newIntent = new Intent();
			newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			newIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = newPlaylist;
			AudioService.playlistLoaded(newPlaylist);
			newIntent.putExtra(EXTRA_FILENAME, filename);
			newIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
			broadcastManager.sendBroadcast(newIntent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		//	broadcast
		Intent newIntent = new Intent();
		newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		newIntent.putExtra(EXTRA_STATUS, status.name());
		newIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(newIntent);
	}

	/**
	 * Filename and playlist id are added only when non-null; load and save errors carry only a
	 * filename, expand errors only an id, so receivers must allow either to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		//	broadcast
		Intent newIntent = new Intent();
		newIntent.setAction(BROADCAST_ERROR);
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		newIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			newIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			newIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(newIntent);
	}

	/**
	 * Keeps the field and the stored copy in step, so readStatus in other components sees the same
	 * value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void saveStatus(String key, PlaylistStatus newStatus) {
		final SharedPreferences settings = 
				getSharedPreferences(SHARED_PREFS_NAME, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously on the worker thread, so once it returns readStatus
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has ever been stored. A stored value must be a PlaylistStatus
	 * constant name, as saveStatus writes; otherwise valueOf throws IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = 
				context.getSharedPreferences(SHARED_PREFS_NAME, 0);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				newStatus = PlaylistStatus.valueOf(settings.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return newStatus;
	}

	static Playlist getCurrentPlaylist() {
		return PlaylistManager.currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * These checks read the stored status rather than the field, so they work from any component
	 * with a context; onDestroy does not reset it, so the last value stays after the service
	 * stops.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

}
