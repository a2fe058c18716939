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

public class Shoutcastradio_1579213953_9f81f57f6e_2027e90cc5_PlaylistManager extends IntentService {

    /**
     * Broadcast and action names are built on this prefix, so receivers must match the full
     * string.
     */
    private static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579213953_9f81f57f6e_2027e90cc5.PlaylistManager.";

    /**
     * Status is kept in this preferences file, not only in the field, so static readers and later
     * instances can see it.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579213953_9f81f57f6e_2027e90cc5.PlaylistManager";

    /**
     * Extra keys use a shorter prefix than actions and broadcasts; senders and receivers must use
     * these same constants.
     */
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

    private static final String STATUS = "STATUS";

    // Broadcasts, actions and extras used by the intent service.
    private static final String PLAYLIST_SAVED  = PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";

    private static final String ERROR = PREFIX + "broadcast.ERROR";

    private static final String PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /** This broadcast is sent when a playlist is expanded. */
    private static final String PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String ACTION_LOAD = PREFIX + "action.LOAD";

    private static final String ACTION_SAVE = PREFIX + "action.SAVE";

    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /** Source file name. For LOAD, SAVE and EXPAND actions. */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    /** Maximum age. LOAD action only. */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    /** URIs. Expand action only. */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    /** Names. Expand action only. */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    /** Descriptions. Expand action only. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /** Error status. */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * When true, the playlist will be saved after being expanded and after
     * being broadcasted. Expand action only.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANSION = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    // The playlist last loaded or expanded, shared by all instances.
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile Playlist.PlaylistLoader playlistIo;

