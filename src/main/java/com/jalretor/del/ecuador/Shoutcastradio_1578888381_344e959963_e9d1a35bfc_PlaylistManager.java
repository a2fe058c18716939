/*
 * Runs playlist work one request at a time on the IntentService worker thread. LOAD reads a saved
 * playlist and rejects it when it is older than a maximum age. EXPAND rebuilds the current
 * playlist with extra tracks from string-array resources and may then save it, and SAVE writes the
 * current playlist to a file. Each step moves a PlaylistStatus through setStatus, which keeps it
 * in a field and in private shared preferences so the static status helpers can query it from any
 * context. Results go out as local broadcasts, and CANCEL is acted on at once on the main thread
 * by flagging the volatile state the worker checks once its step returns.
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

/**
 *
 * IntentService which can be used to load playlists from disk, or to create and save
 * them again.
 *
 */
public class Shoutcastradio_1578888381_344e959963_e9d1a35bfc_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name starts with this prefix; getActionPrefix exposes it so
     * receivers can match them.
     */
    private static final String ACTION_PREFIX
            = "com.jalretor.del.ecuador.Shoutcastradio_1578888381_344e959963_e9d1a35bfc" + ".PlaylistManager.";
    private static final String EXTRA_PREFIX
            = "com.jalretor.del.ecuador.PlaylistManager.";
    /**
     * Name of the private preferences file that holds the persisted status under
     * STATUS_SHARED_PREF_KEY.
     */
    private static final String SHARED_PREFS_NAME
            = "com.jalretor.del.ecuador.Shoutcastradio_1578888381_344e959963_e9d1a35bfc.PlaylistManager";
    private static final String ACTION_LOAD
            = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND
            = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE
            = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL
            = ACTION_PREFIX + "action.CANCEL";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST
            = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ERROR_BROADCAST
            = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Package-visible so receivers in this package can filter for the success broadcasts; failures
     * arrive as ERROR_BROADCAST or PLAYLIST_NOT_LOADED_BROADCAST, each carrying STATUS_EXTRA.
     */
    static final String PLAYLIST_SAVED_BROADCAST
            = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String PLAYLIST_EXPANDED_BROADCAST
            = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String PLAYLIST_LOADED_BROADCAST
            = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    private static final String FILENAME_EXTRA
            = EXTRA_PREFIX + "extra.FILENAME";
    private static final String PLAYLIST_ID_EXTRA
            = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String MAX_AGE_MILLISECS_EXTRA
            = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String FILES_RES_ID_EXTRA
            = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA
            = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA
            = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA
            = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    /**
     * Holds PlaylistStatus.name(), so a receiver can turn it back into the enum with
     * PlaylistStatus.valueOf.
     */
    static final String STATUS_EXTRA
            = EXTRA_PREFIX + "extra.STATUS";
    private static final String SAVE_AFTER_EXPANDING_EXTRA
            = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS_SHARED_PREF_KEY = "STATUS";

    /**
     * 24 hours, since 24 × 60 × 60 × 1000 = 86,400,000 ms. It is used when a load intent carries
     * no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Volatile because onStartCommand and onDestroy write these on the main thread while
     * onHandleIntent reads them on the worker thread. The loader field is reused by both loading
     * and saving.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance and is what getCurrentPlaylist returns. EXPAND
     * and SAVE work on this value rather than on anything in their intent.
     */
    private static Playlist currentPlaylist;

    private android.support.v4.content.LocalBroadcastManager broadcaster;

    public Shoutcastradio_1578888381_344e959963_e9d1a35bfc_PlaylistManager() {
        super("Shoutcastradio_1578888381_344e959963_e9d1a35bfc_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Builds a LOAD request with a max age of 0, which turns off the age check in loadPlaylist, so
     * a saved playlist of any age is accepted.
     */
    static Intent createLoadIntent(Context context,
                                   String filename) {

        Intent intent = new Intent(ACTION_LOAD, null,
                                   context, Shoutcastradio_1578888381_344e959963_e9d1a35bfc_PlaylistManager.class);

        intent.putExtra(FILENAME_EXTRA, filename);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);

        return intent;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // Obtained here because onCreate runs before any intent reaches onHandleIntent, where
        // every broadcast is sent.
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread as each request arrives, before it is queued, so CANCEL can reach a
     * load or expansion already running on the worker thread.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // Set first so that a worker which has not yet created its loader or expander
                // still sees the cancel.
                this.cancelled = true;

                if (this.loader != null) {
                    this.loader.state
                            = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }

                // stopSelf leads to onDestroy, which repeats the cancel for any loader or expander
                // still running or pending.
                this.stopSelf();
            }
        }

        // The CANCEL intent is still handed to super, so it is queued as well; onHandleIntent then
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy () {

        // A loader is left alone while the status is SAVING, so destroying the service does not
        // mark a save as cancelled. The expander check below has no such exception.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null
                    && (this.loader.isRunning()
                    || this.loader.isPending())) {

                this.loader.state
                        = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (this.expander != null) {
            if (this.expander.isRunning()
                    || this.expander.isPending()) {
                this.expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent (Intent intent) {

        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename
                        = intent.getStringExtra(FILENAME_EXTRA);

                // A missing extra gives the 24-hour default, while createLoadIntent always sends
                // 0.
                long maxAgeMillisecs
                        = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA,
                                              DEFAULT_MAX_AGE_MILLISECS);

                // A null or empty filename fails before any loader is made. The error broadcast
                // then omits the filename when it is null, but carries it when it is empty.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                } else {

                    Playlist playlist = loadPlaylist(filename,
                                                     maxAgeMillisecs);

                    // Checked after loadPlaylist returns, because CANCEL may arrive on the main
                    // thread while it runs. A cancel wins over a playlist that did load.
                    if (this.cancelled
                            || (this.loader != null
                                && this.loader.isCancelled())
                            || (this.expander != null
                                && this.expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } else if (playlist == null) {

                        // Reached for a stale, missing or failed file. The status extra holds
                        // whatever loadPlaylist last set, such as STALE or NOT_FOUND.
                        Intent notLoadedIntent = new Intent();

                        notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        notLoadedIntent.putExtra(STATUS_EXTRA, status.name());
                        notLoadedIntent.putExtra(FILENAME_EXTRA, filename);

                        this.broadcaster.sendBroadcast(notLoadedIntent);
                    } else {

                        if (playlist != null) {
                            Intent loadedIntent = new Intent();

                            loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // AudioService is told first. The static playlist is then set before
                            // the broadcast, so a receiver calling getCurrentPlaylist sees the new
                            // playlist.
                            AudioService.onPlaylistLoaded(playlist);

                            currentPlaylist = playlist;

                            loadedIntent.putExtra(FILENAME_EXTRA, filename);
                            loadedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

                            this.broadcaster.sendBroadcast(loadedIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expands whatever LOAD, an earlier EXPAND or setCurrentPlaylist left as current.
                // With none, the final else branch reports ERROR_EXPANDING with neither filename
                // nor id.
                Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    // Kept so that failure broadcasts can name the playlist that was being
                    // expanded, since no new one exists on those paths.
                    String originalPlaylistId = playlist.id;

                    // Each id defaults to 0 when its extra is absent, and 0 names no resource, so
                    // callers must send all four.
                    int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                    String filename = intent.getStringExtra(FILENAME_EXTRA);
                    // Saving needs the flag set and a filename other than the empty string. A null
                    // filename still passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding
                            = !"".equals(filename)
                              && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA,
                                                        false);

                    Resources resources;

                    Playlist newPlaylist = null;

                    // A cancel that arrived before this point stops the expansion before any
                    // resources are read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist == null
                               || (resources = getResources()) == null) {

                        newPlaylist = null;
                    } else {

                        //noinspection ConstantConditions
                        this.expander
                                = new Playlist.PlaylistExpander(playlist.id,
                                                                playlist.title);

                        // The expander starts from the current id and title and copies
                        // description, image URL, author and category. It then builds a new
                        // playlist with the tracks from the four parallel arrays added.
                        if (this.expander != null) {
                            String[] files
                                    = resources.getStringArray(filesResId);

                            String[] titles
                                    = resources.getStringArray(titlesResId);

                            String[] descriptions
                                    = resources.getStringArray(
                                            descriptionsResId);

                            String[] trackTypeNames
                                    = resources.getStringArray(
                                            trackTypesResId);

                            this.expander.description
                                    = playlist.description;

                            this.expander.imageUrl
                                    = playlist.imageUrl;
                            this.expander.author
                                    = playlist.author;

                            this.expander.category
                                    = playlist.category;

                            newPlaylist = this.expander
                                                  .addTracks(files,
                                                             titles,
                                                             descriptions,
                                                             trackTypeNames)
                                                  .build();
                        }
                    }

                    // A cancel during addTracks or build is read from the expander and takes
                    // priority over any playlist that was built.
                    if (this.expander != null
                            && this.expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, originalPlaylistId);
                    } else if (newPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, originalPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService hears of the new playlist, and it replaces the static
                        // current one before the expanded broadcast goes out.
                        AudioService.onPlaylistExpanded(newPlaylist);

                        if (newPlaylist != null) {
                            Intent expandedIntent = new Intent();

                            expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            expandedIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = newPlaylist;

                            expandedIntent.putExtra(PLAYLIST_ID_EXTRA,
                                                    newPlaylist.id);

                            this.broadcaster
                                    .sendBroadcast(expandedIntent);
                        }

                        // The save runs within this same request, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before savePlaylist so that onDestroy does not cancel the loader;
                // savePlaylist sets it again once its input checks pass.
                setStatus(PlaylistStatus.SAVING);

                String filename
                        = intent.getStringExtra(FILENAME_EXTRA);

                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Writes the playlist to filename through a new PlaylistLoader, which also replaces the loader
     * field. The playlistSaved flag makes every failure path end in ERROR_SAVING and an error
     * broadcast that carries the filename when it is not null. Failure paths are a null playlist,
     * a null or empty filename, and an IOException.
     */
    private void savePlaylist (Playlist playlist, String filename) {
        boolean playlistSaved = false;

        if (playlist != null && filename != null
            && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            this.loader
                    = new Playlist.PlaylistLoader(playlist);

            if (this.loader != null) {
                try {
                    this.loader.save(this,
                                     filename);

                    setStatus(PlaylistStatus.SAVED);

                    broadcastPlaylistSaved(filename);
                    playlistSaved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!playlistSaved) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * Returns a playlist only if it loaded, was neither cancelled nor failed, and passed the age
     * check. Otherwise it returns null. A cancelled load leaves the status unchanged; a failed one
     * sets ERROR_LOADING.
     */
    private Playlist loadPlaylist (String filename,
                                   long maxAgeMillisecs) {
        Playlist playlist = null;

        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {

            try {

                // Taken before the load, so the time spent reading the file does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();

                this.loader.load(this, filename);

                long loaderCreatedTime = -1L;

                if (!(this.loader != null
                        && (this.loader.isCancelled()
                            || this.loader.hasFailed()))) {

                    loaderCreatedTime = this.loader.timestamp;

                    // Example with the 24-hour default: a timestamp 90,000,000 ms before now gives
                    // an age above 86,400,000, so the status is STALE and null is returned. A
                    // timestamp later than now gives a negative age and is also STALE. A
                    // maxAgeMillisecs of 0 or less skips the check.
                    long loaderAge = now - loaderCreatedTime;

                    if (maxAgeMillisecs > 0
                            && (loaderAge < 0
                                || loaderAge > maxAgeMillisecs)) {

                        setStatus(PlaylistStatus.STALE);
                    } else {
                        //noinspection UnnecessaryLocalVariable
                        Playlist loadedPlaylist
                                = this.loader.getPlaylist(this);

                        playlist = loadedPlaylist;

                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ffe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Updates the field that broadcastError and onDestroy read, then persists the same value for
     * readStatus.
     */
    private void setStatus (PlaylistStatus status) {
        this.status = status;

        saveStatus(STATUS_SHARED_PREF_KEY,
                   status);
    }

    private void saveStatus (String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences
                = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // any broadcast that follows it.
                editor.commit();
            }
        }
    }

    private void broadcastError (String filename, String playlistId) {

        Intent errorIntent = new Intent();

        errorIntent.setAction(ERROR_BROADCAST);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Every error broadcast carries the current status so receivers can tell the kinds of
        // failure apart; filename and id are added only when non-null.
        errorIntent.putExtra(STATUS_EXTRA, this.status.name());

        if (filename != null) {
            errorIntent.putExtra(FILENAME_EXTRA, filename);
        }

        if (playlistId != null) {
            errorIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }

        this.broadcaster.sendBroadcast(errorIntent);
    }

    private void broadcastPlaylistSaved (String filename) {
        Intent savedIntent = new Intent();

        savedIntent.setAction(PLAYLIST_SAVED_BROADCAST);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);

        savedIntent.putExtra(FILENAME_EXTRA, filename);

        this.broadcaster.sendBroadcast(savedIntent);
    }

    /**
     * These static accessors let other classes in the package read or replace the playlist that
     * EXPAND and SAVE use.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist (Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the persisted status, so it works from any context even when no service instance
     * exists. It returns UNKNOWN when nothing was stored; saveStatus writes status.name(), which
     * valueOf maps back to the enum.
     */
    static PlaylistStatus readStatus (ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs
                = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME,
                                                      Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(STATUS_SHARED_PREF_KEY)) {
            status
                    = PlaylistStatus.valueOf(
                            prefs.getString(STATUS_SHARED_PREF_KEY,
                                            PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Each helper compares the persisted status. A finished load leaves FRESH and a finished
     * expansion leaves EXPANDED, so both read false here.
     */
    static boolean isExpanding (ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding
            (ContextWrapper contextWrapper) {

        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.LOADING
               || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding
            (ContextWrapper contextWrapper) {

        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.SAVING
               || status == PlaylistStatus.EXPANDING;
    }
}
