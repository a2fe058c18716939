/*
 * Runs playlist loading, saving and expansion one request at a time on the IntentService worker
 * thread, while cancel requests are caught earlier in onStartCommand on the main thread so they
 * can flag a job already running. Each step records a PlaylistStatus both in the instance and in a
 * private SharedPreferences file, so the static readStatus and is… helpers can report progress
 * without a reference to the service. Outcomes go out as local broadcasts whose extras carry the
 * file name, playlist id or status name, and AudioService is told of each loaded or expanded
 * playlist. A single static currentPlaylist is replaced when a load or expansion succeeds, and it
 * is the input to expand and save requests, so those only have something to work on once a
 * playlist has been loaded or set.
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

import static com.jalretor.del.ecuador.PlaylistStatus.*;

public class Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d_PlaylistManager extends IntentService {

    /**
     * Outcome actions, sent only through LocalBroadcastManager, so receivers must register with
     * that manager to see them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager.broadcast.ERROR";

    /**
     * Request actions dispatched in onHandleIntent; ACTION_CANCEL takes effect earlier, in
     * onStartCommand.
     */
    private static final String ACTION_LOAD =
            "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager.action.CANCEL";

    /**
     * Extra keys; the four resource-id extras name string arrays read by an expand request, and a
     * load intent without EXTRA_MAX_AGE_MILLISECS gets a one-day limit.
     */
    public static final String EXTRA_FILENAME =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    /**
     * Private preferences file holding the last status under PREF_STATUS, written by storeStatus
     * and read by readStatus.
     */
    private static final String SHARED_PREFERENCES_FILE =
            "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it is shared across service instances; it is replaced by a successful load or
     * expansion and by setCurrentPlaylist, and read by expand and save requests.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the worker thread replaces these while onStartCommand and onDestroy read
     * them on the main thread to cancel; each load or save makes a new playlistIo, so a cancel
     * reaches only the most recent one.
     */
    private volatile Playlist.PlaylistLoader playlistIo;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcastManager;
    /**
     * In-memory copy of the last status; broadcastError and broadcastPlaylistNotLoaded send its
     * name, so setStatus has to run before those calls.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Set by a cancel request and cleared nowhere in this class, so once set, every later load,
     * and every later expand that finds a current playlist, ends as cancelled.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d_PlaylistManager() {
        super("Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d_PlaylistManager");
    }

    /**
     * A maximum age of 0 means loadPlaylist accepts a file of any age, whereas a load intent
     * lacking this extra gets the one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns null on a cancelled or failed header read, a stale file, a missing file or an I/O
     * error. All but the cancel change the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistIo = new Playlist.PlaylistLoader();
        if (playlistIo == null) {
            return null;
        }
        try {
            // The clock is read before loading, so the time spent reading does not count toward
            // the playlist's age.
            long now = System.currentTimeMillis();
            playlistIo.load(this, filename);
            // A cancelled read returns null without changing the status, leaving LOADING from
            // onHandleIntent, which then sees the cancel and records CANCELLED_LOADING.
            if (playlistIo.isCancelled() || playlistIo.hasFailed()) {
                if (playlistIo.hasFailed()) {
                    setStatus(ERROR_LOADING);
                }
                return null;
            }
            // Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now, the age
            // is 90000000, over the limit, so STALE; a timestamp later than now gives a negative
            // age and is STALE too.
            long playlistAge = now - playlistIo.timestamp;
            // A non-positive maximum age accepts a playlist of any age
            if (maxAgeMillis > 0L && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
                setStatus(STALE);
                return null;
            }
            // The full playlist is built only after the header has passed the cancel, failure and
            // age checks.
            playlist = playlistIo.getPlaylist(this);
            setStatus(FRESH);
        } catch (FileNotFoundException e) {
            setStatus(NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Works from any component with a context; returns UNKNOWN when the preferences or the key are
     * absent, and valueOf relies on the stored string being a PlaylistStatus name, as storeStatus
     * writes it.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE,
                MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS,
                    UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Returns the prefix shared by the ACTION_ and BROADCAST_ strings above, but not by the EXTRA_
     * keys.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578877803_6a8797b90a_2abacbdf3d.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist that later save and expand requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Null or empty input fails at once; the error broadcast leaves out the filename extra
        // when it is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(SAVING);
        // Wraps the playlist in a new loader; since status is SAVING while it writes, onDestroy
        // does not cancel it.
        playlistIo = new Playlist.PlaylistLoader(playlist);
        if (playlistIo != null) {
            try {
                playlistIo.save(this, filename);
                setStatus(SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field is updated before the value is persisted, so a broadcast sent right after this
        // call carries the new status.
        this.status = status;
        storeStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String fieldName, PlaylistStatus fieldValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_FILE,
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(fieldName, fieldValue.name());
                // commit writes synchronously, so readStatus sees the new value as soon as this
                // returns.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers which step failed or was cancelled; filename and id are
        // added only when present.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These read the persisted status, not the instance field, so they work without the service
     * and return the last stored value even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == LOADING || status == EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == SAVING || status == EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast; onCreate runs before onHandleIntent receives its first
        // request.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On shutdown an unfinished loader is marked cancelled unless a save is in progress, so a
        // write is not cut short; a running or pending expander is cancelled.
        if (status != SAVING && playlistIo != null
                && (playlistIo.isRunning() || playlistIo.isPending())) {
            playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null
                && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding reports it while the file is
                // read.
                setStatus(LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // A cancel seen through the flag or through either worker object turns the
                    // outcome into CANCELLED_LOADING, even if a playlist was read.
                    if (!cancelled
                            && (playlistIo == null
                            || !playlistIo.isCancelled())
                            && (playlistExpander == null
                            || !playlistExpander.isCancelled()
                    )) {
                        // AudioService is told first, and broadcastPlaylistLoaded also makes this
                        // the shared current playlist; a null result is reported with the status
                        // loadPlaylist left, such as STALE or NOT_FOUND.
                        if (playlist != null) {
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            broadcastPlaylistNotLoaded(filename);
                        }
                        return;
                    }
                    setStatus(CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);

                // One snapshot of the shared playlist, so reassigning currentPlaylist during
                // expansion does not affect this request.
                final Playlist basePlaylist = currentPlaylist;

                if (basePlaylist != null) {
                    final String basePlaylistId = basePlaylist.id;
                    final int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not empty; a null filename
                    // still passes this test, and savePlaylist then reports ERROR_SAVING after a
                    // successful expansion.
                    boolean saveAfterwards = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before expansion began ends the request here without
                    // reading any resources.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (basePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlistExpander
                                    = new Playlist.PlaylistExpander(
                                    basePlaylist.id, basePlaylist.title);
                            if (playlistExpander != null) {
                                // The resource ids from the intent select string arrays that
                                // become the expanded playlist's tracks.
                                final String[] files = res.getStringArray(filesRes);
                                final String[] titles = res.getStringArray(titlesRes);
                                final String[] descriptions = res.getStringArray(descriptionsRes);
                                final String[] trackTypes = res.getStringArray(trackTypesRes);

                                // Adopt values from the base playlist, but override its track lists
                                // (files, titles, descriptions and track types)
                                playlistExpander.author = basePlaylist.author;
                                playlistExpander.created = basePlaylist.created;
                                playlistExpander.description = basePlaylist.description;
                                playlistExpander.modified = basePlaylist.modified;
                                expandedPlaylist = playlistExpander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a playlist built just before a
                    // cancel is discarded.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (expandedPlaylist != null) {
                        // Status becomes EXPANDED, AudioService is notified, the broadcast makes
                        // the result current, and only then is it optionally saved, moving the
                        // status on to SAVED or ERROR_SAVING.
                        setStatus(EXPANDED);

                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        broadcastPlaylistExpanded(expandedPlaylist);
                        if (saveAfterwards) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error broadcast
                    // carries neither filename nor id.
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);
                // savePlaylist sets the final status and ends with ERROR_SAVING when there is no
                // current playlist.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Besides broadcasting, this is where a loaded playlist becomes the shared currentPlaylist; a
     * null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(final Playlist expandedPlaylist) {

        if (expandedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The shared playlist is replaced before the broadcast is sent, so receivers calling
            // getCurrentPlaylist get the expanded one.
            currentPlaylist = expandedPlaylist;
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Reports that no playlist could be read from {@code filename}, along with the current status.
     * @param filename The name of the playlist file that was to be loaded.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistIo != null) {
                    playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Asks for the service to stop, after which onDestroy makes its own cancel checks.
                stopSelf();

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
