/*
 * Runs load, expand and save requests for a playlist on the IntentService worker thread, one
 * intent at a time, and reports each outcome by local broadcast. Each step records a
 * PlaylistStatus both in a field and in private shared preferences, so the static isLoading,
 * isSaving and isExpanding helpers can answer from any context without a service instance. A
 * successful load or expand stores its result in the static lastPlaylist, which is the input to
 * the next expand or save, so a load or setLastPlaylist must come first. Cancel intents are acted
 * on in onStartCommand on the main thread, which sets a flag and cancels the current loader or
 * expander while the worker may still be busy.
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
 * PlaylistManager is an intent service that responds to action requests to
 * load, expand, and save a playlist. A playlist may be loaded, then expanded
 * and finally saved. PlaylistManager uses the output from PlaylistLoader as
 * the basis of the load and save operations.
 */
public class ShoutcastradioPlaylistManager
        extends IntentService {

    // Action requests used to kick off the service

    private static final String PACKAGE_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578879432_09cb2647fb_4f5b48add3.PlaylistManager.";
    /**
     * Name of the preferences file where putStatus stores the status under the key STATUS;
     * readStatus reads the same file, which keeps the two in step across processes' components.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578879432_09cb2647fb_4f5b48add3.PlaylistManager";
    /**
     * Extra keys are built from this prefix, not PACKAGE_PREFIX, so senders must use these
     * constants rather than rebuilding the names from the action prefix.
     */
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

    private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    /**
     * Only onStartCommand acts on this action; on the worker thread it is ignored.
     */
    private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

    // Broadcast actions

    private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX
            + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX
            + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX
            + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent for failed and cancelled operations, with EXTRA_STATUS holding the status name and,
     * when known, the filename or playlist id.
     */
    private static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

    // Extras used to kick off requests and to broadcast results

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
            + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
            + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
            + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
            + "extra.SAVE_AFTER_EXPANDING";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; used when a load intent has no max-age extra,
     * whereas createLoadIntent passes 0 to turn the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    private static final String STATUS = "STATUS";

    /**
     * Written on the worker thread but read or cancelled from onStartCommand and onDestroy on the
     * main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set from onStartCommand when a cancel intent arrives; load and expand handling check it
     * before reporting success.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value given to setStatus; broadcastError and the not-loaded broadcast send
     * its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Always the playlist resulting from the last successful operation
    private static Playlist lastPlaylist;

    // Creates the intent that loads a playlist file regardless of its age.

    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent aimed at this service; a max age of 0 makes loadPlaylist skip the stale
        // check, since that check only runs when maxAgeMs > 0.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                ShoutcastradioPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public ShoutcastradioPlaylistManager() {
        super("Shoutcastradio_1578879432_09cb2647fb_4f5b48add3_PlaylistManager"); // Name the worker
        // thread of the
        // service.
    }

    // Loads the playlist (not expanded) found in the file or returns
    // null. If the file is stale, it is not loaded. This is scheduled to
    // run in the background.

    private Playlist loadPlaylist(String filename, long maxAgeMs) {
        Playlist playlist = null;
        // A fresh loader per request, stored in the field so a cancel from onStartCommand or
        // onDestroy can reach it.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so age is measured from the request. Example:
                // maxAgeMs 86,400,000 and a timestamp 90,000,000 ms before now give age 90,000,000
                // > maxAgeMs, so STALE is set and null is returned; a timestamp in the future
                // gives a negative age and is also STALE.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // Only create the playlist if loading was neither cancelled nor failed
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Don't load the playlist if the file is too old
                    if (maxAgeMs > 0 && (age < 0 || age > maxAgeMs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * These helpers read the persisted status rather than the field; EXPANDING counts as
     * expanding, as loading, and also as saving.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Without the file or key the result stays UNKNOWN; stored values are always written with
        // status.name(), so valueOf can map them back.
        if (sp != null && sp.contains(STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }

    // Sets the playlist used by the next expand or save request

    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    // Saves the given playlist. Overwrites the existing
    // file. This is scheduled to run in the background.

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null or empty filename, or an IOException all fall through to
        // ERROR_SAVING and an error broadcast; only a completed save returns early.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // This loader wraps the given playlist for writing and goes into the shared field;
            // onDestroy leaves it alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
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
        // Notification of error saving
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field first, which broadcastError reads, then persists it for readStatus; so
     * every setStatus must come before the matching broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * commit() writes synchronously, so the new status is stored before the caller goes on to
     * broadcast or start the next step.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    // Always the playlist resulting from the last successful operation

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, since every broadcast path below depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader busy reading or writing is cancelled unless a save is under way, so a running
        // save is left to finish; an expander that has started or is running is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoading is true for the whole load, whatever the
                // outcome.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Don't send loaded notification if the request,
                    // the loader or the expander was cancelled
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        // Notify the UI thread that a playlist has been loaded
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // lastPlaylist changes only on a successful load, and before AudioService
                        // and the receivers hear of it, so getLastPlaylist already returns the new
                        // playlist when they do.
                        lastPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        i.putExtra(EXTRA_FILENAME, filename);
                        i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(i);
                    }
                    else {
                        // Notification of load error.
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(i);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on lastPlaylist; without a prior load or setLastPlaylist it ends
                // with ERROR_EXPANDING and an error broadcast with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = lastPlaylist;
                Playlist expandedPlaylist = null;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off the save whatever the extra says; a null
                    // filename still reads the extra, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfter = "".equals(filename) ? false : intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        // Expand the playlist with the entries of the resource arrays
                        Resources resources = getResources();
                        if (resources != null) {
                            // A new expander per request, held in the field so onStartCommand or
                            // onDestroy can cancel it mid-expansion.
                            expander = new Playlist.PlaylistExpander(playlist.id,
                                    playlist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Start from the entries of the loaded playlist
                                expander.files = playlist.files;
                                expander.descriptions = playlist.descriptions;
                                expander.titles = playlist.titles;
                                expander.trackTypes = playlist.trackTypes;
                                expandedPlaylist = expander.expand(files, titles, descriptions,
                                        trackTypes).getPlaylist();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even if a playlist came back.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // EXPANDED is stored before AudioService is told; a following save moves
                        // the status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // Notify the UI thread that a playlist has been expanded
                        if (expandedPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            lastPlaylist = expandedPlaylist;
                            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        // Expand from the load and save from the expanded
                        if (saveAfter) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVE writes lastPlaylist to the given file; a null lastPlaylist or filename ends
                // in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = lastPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancel requests are handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread for every start request, ahead of the worker; a cancel sets the
     * flag, cancels the current loader and expander, and stops the service. All intents still go
     * to super, which queues them for onHandleIntent, where ACTION_CANCEL does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests take effect at once, before the worker thread sees them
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
        return super.onStartCommand(intent, flags, startId);
    }
}
