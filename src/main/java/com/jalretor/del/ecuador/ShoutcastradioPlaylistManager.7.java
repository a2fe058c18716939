package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads, expands and saves playlists and
 * reports the results through local broadcasts. The current status
 * is kept in shared preferences so that it can be read by other
 * components.
 */
public class ShoutcastradioPlaylistManager extends IntentService {
    
    /**
     * Static, so the playlist outlives this service instance and is shared by LOAD, EXPAND and
     * SAVE intents that arrive later in the same process.
     */
    private static Playlist sharedPlaylist = null;
    
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the IntentService worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private volatile Playlist.PlaylistLoader fileLoader = null;
    
    private volatile Playlist.PlaylistExpander expander = null;
    
    /**
     * Set only in onStartCommand and never cleared in this instance, so every later step of the
     * current run sees the cancellation.
     */
    private volatile boolean cancelled = false;
    
    private android.support.v4.content.LocalBroadcastManager broadcastManager = null;
    
    /**
     * Constructor
     */
    public ShoutcastradioPlaylistManager() {
        // IntentService uses this string as the name of its worker thread.
        super("Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6_PlaylistManager");
    }
    
    /**
     * Creates and returns a new intent having the parameters
     * needed to load the specified playlist file in this
     * playlist manager class. All intents created using this
     * method have the load action.
     *
     * @param context the context bound to this playlist
     *   manager
     *
     * @param playlistResourceName the file name of the playlist
     *   to load
     *
     * @return an intent having the parameters needed to load
     *   the playlist asynchronously and with a (millisecs)
     *   maximum age of zero (indefinite)
     */
    static Intent createLoadIntent(Context context, String playlistResourceName) {
        Intent intent = new Intent(
          "com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.action.LOAD", null,
            context, ShoutcastradioPlaylistManager.class);
        intent.putExtra(
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistResourceName);
        // A maximum age of 0 turns the age check off; without this extra, onHandleIntent falls
        // back to 24 hours.
        intent.putExtra(
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * Loads the specified playlist file.
     *
     * @param playlistFileName the name of the file from which to
     *   load the playlist data
     *
     * @param maxAgeMillis the maximum age allowed for the
     *   file, in milliseconds; can be zero, which means
     *   indefinite 
     *
     * @return the loaded playlist, or null if it was not loaded
     */
    private Playlist loadPlaylist(
            String playlistFileName,
            long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        fileLoader = new Playlist.PlaylistLoader();
        if (fileLoader != null) {
            try {
                /* Record the current time */
                long now = System.currentTimeMillis();
                fileLoader.load(this, playlistFileName);
                /* Continue only if loading was neither cancelled
                   nor failed */
                if (!fileLoader.isCancelled() && !fileLoader.hasError()) {
                    long fileAge = now - fileLoader.timestamp;
                    /* If the file age exceeds the maximum
                       allowed age, then return null
                       instead of parsing the file */
                    if ((maxAgeMillis > 0L) && ((fileAge < 0L)
                            || (fileAge > maxAgeMillis))) {
                        // Null is returned here, so onHandleIntent sends PLAYLIST_NOT_LOADED with
                        // status STALE.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = fileLoader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileLoader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }
    
    /**
     * Returns the playlist status stored in the shared
     * preferences of the specified context
     *
     * @param context the context whose preferences are read
     *
     * @return the stored status, or UNKNOWN if none is stored
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This group name must match the one in saveStatus, or the status is never found.
        final String SHARED_PREFERENCES_GROUP =
            "com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager";
        SharedPreferences sharedPreferences = context.getSharedPreferences(
            SHARED_PREFERENCES_GROUP, 0);
        if ((sharedPreferences != null ) && (sharedPreferences.contains("STATUS"))) {
            // saveStatus only ever writes enum names, so valueOf gets a constant name.
            status = PlaylistStatus.valueOf(
                sharedPreferences.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * Returns the prefix of the actions used by this class.
     *
     * @return the action prefix, ending with a period
     */
    public static String getActionPrefix() {
        // Every action and broadcast string in this class begins with this prefix.
        return "com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6" +
            ".PlaylistManager" + ".";
    }
    
    /**
     * Sets the shared playlist.
     *
     * @param playlist the playlist to share
     */
    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }
    
    /**
     * Saves the specified playlist to the specified file.
     *
     * @param playlist the playlist to save, hopefully not null
     * @param playlistFileName the file to which to save the
     *   playlist
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        // A null or empty file name, or a null playlist, sends no SAVING status; ERROR_SAVING is
        // broadcast, with no file name extra when the name is null.
        if ((playlist == null) || (playlistFileName == null) ||
                "".equals(playlistFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
        } else {
            // While the status is SAVING, onDestroy leaves the loader uncancelled, so a save in
            // progress is allowed to finish.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the load loader, so a later cancel or onDestroy acts on this saver.
            fileLoader = new Playlist.PlaylistLoader(playlist);
            if (fileLoader != null) {
                try {
                    fileLoader.save(this, playlistFileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(playlistFileName);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFileName, null);
                }
            }
        }
    }
    
    /**
     * Sets the status of playlist management operations and
     * saves it in a persisted shared preference so that
     * other components can check it.
     *
     * @param status the status to set
     */
    private void setStatus(PlaylistStatus status) {
        // broadcastError reads this field, so every caller sets the status before broadcasting.
        this.status = status;
        saveStatus("STATUS", status);
    }
    
    /**
     * Broadcasts the PlaylistManager.broadcast.PLAYLIST_SAVED
     * message when a playlist is saved successfully. When
     * broadcasting for saving failures, use the
     * broadcastError(String, String) method instead.
     *
     * @param playlistFileName the name of the file to which
     *   the playlist was saved
     */
    private void broadcastPlaylistSaved(String playlistFileName) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(
            "com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.broadcast.PLAYLIST_SAVED");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistFileName);
        broadcastManager.sendBroadcast(resultIntent);
    }
    
    /**
     * Saves the specified status value using the specified key.
     *
     * @param key the unique key for storing the value
     * @param status the status to be saved
     */
    private void saveStatus(String key, PlaylistStatus status) {
        final String SHARED_PREFERENCES_GROUP =
            "com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager";
        SharedPreferences sharedPreferences = getSharedPreferences(
            SHARED_PREFERENCES_GROUP, 0);
        if (sharedPreferences != null ) {
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString(key, status.name());
                // commit() writes synchronously, so readStatus in other components sees the new
                // value once setStatus returns.
                preferencesEditor.commit();
            }
        }
    }
    
    /**
     * Broadcasts the PlaylistManager.broadcast.ERROR message
     * together with the current status.
     *
     * @param playlistFileName the name of the playlist file of
     *   concern; can be null
     * @param playlistId the ID of the playlist of concern; can
     *   be null
     */
    private void broadcastError(String playlistFileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(
            "com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the most recent setStatus value, which is the reason for the error.
        errorIntent.putExtra(
            "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (playlistFileName != null) {
            errorIntent.putExtra(
                "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
                playlistFileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra(
                "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }
    
    /**
     * Returns the shared playlist
     *
     * @return the shared playlist, or null if none is set
     */
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }
    
    /**
     * Returns true if the stored status is EXPANDING.
     *
     * @param context the context whose status is checked
     *
     * @return whether playlist expansion is in progress
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the stored value, which persists after the service stops; a run that ends without
        // a final setStatus leaves LOADING or EXPANDING stored.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Returns true if the stored status is LOADING or
     * EXPANDING.
     *
     * @param context the context whose status is checked
     *
     * @return whether playlist loading or expansion is in
     *   progress
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * Returns true if the stored status is SAVING or
     * EXPANDING.
     *
     * @param context the context whose status is checked
     *
     * @return whether playlist saving or expansion is in
     *   progress
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * Obtains the local broadcast manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast in onHandleIntent uses this, so it must be set before any intent is
        // handled.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Called when the service stops; cancels unfinished work
     */
    @Override
    public void onDestroy() {
        // A save in progress is not cancelled here; only a loader that is still loading or saving
        // is marked CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (fileLoader != null)) {
            if (fileLoader.isLoading() || fileLoader.isSaving()) {
                fileLoader.state =
                    Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Handles intents as in
     * {@link IntentService#onHandleIntent(Intent)}.
     *
     * Load: load a playlist file
     *
     * Expand: expand the shared playlist from resource arrays
     *
     * Save: save the shared playlist to a file
     *
     * Cancel: handled in onStartCommand
     *
     * @param intent the intent, whose action determines the
     *   operation
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String playlistFileName = intent.getStringExtra(
                    "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // The 24-hour default applies only when the extra is missing; createLoadIntent
                // always passes 0.
                long milliseconds = intent.getLongExtra(
                    "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L); /* 86400000L is 24 hours in
                                     milliseconds */
                Playlist playlist = null;
                if ((playlistFileName == null) ||
                        "".equals(playlistFileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                } else {
                    playlist = loadPlaylist(playlistFileName,
                        milliseconds);
                    // Checked after loading because a cancel can arrive on the main thread during
                    // the load. Cancellation wins over a loaded playlist, which is then dropped.
                    if (cancelled ||
                            ((fileLoader != null) &&
                            fileLoader.isCancelled()) ||
                            ((expander != null) &&
                            expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(
                                "com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // AudioService is told before the shared playlist is replaced.
                            AudioService.onPlaylistLoaded(playlist);
                            // The shared playlist is replaced before the broadcast, so receivers
                            // calling getSharedPlaylist get this playlist.
                            setSharedPlaylist(playlist);
                            resultIntent.putExtra(
                                "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
                                playlistFileName);
                            resultIntent.putExtra(
                                "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.id);
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                    } else {
                        // The status already gives the reason (STALE, NOT_FOUND or ERROR_LOADING).
                        Intent errorIntent = new Intent();
                        errorIntent.setAction(
                            "com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS",
                            status.name());
                        errorIntent.putExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra." +
                            "FILENAME", playlistFileName);
                        broadcastManager.sendBroadcast(errorIntent);
                    }
                }
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist unexpandedPlaylist = ShoutcastradioPlaylistManager.getSharedPlaylist();
                String playlistId = null;
                if (unexpandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // playlistId is still null here, so the error carries neither a file name nor
                    // an ID.
                    broadcastError(null, playlistId);
                } else {
                    playlistId = unexpandedPlaylist.id;
                    final int filesResourceId = intent.getIntExtra(
                        "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra(
                        "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descResourceId = intent.getIntExtra(
                        "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int tracksResourceId = intent.getIntExtra(
                        "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String newPlaylistFileName = intent.getStringExtra(
                        "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    // A missing file name is null, not "", so this can still be true; savePlaylist
                    // then reports ERROR_SAVING.
                    boolean saveAfterExpanding = ((!"".equals(newPlaylistFileName)) &&
                        intent.getBooleanExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false));
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else if (unexpandedPlaylist != null) {
                        final Resources resources =
                            this.getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(
                                unexpandedPlaylist.id,
                                unexpandedPlaylist.name);
                            if (expander != null) {
                                final String[] files =
                                    resources.getStringArray(filesResourceId);
                                final String[] titles =
                                    resources.getStringArray(titlesResourceId);
                                final String[] descriptions =
                                    resources.getStringArray(descResourceId);
                                final String[] tracks =
                                    resources.getStringArray(tracksResourceId);
                                expander.category = unexpandedPlaylist.category;
                                expander.sortOrder = unexpandedPlaylist.sortOrder;
                                expander.filter = unexpandedPlaylist.filter;
                                expander.mode = unexpandedPlaylist.mode;
                                /* Build the expanded playlist from
                                   the resource arrays */
                                expandedPlaylist = expander.expand(
                                    files, titles, descriptions, tracks).getPlaylist();
                            }
                        }
                    }
                    // Cancellation is checked before the null result, so a cancelled expansion
                    // reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, before the shared playlist is
                        // replaced below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(
                                "com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.broadcast." +
                                "PLAYLIST_EXPANDED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast and before the optional save, so a
                            // later SAVE intent writes the expanded playlist.
                            setSharedPlaylist(expandedPlaylist);
                            resultIntent.putExtra(
                                "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
                                expandedPlaylist.id);
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                        // The save runs after EXPANDED has been set and broadcast, so the stored
                        // status then moves on to SAVING and SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist,
                                newPlaylistFileName);
                        }
                    }
                }
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING if there is no shared playlist
                // or file name.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                    ShoutcastradioPlaylistManager.getSharedPlaylist(),
                    intent.getStringExtra(
                        "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.action.CANCEL".equals(action)) {
                /* Cancellation is handled in onStartCommand */
            }
        }
    }
    
    /**
     * Handles a service command delivered by an Intent.
     * Checks for the cancel action and, if found, cancels the
     * running loader and expander and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel acts
        // while an earlier intent is still being handled.
        if ((intent != null) && "com.jalretor.del.ecuador.Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (fileLoader != null) {
                fileLoader.state =
                    Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() without a start ID stops the service even while other intents are still
            // queued.
            stopSelf();
        }
        // The super call queues the intent, so CANCEL still reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
