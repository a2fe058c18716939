/*
 * Runs playlist loading, expansion and saving as queued intents on an IntentService worker thread,
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus both in the
 * status field and in private shared preferences, so the static readStatus helpers can see
 * progress from other components. A successful load or expansion replaces the process-wide
 * currentPlaylist and tells AudioService. EXPAND and SAVE read currentPlaylist, so they need a
 * prior load or setCurrentPlaylist. CANCEL intents act in onStartCommand on the main thread: they
 * flag the worker and cancel the active loader or expander before the queued work checks them.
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

public class Shoutcastradio_1578951476_efea3dabca_75c6e8c03b_PlaylistManager extends IntentService {
    /**
     * Shared by every instance in the process; replaced after each successful load or expansion
     * and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread but read and cancelled from onStartCommand and onDestroy on the
     * main thread, hence volatile; each load or save replaces it.
     */
    private volatile Playlist.PlaylistLoader fileHandler;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this same
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by setStatus; broadcastError and the not-loaded
     * broadcast read it, so a status must be set before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Every ACTION_ and BROADCAST_ name starts with this prefix; extras use the separate
     * EXTRA_BASE.
     */
    private static final String ACTION_BASE = "com.jalretor.del.ecuador.Shoutcastradio_1578951476_efea3dabca_75c6e8c03b.PlaylistManager.";
    private static final String CLASS_NAME = Shoutcastradio_1578951476_efea3dabca_75c6e8c03b_PlaylistManager.class.getSimpleName();
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    private static final String EXTRA_BASE = "com.jalretor.del.ecuador.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    private static final String PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578951476_efea3dabca_75c6e8c03b.PlaylistManager";
    private static final String PREFERENCE_STATUS = "STATUS";
    /**
     * 24 h × 60 min × 60 s × 1000 ms; the max age used when a LOAD intent carries no max-age
     * extra.
     */
    private static final long ONE_DAY_IN_MILLISECONDS = 86400000L;

    public Shoutcastradio_1578951476_efea3dabca_75c6e8c03b_PlaylistManager() {
        super(CLASS_NAME);
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age loads.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578951476_efea3dabca_75c6e8c03b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or has an error. Only a
     * successful read sets FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        this.fileHandler = new Playlist.PlaylistLoader();

        if (fileHandler != null) {
            try {
                long now = System.currentTimeMillis();
                fileHandler.load(this, filename);
                // Only a load that was neither cancelled nor failed goes on to the age check; a
                // cancelled load that has not failed sets no status here, leaving LOADING for
                // onHandleIntent to turn into CANCELLED_LOADING.
                if (!fileHandler.isCancelled() && !fileHandler.hasFailed()) {
                    // Age is measured from the file's timestamp to the moment just before loading
                    // began; with a maxAge of 86400000, a file saved 90000000 ms earlier gives
                    // STALE, and a negative age (a timestamp in the future) is stale too.
                    long fileAge = now - fileHandler.timestamp;
                    if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileHandler.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileHandler.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                // There is no such playlist. Not a problem.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reports SAVING, then SAVED plus a saved broadcast; it reports ERROR_SAVING plus an error
     * broadcast when the playlist is null, the filename is null or empty, or save throws
     * IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Stays true unless save returns normally, so every early exit lands in the error branch.
        boolean error = true;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileHandler = new Playlist.PlaylistLoader(playlist);

            if (fileHandler != null) {
                try {
                    fileHandler.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    error = false;

                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Exposes the prefix shared by every action and broadcast name built here.
     */
    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These read the persisted status, not a live service, so they report the last value written
     * even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored; a stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // By default PlaylistStatus is UNKNOWN
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Read the value that was stored in shared preferences
        SharedPreferences shPref = contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if (shPref != null && shPref.contains(PREFERENCE_STATUS)) {
            status = PlaylistStatus.valueOf(shPref.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Updates the field and the preference together; readers in other components see only the
     * preference.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writePreference(PREFERENCE_STATUS, status);
    }

    private void writePreference(String name, PlaylistStatus value) {
        SharedPreferences shPref = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (shPref != null) {
            SharedPreferences.Editor editor = shPref.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                // commit writes synchronously, so a readStatus called right after returns the new
                // value.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the current status name, so callers set the failing status first; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this; onCreate runs before any onHandleIntent, so it is set
        // before the first broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // If the loader is busy doing something, cancel it
        if (status != PlaylistStatus.SAVING && fileHandler != null && (fileHandler.isLoading() || fileHandler.isSaving())) {
            // While status is SAVING the loader is left running; otherwise a loader that is
            // loading or saving is marked CANCELLED directly.
            fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // If PlaylistExpander is busy doing something, cancel it
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread, one queued intent at a time, so LOAD,
        // EXPAND and SAVE never overlap within an instance.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);

                // Extract the filename for this Intent
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means a one-day limit; createLoadIntent always passes 0 to
                // disable the check.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECONDS);

                // If filename is missing, there is nothing to do
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Only broadcast the result if nothing was cancelled
                    if (!cancelled && (this.fileHandler == null || !this.fileHandler.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {

                        // Reached only when neither this service, the loader nor an expander was
                        // cancelled; a loaded playlist becomes currentPlaylist before AudioService
                        // and receivers hear about it.
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // The status sent here tells why nothing loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING, or FRESH when the loader returned no playlist.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Covers a cancel flag set by onStartCommand as well as a loader or
                        // expander cancelled by onStartCommand or onDestroy.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Read once; every later step uses this local copy as the source playlist.
                Playlist unexpandedPlaylist = currentPlaylist;
                // Without a loaded playlist there is nothing to expand
                if (unexpandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = unexpandedPlaylist.id;
                // Each resource id defaults to 0 when its extra is absent.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the save-after-expanding extra and a non-empty filename; a null
                // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel received before expansion starts reports CANCELLED_EXPANDING without
                // touching resources.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, unexpandedPlaylist.id);
                    return;
                } else if (unexpandedPlaylist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        // The expander starts from the source playlist's id and title, then copies
                        // its type, image, description and author, so the expanded playlist keeps
                        // them.
                        this.expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);

                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            expander.type = unexpandedPlaylist.type;
                            expander.title = unexpandedPlaylist.title;
                            expander.imageUrl = unexpandedPlaylist.imageUrl;
                            expander.description = unexpandedPlaylist.description;
                            expander.author = unexpandedPlaylist.author;
                            playlist = expander.addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // Stop if the expansion was cancelled
                if (this.expander == null || !this.expander.isCancelled()) {
                    // Success makes the expanded playlist current, notifies AudioService and
                    // broadcasts its id, then saves it if requested, which moves the status on
                    // from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);
                        // broadcast the current playlist
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // A null result (no resources or no expander) reports ERROR_EXPANDING with
                        // the source playlist id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // The expander reports cancellation, set by onStartCommand or onDestroy.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; with none loaded, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Extract the filename for this Intent
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, while queued work may still be
        // running, so the worker sees the cancel mid-task.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (fileHandler != null) {
                // Cancel current loading or saving
                fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                // Cancel current expansion
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
