/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. onHandleIntent dispatches on the action: loading
 * reads a file through a PlaylistLoader and checks its age, expanding rebuilds the current
 * playlist with tracks from four string-array resources through a PlaylistExpander, and saving
 * writes the current playlist to a file. Each setStatus call updates the status field and commits
 * it to private SharedPreferences, which the static isLoading, isSaving and isExpanding helpers
 * read from other components. The static currentPlaylist is shared across instances, and a cancel
 * intent is caught in onStartCommand, which flags the volatile loader, expander and cancelled
 * field.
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

public class Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d_PlaylistManager extends IntentService {
    /**
     * Action names and outgoing broadcast names share this prefix, while extras use the shorter
     * EXTRA_PREFIX; getActionPrefix exposes it.
     */
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Value in milliseconds. Zero or a negative value turns the age check off, and a missing extra
     * defaults to one day in onHandleIntent.
     */
    private static final String EXTRA_MAX_AGE_MILLIS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * These four ids are read only by the expand action, and each must name a string-array
     * resource, because getStringArray is called on all of them.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String NAME = "Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d_PlaylistManager";
    /**
     * The status is stored in this preferences file under PREFS_STATUS as an enum constant name.
     */
    private static final String PREFS = "com.jalretor.del.ecuador.Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    /**
     * Static, so it is shared by every instance and by getCurrentPlaylist and setCurrentPlaylist.
     * A successful load or expand replaces it, and the expand and save actions read it.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because the worker thread writes them, while onStartCommand and
     * onDestroy read and cancel them from the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader fileHandler;
    private LocalBroadcastManager localBroadcastManager;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only onStartCommand sets this flag and nothing clears it. After a cancel, every later load,
     * and every later expand that has a current playlist, that this instance handles reports
     * cancellation.
     */
    private volatile boolean cancelled = false;

    public Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d_PlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super(NAME);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns UNKNOWN when the preferences file or the key is missing. Otherwise the stored name
     * is mapped back with valueOf, which throws IllegalArgumentException for a string that matches
     * no constant.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return (sharedPreferences == null || !sharedPreferences.contains(PREFS_STATUS)) ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also counts as saving in isSaving, so both helpers
     * return true while an expand runs.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus storedStatus = getStoredStatus(contextWrapper);
        return storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus storedStatus = getStoredStatus(contextWrapper);
        return storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * A maximum age of 0 makes the load accept the file whatever its age, unlike an intent without
     * this extra, which defaults to one day.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The current status name is included so receivers can tell which failure occurred. File name
     * and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns null when the read is cancelled or fails, the file is stale or missing, or an
     * IOException occurs. A cancelled read leaves the status as LOADING; a failed one sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist;
        Playlist result = null;
        this.fileHandler = new Playlist.PlaylistLoader();
        if (this.fileHandler != null) {
            try {
                // The time is taken before the read starts, so the file's age is measured from the
                // moment loading began.
                long currentTimeMillis = System.currentTimeMillis();
                this.fileHandler.load(this, fileName);
                if (this.fileHandler.isCancelled() || this.fileHandler.hasFailed()) {
                    if (this.fileHandler.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    playlist = null;
                } else {
                    // Example: the file timestamp is 10:00 and now is 10:30, so the age is 30
                    // minutes. That passes a one-day maximum but fails a ten-minute maximum and
                    // gives STALE. A timestamp after now makes the age negative, which also fails.
                    long ageMillis = currentTimeMillis - this.fileHandler.timestamp;
                    // A positive maximum age rejects files that are too old or dated in the future
                    if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                        playlist = this.fileHandler.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    }
                }
                result = playlist;
            } catch (FileNotFoundException e2) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e3) {
                e3.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // Invalid arguments skip the save and fall through to ERROR_SAVING. An example is a null
        // playlist when a SAVE arrives before any load or expand.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            this.fileHandler = new Playlist.PlaylistLoader(playlist);
            if (this.fileHandler == null) {
                return;
            }
            try {
                this.fileHandler.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                // Returning here skips the error reporting below, which is reached only by invalid
                // arguments or an IOException.
                return;
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit writes synchronously, so a getStoredStatus call made right after this
                // sees the new value.
                edit.commit();
            }
        }
    }

    /**
     * The in-memory status goes into broadcasts, and the persisted copy is what the static helpers
     * read.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus(PREFS_STATUS, playlistStatus);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager must exist before any onHandleIntent call sends a broadcast;
        // onCreate runs first.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is marked cancelled only when no save is in progress, so a save keeps
        // running. A running or pending expander is always cancelled.
        if (this.status != PlaylistStatus.SAVING && this.fileHandler != null && (this.fileHandler.isRunning() || this.fileHandler.isPending())) {
            this.fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the file name is checked, so isLoading reports true
                // straight away.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 hours, used when the intent has no max-age extra.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
                // Cancellation takes priority. Even a playlist that was read successfully is
                // discarded and reported as CANCELLED_LOADING.
                if (this.cancelled || ((this.fileHandler != null && this.fileHandler.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                } else if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // AudioService is told about the playlist before it is made current and
                        // broadcast.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                        currentPlaylist = loadedPlaylist;
                        loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        this.localBroadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // The status sent here is the one loadPlaylist left behind, such as STALE,
                    // NOT_FOUND or ERROR_LOADING.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    this.localBroadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // A missing resource id defaults to 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns the save off. A null name passes this test, so with
                    // the flag set savePlaylist runs and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel received before this point stops the expand before any resources
                    // are read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and title.
                            // Description, website, genre and logo are copied below so the
                            // expanded playlist keeps them.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.description = playlist.description;
                                this.expander.website = playlist.website;
                                this.expander.genre = playlist.genre;
                                this.expander.logo = playlist.logo;
                                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation checked after the build wins over a playlist that was already
                    // built.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is set before AudioService is notified and before
                        // currentPlaylist is replaced. An optional save afterwards moves the
                        // status on to SAVING, then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.localBroadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither file name nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment. A null playlist or missing
                // file name ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i2, int i3) {
        // Android calls onStartCommand on the main thread before the intent is queued, so a cancel
        // reaches work already running on the worker. super still queues the cancel intent, and
        // onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.fileHandler != null) {
                this.fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, i2, i3);
    }
}
