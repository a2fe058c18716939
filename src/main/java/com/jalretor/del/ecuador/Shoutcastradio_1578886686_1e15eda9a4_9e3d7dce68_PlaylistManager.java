/*
 * Runs playlist jobs on the service's single worker thread: loading a playlist file with an age
 * check, expanding the shared current playlist with tracks from string-array resources, and saving
 * a playlist. Each outcome goes out as a local broadcast, and every status change is also written
 * to shared preferences, so readStatus and the is... helpers can poll it from any component. The
 * static currentPlaylist is the state shared across jobs: EXPAND and SAVE read it, and it is
 * replaced whenever a loaded or expanded broadcast is sent. A CANCEL intent is handled on the main
 * thread in onStartCommand while a job may still be running, so the fields it touches are
 * volatile.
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

import static com.jalretor.del.ecuador.PlaylistStatus.*;

public class Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager.action.CANCEL";
    private static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Key under which the status enum's name is stored in this service's preferences file.
     */
    private static final String PREF_STATUS = "STATUS";
    private LocalBroadcastManager broadcastManager;
    /**
     * Used for both loading and saving; it is held in a field so that onStartCommand and onDestroy
     * can mark a running load as cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives each service instance. It is set by setCurrentPlaylist and by the
     * loaded and expanded broadcasts, and read when an EXPAND or SAVE job starts.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status passed to setStatus. It is never null, so status.name() in
     * the broadcasts is always valid.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND that this
     * instance handles reports cancellation.
     */
    private volatile boolean cancelled;
    
    public Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68_PlaylistManager() {
        super("Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist. A LOAD intent that lacks this
     * extra defaults to 86400000 ms, which is one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent;
        intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
        return intent;
    }
    
    public static String getPreferencePrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager.";
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
     * the stored text is not an enum name, but storeStatus only writes name() values. Mode 0 is
     * MODE_PRIVATE.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager", 0);
        if (sp != null && sp.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * These helpers read the persisted value, not the field, so after the service ends they still
     * return the last stored status.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == LOADING || status == EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == SAVING || status == EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent call, so every broadcast send finds this already
        // set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A loader that is in the middle of a save is not cancelled, so the write can finish. A
        // running load is stopped by setting its state directly.
        if (status != SAVING) {
            if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while onHandleIntent may be busy on the worker thread, which is
        // why cancellation works through flags. The CANCEL intent is still queued by
        // super.onStartCommand, but onHandleIntent matches no action for it and does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                super.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                final String filenameToLoad = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the extra is missing; createLoadIntent always sets
                // 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty name fails at once with ERROR_LOADING, and no loader is created.
                if (filenameToLoad != null && !"".equals(filenameToLoad)) {
                    final Playlist loaded = loadPlaylist(filenameToLoad, maxAgeMillisecs);
                    // Cancellation is checked only after load returns, from three sources: the
                    // flag, the loader, and an expander left from an earlier job. If any of them
                    // is set, a playlist that did load is discarded.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (loaded != null) {
                            // AudioService is told first, and then the broadcast makes the loaded
                            // playlist current. The status is already FRESH, set inside
                            // loadPlaylist.
                            AudioService.onPlaylistLoaded(loaded);
                            sendPlaylistLoadedIntent(loaded, filenameToLoad);
                        } else {
                            // The status sent here was set by loadPlaylist: NOT_FOUND, STALE or
                            // ERROR_LOADING. It stays LOADING if the loader was cancelled without
                            // failing.
                            sendPlaylistNotLoadedIntent(filenameToLoad);
                        }
                    } else {
                        setStatus(CANCELLED_LOADING);
                        sendErrorIntent(filenameToLoad, null);
                    }
                } else {
                    setStatus(ERROR_LOADING);
                    sendErrorIntent(filenameToLoad, null);
                }
            } else {
                if (ACTION_EXPAND.equals(action)) {
                    setStatus(EXPANDING);
                    // Works from a snapshot of the shared playlist. If none is set, the job ends
                    // with ERROR_EXPANDING further down.
                    Playlist toExpand = currentPlaylist;
                    String playlistId = null;
                    Playlist expanded = null;
                    if (toExpand != null) {
                        playlistId = toExpand.id;
                        // All four ids default to 0, which is never a valid resource id, so
                        // getStringArray throws Resources.NotFoundException unless the caller
                        // supplies them.
                        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        int descsResId = intent.getIntExtra(EXTRA_DESCS_RES_ID, 0);
                        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        final String filename = intent.getStringExtra(EXTRA_FILENAME);
                        // A null filename passes this test. With the flag on, the save is
                        // attempted anyway, and savePlaylist then reports ERROR_SAVING.
                        final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                        if (cancelled) {
                            setStatus(CANCELLED_EXPANDING);
                            sendErrorIntent(null, toExpand.id);
                        } else {
                            if (toExpand != null) {
                                Resources res = getResources();
                                if (res != null) {
                                    // Kept in a field so a CANCEL intent or onDestroy can cancel
                                    // it while addTracks is running. The source's metadata is
                                    // copied over before the tracks are added.
                                    expander = new Playlist.PlaylistExpander(toExpand.id, toExpand.title);
                                    if (expander != null) {
                                        String[] files = res.getStringArray(filesResId);
                                        String[] titles = res.getStringArray(titlesResId);
                                        String[] descriptions = res.getStringArray(descsResId);
                                        String[] trackTypes = res.getStringArray(trackTypesResId);
                                        expander.creator = toExpand.creator;
                                        expander.info = toExpand.info;
                                        expander.annotation = toExpand.annotation;
                                        expander.image = toExpand.image;
                                        expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                    }
                                }
                            }
                        }
                        // The checks run in order: a cancellation already reported, then an
                        // expander cancelled during the build, then success. Anything else, such
                        // as null resources, counts as an error.
                        if (status == CANCELLED_EXPANDING) {
                            // Already reported as cancelled above.
                        } else if (expander != null && expander.isCancelled()) {
                            setStatus(CANCELLED_EXPANDING);
                            sendErrorIntent(null, playlistId);
                        } else if (expanded != null) {
                            setStatus(EXPANDED);
                            // The audio service is told first, then the broadcast replaces
                            // currentPlaylist, then the optional save. The save's SAVED or
                            // ERROR_SAVING status overwrites EXPANDED.
                            AudioService.onPlaylistExpanded(expanded);
                            if (expanded != null) {
                                sendPlaylistExpandedIntent(expanded);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(expanded, filename);
                            }
                        } else {
                            setStatus(ERROR_EXPANDING);
                            sendErrorIntent(null, playlistId);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        sendErrorIntent(null, playlistId);
                    }
                } else {
                    if (ACTION_SAVE.equals(action)) {
                        setStatus(SAVING);
                        // A null current playlist or an empty filename ends in ERROR_SAVING plus
                        // an error broadcast.
                        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                    }
                }
            }
        }
    }
    
    /**
     * Returns the playlist only when it loaded and is fresh enough. Otherwise it returns null with
     * the status set to NOT_FOUND, STALE or ERROR_LOADING. A cancelled load that throws nothing
     * leaves the status unchanged; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Local status that shadows the field. Null means the outcome leaves the stored status
        // alone.
        PlaylistStatus status = null;
        
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The start time is taken before the load, so the age is measured from when this
                // attempt began.
                long start = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // For example, start 100000 and timestamp 40000 give an age of 60000, which is
                    // fresh for a one-day limit. A timestamp later than start gives a negative age
                    // and counts as STALE unless the limit is 0 or less.
                    long age = start - playlistFile.timestamp;
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(FRESH);
                    } else {
                        status = STALE;
                    }
                } else if (playlistFile.hasFailed()) {
                    status = ERROR_LOADING;
                }
            } catch (FileNotFoundException fnf) {
                status = NOT_FOUND;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                status = ERROR_LOADING;
            }
            if (status != null) {
                setStatus(status);
            }
        }
        return playlist;
    }
    
    /**
     * Success sets SAVED, broadcasts the filename and returns. Every other path, including a null
     * playlist, a null or empty filename, or an IOException, falls through to ERROR_SAVING and an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(SAVING);
            // Stored in the shared field, but onDestroy leaves it alone because the status is
            // SAVING.
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(SAVED);
                sendPlaylistSavedIntent(filename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(ERROR_SAVING);
        sendErrorIntent(filename, null);
    }
    
    /**
     * Every status change goes through here, which keeps the field and the preference in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(PREF_STATUS, status);
    }

    private void sendPlaylistLoadedIntent(Playlist loaded, String filename) {
        if (loaded != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Sending this broadcast is also what makes the loaded playlist the current one.
            currentPlaylist = loaded;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendPlaylistNotLoadedIntent(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistSavedIntent(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendPlaylistExpandedIntent(Playlist expanded) {
        if (expanded != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Like the loaded broadcast, this replaces the shared current playlist before
            // listeners are told.
            currentPlaylist = expanded;
            intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
    
    /**
     * Receivers tell failures apart by EXTRA_STATUS. Load and save errors carry the filename, and
     * expand errors carry the playlist id.
     */
    private void sendErrorIntent(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_ERROR);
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
    
    private void storeStatus(String key, PlaylistStatus value) {
        /* Store the status */
        SharedPreferences sp = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578886686_1e15eda9a4_9e3d7dce68.PlaylistManager", 0);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(key, value.name());
                // commit writes synchronously on the worker thread. Its boolean result is ignored.
                ed.commit();
            }
        }
    }
}
