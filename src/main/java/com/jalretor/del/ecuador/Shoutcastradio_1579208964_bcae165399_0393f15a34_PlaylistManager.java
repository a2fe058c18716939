/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time. onHandleIntent dispatches on the action: LOAD reads a file through a PlaylistLoader and
 * checks its age, EXPAND builds a new playlist from the static loadedPlaylist plus four
 * string-array resources, and SAVE writes loadedPlaylist back out. Each step records its status in
 * the volatile field and in a private SharedPreferences file under "STATUS", so the static query
 * methods can report progress to other components, and results go out as local broadcasts. EXPAND
 * and SAVE need a playlist already set by an earlier LOAD or setLoadedPlaylist. CANCEL is acted on
 * in onStartCommand, which sets the cancelled flag and marks the current loader and expander as
 * cancelled.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1579208964_bcae165399_0393f15a34_PlaylistManager extends IntentService {

    /**
     * Each action string is getPrefix() followed by "action." and a verb; onHandleIntent and
     * onStartCommand compare against these exactly.
     */
    private static final String ACTION_LOAD =
            "com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager.action.LOAD";
    private static final String ACTION_CANCEL =
            "com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND =
            "com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager.action.SAVE";

    /**
     * Intent extra keys, shared by incoming requests and outgoing broadcasts; EXTRA_FILENAME and
     * EXTRA_PLAYLIST_ID appear in both.
     */
    private static final String EXTRA_FILENAME =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_MAX_AGE =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_FILES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    private static final String EXTRA_PLAYLIST_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Local broadcast actions; every broadcast also carries CATEGORY_DEFAULT, so receivers must
     * match that category.
     */
    private static final String BROADCAST_ERROR =
            "com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager.broadcast.ERROR";

    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Volatile because the worker thread writes it while onDestroy and broadcastError read it;
     * setStatus keeps it in step with the persisted copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private android.support.v4.content.LocalBroadcastManager     broadcastManager;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread in onHandleIntent,
     * hence volatile; nothing in this class sets it back to false.
     */
    private volatile boolean                        cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander     expander;
    /**
     * Static, so it outlives each service instance and is how EXPAND and SAVE reach the result of
     * an earlier LOAD.
     */
    private static Playlist                         loadedPlaylist;

    /**
     * Sends a max age of 0, which turns off the staleness check in loadPlaylist; an intent built
     * without this extra gets the one-day default (86400000 ms) instead.
     */
    static Intent createLoadIntent(Context context, String path) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                                   Shoutcastradio_1579208964_bcae165399_0393f15a34_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, path);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. A
     * cancelled loader sets no status here, so the status stays LOADING; a failed one sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String path,
                                                     long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // The clock is read before load, so age is measured from when loading began, not
                // from when it finished.
                long now = System.currentTimeMillis();
                loader.load(this, path);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now,
                    // age exceeds the limit and the result is STALE; a timestamp later than now
                    // gives a negative age, which also counts as stale.
                    long age = now - loader.timestamp;
                    // A non-positive maximum age disables the staleness check.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException exc) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Reads the persisted copy rather than the field, so callers outside the running instance see
     * the latest status; UNKNOWN is returned when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
            ctx.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager",
                                     Context.MODE_PRIVATE);

        if (null != prefs) {

            if (prefs.contains("STATUS")) {
                String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusStr);
            }
        }

        return status;
    }

    /**
     * Same string as the SharedPreferences file name, with a trailing dot; the action and
     * broadcast constants begin with it.
     */
    public static String getPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist p) {
        loadedPlaylist = p;
    }

    /**
     * A null playlist, or a null or empty path, skips the write and goes straight to ERROR_SAVING
     * with an error broadcast, as does an IOException from save. The playlist is wrapped in a new
     * PlaylistLoader and stored in the loader field, so onDestroy can see it and leaves it alone
     * while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String path) {
        boolean errorSaving = true;
        if (null != playlist && null != path && !"".equals(path)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (null != loader) {
                try {
                    loader.save(this, path);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(path);
                    errorSaving = false;
                }
                catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
            else {
                return;
            }
        }
        if (errorSaving) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(path, null);
        }
    }

    /**
     * Every status change goes through here so the field and the SharedPreferences copy read by
     * getStatus never disagree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastSaved(String path) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the new status is already stored before the caller sends any
     * broadcast that follows it.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs =
            getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579208964_bcae165399_0393f15a34.PlaylistManager", Context.MODE_PRIVATE);
        if (null == prefs) {
            return;
        }
        SharedPreferences.Editor editor =
            prefs.edit();
        if (null == editor) {
            return;
        }
        editor.putString(key, status.name());
        editor.commit();
    }

    /**
     * Sends the current status name so receivers can tell which failure happened; the filename and
     * playlist id are added only when they are non-null.
     */
    private void broadcastError(String path, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != path) {
            intent.putExtra(EXTRA_FILENAME, path);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    public Shoutcastradio_1579208964_bcae165399_0393f15a34_PlaylistManager() {
        // The name given to super is used for the IntentService worker thread.
        super("Shoutcastradio_1579208964_bcae165399_0393f15a34_PlaylistManager");
    }


    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These three checks read the persisted status, so each one reflects only the last value
     * written by setStatus.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return PlaylistStatus.EXPANDING == getStatus(ctx);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return PlaylistStatus.LOADING == status ||
            PlaylistStatus.EXPANDING == status;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return PlaylistStatus.SAVING == status ||
            PlaylistStatus.EXPANDING == status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast is sent; IntentService calls onCreate before delivering
        // the first intent to onHandleIntent.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is marked cancelled only when the status is not SAVING, so destroying the
        // service does not flag a save that is under way; a pending or running expander is always
        // cancelled.
        if (status != PlaylistStatus.SAVING &&
            null != loader &&
            (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (null != expander &&
            (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing and changes no status.
        if (null == intent) {
            return;
        }
        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored first so isLoadingOrExpanding reports it for the whole read.
            setStatus(PlaylistStatus.LOADING);
            final String path = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, a playlist older than one day is treated as stale.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
            if (null == path || "".equals(path)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(path, null);
                return;
            }

            Playlist playlist =
                loadPlaylist(path, maxAgeMillis);

            // Any cancel signal takes priority over the load result, so a playlist that loaded
            // successfully is dropped and CANCELLED_LOADING is reported instead.
            if (cancelled ||
                (null != loader && loader.isCancelled()) ||
                (null != expander && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(path, null);
            }
            else if (null != playlist) {
                if (null != playlist) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // AudioService is told first; loadedPlaylist is replaced and the broadcast
                    // sent afterwards.
                    AudioService.onPlaylistLoaded(playlist);
                    loadedPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, path);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            else {
                // The status sent is STALE, NOT_FOUND or ERROR_LOADING.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, path);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            // The source is fetched after EXPANDING is stored; with no loaded playlist,
            // ERROR_EXPANDING is broadcast with neither filename nor id.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist source = getLoadedPlaylist();
            if (null == source) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String playlistId = source.id;
            // All four resource ids must be supplied: with the default 0, getStringArray finds no
            // resource and throws.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String path = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag set and a path that is not the empty string; a null path still
            // passes this test, and savePlaylist then reports ERROR_SAVING.
            boolean saveAfter =
                !"".equals(path) &&
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist;
            // A cancel that arrives before expansion starts returns early, leaving
            // CANCELLED_EXPANDING stored.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, source.id);
                playlist = null;
                return;
            }
            else if (null != source) {
                Resources res = getResources();
                if (null != res) {
                    expander =
                        new Playlist.PlaylistExpander(source.id, source.title);
                    if (null != expander) {
                        // The four arrays go to addTracks in this order, and the source's
                        // description, image, author and category are copied onto the new
                        // playlist.
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        expander.description = source.description;
                        expander.image = source.image;
                        expander.author = source.author;
                        expander.category = source.category;
                        playlist =
                            expander.
                            addTracks(files, titles, descriptions, trackTypes).
                            build();
                    }
                    else {
                        playlist = null;
                    }
                }
                else {
                    playlist = null;
                }
            }
            else {
                playlist = null;
            }
            // Checked after build, so a cancel made during expansion discards the result, even a
            // non-null one.
            if (null != expander && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            }
            else if (null != playlist) {
                // EXPANDED is stored and broadcast before any save, so after a save-after-expand
                // the final status is SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (null != playlist) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                if (saveAfter) {
                    // Saves the new expanded playlist, which has just replaced loadedPlaylist.
                    savePlaylist(playlist, path);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            // savePlaylist stores SAVING again when its inputs are valid; otherwise it replaces
            // SAVING with ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String path = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(loadedPlaylist, path);
        }
        else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
