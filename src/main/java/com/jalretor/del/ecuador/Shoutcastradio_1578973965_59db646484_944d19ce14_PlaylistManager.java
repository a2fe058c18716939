/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * field and in shared preferences, so static helpers such as isLoading can read progress from
 * other components without a service instance. A LOAD reads a stored playlist into the static
 * currentPlaylist. An EXPAND builds a larger playlist from that current playlist plus string-array
 * resources and can then save it, and a SAVE writes the current playlist to a file. Cancel
 * requests are caught in onStartCommand, before queuing, so they can reach a loader or expander
 * that is still running.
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

public class Shoutcastradio_1578973965_59db646484_944d19ce14_PlaylistManager extends IntentService {
    /**
     * Each action and broadcast name is the shared prefix plus a suffix; getActionPrefix returns a
     * constant literal, so it can be called while these static fields initialize.
     */
    static final String LOAD_ACTION = getActionPrefix() + "action.LOAD";
    static final String EXPAND_ACTION = getActionPrefix() + "action.EXPAND";
    static final String SAVE_ACTION = getActionPrefix() + "action.SAVE";
    static final String CANCEL_ACTION = getActionPrefix() + "action.CANCEL";
    static final String PLAYLIST_LOADED_ACTION = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_NOT_LOADED_ACTION = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_EXPANDED_ACTION = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    static final String PLAYLIST_SAVED_ACTION = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    static final String ERROR_ACTION = getActionPrefix() + "broadcast.ERROR";
    private static final String STATUS_PREF = "STATUS";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Set in onCreate; every broadcast goes through it, so results are delivered only within this
     * app's process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so the playlist from one service instance outlives that instance and is what a later
     * EXPAND, a SAVE or a getCurrentPlaylist caller works on.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * once true it stays true for this service instance, so any LOAD or EXPAND handled afterwards
     * reports a cancel.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and onDestroy read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader of the current load or save, kept so onStartCommand and onDestroy can mark it
     * CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistLoader storage;
    /**
     * Expander of the current EXPAND, kept for the same cancel paths as storage.
     */
    private volatile Playlist.PlaylistExpander builder;

