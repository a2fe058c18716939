/*
 * Runs playlist work on the IntentService worker thread: it loads a playlist from a file, expands
 * the current playlist with tracks from four string-array resources, or saves the current playlist
 * to a file. Each step records a PlaylistStatus twice, in a volatile field and in private
 * SharedPreferences, so the static helpers such as readStatus can check progress from any
 * ContextWrapper. Results go out as local broadcasts carrying a filename and a playlist id, while
 * the playlist object itself is held in the static currentPlaylist for receivers to fetch. A
 * CANCEL intent is acted on in onStartCommand on the main thread, so it can flag the loader and
 * expander while another request is still being handled.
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

public class Shoutcastradio_1579216632_fe237d165a_3b774e9ac4_PlaylistManager extends IntentService {
    /**
     * Holds the last value passed to setStatus; broadcastNotLoaded and broadcastError copy its
     * name into EXTRA_STATUS, so it must be set before either is called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
     * nothing in this class resets it, so it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled = false;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced by each expand request and kept in a field so onStartCommand and onDestroy can
     * cancel an expansion running on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Replaced by each load and each save, for the same reason as the expander.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Static, so the playlist outlives this service instance; loads and expansions write it, and
     * EXPAND and SAVE requests read it.
     */
    private static Playlist currentPlaylist = null;

    public Shoutcastradio_1579216632_fe237d165a_3b774e9ac4_PlaylistManager() {
        super("Shoutcastradio_1579216632_fe237d165a_3b774e9ac4_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Stops leftover work when the service is torn down, including after stopSelf from a CANCEL
     * request. While status is SAVING the loader is left alone so a save already under way can
     * finish writing its file.
     */
    @Override
    public void onDestroy() {
        // If we are not saving the playlist, and the loader is still loading or saving,
        // stop it, it's no longer needed
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // If the expander is running or done, cancel it, it's no longer needed
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect at once
     * instead of waiting behind the request the worker is busy with. The intent still goes to
     * super, which queues it, and onHandleIntent then does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles one request at a time on the worker thread, choosing the branch by action. Each
     * failure path calls setStatus before broadcastError, because the broadcast reports whatever
     * the status is at that moment.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra, loaded data may be at most DEFAULT_MAX_AGE_MILLISECS old;
                // zero or less, as createLoadIntent passes, turns the age check off.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // A cancelled load is reported as CANCELLED_LOADING through the error broadcast,
                // whether the service flag or the loader's own state shows it. Otherwise a null
                // playlist means not found, stale or failed, and goes out as not-loaded with that
                // status.
                if (!cancelled) {
                    if ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                    } else {
                        broadcastNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the stashed playlist, so a load or setCurrentPlaylist must
                // have run earlier in this process.
                Playlist playlist = getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                Playlist playlistExp = null;
                // These extras are array resource ids and default to 0, so a caller must supply
                // all four for getStringArray to find the arrays.
                int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs a true flag and a filename other than the empty string; a null
                // filename with the flag set still reaches savePlaylist, which reports
                // ERROR_SAVING.
                boolean saveAfterExpanding = "".equals(filename) || !intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? false : true;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The new expander is stored in the field before any work starts, so a
                        // concurrent CANCEL or onDestroy can reach it.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] filenames = res.getStringArray(files);
                            String[] titlesArray = res.getStringArray(titles);
                            String[] descriptionsArray = res.getStringArray(descriptions);
                            String[] typesArray = res.getStringArray(types);
                            // The expander starts from the current playlist's track lists;
                            // addTracks then receives the resource arrays in the order files,
                            // titles, descriptions, types, and build() returns the expanded
                            // playlist.
                            expander.trackUrls = playlist.trackUrls;
                            expander.trackDescriptions = playlist.trackDescriptions;
                            expander.trackTitles = playlist.trackTitles;
                            expander.trackTypes = playlist.trackTypes;
                            playlistExp = expander.addTracks(filenames, titlesArray, descriptionsArray, typesArray).build();
                        }
                    }
                }
                // Cancellation takes priority over any playlist that build() returned.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlistExp != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before receivers are, and a requested save runs only
                    // after the expanded playlist has been stashed and broadcast.
                    AudioService.onPlaylistExpanded(playlistExp);
                    broadcastExpanded(playlistExp);
                    if (saveAfterExpanding) {
                        savePlaylist(playlistExp, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist or a missing filename is turned into ERROR_SAVING by
                // savePlaylist.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, worked out in long arithmetic because the
     * first factor is cast.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = (long) 24 * 60 * 60 * 1000; ;

    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager.action.CANCEL";
    private static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Carries PlaylistStatus.name(), so receivers can rebuild the enum with valueOf.
     */
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    /**
     * The SharedPreferences file where saveStatus writes the status under the key STATUS.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager";
    private static final String DEFAULT_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579216632_fe237d165a_3b774e9ac4.PlaylistManager.";

    /**
     * Builds an explicit intent for this service; a max age of 0 makes loadPlaylist accept data of
     * any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579216632_fe237d165a_3b774e9ac4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Reads the stored status, not the field, so it works from any ContextWrapper, and returns
     * UNKNOWN when nothing has been stored yet. The stored string goes through valueOf, so it must
     * be a PlaylistStatus constant name, which is how saveStatus writes it.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Loads through a fresh PlaylistLoader and returns the playlist only when the load was neither
     * cancelled nor failed and its timestamp is recent enough; any other outcome returns null and
     * leaves the reason in status. On cancellation status stays LOADING, and onHandleIntent
     * replaces it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long timestamp = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled()) {
                    if (!loader.hasFailed()) {
                        // Example: with the default limit of 86,400,000 ms, data written 3,600,000
                        // ms ago is FRESH and data 90,000,000 ms old is STALE. A loader timestamp
                        // later than the clock gives a negative age, which counts as STALE unless
                        // the limit is zero or less.
                        long age = timestamp - loader.timestamp;
                        if (maxAgeMillisecs <= 0 || (age >= 0l && age <= maxAgeMillisecs)) {
                            playlist = loader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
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
     * Keeps the field and the stored copy in step: the field feeds this instance's broadcasts and
     * the stored copy feeds the static readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows is sent.
                editor.commit();
            }
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A null playlist is ignored and nothing is sent. AudioService is notified, and
     * currentPlaylist is set, before sendBroadcast, so a receiver that calls getCurrentPlaylist
     * finds this playlist.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            AudioService.onPlaylistLoaded(playlist);
            // Stash the loaded playlist for later access
            currentPlaylist = playlist;
            // And broadcast a reference to it
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
    
    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it wraps
     * the playlist in a new loader held in the loader field, which onDestroy leaves running while
     * status is SAVING, and then broadcasts either SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Unlike the loaded broadcast, this one carries only the playlist id and no filename.
     */
    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Stash the expanded playlist for later access
            currentPlaylist = playlist;
            // And broadcast a reference to it
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * The status name is always added, but the filename and the playlist id only when they are
     * non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    public static String getPrefix() {
        return DEFAULT_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1579216632_fe237d165a_3b774e9ac4_PlaylistManager.currentPlaylist;
    }

    /**
     * Lets other code replace the stash that EXPAND and SAVE read; setting null makes them report
     * ERROR_EXPANDING and ERROR_SAVING.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1579216632_fe237d165a_3b774e9ac4_PlaylistManager.currentPlaylist = playlist;
    }

}
