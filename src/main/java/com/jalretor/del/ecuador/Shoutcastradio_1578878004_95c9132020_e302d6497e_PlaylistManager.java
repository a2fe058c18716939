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
 * Intent service that loads, expands and saves playlists in the background and broadcasts the results.
 */
public class Shoutcastradio_1578878004_95c9132020_e302d6497e_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name starts with this prefix. getActionPrefix exposes it so
     * receivers can match these names.
     */
    private static final String SHOUTCASTRADIO_ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578878004_95c9132020_e302d6497e.PlaylistManager.";
    /**
     * Sent when a playlist has been loaded from a file.
     */
    private static final String SHOUTCASTRADIO_BROADCAST_PLAYLIST_LOADED = SHOUTCASTRADIO_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String SHOUTCASTRADIO_BROADCAST_PLAYLIST_NOT_LOADED = SHOUTCASTRADIO_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String SHOUTCASTRADIO_BROADCAST_PLAYLIST_EXPANDED = SHOUTCASTRADIO_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String SHOUTCASTRADIO_BROADCAST_PLAYLIST_SAVED = SHOUTCASTRADIO_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String SHOUTCASTRADIO_BROADCAST_ERROR = SHOUTCASTRADIO_ACTION_PREFIX + "broadcast.ERROR";
    private static final String SHOUTCASTRADIO_ACTION_LOAD = SHOUTCASTRADIO_ACTION_PREFIX + "action.LOAD";
    private static final String SHOUTCASTRADIO_ACTION_CANCEL = SHOUTCASTRADIO_ACTION_PREFIX + "action.CANCEL";
    private static final String SHOUTCASTRADIO_ACTION_SAVE = SHOUTCASTRADIO_ACTION_PREFIX + "action.SAVE";
    private static final String SHOUTCASTRADIO_ACTION_EXPAND = SHOUTCASTRADIO_ACTION_PREFIX + "action.EXPAND";
    /**
     * Holds the most recently loaded or expanded playlist.
     */
    private static Playlist currentPlaylist;
    /**
     * onStartCommand and onDestroy write these on the main thread while onHandleIntent reads them
     * on the worker thread, so they are volatile to keep cancellation visible across threads.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate, which always runs before any intent is handled.
     */
    private LocalBroadcastManager broadcastManager;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1578878004_95c9132020_e302d6497e_PlaylistManager() {
        super("Shoutcastradio_1578878004_95c9132020_e302d6497e_PlaylistManager");
    }

    /**
     * Creates an Intent to send to the Playlist manager that when processed will cause it to load the given playlist file.
     *
     * @param context The sender's context
     * @param m3uPath The full path of the playlist file to load.
     * @return An Intent suitable for sending via 'context'
     */
    static Intent createLoadIntent(Context context, String m3uPath) {
        // The explicit component makes the intent reach this service only.
        Intent intent = new Intent(SHOUTCASTRADIO_ACTION_LOAD, null, context, com.jalretor.del.ecuador.Shoutcastradio_1578878004_95c9132020_e302d6497e_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", m3uPath);
        // A maximum age of zero means the loaded playlist is never considered stale
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Try to load the playlist contained in the given file, updating the status afterwards.
     *
     * @param m3uPath Full path of the file to load.
     * @return The playlist if successful, null otherwise.
     */
    private Playlist loadPlaylist(String m3uPath, long maximumAgeInMillis) {
        Playlist pl = null;
        // Kept in the field rather than a local so onStartCommand and onDestroy can mark it
        // cancelled while open() or readPlaylist() runs.
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                long then = System.currentTimeMillis();
                loader.load(this, m3uPath);
                // If the loader was cancelled or failed without an exception, nothing is read. On a
                // cancel the status keeps whatever the caller set; a failure sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long modTime = loader.timestamp;
                    // This is the age of the file when loading started. For example, then 100000
                    // and lastModified 40000 give 60000 ms, which is stale against a maximum of
                    // 50000.
                    long elapsed = then - modTime;
                    // A maximum of zero or less turns the check off. When the check is on, a
                    // negative age (a modification time later than the clock) also counts as
                    // stale. A stale file is not read, so null is returned with status STALE.
                    if (maximumAgeInMillis > 0 && (elapsed < 0 || elapsed > maximumAgeInMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        pl = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Get the current manager status
     *
     * @return Status reported by most recent operation
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;
        // This file name must match the one in saveStatus. The persisted status lets other
        // components query progress without a reference to the service.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578878004_95c9132020_e302d6497e.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // Stored values come from saveStatus via name(). Renaming a PlaylistStatus constant
            // makes older stored values throw IllegalArgumentException here.
            res = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return res;
    }

    public static String getActionPrefix() {
        return SHOUTCASTRADIO_ACTION_PREFIX;
    }

    /**
     * @param currentPlaylist the currentPlaylist to set
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        com.jalretor.del.ecuador.Shoutcastradio_1578878004_95c9132020_e302d6497e_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Try to save the given playlist to the specified path, updating the status afterwards and broadcasting the result.
     *
     * @param p       Playlist to save
     * @param m3uPath Path of file to save into.
     */
    private void savePlaylist(Playlist p, String m3uPath) {
        boolean ok = true;
        // A null playlist, or a null or empty path, fails without touching any file and reports
        // ERROR_SAVING.
        if (p == null || m3uPath == null || "".equals(m3uPath)) {
            ok = false;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // onDestroy does not cancel this loader while the status is SAVING.
            loader = new Playlist.PlaylistLoader(p);
            if (null != loader) {
                try {
                    loader.save(this, m3uPath);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(m3uPath);
                } catch (IOException e) {
                    ok = false;
                    e.printStackTrace();
                }
            }
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename extra is omitted when m3uPath is null.
            broadcastError(m3uPath, null);
        }
    }

    /**
     * Update the current status and persist it to preferences
     *
     * @param newStatus New status
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        // The field feeds the STATUS extra of broadcasts. The persisted copy serves the static
        // getStatus checks.
        saveStatus("STATUS", newStatus);
    }

    /**
     * Notify any interested parties about a file that was successfully saved.
     *
     * @param m3uPath Full path of saved file
     */
    private void broadcastSaved(String m3uPath) {
        Intent i = new Intent();
        i.setAction(SHOUTCASTRADIO_BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", m3uPath);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Stores the name of 'newStatus' under 'key' in the preferences for the manager
     *
     * @param key       Preferences key
     * @param newStatus Status to store
     */
    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578878004_95c9132020_e302d6497e.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit() writes synchronously, so the stored status is in place before any
                // broadcast that follows it.
                editor.commit();
            }
        }
    }

    /**
     * Send a status report of the given error(s)
     *
     * @param m3uPath    Full path of the playlist file for which the error occurred, where applicable.
     * @param playlistId Playlist Id if applicable.
     */
    private void broadcastError(String m3uPath, String playlistId) {
        Intent i = new Intent();
        i.setAction(SHOUTCASTRADIO_BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // This carries the status set just before the call, so callers must call setStatus first.
        i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (null != m3uPath) {
            i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", m3uPath);
        }
        if (null != playlistId) {
            i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Provides access to the most recently loaded or expanded playlist.
     *
     * @return the currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * @return True if the playlist is still being expanded, false otherwise.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param contextWrapper a reference
     * @return True if the playlist manager is currently loading or expanding, false otherwise.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @return True if the playlist is still being saved or expanded, false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish. Only a load that is still opening or reading is
        // marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isLoading())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
     * Do real work (loading, saving, expanding)
     *
     * @param intent Intent sent via startService()
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOADING is stored before any work starts, so isLoading() reports true for the whole
            // load.
            if (SHOUTCASTRADIO_ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String m3uPath = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms (24 × 60 × 60 × 1000). Intents from
                // createLoadIntent pass 0 instead.
                final long maximumAgeInMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (m3uPath == null || "".equals(m3uPath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(m3uPath, null);
                } else {
                    Playlist pl = loadPlaylist(m3uPath, maximumAgeInMillis);
                    // Cancellation takes priority: even a playlist read before the cancel arrived
                    // is discarded with CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(m3uPath, null);
                    } else {
                        if (null != pl) {
                            if (null != pl) {
                                Intent i = new Intent();
                                i.setAction(SHOUTCASTRADIO_BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                AudioService.onPlaylistLoaded(pl);
                                // The static playlist is replaced before the broadcast is sent, so
                                // receivers calling getCurrentPlaylist() see the new one.
                                setCurrentPlaylist(pl);
                                i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", m3uPath);
                                i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", pl.id);
                                broadcastManager.sendBroadcast(i);
                            }
                        } else {
                            // This covers stale, missing, unreadable and failed files. The STATUS
                            // extra tells them apart.
                            Intent i = new Intent();
                            i.setAction(SHOUTCASTRADIO_BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                            i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", m3uPath);
                            broadcastManager.sendBroadcast(i);
                        }
                    }
                }
            } else if (SHOUTCASTRADIO_ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = null;
                // Expansion works on the current playlist, so it must already be set. Without one
                // the request fails with ERROR_EXPANDING and no playlist id.
                Playlist sourcePlaylist = getCurrentPlaylist();
                if (null != sourcePlaylist) {
                    // Captured before expanding so that cancel and error broadcasts name the
                    // source playlist.
                    String playlistId = sourcePlaylist.id;
                    // All four ids are required: 0 is not a valid resource id, and getStringArray
                    // throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveMe = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    // Saving happens only when SAVE_AFTER_EXPANDING is true and the filename is
                    // not empty.
                    boolean save = (!"".equals(saveMe)) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in the field so a cancel arriving during expand() can reach it.
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.title = sourcePlaylist.title;
                                expander.creator = sourcePlaylist.creator;
                                expander.description = sourcePlaylist.description;
                                expander.location = sourcePlaylist.location;
                                pl = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (null != pl) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(pl);
                        if (null != pl) {
                            Intent i = new Intent();
                            i.setAction(SHOUTCASTRADIO_BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before receivers are
                            // notified.
                            setCurrentPlaylist(pl);
                            i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", pl.id);
                            broadcastManager.sendBroadcast(i);
                        }
                        if (save) {
                            // The save moves the status on from EXPANDED to SAVED or ERROR_SAVING.
                            savePlaylist(pl, saveMe);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SHOUTCASTRADIO_ACTION_SAVE.equals(action)) {
                // SAVE writes whatever getCurrentPlaylist() holds. With none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist pl = getCurrentPlaylist();
                String m3uPath = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                savePlaylist(pl, m3uPath);
            } else if (SHOUTCASTRADIO_ACTION_CANCEL.equals(action)) {
                // Cancelling is done in onStartCommand()
            }
        }
    }

    /**
     * Only used to cancel long running loads and expands.
     *
     * @param intent  The intent that was sent to onStartCommand
     * @param flags   Standard onStartCommand Flags
     * @param startId Standard onStartCommand Id
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancels are handled here because IntentService runs onHandleIntent on one worker thread,
        // one intent at a time. A queued CANCEL would only be seen after the load or expand it is
        // meant to stop.
        if (null != intent) {
            final String action = intent.getAction();
            if (SHOUTCASTRADIO_ACTION_CANCEL.equals(action)) {
                // This flag is checked after loading and before expanding in onHandleIntent.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() leads to onDestroy, which cancels anything still running.
                stopSelf();
            }
        }
        // CANCEL is still passed on and reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
