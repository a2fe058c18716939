/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by an intent action built from getPrefix(). Each step records a PlaylistStatus
 * both in the status field and in private SharedPreferences, so the static helpers can query
 * progress from any Context through readStatus. A loaded or expanded playlist is handed to
 * AudioService, stored in the static sharedPlaylist that the EXPAND and SAVE actions read, and
 * announced through LocalBroadcastManager. Failures send an ERROR or PLAYLIST_NOT_LOADED broadcast
 * that carries the status name. A CANCEL intent is handled in onStartCommand on the main thread,
 * which flags and cancels the running loader or expander.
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

public class Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance; LOAD and EXPAND replace it and EXPAND and SAVE
     * read it through getPlaylist, so EXPAND needs an earlier load or setPlaylist call.
     */
    private static Playlist sharedPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand writes these fields on the main thread while onHandleIntent
     * reads them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * In-memory copy of the status last written to preferences; broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast read it.
     */
    private volatile PlaylistStatus status;

    public Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c_PlaylistManager() {
        super("Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c_PlaylistManager");
        // UNKNOWN stays in memory only until the first setStatus call writes it to preferences.
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * The max age of 0 turns off the age check in loadPlaylist, so any readable playlist is
     * accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getPrefix() + "action.LOAD", null, context, Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns a playlist only on the FRESH path; otherwise it returns null with status STALE,
     * NOT_FOUND or ERROR_LOADING, or with LOADING left in place when the loader was cancelled,
     * which the caller checks next.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                long loadStart = System.currentTimeMillis();
                this.playlistLoader.load(this, filename);
                if (!this.playlistLoader.isCancelled() && !this.playlistLoader.hasFailed()) {
                    // Example: loadStart 100000 and timestamp 40000 give an age of 60000, accepted
                    // with a max age of 86400000 but STALE with 50000; a timestamp of 120000 gives
                    // -20000, which is STALE for any positive max age.
                    long playlistAge = loadStart - this.playlistLoader.timestamp;
                    // A positive max age rejects playlists that are too old or dated in the future
                    if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = this.playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Returns UNKNOWN when the key is absent; valueOf needs the stored text to be a PlaylistStatus
     * constant name, which is what saveStatus writes.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String stringStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(stringStatus);
        }
        return status;
    }

    /**
     * Action and broadcast names are this prefix plus a suffix, so senders and receivers have to
     * build them the same way.
     */
    public static String getPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c.PlaylistManager.";
    }

    static void setPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * Guarded saves go through SAVING to SAVED and a PLAYLIST_SAVED broadcast; the early return
     * keeps success from reaching the error path below.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader == null) {
                return;
            }
            try {
                this.playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty filename, or an IOException while saving.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and preferences in step; commit writes synchronously, so a readStatus call
     * right after setStatus already sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The status extra comes from this.status, so callers must call setStatus before calling this
     * method.
     */
    private void broadcastError(String filename, String id) {
        Intent broadcast = new Intent();
        broadcast.setAction(getPrefix() + "broadcast.ERROR");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        }
        if (id != null) {
            broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getPlaylist() {
        return sharedPlaylist;
    }

    /**
     * These helpers read preferences, not the field, so other components can call them with any
     * ContextWrapper and no reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override // android.app.IntentService, android.app.Service
    public void onDestroy() {
        // Cancels the loader only when the status is not SAVING, a loader exists and it is still
        // loading or saving; an in-progress save is left running.
        if (!(this.status == PlaylistStatus.SAVING || this.playlistLoader == null || !(this.playlistLoader.isLoading() || this.playlistLoader.isSaving()))) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ((getPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // Falls back to 86400000 ms, one day, when the extra is absent; createLoadIntent
                // always passes 0.
                long maxAgeMillisecs = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty filename fails at once, before any loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation wins over a loaded result: the CANCEL flag, a cancelled loader
                    // or a cancelled expander each lead to CANCELLED_LOADING.
                    if (this.cancelled || ((this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            // AudioService gets the playlist here, before it is stored with
                            // setPlaylist and broadcast.
                            AudioService.onPlaylistLoaded(playlist);
                            // Stored before the broadcast is sent, so receivers that call
                            // getPlaylist get the new playlist.
                            setPlaylist(playlist);
                            broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                            broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                        // receivers can tell why nothing loaded.
                        Intent broadcast = new Intent();
                        broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
                        broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if ((getPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist stored by the last load or setPlaylist call.
                Playlist playlistToExpand = getPlaylist();
                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.id;
                    // Each resource id defaults to 0 when its extra is absent.
                    int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    // An empty filename forces save to false; a null filename keeps the extra's
                    // value, and savePlaylist then ends in ERROR_SAVING.
                    boolean save = "".equals(filename) ? false : intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // The return skips the result checks below, so only the CANCELLED_EXPANDING
                    // error is broadcast.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            this.playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                            if (this.playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesId);
                                this.playlistExpander.description = playlistToExpand.description;
                                this.playlistExpander.imageUrl = playlistToExpand.imageUrl;
                                this.playlistExpander.author = playlistToExpand.author;
                                this.playlistExpander.genre = playlistToExpand.genre;
                                // The expander copies the source playlist's id, title and
                                // metadata, then builds the result from the four string arrays
                                // passed to addTracks.
                                expandedPlaylist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander overrides any built result, so a cancelled expansion is
                    // never published.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, which is published below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            setPlaylist(expandedPlaylist);
                            broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast and moves the status on to
                        // SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist has been stored yet, so the error broadcast carries no filename
                    // and no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getPrefix() + "action.SAVE").equals(action)) {
                // savePlaylist replaces this status with SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getPlaylist(), intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            } else if ((getPrefix() + "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so a CANCEL takes effect while the
        // worker is still busy with an earlier intent.
        if (intent != null && (getPrefix() + "action.CANCEL").equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still queued by super and later ignored by onHandleIntent; nothing
        // in this class resets cancelled, so later intents handled by this instance see it set.
        return super.onStartCommand(intent, flags, startId);
    }
}
