/*
 * Loads, expands and saves a playlist on one background worker thread, one request at a time, and
 * reports each outcome as a local broadcast. The action of each intent picks the path in
 * onHandleIntent: loading goes through loadPlaylist, saving through savePlaylist, and expanding
 * builds a new playlist from the current one plus four string-array resources. The static
 * currentPlaylist holds the last loaded or expanded playlist, which EXPAND and SAVE read. Every
 * status change passes through setStatus, which also writes it to shared preferences, so the
 * static isLoading, isSaving and isExpanding helpers can read it from any component.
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

public class Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c_PlaylistManager extends IntentService {
    /**
     * In-memory copy of the persisted status. It is volatile because onDestroy reads it on the
     * main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives one service instance. A successful load, a successful expand or
     * setCurrentPlaylist sets it, and the EXPAND and SAVE paths read it.
     */
    private static Playlist currentPlaylist;

    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Actions and broadcasts share this prefix, which getActionPrefix exposes to receivers; extras
     * use the shorter EXTRA_PREFIX.
     */
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private static final long MILLISECS_PER_HOUR = 60 * 60 * 1000L;
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * The worker thread replaces these while onStartCommand and onDestroy on the main thread
     * cancel them, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    /**
     * The simple class name becomes the name of the IntentService worker thread.
     */
    public Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c_PlaylistManager() {
        super(Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds a LOAD request with a max age of 0, which makes loadPlaylist accept the file however
     * old it is, instead of the 24-hour default used when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the header cannot be used, the file is stale or missing, or reading fails.
     * If the loader reports cancelled, status is left as the caller set it; if it reports failed
     * without throwing, status becomes ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist;
        playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null) return playlist;

        try {
            // Taken before loading, so age is measured from the start of the load rather than its
            // end.
            long now = System.currentTimeMillis();

            loader.load(this, filename);

            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;

                // For example, with a max age of 86,400,000 ms (24 h) and a file stamped 7,200,000
                // ms before now, age is 7,200,000 and the playlist is FRESH; a timestamp in the
                // future gives a negative age and counts as STALE.
                if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException fnfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing is stored; otherwise the stored text is converted with valueOf,
     * matching the constant names saveStatus writes.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING with an error
     * broadcast. Otherwise status moves to SAVING, then to SAVED with a saved broadcast, or to
     * ERROR_SAVING if writing throws. loader is replaced with one that wraps the playlist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated before it is persisted, so a broadcastError that follows on the same
     * thread puts the new status in its broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent;

        broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences == null) return;

        editor = preferences.edit();
        if (editor != null) {
            editor.putString(key, status.name());
            // commit writes synchronously, so a readStatus right after setStatus returns sees the
            // new value.
            editor.commit();
        }
    }

    /**
     * The broadcast carries whatever status setStatus stored last, so callers set the error status
     * first; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent;

        broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, because an expand can be followed by a save of its result.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Broadcasts from this service go only to receivers in the same process; every broadcast
     * method relies on broadcastManager being set here, before any onHandleIntent call.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the worker thread for one queued intent at a time, so LOAD, EXPAND and SAVE never
     * overlap; an unrecognised action changes nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Falls back to 24 hours when the request carries no max age.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * MILLISECS_PER_HOUR);
            // Status is already LOADING here, so an empty or null filename goes LOADING then
            // ERROR_LOADING.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

            // Checked after loading. A cancel from onStartCommand either sets cancelled or marks
            // loader or expander, and any of these turns the outcome into CANCELLED_LOADING even
            // if a playlist was read.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Status here is STALE, NOT_FOUND or ERROR_LOADING.
            if (playlist == null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            } else {
                broadcastPlaylistLoaded(filename, playlist);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Read once into a local, so the rest of this branch works on one playlist even if
            // currentPlaylist is replaced meanwhile.
            Playlist fromPlaylist = currentPlaylist;
            String fromPlaylistId = null;

            if (fromPlaylist != null)
                fromPlaylistId = fromPlaylist.id;

            Playlist expandedPlaylist = null;

            // The four arrays named by these resource ids are passed to addTracks side by side.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving after the expand requires the flag and a filename that is not empty;
            // savePlaylist still rejects a null filename with ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            if (fromPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // A cancel that arrived before this point skips building altogether.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, fromPlaylist.id);
                return;
            } else {
                Resources resources = getResources();
                if (resources != null) {
                    expander = new Playlist.PlaylistExpander(fromPlaylist.id, fromPlaylist.title);
                    if (expander != null) {

                        String[] uris = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        // The new playlist keeps the current playlist's id, title, creator,
                        // annotation and image, and only its tracks come from the resource arrays.
                        expander.title = fromPlaylist.title;
                        expander.creator = fromPlaylist.creator;
                        expander.annotation = fromPlaylist.annotation;
                        expander.image = fromPlaylist.image;
                        expandedPlaylist = expander.addTracks(uris, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // The main thread can cancel the expander while addTracks runs; a cancel wins over any
            // playlist already built.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, fromPlaylistId);
                return;
            }

            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the expanded playlist. The broadcast after it makes it
                // currentPlaylist, and saving comes last, so status goes EXPANDED, SAVING, SAVED.
                com.jalretor.del.ecuador.AudioService.onPlaylistExpanded(expandedPlaylist);
                broadcastPlaylistExpanded(expandedPlaylist);
                if (saveAfterExpanding)
                    savePlaylist(expandedPlaylist, filename);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, fromPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is set here and again inside savePlaylist, which still rejects a null
            // currentPlaylist or a missing filename.
            setStatus(PlaylistStatus.SAVING);

            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    /**
     * Sends nothing for a null playlist. Otherwise the broadcast carries the filename and playlist
     * id and goes out after currentPlaylist is set, so receivers can read the playlist through
     * getCurrentPlaylist.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // AudioService is told before currentPlaylist is replaced.
            com.jalretor.del.ecuador.AudioService.onPlaylistLoaded(playlist);
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Sets currentPlaylist before broadcasting the playlist id, so receivers and a following SAVE
     * see the expanded playlist.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The loader is left alone while status is SAVING, so a save in progress is not marked
     * cancelled; a running or pending expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. This lets a CANCEL flag
     * the running loader and expander while the worker thread is still busy with them.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                stopSelf();
            }
        }

        // A CANCEL intent is also handed to super and queued, and it reaches onHandleIntent, where
        // it has no effect.
        return super.onStartCommand(intent, flags, startId);
    }

}
