/*
 * Background service that loads, expands and saves one shared playlist and announces each outcome
 * as a local broadcast. Work intents run one at a time through onHandleIntent on the IntentService
 * worker thread. onStartCommand sees every intent first on the main thread, so a CANCEL can flag
 * the running loader or expander mid-job. Each step writes a PlaylistStatus to a field and to
 * shared preferences, and the static helpers read it back for other components. The loaded or
 * expanded playlist sits in a static field that AudioService is also told about.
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
    /**
     * Set only by a CANCEL intent; volatile because the main thread writes it while the worker
     * thread reads it.
     */
    private volatile boolean cancelled;
    /**
     * Loader and expander of the current job, volatile so that onStartCommand and onDestroy on the
     * main thread can cancel the one the worker is using.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Latest status; error broadcasts copy its name, so setStatus must run before broadcastError.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives each service instance; EXPAND and SAVE work on whatever it
     * holds, and setCurrentPlaylist lets callers replace it.
     */
    private static Playlist currentPlaylist;

    public PlaylistManager() {
        super("Shoutcastradio_1579209471_2aa6cd3758_69393efa36_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy () {
        // abort unfinished loading unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            // savePlaylist puts its saving loader in this same field, which is why the SAVING
            // check above keeps it from being cancelled.
            if ((loader != null) && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // LOAD reads the file name and a maximum age, 24*60*60*1000 = 86,400,000 ms when the
            // extra is absent, then reports PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
            if ("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                long maxAgeMs = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
                // A null or empty file name fails at once with ERROR_LOADING, without creating a
                // loader.
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMs);
                    // Cancellation wins over any result: the service flag, a cancelled loader or a
                    // cancelled expander each turn the outcome into CANCELLED_LOADING, even if a
                    // playlist was returned.
                    if (!cancelled && ((loader == null) || !loader.isCancelled())
                            && ((expander == null || !expander.isCancelled()))) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist and AudioService both get the playlist before the
                            // broadcast goes out, so receivers can call getCurrentPlaylist at
                            // once.
                            currentPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        } else {
                            // A null playlist here means loadPlaylist set STALE, NOT_FOUND or
                            // ERROR_LOADING, and that status travels with the broadcast.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on a snapshot of the static field, so later changes to currentPlaylist do
                // not affect this job.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    // A missing file name is not "", so this can be true with filename null.
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpansion = !"".equals(filename)
                            && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist newPlayList = null;
                    // A CANCEL that arrived before this point skips the build entirely and is
                    // reported once, here.
                    boolean cancelledBeforeStart = cancelled;
                    if (cancelledBeforeStart) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the original id and title and is given its
                            // author, genre, description and tags before the tracks are added.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.author = playlist.author;
                                expander.genre = playlist.genre;
                                expander.description = playlist.description;
                                expander.tags = playlist.tags;
                                newPlayList = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build
                                        ();
                            }
                        }
                    }
                    if (cancelledBeforeStart) {
                        // already reported as CANCELLED_EXPANDING above
                    } else if ((expander != null) && expander.isCancelled()) {
                        // A CANCEL during addTracks or build leaves the expander cancelled; this
                        // check comes before the null test, so a cancelled expander is reported as
                        // cancelled even when build returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlayList != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist. currentPlaylist switches to it
                        // just before the broadcast.
                        AudioService.onPlaylistExpanded(newPlayList);
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlayList;
                        expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", newPlayList.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                        // Saving runs only after the EXPANDED broadcast, and moves the status on
                        // to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpansion) {
                            savePlaylist(newPlayList, filename);
                        }
                    } else { // (newPlayList == null)
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else { // no current playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever currentPlaylist holds; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.action.CANCEL".equals(action)) {
                // Runs on the main thread while the worker may be inside load or addTracks; the
                // loader is told through its state field and the expander through cancel().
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
        // The CANCEL intent is still passed to super, so it is queued and later reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the file loads, is not cancelled and passes the age test.
     * Otherwise it returns null with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left
     * at LOADING on cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Age is measured from the start of the load, so the time spent loading does not
                // add to it.
                long start = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = start - loader.timestamp;
                    // A maxAgeMs of zero or less accepts any age; otherwise the age must lie in
                    // 0..maxAgeMs. With start 1,000,000, timestamp 400,000 and the one-day
                    // default, the age is 600,000, so the result is FRESH; a timestamp after start
                    // gives a negative age and STALE.
                    if (maxAgeMs <= 0 || ((age >= 0) && (age <= maxAgeMs))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A null playlist or a null or empty name reports ERROR_SAVING at once; otherwise a loader
     * wrapping the playlist writes the file, and SAVED or ERROR_SAVING follows with its broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared loader field, so onDestroy sees it and, with status SAVING,
            // leaves it running.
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
    }

    /**
     * Every status change goes through here, keeping the field and the stored copy in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String statusPrefKey, PlaylistStatus status) {
        // Mode 0 is Context.MODE_PRIVATE; getStatus reads the same preferences name.
        SharedPreferences pref = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager", 0);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(statusPrefKey, status.name());
                // commit blocks until the value is written, which happens on the worker thread,
                // since every setStatus call comes from onHandleIntent or its helpers.
                editor.commit();
            }
        }
    }

    ////////////////////
    // Broadcasting Methods
    ////////////////////

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the current status name with each error, plus whichever of file name and playlist id
     * is known; null values are left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    ////////////////////
    // Raw Data Access Methods
    ////////////////////

    static PlaylistStatus getStatus(ContextWrapper context) {
        // Defaults to UNKNOWN when nothing has been stored yet; the stored value persists across
        // service instances, so this reports the last status written even after the service stops.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager", 0);
        if ((pref != null) && (pref.contains("STATUS"))) {
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Like the helpers below, this reads the stored status, so callers need no reference to the
     * running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Prefix shared by the action and broadcast names; the extra keys use a different prefix and
     * do not start with it.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.";
    }

    ////////////////////
    //  Constructor helpers
    ////////////////////

    static Intent createLoadIntent(Context context, String filename) {
        // Builds a LOAD intent aimed at this service; the max age of 0L turns off the age check,
        // so a saved file of any age is accepted.
        Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579209471_2aa6cd3758_69393efa36.PlaylistManager.action.LOAD", null,
                context, PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

}
