/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and chooses the work by the intent action. Each step records a PlaylistStatus both in a
 * volatile field and in shared preferences, so the static status checks can read progress from any
 * context. Results go out as local broadcasts carrying the status name, the filename or the
 * playlist id. A successful load or expand also replaces the static current playlist and notifies
 * AudioService. A cancel request is caught in onStartCommand on the main thread, which flags the
 * loader or expander that onHandleIntent may be running. EXPAND and SAVE work on the current
 * playlist, so a load, an expand or setCurrentPlaylist must have set it first.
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

public class PlaylistManager extends IntentService {
	private static final String BASE_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578972531_8d2a26989f_999d56d385.PlaylistManager";
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578972531_8d2a26989f_999d56d385.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578972531_8d2a26989f_999d56d385.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578972531_8d2a26989f_999d56d385.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578972531_8d2a26989f_999d56d385.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578972531_8d2a26989f_999d56d385.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578972531_8d2a26989f_999d56d385.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578972531_8d2a26989f_999d56d385.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578972531_8d2a26989f_999d56d385.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578972531_8d2a26989f_999d56d385.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

	/**
	 * Set in onCreate; every broadcast helper uses it.
	 */
	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because onStartCommand and onDestroy touch these on the main thread while
	 * onHandleIntent uses them on the worker thread; the loader field is also reused for saving.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set by a CANCEL request and checked by LOAD and EXPAND; this class only ever sets it to
	 * true.
	 */
	private volatile boolean cancelled;