    private volatile boolean cancelled;

    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1579213953_9f81f57f6e_2027e90cc5_PlaylistManager() {
        super(Shoutcastradio_1579213953_9f81f57f6e_2027e90cc5_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an Intent that can be used to tell the playlist manager service to load a playlist.
     * @param context which context to use
     * @param filename name of the playlist file
     * @return A fully formed intent that can be used to start the service.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit component, so only this service receives the action.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1579213953_9f81f57f6e_2027e90cc5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, so this intent loads the file
        // however old it is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Try to load a playlist file. Called in the worker thread.
     * @param filename file name, without path, where the playlist will be loaded from.
     * @param maxAge_mSecs optional, only used if positive; maximum age in milliseconds; if the
     *         playlist is older, it won't be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAge_mSecs) {
        // Kept in a field so onDestroy and a CANCEL intent can mark this loader cancelled while it
        // runs.
        playlistIo = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistIo != null) {
            try {
                // Check, and maybe fail.
                long now = System.currentTimeMillis();
                // may throw IOException
                playlistIo.load(this, filename);
                // If the loader was cancelled after opening, no status is set here and null is
                // returned; the caller decides what to report. A failed loader sets ERROR_LOADING.
                if (!playlistIo.isCancelled() && !playlistIo.hasFailed()) {
                    // Example: now = 100000 and timestamp = 40000 give age 60000, which passes a
                    // max age of 86400000 (one day). A negative age, a timestamp in the future, is
                    // treated as stale.
                    long age = now - playlistIo.timestamp;
                    if (maxAge_mSecs <= 0 || (age >= 0 && age <= maxAge_mSecs)) {
                        // Load. May throw IOException
                        playlist = playlistIo.getPlaylist(this);
                        // FRESH is the only status that means a playlist was returned.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistIo.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iox) {
                iox.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Read the playlist manager's status as last written to the shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // With no stored status, or no preferences, the result is UNKNOWN.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(STATUS)) {
            // The stored string must be a PlaylistStatus constant name, as written by writeStatus;
            // valueOf throws otherwise.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Manual setter for the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Try to save a playlist file. Called in the worker thread.
     * @param playlist a Playlist.
     * @param filename file name, without path, where the playlist should be saved.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        // A null playlist, or a null or empty filename, skips saving and is reported as
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before I/O so onDestroy leaves the loader running until the save ends.
            setStatus(PlaylistStatus.SAVING);
            playlistIo = new Playlist.PlaylistLoader(playlist);
            if (playlistIo != null) {
                try {
                    playlistIo.save(this, filename);// may throw IOException
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    success = true;
                } catch (IOException iox) {
                    iox.printStackTrace();
                }
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename may be null here; broadcastError then omits it.
            broadcastError(filename, null);
        }
    }

    /**
     * Return whether the playlist manager is busy expanding.
     * @param context a ContextWrapper for the manager.
     * @return true if the stored status is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        // These checks read the stored status, not the instance field, so they work without a
        // running service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return whether the playlist manager is busy either loading or expanding.
     * @param context a ContextWrapper for the manager.
     * @return true if the stored status is LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Return whether the playlist manager is busy either saving or expanding.
     * @param context a ContextWrapper for the manager.
     * @return true if the stored status is SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Return the playlist last loaded or expanded by the service, or null if there is none.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS carries the current status field, so setStatus must be called before this.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Save the current status, allowing to check it from any instance of this
     * service.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // commit() writes synchronously, so a following readStatus sees the new value.
        writeStatus(STATUS, status);
    }

    /**
     * Write a status to the shared preferences under the given key.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs =
                this.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Don't cancel the loader while saving.
        if (status != PlaylistStatus.SAVING && playlistIo != null && (playlistIo.isLoading() || playlistIo.isSaving())) {
            playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Expanding is OK to cancel.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                //****************************************************
                //*** LOAD                                         ***
                //***                                              ***
                //****************************************************
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                final long maxAge_mSecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);
                // A missing or empty filename is an error; no loader is created.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAge_mSecs);
                    // The cancel flag is checked after loading because a CANCEL intent is handled
                    // on the main thread while this call runs.
                    if (cancelled || (playlistIo != null && playlistIo.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcast);
                    } else if (playlist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        AudioService.onPlaylistLoaded(playlist);
                        // The current playlist is set before broadcasting.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                //****************************************************
                //*** EXPAND                                       ***
                //***                                              ***
                //****************************************************
                setStatus(PlaylistStatus.EXPANDING);
                // The source must come from an earlier LOAD or setCurrentPlaylist; without one,
                // expansion fails at once.
                final Playlist fromPlaylist = currentPlaylist;
                if (fromPlaylist != null) {
                    // Captured now because currentPlaylist is replaced by the expanded playlist
                    // further down.
                    String fromPlaylistID = fromPlaylist.id;
                    // All four resource IDs must be supplied; 0 is the default when an extra is
                    // missing.
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    Playlist playlist = null;
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename disables saving here; a null filename still reaches
                    // savePlaylist, which then reports ERROR_SAVING.
                    boolean saveAfterExpansion = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANSION, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, fromPlaylist.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(
                                    fromPlaylist.id, fromPlaylist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResID);
                                String[] titles = res.getStringArray(titlesResID);
                                String[] descriptions = res.getStringArray(descriptionsResID);
                                // Get entry types.
                                String[] entryTypes = res.getStringArray(trackTypesResID);
                                expander.author = fromPlaylist.author;
                                expander.genre = fromPlaylist.genre;
                                expander.description = fromPlaylist.description;
                                expander.comment = fromPlaylist.comment;
                                playlist = expander.
                                        addTracks(files, titles, descriptions, entryTypes).
                                        build();
                            }
                        }
                    }
                    // Cancellation is checked first, so a cancelled expander is never reported as
                    // a plain error.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, fromPlaylistID);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, fromPlaylistID);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist, not the source one.
                        AudioService.onPlaylistExpanded(playlist);
                        // Broadcast before saving.
                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is set before broadcasting.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                        // Saving runs after the EXPANDED broadcast and then sets status to SAVED
                        // or ERROR_SAVING, replacing EXPANDED.
                        if (saveAfterExpansion) {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                //****************************************************
                //*** SAVE                                         ***
                //***                                              ***
                //****************************************************
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist was last loaded or expanded; if there is none,
                // savePlaylist reports ERROR_SAVING.
                final Playlist playlist = Shoutcastradio_1579213953_9f81f57f6e_2027e90cc5_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling is handled here, since onHandleIntent() only runs queued
        // intents one after another on the worker thread.
        if (intent != null) {
            String action = intent.getAction();
            // This runs on the main thread as soon as the intent arrives, while the worker may
            // still be busy with an earlier intent.
            if (ACTION_CANCEL.equals(action)) {
                // Read by onHandleIntent after a load and before an expansion.
                cancelled = true;
                if (playlistIo != null) {
                    playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued here; onHandleIntent matches no branch for it and does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
