/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeping one shared current playlist in a static field. Each step records a PlaylistStatus both
 * in a volatile field and in private SharedPreferences, so other components can poll it through
 * the static helpers, and results go out as local broadcasts. A CANCEL intent is caught in
 * onStartCommand on the main thread, flagging the volatile loader, expander and cancelled fields
 * that the worker checks after each long step.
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

	/**
	 * Extra keys for incoming request intents; FILENAME, STATUS and PLAYLIST_ID are reused on the
	 * outgoing broadcasts.
	 */
	public static final String FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	public static final String FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	public static final String MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Written by the worker and read by onDestroy and broadcastError; broadcastError sends its
	 * name, so it must be set before that call.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by CANCEL and never cleared here, so every later LOAD or EXPAND in this service
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced on each load and save; onStartCommand and onDestroy cancel it from the main thread
	 * through its state field.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Created per EXPAND; cancelled from the main thread, and checked by the worker after expand
	 * returns.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static so it outlives service instances; replaced on a successful load or expand and read by
	 * EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;

	public PlaylistManager() {
		super("Shoutcastradio_1578886932_da146f9bf2_84f719162b_PlaylistManager");
	}

	/**
	 * A maximum age of 0 turns off the staleness check in loadPlaylist, so a file of any age
	 * loads; without this extra the default is one day.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.action.LOAD", null, context, PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist with status FRESH, or null with status STALE, NOT_FOUND or
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			PlaylistStatus error = null;
			try {
				// Taken before the load so the age is measured from when loading began.
				long ts = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
					// Status is left as LOADING on a cancel; the caller checks the cancel flags
					// afterwards. A failure sets ERROR_LOADING.
					if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return loadedPlaylist;
				}
				// Example: with the 86400000 ms default, a file stamped 25 hours earlier gives age
				// 90000000, over the limit, so it is STALE; a timestamp later than ts gives a
				// negative age and is STALE too.
				long age = ts - loader.timestamp;
				if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return loadedPlaylist;
				}
				loadedPlaylist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} catch (FileNotFoundException e) {
				error = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				error = PlaylistStatus.ERROR_LOADING;
			}
			if (error != null) {
				setStatus(error);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Reads the persisted status rather than the field, so it works from any component without a
	 * service instance; an absent key gives UNKNOWN.
	 */
	static PlaylistStatus readStatus(final ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.";
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
	 * error broadcast; only a finished save sets SAVED and broadcasts PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING keeps onDestroy from cancelling this loader mid-write.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so the status is stored before the worker goes on to its
	 * broadcast.
	 */
	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				ed.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so callers set the failing status first; filename and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistID) {
		Intent intent = new Intent();
		intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(STATUS, status.name());

		if (filename != null) {
			intent.putExtra(FILENAME, filename);
		}

		if (playlistID != null) {
			intent.putExtra(PLAYLIST_ID, playlistID);
		}

		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop unfinished work unless a save is in progress
		if (status != PlaylistStatus.SAVING) {
			// Cancelling sets the loader's state directly; the worker sees it through isCancelled
			// once load returns.
			if (loader != null && (loader.isLoading() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.action.LOAD".equals(action)) {
				// Set first so isLoadingOrExpanding reports busy from the start of the request.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(FILENAME);
				// 86400000 ms is 24 hours, used when the caller gives no maximum age.
				long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Checked after the load because a CANCEL arriving on the main thread can flip any
				// of these during it; cancellation overrides whatever status loadPlaylist set.
				if (cancelled
						|| (this.loader != null && this.loader.isCancelled())
						|| (this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent pli = new Intent();
						pli.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.broadcast.PLAYLIST_LOADED");
						pli.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before AudioService is notified and the broadcast is sent, so
						// getCurrentPlaylist already returns it then; status stays FRESH from
						// loadPlaylist.
						currentPlaylist = playlist;
						AudioService.onPlaylistLoaded(playlist);
						pli.putExtra(FILENAME, filename);
						pli.putExtra(PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(pli);
					}
				} else {
					Intent pli = new Intent();
					pli.setAction(
							"com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					pli.addCategory(Intent.CATEGORY_DEFAULT);
					// This is STALE, NOT_FOUND or ERROR_LOADING.
					pli.putExtra(STATUS, status.name());
					pli.putExtra(FILENAME, filename);
					broadcastManager.sendBroadcast(pli);
				}
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND works on the static current playlist, so an earlier LOAD or
				// setCurrentPlaylist must have supplied one; otherwise it ends in ERROR_EXPANDING
				// with no ids.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistID = playlist.id;
					int filesResID = intent.getIntExtra(FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(FILENAME);
					boolean save = false;
					// A null filename passes this test, so save can be true; savePlaylist then
					// rejects it with ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false)) {
						save = true;
					}
					Playlist expandedPlaylist;
					// A CANCEL that came before this intent was handled stops expansion before any
					// work.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						expandedPlaylist = null;
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (this.expander != null) {
								String[] files = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] trackTypes = resources.getStringArray(trackTypesResID);
								Playlist.PlaylistExpander playlistExpander = this.expander;
								// Settings of the source playlist are carried onto the expanded
								// one before expand and build.
								playlistExpander.version = playlist.version;
								playlistExpander.shuffleMode = playlist.shuffleMode;
								playlistExpander.repeatMode = playlist.repeatMode;
								playlistExpander.startIndex = playlist.startIndex;
								expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					}
					// Catches a CANCEL that arrived while expand was running; the built result is
					// discarded.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						return;
					}
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent ei = new Intent();
							ei.setAction(
									"com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							ei.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							ei.putExtra(PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(ei);
						}
						// Saving runs after the EXPANDED broadcast, so status moves on to SAVING
						// and then SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(FILENAME);
				savePlaylist(playlist, filename);
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.action.CANCEL".equals(action)) {
				// handled in onStartCommand because this won't get executed
				// until previously issued commands are complete
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Flags are set here before the worker finishes its current intent; the worker polls
			// them after load or expand returns.
			if ("com.jalretor.del.ecuador.Shoutcastradio_1578886932_da146f9bf2_84f719162b.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf asks the service to stop; the CANCEL intent still goes to super, and
				// onHandleIntent takes no action on it.
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
