/*
 * Runs playlist jobs on the background worker thread: it loads a playlist file, expands the
 * current playlist with tracks from resource string arrays, saves it, and handles cancel requests.
 * The current playlist is kept in a static field shared with the AudioService hooks, so an EXPAND
 * or SAVE only has something to work on after a successful LOAD. Each status change is stored both
 * in a field and in shared preferences, so the static readStatus helpers can query it from other
 * components. Results go out as local broadcasts whose EXTRA_STATUS is the status set just before
 * sending. A CANCEL is caught in onStartCommand on the main thread, which flags the loader and
 * expander that onHandleIntent is using at that moment.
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
import java.util.concurrent.TimeUnit;

public class Shoutcastradio_1578888442_4bc51ae06c_50fcca3948_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
	 * broadcastError and the not-loaded broadcast report its current name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand and never reset here, so once a CANCEL arrives every later LOAD
	 * or EXPAND on this instance reports a cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it survives across service instances; LOAD and EXPAND replace it, and SAVE writes
	 * whatever it holds.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;
	/**
	 * Shared by load and save, each of which replaces it; onDestroy uses the SAVING status to
	 * avoid cancelling a loader that is writing.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	public Shoutcastradio_1578888442_4bc51ae06c_50fcca3948_PlaylistManager() {
		super("Shoutcastradio_1578888442_4bc51ae06c_50fcca3948_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained in onCreate so it is ready before the first intent reaches onHandleIntent.
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is missing, the max age defaults to one day. createLoadIntent
				// passes 0, which turns off the staleness check in load.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, TimeUnit.DAYS.toMillis(1));
				Playlist playlist = null;
				if(filename == null || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
					playlist = this.load(filename, maxAge);
					// Cancel flags are checked only after load returns, because the main thread
					// may set them while the load runs. The expander check can also see one left
					// over from an earlier EXPAND.
					if(this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							final Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// AudioService is notified before the static playlist is replaced and
							// the broadcast is sent; the status stays FRESH as load set it.
							AudioService.onPlaylistLoaded(playlist);
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcaster.sendBroadcast(loadedIntent);
						}
					} else {
						// The status sent here is the one load left behind, for example STALE when
						// the file is older than maxAge, or NOT_FOUND.
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						this.broadcaster.sendBroadcast(notLoadedIntent);
					}
				}
			} else if(ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Read once into a local so a concurrent setCurrentPlaylist cannot change the
				// playlist during expansion.
				final Playlist loadedPlaylist = currentPlaylist;
				String loadedPlaylistId = null;
				if(loadedPlaylist != null) {
					loadedPlaylistId = loadedPlaylist.id;
					// The resource ID extras default to 0, which is no valid ID, and
					// getStringArray throws Resources.NotFoundException for it, so all four must
					// be supplied.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving after expansion; a null filename does
					// not, and save then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if(this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// This early cancel is reported here; the first branch of the check below
						// stops it from being reported a second time.
						this.broadcastError(null, loadedPlaylist.id);
					} else if(loadedPlaylist != null) {
						final Resources resources = this.getResources();
						if(resources != null) {
							this.expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
							if(this.expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] types = resources.getStringArray(typesResId);
								// Author, category, description and version are copied from the
								// loaded playlist so the expanded one keeps that metadata.
								this.expander.author = loadedPlaylist.author;
								this.expander.category = loadedPlaylist.category;
								this.expander.description = loadedPlaylist.description;
								this.expander.version = loadedPlaylist.version;
								playlist = this.expander.addTracks(files, titles, descriptions, types).build();
							}
						}
					}
					// Order of outcomes: earlier cancel, expander cancelled during addTracks or
					// build, success, and otherwise ERROR_EXPANDING.
					if(this.status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancellation has already been reported above.
					} else if(this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, loadedPlaylistId);
					} else if(playlist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						
						if(playlist != null) {
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcaster.sendBroadcast(expandedIntent);
						}
						// Saving runs after the expanded broadcast, so its SAVING and SAVED (or
						// ERROR_SAVING) statuses replace EXPANDED.
						if(saveAfterExpanding) {
							this.save(playlist, filename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, loadedPlaylistId);
					}
				} else {
					// Without a loaded playlist there is no ID to report, so the error carries
					// neither a filename nor an ID.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the static playlist as it stands; if no playlist was loaded, save reports
				// ERROR_SAVING.
				this.save(currentPlaylist, filename);
			} else if(ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Returns a playlist only when the loader neither failed nor was cancelled and the file's age
	 * fits maxAge. Example: maxAge 86400000 with a timestamp two days old gives age 172800000 >
	 * maxAge, so the status becomes STALE and null is returned. A timestamp in the future, with a
	 * negative age, also counts as stale.
	 */
	private Playlist load(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			PlaylistStatus newStatus = null;
			try {
				// Taken before the load so the age is measured from the moment loading started.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					// A max age of zero or less disables the staleness check.
					final long age = now - loader.timestamp;
					if(maxAge > 0 && (age < 0 || age > maxAge)) {
						this.setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				} else if(loader.hasFailed()) {
					newStatus = PlaylistStatus.ERROR_LOADING;
				}
			} catch (FileNotFoundException e) {
				newStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Only the exception and failure paths change the status here. The other outcomes set
			// it inside the try block.
			if(newStatus != null) {
				this.setStatus(newStatus);
			}
		}
		return playlist;
	}
	
	/**
	 * Null or empty inputs report ERROR_SAVING with no IO. Otherwise a new loader wraps the
	 * playlist and is stored in the field, so onDestroy can see it.
	 */
	private void save(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
			return;
		}

		// Set before the IO so that onDestroy, if it runs meanwhile, skips cancelling this loader.
		this.setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if(loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			this.setStatus(PlaylistStatus.SAVED);
			this.broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}
	
	/**
	 * The field serves this instance. The preference copy, written with commit (synchronous), is
	 * what readStatus returns to other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		this.putStatus("STATUS", status);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		// The file name must match the one in readStatus; mode 0 is MODE_PRIVATE.
		final SharedPreferences sharedPref = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578888442_4bc51ae06c_50fcca3948.PlaylistManager", 0);
		if(sharedPref != null) {
			final SharedPreferences.Editor editor = sharedPref.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Reports the status field, so callers set the status before calling this; null arguments are
	 * left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcaster.sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		// A loader that is not saving is marked CANCELLED if it is running or pending; a running
		// or pending expander is cancelled the same way.
		if(this.status != PlaylistStatus.SAVING && this.loader != null) {
			if(this.loader.isRunning() || this.loader.isPending()) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(this.expander != null) {
			if(this.expander.isRunning() || this.expander.isPending()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Used for the action and broadcast names; the extras use their own fixed prefix.
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578888442_4bc51ae06c_50fcca3948.PlaylistManager.";
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
	 * the stored string matches no constant; only setStatus writes this key, and it writes enum
	 * names.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPref = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578888442_4bc51ae06c_50fcca3948.PlaylistManager", 0);
		if(sharedPref != null) {
			if(sharedPref.contains("STATUS")) {
				return PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return defaultStatus;
	}
	
	/**
	 * A max age of 0 skips the staleness check, so a saved file loads whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578888442_4bc51ae06c_50fcca3948_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			if(ACTION_CANCEL.equals(intent.getAction())) {
				this.cancelled = true;
				if(this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(this.expander != null) {
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * These fields sit at the end, but getActionPrefix returns a literal, so calling it during
	 * static initialisation is fine.
	 */
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
}
