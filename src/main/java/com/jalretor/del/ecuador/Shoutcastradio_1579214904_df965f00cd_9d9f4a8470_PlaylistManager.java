/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread and
 * reports each outcome as a local broadcast. Each step records a PlaylistStatus both in mStatus
 * and in shared preferences, so the static isLoading, isSaving and isExpanding checks can read
 * progress from any component without binding to the service. A LOAD or EXPAND that succeeds
 * publishes its playlist through the static sSharedPlaylist, and later EXPAND and SAVE jobs read
 * it from there, so they depend on an earlier LOAD, EXPAND or setPlaylist call. A CANCEL intent is
 * acted on in onStartCommand on the main thread, and the worker thread sees it through volatile
 * flags and the loader or expander state.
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

public class Shoutcastradio_1579214904_df965f00cd_9d9f4a8470_PlaylistManager extends IntentService {

    /**
     * Preferences file and key shared by saveStatus and readStatus; the value stored is a
     * PlaylistStatus constant name.
     */
    private static final String __PLAYLIST_STATUS_PREFERENCES = "com.jalretor.del.ecuador.Shoutcastradio_1579214904_df965f00cd_9d9f4a8470.PlaylistManager";
    private static final String __STATUS_KEY = "STATUS";

    private static final String __ACTION_PREFIX =
            "com.jalretor.del.ecuador.Shoutcastradio_1579214904_df965f00cd_9d9f4a8470.PlaylistManager.";
    private static final String __ACTION_LOAD =
            __ACTION_PREFIX + "action.LOAD";
    private static final String __ACTION_SAVE =
            __ACTION_PREFIX + "action.SAVE";
    private static final String __ACTION_CANCEL =
            __ACTION_PREFIX + "action.CANCEL";
    private static final String __ACTION_EXPAND =
            __ACTION_PREFIX + "action.EXPAND";

    /**
     * Broadcast actions sent back to receivers; getActionPrefix exposes the common prefix so a
     * receiver can match them all.
     */
    private static final String __ACTION_PLAYLIST_LOADED =
            __ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String __ACTION_PLAYLIST_NOT_LOADED =
            __ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String __ACTION_PLAYLIST_EXPANDED =
            __ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String __ACTION_PLAYLIST_SAVED =
            __ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String __ACTION_ERROR =
            __ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Extras use a prefix that differs from the action prefix, so receivers must read them with
     * these exact keys.
     */
    private static final String __EXTRA_PREFIX =
            "com.jalretor.del.ecuador.PlaylistManager.extra.";
    private static final String __EXTRA_FILENAME =
            __EXTRA_PREFIX + "FILENAME";
    private static final String __EXTRA_MAX_AGE =
            __EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String __EXTRA_STATUS =
            __EXTRA_PREFIX + "STATUS";
    private static final String __EXTRA_PLAYLIST_ID =
            __EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String __EXTRA_FILES_RES_ID =
            __EXTRA_PREFIX + "FILES_RES_ID";
    private static final String __EXTRA_TITLES_RES_ID =
            __EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String __EXTRA_DESCRIPTIONS_RES_ID =
            __EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String __EXTRA_SAVE_AFTER_EXPANDING =
            __EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String __EXTRA_TRACK_TYPES_RES_ID =
            __EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    // One day.
    private static final long MAX_AGE_MILLISECS = 86400000L;

    /**
     * Assigned in onCreate; every broadcast goes through it, so results reach only receivers in
     * this process.
     */
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing shown resets it, so it stays true for the rest of this instance.
     */
    private volatile boolean mCancelled;
    /**
     * Mirrors the last status passed to setStatus; broadcastError and the NOT_LOADED broadcast
     * send its name as the reason.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives this service instance; LOAD and EXPAND replace it on success, and
     * EXPAND and SAVE use it as input.
     */
    private static Playlist sSharedPlaylist;

    /**
     * Each operation replaces these, so a CANCEL or onDestroy acts on whichever loader or expander
     * is current.
     */
    private volatile Playlist.PlaylistExpander mPlaylistExpander;
    private volatile Playlist.PlaylistLoader mPlaylistLoader;

