/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts that carry a status name, a filename and
 * a playlist id. The playlist from the last successful load or expand is kept in a static field.
 * An EXPAND or SAVE intent works on whatever an earlier LOAD, expand or setCurrentPlaylist left
 * there, so callers must load first. Every status change is also written to private shared
 * preferences, and the static query helpers read it back without needing a service instance. A
 * CANCEL intent is handled in onStartCommand on the main thread, where it flags the running loader
 * or expander instead of waiting in the queue.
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

public class Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8_PlaylistManager extends IntentService {
    /**
     * Extras use this shorter prefix, while actions and broadcasts use NAME_PREFIX, so callers
     * must use the public constants rather than build the strings themselves.
     */
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager";

    private static final String NAME_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8.PlaylistManager";

    /**
     * The status is stored in one preferences file under a single key, so each setStatus call
     * overwrites the previous value.
     */
    private static final String PREFS_NAME = NAME_PREFIX;
    private static final String PREFS_KEY_STATUS = "STATUS";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

    private static final String ACTION_PREFIX = NAME_PREFIX + ".action";

    public static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";

    private static final String BROADCAST_PREFIX = NAME_PREFIX + ".broadcast";

    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

    /**
     * Static, so it outlives each intent and each service instance. It is null until a load
     * succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile so onStartCommand and onDestroy, on the main thread, see the loader or expander the
     * worker thread just created. savePlaylist also replaces loader with a saving loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster = null;

    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
     * instance's life.
     */
    private volatile boolean cancelled = false;

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so a playlist read from storage is
     * treated as FRESH whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent;

        intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    public static String getActionPrefix() {
        return NAME_PREFIX + ".";
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. Stored values come from persistStatus as
     * enum names, so valueOf maps them back to constants.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        SharedPreferences prefs;
        PlaylistStatus status;

        status = PlaylistStatus.UNKNOWN;
        prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(PREFS_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(
                        prefs.getString(PREFS_KEY_STATUS,
                                PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    public Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper sends through this manager, so broadcasts depend on onCreate
        // having run.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left running while the status is SAVING because savePlaylist reuses this
        // field for writing, and cancelling it would cut the save short.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Returns the playlist only when it loaded and passed the age check, otherwise null.
     * Cancellation sets no status here, so the caller checks for cancellation itself; loader
     * failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        long now, age;
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the load starts, so the age is measured from the moment
                // the request began, not from when reading finished.
                now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled()) {
                    if (!loader.hasFailed()) {
                        // Example with a max age of 86400000 and a timestamp of 1000: at now =
                        // 90000000 the age is 89999000, which is above the limit, so the status
                        // becomes STALE and null is returned. A timestamp later than now gives a
                        // negative age and is also treated as stale.
                        age = now - loader.timestamp;
                        if (maxAgeMilliSecs > 0
                                && (age < 0 || age > maxAgeMilliSecs)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = loader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A null playlist, a null filename or an empty filename skips the write and falls through to
     * ERROR_SAVING and an error broadcast. Only a successful write returns early with SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now wraps the playlist being written, which is why onDestroy does
            // not touch it while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);

                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop, and onDestroy then cancels any loader or expander that
                // is still pending or running.
                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent;

        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Carries the current status name so receivers can tell which failure or cancellation
     * happened. The filename and playlist id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent;

        intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Handles one queued intent at a time on the worker thread and dispatches on its action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Resources res;
        long maxAgeMilliSecs;
        int filesResId, titlesResId, descriptionsResId;
        int trackTypesResId;
        String filename, playlistId;
        String action, files[], titles[];
        String descriptions[], trackTypes[];
        Playlist pl, expandedPlaylist;
        boolean saveFilename;
        Intent broadcastIntent = null;

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // loading
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 86400000 ms (24 hour) default applies only when the extra is absent;
                // createLoadIntent always passes 0.
                maxAgeMilliSecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    pl = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked after the load returns, from three sources: the
                    // service flag, the loader's state and any expander. A cancel takes priority
                    // over whatever status loadPlaylist set.
                    if (cancelled || ((loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null playlist here covers STALE, NOT_FOUND and ERROR_LOADING, and the
                        // broadcast tells them apart through the status extra.
                        if (pl == null) {
                            broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS,
                                    status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(broadcastIntent);
                        } else {
                            if (pl != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent
                                        .setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent
                                        .addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored and AudioService is notified before the
                                // broadcast goes out, so receivers that call getCurrentPlaylist
                                // already see the new playlist.
                                currentPlaylist = pl;
                                AudioService.onPlaylistLoaded(pl);
                                broadcastIntent.putExtra(EXTRA_FILENAME,
                                        filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                        pl.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // expanding
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared current playlist; with none loaded, it ends in
                // ERROR_EXPANDING with no playlist id.
                pl = currentPlaylist;
                if (pl != null) {
                    playlistId = pl.id;
                    // Each resource id defaults to 0 when its extra is missing. All four are
                    // passed to getStringArray, so callers must supply every one.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // This is true only when the save flag is set and the filename is not the
                    // empty string. For example, a filename of "" with the flag true gives false,
                    // so nothing is saved.
                    saveFilename = (!"".equals(filename) && intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // A cancel that arrived before expansion began ends the job here without
                    // building an expander.
                    if (cancelled) {
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.id);
                        return;
                    } else {
                        // query playlist source properties
                        expandedPlaylist = null;
                        if (pl != null) {
                            res = getResources();
                            if (res != null) {
                                // expanding
                                expander = new Playlist.PlaylistExpander(pl.id, pl.title);
                                if (expander != null) {
                                    files = res.getStringArray(filesResId);
                                    titles = res.getStringArray(titlesResId);
                                    descriptions = res
                                            .getStringArray(descriptionsResId);
                                    trackTypes = res
                                            .getStringArray(trackTypesResId);
                                    // The expander takes the base URL and the default title,
                                    // description and track type from the source playlist, so
                                    // tracks added without those values get the playlist's
                                    // defaults.
                                    expander.baseUrl = pl.baseUrl;
                                    expander.defaultDescription = pl.defaultDescription;
                                    expander.defaultTitle = pl.defaultTitle;
                                    expander.defaultTrackType = pl.defaultTrackType;
                                    expandedPlaylist = expander
                                            .addTracks(files, titles, descriptions,
                                                    trackTypes).build();
                                }
                            }
                        }
                    }

                    // A cancel that arrives during addTracks or build is detected only after they
                    // return, and the partial result is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent
                                        .setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent
                                        .addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the current one, so a later SAVE
                                // intent writes the expanded version.
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                        expandedPlaylist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }

                            // The save runs after the EXPANDED broadcast, so receivers get
                            // EXPANDED first and then SAVED or an error.
                            if (saveFilename) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // saving
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the current playlist holds; if nothing is loaded, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Keeps the in-memory field and the stored preference in step. commit writes synchronously, so
     * readStatus callers see the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREFS_KEY_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * can be used to check that the playlist manager isn't currently busy
     *
     * @param cw the context to use for querying preferences
     * @return true while a playlist is being loaded or expanded
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the stored status, so it reflects the last status any service instance wrote.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * Used to check that the current playlist is not being rewritten, either by a save or by an
     * expand that replaces it.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE intents will act on.
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }
}
