/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts that carry the filename, the playlist id and
 * the status name. setStatus records each PlaylistStatus both in the volatile status field and in
 * a private SharedPreferences file, so static helpers such as getStatus and isLoadingOrExpanding
 * can read progress from any ContextWrapper. A successful load or expand replaces the static
 * currentPlaylist, and later expand and save requests work on that playlist, so they need a prior
 * load or setCurrentPlaylist call. Cancel requests are handled in onStartCommand on the main
 * thread, which flags the service and the active loader or expander while the worker is still
 * busy.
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

// Loads, expands and saves playlists in the background.
public class Shoutcastradio_1578674126_c1f0929d2a_61b5def895_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives a single service instance; written by successful loads, expands and
     * setCurrentPlaylist, and read by the expand and save branches.
     */
    private static Playlist currentPlaylist;
    // Results are reported through local broadcasts.
    private LocalBroadcastManager broadcastManager;
    /**
     * Every action string and, through BROADCAST_PREFIX, every broadcast action starts with this
     * prefix; getActionPrefix returns it.
     */
    private static final String ACTION_PREFIX =
            "com.jalretor.del.ecuador.Shoutcastradio_1578674126_c1f0929d2a_61b5def895.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR =
            BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String EXTRA_PREFIX =
            "com.jalretor.del.ecuador.PlaylistManager.extra.";
    /**
     * Extra keys are built from EXTRA_PREFIX, which is a different string from ACTION_PREFIX.
     */
    private static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    // Default value for maximum playlist age in milliseconds (24 hours).
    private static final long DEFAULT_MAX_AGE_MILLISECS =
            1000L * 60 * 60 * 24;
    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread; sendError and the not-loaded broadcast copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and save, and volatile so that onStartCommand and onDestroy on the
     * main thread see the loader the worker is using.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Name of the SharedPreferences file; the status itself is stored under the key "STATUS".
     */
    private static final String PLAYLIST_STATUS =
            "com.jalretor.del.ecuador.Shoutcastradio_1578674126_c1f0929d2a_61b5def895.PlaylistManager";
    /**
     * Set only in onStartCommand and never reset in this class, so once a cancel arrives, later
     * load and expand requests handled by the same instance also end as cancelled.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1578674126_c1f0929d2a_61b5def895_PlaylistManager() {
        // The name passed to super is used for the IntentService worker thread.
        super(Shoutcastradio_1578674126_c1f0929d2a_61b5def895_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds an explicit intent for this service; the caller still has to start it.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578674126_c1f0929d2a_61b5def895_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a load started from
        // this intent accepts a file of any age instead of falling back to the 24-hour default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // Load playlist from file; a positive maxAge rejects older files as stale.
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before load runs, so the age is measured from when the request
                // started rather than from when reading ended.
                long nowTimestamp = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A cancelled loader returns null and leaves the status at LOADING; the caller then
                // checks for cancellation. A failed one sets ERROR_LOADING.
                if (!playlistLoader.isCancelled() &&
                        !playlistLoader.hasFailed()) {
                    // Example: with a file timestamp of 1,000 and now = 5,000, age is 4,000. That
                    // is fresh for maxAge 86,400,000, stale for maxAge 3,000, and fresh for any
                    // maxAge of 0 or less.
                    long age = nowTimestamp - playlistLoader.timestamp;
                    // A negative age, meaning a file timestamp later than now, counts as stale
                    // whenever maxAge is positive.
                    if ((maxAge <= 0) ||
                            ((age >= 0) && (age <= maxAge))) {
                        // A playlist is returned only in the fresh case; stale, failed and
                        // cancelled loads return null and leave the reason in status.
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted value rather than the field, so it works without a service instance and
     * returns UNKNOWN if no status was ever written. valueOf throws if the stored string is not a
     * constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PLAYLIST_STATUS, 0);
        if ((preferences != null) &&
                preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other components supply the playlist that the expand and save actions operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING; the error
     * broadcast then omits the filename when it is null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) ||
                (filename == null) ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
            return;
        }
        // SAVING is stored before the loader starts writing, and onDestroy checks this status to
        // leave that loader running.
        setStatus(PlaylistStatus.SAVING);
        // The playlist is wrapped in a fresh loader for saving, which replaces the loader field,
        // so a cancel during a save reaches this loader.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader != null) {
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendError(filename, null);
            }
        }
    }

    /**
     * The field is written before the preferences, so broadcasts sent right after a setStatus call
     * carry the new status name.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void sendPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * commit writes synchronously and blocks until done, so the stored status is already visible
     * to the static helpers when the next broadcast goes out.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PLAYLIST_STATUS, 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Receivers tell errors apart by EXTRA_STATUS; the filename and the playlist id are added only
     * when they are non-null.
     */
    private void sendError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * All three helpers read the persisted status, and nothing in this class resets it on creation
     * or destruction, so a value such as LOADING or EXPANDING stays readable after the service has
     * ended.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING ||
                playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING ||
                playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs before any onHandleIntent call, so every send in this
        // class finds it set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop an active loader, unless a save is in progress.
        if ((status != PlaylistStatus.SAVING) &&
                (playlistLoader != null) &&
                (playlistLoader.isRunning() || playlistLoader.isPending())) {
            // The loader is cancelled by writing its state directly; the worker sees this through
            // isCancelled after load returns.
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Stop an active expander.
        if (playlistExpander != null &&
                (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent is ignored, and no status is written.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so a missing or empty filename
                // goes from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 24-hour default applies only when the extra is absent.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if ((filename != null) &&
                        !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loading whatever the result, so a playlist
                    // that loaded correctly is still discarded as CANCELLED_LOADING if any of the
                    // three flags is set.
                    if (cancelled ||
                            (playlistLoader != null && playlistLoader.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                        return;
                    }
                    // The status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
                    if (playlist == null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    else {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // AudioService gets the playlist before currentPlaylist changes and
                            // before the broadcast goes out, so receivers of PLAYLIST_LOADED find
                            // both already updated; the status stays FRESH.
                            AudioService.onPlaylistLoaded(playlist);
                            // The loaded playlist becomes the current one.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored even when there is no current playlist, in which case it
                // becomes ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                // The static is copied into a local variable, so a setCurrentPlaylist call during
                // expansion does not change the source partway through.
                Playlist original = currentPlaylist;
                if (original != null) {
                    String playlistId = original.id;
                    // Each resource id defaults to 0, which is not a valid resource id, so
                    // getStringArray would throw for a missing one; the intent has to carry all
                    // four ids.
                    int filesResIds = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResIds = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResIds = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResIds = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: a filename of "a.pls" with the flag set gives save = true. A null
                    // filename also passes the empty check, and then savePlaylist rejects it with
                    // ERROR_SAVING.
                    boolean save = (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist playlist = null;
                    // This early check avoids reading resources when a cancel has already arrived.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, original.id);
                        return;
                    }
                    else if (original != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new Playlist.PlaylistExpander(original.id, original.title);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResIds);
                                String[] titles = resources.getStringArray(titlesResIds);
                                String[] descriptions = resources.getStringArray(descriptionsResIds);
                                String[] trackTypes = resources.getStringArray(trackTypesResIds);
                                // Id and title go through the constructor; the other metadata is
                                // copied from the original so that the expanded playlist keeps it.
                                playlistExpander.description = original.description;
                                playlistExpander.artwork = original.artwork;
                                playlistExpander.author = original.author;
                                playlistExpander.info = original.info;
                                playlist = playlistExpander.addTracks(
                                        files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build, so a cancelled expansion's result is dropped even if
                    // build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    }
                    else if (playlist != null) {
                        // EXPANDED is stored before the optional save, which then moves the status
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes the current one.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set again inside savePlaylist, and a null current playlist there ends
                // as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy with an earlier request; if it went through onHandleIntent, it would
     * only be seen after that request finished.
     */
    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf ends the service once started requests are done, and onDestroy cancels
                // again any loader or expander still running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