    static Playlist getPlaylist() {
        return sSharedPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading, so a caller waiting for a playlist also waits through an
     * expansion.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, because an expansion may end with a save.
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the file is
     * not too old. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING (also
     * for a failed load). A cancelled load leaves the status as LOADING.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMilliSecs) {
        // Stored in the field so a CANCEL arriving during the load can mark this loader as
        // cancelled.
        mPlaylistLoader = new Playlist.PlaylistLoader();

        if (mPlaylistLoader != null) {
            try {
                // Taken before the load, so age is measured from when the load started.
                final long now = System.currentTimeMillis();

                mPlaylistLoader.load(this, filename);

                if (!mPlaylistLoader.isCancelled() &&
                        !mPlaylistLoader.hasFailed()) {
                    final long ageMilliSecs = now - mPlaylistLoader.timestamp;

                    // A max age of zero or less skips the check. Example: with the one-day
                    // default, a file stamped two days ago gives 172800000 > 86400000 and is
                    // STALE; a timestamp in the future gives a negative age and is STALE too.
                    if (maxAgeMilliSecs > 0 &&
                            (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        final Playlist playlist = mPlaylistLoader.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        return playlist;
                    }
                } else if (mPlaylistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    // Returns the last saved status, or UNKNOWN if none was saved.
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs =
                context.getSharedPreferences(__PLAYLIST_STATUS_PREFERENCES,
                        Context.MODE_PRIVATE);

        if (prefs != null &&
                prefs.contains(__STATUS_KEY)) {
            final String statusName =
                    prefs.getString(__STATUS_KEY,
                            PlaylistStatus.UNKNOWN.name());
            // A stored name that matches no PlaylistStatus constant makes valueOf throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    static Intent createLoadIntent(final Context context,
                                   final String filename) {
        final Intent loadIntent =
                new Intent(__ACTION_LOAD, null, context,
                        Shoutcastradio_1579214904_df965f00cd_9d9f4a8470_PlaylistManager.class);

        if (loadIntent != null) {
            loadIntent.putExtra(__EXTRA_FILENAME, filename);
            // A max age of zero turns off the staleness check in loadPlaylist, so a playlist
            // started with this intent loads whatever its age.
            loadIntent.putExtra(__EXTRA_MAX_AGE, 0L);
        }

        return loadIntent;
    }

    static void setPlaylist(final Playlist playlist) {
        sSharedPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        // A null playlist usually means no LOAD or EXPAND has yet filled the shared playlist.
        if (playlist == null ||
                filename == null ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // The save reuses mPlaylistLoader, so while saving, a CANCEL marks the save loader
            // instead.
            mPlaylistLoader = new Playlist.PlaylistLoader(playlist);
            if (mPlaylistLoader != null) {
                try {
                    mPlaylistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (final IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every status change goes through here, so the field and the preference never differ once it
     * returns.
     */
    private void setStatus(final PlaylistStatus status) {
        mStatus = status;
        saveStatus(__STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent savedIntent = new Intent();

        if (savedIntent != null) {
            savedIntent.setAction(__ACTION_PLAYLIST_SAVED);
            savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            savedIntent.putExtra(__EXTRA_FILENAME, filename);

            mBroadcastManager.sendBroadcast(savedIntent);
        }
    }

    public static String getActionPrefix() {
        return __ACTION_PREFIX;
    }

    private void saveStatus(final String statusKey,
                            final PlaylistStatus status) {
        final SharedPreferences prefs =
                getSharedPreferences(__PLAYLIST_STATUS_PREFERENCES,
                        Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor =
                    prefs.edit();

            if (editor != null) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously, so a readStatus call from another component sees
                // the new status once setStatus returns.
                editor.commit();
            }
        }
    }

    public Shoutcastradio_1579214904_df965f00cd_9d9f4a8470_PlaylistManager() {
        super("Shoutcastradio_1579214904_df965f00cd_9d9f4a8470_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a pending or running load is marked
        // cancelled. A running expansion is cancelled in every case.
        if (mStatus != PlaylistStatus.SAVING) {
            if (mPlaylistLoader != null &&
                    (mPlaylistLoader.isRunning() ||
                            mPlaylistLoader.isPending())) {
                mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (mPlaylistExpander != null &&
                (mPlaylistExpander.isRunning() ||
                        mPlaylistExpander.isPending())) {
            mPlaylistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOAD
            if (__ACTION_LOAD.equals(action)) {
                // Set before the filename check, so even a bad request passes through LOADING
                // before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(__EXTRA_FILENAME);
                // Without the extra, the age limit falls back to one day; createLoadIntent sends
                // zero to disable it.
                final long maxAgeMilliSecs =
                        intent.getLongExtra(__EXTRA_MAX_AGE, MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist =
                            loadPlaylist(filename, maxAgeMilliSecs);

                    // Cancellation is checked three ways: the service flag, the loader state, and
                    // the expander state. Any one of them turns the result into CANCELLED_LOADING,
                    // even when a playlist was loaded.
                    if (!mCancelled &&
                            (mPlaylistLoader == null || !mPlaylistLoader.isCancelled()) &&
                            (mPlaylistExpander == null || !mPlaylistExpander.isCancelled())) {
                        if (playlist != null) {
                            // Broadcast the playlist and filename.
                            if (playlist != null) {
                                final Intent loadedIntent = new Intent();

                                if (loadedIntent != null) {
                                    loadedIntent.setAction(__ACTION_PLAYLIST_LOADED);
                                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                    // AudioService hears of the playlist here, after the check
                                    // for a cancel.
                                    AudioService.onPlaylistLoaded(playlist);
                                    // Shared before the broadcast goes out, so receivers that call
                                    // getPlaylist on LOADED get this playlist.
                                    setPlaylist(playlist);

                                    loadedIntent.putExtra(__EXTRA_FILENAME, filename);
                                    loadedIntent.putExtra(__EXTRA_PLAYLIST_ID, playlist.id);

                                    mBroadcastManager.sendBroadcast(loadedIntent);
                                }
                            }
                        } else {
                            final Intent notLoadedIntent = new Intent();

                            if (notLoadedIntent != null) {
                                notLoadedIntent.setAction(__ACTION_PLAYLIST_NOT_LOADED);
                                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The status tells receivers why nothing loaded.
                                notLoadedIntent.putExtra(__EXTRA_STATUS, mStatus.name());
                                notLoadedIntent.putExtra(__EXTRA_FILENAME, filename);

                                mBroadcastManager.sendBroadcast(notLoadedIntent);
                            }
                        }
                    } else {
                        // Replaces whatever status loadPlaylist set, and the error broadcast
                        // carries CANCELLED_LOADING as its status.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename ends here without touching the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            // EXPAND
            else if (__ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The source is whatever was last shared, so it must come from a LOAD, an earlier
                // EXPAND or setPlaylist.
                final Playlist sourcePlaylist = getPlaylist();

                if (sourcePlaylist != null) {
                    final String playlistId = sourcePlaylist.id;
                    // The four array ids default to 0 when absent; 0 names no resource, so
                    // getStringArray would throw Resources.NotFoundException, and callers must
                    // supply all four.
                    final int filesResId = intent.getIntExtra(__EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(__EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(__EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(__EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String savedPlaylistFilename = intent.getStringExtra(__EXTRA_FILENAME);
                    // A missing filename still counts here: with no FILENAME extra and the flag
                    // true, this is true, and savePlaylist then rejects the null name with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(savedPlaylistFilename) &&
                            intent.getBooleanExtra(__EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;

                    // A cancel that arrived before this point stops the job before any resources
                    // are read.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            // The expander keeps the source id and title, so the expanded playlist
                            // takes over the same id and receivers can match it.
                            mPlaylistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);

                            if (mPlaylistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Copy values from the source playlist to the
                                // expander.
                                mPlaylistExpander.author = sourcePlaylist.author;
                                mPlaylistExpander.genre = sourcePlaylist.genre;
                                mPlaylistExpander.description = sourcePlaylist.description;
                                mPlaylistExpander.imageUrl = sourcePlaylist.imageUrl;

                                playlist =
                                        mPlaylistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked after build, so a cancel during addTracks discards the result even
                    // though a playlist was built.
                    if (mPlaylistExpander != null &&
                            mPlaylistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // Set before AudioService and receivers are told. A later save then moves
                        // the status on to SAVING and SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is passed the expanded playlist, not the source one.
                        AudioService.onPlaylistExpanded(playlist);

                        // Broadcast the playlist.
                        if (playlist != null) {
                            final Intent expandedIntent = new Intent();

                            if (expandedIntent != null) {
                                expandedIntent.setAction(__ACTION_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaces the source playlist in the shared slot before the
                                // broadcast, so receivers reading getPlaylist see the expanded
                                // one.
                                setPlaylist(playlist);

                                expandedIntent.putExtra(__EXTRA_PLAYLIST_ID,
                                        playlist.id);

                                mBroadcastManager.sendBroadcast(expandedIntent);
                            }
                        }

                        // The save runs after the EXPANDED broadcast, so receivers get a separate
                        // SAVED or ERROR broadcast for it.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, savedPlaylistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            // SAVE
            else if (__ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself, or moves straight to ERROR_SAVING when
                // the shared playlist or filename is missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getPlaylist(),
                        intent.getStringExtra(__EXTRA_FILENAME));
            }

            // CANCEL
            else if (__ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * The status comes from mStatus, which each caller sets just before, so receivers tell
     * operations apart by it; filename and id are added only when non-null.
     */
    private void broadcastError(final String playlistFilename,
                                final String playlistId) {
        final Intent errorIntent = new Intent();

        if (errorIntent != null) {
            errorIntent.setAction(__ACTION_ERROR);
            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
            errorIntent.putExtra(__EXTRA_STATUS, mStatus.name());

            if (playlistFilename != null) {
                errorIntent.putExtra(__EXTRA_FILENAME, playlistFilename);
            }
            if (playlistId != null) {
                errorIntent.putExtra(__EXTRA_PLAYLIST_ID, playlistId);
            }

            mBroadcastManager.sendBroadcast(errorIntent);
        }
    }

    // Returns Service.START_NOT_STICKY, Service.START_STICKY or
    // Service.START_REDELIVER_INTENT.
    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // CANCEL
            if (__ACTION_CANCEL.equals(action)) {
                // Sets the flag, marks the current loader and cancels the current expander, so a
                // job already running on the worker thread stops at its next check.
                mCancelled = true;

                if (mPlaylistLoader != null) {
                    mPlaylistLoader.state =
                            Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (mPlaylistExpander != null) {
                    mPlaylistExpander.cancel();
                }

                // Asks the service to stop; onDestroy then cancels whatever is still pending or
                // running.
                stopSelf();
            }
        }

        // The superclass still queues every intent, CANCEL included, for onHandleIntent, which
        // does nothing for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

}
