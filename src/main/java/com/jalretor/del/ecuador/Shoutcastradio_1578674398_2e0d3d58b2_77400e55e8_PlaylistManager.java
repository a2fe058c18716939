/*
 * Loads a playlist file, expands the last loaded playlist with tracks from string-array resources,
 * and saves playlists, handling one intent at a time on the IntentService worker thread. Each step
 * records a PlaylistStatus in the volatile status field and in private shared preferences under
 * "STATUS", and the static readStatus, isLoading, isExpanding and isSaving helpers read that
 * stored copy back. Results go out as local broadcasts carrying status, file name and playlist id
 * extras. The static lastPlaylist links the actions: LOAD and EXPAND replace it, while EXPAND and
 * SAVE read it, so both fail with an error status unless a load or setLastPlaylist has supplied
 * one in this process. A CANCEL intent takes effect in onStartCommand on the main thread, marking
 * the running tasks while the worker is still busy.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8_PlaylistManager extends IntentService {

    /**
     * The loader for the current load or save; savePlaylist replaces it too. It is volatile
     * because onStartCommand and onDestroy read it on the main thread while the worker thread
     * assigns it.
     */
    private volatile Playlist.PlaylistLoader playlistTask;

    /**
     * The expander from the latest EXPAND. It is kept after the expansion ends, so its cancelled
     * state is still visible to later intents.
     */
    private volatile Playlist.PlaylistExpander expansionTask;

    /**
     * Only ever set to true, by a CANCEL in onStartCommand. Once set, every later LOAD or EXPAND
     * handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Copy of the last status written by setStatus. broadcastError and the not-loaded broadcast
     * read it for EXTRA_STATUS, and onDestroy reads it to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives each service instance. It is what carries a loaded playlist from a
     * LOAD intent to later EXPAND and SAVE intents.
     */
    private static Playlist lastPlaylist;

    /**
     * Name of the private preferences file that storeStatus writes and readStatus reads.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8.PlaylistManager";

    // extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

    // broadcasts
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix()+"broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = getActionPrefix()+"broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix()+"broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix()+"broadcast.PLAYLIST_EXPANDED";

    // actions
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    // data
    private static final String EXTRA_MAX_AGE = EXTRA_PREFIX+"extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX+"extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"extra.SAVE_AFTER_EXPANDING";

    // result
    private static final String EXTRA_STATUS = EXTRA_PREFIX+"extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"extra.PLAYLIST_ID";

    /**
     * Sends a max age of 0, which turns off the staleness test in loadPlaylist because that test
     * only runs when maxAgeMillis > 0. Without the extra, onHandleIntent falls back to one day.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE, (long)0);
        return intent;
    }

    public Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8_PlaylistManager() {
        super("Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8_PlaylistManager");
    }

    /**
     * Because this is a method rather than a field, the static initializers above can call it
     * whatever the declaration order.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8.PlaylistManager.";
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. A cancelled
     * read leaves the status as the caller set it; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String playlistFilename, final long maxAgeMillis) {
        playlistTask = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistTask != null) {
            try {
                // The age is measured from the moment the load starts, not from when it finishes.
                final long start = System.currentTimeMillis();
                playlistTask.load(this, playlistFilename);
                if (!playlistTask.isCancelled() && !playlistTask.hasFailed()) {
                    // Example: with a one-day limit (86,400,000 ms) and a file stamped two days
                    // before start, diff is 172,800,000, which exceeds the limit, so the result is
                    // STALE and null. A timestamp later than start gives a negative diff and is
                    // also treated as stale.
                    final long diff = start - playlistTask.timestamp;
                    if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = playlistTask.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (playlistTask.hasFailed()) {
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
     * Gives UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
     * the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * Sets the playlist that the next EXPAND or SAVE will use.
     */
    static void setLastPlaylist(final Playlist lastPlaylist) {
        Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8_PlaylistManager.lastPlaylist = lastPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return PlaylistStatus.EXPANDING.equals(status);
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so an expansion in progress
     * answers true to either check.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return PlaylistStatus.LOADING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return PlaylistStatus.SAVING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
    }

    private void savePlaylist(final Playlist playlist, final String playlistFilename) {
        // A null playlist (for example, SAVE sent before any load) or a missing file name ends in
        // ERROR_SAVING plus an error broadcast, with no file written.
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }
        // While the status is SAVING, onDestroy leaves playlistTask alone, so destroying the
        // service does not cut off this save.
        setStatus(PlaylistStatus.SAVING);
        // From here on playlistTask refers to the save, so a CANCEL in onStartCommand marks this
        // loader rather than an earlier one.
        playlistTask = new Playlist.PlaylistLoader(playlist);
        if (playlistTask == null) {
            return;
        }
        try {
            playlistTask.save(this, playlistFilename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(playlistFilename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    /**
     * Updates the in-memory field and the stored copy together. Because commit() writes
     * synchronously, readStatus in another component sees the new value as soon as this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String playlistFilename) {
        Intent result = new Intent();
        result.setAction(BROADCAST_PLAYLIST_SAVED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcastManager.sendBroadcast(result);
    }

    private void storeStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the current status field, so callers must call setStatus before
     * this. The file name and id extras are added only when they are non-null.
     */
    private void broadcastError(final String playlistFilename, final String playlistId) {
        Intent result = new Intent();
        result.setAction(BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null)
            result.putExtra(EXTRA_FILENAME, playlistFilename);
        if (playlistId != null)
            result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, which is ready before any onStartCommand or
        // onHandleIntent call.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is marked cancelled only when no save is running. A pending or running
        // expansion is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistTask != null && (playlistTask.isPending() || playlistTask.isRunning())) {
                playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expansionTask != null && (expansionTask.isPending() || expansionTask.isRunning())) {
            expansionTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so readers see the request at
                // once even if it then fails.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS);
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
                // Checks the cancel flag, the loader and any expansionTask left over from an
                // earlier EXPAND in this instance. A hit in any of them turns the result into
                // CANCELLED_LOADING, whatever loadPlaylist returned.
                if (cancelled || (playlistTask != null && playlistTask.isCancelled()) || (expansionTask != null && expansionTask.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }
                // A null result arrives here with the status loadPlaylist set, such as STALE,
                // NOT_FOUND or ERROR_LOADING, and that status travels in EXTRA_STATUS so receivers
                // can tell the cases apart.
                if (playlist == null) {
                    Intent result = new Intent();
                    result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    result.putExtra(EXTRA_STATUS, status.name());
                    result.putExtra(EXTRA_FILENAME, playlistFilename);
                    broadcastManager.sendBroadcast(result);
                } else {
                    Intent result = new Intent();
                    result.setAction(BROADCAST_PLAYLIST_LOADED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    // AudioService gets the new playlist before lastPlaylist is replaced and
                    // before the broadcast goes out.
                    AudioService.onPlaylistLoaded(playlist);
                    lastPlaylist = playlist;
                    result.putExtra(EXTRA_FILENAME, playlistFilename);
                    result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(result);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                String origPlaylistId = null;
                // Reads the static once, so the whole expansion uses one playlist even if
                // setLastPlaylist is called meanwhile.
                Playlist origPlaylist = lastPlaylist;
                if (origPlaylist != null) {
                    origPlaylistId = origPlaylist.id;
                    // Each resource id defaults to 0 when its extra is missing.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns saving off here. A null name still passes this
                    // test, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that came before this point stops the expansion before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                        return;
                    } else if (origPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the original playlist's id and title, and
                            // the metadata assignments below copy description, image URL, author
                            // and category across.
                            expansionTask = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.title);
                            if (expansionTask != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expansionTask.description = origPlaylist.description;
                                expansionTask.imageUrl = origPlaylist.imageUrl;
                                expansionTask.author = origPlaylist.author;
                                expansionTask.category = origPlaylist.category;
                                playlist = expansionTask.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // onStartCommand can cancel the expander while addTracks runs, so the result
                    // is thrown away if that happened.
                    if (expansionTask != null && expansionTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Passes the expanded playlist, before lastPlaylist is replaced.
                        AudioService.onPlaylistExpanded(playlist);
                        Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replacing lastPlaylist means a later SAVE writes the expanded playlist,
                        // not the original.
                        lastPlaylist = playlist;
                        result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(result);
                        // The save runs after the expanded broadcast, so receivers get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, playlistFilename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }
                } else {
                    // No playlist was available to expand, so origPlaylistId is null and the error
                    // broadcast carries neither an id nor a file name.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, origPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE uses whatever lastPlaylist holds at the moment the intent is handled.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = lastPlaylist;
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, playlistFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a CANCEL can flag the worker's current
     * tasks before its own turn in the queue. super still queues the CANCEL intent, and
     * onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistTask != null) {
                playlistTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expansionTask != null) {
                expansionTask.cancel();
            }
            // Asks the service to stop, which leads to onDestroy.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
