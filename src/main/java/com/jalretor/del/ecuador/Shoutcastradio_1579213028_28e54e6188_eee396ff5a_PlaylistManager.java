/*
 * Runs playlist work as an IntentService. Load, expand and save intents are handled one at a time
 * on the worker thread in onHandleIntent, while a cancel intent is caught earlier in
 * onStartCommand on the main thread so it can flag a loader or expander that is still working.
 * Loading reads a file through Playlist.PlaylistLoader, expanding builds a larger playlist from
 * currentPlaylist plus string-array resources, and saving writes a playlist out. Each status
 * change goes through setStatus, which keeps it in a field and in shared preferences, so the
 * static helpers can read it from other components. Outcomes are sent as local broadcasts, and a
 * loaded or expanded playlist becomes the static currentPlaylist.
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

public class Shoutcastradio_1579213028_28e54e6188_eee396ff5a_PlaylistManager extends IntentService {
    /**
     * Actions this service accepts; ACTION_CANCEL is acted on in onStartCommand, the other three
     * in onHandleIntent.
     */
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions for each outcome; BROADCAST_ERROR and BROADCAST_PLAYLIST_NOT_LOADED
     * carry the status name under EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys use a shorter prefix than the action strings, so they do not start with
     * getActionPrefix().
     */
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Shared-preferences file that holds the status under PREF_KEY_STATUS, so the status outlives
     * this service instance and getStatus can read it.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES = "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives a single service instance within the process. A successful load or
     * expand sets it, as does setCurrentPlaylist, and expand and save read it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the worker
     * thread, so these fields are volatile to make writes visible across both.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true here, so within one service instance every load or expand handled
     * after a cancel reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Set in onCreate; every broadcast helper depends on it.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1579213028_28e54e6188_eee396ff5a_PlaylistManager() {
        // Names the IntentService worker thread.
        super("Shoutcastradio_1579213028_28e54e6188_eee396ff5a_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted; an intent without this extra gets one day instead.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579213028_28e54e6188_eee396ff5a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on failure, cancellation or a stale file. For a stale, missing or unreadable
     * file, or a loader that reports failure, the status records the cause. If the loader was
     * cancelled, the status is left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Kept in the field so onStartCommand or onDestroy can mark it cancelled while load() is
        // running.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load() starts, so age is measured from the start of the request.
                long time = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        return null;
                    }
                    long age = time - loader.timestamp;
                    // A negative age means the file's timestamp lies after the request time and is
                    // treated as stale too. Example: maxAge 86400000 and a file written 90000000
                    // ms earlier gives STALE; with maxAge 0 neither test applies.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (IOException e) {
                // FileNotFoundException is an IOException subclass, so it is picked out here to
                // report NOT_FOUND; other I/O errors print a trace and report ERROR_LOADING.
                if (e instanceof FileNotFoundException) {
                    setStatus(PlaylistStatus.NOT_FOUND);
                } else {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        }
        return playlist;
    }

    /**
     * Reads preferences in private mode (0), so any ContextWrapper of the app sees the last status
     * setStatus wrote, even when no service is running; returns UNKNOWN if none was stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, 0);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            return PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return PlaylistStatus.UNKNOWN;
    }

    /**
     * Shared leading part of every ACTION_ and BROADCAST_ string in this class.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579213028_28e54e6188_eee396ff5a.PlaylistManager.";
    }

    /**
     * Sets the playlist that a later ACTION_SAVE or ACTION_EXPAND will work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast
     * without touching the loader; otherwise status goes SAVING, then SAVED with PLAYLIST_SAVED,
     * or ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field; while status is SAVING, onDestroy leaves this loader's state
        // alone, so a save keeps going.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field is updated first because broadcastError reads it; then the value is persisted for
     * getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String prefKey, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefKey, status.name());
                // commit writes synchronously, unlike apply, so the stored status is updated
                // before setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so callers call setStatus first, as each one here
     * does. The filename and id extras are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Counts EXPANDING as loading as well; isSavingOrExpanding below shares EXPANDING with it.
     */
    static boolean isLoading(ContextWrapper context) {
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
        // Obtained once here; the broadcast helpers later use it from the worker thread.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled unless a save is under way; a pending or
        // running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one queued intent at a time, so load, expand and save never
     * overlap. Each path ends by setting a final status and sending exactly one broadcast, except
     * a successful expand with save, which sends the expanded broadcast and then the save result.
     */
    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        Playlist expandedPlaylist = null;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // An empty or missing filename is rejected before any loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist newPlaylist = loadPlaylist(filename, maxAge);
                // After loading, cancellation is checked: the cancel flag or a cancelled loader
                // leads to CANCELLED_LOADING at the bottom, and an expander left cancelled by an
                // earlier intent leads to it just below.
                if (!cancelled && (loader == null || !loader.isCancelled())) {
                    if (expander == null || !expander.isCancelled()) {
                        if (newPlaylist != null) {
                            if (newPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // AudioService gets the playlist and currentPlaylist is set before
                                // the broadcast goes out, so receivers of PLAYLIST_LOADED already
                                // find it in place.
                                AudioService.onPlaylistLoaded(newPlaylist);
                                currentPlaylist = newPlaylist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                                return;
                            }
                            return;
                        }
                        // EXTRA_STATUS carries whatever status loadPlaylist left: STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                    // Reached when the expander field holds a cancelled expander.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Reached when the cancel flag is set or the loader was cancelled.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion starts from currentPlaylist; with none, status ends as ERROR_EXPANDING
                // and the error carries neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;
                    // A missing extra gives resource id 0, which getStringArray cannot resolve to
                    // an array.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag and a non-empty filename. A null filename
                    // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Catches a cancel that arrived before expansion began.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so a cancel can reach it during addTracks. It
                            // takes id and title here, then description, image URL, author and
                            // genre from the source below.
                            this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(trackTypesResId);
                                this.expander.description = sourcePlaylist.description;
                                this.expander.imageUrl = sourcePlaylist.imageUrl;
                                this.expander.author = sourcePlaylist.author;
                                this.expander.genre = sourcePlaylist.genre;
                                // The four arrays are passed in matching order: files, titles,
                                // descriptions, track types.
                                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // Tested before the result, so a cancelled expander reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, which currentPlaylist also
                        // becomes.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after the expanded broadcast, so status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when build returned null or getResources gave no Resources.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; a null currentPlaylist or a
                // missing filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while an
     * earlier intent is still running on the worker. The cancel intent is still passed to super
     * and queued, and onHandleIntent does nothing with it. stopSelf then lets onDestroy cancel any
     * work that remains.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The loader is cancelled by setting its state field directly; the expander is
                    // cancelled through its cancel method.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