	/**
	 * Last status written by setStatus; the not-loaded and error broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static so it outlives each service instance; successful LOAD and EXPAND results replace it,
	 * and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	public PlaylistManager() {
		super("Shoutcastradio_1578972531_8d2a26989f_999d56d385_PlaylistManager");
	}

	/**
	 * Keeps the field and the stored copy in step; assigning the field alone would leave
	 * readStatus returning an older value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		// Mode 0 is the private mode; readStatus opens the same preference file.
		SharedPreferences preferences = getSharedPreferences(BASE_NAME, 0);
		if (preferences == null)
			return;
		SharedPreferences.Editor editor = preferences.edit();
		if (editor == null)
			return;
		editor.putString(key, status.name());
		// commit writes synchronously, so the stored status is already current when the following
		// broadcast goes out.
		editor.commit();
	}

	/**
	 * Reads the stored copy rather than the field, so code outside the service can see it; returns
	 * UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper
				.getSharedPreferences(BASE_NAME, 0);
		if (preferences == null)
			return status;
		if (preferences.contains("STATUS")) {
			String status_name = preferences.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(status_name);
		}
		return status;
	}

	/**
	 * True only for LOADING or EXPANDING; end states such as FRESH, STALE or the error states
	 * count as idle.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		boolean isLoadingOrExpanding = false;
		final PlaylistStatus status = PlaylistManager
				.readStatus(contextWrapper);
		if ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING))
			isLoadingOrExpanding = true;
		return isLoadingOrExpanding;
	}

	/**
	 * EXPANDING matches here too, so during an expand both this check and isLoadingOrExpanding
	 * return true.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		boolean isSavingOrExpanding = false;
		final PlaylistStatus status = PlaylistManager
				.readStatus(contextWrapper);
		if ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING))
			isSavingOrExpanding = true;
		return isSavingOrExpanding;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		boolean isExpanding = false;
		final PlaylistStatus status = PlaylistManager
				.readStatus(contextWrapper);
		if (status == PlaylistStatus.EXPANDING)
			isExpanding = true;
		return isExpanding;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		long maxAgeMillisecs;
		String playlistFilename;
		Playlist newPlaylist;
		String[] fileUrls;
		String[] titles;
		String[] descriptions;
		String[] trackTypes;
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (PlaylistManager.ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			playlistFilename = intent
					.getStringExtra(PlaylistManager.EXTRA_FILENAME);
			// With no max-age extra the limit is 86400000 ms, one day; createLoadIntent passes 0,
			// which turns off the age check in loadPlaylist.
			maxAgeMillisecs = intent
					.getLongExtra(
							PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
							86400000L);
			// A missing or empty filename fails before any loader is created; the error broadcast
			// then omits the filename extra when the name was null.
			if ((playlistFilename == null) || ("".equals(playlistFilename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(playlistFilename, null);
				return;
			}
			newPlaylist = loadPlaylist(playlistFilename, maxAgeMillisecs);
			// Because && binds tighter than ||, this reads as: the service was cancelled, or the
			// loader was cancelled, or the expander was cancelled. Any one of them reports
			// CANCELLED_LOADING, even when a playlist was read.
			if ((cancelled == true) || (playlistLoader != null)
					&& (playlistLoader.isCancelled() == true)
					|| (playlistExpander != null)
					&& (playlistExpander.isCancelled() == true)) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(playlistFilename, null);
				return;
			}
			if (newPlaylist != null) {
				broadcastPlaylistLoaded(playlistFilename, newPlaylist);
				return;
			}
			// When loadPlaylist returns null, it has stored NOT_FOUND, STALE or ERROR_LOADING, and
			// this broadcast forwards that status.
			broadcastPlaylistNotLoaded(playlistFilename);
			return;
		}
		if (PlaylistManager.ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion builds on whatever the last load or expand stored; with nothing stored it
			// fails at once.
			newPlaylist = PlaylistManager.currentPlaylist;
			if (newPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// Captured first because newPlaylist is reassigned below, and the error broadcasts
			// still need the id.
			final String playlistId = newPlaylist.id;
			// Resource ids of the four string arrays passed to addTracks; each defaults to 0 when
			// its extra is absent.
			final int filesResId = intent
					.getIntExtra(
							PlaylistManager.EXTRA_FILES_RES_ID,
							0);
			final int titlesResId = intent
					.getIntExtra(
							PlaylistManager.EXTRA_TITLES_RES_ID,
							0);
			final int descriptionsResId = intent
					.getIntExtra(
							PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
							0);
			final int trackTypesResId = intent
					.getIntExtra(
							PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
							0);
			playlistFilename = intent
					.getStringExtra(PlaylistManager.EXTRA_FILENAME);
			// Saving needs the flag and a filename that is not empty. A null filename passes this
			// test and is then rejected inside savePlaylist with ERROR_SAVING.
			final boolean saveAfterExpanding = (!""
					.equals(playlistFilename))
					&& (intent
							.getBooleanExtra(
									PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
									false));
			// A cancel that arrived before this point stops the expand before any resource array
			// is read.
			if (cancelled == true) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, newPlaylist.id);
				newPlaylist = null;
				return;
			} else if (newPlaylist == null)
				newPlaylist = null;
			else {
				Resources resources = getResources();
				if (resources == null)
					newPlaylist = null;
				else {
					// Kept in the field so a CANCEL handled in onStartCommand can reach this
					// expander while addTracks runs.
					playlistExpander = new Playlist.PlaylistExpander(newPlaylist.id, newPlaylist.title);
					if (playlistExpander == null)
						newPlaylist = null;
					else {
						fileUrls = resources
								.getStringArray(filesResId);
						titles = resources
								.getStringArray(titlesResId);
						descriptions = resources
								.getStringArray(descriptionsResId);
						trackTypes = resources
								.getStringArray(trackTypesResId);
						// Copies the current playlist's metadata so the built playlist keeps its
						// description, image, author and link.
						playlistExpander.description = newPlaylist.description;
						playlistExpander.imageUrl = newPlaylist.imageUrl;
						playlistExpander.author = newPlaylist.author;
						playlistExpander.linkUrl = newPlaylist.linkUrl;
						newPlaylist = playlistExpander.addTracks(fileUrls, titles, descriptions, trackTypes).build();
					}
				}
			}
			// Checked after building, so a cancel during addTracks still yields
			// CANCELLED_EXPANDING, with the id captured before newPlaylist was replaced.
			if ((playlistExpander != null) && (playlistExpander.isCancelled() == true)) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (newPlaylist != null) {
				// AudioService receives the new playlist before listeners hear the broadcast. The
				// broadcast helper also makes it the current playlist, so a later SAVE request
				// uses the expanded version.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(newPlaylist);
				broadcastPlaylistExpanded(newPlaylist);
				if (saveAfterExpanding == true) {
					// The save runs in this same worker call, so the status moves on from EXPANDED
					// to SAVING and then to SAVED or ERROR_SAVING.
					savePlaylist(newPlaylist, playlistFilename);
					return;
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			return;
		}
		if (PlaylistManager.ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves the current playlist; if none is set, savePlaylist reports ERROR_SAVING.
			newPlaylist = PlaylistManager.currentPlaylist;
			playlistFilename = intent
					.getStringExtra(PlaylistManager.EXTRA_FILENAME);
			savePlaylist(newPlaylist, playlistFilename);
		} else if (PlaylistManager.ACTION_CANCEL
				.equals(action)) {
			// Cancellation is handled in onStartCommand().
		}
	}

	/**
	 * Used by SAVE and by EXPAND with saving. The save goes through the shared loader field, which
	 * is why onDestroy leaves the loader alone while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if ((playlist == null) || (playlistFilename == null)
				|| ("".equals(playlistFilename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) {
			return;
		}
		try {
			playlistLoader.save(this, playlistFilename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(playlistFilename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
		}
	}

	/**
	 * Returns null when the load is cancelled, failed, stale, missing or unreadable. Each of these
	 * except a plain cancel sets its own status.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
		// Stored in the field before loading so onStartCommand can mark it CANCELLED while load
		// runs.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null)
			return null;
		try {
			// now is taken before the load, so time spent loading does not add to the computed
			// age.
			final long now = System.currentTimeMillis();
			playlistLoader.load(this, playlistFilename);
			if ((playlistLoader.isCancelled() == true)
					|| (playlistLoader.hasFailed() == true)) {
				if (playlistLoader.hasFailed() == true)
					setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
			// Example: a timestamp 90000 ms before now with a limit of 60000 gives age 90000 and
			// STALE. A timestamp after now gives a negative age and is also STALE. A limit of 0 or
			// less skips the check.
			final long age = now - playlistLoader.timestamp;
			if ((maxAgeMillisecs > 0)
					&& ((age < 0) || (age > maxAgeMillisecs))) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			Playlist playlist = playlistLoader.readPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			return playlist;
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
			return null;
		} catch (IOException e) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			e.printStackTrace();
			return null;
		}
	}

	private void broadcastPlaylistSaved(final String playlistFilename) {
		Intent intent = new Intent();
		intent.setAction(PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		// Each broadcast adds the DEFAULT category, so a receiver's filter has to list that
		// category as well as the action.
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra(PlaylistManager.EXTRA_FILENAME, playlistFilename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist newPlaylist) {
		if (newPlaylist == null)
			return;
		Intent intent = new Intent();
		intent.setAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory("android.intent.category.DEFAULT");
		// Stored before sending, so any receiver that reacts by calling getCurrentPlaylist gets
		// the expanded playlist.
		PlaylistManager.setCurrentPlaylist(newPlaylist);
		intent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID,
				newPlaylist.id);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(String playlistFilename,
			Playlist newPlaylist) {
		if (newPlaylist == null)
			return;
		Intent intent = new Intent();
		intent.setAction(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
		intent.addCategory("android.intent.category.DEFAULT");
		// The loaded playlist becomes current, and AudioService hears of it, before the broadcast
		// is sent.
		PlaylistManager.setCurrentPlaylist(newPlaylist);
		AudioService.onPlaylistLoaded(newPlaylist);
		intent.putExtra(PlaylistManager.EXTRA_FILENAME, playlistFilename);
		intent.putExtra(
				PlaylistManager.EXTRA_PLAYLIST_ID,
				newPlaylist.id);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String playlistFilename) {
		Intent intent = new Intent();
		intent.setAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory("android.intent.category.DEFAULT");
		// The status name lets a receiver tell NOT_FOUND from STALE or ERROR_LOADING.
		intent.putExtra(
				PlaylistManager.EXTRA_STATUS,
				status
						.name());
		intent.putExtra(
				PlaylistManager.EXTRA_FILENAME,
				playlistFilename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Filename and id extras are added only when they are non-null, so receivers must handle
	 * either being absent; the status extra is always present.
	 */
	private void broadcastError(String playlistFilename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(PlaylistManager.BROADCAST_ERROR);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra(
				PlaylistManager.EXTRA_STATUS,
				status
						.name());
		if (playlistFilename != null)
			intent.putExtra(
					PlaylistManager.EXTRA_FILENAME,
					playlistFilename);
		if (playlistId != null)
			intent.putExtra(
					PlaylistManager.EXTRA_PLAYLIST_ID,
					playlistId);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Package-visible, so other classes in the package can set the playlist that EXPAND and SAVE
	 * act on.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist) {
		PlaylistManager.currentPlaylist = newPlaylist;
	}

