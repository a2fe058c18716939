/*
 * Background service that loads a playlist file, builds an expanded copy of the current playlist
 * from string-array resources, and saves a playlist, handling one queued intent at a time. Callers
 * send LOAD, EXPAND, SAVE or CANCEL actions, and results go out as local broadcasts carrying the
 * filename, the playlist id or the status name. Every status change is kept in a volatile field
 * and also committed to shared preferences, so other components can poll it through the static
 * readStatus helpers. The static currentPlaylist is replaced by a successful load or expand and
 * read by EXPAND and SAVE, so those two need a playlist set first, either by a load or by
 * setCurrentPlaylist.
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

public class Shoutcastradio_1578881446_d0d44cdd10_731af0e545_PlaylistManager
	extends IntentService {

	// Current playlist
	private static Playlist currentPlaylist;

	// Saving and loading status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Preferences file that mirrors status under PREF_STATUS, so readStatus works without a
	 * running service instance.
	 */
	private static final String PREFS = "com.jalretor.del.ecuador.Shoutcastradio_1578881446_d0d44cdd10_731af0e545"
		+ ".PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	// Loading
	private volatile Playlist.PlaylistLoader playlistLoader;

	// Expanding
	private volatile Playlist.PlaylistExpander playlistExpander;

	// Cancel
	private volatile boolean cancelled;

	// Broadcast manager
	private LocalBroadcastManager broadcaster;

	// Prefix of actions and broadcasts
	private static final String PREFIX = "com.jalretor.del.ecuador"
			+ ".Shoutcastradio_1578881446_d0d44cdd10_731af0e545"
			+ ".PlaylistManager.";

	// Actions this service can perform
	private static final String ACTION_PREFIX = PREFIX + "action.";
	/**
	 * Each action is matched with equals in onHandleIntent; CANCEL is also matched in
	 * onStartCommand so that it acts before queued work.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	
	// Broadcasts
	private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
	/**
	 * sendBroadcast on a LocalBroadcastManager reaches only receivers in this process, so
	 * listeners must register with that manager.
	 */
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	// Extended data status keys
	public static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * The flag is ignored when the filename extra is an empty string; a missing filename still
	 * lets it through, and savePlaylist then reports ERROR_SAVING.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	// Extended data keys for expansion
	private static final String EXTRA_FILES_RES_ID =
		EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
		EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

	// Extended data keys for loading
	public static final String EXTRA_MAX_AGE_MILLISECS =
		EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	public static String actionPrefix() { return PREFIX; }

    /**
     * Returns UNKNOWN when nothing is stored; a stored string that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(
                    prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so during an expand both methods
	 * return true.
	 */
	static boolean isLoading(ContextWrapper c) {

		PlaylistStatus status = readStatus(c);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper c) {

		PlaylistStatus status = readStatus(c);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper c) {

		PlaylistStatus status = readStatus(c);
		return (status == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	static void setCurrentPlaylist(Playlist playlist) {

		currentPlaylist = playlist;
	}
	public Shoutcastradio_1578881446_d0d44cdd10_731af0e545_PlaylistManager() {

		// The name labels the IntentService worker thread.
		super("Shoutcastradio_1578881446_d0d44cdd10_731af0e545_PlaylistManager");
	}

	/**
	 * Sets the max age to 0, so loadPlaylist skips the stale check and accepts a file of any age.
	 */
	static Intent loadIntent(Context c, String filename) {

		Intent intent = new Intent(ACTION_LOAD, null, c,
			  Shoutcastradio_1578881446_d0d44cdd10_731af0e545_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. If the loader
	 * is cancelled after open, the status stays LOADING; if it failed, it is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {

		Playlist playlist = null;

		// Stored in the field before loading so that a CANCEL arriving on the main thread can mark
		// this loader cancelled mid-load.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {

			try {
				// Taken before the load, so the age is measured from when loading started.
				long now = System.currentTimeMillis();

				playlistLoader.load(this, filename);

				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {

					// Get the age of the playlist and only load it if it is younger than
					// the given age or the given age is zero or less
					long age = now - playlistLoader.timestamp;
					// Example: with maxAge 86400000 and a timestamp 25 hours old, age is 90000000,
					// which is greater, so the result is STALE and null. A timestamp in the future
					// gives a negative age and is also STALE.
					if (maxAge > 0L && (age < 0L || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistLoader.hasFailed()) {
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
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
	 * error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		boolean error = false;
		if (playlist != null) {
			if (filename != null && !"".equals(filename)) {

				setStatus(PlaylistStatus.SAVING);
				// Assigning the field lets onDestroy see this loader, and onDestroy skips
				// cancelling it while status is SAVING.
				playlistLoader = new Playlist.PlaylistLoader(playlist);

				if (playlistLoader != null) {
					try {
						playlistLoader.save(this, filename);

						setStatus(PlaylistStatus.SAVED);

						broadcastPlaylistSaved(filename);
					} catch (IOException e) {
						e.printStackTrace();
						error = true;
					}
				}
			} else {
				error = true;
			}
		} else {
			error = true;
		}

		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// A loader running a save is left alone, so onDestroy never marks an in-progress save
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null) {
			if (playlistLoader.isPending() || playlistLoader.isRunning()) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (null != this.playlistExpander
			&& (this.playlistExpander.isPending() || this.playlistExpander
			.isRunning())) {
			this.playlistExpander
				.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL sets the flags at once
	 * instead of waiting behind the running job.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}


		// Every intent, CANCEL included, is still queued for onHandleIntent, where CANCEL does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/*
		Runs on the IntentService worker thread, one intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// Set first so that isLoading reports true while the file is read.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxPlaylistAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					86400000L);

				if (filename != null && !"".equals(filename)) {

					// Try to load the playlist
					Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillis);
					// Cancellation wins over any result: even a playlist that loaded is dropped if
					// the flag or the loader was cancelled meanwhile.
					if (cancelled || (playlistLoader != null && playlistLoader
						.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {

						// Loaded a playlist
						if (playlist != null) {

							if (playlist != null) {

								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast
									.addCategory(
										android.content.Intent.CATEGORY_DEFAULT);
								// AudioService is told before currentPlaylist changes and before
								// the broadcast goes out.
								AudioService.onPlaylistLoaded(playlist);
								Shoutcastradio_1578881446_d0d44cdd10_731af0e545_PlaylistManager.currentPlaylist =
									playlist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast
									.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(broadcast);
							}
						} else {
							Intent broadcast = new Intent();
							broadcast
								.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast
								.addCategory(
									android.content.Intent.CATEGORY_DEFAULT);
							// Carries the reason for failure: STALE, NOT_FOUND or ERROR_LOADING.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcast);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {

				// EXPANDING makes isLoading and isSaving both true until a final status is set.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();

				if (playlist != null) {

					// Kept so the cancel and error broadcasts below can name the source playlist.
					String playlistId = playlist.id;

					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Trace: a null filename with the flag true gives true here, and savePlaylist
					// then broadcasts ERROR_SAVING.
					boolean saveAfterExpanding
						= !"".equals(filename) && intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;
					// A CANCEL received before this point returns at once, without building an
					// expander or touching currentPlaylist.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							Resources resources = getResources();

							if (resources != null) {
								// Assigned to the field before building so a CANCEL on the main
								// thread can reach it; the expander copies id, title, category,
								// language, genre and image URL from the source playlist.
								playlistExpander = new Playlist.PlaylistExpander(
									playlist.id,
									playlist.title);

								if (playlistExpander != null) {
									String[] files = resources
										.getStringArray(filesResId);
									String[] titles = resources
										.getStringArray(titlesResId);
									String[] descriptions = resources
										.getStringArray(
											descriptionsResId);
									String[] trackTypes = resources
										.getStringArray(trackTypesResId);

									playlistExpander.category = playlist.category;
									playlistExpander.language = playlist.language;
									playlistExpander.genre = playlist.genre;
									playlistExpander.imageUrl =
										playlist.imageUrl;

									expandedPlaylist = playlistExpander
										.addTracks(files, titles, descriptions,
										trackTypes).build();
								}
							}
						}
					}

					// Checked after build, so a cancel during expansion discards the result even
					// when build returned a playlist.
					if (this.playlistExpander != null
						&& this.playlistExpander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {

						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);

							// AudioService gets the expanded playlist before currentPlaylist is
							// replaced and the broadcast is sent.
							AudioService.onPlaylistExpanded(expandedPlaylist);

							if (expandedPlaylist != null) {

								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast
									.addCategory(
										android.content.Intent.CATEGORY_DEFAULT);
								Shoutcastradio_1578881446_d0d44cdd10_731af0e545_PlaylistManager.currentPlaylist = expandedPlaylist;
								broadcast
									.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcaster.sendBroadcast(broadcast);
							}

							// Saving starts only after the expanded broadcast; savePlaylist then
							// sends its own saved or error broadcast.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// With no current playlist, the error broadcast carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {

				// Set here and again inside savePlaylist when the inputs are valid.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Writes the field and the preference together, so the in-process value and readStatus agree.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {

		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call right after setStatus sees the
				// new value.
				editor.commit();
			}
		}
	}
	/**
	 * Sends the current status name, so every caller sets the failure status first; filename and
	 * id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistSaved(String filename) {

		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}
}
