/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through LocalBroadcastManager intents that carry a status name,
 * filename or playlist id. LOAD reads a file through Playlist.PlaylistLoader and publishes the
 * result in the static loadedPlaylist. EXPAND builds a larger playlist from that one plus four
 * string-array resources, and SAVE (or a save after expanding) writes loadedPlaylist to a file.
 * Every step records its PlaylistStatus both in a field and in private shared preferences, so the
 * static isLoading, isExpanding and isSaving queries can be answered from any ContextWrapper. A
 * CANCEL intent is acted on in onStartCommand on the main thread, which flags the running loader
 * or expander while onHandleIntent is still busy.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1579211038_719b731476_aff9492bb0_PlaylistManager extends IntentService {
	/**
	 * Process-wide current playlist, shared through the static getter and setter. LOAD and EXPAND
	 * replace it after success, and SAVE writes it out; no lock guards it.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy read them on the main thread
	 * while onHandleIntent sets them on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set by CANCEL and never cleared, so any later LOAD or EXPAND handled by this same instance
	 * reports cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Builds the LOAD intent that onHandleIntent expects: its action, the filename extra, and a
	 * max age that loadPlaylist treats as "skip the age check".
	 */
	static Intent newLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(
			"com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.action.LOAD",
			null, context, Shoutcastradio_1579211038_719b731476_aff9492bb0_PlaylistManager.class);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
			filename);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
			0l); // Use 0 instead of default (24h) to always load
		// current contents
		return intent;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Common prefix of this class's action strings, for example prefix plus "action.LOAD" for
	 * requests or "broadcast.ERROR" for replies.
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.";
	}

	/**
	 * Reads the persisted status, so the answer reflects the last setStatus call even from another
	 * component. EXPANDING counts as loading here and as saving in isSaving.
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) ||
			(status == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) ||
			(status == PlaylistStatus.EXPANDING));
	}

	static void setLoadedPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when no STATUS key has been written yet. A stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
			"com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager",
			Context.MODE_PRIVATE);

		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				final String name = prefs.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(name);
			}
		}
		return status;
	}

	public Shoutcastradio_1579211038_719b731476_aff9492bb0_PlaylistManager() {
		super("Shoutcastradio_1579211038_719b731476_aff9492bb0_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while
	 * onHandleIntent is still working on an earlier request. The CANCEL intent is still passed to
	 * super and later reaches onHandleIntent as a no-op.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.action.CANCEL"
				.equals(action)) {
				this.cancelled = true;

				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// stopSelf ends the service, and onDestroy then cancels any loader or expander
				// still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.action.LOAD"
				.equals(action)) {
				Playlist playlist;

				// LOADING is set before validation so that isLoading reports true at once.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// Without this extra, a file whose timestamp is older than 24 hours (86400000 ms)
				// is rejected as STALE. newLoadIntent passes 0 to skip that check.
				final long maxAgeMillisecs = intent.getLongExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);

				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Any cancellation flag discards the result, even a playlist that finished
				// loading, and reports CANCELLED_LOADING instead of PLAYLIST_LOADED or
				// PLAYLIST_NOT_LOADED.
				if (this.cancelled || ((this.loader != null) &&
					loader.isCancelled()) || ((this.expander != null) &&
					this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						final Intent localIntent =
							new Intent();

						localIntent.setAction(
							"com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.broadcast.PLAYLIST_LOADED");
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);

						AudioService.onPlaylistLoaded(playlist);
						loadedPlaylist = playlist;
						localIntent.putExtra(
							"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
						localIntent.putExtra(
							"com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
							playlist.id);

						this.broadcastManager.sendBroadcast(
							localIntent);
					}
				} else { // Playlist not loaded
					final Intent localIntent =
						new Intent();

					localIntent.setAction(
						"com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Status comes from loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
					localIntent.putExtra(
						"com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
					localIntent.putExtra(
						"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);

					this.broadcastManager.sendBroadcast(localIntent);
				}
			}
			else if ("com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.action.EXPAND"
				.equals(action)) {
				final Playlist playlist;
				final String fileName;
				int tokensResId;
				int labelsResId;
				int descriptionsResId;
				int trackTypesResId;
				boolean savePlaylist;
				Playlist expanded = null;

				setStatus(PlaylistStatus.EXPANDING);

				// EXPAND works only on the playlist that a previous LOAD or setLoadedPlaylist left
				// in memory. With none, it fails with ERROR_EXPANDING and an error broadcast that
				// has no filename or id.
				playlist = loadedPlaylist;

				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistId = playlist.id;
				tokensResId = intent.getIntExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
				labelsResId = intent.getIntExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
				descriptionsResId = intent.getIntExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				trackTypesResId = intent.getIntExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				fileName = intent.getStringExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// Only an explicit empty filename turns saving off here. A null filename still
				// enables saving when the flag is true, and savePlaylist then rejects it with
				// ERROR_SAVING and an error broadcast.
				savePlaylist = !"".equals(fileName) && intent.getBooleanExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					false);

				if (this.cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else if (playlist != null) {
					final Resources resources =
						getResources();

					if (resources != null) {
						// The expander is kept in the field so CANCEL and onDestroy can reach it.
						// It starts from the loaded playlist's id and title, is given the same
						// data-source and track-map references, and addTracks then takes the four
						// resource arrays.
						this.expander = new Playlist.PlaylistExpander(
							playlist.id, playlist.title);

						if (this.expander != null) {
							String[] tokens = resources.getStringArray(
								tokensResId);
							String[] labels = resources.getStringArray(
								labelsResId);
							String[] descriptions = resources.getStringArray(
								descriptionsResId);
							String[] trackTypes = resources.getStringArray(
								trackTypesResId);

							this.expander.songsDirDataSource = playlist.songsDirDataSource;
							this.expander.vhostDataSources = playlist.vhostDataSources;
							this.expander.vhostId = playlist.vhostId;
							this.expander.tracksMap = playlist.tracksMap;

							expanded = this.expander.addTracks(tokens,
								labels, descriptions, trackTypes).build();
						}
					}
				}

				// A cancel that reached the expander during addTracks or build overrides any
				// result, so no EXPANDED broadcast or save follows.
				if ((this.expander != null) && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				// On success, the expanded playlist replaces loadedPlaylist, so a later SAVE or
				// EXPAND works on it. A requested save runs after the PLAYLIST_EXPANDED broadcast
				// and moves the status on to SAVED or ERROR_SAVING.
				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);

					AudioService.onPlaylistExpanded(expanded);

					if (expanded != null) {
						final Intent localIntent =
							new Intent();

						localIntent.setAction(
							"com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);

						loadedPlaylist = expanded;
						localIntent.putExtra(
							"com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
							expanded.id);

						this.broadcastManager.sendBroadcast(
							localIntent);
					}
					if (savePlaylist) {
						savePlaylist(expanded, fileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if ("com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.action.SAVE"
				.equals(action)) {
				// savePlaylist sets SAVING again itself. It ends in SAVED with a PLAYLIST_SAVED
				// broadcast, or in ERROR_SAVING with an error broadcast.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(loadedPlaylist, intent.getStringExtra(
					"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.action.CANCEL"
				.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	/**
	 * Loads through a fresh PlaylistLoader kept in this.loader so a CANCEL can reach it. It
	 * returns the playlist only when loading neither failed nor was cancelled and the file's
	 * timestamp is within maxAgeMillisecs. A null result leaves STALE, NOT_FOUND or ERROR_LOADING
	 * for the caller's broadcast, except a plain cancel, which leaves LOADING.
	 */
	private Playlist loadPlaylist(final String filename,
		final long maxAgeMillisecs) {
		Playlist playlist = null;

		this.loader = new Playlist.PlaylistLoader();

		if (this.loader != null) {
			try {
				final long start = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (this.loader.isCancelled() || this.loader.hasFailed()) {
					// Loading cancelled or interrupted; cannot get results.
					playlist = null;
					if (this.loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Age runs from the loader's timestamp to the start of this load. With
					// maxAgeMillisecs 86400000 and a timestamp 90000000 ms earlier, elapsed is
					// 90000000 and the result is STALE. A timestamp later than start gives a
					// negative age, which is also STALE, and a maxAgeMillisecs of 0 or less skips
					// the test.
					final long elapsedMillisecs = start - this.loader.timestamp;

					if (((maxAgeMillisecs > 0) && ((elapsedMillisecs < 0) ||
						(elapsedMillisecs > maxAgeMillisecs)))) {
						// Loaded playlist considered too old
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = this.loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				playlist = null;
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Writes the playlist through a new PlaylistLoader wrapped around it, which replaces
	 * this.loader. A null playlist, a null or empty filename, or an IOException all fall through
	 * to ERROR_SAVING and an error broadcast; success returns early after PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist playlist,
		final String filename) {
		if ((playlist != null) && (filename != null) &&
			!"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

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

	/**
	 * The field feeds the STATUS extra of broadcasts, and the persisted copy serves the static
	 * readers. Call this before broadcastError, which reads this.status.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	/**
	 * Sends the ERROR broadcast with the current status name, attaching the filename and playlist
	 * id only when they are non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent localIntent =
			new Intent();

		localIntent.setAction(
			"com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(
			"com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());

		if (filename != null) {
			localIntent.putExtra(
				"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(
				"com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
				playlistId);
		}
		this.broadcastManager.sendBroadcast(localIntent);
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent localIntent =
			new Intent();

		localIntent.setAction(
			"com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager.broadcast.PLAYLIST_SAVED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);

		localIntent.putExtra(
			"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);

		this.broadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * While a save is under way, its loader is left alone so the write is not marked cancelled.
	 * Otherwise a pending or running loader is set to CANCELLED, and a pending or running expander
	 * is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		if (this.status != PlaylistStatus.SAVING) {
			if ((this.loader != null) && (this.loader.isPending() ||
				this.loader.isRunning())) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if ((this.expander != null) && (this.expander.isPending() ||
			this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
	}

	// Saves a key/value pair in shared preferences
	private void saveStatus(final String key, final PlaylistStatus value) {
		// commit() writes before returning, so readStatus in another component sees the new value
		// once setStatus returns.
		SharedPreferences prefs = getSharedPreferences(
			"com.jalretor.del.ecuador.Shoutcastradio_1579211038_719b731476_aff9492bb0.PlaylistManager",
			Context.MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor =
				prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString(key, value.name());
				prefsEditor.commit();
			}
		}
	}
}
