/*
 * Loads, expands and saves playlists on the IntentService worker thread. Progress is reported in
 * two ways: by local broadcasts whose actions start with ACTION_PREFIX, and by a status name kept
 * in private SharedPreferences that the static query methods read. onHandleIntent picks its work
 * from the intent action. A load runs loadPlaylist. An expansion builds a new playlist from
 * string-array resources, seeded with the current playlist's metadata. A save writes the current
 * playlist. The static currentPlaylist is replaced after a successful load or expansion and is
 * shared with callers through the static getter and setter. A cancel intent is caught in
 * onStartCommand before it is queued, which flags the running loader or expander and stops the
 * service.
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
 * Asynchronous playlist loader
 */

public class Shoutcastradio_1578888894_36b32b770a_feb768a638_PlaylistManager extends IntentService {

    private static final String PACKAGE_NAME = "com.jalretor.del.ecuador";
    /**
     * The trailing dot lets broadcast actions be built by appending suffixes such as
     * "broadcast.ERROR". The same text without that dot names the SharedPreferences file.
     */
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578888894_36b32b770a_feb768a638.PlaylistManager.";
    private static final String STATUS = "STATUS";
    private static final String ERROR = "broadcast.ERROR";
    private static final String PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    private static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Static, so the playlist outlives this service instance, which is stopped when its queue
     * empties. Expand and save read it, and the static accessors expose it.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus. Error and not-loaded broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1578888894_36b32b770a_feb768a638_PlaylistManager() {
        super("Shoutcastradio_1578888894_36b32b770a_feb768a638_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which needs maxAge > 0. Any
     * saved playlist is then accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578888894_36b32b770a_feb768a638_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    @Override public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(Shoutcastradio_1578888894_36b32b770a_feb768a638_PlaylistManager.this);
    }

    @Override public void onDestroy() {
        // While saving, the loader wraps the playlist being written, so it is not flagged
        // cancelled here. An active expander is cancelled in every status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                /* load a playlist */
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms (24 hours) applies only when the extra is absent.
                // createLoadIntent always puts 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = null;
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result. A playlist that finished loading
                    // just before a cancel is therefore dropped, and an error is broadcast with
                    // status CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PREFIX + PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            AudioService.onPlaylistLoaded(playlist);
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                        return;
                    }
                    else {
                        // The result is null without cancellation, so the broadcast carries the
                        // status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PREFIX + PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                }
                else {
                    // Reached when the filename extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Taking one snapshot means a setCurrentPlaylist call during the expansion cannot
                // change which playlist the id and metadata come from.
                final Playlist source = currentPlaylist;
                String playlistId = null;
                Playlist expansion = null;
                if (source != null) {
                    playlistId = source.id;
                    // Each resource id defaults to 0 when its extra is missing. The four arrays
                    // are read and passed to addTracks together.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test. If the save flag is set,
                    // savePlaylist then gets null and reports ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    }
                    else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so onStartCommand or onDestroy can cancel it while
                            // addTracks and build run. The id and title come from the source.
                            expander = new Playlist.PlaylistExpander(source.id, source.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies the source's resource, source, category and type so the
                                // expansion keeps them when it replaces the source.
                                expander.resourceId = source.resourceId;
                                expander.source = source.source;
                                expander.category = source.category;
                                expander.type = source.type;
                                expansion = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build, so a cancelled expansion is not published even when
                    // build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    }
                    else if (expansion != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expansion, and runs before currentPlaylist is swapped.
                        AudioService.onPlaylistExpanded(expansion);
                        if (expansion != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PREFIX + PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expansion;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expansion.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the expanded broadcast. Receivers therefore get
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or a save error.
                        if (save)
                            savePlaylist(expansion, filename);
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // There is no current playlist to expand, so the error broadcast carries
                    // neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds when this intent is handled. savePlaylist
                // turns a null playlist or filename into ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // The cancel was already applied in onStartCommand when it arrived, so the queued
                // copy does nothing here.
                return;
            }
        }
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so a cancel takes effect without waiting
        // behind queued work. The cancelled flag is never reset. A later load or expand handled by
        // this same instance therefore ends as CANCELLED_LOADING or CANCELLED_EXPANDING.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        // The cancel intent is still passed on, so it is queued and reaches onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keeps the field, used in broadcasts, and the persisted value, read by the static queries, in
     * step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus value) {
        // The file name must match the one in loadStatus. commit writes synchronously, so the new
        // status is readable as soon as this returns.
        SharedPreferences preferences = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS)) {
            // valueOf would throw for a name that is not a PlaylistStatus constant. putStatus
            // stores only name() values under this key.
            result = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * The status is always included. The filename and playlist id are added only when they are
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_PREFIX + ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Assigned to the field before load so a cancel from the main thread can reach the loader
     * while it reads.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long loadStart = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Age is the load start time minus the saved timestamp. For example, with
                    // maxAge 86400000 and a timestamp 90000000 ms before the start, age exceeds
                    // maxAge, so the status becomes STALE and null is returned. A negative age,
                    // meaning the timestamp is after the start, is also stale.
                    long age = loadStart - loader.timestamp;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }
                    result = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field. onDestroy checks the SAVING status and skips flagging
            // this loader as cancelled while the save is in progress.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when the playlist or filename is invalid, or when save throws IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These checks read the persisted status, so any component can call them without a service
     * instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return loadStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    private void broadcastPlaylistSaved(String filename) {
        Intent saveIntent = new Intent();
        saveIntent.setAction(ACTION_PREFIX + PLAYLIST_SAVED);
        saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
        saveIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(saveIntent);
    }

}
