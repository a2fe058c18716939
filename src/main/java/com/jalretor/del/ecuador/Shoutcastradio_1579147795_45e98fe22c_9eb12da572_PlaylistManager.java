/*
 * Runs playlist work one request at a time on the IntentService worker thread. A load reads a
 * playlist file and checks its age, an expand builds a larger playlist from string-array
 * resources, and a save writes the current playlist to a file. Each step records a PlaylistStatus
 * both in the volatile field and in a private SharedPreferences file, so other components can
 * follow progress through the static getStatus helpers without binding to the service. Results go
 * out as local broadcasts carrying the filename, the playlist id or the status name. The static
 * currentPlaylist is shared state: load and expand replace it, while save and expand read it.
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

public class Shoutcastradio_1579147795_45e98fe22c_9eb12da572_PlaylistManager extends IntentService {
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579147795_45e98fe22c_9eb12da572.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579147795_45e98fe22c_9eb12da572.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579147795_45e98fe22c_9eb12da572.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579147795_45e98fe22c_9eb12da572.PlaylistManager.action.CANCEL";
	private static final String PREF_FILE = "com.jalretor.del.ecuador.Shoutcastradio_1579147795_45e98fe22c_9eb12da572.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579147795_45e98fe22c_9eb12da572.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579147795_45e98fe22c_9eb12da572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579147795_45e98fe22c_9eb12da572.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579147795_45e98fe22c_9eb12da572.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579147795_45e98fe22c_9eb12da572.PlaylistManager.broadcast.ERROR";
	/**
	 * Static, so it outlives each service instance: IntentService stops itself once its queue
	 * drains, and the next request runs on a fresh instance that still sees this playlist.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Sends a max age of 0, which load treats as no limit, so the file is accepted however old it
	 * is; an intent without this extra falls back to one day in onHandleIntent.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1579147795_45e98fe22c_9eb12da572_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getPrefix() {
		return PREF_FILE + ".";
	}

	/**
	 * Returns the status last committed by setStatus, possibly by an earlier service instance, or
	 * UNKNOWN if nothing was ever stored. The stored text must be a PlaylistStatus name for
	 * valueOf to accept it, which putStatus ensures by writing value.name().
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREF_FILE,
				MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public Shoutcastradio_1579147795_45e98fe22c_9eb12da572_PlaylistManager() {
		super(Shoutcastradio_1579147795_45e98fe22c_9eb12da572_PlaylistManager.class.getSimpleName());
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress keeps its loader untouched; otherwise a running or pending load is
		// flagged CANCELLED directly, and a live expansion is cancelled too.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 86400000 ms, that is 24 hours, and it applies only when the extra
				// is absent.
				final long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = load(filename, maxAgeMillis);
					// The result is discarded if a cancel request arrived or if the loader or
					// expander reports cancellation, even when load returned a playlist.
					if (!cancelled
							&& (loader == null || !loader.isCancelled())
							&& (expander == null || !expander
									.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced before AudioService and the
								// broadcast receivers are notified, so a receiver calling
								// getCurrentPlaylist finds the new one; the status stays FRESH as
								// set by load.
								currentPlaylist = playlist;
								AudioService.onPlaylistLoaded(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME,
										filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
										playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status load left behind: STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS,
									status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// Cancellation overwrites whatever status load left, FRESH included.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename never reaches load.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion works on a snapshot of the shared playlist; if none was loaded, the
				// request fails with ERROR_EXPANDING and the error broadcast carries no id.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String id = playlist.id;
					Playlist newPlaylist = null;
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// Saving afterwards needs the flag set and a filename other than the empty
					// string; a null filename passes this test, and save then reports
					// ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// A cancel that arrived before this point ends the request without building
					// anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new playlist keeps the old id and title; description, author,
							// category and image URL are copied over before the tracks from the
							// four resource arrays are added.
							expander = new PlaylistExpander(playlist.id,
									playlist.title);
							if (expander != null) {
								String[] filenames = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypeNames = resources
										.getStringArray(trackTypesResId);
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.category = playlist.category;
								expander.imageUrl = playlist.imageUrl;
								newPlaylist = expander.addTracks(filenames,
										titles, descriptions, trackTypeNames)
										.build();
							}
						}
					}
					// Cancellation is checked before the result, so a cancel during build reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (newPlaylist != null) {
						// EXPANDED is set before the optional save, which then moves the status on
						// to SAVING and finally SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(newPlaylist);
						if (newPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = newPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									newPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							save(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current at this moment; save reports ERROR_SAVING if
				// none is loaded or if the filename is null or empty.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				save(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so a cancel takes effect while an
		// earlier request is still being handled instead of waiting in the queue. The intent is
		// still passed to super and queued like any other.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns a playlist only when the file loads without being cancelled or failing and is young
	 * enough; otherwise it returns null and leaves the reason in status. Example: with
	 * maxAgeMillis 86400000 and a file stamped 25 hours before now, fileAge is 90000000, which is
	 * above the limit, so the result is STALE and null. A timestamp in the future makes fileAge
	 * negative, which also counts as STALE unless maxAgeMillis is 0 or less.
	 */
	private Playlist load(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// now is taken before loading, so the time spent reading the file does not add to
				// its age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled loader leaves status at LOADING and makes load return null; a failed
				// one sets ERROR_LOADING.
				if ((!loader.isCancelled() && !loader.hasFailed())) {
					long fileAge = now - loader.timestamp;
					if (maxAgeMillis <= 0L || (fileAge >= 0L && fileAge <= maxAgeMillis)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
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
	 * The loader field is replaced by one wrapping the playlist, so a cancel request now flags
	 * this save's loader; onDestroy leaves it alone while the status is SAVING.
	 */
	private void save(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory field and the stored copy in step. commit writes synchronously on the
	 * worker thread, so getStatus callers see the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREF_FILE,
				MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Always carries the current status name, so receivers can tell a cancel from a failure;
	 * filename and id are added only when callers pass them non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
