/*
 * A background intent service that loads, expands and saves the shared playlist, reporting each
 * outcome through local broadcasts and through a status value persisted in private shared
 * preferences. Callers build intents with the ACTION_* strings (createLoadIntent for loading), and
 * onHandleIntent runs them one at a time on a worker thread, while onStartCommand intercepts
 * ACTION_CANCEL on the main thread and flags the running loader and expander. The loaded or
 * expanded playlist is kept in a static field, so ACTION_EXPAND and ACTION_SAVE work on whatever
 * ACTION_LOAD or setCurrentPlaylist last stored. Every status change goes through setStatus, which
 * updates both the volatile field used in broadcasts and the preference read by readStatus and the
 * static is* queries.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ShoutcastradioPlaylistManager extends IntentService {

	/**
	 * Prefix for the five broadcast actions; the same string also names the status preferences
	 * file through STATUS_PREFS_NAME.
	 */
	private static final String BROADCAST_NAMESPACE = "com.jalretor.del.ecuador.Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325.PlaylistManager";
	private static final String BROADCAST_PLAYLIST_LOADED = ShoutcastradioPlaylistManager.BROADCAST_NAMESPACE + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ShoutcastradioPlaylistManager.BROADCAST_NAMESPACE + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ShoutcastradioPlaylistManager.BROADCAST_NAMESPACE + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ShoutcastradioPlaylistManager.BROADCAST_NAMESPACE + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ShoutcastradioPlaylistManager.BROADCAST_NAMESPACE + ".broadcast.ERROR";
	/**
	 * Holds the same text as BROADCAST_NAMESPACE; getActionPrefix returns it with a trailing dot,
	 * which begins each of the four ACTION_* strings.
	 */
	private static final String ACTION_NAMESPACE = "com.jalretor.del.ecuador.Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325.PlaylistManager";
	private static final String ACTION_LOAD = ShoutcastradioPlaylistManager.ACTION_NAMESPACE + ".action.LOAD";
	private static final String ACTION_EXPAND = ShoutcastradioPlaylistManager.ACTION_NAMESPACE + ".action.EXPAND";
	private static final String ACTION_SAVE = ShoutcastradioPlaylistManager.ACTION_NAMESPACE + ".action.SAVE";
	private static final String ACTION_CANCEL = ShoutcastradioPlaylistManager.ACTION_NAMESPACE + ".action.CANCEL";
	/**
	 * Extra keys use a different, shorter namespace than the actions and broadcasts.
	 */
	private static final String EXTRA_NAMESPACE = "com.jalretor.del.ecuador.PlaylistManager";
	private static final String EXTRA_FILENAME = ShoutcastradioPlaylistManager.EXTRA_NAMESPACE + ".extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = ShoutcastradioPlaylistManager.EXTRA_NAMESPACE + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = ShoutcastradioPlaylistManager.EXTRA_NAMESPACE + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = ShoutcastradioPlaylistManager.EXTRA_NAMESPACE + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = ShoutcastradioPlaylistManager.EXTRA_NAMESPACE + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = ShoutcastradioPlaylistManager.EXTRA_NAMESPACE + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = ShoutcastradioPlaylistManager.EXTRA_NAMESPACE + ".extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = ShoutcastradioPlaylistManager.EXTRA_NAMESPACE + ".extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = ShoutcastradioPlaylistManager.EXTRA_NAMESPACE + ".extra.SAVE_AFTER_EXPANDING";
	/**
	 * Applies only when a load intent carries no EXTRA_MAX_AGE_MILLISECS extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 24 hours.

	private static final String STATUS_PREFS_NAME = ShoutcastradioPlaylistManager.BROADCAST_NAMESPACE;
	private static final String STATUS_PREF_KEY = "STATUS";

	/**
	 * Written by successful loads and expansions in onHandleIntent or by setCurrentPlaylist, and
	 * read by ACTION_EXPAND and ACTION_SAVE; being static, it outlives any single service
	 * instance.
	 */
	private static Playlist currentPlaylist;

	public ShoutcastradioPlaylistManager() {
		super("Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325_PlaylistManager");
	}

	/**
	 * Builds an explicit ACTION_LOAD intent for this service with a maximum age of 0, so the saved
	 * playlist is accepted however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ShoutcastradioPlaylistManager.ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(ShoutcastradioPlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return(intent);
	}

	// Loads the playlist saved in the given file.  If maxAgeMillis is greater than zero and the
	// saved playlist is older than that, PlaylistStatus.STALE is set and null is returned.
	// Returns null on failure.
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		this.loader = new PlaylistLoader();

		if (this.loader != null) {
			try {
				// Load the saved playlist.
				long nowMillis = System.currentTimeMillis();
				// nowMillis is taken before load, so the time spent reading the file is not
				// counted in the playlist's age.
				this.loader.load(this, filename);

				// If loading has not been cancelled, construct the playlist.
				if (!this.loader.isCancelled() && !this.loader.isFailed()) {
					// A negative age, meaning the saved timestamp lies after nowMillis, is treated
					// as stale too. Example: maxAgeMillis 86,400,000 and a file saved 25 hours
					// earlier give ageMillis 90,000,000, so STALE is set and null is returned.
					long ageMillis = nowMillis - this.loader.savedAtMillis;

					// If the audio item list is older than the maximum allowed,
					// set a status and do not return the playlist.
					if (maxAgeMillis > 0) {
						if ((ageMillis < 0) || (ageMillis > maxAgeMillis)) {
							setStatus(PlaylistStatus.STALE);
							return(playlist);
						}
					}

					playlist = this.loader.createPlaylist(this);

					setStatus(PlaylistStatus.FRESH);
				} else if (this.loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				// A missing file gets its own NOT_FOUND status, which the NOT_LOADED broadcast
				// then carries in EXTRA_STATUS.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null also comes back when the loader was cancelled without failing; the status is then
		// left as LOADING, and onHandleIntent replaces it with CANCELLED_LOADING after seeing the
		// cancelled loader.
		return(playlist);
	}

	/**
	 * Reads the status last persisted by setStatus from any context, so other components can query
	 * it without a service instance; it returns UNKNOWN when nothing has been stored yet. A stored
	 * name that is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Read the playlist status from the status preferences.
		SharedPreferences statusPrefs = null;
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String statusName = status.name();

		statusPrefs = context.getSharedPreferences(ShoutcastradioPlaylistManager.STATUS_PREFS_NAME, Context.MODE_PRIVATE);
		if (statusPrefs != null) {
			if (statusPrefs.contains(ShoutcastradioPlaylistManager.STATUS_PREF_KEY)) {
				// Read status from prefs.
				statusName = statusPrefs.getString(ShoutcastradioPlaylistManager.STATUS_PREF_KEY, statusName);
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return(status);
	}

	public static String getActionPrefix() {
		return(ShoutcastradioPlaylistManager.ACTION_NAMESPACE + ".");
	}

	/**
	 * Lets a caller install a playlist that later ACTION_EXPAND and ACTION_SAVE intents operate
	 * on, without going through a load.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		ShoutcastradioPlaylistManager.currentPlaylist = currentPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// status starts as the failure value and becomes null only after a successful save and
		// SAVED broadcast, so a null playlist, a null or empty filename, or an IOException all end
		// in the block below.
		PlaylistStatus status = PlaylistStatus.ERROR_SAVING;
		String playlistId = null;
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			// SAVING is persisted and held in the field before writing, so isSavingOrExpanding
			// reports true during the write and onDestroy leaves the loader alone.
			setStatus(PlaylistStatus.SAVING);
			// The loader is kept in this.loader, the field that onStartCommand and onDestroy
			// inspect.
			this.loader = new PlaylistLoader(playlist);
			if (this.loader != null) {
				// Save the playlist to the given file.
				try {
					this.loader.save(this, filename);
					status = PlaylistStatus.SAVED;
					setStatus(status);
					broadcastPlaylistSaved(filename);
					status = null;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// Reached only on failure, which persists ERROR_SAVING and broadcasts it; playlistId is
		// never assigned here, so that error broadcast carries no playlist id.
		if (status != null) { 
			setStatus(status);
			broadcastError(filename, playlistId);
		}
	}

	/**
	 * The field is updated first because broadcastError and the NOT_LOADED broadcast read it, so
	 * callers set the status before broadcasting.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(ShoutcastradioPlaylistManager.STATUS_PREF_KEY, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		// Broadcast success saving playlist.
		Intent broadcast = new Intent();
		broadcast.setAction(ShoutcastradioPlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(broadcast);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences statusPrefs = null;

		statusPrefs = getSharedPreferences(ShoutcastradioPlaylistManager.STATUS_PREFS_NAME, Context.MODE_PRIVATE);
		if (statusPrefs != null) {
			SharedPreferences.Editor statusEditor = statusPrefs.edit();
			if (statusEditor != null) {
				statusEditor.putString(key, status.name());
				// commit writes synchronously on the calling thread, so the status is stored
				// before any broadcast that follows it.
				statusEditor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		// Broadcast the failure with the current status.
		Intent broadcast = new Intent();
		broadcast.setAction(ShoutcastradioPlaylistManager.BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name comes from the field, so it reports whatever setStatus stored last.
		broadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_STATUS, this.status.name());
		if (filename != null) {
			broadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return(ShoutcastradioPlaylistManager.currentPlaylist);
	}

	/**
	 * Each of these three checks reads the persisted status rather than the field, so it answers
	 * from any component and reflects the last setStatus even when this service is not running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean expanding = ((status == PlaylistStatus.EXPANDING) ? true : false);
		return(expanding);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean loadingOrExpanding = (((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) ? true : false);
		return(loadingOrExpanding);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean savingOrExpanding = (((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) ? true : false);
		return(savingOrExpanding);
	}

	/**
	 * These four fields are volatile because onStartCommand and onDestroy read or change them on
	 * the main thread while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set in onCreate, which runs before any intent is handled; broadcasts sent through it stay
	 * within this app's process.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set only by ACTION_CANCEL in onStartCommand and never cleared, so it stays true for the rest
	 * of this instance's life.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel any ongoing load/save unless saving, which we will allow to continue.
		if (this.status != PlaylistStatus.SAVING) {
			if ((this.loader != null) && (this.loader.isPending() || this.loader.isRunning())) {
				this.loader.state = LoaderState.CANCELLED;
			}
		}

		// Cancel any ongoing expanding.
		if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
	}

	// Called on a worker thread.
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ShoutcastradioPlaylistManager.ACTION_LOAD.equals(action)) {
				// LOADING is persisted first so isLoadingOrExpanding reports true while the file
				// is read.
				setStatus(PlaylistStatus.LOADING);
				// Load an intent-specified playlist.
				Playlist playlist = null;
				String filename = intent.getStringExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME);
				// createLoadIntent always sets this extra to 0, so its loads skip the age check in
				// loadPlaylist.
				long maxAgeMillis = intent.getLongExtra(ShoutcastradioPlaylistManager.EXTRA_MAX_AGE_MILLISECS, ShoutcastradioPlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
				if ((filename != null) && (!"".equals(filename))) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation outranks the load result: if ACTION_CANCEL set the flag or
					// cancelled the loader or a leftover expander, CANCELLED_LOADING is set and an
					// error broadcast even when a playlist was built.
					if (!this.cancelled && ((this.loader == null) || !this.loader.isCancelled()) && ((this.expander == null) || !this.expander.isCancelled())) {
						if (playlist != null) {
							// Notify listeners of a successful playlist loading.
							if (playlist != null) {
								// Broadcast success loading saved playlist.
								Intent broadcast = new Intent();
								broadcast.setAction(ShoutcastradioPlaylistManager.BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist becomes current before AudioService is told and
								// before the broadcast goes out, so receivers that call
								// getCurrentPlaylist already see it.
								ShoutcastradioPlaylistManager.currentPlaylist = playlist;
								AudioService.onPlaylistLoaded(playlist);
								broadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);
								broadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
								this.broadcastManager.sendBroadcast(broadcast);
							}
						} else {
							// Broadcast failure loading saved playlist.
							Intent broadcast = new Intent();
							broadcast.setAction(ShoutcastradioPlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// EXTRA_STATUS tells receivers why nothing loaded, such as STALE,
							// NOT_FOUND or ERROR_LOADING from loadPlaylist.
							broadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_STATUS, this.status.name());
							broadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);
							this.broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename skips loading entirely and reports ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ShoutcastradioPlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The persisted status shows EXPANDING during the work, while this local value
				// holds the failure status used if no expanded playlist results.
				PlaylistStatus status = PlaylistStatus.ERROR_EXPANDING;
				String playlistId = null;
				// Expand the current playlist with the intent-specified resources.
				Playlist playlist = null;
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					// Captured up front so the error broadcasts in this branch name the playlist
					// being expanded.
					playlistId = currentPlaylist.id;
					// Each of the four array resource ids defaults to 0 when its extra is missing.
					int filesResId = intent.getIntExtra(ShoutcastradioPlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(ShoutcastradioPlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(ShoutcastradioPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(ShoutcastradioPlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME);
					// Saving after expansion needs the SAVE_AFTER_EXPANDING extra and a filename
					// other than the empty string; a null filename still passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(ShoutcastradioPlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false)) ? true : false;
					// A cancel that arrived before expansion began ends the branch here, before
					// anything is built.
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						if (currentPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The expander starts from the current playlist's id and title and
								// copies its options, extras, flags and metadata, so the expanded
								// playlist keeps them.
								this.expander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
								if (this.expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									this.expander.options = currentPlaylist.options;
									this.expander.extras = currentPlaylist.extras;
									this.expander.flags = currentPlaylist.flags;
									this.expander.metadata = currentPlaylist.metadata;
									// addItems receives the file, title, description and
									// track-type arrays read from resources, and build returns the
									// playlist that replaces the current one below.
									playlist = this.expander.addItems(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// A cancel during addItems or build still discards the result:
					// CANCELLED_EXPANDING is set even if playlist is non-null.
					if ((this.expander != null) && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);

							// Receives the expanded playlist, which also becomes current just
							// below.
							AudioService.onPlaylistExpanded(playlist);

							// Broadcast success expanding playlist.
							Intent broadcast = new Intent();
							broadcast.setAction(ShoutcastradioPlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							ShoutcastradioPlaylistManager.currentPlaylist = playlist;
							broadcast.putExtra(ShoutcastradioPlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcastManager.sendBroadcast(broadcast);
							// If requested, save the expanded playlist.
							if (saveAfterExpanding) {
								// The save runs in the same worker call after the EXPANDED
								// broadcast, so listeners get EXPANDED first and then SAVED or an
								// error.
								savePlaylist(playlist, filename);
							}
						} else {
							// Reached when resources were null or build returned null; the local
							// ERROR_EXPANDING is persisted and broadcast.
							setStatus(status);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// With no current playlist to expand, ERROR_EXPANDING is reported with a null
					// playlist id.
					setStatus(status);
					broadcastError(null, playlistId);
				}
			} else if (ShoutcastradioPlaylistManager.ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Save the current playlist.
				Playlist playlist = ShoutcastradioPlaylistManager.currentPlaylist;
				String filename = intent.getStringExtra(ShoutcastradioPlaylistManager.EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ShoutcastradioPlaylistManager.ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread as each start request arrives, before IntentService
			// queues the intent, so a cancel takes effect while onHandleIntent is still busy with
			// an earlier load or expansion.
			if (ShoutcastradioPlaylistManager.ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still handed to super, which queues it for onHandleIntent, where it
		// matches no work.
		return(super.onStartCommand(intent, flags, startId));
	}

}
