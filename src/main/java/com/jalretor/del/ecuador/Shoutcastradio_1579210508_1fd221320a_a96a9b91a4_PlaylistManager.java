/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus in a volatile
 * field and in shared preferences. That lets the static isLoading, isSaving and isExpanding checks
 * read it from any ContextWrapper without a service instance. A load hands its playlist to
 * AudioService and keeps it in the static currentPlaylist, which later expand and save requests
 * read and an expand replaces. A cancel request is intercepted on the calling thread in
 * onStartCommand, which flags the worker and cancels the running loader or expander.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1579210508_1fd221320a_a96a9b91a4_PlaylistManager extends IntentService {
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     * broadcastError copies its name into EXTRA_STATUS, so each setStatus must come before the
     * broadcast it describes.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds whichever loader ran last, for loading or for saving, so onStartCommand and onDestroy
     * can cancel it from the main thread.
     */
    private volatile PlaylistLoader loader;
    /**
     * Set only while expanding, but the load branch also treats a cancelled expander as a
     * cancelled load.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a cancel request on the main thread and polled by the worker between steps.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives this service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1579210508_1fd221320a_a96a9b91a4_PlaylistManager() {
        // The name given to super names the IntentService worker thread.
        super("Shoutcastradio_1579210508_1fd221320a_a96a9b91a4_PlaylistManager");
    }

    /**
     * Static so the constant initializers below can call it. Action and broadcast names are built
     * from it, while the extra keys use their own fixed prefix.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579210508_1fd221320a_a96a9b91a4.PlaylistManager.";
    }

    /**
     * Builds an explicit load intent for this service. A max age of 0 turns off the staleness
     * check in loadPlaylist, so any readable file counts as fresh.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1579210508_1fd221320a_a96a9b91a4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status, so it reflects the last step recorded. EXPANDING counts as
     * saving too, because an expansion can end in a save.
     */
    static boolean isSaving(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True only for the exact EXPANDING state; EXPANDED and the error states return false.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Action: Load the playlist with filename given in {@link #EXTRA_FILENAME}.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    /**
     * Extra {@link String} indicating the filename of the playlist intended to be loaded or saved.
     */
    public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

    /**
     * Broadcast: A playlist is loaded.
     */
    public static final String BROADCAST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast: A playlist could not be loaded.
     */
    public static final String BROADCAST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Extra {@link String} indicating the finite {@link PlaylistStatus} of a task or action of be
     * loaded or saved.
     */
    public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    /**
     * Broadcast: A playlist is saved when successfully saved.
     */
    public static final String BROADCAST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast: An error condition occurs, such as during loading, saving, or expanding of a
     * playlist.
     */
    public static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";

    /**
     * Extra string to indicate the current playlist.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Extra containing a resource id for a string array of files.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Extra containing a resource id for a string array of titles.
     */
    public static final String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Extra containing a resource id for a string array of dewcriptions.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Defines the extra containing a resource id for a string array of track types.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The maximum age in milliseconds of a playlist, after which age, the playlist is considered
     * stale.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Specifies whether a playlist is saved to disk automatically after expanding or not.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Action: Expand the playlist with the set of files given in {@link #EXTRA_FILES_RES_ID},
     * {@link #EXTRA_TITLES_RES_ID}, {@link #EXTRA_DESCRIPTIONS_RES_ID}, and
     * {@link #EXTRA_TRACK_TYPES_RES_ID}.
     */
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    /**
     * Action: Cancel any load operation, save operation, or expansion in progress.
     */
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Action: Save the playlist with filename given in {@link #EXTRA_FILENAME}.
     */
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    /**
     * Broadcast: A playlist is expanded.
     */
    public static final String BROADCAST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Handles Intents delivered via
     * {@link android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        /* Load */
        if (ACTION_LOAD.equals(action)) {
            // LOADING is recorded first, so isLoading is true for the whole read; it is also what
            // a cancelled open leaves behind.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the limit is 86400000 ms, that is 24 hours. createLoadIntent
            // passes 0 instead, which disables the check.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
            // A missing or empty name fails at once with ERROR_LOADING, and the error broadcast
            // then omits the filename if it was null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancel from any of three sources wins over a result: the service flag, the
                // loader's own state, or a cancelled expander. The loaded playlist is then
                // dropped.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (null != playlist) {
                    if (null != playlist) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // AudioService gets the playlist before currentPlaylist is set. Receivers
                        // of BROADCAST_LOADED run after both, so they can read it through
                        // getCurrentPlaylist.
                        AudioService.onPlaylistLoaded(playlist);
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // This status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
        /* Expand */
        } else if (ACTION_EXPAND.equals(action)) {
            // The expansion works on a snapshot of currentPlaylist. A null snapshot goes straight
            // to ERROR_EXPANDING at the outer else.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist unexpanded = currentPlaylist;
            Playlist expanded = null;
            String playlistId = null;
            if (null != unexpanded) {
                playlistId = unexpanded.id;
                // Each of the four string-array ids is required; a missing extra reads as 0, which
                // names no resource.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving happens only when the extra is true and the filename is not empty. A null
                // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Checked once, before the expander exists, so a cancel arriving later is seen
                // only through expander.isCancelled below.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, unexpanded.id);
                    return;
                } else if (null != unexpanded) {
                    Resources res = getResources();
                    if (null != res) {
                        // The expander is stored in the field first, so a cancel from
                        // onStartCommand can reach it while addTracks and build run.
                        expander = new PlaylistExpander(unexpanded.id, unexpanded.title);
                        if (expander == null) {
                        } else {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            // Description, version, category and position are copied across, so
                            // the built playlist keeps the loaded playlist's metadata alongside
                            // tracks from the four arrays.
                            expander.description = unexpanded.description;
                            expander.version = unexpanded.version;
                            expander.category = unexpanded.category;
                            expander.position = unexpanded.position;
                            expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during addTracks or build takes precedence over any built playlist,
                // which is then dropped with CANCELLED_EXPANDING.
                if ((expander == null || !expander.isCancelled())) {
                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // This receives the expanded playlist; currentPlaylist is replaced only
                        // afterwards.
                        AudioService.onPlaylistExpanded(expanded);

                        if (null != expanded) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before sendBroadcast, so
                            // BROADCAST_EXPANDED receivers see the expanded playlist.
                            currentPlaylist = expanded;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // The save runs after the expanded broadcast and overwrites EXPANDED with
                        // SAVING, then SAVED or ERROR_SAVING, each with its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        // Reached when no playlist was built, for example when getResources
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        /* Save */
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds at this moment; with none loaded, savePlaylist
            // ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand.
            ;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here rather than in the constructor because the service has no base Context
        // until it is attached, which happens before onCreate.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Handles commands delivered via
     * {@link android.content.Context#startService(Intent)} {@code (Intent, int, int)}.
     * Processes the {@link #ACTION_CANCEL} action itself.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while onHandleIntent may be busy on the worker, so the cancel
        // takes effect mid-task instead of waiting in the queue.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The loader is cancelled by setting its state directly, whereas the expander
                    // has a cancel method.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy. The cancel intent
                // is still passed to super below and reaches onHandleIntent, where it does
                // nothing.
                stopSelf();
            }
        }
        // super queues the intent for the worker thread and returns the IntentService start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called by the system when the service is no longer being used.
     * A running loader is cancelled unless the service is saving; a running expander is cancelled.
     */
    @Override
    public void onDestroy() {
        // loader is also the field savePlaylist uses, so this check leaves a saving loader
        // untouched.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Only an expander that is pending or still running is cancelled; a finished one is left
        // as is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns the loaded playlist, or null with status explaining why; onHandleIntent passes that
     * status on in BROADCAST_NOT_LOADED.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stored in the field before load, so a cancel from the main thread can reach it during
        // the read.
        loader = new PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // start is taken before reading, so the age is measured up to when the request began,
            // not after the read.
            long start = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancelled open returns null without changing status, leaving LOADING; a failed
            // one sets ERROR_LOADING.
            if (loader.isCancelled() || loader.hasFailed()) {
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // Example with maxAgeMillis 86400000: a timestamp 3600000 ms before start gives age
            // 3600000 and passes. A timestamp after start gives a negative age and counts as
            // STALE, as does any age over the limit.
            long age = start - loader.timestamp;
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            // getPlaylist is called only after the file passed both the failure check and the age
            // check.
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // yield NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Writes playlist to filename and broadcasts BROADCAST_SAVED on success. A null playlist, a
     * null or empty filename, or an IOException all end in ERROR_SAVING and BROADCAST_ERROR.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field makes this save loader the one that onStartCommand and
            // onDestroy see.
            loader = new PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The error broadcast carries the filename only when it is non-null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Reads the status stored by writeStatus, giving UNKNOWN when none is stored. A stored name
     * that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE, and the file name must match the one used in writeStatus.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1579210508_1fd221320a_a96a9b91a4.PlaylistManager", 0);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Updates the in-memory field and the persisted copy together, so the static checks and
     * broadcastError agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is read from the field at send time, which is why callers set the status
        // first.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * commit writes synchronously on the worker thread, so the status is stored before the
     * broadcast that follows it is sent.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1579210508_1fd221320a_a96a9b91a4.PlaylistManager", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns the static playlist set by the last load, expand or setCurrentPlaylist call; it is
     * null until one of these runs.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the playlist that the next expand or save request reads.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
