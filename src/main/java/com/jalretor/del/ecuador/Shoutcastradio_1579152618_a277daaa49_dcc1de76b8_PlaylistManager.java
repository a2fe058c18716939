/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step goes through setStatus, which keeps
 * the status in a volatile field and also writes it to shared preferences, where static helpers
 * such as readStatus let other components poll it. The playlist produced by a load or an expand is
 * kept in a static field that expand and save requests read, so one of those, or
 * setLoadedPlaylist, must come first. Cancel requests skip the queue in onStartCommand and set
 * flags that the worker checks once its work returns.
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

/**
 * A service that loads, expands and saves playlists on a worker thread so
 * that the user interface won't block. Results are reported through local
 * broadcasts.
 */
public class Shoutcastradio_1579152618_a277daaa49_dcc1de76b8_PlaylistManager extends IntentService {
    /**
     * Replaced by each load or save on the worker thread and read by onStartCommand and onDestroy
     * on the main thread, hence volatile; it keeps the last loader after the work ends.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Holds the expander built by the last expand request; cancel requests and onDestroy cancel it
     * while it is pending or running.
     */
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Set to true only by a cancel request; it stays true for the rest of this service instance
     * and makes later load and expand requests report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Mirror of the status stored in shared preferences; broadcastError and the not-loaded
     * broadcast read it, so a reason must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives a single service run; expand and save requests work on whatever
     * playlist is here.
     */
    private static Playlist loadedPlaylist;

    static final String SHARED_PREFS_FILE = "com.jalretor.del.ecuador.Shoutcastradio_1579152618_a277daaa49_dcc1de76b8.PlaylistManager";

    static final String STATUS_SHARED_PREF = "STATUS";

    static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579152618_a277daaa49_dcc1de76b8.PlaylistManager.action.LOAD";

    static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579152618_a277daaa49_dcc1de76b8.PlaylistManager.action.EXPAND";

    static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579152618_a277daaa49_dcc1de76b8.PlaylistManager.action.SAVE";

    static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579152618_a277daaa49_dcc1de76b8.PlaylistManager.action.CANCEL";

    static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

    static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

