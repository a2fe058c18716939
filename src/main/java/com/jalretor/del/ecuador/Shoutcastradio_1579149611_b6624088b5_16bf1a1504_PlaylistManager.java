/*
 * Runs as a queued background service that works one intent at a time on a worker thread: it loads
 * a playlist from a file, expands the current playlist with tracks read from string-array
 * resources, or saves the current playlist to a file. Each step records a PlaylistStatus in a
 * volatile field and in private shared preferences, so other components can poll it through the
 * static readStatus helpers. Outcomes go out as local broadcasts carrying a filename, a playlist
 * id or a status name. The loaded or expanded playlist is kept in a static field, and expand and
 * save requests both work on whatever that field holds, so a load or a setCurrentPlaylist call has
 * to come first. Cancel intents are handled in onStartCommand on the main thread, which flags the
 * running loader or expander; onHandleIntent checks those flags after each task returns.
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

public class Shoutcastradio_1579149611_b6624088b5_16bf1a1504_PlaylistManager extends IntentService {

    // broadcast actions
    private static final String ACTION_PREFIX =
            "com.jalretor.del.ecuador.Shoutcastradio_1579149611_b6624088b5_16bf1a1504.PlaylistManager.";
    /**
     * These go out through the local broadcast manager, so only receivers in this app's process
     * get them; ERROR carries EXTRA_STATUS plus a filename or a playlist id when one is known.
     */
    protected static final String ACTION_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
            ACTION_PLAYLIST_NOT_LOADED =
                    ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
            ACTION_PLAYLIST_EXPANDED =
                    ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
            ACTION_PLAYLIST_SAVED =
                    ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
            ACTION_ERROR =
                    ACTION_PREFIX + "broadcast.ERROR";

    // actions
    protected static final String ACTION_LOAD =
            ACTION_PREFIX + "action.LOAD",
            ACTION_EXPAND =
                    ACTION_PREFIX + "action.EXPAND",
            ACTION_SAVE =
                    ACTION_PREFIX + "action.SAVE",
            ACTION_CANCEL =
                    ACTION_PREFIX + "action.CANCEL";

    // extra and broadcast payload parameters
    private static final String EXTRA_PREFIX =
            "com.jalretor.del.ecuador.PlaylistManager.";
    /**
     * These keys are used both as request extras and as broadcast payload keys, so senders and
     * receivers must use the same constants; note that their prefix differs from the action
     * prefix.
     */
    protected static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "extra.FILENAME",
            EXTRA_MAX_AGE_MILLISECS =
                    EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
            EXTRA_FILES_RES_ID =
                    EXTRA_PREFIX + "extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID =
                    EXTRA_PREFIX + "extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID =
                    EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID =
                    EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING =
                    EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING",
            EXTRA_PLAYLIST_ID =
                    EXTRA_PREFIX + "extra.PLAYLIST_ID",
            EXTRA_STATUS =
                    EXTRA_PREFIX + "extra.STATUS";

    // preferences
    private static final String PREF_NAME =
            "com.jalretor.del.ecuador.Shoutcastradio_1579149611_b6624088b5_16bf1a1504.PlaylistManager",
            PREF_KEY_STATUS =
                    "STATUS";

    // defaults
    private static final long DEFAULT_MAX_AGE = 86400000L; // 24 hours

    /* the most recently loaded or expanded playlist
     */
    private static Playlist currentPlaylist;

    /**
     * Set in onCreate and used by every broadcast helper.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced on each load and save and read from onStartCommand and onDestroy on the main
     * thread, hence volatile; tasks are cancelled by writing its state directly.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Created per expansion so that a cancel intent arriving while tracks are being added can
     * reach it.
     */
    private volatile Playlist.PlaylistExpander expander;

    public final static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    public Shoutcastradio_1579149611_b6624088b5_16bf1a1504_PlaylistManager() {
        // IntentService uses this string to name its worker thread.
        super("Shoutcastradio_1579149611_b6624088b5_16bf1a1504_PlaylistManager");
    }

    // builds an intent that loads the given file regardless of its age
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1579149611_b6624088b5_16bf1a1504_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 turns off the age check in loadPlaylist, whereas an intent without
        // this extra gets the 24-hour default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // initialize currentPlaylist to playlist
    static final void setCurrentPlaylist(Playlist playlist) {
        // Lets callers seed the playlist that a later expand or save intent works on.
        currentPlaylist = playlist;
    }

    // return the current playlist
    static final Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Sets up the broadcast manager
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be ready before any intent is handled, since every send helper relies on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /*
    Cancels a running loader unless a playlist is being saved,
    and cancels a running expander
     */
    @Override
    public void onDestroy() {
        // cancel loading service task if not saving
        if (status != PlaylistStatus.SAVING) {
            // The status tested above is this instance's field, not the stored preference; the
            // loader is flagged only while it is loading or saving.
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // A pending expander is cancelled as well, not only a running one.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /*
    A cancel intent stops running tasks right away;
    all other intents are passed on to onHandleIntent
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isCancelAction;

        // cancel intent arrives
        if (intent != null) {
            // A null intent skips this check and goes to the superclass, and onHandleIntent then
            // ignores it.
            isCancelAction = ACTION_CANCEL.equals(intent.getAction());

            // cancel running tasks and return
            if (isCancelAction) {
                // onHandleIntent reads this flag after loadPlaylist returns and before
                // expandPlaylist starts.
                cancelled = true;

                // Tasks are only flagged here, not stopped; the worker thread sees the change
                // through the volatile fields.
                if (loader != null) loader.state = Playlist.PlaylistLoader.
                        LoaderState.CANCELLED;
                if (expander != null) expander.cancel();

                stopSelf();
                // The cancel intent is still handed to the superclass to be queued; its branch in
                // onHandleIntent is empty.
                return super.onStartCommand(intent, flags, startId);
            }
        }

        // not a cancel intent - process as normal
        return super.onStartCommand(intent, flags, startId);
    }

    /* This method executes on a separate thread. Unlike onStartCommand,
        onHandleIntent executes one intent at a time, in succession.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        String action;

        // Intents without an action are dropped with no status change and no broadcast.
        if (workIntent == null || (action = workIntent.getAction()) == null) return;

        // load (if action = ACTION_LOAD)
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored first, so isLoadingOrExpanding reports true while the file is
            // read.
            setStatus(PlaylistStatus.LOADING);

            // load file
            String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMillisecs = workIntent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);

            // no file name given
            if (filename == null || "".equals(filename)) {
                // The ACTION_ERROR broadcast carries no filename extra when the filename is null,
                // and an empty one when it is empty.
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendError(filename, null);
                return;
            }

            // On success this also sets FRESH; on failure it sets STALE,
            // NOT_FOUND or ERROR_LOADING.
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

            // check if cancelled
            if (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                // Cancellation is tested before the null result, so a cancelled load reports
                // CANCELLED_LOADING through ACTION_ERROR instead of ACTION_PLAYLIST_NOT_LOADED.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendError(filename, null);
                return;
            }

            // error loading
            if (playlist == null) { // error happened
                // Failed loads get their own action, separate from ACTION_ERROR, and the status
                // name carried with it tells the reason.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        ACTION_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(
                        Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(
                        Shoutcastradio_1579149611_b6624088b5_16bf1a1504_PlaylistManager.EXTRA_STATUS,
                        status.name());
                broadcastIntent.putExtra(
                        Shoutcastradio_1579149611_b6624088b5_16bf1a1504_PlaylistManager.EXTRA_FILENAME,
                        filename);
                broadcastManager.sendBroadcast(broadcastIntent);
                return; // we are done
            }

            // send intent broadcast about successful load and return
            if (playlist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        ACTION_PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // AudioService is told first and currentPlaylist is set before the broadcast, so a
                // receiver calling getCurrentPlaylist gets the playlist whose id the broadcast
                // carries; the status stays FRESH.
                AudioService.onPlaylistLoaded(playlist);
                currentPlaylist = playlist;
                broadcastIntent.putExtra(
                        Shoutcastradio_1579149611_b6624088b5_16bf1a1504_PlaylistManager.EXTRA_FILENAME, filename);
                broadcastIntent.putExtra(
                        EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        }

        // expand (if action = ACTION_EXPAND)
        else if (ACTION_EXPAND.equals(action)) {
            // nothing to expand without a current playlist
            setStatus(PlaylistStatus.EXPANDING);
            // The static field is read once, so the rest of this branch works on one playlist even
            // if setCurrentPlaylist is called meanwhile.
            Playlist oldPlaylist = currentPlaylist;
            if (oldPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);
                return;
            }
            String playlistId = oldPlaylist.id;
            Playlist newPlaylist;
            int filesResId, titlesResId, descriptionsResId, trackTypesResId;
            // An id that is not in the intent defaults to 0, which is not a valid resource id for
            // getStringArray.
            filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // Example: a null filename passes the empty-string test, so with the extra set to true
            // the save still runs and savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding =
                    !"".equals(filename) && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // check if expansion has been cancelled
            if (cancelled) {
                // Only the instance-wide flag can be checked here, because the expander for this
                // request has not been created yet.
                newPlaylist = null;
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendError(null, oldPlaylist.id);
                return;
            }

            // expand
            else {
                newPlaylist = expandPlaylist(oldPlaylist, filesResId,
                        titlesResId, descriptionsResId, trackTypesResId);
            }

            // check if cancelled
            if ((expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendError(null, playlistId);
                return;
            }

            // error expanding
            if (newPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, playlistId);
                return;
            }

            // expanded - report status
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told about the new playlist before currentPlaylist is switched to
            // it.
            AudioService.onPlaylistExpanded(newPlaylist);

            // send broadcast message
            if (newPlaylist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        ACTION_PLAYLIST_EXPANDED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The field is replaced before the broadcast, so receivers that ask for the
                // current playlist get the expanded one.
                currentPlaylist = newPlaylist;
                broadcastIntent.putExtra(
                        EXTRA_PLAYLIST_ID, newPlaylist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
            }

            // save
            if (saveAfterExpanding) {
                // Status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING, and the
                // save sends its own broadcast.
                savePlaylist(newPlaylist, filename);
            }
        }

        // save (if action = ACTION_SAVE)
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever currentPlaylist holds when the intent is handled; with no playlist,
            // savePlaylist reports ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        }

        // cancel (if action = ACTION_CANCEL)
        else if (ACTION_CANCEL.equals(action)) {
            // done already in onStartCommand
        }
    }

    /*
        For loading, not expanding
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // The new loader goes into the field so that onStartCommand and onDestroy can reach it
        // while load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return null;

        Playlist playlist = null;
        // This local shadows the status field and only carries the result of the catch blocks to
        // setStatus below; the paths inside the try set the status themselves.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        try {
            // The time is taken before the read; a loader timestamp later than this moment gives a
            // negative age, which counts as stale whenever an age limit applies.
            long currentTime = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancelled load returns null with the status still LOADING, and onHandleIntent then
            // sets CANCELLED_LOADING.
            if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (loader.isCancelled() || loader.hasFailed())
                return null;            // cancelled or otherwise stopped

            // check age if needed
            long msecAge = currentTime - loader.timestamp;
            // Example: with the default limit of 86400000 ms, a file stamped 90000000 ms before
            // currentTime has msecAge 90000000 and is STALE; a limit of 0 or less skips this test.
            if (maxAgeMillisecs > 0L && (msecAge < 0L || msecAge > maxAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
                return null;            // too old
            }

            // load and set
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

            return playlist;
        } catch (FileNotFoundException e) {
            // Both catch paths fall through to setStatus and return null, because playlist is
            // assigned only after getPlaylist succeeds.
            status = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
        }

        setStatus(status);
        return playlist;
    }

    /**
     * Written only by a cancel intent on the main thread and read by the worker thread, hence
     * volatile.
     */
    private volatile boolean cancelled;
    private Playlist expandPlaylist(Playlist playlist, int filesResId,
                                     int titlesResId, int descriptionsResId,
                                     int trackTypesResId) {

        // build an expanded playlist from the given string-array resources
        if (playlist == null) return null;
        Resources res = getResources();
        if (res == null) return null;
        // Stored in the field before the resources are read, so a cancel that arrives during
        // expansion reaches this expander.
        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
        if (this.expander == null) return null;
        String[] files = res.getStringArray(filesResId);
        String[] titles = res.getStringArray(titlesResId);
        String[] descriptions = res.getStringArray(descriptionsResId);
        String[] trackTypes = res.getStringArray(trackTypesResId);

        expander.source = playlist.source;
        expander.flags = playlist.flags;
        expander.options = playlist.options;
        expander.metadata = playlist.metadata;
        // The four arrays are passed in the same order as their resource ids.
        Playlist expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
                                    .build();
        return expandedPlaylist;
    }

    /*
     read and written from different threads
    */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Reads the last status written to preferences, so it works from any component whether or not
     * the service is running; a missing key gives UNKNOWN, and a stored string that names no
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        if (settings == null) return ret;
        if (settings.contains(PREF_KEY_STATUS))
            ret = PlaylistStatus.valueOf(settings.
                    getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

        return ret;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);

        // Like the other helpers, this reads the stored value rather than the field, so it keeps
        // reporting the last status written even after the service is destroyed.
        return playlistStatus == PlaylistStatus.LOADING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);

        return playlistStatus == PlaylistStatus.SAVING ||
                playlistStatus == PlaylistStatus.EXPANDING;
    }

    /*
    Save playlist to file filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or an empty or null filename skips the save and ends at the error
        // broadcast below with ERROR_SAVING.
        if (playlist == null || filename == null || "".equals(filename))
            setStatus(PlaylistStatus.ERROR_SAVING);
        else {
            // SAVING is set before the loader is replaced, so onDestroy, which skips the loader
            // while the status is SAVING, leaves this save alone.
            setStatus(PlaylistStatus.SAVING);

            // save playlist to filename
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;

            // saved successfully
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Returning here is what keeps a successful save from also sending the error
                // broadcast below.
                sendPlaylistSaved(filename);
                return;
            } catch (IOException e) { // save to file failed
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
            }
        }

        // if we got to this point, there was an error - send broadcast
        sendError(filename, null);
    }

    // set status and write it to preferences as well
    private void setStatus(PlaylistStatus status) {
        // The field is updated first so that a broadcast sent right afterwards carries the new
        // status, while the preference copy is what readStatus sees.
        this.status = status;
        putStatusPreference(PREF_KEY_STATUS, status);
    }

    // send broadcast upon saving playlist
    private void sendPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(
                Shoutcastradio_1579149611_b6624088b5_16bf1a1504_PlaylistManager.EXTRA_FILENAME,
                filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    // sends either filename or playlist id + current status
    // filename or playlist id may be null
    private void sendError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is read from the field at send time, which is why every caller sets the
        // status before calling this.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void putStatusPreference(String key, PlaylistStatus playlistStatus) {
        SharedPreferences settings = getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        if (settings == null) return;
        SharedPreferences.Editor editor = settings.edit();
        if (editor == null) return;
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously on the calling thread, so readStatus sees the new value as
        // soon as this returns.
        editor.commit();
    }
}