	/**
	 * An age limit of 0 means a load started from this intent never reports STALE.
	 */
	static Intent createLoadIntent(final Context context,
			final String playlistFilename) {
		Intent intent = new Intent(PlaylistManager.ACTION_LOAD, null,
				context, PlaylistManager.class);
		intent.putExtra(PlaylistManager.EXTRA_FILENAME,
				playlistFilename);
		intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
				0L);
		return intent;
	}

	/**
	 * Every action and broadcast name above starts with this prefix.
	 */
	public static String getActionPrefix() {
		return PlaylistManager.BASE_NAME
				+ ".";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		// Runs on the main thread as each intent arrives, before the intent is queued for
		// onHandleIntent, so a cancel can reach work already running on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (PlaylistManager.ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				stopSelf();
			}
		}
		// Queues the intent for the worker thread, so CANCEL passes through onHandleIntent too,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Stop any loading or expanding that is still in progress.
		if ((status != PlaylistStatus.SAVING) && (playlistLoader != null)
				&& ((playlistLoader.isStarted() == true)
						|| (playlistLoader.isRunning() == true)))
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if ((playlistExpander != null)
				&& ((playlistExpander.isStarted() == true) || (playlistExpander
						.isRunning() == true)))
			playlistExpander.cancel();
		super.onDestroy();
	}

	/**
	 * Null until a load or expand succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return PlaylistManager.currentPlaylist;
	}
}
