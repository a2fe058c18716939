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
 * Intent service that loads, expands and saves one shared current playlist, handling one request
 * at a time on its worker thread. Each status change is stored in shared preferences, so other
 * components can check it through readStatus without a reference to the service.
 */
public class Shoutcastradio_App_PlaylistManager extends IntentService {

/** PlaylistManager intent action prefix, used to generate the intent action name strings. */
private static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578888520_b953d60ba2_c0cd78584c.PlaylistManager.";

/** PlaylistManager intent extra prefix, used to generate the intent extra names. */
private static final String PLAYLIST_MANAGER_EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";

/** The name of the shared preferences file that we use to save the state. */
private static final String STATUS_SHARED_PREFS = "com.jalretor.del.ecuador.Shoutcastradio_1578888520_b953d60ba2_c0cd78584c.PlaylistManager";

/** The shared preferences key used to save the state. */
private static final String STATUS_SHARED_PREFS_KEY = "STATUS";

/** The loader used for loading and saving playlists. */
private volatile Playlist.PlaylistLoader loader;

/** The expander that expands the current playlist. */
private volatile Playlist.PlaylistExpander expander;

/** The current status. */
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

/** Local broadcast manager to be used to send messages to this app's clients. */
private LocalBroadcastManager broadcastManager;

/** The playlist object that contains the current loaded playlist. */
private static Playlist currentPlaylist;

/** Whether the loading/expanding was cancelled. */
private volatile boolean cancelled;

public Shoutcastradio_App_PlaylistManager() {
    super("Shoutcastradio_1578888520_b953d60ba2_c0cd78584c_PlaylistManager");
}

/**
 * Returns an intent that starts this intent service in playlist load mode.
 * @param context the context to be used to build the intent.
 * @param filename the filename of the playlist file.
 * @return the intent that starts this service in load mode.
 */
static Intent newLoadIntent(Context context, String filename) {
    Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_PREFIX + "action.LOAD", null,
            context,
            Shoutcastradio_App_PlaylistManager.class);
    intent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME", filename);
    // A max age of 0 turns off the staleness check in loadPlaylist, so any readable file is
    // accepted. Without this extra, onHandleIntent would default to one day.
    intent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
    return intent;
}

/**
 * Loads in a playlist.
 * @return The Playlist object that was loaded in,
 * or null if the playlist could not be loaded or is older than the maximum age.
 */
private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist playlist = null;
    // The loader is stored in the volatile field before reading, so onStartCommand or onDestroy
    // can cancel the read from another thread.
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
        try {
            long startMillisecs = System.currentTimeMillis();
            loader.load(this, filename);
            // If the read is cancelled, the status stays LOADING and null is returned; if it
            // fails without throwing, the status becomes ERROR_LOADING.
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long fileAgeMillisecs = startMillisecs - loader.timestamp;
                // Age is measured from when reading began. With startMillisecs 1,000,000 and a
                // timestamp of 400,000 the age is 600,000 ms, which is stale if maxAgeMillisecs is
                // 500,000. A negative age (a timestamp in the future) is also stale. Both checks
                // apply only when maxAgeMillisecs is above zero.
                if (maxAgeMillisecs > 0
                        && (fileAgeMillisecs < 0
                        || fileAgeMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch(FileNotFoundException exception) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException exception) {
            exception.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
    }
    return playlist;
}

/**
 * Reads the current status.
 * @param  contextWrapper the context wrapper to be used to retrieve the status.
 * @return the current status, or @PlaylistStatus.UNKNOWN if it is not known.
 */
static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
            STATUS_SHARED_PREFS, Context.MODE_PRIVATE);
    if (sharedPrefs != null && sharedPrefs.contains(STATUS_SHARED_PREFS_KEY)) {
        String statusName = sharedPrefs.getString(STATUS_SHARED_PREFS_KEY,
                PlaylistStatus.UNKNOWN.name());
        status = PlaylistStatus.valueOf(statusName);
    }
    return status;
}

/** Gets the action prefix which can be used by clients to construct intent actions. */
public static String getActionPrefix() {
    return PLAYLIST_MANAGER_ACTION_PREFIX;
}

