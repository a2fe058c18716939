/*
 * Loads, expands and saves one playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a local broadcast. onHandleIntent dispatches on the action.
 * LOAD reads a stored playlist through a PlaylistLoader and keeps it in the static loadedPlaylist.
 * EXPAND builds a new playlist from four string-array resources plus the loaded playlist's
 * metadata. SAVE writes loadedPlaylist to a file. Each status change goes through setStatus, which
 * mirrors it into private shared preferences so the static getStatus helpers can read it from
 * elsewhere. CANCEL takes effect in onStartCommand on the main thread, because a queued intent
 * would only run after the current one finishes.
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

public class Shoutcastradio_1578880297_a3073776b5_1a01bf5b57_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names share this prefix, while the EXTRA_ keys use a separate shorter
     * prefix; senders and receivers must use these exact strings.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578880297_a3073776b5_1a01bf5b57.PlaylistManager.";
    }

    /**
     * These values come from a method call, so they are not compile-time constants and cannot be
     * switch case labels; onHandleIntent compares them with equals instead.
     */
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * In-memory copy of the last status set by setStatus. broadcastError reads it for
     * EXTRA_STATUS, and onDestroy reads it on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    // A max age of 0 accepts the stored playlist whatever its age.
    static Intent createLoadIntent(Context context, String filename) {
        // The class argument makes this an explicit intent for this service.
        Intent intent = new Intent(
                ACTION_LOAD,
                null,
                context,
                Shoutcastradio_1578880297_a3073776b5_1a01bf5b57_PlaylistManager.class);
        intent.putExtra(
                EXTRA_FILENAME,
                filename);
        intent.putExtra(
                EXTRA_MAX_AGE_MILLISECS,
                0L);
        return intent;
    }

    /**
     * Static, so it outlives any one service instance between intents. EXPAND and SAVE both work
     * on whatever it holds, and setLoadedPlaylist lets other code replace it.
     */
    private static Playlist loadedPlaylist;
    /**
     * Set by onStartCommand on CANCEL and read by the LOAD and EXPAND branches; nothing here sets
     * it back to false for this instance.
     */
    private volatile boolean cancelled;

    /**
     * Returns null when the load is stale, missing, failing or cancelled. A cancelled load leaves
     * the status as the caller set it; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the load, so age is measured from the start of this
                // call.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // A max age of 0 or less skips the check. Example: with 86,400,000 ms (24 h),
                    // a timestamp 3,600,000 ms old gives FRESH and a playlist, while one
                    // 90,000,000 ms old gives STALE and null. A timestamp in the future gives a
                    // negative age, which is also STALE.
                    if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The same preferences file is written by saveStatus and read by the static getStatus, so the
     * name must match in both.
     */
    static private SharedPreferences getPreferences(ContextWrapper contextWrapper) {
        return contextWrapper.getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1578880297_a3073776b5_1a01bf5b57.PlaylistManager",
                Context.MODE_PRIVATE);
    }

    /**
     * Gives UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
     * for a stored string that is not a constant name; setStatus only stores name() values.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences p = getPreferences(contextWrapper);
        if (p != null && p.contains("STATUS")) {
            s = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return s;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Both status checks come from one preferences read, so they see the same value.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends at once with ERROR_SAVING and an error
     * broadcast, which carries no filename when it is null.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The field now holds a save loader, and onDestroy leaves it alone while status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader == null) {
                return;
            }
            try {
                if (false) {
                    throw new IOException();
                } else {
                    // On success the status becomes SAVED before the broadcast, so receivers
                    // calling getStatus see SAVED.
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Callers set the status before broadcasting, so receivers and broadcastError see the new
     * value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(
                EXTRA_FILENAME,
                filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * commit writes synchronously, which is acceptable here because it runs on the worker thread,
     * and the value is stored before the next broadcast goes out.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences p = getPreferences(this);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString(key, status.name());
                e.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS is the status field at send time, so each caller sets the specific error status
     * first. Filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(
                EXTRA_STATUS,
                status.name());
        if (filename != null) {
            broadcastIntent.putExtra(
                    EXTRA_FILENAME,
                    filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(
                    EXTRA_PLAYLIST_ID,
                    playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    public Shoutcastradio_1578880297_a3073776b5_1a01bf5b57_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Shoutcastradio_1578880297_a3073776b5_1a01bf5b57_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast below goes through this manager, so none can be sent before onCreate has
        // run. Only receivers registered with LocalBroadcastManager in this process get them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled by setting its state directly, except while
        // saving, so a save in progress finishes. The expander is cancelled through its own
        // method.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first, so isLoadingOrExpanding is already true while the file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the default is 86,400,000 ms (24 h); createLoadIntent
                // always puts 0, which accepts any age.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation outranks the result, so even a successful load reports
                    // CANCELLED_LOADING. The expander check reads whatever expander the last
                    // EXPAND left in the field.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        Intent broadcastIntent = new Intent();
                        // A null playlist here means STALE, NOT_FOUND or ERROR_LOADING, and
                        // EXTRA_STATUS tells receivers which one.
                        if (playlist == null) {
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(
                                    EXTRA_STATUS,
                                    status.name());
                            broadcastIntent.putExtra(
                                    EXTRA_FILENAME,
                                    filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        } else {
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // AudioService gets the playlist before loadedPlaylist is replaced and
                            // before the broadcast goes out.
                            AudioService.onPlaylistLoaded(playlist);
                            loadedPlaylist = playlist;
                            broadcastIntent.putExtra(
                                    EXTRA_FILENAME,
                                    filename);
                            broadcastIntent.putExtra(
                                    EXTRA_PLAYLIST_ID,
                                    playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A null or empty filename is reported as a load error without reading
                    // anything.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expanded = null;
                // EXPANDING is set even when nothing is loaded; the else branch then replaces it
                // with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist toExpand = loadedPlaylist;
                if (toExpand != null) {
                    final String playlistId = toExpand.id;
                    // A missing extra gives 0, which is not a valid resource id, so getStringArray
                    // below would throw Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty check. With the flag set, saveExpanded is
                    // true and savePlaylist later reports ERROR_SAVING after the EXPANDED
                    // broadcast.
                    final boolean saveExpanded = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // This check runs before any resources are read, and it returns without
                    // building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, toExpand.id);
                        return;
                    } else {
                        final Resources res = getResources();
                        if (res != null) {
                            // The new expander copies the loaded playlist's id, title,
                            // description, image URL, author and link, so the expanded playlist
                            // keeps its identity.
                            expander = new Playlist.PlaylistExpander(toExpand.id, toExpand.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.description = toExpand.description;
                                expander.imageUrl = toExpand.imageUrl;
                                expander.author = toExpand.author;
                                expander.link = toExpand.link;
                                expanded = expander.addTracks(files,
                                        titles,
                                        descriptions,
                                        trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander outranks a built result, and a null result without
                    // cancellation counts as ERROR_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // The order is status EXPANDED, then AudioService, then loadedPlaylist is
                        // replaced and the broadcast is sent, then the optional save. A receiver
                        // reading getStatus after the broadcast may therefore already see SAVING
                        // or SAVED.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = expanded;
                            broadcastIntent.putExtra(
                                    EXTRA_PLAYLIST_ID,
                                    expanded.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (saveExpanded) {
                            savePlaylist(expanded, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING when there is nothing loaded or
                // no filename.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives, ahead of the queue. That
        // lets CANCEL flag and stop the loader or expander that onHandleIntent is using right now.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }
}
