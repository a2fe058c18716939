/*
 * Loads, expands and saves playlists on the IntentService worker thread, and reports each outcome
 * to the app through local broadcasts. Progress is kept as a PlaylistStatus in a volatile field
 * and is also written to shared preferences, so the static isLoading/isSaving/isExpanding queries
 * can read it from other components. ACTION_CANCEL is caught in onStartCommand on the main thread,
 * where it sets flags on the running loader or expander before the queue reaches the cancel
 * intent. The static currentPlaylist passes work between actions: a successful load or expand sets
 * it, and expand and save read it, so these depend on an earlier load or on setCurrentPlaylist.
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

public class Shoutcastradio_1579219346_c80614dc6c_cba9c01ff7_PlaylistManager extends IntentService {
	/**
	 * These three fields are volatile because onStartCommand and onDestroy read or cancel them on
	 * the main thread while onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent, and checked after a load finishes and before an expand starts.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;

	/**
	 * Static, so it outlives a single service instance and is shared with the static accessors and
	 * with the next queued action.
	 */
	private static Playlist currentPlaylist;

	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579219346_c80614dc6c_cba9c01ff7.PlaylistManager.";

	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String PLAYLIST_LOADED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR_ACTION = ACTION_PREFIX + "broadcast.ERROR";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Key under which setStatus stores the status name, in the same named preferences file that
	 * getStatus reads; the two file name literals must stay identical.
	 */
	private static final String STATUS_PREF = "STATUS";

	public Shoutcastradio_1579219346_c80614dc6c_cba9c01ff7_PlaylistManager() {
		super("Shoutcastradio_1579219346_c80614dc6c_cba9c01ff7_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service load a playlist from the
	 * given file. If the service is already performing a task this action
	 * will be queued.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		// Explicit intent, so only this service receives the load action.
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579219346_c80614dc6c_cba9c01ff7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		// A max age of 0 turns off the staleness test in loadPlaylist, because that test needs a
		// value above 0; without this extra, onHandleIntent would fall back to 24 hours.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Handle action Load in the provided background thread with the provided
	 * parameters.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		Playlist p = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The current time is taken before loading and compared with loader.timestamp, for
				// example now 10000, timestamp 4000, max age 5000 gives an age of 6000, so the
				// result is STALE and null is returned; a negative age is also treated as STALE.
				long last_modified_timestamp = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load leaves the status at LOADING and returns null; a failed one sets
				// ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = last_modified_timestamp - loader.timestamp;
					if ((max_age_millisecs > 0) && ((age < 0) || (age > max_age_millisecs))) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Only the fresh path builds a Playlist, so any non-null result means
						// FRESH.
						p = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (loader.hasFailed()) {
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

		return p;
	}

	/**
	 * Get the current PlaylistManager status.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579219346_c80614dc6c_cba9c01ff7.PlaylistManager", 0);
		if ((prefs != null) && prefs.contains(STATUS_PREF)) {
			// valueOf throws IllegalArgumentException if the stored string is not the name of a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Set current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Handle action Save in the provided background thread with the provided
	 * parameters.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A missing playlist or a null or empty filename is reported as ERROR_SAVING without
		// writing anything.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// The playlist is wrapped in a fresh loader that does the write, and the field is
			// replaced so that a cancel or onDestroy can reach it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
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
	}

	/**
	 * Set the current PlaylistManager status.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is what broadcastError and onDestroy read, and the preference copy is what the
		// static query methods read, so both must be updated together.
		this.status = status;
		saveStatus(STATUS_PREF, this.status);
	}

	/**
	 * Broadcast a message when a playlist is saved.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Save a value in preferences.
	 */
	private void saveStatus(String pref, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579219346_c80614dc6c_cba9c01ff7.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(pref, value.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows it.
				editor.commit();
			}
		}
	}

	/**
	 * Handle an error and broadcast the error.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent intent = new Intent();
		intent.setAction(ERROR_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so each caller sets the status before it broadcasts an
		// error.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Get current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Return true if the playlist is exapanding.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus current_playlist_status = getStatus(context);
		return (current_playlist_status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Return true if the playlist is loading.
	 */
	static boolean isLoading(ContextWrapper context) {
		// EXPANDING counts as loading here and also as saving in isSaving, because an expand may
		// end in a save.
		boolean loading = false;
		PlaylistStatus current_playlist_status = getStatus(context);
		if ((current_playlist_status == PlaylistStatus.LOADING) ||
				(current_playlist_status == PlaylistStatus.EXPANDING)) {
			loading = true;
		}
		return loading;
	}

	/**
	 * Return true if the playlist is saving.
	 */
	static boolean isSaving(ContextWrapper context) {
		boolean saving = false;
		PlaylistStatus current_playlist_status = getStatus(context);
		if ((current_playlist_status == PlaylistStatus.SAVING) ||
				(current_playlist_status == PlaylistStatus.EXPANDING)) {
			saving = true;
		}
		return saving;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any onHandleIntent call, so every broadcast method can rely on this
		// being set.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is not marked cancelled on destroy, so a write in progress is
		// left to finish; an active expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handling cancel here, on the main thread, lets it act on the task that is running now
		// instead of waiting behind it in the queue; super still queues the intent, and
		// onHandleIntent ignores it.
		if ((intent != null) &&
				(ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 24-hour default applies only when the extra is absent.
				final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);  // 24 hours
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist p = loadPlaylist(filename, max_age_millisecs);
					// Any one of the three cancel signals turns the result into CANCELLED_LOADING,
					// even if a playlist was returned.
					if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						if (p != null) {
							if (p != null) {
								// Broadcast message as playlist has been loaded.
								Intent new_intent = new Intent();
								new_intent.setAction(PLAYLIST_LOADED_ACTION);
								new_intent.addCategory(Intent.CATEGORY_DEFAULT);
								// AudioService is told about the playlist before currentPlaylist
								// changes and before listeners are notified.
								AudioService.onPlaylistLoaded(p);
								currentPlaylist = p;
								new_intent.putExtra(EXTRA_FILENAME, filename);
								new_intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
								broadcaster.sendBroadcast(new_intent);
							}
						}
						else {
							// Broadcast message as playlist failed to be retrieved.
							Intent new_intent = new Intent();
							new_intent.setAction(PLAYLIST_NOT_LOADED_ACTION);
							new_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries STALE, NOT_FOUND or ERROR_LOADING.
							new_intent.putExtra(EXTRA_STATUS, this.status.name());
							new_intent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(new_intent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// Takes a snapshot of the static value, so a later setCurrentPlaylist does not
				// affect this expand.
				Playlist originalPlaylist = currentPlaylist;

				if (originalPlaylist != null) {
					String playlist_id = originalPlaylist.id;
					// Each resource id defaults to 0, and getStringArray throws
					// Resources.NotFoundException for an id that does not exist, so callers must
					// supply all four ids.
					final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off the save; a null filename passes this check, and
					// savePlaylist then reports ERROR_SAVING.
					boolean save_after_expanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// A cancel that arrived before this point stops the expand before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					}
					else if (originalPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);

								// Copies the original playlist's metadata so the expanded playlist
								// keeps it along with its id and title.
								expander.creator = originalPlaylist.creator;
								expander.info = originalPlaylist.info;
								expander.annotation = originalPlaylist.annotation;
								expander.image = originalPlaylist.image;

								expandedPlaylist = expander.addTracks(files, titles, descriptions, track_types).build();
							}
						}
					}

					// The cancel check is repeated after building, because expander.cancel() can
					// run on the main thread while addTracks is working.
					if ((expander == null) || !expander.isCancelled()) {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null) {
								// Broadcast message as playlist has been expanded.
								Intent new_intent = new Intent();
								new_intent.setAction(PLAYLIST_EXPANDED_ACTION);
								new_intent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								new_intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcaster.sendBroadcast(new_intent);
							}

							// The save runs on this same worker thread, so the status goes from
							// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
							if (save_after_expanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlist_id);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					}
				}
				else {
					// There is no current playlist to expand, so the error carries no filename and
					// no id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or changes it to ERROR_SAVING when the playlist
				// or the filename is missing.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Do nothing, this is handled by onStartCommand().
			}
		}
	}
}
