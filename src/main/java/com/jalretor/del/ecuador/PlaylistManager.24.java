/*
 * Background service that loads, expands and saves one shared playlist, handling queued intents
 * one at a time on the IntentService worker thread. onHandleIntent dispatches on the action: LOAD
 * reads a file through a PlaylistLoader and checks its age, EXPAND builds a new playlist from four
 * string-array resources through a PlaylistExpander, and SAVE writes the current playlist to a
 * file. Each step records a PlaylistStatus both in a volatile field and in private shared
 * preferences, so other components can read it through the static helpers. Results go out as local
 * broadcasts. A CANCEL intent is acted on early in onStartCommand so it can stop work already
 * running on the worker thread.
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

public class PlaylistManager extends IntentService {
    // The current playlist manager service action names.
    private static final String ACTION_PREFIX =
            "com.jalretor.del.ecuador.Shoutcastradio_1578976013_7f10b42c0b_8e9b641903.PlaylistManager.";

    /**
     * EXPAND, SAVE and CANCEL have no constants: onHandleIntent and onStartCommand build them by
     * appending a suffix to ACTION_PREFIX, so senders must do the same through getActionPrefix.
     */
    final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    // The keys for the extra data included in the current playlist manager service intents.
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Holds PlaylistStatus.name() in ERROR and PLAYLIST_NOT_LOADED broadcasts, so a receiver can
     * map it back with PlaylistStatus.valueOf.
     */
    public static final String EXTRA_STATUS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    /**
     * The four resource-id extras name string arrays that expandPlaylist reads side by side; a
     * missing extra reads as id 0.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * A save follows expansion only when this flag is true and the filename extra is not the empty
     * string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Maximum age of a loaded playlist when the intent does not give one (one day).
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    // Preferences for storing information about the current playlist status.
    private static final String PREFERENCES_KEY =
            "com.jalretor.del.ecuador.Shoutcastradio_1578976013_7f10b42c0b_8e9b641903.PlaylistManager";
    /**
     * The one key that holds the latest status name. Each setStatus overwrites it, so only the
     * most recent state survives.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Builds an explicit LOAD intent with a max age of 0, which loadPlaylist treats as no age
     * limit. A sender that leaves the extra out gets the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null,
                context, PlaylistManager.class);

        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return i;
    }

    /**
     * Volatile because onStartCommand and onDestroy read and cancel these objects on the main
     * thread while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * In-memory copy of the persisted status. The broadcast code reads this field, so setStatus
     * has to run before each broadcast that reports a status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once a CANCEL sets this, it stays true for the rest of this service instance. LOAD and
     * EXPAND requests still queued behind it then report cancellation instead of doing their work.
     */
    private volatile boolean cancelled;
    /**
     * Set in onCreate; every broadcast helper depends on it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives the service instance and is shared with callers of
     * getCurrentPlaylist. A successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = loadStatus(context);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = loadStatus(context);
        return playlistStatus == PlaylistStatus.LOADING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = loadStatus(context);
        return playlistStatus == PlaylistStatus.SAVING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the persisted status name and returns UNKNOWN when no key is stored. The stored string
     * always comes from status.name(), so valueOf maps it back to the same constant.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE);

        if (preferences != null) {
            String key = STATUS_KEY;
            if (preferences.contains(key)) {
                String statusName = preferences.getString(key, PlaylistStatus.UNKNOWN.name());
                playlistStatus = PlaylistStatus.valueOf(statusName);
            }
        }

        return playlistStatus;
    }

    /**
     * Other classes use this to build the EXPAND, SAVE and CANCEL actions and the broadcast action
     * names, each of which is this prefix plus a suffix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    public PlaylistManager() {
        // Name given to the IntentService worker thread.
        super("Shoutcastradio_1578976013_7f10b42c0b_8e9b641903_PlaylistManager");
    }

    /**
     * Within this class it is called only after a successful load or expansion.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Returns a playlist only when the loader finished and the file is young enough. Otherwise it
     * returns null with status NOT_FOUND, ERROR_LOADING or STALE, or leaves the status unchanged
     * when the loader was cancelled.
     */
    private Playlist loadPlaylist(String path, long maxAge) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // The start time is taken before reading, so age is measured from when the request
                // began, not from when reading finished.
                long start = System.currentTimeMillis();
                playlistLoader.load(this, path);

                if (playlistLoader.isCancelled()) {
                    // The loader was stopped - nothing to read.
                } else if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: with maxAge 86400000 and a file stamped two hours before start, age
                    // is 7200000 and the playlist is FRESH. A stamp later than start gives a
                    // negative age, which counts as STALE unless maxAge is 0 or below, since that
                    // skips the check.
                    long age = start - playlistLoader.timestamp;

                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, NOT_FOUND, kept apart from other read
                // failures.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Saves through a loader wrapped around the playlist. On success it sets SAVED, sends
     * PLAYLIST_SAVED and returns early. A null playlist, a null or empty filename, or an
     * IOException all fall through to ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces playlistLoader, so a later CANCEL or onDestroy acts on this save loader
            // rather than on the one that loaded the file.
            playlistLoader = new Playlist.PlaylistLoader(playlist);

            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);

                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored preference in step. The static query helpers see only the
     * stored copy.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(STATUS_KEY, status);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes at once, so the status is stored before the broadcast that
                // follows, and a receiver that calls loadStatus sees it.
                editor.commit();
            }
        }
    }

    /**
     * Sends the generic ERROR broadcast with the current status name, so callers set the status
     * first. Filename and playlist id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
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

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each branch sets a starting status first, so queries made during long work see LOADING,
     * EXPANDING or SAVING.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent always passes 0 here, so loads it builds skip the age check.
                long maxAge = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename fails fast with ERROR_LOADING, before any loader is
                // created.
                boolean ok = filename != null && !"".equals(filename);

                if (!ok) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked before the result, so a playlist read just as CANCEL
                    // arrives is dropped and reported as CANCELLED_LOADING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if ((playlistLoader != null && playlistLoader.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes current and AudioService is told before the
                            // broadcast goes out, so receivers can fetch it through
                            // getCurrentPlaylist.
                            setCurrentPlaylist(playlist);
                            AudioService.onPlaylistLoaded(playlist);
                            i.putExtra(EXTRA_FILENAME, filename);
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                    } else {
                        // Reached when the playlist is stale, missing or unreadable. EXTRA_STATUS
                        // tells which.
                        Intent i = new Intent();
                        i.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(i);
                    }

                    return;
                }
            } else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
                // Expansion always starts from the current static playlist. With none set, the
                // branch reports ERROR_EXPANDING with no playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;

                if (playlist != null) {
                    playlistId = playlist.id;
                    int defaultResId = 0;
                    int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, defaultResId);
                    int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, defaultResId);
                    int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, defaultResId);
                    int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, defaultResId);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename passes this check, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean save = !"".equals(filename) &&
                            intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expanded;

                    // A CANCEL that came earlier skips expansion and is reported here. The status
                    // check below then keeps it from being reported twice.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expanded = null;
                    } else {
                        expanded = expandPlaylist(
                                playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Expansion was skipped and has already been reported above.
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Covers a CANCEL that reached the expander while it was running.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the expanded playlist, which becomes current
                        // below.
                        AudioService.onPlaylistExpanded(expanded);

                        if (expanded != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expanded);
                            i.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                            broadcastManager.sendBroadcast(i);
                        }

                        // The save runs after the EXPANDED broadcast. Its SAVING status, then
                        // SAVED or ERROR_SAVING, replaces EXPANDED in preferences.
                        if (save) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                    return;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
                // SAVING is set here and again inside savePlaylist. A missing current playlist or
                // filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
                return;
            } else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                // CANCEL does its work in onStartCommand, so by the time it leaves the worker
                // queue there is nothing left to do.
                return;
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued. A CANCEL queued behind a running LOAD
     * or EXPAND would otherwise be seen only after that work ended. It marks the loader cancelled,
     * cancels the expander and asks the service to stop, and the intent is still passed on to
     * super.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (ACTION_PREFIX + "action.CANCEL").equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Stops a loader or expander that is still working when the service is destroyed. While the
     * status is SAVING the loader is left alone, so a save in progress is not marked cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && playlistLoader != null &&
                (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isExpanding())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Makes a fresh expander from the source playlist's id and title and stores it in
     * playlistExpander, where CANCEL and onDestroy can reach it, then hands off to the overload
     * below.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId,
                                        int titlesResId, int descriptionsResId, int trackTypesResId) {
        Resources resources = getResources();

        if (playlist == null || resources == null) {
            return null;
        }

        playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

        return expandPlaylist(playlist, playlistExpander, resources, filesResId, titlesResId,
                descriptionsResId, trackTypesResId);
    }

    /**
     * Reads the four string arrays and gives them to the expander along with the source's creator,
     * annotation, info and image, then builds the new playlist. getStringArray throws
     * Resources.NotFoundException for an id that names no array, which includes the 0 default.
     */
    private Playlist expandPlaylist(Playlist source, Playlist.PlaylistExpander expander, Resources resources,
                                        int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        if (expander == null || resources == null) {
            return null;
        }

        String[] paths = resources.getStringArray(filesResId);
        String[] titles = resources.getStringArray(titlesResId);
        String[] descriptions = resources.getStringArray(descriptionsResId);
        String[] trackTypes = resources.getStringArray(trackTypesResId);

        expander.creator = source.creator;
        expander.annotation = source.annotation;
        expander.info = source.info;
        expander.image = source.image;
        Playlist playlist = expander.expand(paths, titles, descriptions, trackTypes).build();

        return playlist;
    }
}
