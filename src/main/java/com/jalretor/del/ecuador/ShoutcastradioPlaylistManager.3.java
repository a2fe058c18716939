/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action. Each step records a PlaylistStatus both in the volatile status
 * field and in private SharedPreferences, so other components can poll it through the static
 * readStatus helpers without binding. Results go out as local broadcasts carrying the filename,
 * playlist id or status name, and the loaded or expanded playlist is kept in the static
 * currentPlaylist, which expand and save then read. A cancel intent is acted on in onStartCommand,
 * before it reaches the queue, by flagging the service and stopping the active loader or expander.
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

public class ShoutcastradioPlaylistManager
        extends IntentService {
    private static final String KEY_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d.PlaylistManager.";
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Actions handled in onHandleIntent; ACTION_CANCEL is instead acted on in onStartCommand.
     */
    private static final String ACTION_LOAD = KEY_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = KEY_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = KEY_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = KEY_PREFIX + "action.CANCEL";

    /**
     * Local broadcast actions, each sent with CATEGORY_DEFAULT; the error and not-loaded
     * broadcasts carry the status name in EXTRA_STATUS.
     */
    private static final String BROADCAST_ERROR = KEY_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = KEY_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = KEY_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = KEY_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = KEY_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys use a different prefix from KEY_PREFIX, so they cannot be built from
     * getKeyPrefix.
     */
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * hence volatile, so a cancel can reach the loader or expander that is running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared in this class, so it stays set for the rest of
     * this service instance's life.
     */
    private volatile boolean cancelled = false;


    /**
     * Static so it outlives each service instance, which IntentService stops once its queue
     * drains; load and expand replace it and save reads it.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;

    /**
     * Returns the current playlist.
     *
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist
     *            The new current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        ShoutcastradioPlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Checks whether this class is expanding a playlist.
     *
     * @param cwrapper
     *            Context that invokes this method.
     * @return True if the expander is running, false otherwise.
     */
    static boolean isExpanding(ContextWrapper cwrapper) {
        return ShoutcastradioPlaylistManager.readStatus(cwrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether this class is loading or expanding a playlist.
     *
     * @param cwrapper
     * @return True if the loader or expander is running, false otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cwrapper) {
        PlaylistStatus s = ShoutcastradioPlaylistManager.readStatus(cwrapper);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether this class is saving or expanding a playlist.
     *
     * @param cwrapper
     * @return True if the saver or expander is running, false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper cwrapper) {
        PlaylistStatus s = ShoutcastradioPlaylistManager.readStatus(cwrapper);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the persisted status rather than the instance field, so it works from any context even
     * when no service is running; with no stored key it returns UNKNOWN. Stored values are enum
     * names written by putStatus, which valueOf maps back.
     */
    static PlaylistStatus readStatus(ContextWrapper cwrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cwrapper
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }

    public ShoutcastradioPlaylistManager() {
        // Names the worker thread that IntentService creates.
        super("Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d_PlaylistManager");
    }

    /**
     * Sets the maximum age to 0, which disables the staleness check in loadPlaylist; the one-day
     * default in onHandleIntent applies only when the extra is absent.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx,
                ShoutcastradioPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the file is stale, missing, unreadable, failed or
     * cancelled, recording the outcome with updateStatus except on cancel, where the status stays
     * as the caller left it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        Playlist pl = null;

        // The new loader is stored in the field first so a cancel or onDestroy can mark it
        // cancelled while open or load runs.
        final Playlist.PlaylistLoader ld = loader = new Playlist.PlaylistLoader();
        if (ld != null) {
            PlaylistStatus failure;
            try {
                final long starttime = System.currentTimeMillis();
                ld.open(this, filename);
                if (!ld.isCancelled() && !ld.isFailed()) {
                    // Example: with a maximum age of 86,400,000 ms and a file modified two days
                    // before starttime, filesAge is 172,800,000, which exceeds it, so the status
                    // becomes STALE and null is returned without loading.
                    final long filesAge = starttime - ld.lastModified;
                    // A positive maximum age rejects files that are too old or dated in the future
                    if (maxAgeInMilliseconds > 0
                            && (filesAge < 0 || filesAge > maxAgeInMilliseconds)) {
                        updateStatus(PlaylistStatus.STALE);
                        return pl;
                    }
                    // FRESH is recorded only after load returns; an IOException from load goes to
                    // the catch below instead.
                    pl = ld.load(this);
                    updateStatus(PlaylistStatus.FRESH);
                } else if (ld.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
                return pl;
            } catch (FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND, separate from other read errors; both
                // reach updateStatus after the try.
                failure = PlaylistStatus.NOT_FOUND;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }
            updateStatus(failure);
        }
        return pl;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast; otherwise saves through a loader wrapping the playlist. The status is updated
     * before each broadcastError call, because that method copies the current status into the
     * intent.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl == null || filename == null || "".equals(filename)) {
            this.updateStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);

        } else {
            this.updateStatus(PlaylistStatus.SAVING);
            // Stored in the shared field so onStartCommand can cancel the save; onDestroy leaves
            // it running while the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(pl);
            final Playlist.PlaylistLoader localLoader = this.loader;
            if (localLoader != null) {
                try {
                    localLoader.save(this, filename);
                    this.updateStatus(PlaylistStatus.SAVED);
                    this.broadcastSaved(filename);

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    this.updateStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(filename, null);
                }
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Reads this.status, so callers must call updateStatus first for the broadcast to report the
     * right failure; a null filename or id is left out of the extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Keeps the in-memory status, used by broadcasts and onDestroy, in step with the persisted
     * copy read by readStatus.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;

        this.putStatus(KEY_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the broadcast that follows it.
                edit.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every broadcast helper uses it, and onHandleIntent runs only after
        // onCreate.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop a running loader unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            // The loader state is set straight to CANCELLED; the expander below is cancelled
            // whatever the status, including while a save runs.
            if (loader != null
                    && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (this.expander != null
                && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent originalIntent) {
        // A null intent is ignored.
        if (originalIntent != null) {
            final String action = originalIntent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so pollers see a load as soon
                // as the intent is picked up.
                this.updateStatus(PlaylistStatus.LOADING);
                final String filename = originalIntent.getStringExtra(EXTRA_FILENAME);
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, used only when the intent carries
                // no max-age extra; createLoadIntent always supplies 0.
                final long maxAge = originalIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        24 * 60 * 60 * 1000);
                if (filename == null || "".equals(filename)) {
                    this.updateStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    Playlist pl = this.loadPlaylist(filename, maxAge);
                    // A result is published only if no cancel reached the service, the loader or
                    // the expander; otherwise the status becomes CANCELLED_LOADING and an error
                    // goes out even when a playlist was loaded.
                    if (!this.cancelled && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (pl != null) {
                            if (pl != null) {
                                Intent playlistLoadedIntent = new Intent();
                                playlistLoadedIntent
                                        .setAction(BROADCAST_PLAYLIST_LOADED);
                                playlistLoadedIntent
                                        .addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is made current and handed to AudioService before
                                // the broadcast, so receivers that call getCurrentPlaylist get the
                                // new one.
                                currentPlaylist = pl;
                                AudioService.onPlaylistLoaded(pl);
                                playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                                playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, pl
                                        .id);
                                broadcastManager
                                        .sendBroadcast(playlistLoadedIntent);
                            }
                        } else {
                            // Without a cancel, a null playlist comes from STALE, NOT_FOUND or
                            // ERROR_LOADING, or from a loader cancelled before the checks above,
                            // and the status name in the extras tells receivers which.
                            final Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            playlistNotLoadedIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            playlistNotLoadedIntent.putExtra(EXTRA_STATUS,
                                    this.status.name());
                            playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager
                                    .sendBroadcast(playlistNotLoadedIntent);
                        }
                    } else {
                        this.updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expands the current playlist using four parallel string-array resources named by
                // the intent; a missing resource id extra defaults to 0.
                this.updateStatus(PlaylistStatus.EXPANDING);
                final Playlist thePlaylist = currentPlaylist;
                if (thePlaylist != null) {
                    String playlistId = thePlaylist.id;

                    int filesResId = originalIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = originalIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = originalIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeResId = originalIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    boolean saveAfter = false;

                    String filename = originalIntent.getStringExtra(EXTRA_FILENAME);
                    // The save flag is read only when the filename is not the empty string; a null
                    // filename still reads it and then fails in savePlaylist with ERROR_SAVING.
                    if (!"".equals(filename))
                        saveAfter = originalIntent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist pl = null;
                    // A cancel that arrived before this intent was handled stops here, without
                    // creating an expander.
                    if (this.cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, thePlaylist.id);
                        return;

                    } else if (thePlaylist != null) {
                        final Resources res = this.getResources();
                        if (res != null) {
                            // Assigned to the field before expand runs so onStartCommand and
                            // onDestroy can cancel it mid-run; it takes the title, creator,
                            // description and info URL of the current playlist.
                            expander = new Playlist.PlaylistExpander(
                                    thePlaylist.id,
                                    thePlaylist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(
                                        descriptionsResId);
                                String[] trackTypes = res.getStringArray(
                                        trackTypeResId);
                                expander.title = thePlaylist.title;
                                expander.creator = thePlaylist.creator;
                                expander.description = thePlaylist.description;
                                expander.infoUrl = thePlaylist.infoUrl;
                                pl = expander.expand(files, titles, descriptions,
                                        trackTypes).getResult();
                            }
                        }
                    }

                    // Cancellation is checked before the null result, so a cancelled expansion
                    // reports CANCELLED_EXPANDING even if it produced nothing.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (pl == null) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);

                    } else {
                        // EXPANDED is stored and AudioService notified before the broadcast, and
                        // the expanded playlist replaces currentPlaylist so the save below and any
                        // later save write it.
                        updateStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(pl);
                        if (pl != null) {
                            final Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent
                                    .setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = pl;
                            playlistExpandedIntent
                                    .putExtra(EXTRA_PLAYLIST_ID, pl.id);
                            broadcastManager
                                    .sendBroadcast(playlistExpandedIntent);
                        }
                        // savePlaylist moves the status on to SAVING and then SAVED or
                        // ERROR_SAVING, so EXPANDED lasts only briefly when a save follows.
                        if (saveAfter)
                            savePlaylist(pl, filename);
                    }
                } else {
                    // There is no current playlist to expand, so the broadcast carries neither
                    // filename nor id, only the status.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored here and stored again inside savePlaylist unless its arguments
                // are rejected.
                this.updateStatus(PlaylistStatus.SAVING);
                final Playlist thePlaylist = currentPlaylist;
                String filename = originalIntent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(thePlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, before the worker handles
        // it, so a cancel takes effect while an earlier intent is still running; the cancel intent
        // is still passed to super and queued, where onHandleIntent does nothing with it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            final Playlist.PlaylistLoader localLoader = loader;
            if (localLoader != null) {
                localLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop; with IntentService, intents still waiting in the queue are
            // dropped once onDestroy quits its looper.
            this.stopSelf();
        }
        int superRetval = super.onStartCommand(intent, flags, startId);
        return superRetval;
    }
}