    static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    /**
     * Zero or a negative value turns the age check in loadPlaylist off.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579152618_a277daaa49_dcc1de76b8.PlaylistManager.broadcast.PLAYLIST_LOADED";

    static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579152618_a277daaa49_dcc1de76b8.PlaylistManager.broadcast.PLAYLIST_SAVED";

    static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579152618_a277daaa49_dcc1de76b8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579152618_a277daaa49_dcc1de76b8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    static final String BROADCAST_PLAYLIST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579152618_a277daaa49_dcc1de76b8.PlaylistManager.broadcast.ERROR";

    public Shoutcastradio_1579152618_a277daaa49_dcc1de76b8_PlaylistManager() {
        super("Shoutcastradio_1579152618_a277daaa49_dcc1de76b8_PlaylistManager");
    }

    /**
     * The max age of 0 means the file is accepted however old it is, because loadPlaylist skips
     * the age check when maxAgeMillis <= 0.
     */
    static Intent createLoadIntent(Context context,
                                   String loadAc) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1579152618_a277daaa49_dcc1de76b8_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, loadAc);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the file is
     * young enough. Otherwise it returns null and leaves the reason in status: STALE, NOT_FOUND or
     * ERROR_LOADING, also when the loader reports failure without throwing. A cancelled load
     * leaves status as the caller set it.
     */
    private Playlist loadPlaylist(String loadAc,
                                  long maxAgeMillis) {
        Playlist newPlaylist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Read before loading, so the time the load itself takes does not count toward the
                // file's age.
                long timeNow = System.currentTimeMillis();

                loader.load(this, loadAc);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with maxAgeMillis 86400000 and a file stamped 90000000 ms before
                    // timeNow, fileAge is over the limit, status becomes STALE and null is
                    // returned.
                    long fileAge = timeNow - loader.timestamp;

                    // A file modified in the future counts as stale.
                    if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
                        newPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, its superclass, so a missing file is reported as
                // NOT_FOUND rather than as a load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
     * the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                SHARED_PREFS_FILE, 0);

        if (sharedPrefs != null) {
            if (sharedPrefs.contains(STATUS_SHARED_PREF)) {
                String stringStatus = sharedPrefs.getString(STATUS_SHARED_PREF,
                        PlaylistStatus.UNKNOWN.name());

                status = PlaylistStatus.valueOf(stringStatus);
            }
        }

        return status;
    }

    public static String getActionPrefix() {
        return SHARED_PREFS_FILE + ".";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        Shoutcastradio_1579152618_a277daaa49_dcc1de76b8_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty name, or an IOException all end in ERROR_SAVING and an
     * error broadcast carrying the name; success sets SAVED and then sends the saved broadcast.
     */
    private void savePlaylist(Playlist playlist,
                              String saveAc) {
        boolean success = false;

        if (playlist != null && saveAc != null && !"".equals(saveAc)) {
            setStatus(PlaylistStatus.SAVING);
            // Storing this loader in the field lets a cancel request see the save; onDestroy
            // leaves it alone while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, saveAc);
                    success = true;
                    // Set before broadcasting so a receiver that calls readStatus already sees
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(saveAc);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(saveAc, null);
        }
    }

    /**
     * Every status change goes through here so the field and the stored copy stay in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_SHARED_PREF, newStatus);
    }

    private void broadcastPlaylistSaved(String saveAc) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, saveAc);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String sharedPref,
                            PlaylistStatus value) {
        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_FILE, 0);

        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(sharedPref, value.name());
                // commit writes synchronously, unlike apply, so a readStatus call right after
                // setStatus sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status as the reason, so callers set the failure status first; the file
     * name and playlist id are added only when non-null.
     */
    private void broadcastError(String loadAc,
                                String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (loadAc != null) {
            intent.putExtra(EXTRA_FILENAME, loadAc);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers read the stored copy, not the field, so any component with a context can ask
     * without reaching a service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must exist before any intent is handled, since every result goes out through it.
        broadcastManager = LocalBroadcastManager
                .getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; otherwise a pending or running load is marked
        // cancelled, and a pending or running expansion is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time; a null intent or an unknown action does
     * nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before any work so isLoadingOrExpanding reports true while the file
                // loads.
                setStatus(PlaylistStatus.LOADING);
                String loadAc = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null or empty file name fails with ERROR_LOADING and never reaches the loader.
                if (loadAc != null && !"".equals(loadAc)) {
                    playlist = loadPlaylist(loadAc, maxAgeMillis);

                    // Cancellation wins over a result: even a loaded playlist is dropped, the
                    // static playlist is left unchanged and an error with CANCELLED_LOADING is
                    // sent.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(loadAc, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, loadAc);
                    } else {
                        // Carries the reason loadPlaylist left in status, for example STALE or
                        // NOT_FOUND.
                        Intent intentNl = new Intent();
                        intentNl.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentNl.addCategory(Intent.CATEGORY_DEFAULT);
                        intentNl.putExtra(EXTRA_STATUS, status.name());
                        intentNl.putExtra(EXTRA_FILENAME, loadAc);
                        broadcastManager.sendBroadcast(intentNl);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(loadAc, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist basePlaylist = getLoadedPlaylist();
                playlist = null;
                String playlistId = null;
                boolean savePlaylist = false;
                String saveAc = null;

                if (basePlaylist != null) {
                    playlistId = basePlaylist.id;
                    int filesResId
                            = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId
                            = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId
                            = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId
                            = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // An empty name turns saving off; a null name still reads the flag, and
                    // savePlaylist then reports ERROR_SAVING.
                    saveAc = intent.getStringExtra(EXTRA_FILENAME);
                    if (!"".equals(saveAc)) {
                        savePlaylist =
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel that arrived earlier stops the expansion before anything is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (basePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);

                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Carry the base playlist's state over.
                                expander.currentTrack = basePlaylist.currentTrack;
                                expander.repeatMode = basePlaylist.repeatMode;
                                expander.shuffleMode = basePlaylist.shuffleMode;
                                expander.playbackPosition = basePlaylist.playbackPosition;

                                // The new playlist takes the base playlist's id and title plus the
                                // tracks from the four resource arrays.
                                playlist =
                                        expander.addTracks(files, titles, descriptions, trackTypes)
                                                .build();
                            }
                        }
                    }

                    // Checked before the result, so a built playlist is discarded when the
                    // expander reports cancelled.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService hears about the playlist before the broadcast, which
                            // also replaces the static playlist, so a later save request saves the
                            // expanded list.
                            AudioService.onPlaylistExpanded(playlist);

                            if (playlist != null) {
                                broadcastPlaylistExpanded(playlist);
                            }

                            // Runs on this same worker thread after the expanded broadcast, so
                            // status moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                            if (savePlaylist) {
                                savePlaylist(playlist, saveAc);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // With no loaded playlist there is nothing to expand; the error carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // With no loaded playlist this save ends as ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                String saveAc = intent.getStringExtra(EXTRA_FILENAME);
                Playlist toSavePlaylist = getLoadedPlaylist();
                savePlaylist(toSavePlaylist, saveAc);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing here. See onStartCommand.
            }
        }
    }

    /**
     * Stores the playlist before broadcasting, so a receiver calling getLoadedPlaylist gets the
     * expanded list; only the id travels in the intent.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        setLoadedPlaylist(playlist);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * AudioService is updated and the static playlist set before the broadcast goes out, so
     * receivers can fetch it through getLoadedPlaylist.
     */
    private void broadcastPlaylistLoaded(Playlist playlist,
                                         String loadAc) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        AudioService.onPlaylistLoaded(playlist);
        setLoadedPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, loadAc);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Cancel requests are handled here, without waiting in the worker queue.
     */
    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread while the worker may be busy; the volatile fields make the
            // flags set here visible to the worker.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Asks the service to stop; onDestroy then makes its own cancel checks on the
                // loader and expander.
                stopSelf();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }
}
