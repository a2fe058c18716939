/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file and accepts it
 * only if its age is within a limit, EXPAND builds a fuller playlist from the current one plus
 * four string-array resources and may save it, and SAVE writes the current playlist to a file.
 * Each step records a PlaylistStatus both in a field and in private shared preferences, so other
 * components can poll it through the static is... helpers, and each action ends by sending a local
 * broadcast. The static current playlist links the actions: a successful load or expand sets it,
 * and EXPAND and SAVE read it, so a playlist must be loaded or set first.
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

public class Shoutcastradio_1579061097_e3c9544a9d_0914df50f6_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name below is built from this prefix, and getActionPrefix exposes
	 * it so receivers can build matching intent filters; the extra keys use a separate, shorter
	 * prefix.
	 */
	private static final String actionPrefix = "com.jalretor.del.ecuador.Shoutcastradio_1579061097_e3c9544a9d_0914df50f6.PlaylistManager.";

	private static final String ACTION_LOAD = actionPrefix + "action.LOAD";
	private static final String ACTION_EXPAND = actionPrefix + "action.EXPAND";
	private static final String ACTION_SAVE = actionPrefix + "action.SAVE";
	private static final String ACTION_CANCEL = actionPrefix + "action.CANCEL";

	/**
	 * Local broadcasts sent when an action finishes; NOT_LOADED and ERROR carry the status name
	 * under EXTRA_STATUS so receivers can tell why.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = actionPrefix + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = actionPrefix + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = actionPrefix + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = actionPrefix + "broadcast.ERROR";

	/**
	 * Key under which the status name is kept in the preferences file that readStatus and
	 * saveStatus both open.
	 */
	private static final String STATUS_KEY = "STATUS";

	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Equals 86,400,000 ms, which fits in an int; used only when a LOAD intent lacks the max-age
     * extra, since createLoadIntent always passes 0.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 24 hours

    /**
	 * Currently active playlist.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread by
	 * onHandleIntent, hence volatile; it is never reset, so once set every later LOAD or EXPAND in
	 * this instance reports cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Loads and saves playlist files.
	 */
	private volatile Playlist.PlaylistLoader fileStore;

	/**
	 * Expands playlist files.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Last status passed to setStatus; broadcasts copy it into EXTRA_STATUS, and onDestroy checks
	 * it so that an ongoing save is not marked cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public static String getActionPrefix() {
        return actionPrefix;
    }

    /**
     * Lets other classes replace the playlist that EXPAND and SAVE operate on.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the status from the same preferences file that saveStatus writes, giving UNKNOWN when
	 * nothing is stored; the stored text must be an exact PlaylistStatus constant name, because
	 * Enum.valueOf throws otherwise.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences =
				contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579061097_e3c9544a9d_0914df50f6.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS_KEY)) {
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(
					STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()
			));
		}
		return playlistStatus;
	}
	/**
	 * Returns true if a playlist is currently being expanded.
	 * @param contextWrapper  Usually an activity or service.
	 * @return True if the status stored in shared preferences is EXPANDING.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true if a playlist is currently being loaded or expanded.
	 * @param contextWrapper  Usually an activity or service.
	 * @return True if the status stored in shared preferences is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns true if a playlist is currently being saved or expanded.
	 * @param contextWrapper  Usually an activity or service.
	 * @return True if the status stored in shared preferences is SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file whatever its age, because its freshness
	 * test passes whenever maxAgeMillis <= 0.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579061097_e3c9544a9d_0914df50f6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

    public Shoutcastradio_1579061097_e3c9544a9d_0914df50f6_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Shoutcastradio_1579061097_e3c9544a9d_0914df50f6_PlaylistManager");
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go through LocalBroadcastManager, so they stay within this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
        // A loader that is still working when the service stops is marked cancelled, unless status
        // is SAVING; a queued or running expander is cancelled as well.
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isLoading() || fileStore.isSaving())) {
            fileStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here, not in onHandleIntent, because onStartCommand runs on the main
		// thread straight away, while onHandleIntent takes queued intents one at a time and would
		// reach this one only after the current job ends.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (fileStore != null) {
            	fileStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still passed to super, so it is queued and later reaches the empty
		// CANCEL branch in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// Status becomes LOADING before the file is touched, so isLoadingOrExpanding
				// reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to the 24-hour default; a value of 0 or less turns
				// the age check off.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation is tested before the result, so a cancelled run reports
					// CANCELLED_LOADING through an error broadcast even if a playlist came back; a
					// cancelled expander from an earlier EXPAND in this instance also counts.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
                        broadcastLoaded(filename, playlist);
                    } else {
						// Reached for stale, missing or failed files; loadPlaylist has already set
						// the status that this broadcast carries.
						broadcastNotLoaded(filename);
					}
				} else {
					// A null or empty filename is rejected without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from the playlist left by an earlier load, expand or
				// setCurrentPlaylist; when there is none, the run ends in ERROR_EXPANDING.
				final Playlist playlist = currentPlaylist;
				String playlistId = null;
				String filename;
                Playlist expandedPlaylist = null;

				if (playlist != null) {
					playlistId = playlist.id;

					// Each id defaults to 0 when the extra is absent, and getStringArray throws
					// Resources.NotFoundException for an id that names no resource, so callers
					// must supply all four ids.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean saveAfter = false;
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion is considered only when the filename is not the empty
					// string; savePlaylist itself rejects a null filename.
					if (!"".equals(filename)) {
						saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            // Kept in the field so that onStartCommand and onDestroy can cancel it
                            // while addTracks runs.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = playlist.description;
                                expander.link = playlist.link;
                                expander.author = playlist.author;
                                expander.image = playlist.image;
                                // The four arrays are handed together to addTracks, and build
                                // makes the new playlist from those tracks plus the metadata
                                // copied above.
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// On success the order is: status EXPANDED, then AudioService is notified,
						// then the broadcast is sent, which also makes the result the current
						// playlist, then the optional save, which moves the status on to SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastExpanded(filename, expandedPlaylist);
						if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
                        }
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVE writes whatever playlist is current; savePlaylist sets SAVING again and
				// handles a null playlist or filename.
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist playlist = currentPlaylist;						
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

    /**
     * Returns null when the load is cancelled, fails, finds no file, or finds the file stale.
     * Status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING when the loader
     * was cancelled.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        fileStore = new Playlist.PlaylistLoader();
        if (fileStore != null) {
            try {
                // now is taken before load runs, so the time spent reading does not add to the
                // file's age.
                final long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    final long age = now - fileStore.timestamp;
                    // Example: with the 86,400,000 ms default, a file stamped 3,600,000 ms before
                    // now has that age and is FRESH, while one stamped 90,000,000 ms ago is STALE;
                    // a timestamp later than now gives a negative age, which counts as STALE
                    // unless the limit is 0 or less.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (fileStore.hasFailed()) {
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

    private void savePlaylist(final Playlist playlist, final String filename) {
        // ok stays false unless save returns normally, so invalid input and an IOException both
        // end in ERROR_SAVING with an error broadcast.
        boolean ok = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // fileStore now refers to this save's loader, so a cancel request reaches the save
            // rather than an earlier load.
            fileStore = new Playlist.PlaylistLoader(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, filename);
                // SAVED is recorded before the broadcast, so receivers that poll the status
                // already see it.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                ok = true;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(final PlaylistStatus playlistStatus) {
        status = playlistStatus;
        // The field and the preferences copy are updated together; components outside this service
        // see only the preferences copy, through readStatus.
        saveStatus(STATUS_KEY, playlistStatus);
    }

    private void saveStatus(final String statusKey, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences =
                getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579061097_e3c9544a9d_0914df50f6.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(statusKey, playlistStatus.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    private void broadcastLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The loaded playlist becomes current and AudioService is told before receivers hear
            // of it, so a receiver can read getCurrentPlaylist at once.
            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status that loadPlaylist left, such as STALE or NOT_FOUND, so receivers know
        // why nothing loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces the current one before receivers are told; only its
            // id goes into the intent.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Status is always included, but filename and playlist id only when non-null, so load and save
	 * errors carry the filename and expand errors carry the playlist id.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
}