    public Shoutcastradio_1578973965_59db646484_944d19ce14_PlaylistManager() {
        super("Shoutcastradio_1578973965_59db646484_944d19ce14_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist skip the age check and accept a stored playlist however
     * old; a LOAD intent built without this extra gets the 86400000 ms default in onHandleIntent
     * instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(LOAD_ACTION, null, context, Shoutcastradio_1578973965_59db646484_944d19ce14_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the loader was cancelled or failed, the file is stale or missing, or
     * reading threw. After a cancel without an exception, status stays at LOADING; a failure sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        this.storage = new Playlist.PlaylistLoader();
        if (this.storage != null) {
            try {
                // Now is taken before load, so the age is measured from when the request started,
                // not from when reading finished.
                long currentTimeMillis = System.currentTimeMillis();
                this.storage.load(this, fileName);
                if (!(this.storage.isCancelled() || this.storage.hasFailed())) {
                    long readPlaylistTimestamp = currentTimeMillis - this.storage.timestamp;
                    // With maxAge 0 or less any age passes; otherwise the age must lie in
                    // 0..maxAge, e.g. a timestamp 1000 ms before now with maxAge 500 gives 1000 >
                    // 500 and STALE, and a timestamp in the future gives a negative age, also
                    // STALE.
                    if (maxAgeMillis <= 0 || (readPlaylistTimestamp >= 0 && readPlaylistTimestamp <= maxAgeMillis)) {
                        playlist = this.storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Static so activities can ask for progress without a service instance; it reads the same
     * preferences file putStatus writes. No file or no STATUS key gives UNKNOWN, and a stored
     * string that is not a PlaylistStatus constant name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus;
        PlaylistStatus playlistStatus2 = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578973965_59db646484_944d19ce14.PlaylistManager", 0);
        if (sharedPreferences == null || !sharedPreferences.contains(STATUS_PREF)) {
            playlistStatus = null;
        } else {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_PREF, playlistStatus2.name()));
        }
        return playlistStatus != null ? playlistStatus : playlistStatus2;
    }

    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578973965_59db646484_944d19ce14.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name ends in ERROR_SAVING and an error broadcast,
     * which carries the file name only when it is not null.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Storing the new loader in storage lets onStartCommand cancel it, while onDestroy does
        // not mark it cancelled as long as status is SAVING.
        this.storage = new Playlist.PlaylistLoader(playlist);
        if (this.storage == null) {
            return;
        }
        try {
            // Status becomes SAVED and PLAYLIST_SAVED is sent only when save returns without an
            // IOException.
            this.storage.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Status changes go through here so the field and the stored copy are updated together;
     * callers set status before broadcastError because that method copies this.status into the
     * broadcast.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatus(STATUS_PREF, playlistStatus);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_ACTION);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit is synchronous, so the status is written before the caller's next step runs.
     */
    private void putStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578973965_59db646484_944d19ce14.PlaylistManager", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * STATUS always carries the current status; FILENAME and PLAYLIST_ID are added only when not
     * null, so load errors carry a file name and expand errors a playlist id.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_ACTION);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so a screen waiting on either
     * sees an expand as busy.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On teardown the loader is marked cancelled unless a save is under way, and a running or
        // pending expander is cancelled.
        if (this.status != PlaylistStatus.SAVING && this.storage != null && (this.storage.isRunning() || this.storage.isPending())) {
            this.storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.builder != null && (this.builder.isRunning() || this.builder.isPending())) {
            this.builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread one intent at a time, so LOAD, EXPAND and
        // SAVE never overlap within one service instance.
        if (intent != null) {
            String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
                // LOADING is persisted first so isLoading reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // The default applies only when the extra is absent; createLoadIntent always sets
                // 0.
                long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                // A null or empty file name skips loading and falls through to ERROR_LOADING
                // below.
                if (!(fileName == null || "".equals(fileName))) {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
                    // A cancel wins over a result: if onStartCommand flagged a cancel or either
                    // worker is marked cancelled, the loaded playlist is dropped and status moves
                    // from LOADING to CANCELLED_LOADING.
                    if (this.cancelled || (this.storage != null && this.storage.isCancelled()) || (this.builder != null && this.builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(PLAYLIST_LOADED_ACTION);
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // The playlist becomes current before AudioService is told and the
                            // broadcast sent, so receivers calling getCurrentPlaylist get it.
                            currentPlaylist = loadedPlaylist;
                            AudioService.onPlaylistLoaded(loadedPlaylist);
                            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                            return;
                        }
                        return;
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The status here can be STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                }
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
            } else if (EXPAND_ACTION.equals(action)) {
                // EXPAND needs a current playlist from an earlier LOAD or setCurrentPlaylist;
                // without one it ends in ERROR_EXPANDING and an error broadcast with neither file
                // name nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.id;
                    // The four ids name string-array resources that are read below and passed
                    // together to addTracks.
                    int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    // Saving needs the extra set and a non-empty name; a missing (null) name
                    // passes this test, so savePlaylist then rejects it with ERROR_SAVING after
                    // the expand has succeeded.
                    boolean saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                    Playlist expandedPlaylist;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        expandedPlaylist = null;
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes id and title from the current playlist; the lines
                            // below copy description, artwork, author and website so the expanded
                            // playlist keeps them.
                            this.builder = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (this.builder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = this.builder;
                                expander.description = currentPlaylist.description;
                                expander.artwork = currentPlaylist.artwork;
                                expander.author = currentPlaylist.author;
                                expander.website = currentPlaylist.website;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // A builder cancelled by onStartCommand or onDestroy while addTracks ran turns
                    // any result into CANCELLED_EXPANDING.
                    if (this.builder == null || !this.builder.isCancelled()) {
                        if (expandedPlaylist != null) {
                            // Status is set to EXPANDED before the broadcast; with saving it then
                            // moves to SAVING and on to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                                expandedIntent.addCategory("android.intent.category.DEFAULT");
                                // The expanded playlist replaces the current one, so a later SAVE
                                // writes it.
                                Shoutcastradio_1578973965_59db646484_944d19ce14_PlaylistManager.currentPlaylist = expandedPlaylist;
                                expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                                this.broadcastManager.sendBroadcast(expandedIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, fileName);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if (SAVE_ACTION.equals(action)) {
                // SAVE writes whatever playlist is current from the last LOAD or EXPAND; with
                // none, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            } else if (CANCEL_ACTION.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        // Runs on the main thread before the intent is queued, so a cancel can reach work already
        // running on the worker thread. It flags the instance, marks the loader and expander
        // cancelled and asks the service to stop; the intent still goes to super and later reaches
        // onHandleIntent, where it does nothing.
        if (!(intent == null || !CANCEL_ACTION.equals(intent.getAction()))) {
            this.cancelled = true;
            if (this.storage != null) {
                this.storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.builder != null) {
                this.builder.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, i, i2);
    }
}
