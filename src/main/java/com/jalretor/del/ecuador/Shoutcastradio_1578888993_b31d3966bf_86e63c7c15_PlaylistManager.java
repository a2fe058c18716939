/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every status change goes through setStatus, which
 * keeps a volatile field and a private SharedPreferences entry in step, so other components can
 * poll progress with readStatus and the isXxx helpers. The current playlist sits in a static
 * field. LOAD fills it, EXPAND reads it and replaces it with the expanded copy, and SAVE writes it
 * out, so EXPAND and SAVE depend on an earlier LOAD or setLoadedPlaylist. Cancellation is handled
 * in onStartCommand on the main thread, which flags the loader and expander that the worker thread
 * checks once loading or expanding returns.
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

public class Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager extends IntentService {
    /**
     * Action names and the broadcast names built from them share this prefix, which
     * getActionPrefix exposes.
     */
    static final String ACTIONS_STRING_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578888993_b31d3966bf_86e63c7c15.PlaylistManager.";
    static final String ACTION_CANCEL = ACTIONS_STRING_PREFIX + "action.CANCEL";
    static final String ACTION_EXPAND = ACTIONS_STRING_PREFIX + "action.EXPAND";
    static final String ACTION_LOAD = ACTIONS_STRING_PREFIX + "action.LOAD";
    static final String ACTION_SAVE = ACTIONS_STRING_PREFIX + "action.SAVE";
    /**
     * Broadcasts nest one level under the action prefix, so an outcome name never equals a request
     * action.
     */
    static final String BROADCAST_STRING_PREFIX = ACTIONS_STRING_PREFIX + "broadcast.";
    static final String BROADCAST_ERROR = BROADCAST_STRING_PREFIX + "ERROR";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_STRING_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_STRING_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_STRING_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_STRING_PREFIX + "PLAYLIST_SAVED";
    /**
     * Extra keys use a shorter namespace than the actions, so senders and receivers must use these
     * constants rather than building keys from the action prefix.
     */
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Set in onCreate; every broadcast helper relies on it being non-null.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     * Nothing resets it, so once it is set, any later LOAD or EXPAND this instance handles ends as
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The loader and expander fields hold the current worker objects so the main thread can cancel
     * them from onStartCommand or onDestroy.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives each service instance and is what EXPAND, SAVE and getLoadedPlaylist
     * read; it is set before the loaded or expanded broadcast goes out.
     */
    private static Playlist loadedPlaylist;
    private volatile Playlist.PlaylistLoader loader;
    private static final String STATUS_PREFS_KEY = "STATUS";
    private static final String STATUS_PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578888993_b31d3966bf_86e63c7c15.PlaylistManager";
    /**
     * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast send its
     * name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager() {
        super("Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check, since loadPlaylist rejects by age only when
     * the limit is positive; an intent without this extra gets the one-day default instead.
     */
    static Intent createLoadIntent(final Context context, final String playlistFileName) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTIONS_STRING_PREFIX;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers read the persisted status, not the field, so they work from any component and
     * report the last value written, even one left by an earlier instance.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Falls back to UNKNOWN when there is no preferences object or no stored key. Mode 0 is
     * MODE_PRIVATE. The stored text is an enum name written by saveStatus, which valueOf maps
     * back.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(STATUS_PREFS_NAME, 0);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS_PREFS_KEY)) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_PREFS_KEY, playlistStatus.name()));
        }
        return playlistStatus;
    }

    /**
     * Replaces the static playlist that EXPAND expands and SAVE writes.
     */
    static void setLoadedPlaylist(final Playlist loadedPlaylist) {
        Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale or throws. Stale and thrown cases
     * set STALE, NOT_FOUND or ERROR_LOADING. A cancelled loader leaves the status as the caller
     * set it; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        // This stays null, so each "loaded = playlist" below just means no result.
        final Playlist playlist = null;
        // Stored in the field before loading starts so a cancel from the main thread can mark it
        // while load runs.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            PlaylistStatus playlistStatus = null;
            try {
                // Captured before the load; the playlist's age is measured from this moment.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, fileName);
                Playlist loaded;
                // A cancelled loader yields null with the status untouched; onHandleIntent then
                // sets CANCELLED_LOADING.
                if (this.loader.isCancelled()) {
                    loaded = playlist;
                } else {
                    loaded = playlist;
                    if (!this.loader.hasFailed()) {
                        // Example: with the one-day default of 86400000 ms, a timestamp 90000000
                        // ms before the captured time gives an age of 90000000, which exceeds the
                        // limit, so STALE is set and null returned; with maxAgeMillis 0 the same
                        // playlist is accepted.
                        final long age = currentTimeMillis - this.loader.timestamp;
                        // a positive maximum age rejects playlists that are too old or dated in the future
                        if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                            this.setStatus(PlaylistStatus.STALE);
                            loaded = playlist;
                            return loaded;
                        }
                        // The playlist is built only once the age check passes, and FRESH is set
                        // right after.
                        loaded = this.loader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                return loaded;
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException and is caught first, so a
                // missing file reports NOT_FOUND rather than ERROR_LOADING.
                playlistStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException ex) {
                ex.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Both catch branches land here with a status chosen, which is persisted before null
            // is returned.
            this.setStatus(playlistStatus);
        }
        return null;
    }

    /**
     * Only a non-null playlist and a non-empty file name reach the write. Anything else, or an
     * IOException from save, falls through to ERROR_SAVING and an error broadcast. The playlist is
     * wrapped in a new PlaylistLoader, whose save does the writing.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Kept in the loader field, so a cancel from onStartCommand can still mark it;
            // onDestroy leaves it alone while the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, fileName);
                // SAVED is persisted before the broadcast so a receiver that polls readStatus
                // already sees it.
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // If fileName is null the error broadcast carries no file name; an empty one is still
        // added.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        // commit writes synchronously, so the status is stored before the caller goes on to
        // broadcast.
        final SharedPreferences sharedPreferences = this.getSharedPreferences(Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager.STATUS_PREFS_NAME, 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * Field first, then preferences; every status change in this class goes through here so both
     * copies agree.
     */
    private void setStatus(final PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.saveStatus(STATUS_PREFS_KEY, playlistStatus);
    }

    /**
     * EXTRA_STATUS comes from the current status field, so callers set the failing status before
     * calling; file name and playlist ID are added only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled, since onHandleIntent runs only after onCreate.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled unless a save is in progress, so a
        // save's loader is not touched; a pending or running expander is cancelled either way.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the worker thread, one intent at a time; each branch persists a starting status
        // first so pollers see the work as in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty file name fails at once without creating a loader.
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                } else {
                    final Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                    // Checked after loading returns. Any cancel flag wins over a result, so a
                    // playlist finished just before the cancel is discarded and CANCELLED_LOADING
                    // replaces FRESH. The expander check can also trip on an expander left
                    // cancelled by an earlier EXPAND in this instance.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // AudioService hears about the playlist before the loaded broadcast.
                            AudioService.onPlaylistLoaded(playlist);
                            // Stored before the broadcast so receivers calling getLoadedPlaylist
                            // see the new playlist.
                            Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager.loadedPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                            return;
                        }
                        return;
                    } else {
                        // With no cancel and no playlist, the status loadPlaylist left, such as
                        // STALE, NOT_FOUND or ERROR_LOADING, goes out in EXTRA_STATUS so receivers
                        // can tell why.
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Reads the static playlist from an earlier LOAD or setLoadedPlaylist; without one
                // the expand fails with ERROR_EXPANDING and no playlist ID.
                final Playlist loadedPlaylist = Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager.loadedPlaylist;
                if (loadedPlaylist != null) {
                    final String playlistId = loadedPlaylist.id;
                    // All four array IDs must be supplied; a missing extra reads as 0, which
                    // getStringArray cannot resolve.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    Playlist expandedPlaylist;
                    // A cancel received before this point ends the expand before any resources are
                    // read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, loadedPlaylist.id);
                        expandedPlaylist = null;
                        return;
                    } else if (loadedPlaylist == null) {
                        expandedPlaylist = null;
                    } else {
                        final Resources resources = this.getResources();
                        if (resources == null) {
                            expandedPlaylist = null;
                        } else {
                            // Held in the field so a cancel on the main thread can reach it while
                            // tracks are added; the loaded playlist's metadata is copied onto it
                            // before building.
                            this.expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander expander = this.expander;
                                expander.description = loadedPlaylist.description;
                                expander.artworkUrl = loadedPlaylist.artworkUrl;
                                expander.author = loadedPlaylist.author;
                                expander.options = loadedPlaylist.options;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        }
                    }
                    // Checked after build, so a cancel during expansion discards the built
                    // playlist.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. The expanded one
                        // replaces the static reference below.
                        AudioService.onPlaylistExpanded((expandedPlaylist));
                        if (expandedPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager.loadedPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // Saves only when EXTRA_SAVE_AFTER_EXPANDING is true and fileName is not
                        // the empty string. A null fileName passes that check, and savePlaylist
                        // then ends in ERROR_SAVING, which overwrites EXPANDED.
                        int saveAfterExpanding = 0;
                        if (!"".equals(fileName)) {
                            saveAfterExpanding = (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? 1 : 0);
                        }
                        if (saveAfterExpanding != 0) {
                            this.savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        // Reached when resources or the expander were unavailable, or build
                        // returned null.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself and writes the static playlist, so with no
                // playlist loaded or expanded the result is ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager.loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else {
                // CANCEL does its work in onStartCommand. It still arrives here because that
                // method passes it to super, and nothing more is done.
                ACTION_CANCEL.equals(action);
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while an
     * earlier intent is still being handled. The flagged loader and expander are then seen by the
     * worker's checks, and stopSelf asks the service to stop.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && Shoutcastradio_1578888993_b31d3966bf_86e63c7c15_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
