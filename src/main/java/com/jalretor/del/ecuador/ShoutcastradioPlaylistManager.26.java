/*
 * Background service that loads, expands and saves a playlist, one queued intent at a time on its
 * worker thread. onHandleIntent dispatches on the action. Each step writes its status both to a
 * volatile field and to shared preferences, so other components can poll it through readStatus and
 * the is* helpers. Results go out as local broadcasts. The static current playlist carries a
 * loaded or expanded playlist into later EXPAND and SAVE requests. A cancel request acts in
 * onStartCommand on the main thread, setting a flag and cancelling the active loader or expander.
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

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ShoutcastradioPlaylistManager extends IntentService {
	
	/**
	 * Preferences file that holds the latest status under KEY_STATUS, so the status outlives this
	 * service instance and readStatus can read it from any context.
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Request actions handled in onHandleIntent; CANCEL does its work in onStartCommand instead.
	 */
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions sent through LocalBroadcastManager, so they reach only receivers
	 * registered with it inside this app's process.
	 */
	private static final String ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager.broadcast.ERROR";
	private static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	
	/**
	 * Volatile because onStartCommand and onDestroy cancel these objects from the main thread
	 * while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistLoader playlistFile;
	private volatile PlaylistExpander playlistBuilder;
	
	/**
	 * Mirrors the last value passed to setStatus; error and not-loaded broadcasts report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel request and checked after a load and before an expansion starts.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static so that an EXPAND or SAVE request works on the playlist left by an earlier LOAD or
	 * EXPAND, and so other classes can reach it through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public ShoutcastradioPlaylistManager() {
		super("Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9_PlaylistManager");
	}

	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so any readable file counts as
	 * FRESH; the one-day default in onHandleIntent applies only when this extra is absent.
	 */
	static Intent createLoadIntent(final Context context,
			final String playlistFilename) {
		final Intent intent = new Intent(
				ACTION_LOAD, null, context,
				ShoutcastradioPlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the playlist is stale, missing, unreadable, or when the read was cancelled
	 * or failed. A cancelled read leaves the status at LOADING; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		// The loader is stored in the field before reading so that a cancel arriving in
		// onStartCommand can mark this same loader cancelled in the middle of the read.
		playlistFile = new PlaylistLoader();

		Playlist playlist = null;

		if (playlistFile != null) {
			try {
				final long begin = System.currentTimeMillis();

				playlistFile.read(this, filename);

				if (playlistFile.isCancelled() == false && playlistFile.isFailed() == false) {					

					// Age of the file at the start of the read. For example, begin 10,000 and
					// timestamp 4,000 give 6,000, which is fresh for a one-day max age; a future
					// timestamp gives a negative age and counts as stale unless maxAge is 0 or
					// less.
					final long loadTime = begin - playlistFile.timestamp;

					if (maxAge <= 0L
							|| (loadTime >= 0L
							&& loadTime <= maxAge)) {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fne) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9.PlaylistManager.";
	}

	
	/**
	 * Returns UNKNOWN when no status has been stored yet; otherwise returns the enum named by the
	 * stored string.
	 */
	static PlaylistStatus readStatus(final ContextWrapper ctxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences settings = ctxWrapper.getSharedPreferences(
				PREFS_NAME,
				Context.MODE_PRIVATE);

		if (settings != null) {
			if (settings.contains(KEY_STATUS)) {
				status = PlaylistStatus.valueOf(settings.getString(
						KEY_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}
	
		
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, skips writing and falls through to
	 * ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			playlistFile = new PlaylistLoader(playlist);

			if(playlistFile == null) {
				return;
			}

			try {
				playlistFile.write(this, filename);

				setStatus(PlaylistStatus.SAVED);
				
				broadcastPlaylistSaved(filename);
				
				// Returning here keeps a successful save from reaching the error status below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	
	/**
	 * The field and the preferences are updated together; commit writes synchronously, so a
	 * readStatus right after this call sees the new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		
		storeStatus(KEY_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent playlistSaved = new Intent();
		playlistSaved.setAction(ACTION_PLAYLIST_SAVED);
		playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSaved.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(playlistSaved);
	}

	
	private void storeStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	
	private void broadcastError(final String filename, final String id) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status name so receivers can tell which step failed, for example
		// CANCELLED_EXPANDING as opposed to ERROR_SAVING.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(id != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	

	
	static boolean isExpanding(final ContextWrapper ctxWrapper) {
		return readStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, so a caller checking either
	 * one sees an expansion in progress.
	 */
	static boolean isLoading(final ContextWrapper ctxWrapper) {
		final PlaylistStatus status = readStatus(ctxWrapper);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(final ContextWrapper ctxWrapper) {
		final PlaylistStatus status = readStatus(ctxWrapper);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Every broadcast method uses this manager, so it must be set before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// An in-flight read or write is marked cancelled unless the status is SAVING, while an
		// active expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING && playlistFile != null &&
			(playlistFile.isReading() || playlistFile.isWriting())) {

			// File I/O in progress.
			playlistFile.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if(playlistBuilder != null && (playlistBuilder.isPreparing() || playlistBuilder.isExpanding())) {
			playlistBuilder.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before reading so that isLoading reports true for the whole
				// read.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
					
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAge);

					// Cancellation is checked after the load from three sources: the flag set by
					// onStartCommand, the loader's own state, or an expander left over from an
					// earlier EXPAND request.
					if (cancelled
							|| (playlistFile != null && playlistFile
									.isCancelled())
							|| (playlistBuilder != null && playlistBuilder.isCancelled()
        							)) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filename, null);

					} else if (playlist != null) {
						if (playlist != null) {
							final Intent playlistLoaded = new Intent();
							playlistLoaded.setAction(ACTION_PLAYLIST_LOADED);
							playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored and AudioService is notified before the
							// broadcast, so receivers can already read it through
							// getCurrentPlaylist; the status is FRESH, set in loadPlaylist.
							currentPlaylist = playlist;
							AudioService.onPlaylistLoaded(playlist);
							playlistLoaded.putExtra(EXTRA_FILENAME, filename);
							playlistLoaded.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);

							broadcastManager.sendBroadcast(playlistLoaded);
						}

					} else {
						final Intent noPlaylist = new Intent();
						noPlaylist.setAction(ACTION_PLAYLIST_NOT_LOADED);
						noPlaylist.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here may be STALE, NOT_FOUND or ERROR_LOADING.
						noPlaylist.putExtra(EXTRA_STATUS, status.name());
						noPlaylist.putExtra(EXTRA_FILENAME, filename);

						broadcastManager.sendBroadcast(noPlaylist);
					}
				}				
			} else if(ACTION_EXPAND.equals(action)) {
				// Expansion works on whatever currentPlaylist holds, so a LOAD or
				// setCurrentPlaylist must run first; without a playlist, the request ends with
				// ERROR_EXPANDING and no id.
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = currentPlaylist;

				if(playlist != null) {
					final String playlistId = playlist.id;
					
					// Four string-array resources, one each for files, titles, descriptions and
					// track types, are handed to expand in this order.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId
							 = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId
							 = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId
							= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					final boolean saveAfterExpansion = ! "".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;
					
					// A cancel that arrives before expansion starts is reported at once, and
					// nothing is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlist.id);
						return;

					} else if(playlist != null) {
						final Resources resources = getResources();

						if(resources != null) {
							// The expander copies the id, title, description, image, author and
							// info URL from the loaded playlist, and build returns the new
							// playlist.
							playlistBuilder =
									new PlaylistExpander(
										playlist.id, playlist.title);
							
							if(playlistBuilder != null) {
								playlistBuilder.description = playlist.description;
								playlistBuilder.imageUrl = playlist.imageUrl;
								playlistBuilder.author = playlist.author;
								playlistBuilder.infoUrl = playlist.infoUrl;

								expandedPlaylist =
										playlistBuilder
												.expand(resources.getStringArray(filesResId),
														   resources.getStringArray(titlesResId),
														   resources.getStringArray(descriptionsResId),
														   resources.getStringArray(trackTypesResId))
												.build();
							}
						}
					}
					
					// Checked first, so a cancelled expander reports CANCELLED_EXPANDING even if
					// build returned a playlist.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
						
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							final Intent playlistLoaded = new Intent();
							playlistLoaded.setAction(ACTION_PLAYLIST_EXPANDED);
							playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces currentPlaylist, so a later SAVE
							// request writes the expanded version.
							currentPlaylist = expandedPlaylist;
							playlistLoaded.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);

							broadcastManager.sendBroadcast(playlistLoaded);
						}
						
						if(saveAfterExpansion) {
							// savePlaylist overwrites the EXPANDED status with SAVING and then
							// SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
												
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistId);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}				
				
			} else if(ACTION_SAVE.equals(action)) {
					// Saves the static current playlist; with valid arguments, savePlaylist sets
					// SAVING a second time.
					setStatus(PlaylistStatus.SAVING);

					savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			
			} else if(ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// reaches the job already running instead of waiting behind it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (playlistFile != null) {
					playlistFile.state =
							PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if(playlistBuilder != null) {
					playlistBuilder.cancel();
				}

				// After stopSelf, onDestroy again cancels any loader or expander that is still
				// active.
				stopSelf();
			}
		}
		
		// The cancel intent is still passed on and queued, and onHandleIntent receives it and does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
