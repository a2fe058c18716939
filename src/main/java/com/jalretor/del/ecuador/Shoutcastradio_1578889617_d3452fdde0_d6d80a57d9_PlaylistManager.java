/*
 * Runs playlist work on the IntentService worker thread: it loads a playlist file, expands the
 * shared playlist with tracks read from string-array resources, and saves a playlist back to a
 * file. Each request records its progress as a PlaylistStatus in the status field and in private
 * SharedPreferences, so the static is* and readStatus helpers can report it to other components
 * without a reference to the service. Results go out as local broadcasts carrying the status name,
 * filename or playlist id. A successful load or expansion replaces the static shared playlist and
 * notifies AudioService before its broadcast is sent. A cancel intent is acted on in
 * onStartCommand by flagging the current loader and expander.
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

public class Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9_PlaylistManager extends IntentService {
    public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager.action.SAVE";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String LOG_TAG = Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9_PlaylistManager.class.getSimpleName();
    private static final String STATUS_PREFS = "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager";
    private static final String STATUS_PREFS_KEY = "STATUS";
    /**
     * Process-wide playlist handed between requests: written after a successful load or expansion,
     * read by expand and save, and null until something sets it.
     */
    private static Playlist sharedPlaylist;
    /**
     * Set on the main thread by a cancel intent and read by onHandleIntent on the worker thread,
     * hence volatile; nothing here resets it, so once set it stays set for this service instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * The current expander and loader are kept so onStartCommand and onDestroy can cancel
     * whichever is in use; each new request replaces them.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * In-memory copy of the last status set, used for the STATUS extra of broadcasts; the
     * persisted copy is what the static readers see.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too, so callers waiting on a load also wait through an
     * expansion.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Busy means a save or an expansion is in progress; plain LOADING is not counted.
     */
    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the persisted status, or returns UNKNOWN when the preference file or key is absent, as
     * before any setStatus call.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS, 0);
        return (prefs != null && prefs.contains(STATUS_PREFS_KEY)) ? PlaylistStatus.valueOf(prefs.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name())) : result;
    }

    /**
     * Builds a load request with a maximum age of 0, which turns off the staleness check in
     * loadPlaylist, so a readable file is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Common prefix of every ACTION_ constant, usable to match this service's actions and
     * broadcasts; the EXTRA_ keys use a different prefix and do not match it.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9.PlaylistManager.";
    }

    public Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super(LOG_TAG);
    }

    /**
     * Runs on the worker thread, one intent at a time, and dispatches on the action; each branch
     * sets a starting status first, so readStatus reflects the work while it runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String filename;
            long maxAgeBeforeReloading;
            Playlist loadedPlaylist;
            Playlist sourcePlaylist;
            int filesResId;
            int titlesResId;
            boolean saveAfterExpanding;
            int trackTypesResId;
            int descriptionsResId;
            Playlist expandedPlaylist;
            Resources res;
            String playlistId;
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // An intent without this extra gets 86400000 ms, one day; createLoadIntent
                // supplies 0 instead.
                maxAgeBeforeReloading = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                // A missing or empty filename fails at once with ERROR_LOADING, before any loader
                // is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                loadedPlaylist = loadPlaylist(filename, maxAgeBeforeReloading);
                // Cancellation is checked after the load returns. loadPlaylist returns null for a
                // cancelled load without setting a status, so this branch is what records
                // CANCELLED_LOADING.
                if (this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled())
                        || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist != null) {
                    // The status stays FRESH, as set by loadPlaylist.
                    broadcastPlaylistFileLoaded(filename, loadedPlaylist);
                } else {
                    // The status extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                    Intent localIntent = new Intent();
                    localIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory("android.intent.category.DEFAULT");
                    localIntent.putExtra(EXTRA_STATUS, this.status.name());
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(localIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared playlist, so a load or setSharedPlaylist must have
                // supplied one first; otherwise control falls through to the error at the end of
                // this branch.
                sourcePlaylist = getSharedPlaylist();
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.id;
                    // Each of the four resource ids defaults to 0 when its extra is absent.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is requested only for a non-empty filename. A missing filename is not
                    // equal to the empty string, so the flag is still read, and savePlaylist then
                    // turns the null name into ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    expandedPlaylist = null;
                    // A cancel that arrived before the expansion started ends here and reports the
                    // source id.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        // Without resources, expandedPlaylist stays null and the request ends in
                        // ERROR_EXPANDING below.
                        res = getResources();
                        if (res != null) {
                            this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (this.playlistExpander != null) {
                                // Carry the source playlist's details over to the expanded playlist
                                this.playlistExpander.description = sourcePlaylist.description;
                                this.playlistExpander.artwork = sourcePlaylist.artwork;
                                this.playlistExpander.author = sourcePlaylist.author;
                                this.playlistExpander.website = sourcePlaylist.website;
                                expandedPlaylist = this.playlistExpander.addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId), res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId)).build();
                            }
                        }
                    }
                    // A cancel during addTracks or build takes precedence over any result that was
                    // produced.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (expandedPlaylist != null) {
                        broadcastPlaylistResourcesExpanded(sourcePlaylist, expandedPlaylist);
                        // Saving moves the status on from EXPANDED to SAVING, then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                        return;
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                // Reached only when there is no shared playlist, so the error broadcast carries
                // neither a filename nor an id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever shared playlist exists; savePlaylist turns a null playlist or
                // filename into ERROR_SAVING.
                savePlaylist(getSharedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Writes the playlist through a new loader kept in playlistLoader; while the status is SAVING,
     * onDestroy leaves that loader unmarked. Success sets SAVED and broadcasts the filename, and
     * an IOException is printed and reported as ERROR_SAVING with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;
        if (playlist == null || filename == null || "".equals(filename)) {
            error = true;
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader != null) {
                try {
                    this.playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here means the error lines below run only after an exception.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or hits an I/O error.
     * Only a fresh result reaches the caller.
     */
    private Playlist loadPlaylist(String filename, long maxAgeBeforeReloading) {
        Playlist result = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                // The start time is taken before loading, so time spent reading does not add to
                // the file's age.
                long loadStartTime = System.currentTimeMillis();
                this.playlistLoader.load(this, filename);
                // A cancelled load returns null with no status change, and onHandleIntent then
                // records CANCELLED_LOADING; a failed load is recorded here as ERROR_LOADING.
                if (this.playlistLoader.isCancelled() || this.playlistLoader.hasFailed()) {
                    if (this.playlistLoader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // A positive maximum age rejects playlist files that are too old or dated in the future
                long playlistAge = loadStartTime - this.playlistLoader.timestamp;
                if (maxAgeBeforeReloading > 0 && (playlistAge < 0 || playlistAge > maxAgeBeforeReloading)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                result = this.playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                return result;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method below sends through this in-process manager, so it must exist
        // before any intent is handled.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * When the service is destroyed, a loader that is loading or saving is marked CANCELLED unless
     * the status is SAVING, and a pending or running expander is cancelled, so work still on the
     * worker thread can see the cancel.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isLoading() || this.playlistLoader.isSaving())) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, ahead of the worker-thread queue, so a
     * cancel takes effect while another request is still running. The cancel intent is still
     * passed on and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keeps the in-memory and persisted status in step, so broadcasts and readStatus agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_PREFS_KEY, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(STATUS_PREFS, 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit() writes synchronously, so a readStatus call made after setStatus returns
                // sees the new value.
                prefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra is whatever setStatus recorded last, so each failure path sets its status
     * before calling this; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The shared playlist is replaced and AudioService is notified before the broadcast goes out,
     * so a receiver reading getSharedPlaylist sees the loaded playlist.
     */
    private void broadcastPlaylistFileLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
            intent.addCategory("android.intent.category.DEFAULT");
            setSharedPlaylist(playlist);
            AudioService.onPlaylistLoaded(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * EXPANDED is set and AudioService is notified before the null check; a null result skips only
     * the shared playlist swap and the broadcast.
     */
    private void broadcastPlaylistResourcesExpanded(Playlist sourcePlaylist, Playlist expandedPlaylist) {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if (expandedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory("android.intent.category.DEFAULT");
            setSharedPlaylist(expandedPlaylist);
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }
}