/** Sets the current playlist. */
static void setCurrentPlaylist(Playlist playlist) {
    // Static, so the playlist outlives each service instance within the same process.
    currentPlaylist = playlist;
}

/**
 * Saves the given playlist to the given file.
 * @param playlist the playlist to save.
 * @param filename the filename to save the playlist to.
 */
private void savePlaylist(Playlist playlist, String filename) {
    // Null or empty input is reported as ERROR_SAVING without writing any file. The error
    // broadcast includes the filename only when it is not null.
    if (playlist == null
            || filename == null
            || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    } else {
        setStatus(PlaylistStatus.SAVING);
        // Kept in the loader field, but onDestroy leaves it running while the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
}

/**
 * Sets the status and writes it to shared preferences.
 * @param status the {@link PlaylistStatus} to set.
 */
private void setStatus(PlaylistStatus status) {
    // Both the field and shared preferences are updated, so readStatus callers see every
    // transition.
    this.status = status;
    putStatus(STATUS_SHARED_PREFS_KEY, status);
}

/**
 * Broadcasts that the playlist has been saved.
 * @param filename the filename the playlist was saved to.
 */
private void broadcastPlaylistSaved(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME", filename);
    broadcastManager.sendBroadcast(broadcastIntent);
}

/** Writes a string value corresponding to the key name. */
private void putStatus(String keyName, PlaylistStatus status) {
    SharedPreferences sharedPrefs = getSharedPreferences(
            STATUS_SHARED_PREFS, Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (editor != null) {
            editor.putString(keyName, status.name());
            // commit() writes synchronously, so the status is stored before the next step runs on
            // the worker thread.
            editor.commit();
        }
    }
}

/**
 * Broadcasts an error with the current status and the filename and playlist id extras.
 * @param filename the filename to use for the intent extra, or null to not use the extra.
 * @param playlistId the playlistId to use for the intent extra, or null to not use the extra.
 */
private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The STATUS extra comes from the field, so callers must set the failing status before calling
    // this.
    broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "STATUS", status.name());
    if (filename != null) {
        broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME", filename);
    }
    if (playlistId != null) {
        broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
}

/**
 * Gets the current playlist.
 * @return the playlist that has been loaded.
 */
static Playlist getCurrentPlaylist() {
    return currentPlaylist;
}

/**
 * Checks if the playlist manager is currently expanding a playlist.
 * @param  contextWrapper the context wrapper to be used to check the current status.
 * @return true if the playlist manager is currently expanding.
 */
static boolean isExpanding(ContextWrapper contextWrapper) {
    boolean isExpanding = false;

    PlaylistStatus status = readStatus(contextWrapper);
    if (status == PlaylistStatus.EXPANDING) {
        isExpanding = true;
    }
    return isExpanding;
}

/**
 * Checks if the playlist manager is currently loading or expanding a playlist.
 * @param  contextWrapper the context wrapper to be used to check the current status.
 * @return true if the playlist manager is currently loading or expanding.
 */
static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    boolean isLoadingOrExpanding = false;

    PlaylistStatus status = readStatus(contextWrapper);
    if (status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING) {
        isLoadingOrExpanding = true;
    }
    return isLoadingOrExpanding;
}

/**
 * Checks if the playlist manager is currently saving or expanding a playlist.
 * @param  contextWrapper the context wrapper to be used to check the current status.
 * @return true if the playlist manager is currently saving or expanding.
 */
static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    boolean isSavingOrExpanding = false;

    PlaylistStatus status = readStatus(contextWrapper);
    if (status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING) {
        isSavingOrExpanding = true;
    }
    return isSavingOrExpanding;
}

@Override
public void onCreate() {
    super.onCreate();

    // get the local broadcast manager
    broadcastManager = LocalBroadcastManager.getInstance(this);
}

