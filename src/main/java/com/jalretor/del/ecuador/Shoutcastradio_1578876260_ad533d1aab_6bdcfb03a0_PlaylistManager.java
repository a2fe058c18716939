/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeping the working playlist in the static currentPlaylist that other classes read through
 * getCurrentPlaylist. Each step writes a PlaylistStatus both to the volatile status field and to
 * private shared preferences, so readStatus and the isLoading, isSaving and isExpanding checks
 * work from any ContextWrapper. Results go out as local broadcasts, and loads and expands also
 * notify AudioService. An expand works on whatever currentPlaylist holds, so a load or
 * setCurrentPlaylist must come first. A cancel request is caught in onStartCommand before it is
 * queued.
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

public class Shoutcastradio_1578876260_ad533d1aab_6bdcfb03a0_PlaylistManager extends IntentService {

    /**
     * Names both the shared-preferences file that holds the status and the base of every action
     * string.
     */
    private static final String PREF_KEY =
            "com.jalretor.del.ecuador.Shoutcastradio_1578876260_ad533d1aab_6bdcfb03a0.PlaylistManager";
    private static final String PREF_ITEM_STATUS_KEY = "STATUS";

    private static final String ACTION_PREFIX = PREF_KEY + ".";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Outgoing broadcast actions, sent only through LocalBroadcastManager, so they reach receivers
     * in this process alone.
     */
    private static final String ACTION_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * FILENAME and PLAYLIST_ID travel on both requests and result broadcasts; STATUS carries a
     * PlaylistStatus name.
     */
    static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    static final String EXTRA_PLAYLIST_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Request-only extras, read in onHandleIntent: the resource ids and save flag for
     * ACTION_EXPAND, the max age for ACTION_LOAD.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Shared by every instance and by static callers; written on the worker thread after a load or
     * an expand, and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark these helpers
     * cancelled while the worker thread is using them.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set by a cancel request in onStartCommand and checked by the LOAD and EXPAND branches.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by updateStatus; broadcastError and the not-loaded
     * broadcast report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1578876260_ad533d1aab_6bdcfb03a0_PlaylistManager() {
        super("Shoutcastradio_1578876260_ad533d1aab_6bdcfb03a0_PlaylistManager"); // Used to name the
                                                                // worker thread
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    // ----------------------------------------
    // load
    // ----------------------------------------

    static Intent createLoadIntent(final Context context, final String filename) {
        // Explicit intent aimed at this service; the null data URI leaves only the action and
        // extras for onHandleIntent to read.
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578876260_ad533d1aab_6bdcfb03a0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns the playlist only when it is fresh. Returns null when the file is stale, missing or
     * unreadable, or when the loader is cancelled or failed. A cancelled load leaves the status
     * unchanged; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist p = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {

                // Taken before load runs, so the measured age does not include the time spent
                // reading the file.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);

                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    final long lastModified = playlistLoader.timestamp;
                    // Example: now 10,000 and timestamp 4,000 give age 6,000; with a max age of
                    // 5,000 the result is STALE and null, with 0 it is FRESH. A timestamp later
                    // than now gives a negative age, which counts as stale whenever a max age is
                    // set.
                    final long age = now - lastModified;
                    // Accept the stored playlist unless it is older than the max age
                    if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
                        p = playlistLoader.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    } else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }

    /**
     * Installs the playlist that a later ACTION_EXPAND or ACTION_SAVE will use.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    // ----------------------------------------
    // save
    // ----------------------------------------

    private void savePlaylist(final Playlist p, final String filename) {
        // saved stays false for a null playlist, a null or empty filename, or an IOException, and
        // each such case ends in ERROR_SAVING plus an error broadcast.
        boolean saved = false;
        if (p != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a cancel now acts on this save's loader; onDestroy
            // leaves it alone while status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(p);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

    }

    // -------------------------------------------

    private void updateStatus(final PlaylistStatus status) {
        // Every status change goes through here, so the field and the stored copy hold the same
        // value.
        this.status = status;
        storeStatus(PREF_ITEM_STATUS_KEY, status);
    }

    // -------------------------------------------

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    // -------------------------------------------

    private void storeStatus(final String key, final PlaylistStatus value) {

        // commit writes synchronously on the worker thread, so the stored status is in place
        // before the broadcast that follows each update.
        SharedPreferences prefs = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    // -------------------------------------------

    static PlaylistStatus readStatus(final ContextWrapper wrapper) {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_ITEM_STATUS_KEY)) {
            // valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
            // constant; the contains check means the default name is never used here.
            value = PlaylistStatus.valueOf(
                    prefs.getString(PREF_ITEM_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return value;
    }

    // -------------------------------------------

    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the current status field, so the caller must set the failure reason through
        // updateStatus first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper wrapper) {
        // True only while an expand is running, as last recorded in preferences.
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper wrapper) {
        PlaylistStatus s = readStatus(wrapper);
        // EXPANDING counts as loading too, so this is also true during an expand.
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper wrapper) {
        PlaylistStatus s = readStatus(wrapper);
        // EXPANDING counts as saving too, so this is also true during an expand.
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    // -------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, since every broadcast method uses it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    // -------------------------------------------

    @Override
    public void onDestroy() {
        // If we're saving a playlist, don't cancel.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
                && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            // Only flags the loader; the worker thread sees CANCELLED through isCancelled once
            // load returns.
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled whatever the status is.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    // -------------------------------------------

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            // -------------------------------------------
            if (ACTION_LOAD.equals(action)) {

                // Stored before validation, so even a rejected filename passes through LOADING
                // first.
                updateStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 86,400,000 ms default (one day) applies only when the extra is absent;
                // createLoadIntent always sets 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // For null, the error broadcast has no filename extra; for an empty string, it
                // carries the empty string.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist p = loadPlaylist(filename, maxAgeMillisecs);

                    // A cancel wins even when p is non-null. currentPlaylist and AudioService then
                    // stay unchanged.
                    if (cancelled
                            || (playlistLoader != null && playlistLoader.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (p != null) {
                        if (p != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);

                            // AudioService gets the playlist before currentPlaylist is replaced
                            // and before the loaded broadcast goes out.
                            AudioService.onPlaylistLoaded(p);

                            Shoutcastradio_1578876260_ad533d1aab_6bdcfb03a0_PlaylistManager.currentPlaylist = p;

                            i.putExtra(EXTRA_FILENAME, filename);

                            i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            localBroadcastManager.sendBroadcast(i);
                        }
                    } else {
                        Intent i = new Intent();
                        i.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Holds whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(i);
                    }
                }

                // ---------------------------------------
            } else {

                // ---------------------------------------
                if (ACTION_EXPAND.equals(action)) {

                    // Stored before any check, so the cancel and error exits below overwrite
                    // EXPANDING with their own status.
                    updateStatus(PlaylistStatus.EXPANDING);

                    Playlist p = null;
                    Playlist currentPlaylist = Shoutcastradio_1578876260_ad533d1aab_6bdcfb03a0_PlaylistManager.currentPlaylist;
                    // Kept outside the inner branches so the final error broadcast can still name
                    // the playlist when p is null.
                    String id = null;
                    if (currentPlaylist != null) {
                        id = currentPlaylist.id;
                        boolean saveAfterExpanding = false;

                        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                                0);
                        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                        final String filename = intent.getStringExtra(EXTRA_FILENAME);
                        // A null filename also passes this test; savePlaylist then rejects it and
                        // reports ERROR_SAVING.
                        if (!"".equals(filename)) {
                            saveAfterExpanding = intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);
                        }

                        // Early return: no expander is built, nothing is saved and currentPlaylist
                        // is unchanged.
                        if (cancelled) {
                            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, currentPlaylist.id);
                            return;
                        } else if (currentPlaylist != null) {
                            Resources r = getResources();
                            if (r != null) {
                                // The expander starts from the current playlist's id and title, so
                                // the built playlist keeps that id.
                                playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                        currentPlaylist.title);
                                if (playlistExpander != null) {

                                    // Resource ids default to 0 when an extra is missing;
                                    // getStringArray throws Resources.NotFoundException for an id
                                    // with no string-array resource.
                                    String[] files = r.getStringArray(filesResId);
                                    String[] titles = r.getStringArray(titlesResId);
                                    String[] descriptions = r.getStringArray(descriptionsResId);
                                    String[] trackTypes = r.getStringArray(trackTypesResId);

                                    // Copied across so the expanded playlist keeps the original
                                    // description, author and times.
                                    playlistExpander.description = currentPlaylist.description;
                                    playlistExpander.creationTime = currentPlaylist.creationTime;
                                    playlistExpander.author = currentPlaylist.author;
                                    playlistExpander.modificationTime = currentPlaylist.modificationTime;

                                    // addTracks returns the expander itself, so build runs on the
                                    // same object right after.
                                    p = playlistExpander
                                            .addTracks(files, titles, descriptions, trackTypes).build();

                                }
                            }
                        }

                        // Checked before p, so a cancel during expansion wins even when build
                        // returned a playlist.
                        if (playlistExpander != null && playlistExpander.isCancelled()) {
                            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, currentPlaylist.id);
                        } else if (p != null) {
                            updateStatus(PlaylistStatus.EXPANDED);
                            // Receives the expanded playlist. The static field is replaced with p
                            // just below.
                            AudioService.onPlaylistExpanded(p);
                            if (p != null) {
                                Intent i = new Intent();
                                i.setAction(ACTION_PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);

                                Shoutcastradio_1578876260_ad533d1aab_6bdcfb03a0_PlaylistManager.currentPlaylist = p;

                                i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                                localBroadcastManager.sendBroadcast(i);
                            }
                            // The save runs only after AudioService and currentPlaylist hold p,
                            // and it moves status to SAVING, then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(p, filename);
                            }
                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }

                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }

                    // ---------------------------------------
                } else {

                    if (ACTION_SAVE.equals(action)) {

                        // savePlaylist sets SAVING again; a null currentPlaylist ends in
                        // ERROR_SAVING.
                        updateStatus(PlaylistStatus.SAVING);

                        savePlaylist(Shoutcastradio_1578876260_ad533d1aab_6bdcfb03a0_PlaylistManager.currentPlaylist,
                                intent.getStringExtra(EXTRA_FILENAME));

                    } else {
                        if (ACTION_CANCEL.equals(action)) {
                            // Cancellation is handled in onStartCommand.
                        }
                    }
                }
            }
        }
    }

    // -------------------------------------------

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // --------------------------------------------
        // HANDLE THIS OUTSIDE OF THE SERVICE THREAD
        // --------------------------------------------
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Runs on the main thread before the intent is queued, so a cancel takes effect while
            // an earlier request is still being handled.
            cancelled = true;

            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Asks the system to destroy the service, which brings onDestroy and its own cancel
            // checks.
            stopSelf();
        }
        // The cancel intent is still passed on, so it is queued and reaches onHandleIntent, where
        // it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
