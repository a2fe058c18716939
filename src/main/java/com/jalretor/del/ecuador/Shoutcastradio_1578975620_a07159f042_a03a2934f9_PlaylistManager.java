/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread,
 * choosing the job from the incoming intent's action string. Each job records its progress as a
 * PlaylistStatus, both in a volatile field and in shared preferences, so the static status queries
 * can read it from any ContextWrapper without binding to the service. Results go out as local
 * broadcasts carrying the filename, the playlist id or the status name. A loaded or expanded
 * playlist becomes the static currentPlaylist, which later expand and save jobs read, so those
 * jobs need an earlier load or a call to setCurrentPlaylist. Cancel intents are caught in
 * onStartCommand on the main thread, which flags the loader and expander that the worker thread is
 * using.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578975620_a07159f042_a03a2934f9_PlaylistManager extends IntentService {

    /**
     * Serves as the shared-preferences file name and as the root of every action and broadcast
     * name.
     */
    static final String PACKAGE = "com.jalretor.del.ecuador.Shoutcastradio_1578975620_a07159f042_a03a2934f9.PlaylistManager";

    private android.support.v4.content.LocalBroadcastManager broadcaster;

    public static final String ACTION_PREFIX = PACKAGE + ".";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Extras use a different prefix from actions, so senders and receivers must use these
     * constants rather than building the keys themselves.
     */
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String GENERIC_PREF_NAME = PACKAGE;
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives a single service instance and is shared with other
     * components through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes these fields while onDestroy and onStartCommand
     * read or change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    public Shoutcastradio_1578975620_a07159f042_a03a2934f9_PlaylistManager() {
        super(Shoutcastradio_1578975620_a07159f042_a03a2934f9_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 overrides the one-day default in onHandleIntent, and loadPlaylist treats it
     * as accepting a saved playlist of any age.
     */
    static Intent buildLoadIntent(Context context, String pathname) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578975620_a07159f042_a03a2934f9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, pathname);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. If the
     * loader is cancelled, no status is set here, so the caller's LOADING stays in place; if it
     * failed without throwing, the status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String srcPath, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load runs, so the age is measured from when the request
                // started. For example, with maxAgeMillis 86400000 and a loader timestamp 90000000
                // ms earlier, the age exceeds the limit and the result is STALE with null
                // returned. A negative age, where the timestamp is later than postTime, is also
                // treated as stale when the max age is positive.
                long postTime = System.currentTimeMillis();
                loader.load(this, srcPath);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long age = postTime - loader.timestamp;
                    // A non-positive max age accepts any saved playlist
                    if (!(maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // The playlist is built only after the freshness check passes, so a stale file
                    // never becomes the current playlist.
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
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
     * Reads the persisted status, so the result can come from an earlier service instance. Mode 0
     * is MODE_PRIVATE. Enum.valueOf throws IllegalArgumentException if the stored string is not a
     * PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(GENERIC_PREF_NAME, 0);
        if (pref != null && pref.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(pref.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Wraps the playlist in a new loader stored in the shared field, which replaces any earlier
     * loader. A null playlist, or a null or empty path, sets ERROR_SAVING and sends an error
     * broadcast without writing anything.
     */
    private void savePlaylist(Playlist playlist, String outputPath) {
        if (playlist == null || outputPath == null || "".equals(outputPath)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outputPath, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, outputPath);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(outputPath);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(outputPath, null);
            }
        }
    }

    /**
     * Keeps the in-memory status and the preference copy in step. commit writes synchronously, so
     * a static status query made right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatusPref(PREF_KEY_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent local = new Intent();
        local.setAction(BROADCAST_PLAYLIST_SAVED);
        local.addCategory(Intent.CATEGORY_DEFAULT);
        local.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(local);
    }

    private void saveStatusPref(String key, PlaylistStatus value) {
        SharedPreferences pref = getSharedPreferences(GENERIC_PREF_NAME, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which stage failed, for example
     * ERROR_SAVING or CANCELLED_EXPANDING. The filename and id are added only when they are not
     * null.
     */
    private void broadcastError(String filename, String id) {
        Intent local = new Intent();
        local.setAction(BROADCAST_ERROR);
        local.addCategory(Intent.CATEGORY_DEFAULT);
        local.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            local.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            local.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcaster.sendBroadcast(local);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Both helpers depend on the persisted value, so they report true for as long as the last
     * write left LOADING, SAVING or EXPANDING in preferences.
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
        // Every broadcast method uses this, so it must be set up before any intent is handled.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, so only a load in progress is marked
        // cancelled when the service is destroyed. A pending or running expander is always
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
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the path is checked, so isLoadingOrExpanding reports
                // true for the whole job.
                setStatus(PlaylistStatus.LOADING);
                String srcPathname = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (srcPathname == null || "".equals(srcPathname)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(srcPathname, null);
                    return;
                }
                Playlist playlist = loadPlaylist(srcPathname, maxAge);
                // Cancellation takes priority over a successful load, so a playlist that was read
                // is dropped and CANCELLED_LOADING is reported. The expander checked here can be
                // one left over from an earlier expand job. The cancelled flag is never cleared,
                // so it stays set for the rest of this instance.
                if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(srcPathname, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent local = new Intent();
                        local.setAction(BROADCAST_PLAYLIST_LOADED);
                        local.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before AudioService and the broadcast
                        // receivers are told, so they see the new playlist through
                        // getCurrentPlaylist.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        local.putExtra(EXTRA_FILENAME, srcPathname);
                        local.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(local);
                    }
                } else {
                    Intent local = new Intent();
                    local.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    local.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status set inside loadPlaylist, such as STALE, NOT_FOUND or
                    // ERROR_LOADING, tells receivers why no playlist came back.
                    local.putExtra(EXTRA_STATUS, status.name());
                    local.putExtra(EXTRA_FILENAME, srcPathname);
                    broadcaster.sendBroadcast(local);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                boolean autosave = false;

                // The static playlist is read only once, so a setCurrentPlaylist call made during
                // expansion does not change the source playlist.
                Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = playlist.id;

                // All four resource ids default to 0. Callers must supply real ids, because
                // getStringArray throws Resources.NotFoundException for id 0.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                        0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                        0);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Autosave needs both the flag and a non-empty filename. A null filename still
                // passes this check and is then rejected by savePlaylist with ERROR_SAVING.
                if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                        false)) {
                        autosave = true;
                }
                // The cancel check comes before any resources are read, so a cancelled service
                // does no expansion work.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The new expander takes its id and title from the source playlist and
                        // copies its info, extras, details and options, so the expanded playlist
                        // keeps that metadata. Only the tracks come from the resource arrays.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            expander.info = playlist.info;
                            expander.extras = playlist.extras;
                            expander.details = playlist.details;
                            expander.options = playlist.options;
                            expandedPlaylist = expander.addTracks(files, titles, descriptions,
                                    trackTypes).build();
                        }
                    }
                }
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    // EXPANDED is set and AudioService is told before the broadcast. If autosave
                    // runs afterwards, it moves the status on to SAVING and then to SAVED or
                    // ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        Intent local = new Intent();
                        local.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        local.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        local.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcaster.sendBroadcast(local);
                    }

                    if (autosave) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current at this moment. If nothing has been loaded,
                // expanded or set, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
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
        return super.onStartCommand(intent, flags, startId);
    }
}