@Override
public void onDestroy() {
    // A save in progress is allowed to finish when the service is destroyed. Reads and expansions
    // are cancelled.
    if (status != PlaylistStatus.SAVING) {
        if (loader != null
                && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
    }
    if (expander != null
            && (expander.isPending()|| expander.isRunning())) {
        expander.cancel();
    }
    super.onDestroy();
}

@Override
protected void onHandleIntent(Intent intent) {
    // Runs on the single worker thread. Intents are handled one at a time in the order they
    // arrive.
    if (intent != null) {
        final String action = intent.getAction();
        if ((PLAYLIST_MANAGER_ACTION_PREFIX + "action.LOAD").equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(
                    PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME");
            // When the extra is missing, max age defaults to one day (24 * 60 * 60 * 1000 =
            // 86,400,000 ms).
            long maxAgeMillisecs = intent.getLongExtra(
                    PLAYLIST_MANAGER_EXTRA_PREFIX + "MAX_AGE_MILLISECS",
                    24 * 60 * 60 * 1000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // The flag and the loader state can be set by onStartCommand on the main thread
                // while loading runs, so both are checked after the load returns.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The current playlist is replaced before the broadcast, so receivers that
                    // call getCurrentPlaylist see the new one.
                    setCurrentPlaylist(playlist);
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME", filename);
                    broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Here status is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "STATUS", status.name());
                    broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME", filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
        } else if ((PLAYLIST_MANAGER_ACTION_PREFIX + "action.EXPAND").equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the playlist stored by the last successful load or expansion.
            // With none, ERROR_EXPANDING is broadcast without ids.
            Playlist playlist = getCurrentPlaylist();
            if (playlist != null) {
                String playlistId = playlist.id;
                Playlist expandedPlaylist = null;
                // Missing resource ids default to 0, and getStringArray throws
                // Resources.NotFoundException for an id that does not exist.
                int filesResId = intent.getIntExtra(
                        PLAYLIST_MANAGER_EXTRA_PREFIX + "FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra(
                        PLAYLIST_MANAGER_EXTRA_PREFIX + "TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra(
                        PLAYLIST_MANAGER_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra(
                        PLAYLIST_MANAGER_EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra(
                        PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME");
                // Saving needs the SAVE_AFTER_EXPANDING flag and a filename that is not empty. A
                // null filename still passes here, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(
                                PLAYLIST_MANAGER_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
                                false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander is stored in the volatile field before expanding, so a
                        // CANCEL intent or onDestroy can stop it.
                        expander = new Playlist.PlaylistExpander(
                                playlist.id, playlist.title);
                        if (expander != null) {
                            String [] fileTemplates = resources.getStringArray(filesResId);
                            String [] titleTemplates = resources.getStringArray(titlesResId);
                            String [] descriptionTemplates = resources.getStringArray(descriptionsResId);
                            String [] trackTypeTemplates = resources.getStringArray(trackTypesResId);
                            expander.author = playlist.author;
                            expander.image = playlist.image;
                            expander.description = playlist.description;
                            expander.category = playlist.category;
                            expandedPlaylist = expander.addTracks(fileTemplates, titleTemplates, descriptionTemplates, trackTypeTemplates)
                                    .build();
                        }
                    }
                }
                // Cancellation is checked before the result, so output from a cancelled expansion
                // is discarded.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expandedPlaylist);
                        broadcastIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PREFIX + "PLAYLIST_ID", expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Saving runs after the EXPANDED broadcast, so the stored status ends as SAVED
                    // or ERROR_SAVING, not EXPANDED.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if ((PLAYLIST_MANAGER_ACTION_PREFIX + "action.SAVE").equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = getCurrentPlaylist();
            String filename = intent.getStringExtra(
                    PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME");
            savePlaylist(playlist, filename);
        } else if ((PLAYLIST_MANAGER_ACTION_PREFIX + "action.CANCEL").equals(action)) {
            // cancel was already set in onStartCommand
        }
    }
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
        final String action = intent.getAction();
        if ((PLAYLIST_MANAGER_ACTION_PREFIX + "action.CANCEL").equals(action)) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() leads to onDestroy, which also cancels an active read or expansion.
            stopSelf();
        }
    }

    // The CANCEL intent is still queued, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
}

}
