/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome through local broadcasts and a status persisted in private shared
 * preferences. onHandleIntent dispatches on the action: LOAD uses loadPlaylist, EXPAND builds a
 * new playlist from four string-array resources and the static currentPlaylist, and SAVE writes
 * currentPlaylist via savePlaylist, so EXPAND and SAVE need an earlier LOAD or setCurrentPlaylist.
 * CANCEL is caught in onStartCommand on the main thread, which flags the running loader or
 * expander for the worker thread to see. Every status change goes through setStatus, so the static
 * getStatus helpers can read it from any context.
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

/**
 * {@link IntentService} provides an easy way to do a certain kind of background work, without the need for
 * managing threads.
 */
public class Shoutcastradio_1579228317_7d94444b42_486a17fc28_PlaylistManager extends IntentService {
    private static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579228317_7d94444b42_486a17fc28.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579228317_7d94444b42_486a17fc28.PlaylistManager";

    // commands
    private static final String ACTION_LOAD   = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE   = PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    // extras
    private static final String EXTRA_FILENAME                         = EXTRA_PREFIX +"extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID                     = EXTRA_PREFIX +"extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID                    = EXTRA_PREFIX +"extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID              = EXTRA_PREFIX +"extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID               = EXTRA_PREFIX +"extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING             = EXTRA_PREFIX +"extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID                      = EXTRA_PREFIX +"extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS                = EXTRA_PREFIX +"extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS                           = EXTRA_PREFIX +"extra.STATUS";

    // broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED              = PREFIX +"broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED          = PREFIX +"broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED            = PREFIX +"broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED               = PREFIX +"broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR                        = PREFIX +"broadcast.ERROR";

    // preferences
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so the loaded or expanded playlist outlives each service instance (an IntentService
     * stops once its queue is empty) and is shared with callers through getCurrentPlaylist and
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last status passed to setStatus; volatile because onDestroy reads it
     * on the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set on the main thread by a CANCEL intent and read on the worker thread; once set it stays
     * set for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, which the platform runs before any onHandleIntent call, so the
     * broadcast helpers can rely on it.
     */
    private LocalBroadcastManager localBroadcast;

    public Shoutcastradio_1579228317_7d94444b42_486a17fc28_PlaylistManager() {
        super("Shoutcastradio_1579228317_7d94444b42_486a17fc28_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as no age limit; without
     * this extra onHandleIntent falls back to a one-day limit.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent i = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579228317_7d94444b42_486a17fc28_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, fileName);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0); // load playlist no matter what the age is
        return i;
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the file is
     * fresh enough; otherwise returns null with the status set to ERROR_LOADING, STALE or
     * NOT_FOUND, or left at LOADING when the loader was cancelled.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load so the time spent reading the file does not count toward its
                // age.
                long nowMillis = System.currentTimeMillis();
                loader.load(this, fileName);
                if (loader.isCancelled() || loader.hasFailed()) {
                    // loading was cancelled or failed
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long fileAgeMillis = nowMillis - loader.timestamp;
                    // file age cannot be negative and must be smaller than maxAgeMillis
                    if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE); // do not load the playlist if it is too old
                    } else { // fresh enough, or no age limit
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, so the not-loaded broadcast can tell it
                // apart from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted value rather than the instance field, so it works while no service
     * instance exists; returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a PlaylistLoader, moving the status to SAVED and broadcasting
     * PLAYLIST_SAVED on success; a null playlist, a null or empty name, or an IOException sets
     * ERROR_SAVING and sends the error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(fileName, null);
            return;
        } else {
            setStatus(PlaylistStatus.SAVING);
        }

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, fileName); // at this point the fileName must not be null or ""
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSavedBroadcast(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(fileName, null);
            }
        }
    }

    /**
     * Updates the field and shared preferences together, so the static getStatus queries and
     * sendErrorBroadcast, which reads the field, report the same value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    private void sendPlaylistSavedBroadcast(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        localBroadcast.sendBroadcast(intent);
    }

    /**
     * commit blocks until the value is written to storage, so the stored status is in place before
     * the caller goes on to broadcast.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name, so one ERROR action covers loading, expanding, saving and
     * cancellation failures; the file name and playlist id are added only when non-null.
     */
    private void sendErrorBroadcast(String fileName, String uid) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            intent.putExtra(EXTRA_FILENAME, fileName);
        if (uid != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, uid);
        localBroadcast.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus st = getStatus(contextWrapper);
        return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus st = getStatus(contextWrapper);
        return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcast = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so a save is not marked cancelled
        // when the service is destroyed; otherwise a pending or running loader or expander is
        // cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            String fname;
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                fname = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // An absent or empty file name fails at once with ERROR_LOADING, before any loader
                // is created.
                if (fname == null || "".equals(fname)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(fname, null);
                    return;
                }

                Playlist playlist = loadPlaylist(fname, maxAgeMillis);

                // Any cancellation source wins over the load result, so a playlist read just
                // before a CANCEL is dropped instead of being published.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // loading was cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(fname, null);
                } else if (playlist != null) {
                    // broadcast that the playlist is loaded successfully
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This runs after the check for cancellation and before
                        // currentPlaylist is assigned.
                        AudioService.onPlaylistLoaded(playlist);
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, fname);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcast.sendBroadcast(loadedIntent);
                    }
                } else {
                    // broadcast that the playlist is not loaded
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is STALE, NOT_FOUND or ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fname);
                    localBroadcast.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Resources resources = null;
                Playlist expandedPlaylist = null;
                // Local snapshot of the static field, so a concurrent setCurrentPlaylist cannot
                // swap the source playlist midway through the expansion.
                Playlist originalPlaylist = currentPlaylist;
                if (originalPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                String uid = originalPlaylist != null ? originalPlaylist.id : null;
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                fname = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after expanding needs the flag set and a name other than ""; a null name
                // still enables it, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fname) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, originalPlaylist != null ? originalPlaylist.id : null);
                    return;
                } else if ((originalPlaylist != null) && ((resources = getResources()) != null)) {
                    // The expander is seeded with the original id and title, and below with its
                    // creator, info, annotation and date, before the resource tracks are added and
                    // build produces the new playlist.
                    expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                    if (expander != null) {
                        String[] files         = resources.getStringArray(filesResId);
                        String[] titles        = resources.getStringArray(titlesResId);
                        String[] descriptions  = resources.getStringArray(descriptionsResId);
                        String[] types         = resources.getStringArray(trackTypesResId);
                        expander.creator     = originalPlaylist.creator;
                        expander.info        = originalPlaylist.info;
                        expander.annotation  = originalPlaylist.annotation;
                        expander.date        = originalPlaylist.date;
                        expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
                    }
                }
                // A cancel seen during expansion discards the result even if build returned one,
                // and reports CANCELLED_EXPANDING with the original id.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, uid);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    // broadcast that the playlist is expanded
                    if (expandedPlaylist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // From here on SAVE and any later EXPAND work on the expanded playlist,
                        // not the one loaded from the file.
                        currentPlaylist = expandedPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        localBroadcast.sendBroadcast(expandedIntent);
                    }
                    // The save starts only after EXPANDED has been broadcast, so the status then
                    // moves on to SAVING and then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, fname);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, uid);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                fname = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fname);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }
}
