/*
 * Runs playlist work on a background worker thread: it loads a playlist file, builds an expanded
 * playlist from string-array resources, saves a playlist to a file, and cancels whatever is in
 * progress. Results go out as local broadcasts. The static shared playlist carries state between
 * requests: LOAD sets it, EXPAND reads it and replaces it with the expansion, and SAVE writes it,
 * so EXPAND and SAVE only succeed after a LOAD or a setSharedPlaylist call. Every status change is
 * also written to SharedPreferences, so the static is* helpers can check progress from other
 * components. CANCEL is handled on the main thread in onStartCommand by setting volatile fields
 * that the worker checks.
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
	private LocalBroadcastManager broadcastManager;
	// shared between the activity and this intent service
	private static Playlist sharedPlaylist;
	/**
	 * In-memory copy of the last status, which broadcastError sends as its STATUS extra; it is
	 * volatile because the main thread (onDestroy) reads it while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by CANCEL in onStartCommand; LOAD checks it after reading the file, and EXPAND checks it
	 * before building the expansion.
	 */
	private volatile boolean cancelled;
	/**
	 * The most recently created loader and expander are kept in fields so that onStartCommand and
	 * onDestroy can cancel them from the main thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public PlaylistManager() {
        super("Shoutcastradio_1579219038_fad58089fb_bafbd05f78_PlaylistManager");
    }

	/**
	 * A max age of 0 makes loadPlaylist accept the file however old it is, so the 24-hour default
	 * in onHandleIntent applies only to LOAD intents built without this extra.
	 */
	static Intent createLoadIntent(final Context context, final String fullFilePath) {
		Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.action.LOAD", null, context, PlaylistManager.class);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fullFilePath);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/** Loads the playlist designated by the given file name. */
	private Playlist loadPlaylist(final String fullFilePath, final long maxAgeMilliseconds) {
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// The time is read before the file so that the time spent reading does not count
				// toward the file's age.
				final long now = System.currentTimeMillis();
				loader.readFile(this, fullFilePath);
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long age = now - loader.timestamp;
					// A timestamp later than now gives a negative age, which counts as STALE
					// unless the age check is turned off with a max age of 0 or less.
					if (maxAgeMilliseconds <= 0 || (0 <= age && age <= maxAgeMilliseconds)) {
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
				e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
		}
        return playlist;
	}

    /**
     * Returns the common prefix of every action and broadcast string used in this class, so
     * receivers can build or match the names.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.";
    }

	/** Sets the static, shared playlist field. */
	static void setSharedPlaylist(final Playlist playlist) {
		sharedPlaylist = playlist;
	}

	/** Gets the static, shared playlist field. */
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
	
	/**
	 * A null playlist or a null or empty path skips the write and falls through to ERROR_SAVING
	 * and an error broadcast. An IOException also ends there after its stack trace is printed.
	 */
	private void savePlaylist(final Playlist playlist, final String fullFilePath) {
		if (playlist != null && fullFilePath != null && !"".equals(fullFilePath)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.writeFile(this, fullFilePath);
				setStatus(PlaylistStatus.SAVED);
				
                broadcastPlaylistSaved(fullFilePath);
                // This return is needed so that a successful save does not fall through to the
                // error tail.
                return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fullFilePath, null);
	}

    private void broadcastPlaylistSaved(final String fullFilePath) {
        final Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fullFilePath);
        broadcastManager.sendBroadcast(intent);
    }
	
	/**
	 * The current status name lets receivers tell which stage failed; a null path or id is left
	 * out of the intent.
	 */
	private void broadcastError(final String fullFilePath, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (fullFilePath != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fullFilePath);
        }
		if (playlistId != null) {
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
        broadcastManager.sendBroadcast(intent);
	}
	
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		//persist the status right away so that readStatus sees it
		saveStatus("STATUS", status);
	}
	
	/**
	 * commit writes synchronously, so the stored status is already updated before the next step or
	 * broadcast; readStatus called by a receiver therefore sees it.
	 */
	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences settings = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here, before any onHandleIntent call, which every broadcast path relies on.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is writing during SAVING is left alone, so the file write can finish; in
		// any other state a reading or writing loader is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isReading() || loader.isWriting())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isWaiting())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is saved first, so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String fullFilePath = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// Defaults to 86,400,000 ms (1000 × 60 × 60 × 24 = 24 h) when the extra is
				// missing.
				final long maxAgeMilliseconds = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				if (fullFilePath == null || "".equals(fullFilePath)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fullFilePath, null);
				} else {
					final Playlist playlist = loadPlaylist(fullFilePath, maxAgeMilliseconds);
					// Any of the three cancel signals takes priority, so a playlist that was
					// already read is thrown away and CANCELLED_LOADING is reported.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fullFilePath, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent localIntent = new Intent();
							localIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.broadcast.PLAYLIST_LOADED");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist and AudioService are updated before the
							// broadcast, so receivers calling getSharedPlaylist get the new
							// playlist.
							setSharedPlaylist(playlist);
							AudioService.onPlaylistLoaded(playlist);
							localIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fullFilePath);
							localIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(localIntent);
						}
                    } else {
                        // The status left by loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING) goes
                        // in the STATUS extra to say why nothing was loaded.
                        final Intent localIntent = new Intent();
						localIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						localIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
						localIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fullFilePath);
						broadcastManager.sendBroadcast(localIntent);
					}
				}
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.action.EXPAND".equals(action)) {
				// Builds a new playlist with the shared playlist's id and title; its tracks come
				// from four string-array resources whose ids arrive as extras, and it keeps the
				// source playlist's author, date, description and image.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getSharedPlaylist();
				String playlistId = null;
				Playlist expansion = null;
				if (playlist != null) {
					playlistId = playlist.id;
					// All four ids must be supplied, because a missing extra gives id 0, which
					// getStringArray rejects with Resources.NotFoundException.
					final int trackTitlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int trackDescrsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackFilesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String fullFilePath = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
					// The save happens only when the flag is set and the path is not empty; a null
					// path passes this test, but savePlaylist then reports ERROR_SAVING.
					final boolean saveExpandedPlaylist = !"".equals(fullFilePath) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								if (expander != null) {
									final String[] trackFiles = resources.getStringArray(trackFilesResId);
									final String[] trackTitles = resources.getStringArray(trackTitlesResId);
									final String[] trackDescriptions = resources.getStringArray(trackDescrsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);
									expander.author = playlist.author;
									expander.date = playlist.date;
									expander.description = playlist.description;
									expander.image = playlist.image;
									expansion = expander.setTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).toPlaylist();
								}
							}
						}
					}
					// The main thread may cancel the expander while the tracks are being built, so
					// that is checked before the result is used.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expansion != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// Receives the expansion, not the source playlist.
							AudioService.onPlaylistExpanded(expansion);
							
							if (expansion != null) {
								final Intent localIntent = new Intent();
								localIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replacing the shared playlist means a later SAVE writes the
								// expanded version.
								setSharedPlaylist(expansion);
								localIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expansion.id);
								broadcastManager.sendBroadcast(localIntent);
							}
							
							// Saving runs after the EXPANDED broadcast, so receivers see EXPANDED
							// first, then SAVING and then SAVED or ERROR_SAVING.
							if (saveExpandedPlaylist) {
								savePlaylist(expansion, fullFilePath);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// With no shared playlist there is no id to report, so both extras are left
					// out.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever shared playlist is current; savePlaylist sets SAVING again
				// itself.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = getSharedPlaylist();
				final String fullFilePath = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fullFilePath);
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.action.CANCEL".equals(action)) {
				//cancelling is handled in onStartCommand
			}
		}
	}

    /**
     * Runs on the main thread when the intent arrives, before it joins the worker queue, so CANCEL
     * can stop a LOAD or EXPAND that is already running. The intent is still passed to super, and
     * onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
    	if (intent != null) {
			final String action = intent.getAction();
			if ("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
    	return super.onStartCommand(intent, flags, startId);
    }

	/** Reads the last persisted status. */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		// Returns UNKNOWN when nothing has been saved yet; only setStatus writes this key, always
		// with name(), so valueOf gets a constant name.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579219038_fad58089fb_bafbd05f78.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * This helper and the two below read the saved status rather than a service field, so any
	 * component holding a ContextWrapper can call them.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

}
