/*
 * Runs playlist requests one at a time on a worker thread. A request can load a saved playlist
 * from a file, expand the current playlist from resource string arrays, or save the current
 * playlist to a file. Each outcome goes out as a local broadcast carrying the filename, the
 * playlist id or the status name. The current playlist sits in a static field shared with
 * AudioService callbacks and with the static helpers. Each step records a PlaylistStatus both in a
 * volatile field and in shared preferences, where the static is-helpers read it. A cancel request
 * is caught in onStartCommand on the main thread and sets flags that the worker checks after
 * loading or expanding.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

public class PlaylistManager extends IntentService {

    /**
     * ACTION_CANCEL is acted on in onStartCommand; the other three actions are handled in
     * onHandleIntent.
     */
    static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578931328_d5c3b0b6eb_788c924503" +
            ".PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578931328_d5c3b0b6eb_788c924503" +
            ".PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578931328_d5c3b0b6eb_788c924503" +
            ".PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578931328_d5c3b0b6eb_788c924503" +
            ".PlaylistManager.action.CANCEL";

    /**
     * EXTRA_STATUS holds a PlaylistStatus name and is sent only in the NOT_LOADED and ERROR
     * broadcasts.
     */
    static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra" +
            ".FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra" +
            ".MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra" +
            ".PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra" +
            ".FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra" +
            ".TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra" +
            ".DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra" +
            ".TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra" +
            ".SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra" +
            ".STATUS";
    /**
     * These results go out through LocalBroadcastManager, so only receivers registered in this
     * process get them.
     */
    static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578931328_d5c3b0b6eb_788c924503" +
            ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578931328_d5c3b0b6eb_788c924503" +
            ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931328_d5c3b0b6eb_788c924503.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931328_d5c3b0b6eb_788c924503.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String ACTION_ERROR =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931328_d5c3b0b6eb_788c924503.PlaylistManager.broadcast.ERROR";

    /**
     * Names the preferences file that holds the last status under STATUS_KEY; getPrefsPrefix
     * returns this name plus a dot.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578931328_d5c3b0b6eb_788c924503" +
            ".PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static so it outlives the service instance. A successful load, a successful expansion or
     * setCurrentPlaylist sets it, and EXPAND and SAVE read it.
     */
    private static Playlist s_parsed = null;

    private LocalBroadcastManager mBroadcastManager;

    /**
     * These fields are volatile because the worker thread assigns them while onStartCommand and
     * onDestroy read them and cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader mLoader;
    private volatile Playlist.PlaylistExpander mExpander;
    /**
     * Only a cancel request assigns this field, always to true. For the rest of this instance, a
     * LOAD reports cancellation and an EXPAND is skipped.
     */
    private volatile boolean mCancelled;
    /**
     * Tracks the last value passed to setStatus; every NOT_LOADED and ERROR broadcast reads its
     * status name from here.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    public PlaylistManager() {
        super("Shoutcastradio_1578931328_d5c3b0b6eb_788c924503_PlaylistManager");
    }

    /**
     * A max age of 0L makes loadPlaylist accept the saved file however old it is, unlike the
     * one-day default used when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent =
                new Intent(ACTION_LOAD, null, context,
                        PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every result is sent through this manager, and onCreate runs before any onHandleIntent
        // call, so it is set in time.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; any other read or write in progress is stopped by
        // setting the loader state directly.
        if (mStatus != PlaylistStatus.SAVING) {
            if ((mLoader != null)
                    && (mLoader.isReading() || mLoader.isWriting())) {
                mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if ((mExpander != null)
                && (mExpander.isStarted() || mExpander.isRunning())) {
            mExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, applies only when the caller omits
                // the extra; createLoadIntent always sets 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        24 * 60 * 60 * 1000);

                // With a null filename the error broadcast carries no filename extra, because
                // broadcastError skips null; an empty filename is sent as an empty string.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // The result is reported only if no cancel has been flagged by the service,
                    // the loader, or an expander left over from an earlier EXPAND in this
                    // instance.
                    if (!mCancelled &&
                            ((mLoader == null) || !mLoader.isCancelled()) &&
                            ((mExpander == null) || !mExpander.isCancelled())) {
                        // The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // or ERROR_LOADING.
                        if (playlist == null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            mBroadcastManager.sendBroadcast(broadcastIntent);
                        } else {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The current playlist is replaced before AudioService is told and
                                // before the broadcast goes out, so a receiver that calls
                                // getCurrentPlaylist sees the new playlist.
                                s_parsed = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                mBroadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                    } else {
                        // A cancelled load is reported through the error broadcast with status
                        // CANCELLED_LOADING, not through NOT_LOADED.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expansion always starts from the current playlist. If there is none,
                // ERROR_EXPANDING is broadcast with neither a filename nor an id.
                final Playlist playlistToExpand = getCurrentPlaylist();
                String playlistID = null;

                if (playlistToExpand != null) {
                    playlistID = playlistToExpand.id;

                    // Each missing resource id defaults to 0, and getStringArray throws
                    // Resources.NotFoundException for an invalid id, so callers must supply all
                    // four.
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Requires the extra to be true and the filename to be anything but "". A null
                    // filename passes this test, but savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                            !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (!mCancelled) {
                        if (playlistToExpand != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // A new expander is built for each request and stored in the
                                // field, so a cancel arriving in onStartCommand can reach it while
                                // expand runs.
                                mExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);

                                if (mExpander != null) {
                                    // The four arrays are passed side by side to expand, and the
                                    // source playlist's descriptive fields are copied onto the
                                    // expander first.
                                    String[] files = res.getStringArray(filesResID);
                                    String[] titles = res.getStringArray(titlesResID);
                                    String[] descriptions = res.getStringArray(descriptionsResID);
                                    String[] trackTypes = res.getStringArray(trackTypesResID);

                                    mExpander.description = playlistToExpand.description;
                                    mExpander.category = playlistToExpand.category;
                                    mExpander.author = playlistToExpand.author;
                                    mExpander.artwork = playlistToExpand.artwork;

                                    playlist = mExpander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    } else {
                        // A cancel that arrived before expansion started is reported once here;
                        // the check below stops it from being reported a second time.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }

                    // Picks one of four outcomes: a cancel already reported, a cancel during
                    // expand, a built playlist, or a null result, which becomes ERROR_EXPANDING.
                    if (mStatus == PlaylistStatus.CANCELLED_EXPANDING) {
                        // the cancellation has already been reported above
                    } else if ((mExpander != null) && mExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Receives the expanded playlist, which becomes current below.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                s_parsed = playlist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                mBroadcastManager.sendBroadcast(broadcastIntent);
                            }

                            // Saving runs after the EXPANDED broadcast, so receivers get EXPANDED
                            // first and then either SAVED or an ERROR_SAVING broadcast.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist. With no current playlist, or a
                // null or empty filename, the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while the worker is busy. The cancel intent is still passed to super, and
        // onHandleIntent later receives it and does nothing with it.
        if ((intent != null)
                && ACTION_CANCEL.equals(intent.getAction())) {
            mCancelled = true;
            if (mLoader != null) {
                mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (mExpander != null) {
                mExpander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the read succeeded and the file is fresh enough. Otherwise it
     * returns null with status STALE, NOT_FOUND or ERROR_LOADING. If the loader was cancelled, it
     * returns null and leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long nMaxAge) {
        Playlist playlist = null;

        mLoader = new Playlist.PlaylistLoader();

        if (mLoader != null) {
            try {
                // Age is measured from the moment before reading began. For example, with a max
                // age of 86,400,000 and a file stamped 90,000,000 ms earlier, the playlist is
                // STALE. A negative age, meaning a timestamp in the future, is also STALE unless
                // the max age is 0 or less.
                final long ageStart = System.currentTimeMillis();
                mLoader.read(this, filename);

                if (!mLoader.isCancelled()) {
                    if (!mLoader.hasFailed()) {
                        long ageMillis = ageStart - mLoader.timestamp;
                        // a non-positive maximum age means the saved playlist never goes stale
                        if ((nMaxAge <= 0) || (
                                (ageMillis >= 0)
                                        && (ageMillis <= nMaxAge))) {
                            playlist = mLoader.createPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (java.io.FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return (playlist);
    }

    /**
     * Reads the status persisted by any instance and returns UNKNOWN when the key is absent.
     * valueOf throws IllegalArgumentException if the stored text is not a constant name. Mode 0 is
     * MODE_PRIVATE.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

        if (settings != null) {
            if (settings.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN
                        .name()));
            }
        }

        return (status);
    }

    public static String getPrefsPrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * Lets other code replace the shared playlist that later EXPAND and SAVE requests act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        s_parsed = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return (s_parsed);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * These helpers read the persisted status, not mStatus, so they work from any component
     * without a service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Wraps the playlist in a new loader that becomes mLoader, which is why onDestroy can check it
     * and leave it running while the status is SAVING. On success it sets SAVED, broadcasts, and
     * returns early. Every failure path falls through to ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist != null)
                && (filename != null)
                && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            mLoader = new Playlist.PlaylistLoader(playlist);

            if (mLoader == null) {
                return;
            }
            try {
                mLoader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }
        }

        // This line is reached when the playlist is null, when the filename is null or empty, or
        // when write throws an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field and the preferences are kept in step, so in-process broadcasts and the static
     * getStatus readers agree.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes to storage synchronously, which here happens on the worker
                // thread.
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from mStatus, so callers must call setStatus before this method;
     * every caller shown does.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, mStatus.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }

        mBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // A saved broadcast carries only the filename and no status.
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        mBroadcastManager.sendBroadcast(broadcastIntent);
    }
}
