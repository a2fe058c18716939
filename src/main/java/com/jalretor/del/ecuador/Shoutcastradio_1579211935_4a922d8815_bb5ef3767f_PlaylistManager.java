/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome through local broadcasts. onHandleIntent dispatches on the intent action to
 * loadPlaylist, the expansion path or savePlaylist. Every step records a PlaylistStatus both in
 * the status field and in private SharedPreferences, so the static helpers can read progress from
 * any component. The static shared playlist is the input of EXPAND and SAVE, so it must be set by
 * a load, an expand or setSharedPlaylist first. Cancel requests are acted on in onStartCommand by
 * flagging the running loader or expander.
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

public class Shoutcastradio_1579211935_4a922d8815_bb5ef3767f_PlaylistManager extends IntentService {
    /**
     * Name of the preferences file that holds the persisted status; it is not the exact string
     * getPreferencesName returns.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579211935_4a922d8815_bb5ef3767f.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579211935_4a922d8815_bb5ef3767f.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579211935_4a922d8815_bb5ef3767f.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579211935_4a922d8815_bb5ef3767f.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579211935_4a922d8815_bb5ef3767f.PlaylistManager.action.CANCEL";
    private static final String BCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579211935_4a922d8815_bb5ef3767f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579211935_4a922d8815_bb5ef3767f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579211935_4a922d8815_bb5ef3767f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579211935_4a922d8815_bb5ef3767f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579211935_4a922d8815_bb5ef3767f.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Shared across all instances and callers through getSharedPlaylist and setSharedPlaylist;
     * replaced after a successful load or expand and read as the input of EXPAND and SAVE.
     */
    private static Playlist sSharedPlaylist;
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy to
     * cancel work in flight, hence volatile; it also holds the wrapper used while saving.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL request and never cleared, so once true every later LOAD or EXPAND
     * handled by this service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;

    /**
     * Builds an explicit LOAD request; a max age of 0 disables the staleness check in
     * loadPlaylist, so a stored playlist of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579211935_4a922d8815_bb5ef3767f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Shoutcastradio_1579211935_4a922d8815_bb5ef3767f_PlaylistManager() {
        super(Shoutcastradio_1579211935_4a922d8815_bb5ef3767f_PlaylistManager.class.getSimpleName());
    }

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. Status is set
     * for all but a cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Stored in the field before loading so a concurrent cancel from onStartCommand or
        // onDestroy can reach it.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus failStatus;
            try {
                // Taken before load runs, so the age is measured from the start of the load, not
                // its end.
                final long timestamp = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // With the intent default of 86400000 ms, a playlist stamped 3600000 ms before
                    // the load gives age 3600000 and is FRESH; one stamped 25 hours earlier, or
                    // later than now (negative age), is STALE and null is returned.
                    final long ageMillis = timestamp - loader.timestamp;
                    // A positive max age marks playlists older than it (or from the future) as stale
                    if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        failStatus = PlaylistStatus.STALE;
                        setStatus(failStatus);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                failStatus = PlaylistStatus.NOT_FOUND;
                setStatus(failStatus);
            } catch (IOException e) {
                e.printStackTrace();
                failStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(failStatus);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when setStatus has never stored a value; valueOf throws
     * IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * These checks read the persisted value rather than the status field, so they work from any
     * component without a service instance, but reflect only the last status written.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Callers get the name with a trailing dot, which differs from the file name used by
     * getStoredStatus and putStatus.
     */
    public static String getPreferencesName() {
        return (PREFS_NAME + ".");
    }

    static Playlist getSharedPlaylist() {
        return sSharedPlaylist;
    }

    static void setSharedPlaylist(Playlist playlist) {
        sSharedPlaylist = playlist;
    }

    /**
     * Requires a non-null playlist and a non-empty filename; otherwise, or if writing throws
     * IOException, it ends in ERROR_SAVING with an error broadcast, and on success it moves SAVING
     * to SAVED and broadcasts PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = true;
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // The wrapper is stored in loader, but onDestroy does not cancel it while status is
            // SAVING, so a save under way is left to finish.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(filename);
                error = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
        }
    }

    /**
     * Updates the in-memory status read by sendError and the NOT_LOADED broadcast, and persists it
     * with a synchronous commit so the static checks see it as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void sendPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the status field, so callers must call setStatus first; filename
     * and playlist id are added only when non-null.
     */
    private void sendError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every broadcast method uses it; broadcasts go only to receivers in
        // this app's process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // When the service stops, a pending or running load is cancelled unless a save is in
        // progress, and any pending or running expansion is cancelled too.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before reading extras so the stored status shows LOADING even when the
                // filename turns out empty.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 hours; it applies only when the extra is absent, and
                // createLoadIntent always sets it to 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
                if ((filename != null) && (!"".equals(filename))) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel can arrive from the main thread at any time during loadPlaylist, so
                    // the flag and both workers are checked after it returns; any one of them
                    // cancelled turns the result into CANCELLED_LOADING.
                    if (!cancelled && ((loader == null) || !loader.isCancelled())
                            && ((expander == null) || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // AudioService is told and the shared playlist replaced before the
                                // broadcast is sent, so receivers calling getSharedPlaylist see
                                // the new playlist.
                                AudioService.onPlaylistLoaded(playlist);
                                sSharedPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, so receivers can tell why nothing loaded.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the current shared playlist; with none set it ends in
                // ERROR_EXPANDING and an error broadcast with no ids.
                final Playlist playlist = sSharedPlaylist;
                if (playlist != null) {
                    // Captured before expansion so both error paths below can report the id of the
                    // playlist being expanded.
                    final String oldPlaylistId = playlist.id;
                    final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion happens only when the flag extra is true and the
                    // filename is not the empty string.
                    final boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist newPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new builder starts from the old id and title, and the copied
                            // sourceUrl, cacheKey, lastModified and extra carry the old metadata
                            // over; the four resource arrays are added as tracks before build
                            // produces the new playlist.
                            expander = new Playlist.PlaylistExpander(
                                playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] fileNames = resources.getStringArray(filesResourceId);
                                final String[] fileTitles = resources.getStringArray(titlesResourceId);
                                final String[] fileDescriptions =
                                    resources.getStringArray(descsResourceId);
                                final String[] fileTrackTypes =
                                    resources.getStringArray(typesResourceId);
                                expander.sourceUrl = playlist.sourceUrl;
                                expander.cacheKey = playlist.cacheKey;
                                expander.lastModified = playlist.lastModified;
                                expander.extra = playlist.extra;
                                newPlaylist = expander.addTracks(
                                    fileNames, fileTitles,
                                    fileDescriptions, fileTrackTypes).build();
                            }
                        }
                    }
                    // expander stays null when resources were unavailable, which with a null
                    // newPlaylist gives ERROR_EXPANDING rather than a cancel.
                    if ((expander == null) || !expander.isCancelled()) {
                        if (newPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is notified and the shared playlist replaced before
                            // PLAYLIST_EXPANDED goes out, and the broadcast carries the new
                            // playlist's id.
                            AudioService.onPlaylistExpanded(newPlaylist);
                            if (newPlaylist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                sSharedPlaylist = newPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                            // Saving runs after the expanded broadcast, so the stored status moves
                            // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(newPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendError(null, oldPlaylistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, oldPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is shared at this moment; with none, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = sSharedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a CANCEL
            // takes effect at once instead of waiting behind the work it should stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, and onDestroy repeats the cancellation for any loader
                // or expander still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
