/*
 * Handles load, expand and save requests for one shared playlist, one intent at a time on the
 * IntentService worker thread, and reports each outcome through a local broadcast. Every step
 * records a PlaylistStatus both in the volatile field and in SharedPreferences, so the static
 * getStatus and is* helpers can answer from any context, even when no instance is running. Loading
 * or expanding successfully replaces the static currentPlaylist. EXPAND and SAVE then work on that
 * playlist, so a load or setCurrentPlaylist must come first. A CANCEL intent is caught in
 * onStartCommand, which marks the running loader and expander as cancelled and sets the cancelled
 * flag that the worker checks after each step.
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

public class Shoutcastradio_1578878998_bdb9566681_26593ad046_PlaylistManager extends IntentService {
    /**
     * The action and broadcast strings below all begin with this prefix; getActionPrefix exposes
     * it to other code.
     */
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager.";
    /**
     * Preferences file that holds the persisted status under STATUS_KEY. It is shared by the
     * service instance, which writes it, and by the static query methods, which read it.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager";
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578878998_bdb9566681_26593ad046.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys use a shorter prefix than the actions, so senders must use these exact strings.
     */
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String STATUS_KEY = "STATUS";
    /**
     * Static so that it outlives each service instance. It is written by a successful load, a
     * successful expansion or setCurrentPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while
     * onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and each save, and kept in a field so that CANCEL and onDestroy can
     * set its state to CANCELLED while it runs.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by CANCEL and never cleared in this class, so for the rest of this instance's life later
     * loads report CANCELLED_LOADING and later expands report CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1578878998_bdb9566681_26593ad046_PlaylistManager() {
        super("Shoutcastradio_1578878998_bdb9566681_26593ad046_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept a file of any age. An intent without this extra
     * gets the one-day default (86400000 ms) in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578878998_bdb9566681_26593ad046_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when it opened and is young enough; otherwise returns null. The
     * status is left LOADING when the loader reports cancelled, and set to STALE, NOT_FOUND or
     * ERROR_LOADING in the other cases.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        this.loader = new Playlist.PlaylistLoader();
        PlaylistStatus newStatus;
        if (this.loader != null) {
            try {
                // Taken before the load, so the age is measured from when loading started, not
                // from when it finished.
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    if (this.loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Example with a max age of 86400000: a timestamp 1000 ms before now gives FRESH,
                // while one two days old gives STALE. A timestamp later than now gives a negative
                // age, which is STALE unless the max age is 0 or less.
                long timeSinceLastWrite = now - this.loader.timestamp;
                if (maxAgeMilliSecs <= 0 || (timeSinceLastWrite >= 0 && timeSinceLastWrite <= maxAgeMilliSecs)) {
                    Playlist playlist = this.loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    return playlist;
                }
                setStatus(PlaylistStatus.STALE);
                return null;
            } catch (FileNotFoundException e) {
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(newStatus);
        }
        return null;
    }

    /**
     * Reads the persisted status, so the result reflects the last state written by any instance,
     * and UNKNOWN if none was ever written. The stored string must be a PlaylistStatus name, as
     * saveStatus writes, or valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        return (sp == null || !sp.contains(STATUS_KEY)) ? status : PlaylistStatus.valueOf(sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code supply the playlist that later EXPAND and SAVE requests will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the save and goes straight to ERROR_SAVING
     * plus an error broadcast. broadcastError then leaves out the filename extra when it is null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // While the status is SAVING, onDestroy does not mark the loader as cancelled.
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field is set before anything is broadcast, so broadcastError and the NOT_LOADED
        // broadcast carry the new status.
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, 0);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(key, status.name());
                // commit writes synchronously on the worker thread, so a getStatus call made after
                // setStatus returns sees the new value.
                ed.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        // Receivers tell the kind of failure apart by this status name, for example ERROR_LOADING
        // versus CANCELLED_LOADING.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Like the other is* helpers, this reads the persisted status rather than the instance field,
     * so it works without a running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled; every broadcast method depends on it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress (status SAVING) is left alone. Otherwise an active loader is marked
        // CANCELLED, and a pending or running expander is cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so observers see the
                // request start even when it fails at once.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                // Cancellation wins over the result: even a playlist that loaded successfully is
                // discarded if a cancel arrived. A cancelled expander left over from an earlier
                // EXPAND in this instance also counts.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        // AudioService receives the playlist before currentPlaylist is replaced
                        // and before the LOADED broadcast goes out.
                        AudioService.onPlaylistLoaded(playlist);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory("android.intent.category.DEFAULT");
                    // Carries the status loadPlaylist left behind.
                    broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is persisted before checking for a current playlist, so isExpanding
                // reports true even for a request that then fails with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // The intent must carry all four array resource ids. With the default 0,
                    // getStringArray throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; if the save flag is also set, savePlaylist
                    // then reports ERROR_SAVING.
                    boolean saveModifiedPlaylist = !"".equals(filename) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before addTracks and build run, so a CANCEL
                            // arriving during the expansion can reach it.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.expander != null) {
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander playlistExpander = this.expander;
                                // The new playlist keeps the current playlist's id, title,
                                // description, image, author and genre; only its tracks come from
                                // the resource arrays.
                                playlistExpander.description = playlist.description;
                                playlistExpander.imageUrl = playlist.imageUrl;
                                playlistExpander.author = playlist.author;
                                playlistExpander.genre = playlist.genre;
                                expandedPlaylist = playlistExpander.addTracks(filenames, titles, descriptions, trackTypes).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // Checked even when build returned a playlist, so a cancel during expansion
                    // discards the result and leaves currentPlaylist unchanged.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so the status then moves
                        // from EXPANDED to SAVING, and ends as SAVED or ERROR_SAVING.
                        if (saveModifiedPlaylist) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a current playlist there is nothing to expand, so the error
                    // broadcast carries no playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null currentPlaylist or a missing filename makes savePlaylist report
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else {
                // Cancelling is handled in onStartCommand.
                ACTION_CANCEL.equals(action);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // onDestroy then follows and repeats the cancellation checks for anything still
            // pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
