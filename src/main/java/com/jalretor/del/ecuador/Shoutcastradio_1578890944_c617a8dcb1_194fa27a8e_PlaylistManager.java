/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * recording each step as a PlaylistStatus in a field and in a preferences file, and reporting
 * results by local broadcast. A load reads a file through Playlist.PlaylistLoader, keeps it only
 * if it is recent enough, makes it the static current playlist and hands it to AudioService. An
 * expand rebuilds the current playlist from four string-array resources and may save it at once. A
 * save writes the current playlist to a file. Cancel requests are handled in onStartCommand, which
 * flags the running loader or expander and stops the service.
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

public class Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager
extends IntentService {
    /**
     * Every action and broadcast name is getActionPrefix() plus a suffix, so changing the prefix
     * renames all of them, and senders and receivers must use these exact strings.
     */
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    /**
     * Name of the preferences file that holds the status string; getStatus reads it, so other
     * components can query progress without binding to the service.
     */
    private static final String PREFS = "com.jalretor.del.ecuador.Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e.PlaylistManager";
    /**
     * Same key that setStatus writes and getStatus reads as the literal "STATUS"; the constant and
     * the literals must stay equal.
     */
    public static final String PREF_STATUS = "STATUS";
    public static final String PARAM_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public static final String PARAM_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String PARAM_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    public static final String PARAM_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    public static final String PARAM_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String PARAM_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public static final String PARAM_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String PARAM_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String PARAM_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * These fields are volatile because the worker thread assigns them while onStartCommand and
     * onDestroy read them on the main thread to cancel work.
     */
    private volatile Playlist.PlaylistLoader playlistLoader = null;
    private volatile Playlist.PlaylistExpander playlistExpander = null;
    /**
     * Set only by a cancel request, and nothing here clears it, so every later load or expand
     * handled by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled = false;
    private LocalBroadcastManager broadcastManager;
    /**
     * In-memory copy of the last status; broadcastError and the not-loaded broadcast put its name
     * in PARAM_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by every instance and outlives the service; load and expand replace
     * it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Passes a maximum age of 0, which loadPlaylist treats as accepting a playlist of any age; an
     * intent without this extra gets the 24-hour default instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager.class);
        intent.putExtra(PARAM_FILENAME, fileName);
        intent.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager");
    }

    /**
     * Returns the playlist only when it loaded and is recent enough. Otherwise it returns null
     * with status STALE, NOT_FOUND or ERROR_LOADING. A cancelled load returns null and leaves the
     * status as the caller set it.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        // Stored in the field rather than a local so that onStartCommand and onDestroy can flag
        // this loader as cancelled while load runs.
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader == null) {
            return playlist;
        }
        try {
            // The time is taken before loading, so the age is measured from the start of the load.
            long now = System.currentTimeMillis();
            this.playlistLoader.load(this, fileName);
            if (!this.playlistLoader.isCancelled() && !this.playlistLoader.hasFailed()) {
                // Example: with a maxAgeMillis of 86400000, a timestamp two hours before now gives
                // an age of 7200000 and the playlist is FRESH; one 25 hours old gives 90000000 and
                // it is STALE.
                long age = now - this.playlistLoader.timestamp;
                // A non-positive maximum age accepts a playlist of any age
                if (maxAgeMillis <= 0) {
                    playlist = this.playlistLoader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    return playlist;
                }
                // A negative age means the stored timestamp is later than now, and such a playlist
                // is rejected as STALE.
                if (age < 0) {
                    this.setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                if (age > maxAgeMillis) {
                    this.setStatus(PlaylistStatus.STALE);
                    return playlist;
                } else {
                    playlist = this.playlistLoader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    return playlist;
                }
            }
            // A cancelled but not failed load sets no status here, so the LOADING status set by
            // onHandleIntent stays in place.
            if (this.playlistLoader.hasFailed()) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
            return playlist;
        }
        catch (FileNotFoundException fileNotFoundException) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
    }

    /**
     * Keeps the field and the preferences file in step; every state change goes through here.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.putStatus("STATUS", playlistStatus);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(PARAM_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns UNKNOWN when no status is stored. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not the name of a current enum constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS, 0);
        if (sharedPreferences == null) return playlistStatus;
        if (!sharedPreferences.contains("STATUS")) return playlistStatus;
        return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True for LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager.getStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.LOADING) return true;
        if (playlistStatus != PlaylistStatus.EXPANDING) return false;
        return true;
    }

    /**
     * True for SAVING or EXPANDING; an expand can go on to save within the same request.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager.getStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.SAVING) return true;
        if (playlistStatus != PlaylistStatus.EXPANDING) return false;
        return true;
    }

    /**
     * Called during static initialization of the action constants above, so it must not depend on
     * any instance state.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // IntentService calls onCreate before handling any intent, so the broadcast manager is
        // ready before any send.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Reads this.status, so each caller sets the failure status first. Null file names and
     * playlist ids are left out of the extras.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(PARAM_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(PARAM_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(PARAM_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously on the worker thread, so getStatus sees the new value as soon
     * as setStatus returns.
     */
    private void putStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences.Editor editor;
        SharedPreferences sharedPreferences = this.getSharedPreferences(PREFS, 0);
        if (sharedPreferences == null) return;
        if ((editor = sharedPreferences.edit()) == null) return;
        editor.putString(key, playlistStatus.name());
        editor.commit();
    }

    @Override
    public void onDestroy() {
        // The loader is not cancelled while the status is SAVING, so a save in progress, which
        // also uses the playlistLoader field, is allowed to finish.
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isRunning() || this.playlistLoader.isPending())) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isRunning() || this.playlistExpander.isPending())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns the playlist from the last successful load or expand, or null before any.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one queued intent at a time.
        if (intent == null) return;
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            Playlist playlist;
            // LOADING is stored before the file name is checked, so isLoadingOrExpanding reports
            // true from the start of the request.
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra(PARAM_FILENAME);
            // 86400000 ms is 24 * 60 * 60 * 1000, so an intent without the extra accepts playlists
            // up to one day old.
            long maxAgeMillis = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, 86400000L);
            // A null or empty file name fails at once with ERROR_LOADING, and no load is
            // attempted.
            if (fileName != null) {
                if (!"".equals(fileName)) {
                    playlist = this.loadPlaylist(fileName, maxAgeMillis);
                } else
                {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
            } else {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(fileName, null);
                return;
            }
            // Catches a cancel that arrived during the load, and also a cancelled expander left in
            // the field by an earlier expand request.
            if (this.cancelled || this.playlistLoader != null && this.playlistLoader.isCancelled() || this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(fileName, null);
                return;
            }
            if (playlist != null) {
                if (playlist == null) return;
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // The current playlist is replaced before AudioService is notified and before the
                // broadcast, so receivers calling getCurrentPlaylist see the new one.
                Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager.setCurrentPlaylist(playlist);
                AudioService.onPlaylistLoaded(playlist);
                loadedIntent.putExtra(PARAM_FILENAME, fileName);
                loadedIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
                return;
            } else {
                // Reached when loadPlaylist returned null without cancellation. PARAM_STATUS
                // carries whichever status was left: STALE, NOT_FOUND or ERROR_LOADING.
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                notLoadedIntent.putExtra(PARAM_STATUS, this.status.name());
                notLoadedIntent.putExtra(PARAM_FILENAME, fileName);
                this.broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            }
        } else {
            if (ACTION_EXPAND.equals(action)) {
                Playlist playlist;
                Playlist expandedPlaylist;
                // EXPANDING is stored before anything is checked, so isExpanding,
                // isLoadingOrExpanding and isSavingOrExpanding all report it from the start.
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a playlist from an earlier load or expand; without one the
                // request fails with ERROR_EXPANDING and no ids.
                playlist = Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // The four resource ids default to 0. Resources.getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so callers must
                    // supply all four extras.
                    int filesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(PARAM_FILENAME);
                    // An empty file name turns the save off. A null file name with the flag set
                    // still tries to save, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources;
                        if (playlist != null && (resources = this.getResources()) != null) {
                            // The expander starts from the current playlist's id and title, and
                            // the lines below copy its other metadata across.
                            this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.playlistExpander == null) {
                                expandedPlaylist = null;
                            } else {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.playlistExpander.description = playlist.description;
                                this.playlistExpander.imageUrl = playlist.imageUrl;
                                this.playlistExpander.author = playlist.author;
                                this.playlistExpander.category = playlist.category;
                                expandedPlaylist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // Checked after the build, so a cancel that arrived while tracks were being
                    // added discards the result.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        // AudioService receives the expanded playlist before setCurrentPlaylist
                        // runs, so during that call getCurrentPlaylist still returns the old
                        // playlist.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist == null) return;
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                        expandedIntent.putExtra(PARAM_PLAYLIST_ID, expandedPlaylist.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                        if (!saveAfterExpanding) return;
                        // savePlaylist sets its own status, so in this case the stored status
                        // moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        this.savePlaylist(expandedPlaylist, fileName);
                        return;
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
            }
            if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever the current playlist is; if none has been loaded, savePlaylist
                // reports ERROR_SAVING.
                Playlist playlist = Shoutcastradio_1578890944_c617a8dcb1_194fa27a8e_PlaylistManager.getCurrentPlaylist();
                String fileName = intent.getStringExtra(PARAM_FILENAME);
                this.savePlaylist(playlist, fileName);
                return;
            }
            // Cancel intents also reach this queue after onStartCommand has acted on them, so
            // there is nothing left to do for them here.
            if (!ACTION_CANCEL.equals(action)) return;
            return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.playlistLoader != null) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist, or a null or empty file name, fails with ERROR_SAVING without touching
        // any file.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        // Replaces the playlistLoader field, so a later cancel or onDestroy sees this save loader
        // instead of the earlier load's loader.
        this.playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (this.playlistLoader == null) return;
        try {
            this.playlistLoader.save(this, fileName);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(fileName);
            return;
        }
        catch (IOException iOException) {
            // An IOException leaves ERROR_SAVING in place of SAVING and sends an error broadcast
            // with the file name.
            iOException.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
        }
    }

}
