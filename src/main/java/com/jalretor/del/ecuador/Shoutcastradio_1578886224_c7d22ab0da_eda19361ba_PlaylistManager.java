/*
 * An IntentService that loads a playlist from a file, adds tracks from string-array resources to
 * the loaded playlist, and saves it back, reporting each outcome through local broadcasts.
 * onHandleIntent picks the work by intent action on the service's worker thread. loadPlaylist and
 * savePlaylist drive a Playlist.PlaylistLoader kept in fileTask, and expansion runs through a
 * Playlist.PlaylistExpander kept in expander. The result lives in the static loadedPlaylist, which
 * EXPAND and SAVE read, so a successful LOAD or a setLoadedPlaylist call must come first for those
 * actions to succeed. Every status change goes through setStatus, which also writes it to shared
 * preferences where the static readStatus helpers find it. A CANCEL intent is acted on in
 * onStartCommand on the main thread, flagging the running tasks so the worker's checks report a
 * cancellation.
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

public class Shoutcastradio_1578886224_c7d22ab0da_eda19361ba_PlaylistManager extends IntentService {

    /**
     * Returns the leading part shared by every ACTION_ and BROADCAST_ string declared below.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager.";
    }

    /**
     * LOAD, EXPAND and SAVE are handled in onHandleIntent, while CANCEL takes effect in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The four RES_ID extras carry string-array resource ids that EXPAND reads files, titles,
     * descriptions and track types from.
     */
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries a PlaylistStatus name in NOT_LOADED and ERROR broadcasts.
     */
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    /**
     * Missing means one day in onHandleIntent, while zero, as createLoadIntent sets it, turns off
     * the staleness check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Broadcast actions
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent with the current status name, plus the filename and playlist id when they are known.
     */
    private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager.broadcast.ERROR";

    /**
     * Preferences file where setStatus persists the status under PREF_STATUS and readStatus reads
     * it back.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578886224_c7d22ab0da_eda19361ba.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * The task fields and cancelled are volatile because onStartCommand and onDestroy touch them
     * on the main thread while onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Last status set, whose name goes into NOT_LOADED and ERROR broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader fileTask;
    /**
     * Set only by a CANCEL intent, and checked after a load and before an expansion.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives this service instance: written by a successful LOAD or EXPAND and by
     * setLoadedPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcastManager;



    public Shoutcastradio_1578886224_c7d22ab0da_eda19361ba_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super("Shoutcastradio_1578886224_c7d22ab0da_eda19361ba_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service. A max age of 0 makes loadPlaylist accept
     * the saved file whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578886224_c7d22ab0da_eda19361ba_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, and onCreate runs before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {

        // While status is SAVING the loader holds a save, so it is left alone. Otherwise a load
        // still pending or running is flagged cancelled by setting its state directly.
        if (
                status != PlaylistStatus.SAVING
                && fileTask != null
                && (fileTask.isPending() || fileTask.isRunning())
        ) {
            // Stop the task if it hasn't already succeeded
            fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
                        expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent goes straight to the superclass.
        if (intent != null) {
            String action = intent.getAction();
            // This runs on the main thread as soon as the intent arrives, rather than waiting in
            // the queue behind the current work, so it can flag the task the worker is running.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileTask != null) {
                    fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // CANCEL is also passed on and queued, and it does nothing when it reaches onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename fails at once: null sends an ERROR broadcast with no
                // filename extra, and "" sends one with an empty filename.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Leaves status as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if
                // the loader was cancelled.
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Checked after the load returns, so a cancel that arrives during the load
                // discards even a playlist that was read.
                if (cancelled
                     || (fileTask != null && fileTask.isCancelled())
                     || (expander != null && expander.isCancelled())
                ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // AudioService is told first, then loadedPlaylist is set before the
                        // broadcast goes out, so the stored playlist is already updated when the
                        // broadcast is sent.
                        AudioService.onPlaylistLoaded(playlist);
                        loadedPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // This carries the status loadPlaylist left: NOT_FOUND, STALE or
                    // ERROR_LOADING.
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // playlist is reassigned to the expanded result, which AudioService is told about.
                // playlistId is captured so error broadcasts still carry the id after playlist
                // becomes null.
                Playlist source = loadedPlaylist;
                Playlist playlist = source;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Missing resource ids default to 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean save = (
                            !"".equals(filename)         // filename is not empty
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)    // instructed to save
                    );
                    // A cancel that arrived before expansion reports CANCELLED_EXPANDING with the
                    // playlist id and no filename.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander takes the loaded playlist's id, title, base path and
                            // defaults, and build() returns a new playlist that replaces the local
                            // one, while loadedPlaylist is changed only on success below.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(trackTypesResId);
                                expander.basePath = playlist.basePath;
                                expander.defaultArtist = playlist.defaultArtist;
                                expander.defaultAlbum = playlist.defaultAlbum;
                                expander.defaultArtwork = playlist.defaultArtwork;
                                playlist = expander.addTracks(files, titles, descriptions, types).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // Is user requesting to cancel ?
                    if (expander != null
                            && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Reached when nothing is loaded, so the error carries neither id nor
                    // filename.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever loadedPlaylist holds, and null leads to ERROR_SAVING in
                // savePlaylist.
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the file loads and is fresh, and otherwise returns null with
     * the reason left in status. Example: with maxAge 86400000 and a file stamped two days before
     * now, age is 172800000, which is more than maxAge, so the result is STALE and null. A
     * timestamp later than now gives a negative age and is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        fileTask = new Playlist.PlaylistLoader();
        if (fileTask != null) {
            try {
                // Read before the load so that the time spent loading is not added to the age.
                long now = System.currentTimeMillis();
                fileTask.load(this, filename);

                // A cancel that is not a failure returns null with status still LOADING, and
                // onHandleIntent then sees isCancelled and reports CANCELLED_LOADING.
                if (fileTask.isCancelled() || fileTask.hasFailed()) {
                    if (fileTask.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                } else {
                    long age = now - fileTask.timestamp;
                    if (maxAgeMillis > 0 && (age < 0L || age > maxAgeMillis)) {
                        // stale: discard it
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // fresh
                        playlist = fileTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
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

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename becomes ERROR_SAVING with an ERROR
        // broadcast.
        if (playlist == null
            || filename == null
            || "".equals(filename)
        ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing fileTask while status is SAVING keeps onDestroy from flagging this loader
            // cancelled.
            fileTask = new Playlist.PlaylistLoader(playlist);
            if (fileTask != null) {
                try {
                    fileTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets the in-memory status and persists it, so components outside the service can read it
     * through readStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus(PREF_STATUS, newStatus);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE work on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Gives UNKNOWN when nothing has been persisted yet. Stored strings come from name() in
     * persistStatus, so valueOf maps them back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reports the last persisted status, so it says what the service was doing when setStatus last
     * ran.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (
               status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING
        );
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (
               status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING
        );
    }

    private void persistStatus(String key, PlaylistStatus status) {

        // Persist the status

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is on disk before setStatus
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Uses the status field for EXTRA_STATUS, so callers call setStatus first. Example: a
     * cancelled expansion sends CANCELLED_EXPANDING with only the playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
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

    /**
     * Called only after status becomes SAVED, with the filename the playlist was written to.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
}
