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
 * IntentService that loads, expands and saves one playlist at a time on its worker thread. Status
 * is also written to shared preferences so code without this instance can read it through
 * readStatus.
 */
public class Shoutcastradio_1578891126_2c231e22a3_be73ed8730_PlaylistManager extends IntentService {

    public static String getActionPrefix() {
        // Actions and broadcasts use this prefix, while extras use a shorter one. Senders and
        // receivers match on the exact strings, so keep both unchanged.
        return "com.jalretor.del.ecuador.Shoutcastradio_1578891126_2c231e22a3_be73ed8730.PlaylistManager.";
    }

    /**
     * Intent action to load a playlist.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    /**
     * Intent action to expand a playlist.
     */
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    /**
     * Intent action to save a playlist.
     */
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    /**
     * Intent action to cancel load or expand.
     */
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Filename of playlist to load and save.
     */
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

    /**
     * Maximum age of stale playlist which will be accepted, in milliseconds.
     * If this value is 0 or less then a playlist of any age is accepted.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Resource Id of array containing files.
     */
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Resource Id of array containing titles.
     */
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Resource Id of array containing descriptions.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Resource Id of array containing track types.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Indicates whether playlist should be saved following expansion.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Indicates status of playlist processing.
     */
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    /**
     * Identifies a playlist.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * The action sent when a playlist is saved.
     */
    private static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * The action sent when an error has occurred.
     */
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * Name used for shared preferences.
     */
    private static final String PREFS_NAME =
            "com.jalretor.del.ecuador.Shoutcastradio_1578891126_2c231e22a3_be73ed8730.PlaylistManager";

    /**
     * Preference key for status.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * The currently playing playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * Used to broadcast intents specific to this application.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Used to create and subsequently cancel and monitor playlist loading and saving operations.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Used to create, cancel and subsequently monitor playlist expansion operations.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set to true when processing should be cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Status of playlist processing.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates intent to load a playlist file.
     *
     * @param context Driving context.
     * @param filename Filename to load
     * @return Intent to load playlist file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
            Shoutcastradio_1578891126_2c231e22a3_be73ed8730_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 accepts a playlist of any age. Without this extra, onHandleIntent
        // falls back to 86400000 ms (24 h).
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Creates PlaylistManager as named IntentService.
     */
    public Shoutcastradio_1578891126_2c231e22a3_be73ed8730_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1578891126_2c231e22a3_be73ed8730_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader field is also used for saving, so it is not cancelled while saving. This lets
        // a save in progress finish.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Handle intent to load, expand or save a playlist.
     *
     * @param intent The intent to dispatch.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) { 
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgePlaylistMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
                // A null or empty filename ends the load before any file access, reporting
                // ERROR_LOADING.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgePlaylistMillisecs);
                // Cancellation is checked before the result, so a playlist read before a cancel is
                // discarded and currentPlaylist is left unchanged.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(
                            getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before broadcasting, so receivers that call getCurrentPlaylist see
                        // the new playlist.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        playlistLoadedIntent.putExtra(
                            EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(
                            playlistLoadedIntent);
                    }
                } else {
                    // Not cancelled but no playlist: the status extra carries whatever
                    // loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction(
                        getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(
                        playlistNotLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The static field is read once into a local. A setCurrentPlaylist call during
                // expansion therefore cannot change which playlist is expanded.
                final Playlist manualPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (manualPlaylist != null) {
                    String manualPlaylistId = manualPlaylist.id;
                    // All four resource ids are expected; a missing extra reads as 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving requires a non-empty filename. A null filename passes this check, but
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, manualPlaylist.id);
                        return;
                    } else {
                        if (manualPlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(manualPlaylist.id,
                                    manualPlaylist.title);
                                if (expander != null) {
                                    // Expand playlist items from the resource arrays.
                                    final String[] machineTags =
                                        resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                    expander.manualPlaylistEntries = manualPlaylist.manualPlaylistEntries;
                                    expander.expandedPlaylistEntries = manualPlaylist.expandedPlaylistEntries;
                                    expander.manualTracks = manualPlaylist.manualTracks;
                                    expander.expandedTracks = manualPlaylist.expandedTracks;
                                    expandedPlaylist = expander.addTracks(machineTags, titles,
                                            descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // A cancelled expander takes precedence over a null result, so cancellation is
                    // reported as CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, manualPlaylistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, manualPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
    
                        // AudioService is given the expanded playlist, before currentPlaylist is
                        // replaced by it.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(
                                getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                expandedPlaylist.id);
                            broadcaster.sendBroadcast(
                                playlistExpandedIntent);
                        }

                        // Saving runs after the expanded broadcast, so the final status becomes
                        // SAVED or ERROR_SAVING rather than EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds; a null playlist or a null or empty
                // filename reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Saves specified Playlist to disk using specified filename.
     *
     * @param playlist Playlist to save.
     * @param filename file name playlist will be saved to.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        // Stays true unless input is rejected or save throws; only then is ERROR_SAVING set and
        // broadcast.
        boolean saved = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so onStartCommand and onDestroy can mark it cancelled.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            } else {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
            }
        } else {
            saved = false;
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns the status stored in shared preferences.
     *
     * @param cw Driving context.
     * @return Status stored in shared preferences, or UNKNOWN if none is stored.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        // Stored values come only from saveStatus via name(). Renaming an enum constant makes
        // valueOf throw IllegalArgumentException for a previously stored name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(
                    settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Sets specified status as current status and stores it in shared preferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set before persisting, and broadcastError reads it. Call setStatus before
        // broadcastError so the error carries the right status.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Sets specified playlist as current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Loads the stored playlist, as long as it's not older than specified age,
     * and returns it.
     *
     * @param filename file name playlist will be loaded from.
     * @param maxAgePlaylistMillisecs maximum age in milliseconds of playlist to use.
     */
     private Playlist loadPlaylist(final String filename, long maxAgePlaylistMillisecs) {
        // Returns null when loading is cancelled or fails, the file is missing, an IOException
        // occurs, or the playlist is stale.
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus nextStatus = null;
            try {
                // The time is taken before loading, so age is measured from the request. Example:
                // max age 86400000 ms and a timestamp 25 h earlier gives an age of 90000000 ms,
                // which is STALE.
                long currentDateTimeAsMillisecs = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    // Loader has been cancelled or has failed, so return null as playlist.
                    if (loader.hasFailed()) {
                        nextStatus = PlaylistStatus.ERROR_LOADING;
                    }
                } else {
                    final long playlistTimeAsMillisecs = currentDateTimeAsMillisecs -
                            loader.timestamp;

                    // If maximum age is specified then check if stored playlist is stale.
                    if (maxAgePlaylistMillisecs > 0 && (playlistTimeAsMillisecs < 0 ||
                            playlistTimeAsMillisecs > maxAgePlaylistMillisecs)) {
                        nextStatus = PlaylistStatus.STALE;
                    } else {
                        // Loader has not been cancelled and playlist not stale, so use it.
                        playlist = loader.getPlaylist(this);
                        // FRESH is set here directly, which is why nextStatus stays null on
                        // success.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Any previous playlist file not found.
                nextStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                nextStatus = PlaylistStatus.ERROR_LOADING;
            }

            // nextStatus is null on success and on cancel, so no status is written here in those
            // cases.
            if (nextStatus != null) {
                setStatus(nextStatus);
            }
        }
        return playlist;
    }

     /**
     * Saves status in shared preferences so it can be used between contexts.
     */
    private void saveStatus(final String key, PlaylistStatus status) {
        SharedPreferences settings =
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus called from another context right
                // afterwards sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts intent that playlist has been saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(
            playlistSavedIntent);
    }

    /**
     * Broadcasts intent that an error has occurred.
     *
     * @param filename Name of file in which playlist exists, or null if none exists.
     * @param playlistId The id of the playlist the error relates to.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status field, so callers set status before broadcasting.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(errorIntent);
    }

    /**
     * Returns active playlist.
     * @return Active playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Determines whether process is expanding playlist.
     *
     * @param cw Driving context.
     * @return true iff a playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper cw) {
        // Reads the persisted status rather than the instance field, so static callers without the
        // service instance get the latest value.
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines whether process is loading or expanding playlist.
     *
     * @param cw Driving context.
     * @return true iff a playlist is being loaded or expanded.
     */
    static boolean isLoading(ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        // Expanding also counts as loading.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines whether process is saving or expanding playlist.
     *
     * @param cw Driving context.
     * @return true iff a playlist is being saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives. onHandleIntent would only see CANCEL
        // after the current job finished, so cancellation is done here.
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
        // CANCEL is still handed to super and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
