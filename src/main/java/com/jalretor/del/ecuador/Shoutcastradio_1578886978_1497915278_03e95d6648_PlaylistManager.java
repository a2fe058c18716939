/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the work from the intent action, and reports each outcome through local broadcasts.
 * Every step records a PlaylistStatus both in a volatile field and in private SharedPreferences,
 * so static helpers such as readStatus and isLoadingOrExpanding can check progress from any
 * context without binding. The latest loaded or expanded playlist lives in a static field that
 * load and expand replace and that save writes out. Cancellation arrives through onStartCommand on
 * the main thread: it sets a flag and cancels the current loader or expander, and the worker
 * checks both after its long-running steps.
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

public class Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager extends IntentService {

    /**
     * Broadcast action names share the prefix from getActionPrefix; receivers must match these
     * exact strings, and every broadcast this service sends also carries CATEGORY_DEFAULT.
     */
    public static final String ERROR_BROADCAST = getActionPrefix() + "broadcast.ERROR";
    public static final String PLAYLIST_LOADED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_EXPANDED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED_BROADCAST = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * Key under which setStatus stores the status name in the service's SharedPreferences file;
     * readStatus reads the same key.
     */
    private static final String STATUS = "STATUS";

    /**
     * Intent extra keys used both by request intents and by outgoing broadcasts; EXTRA_FILENAME
     * and EXTRA_PLAYLIST_ID appear in both directions.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Static, so the playlist outlives a single service instance and stays reachable through
     * getLoadedPlaylist; a successful load or expand replaces it, and ACTION_SAVE and
     * ACTION_EXPAND read it.
     */
    private static Playlist loadedPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent assigns them on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by ACTION_CANCEL and never cleared in this instance, so any later load or expand handled
     * by the same instance also sees it as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Request actions: ACTION_CANCEL is acted on in onStartCommand, the other three in
     * onHandleIntent.
     */
    static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    public Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager() {
        // The simple class name becomes the name of the worker thread.
        super(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent that is able to load a playlist.
     *
     * @param packageContext
     *            the context
     * @param filename
     *            the playlist name
     * @return the intent to start the service
     */
    static Intent createLoadIntent(final Context packageContext, final String filename) {
        // Explicit intent that targets this service directly.
        Intent intent = new Intent(ACTION_LOAD, null, packageContext, Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.class);
        intent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a playlist requested
        // through this intent is accepted however old it is.
        intent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the playlist specified.
     *
     * @param filename
     *            the playlist name
     * @param maxAgeMillis
     *            the maximum age of the playlist in milliseconds
     * @return the playlist
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // Returns null on every path except a fresh, successful load; the reason for a null result
        // is left in status for onHandleIntent to broadcast.
        Playlist pl = null;
        // Kept in the field rather than a local, so a cancel arriving meanwhile can mark this
        // loader CANCELLED.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is taken before load runs, so the age is measured from the start of the
                // load.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long playlistAgeMillis = now - loader.timestamp;
                    boolean shouldLoadPlaylist = true;
                    // Example: with the default of 86,400,000 ms and a timestamp 90,000,000 ms
                    // before now, the age exceeds the limit and the result is STALE with no
                    // playlist. A timestamp later than now gives a negative age and is also STALE.
                    // A maxAgeMillis of 0 or less accepts any age.
                    if (maxAgeMillis <= 0L) {
                        shouldLoadPlaylist = true;
                    } else if (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis) {
                        shouldLoadPlaylist = false;
                    }
                    if (!shouldLoadPlaylist) {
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
     * Reads the current status of the service.
     *
     * @param packageContext
     *            the context
     * @return the status
     */
    static PlaylistStatus readStatus(final ContextWrapper packageContext) {
        // Falls back to UNKNOWN when the key has never been written, for example before the
        // service has handled any request.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same file name and mode as writeStatus; the two must stay identical or static readers
        // will not see the service's writes.
        SharedPreferences pref = packageContext.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578886978_1497915278_03e95d6648.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null && pref.contains(STATUS)) {
            String statusString = pref.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Gets the prefix for all actions of the service.
     *
     * @return the action prefix
     */
    public static String getActionPrefix() {
        // Called by the static field initialisers above, so it must not depend on instance state.
        return "com.jalretor.del.ecuador.Shoutcastradio_1578886978_1497915278_03e95d6648.PlaylistManager.";
    }

    /**
     * Sets the playlist that has been loaded.
     *
     * @param pl
     *            the playlist
     */
    static void setLoadedPlaylist(final Playlist pl) {
        // Lets other components install the playlist that a later ACTION_SAVE or ACTION_EXPAND
        // will use.
        Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.loadedPlaylist = pl;
    }

    /**
     * Saves the playlist specified.
     *
     * @param pl
     *            the playlist
     * @param filename
     *            the playlist name
     */
    private void savePlaylist(final Playlist pl, final String filename) {
        final String errFilename = filename;
        // A null playlist, or a null or empty filename, skips the save and falls through to
        // ERROR_SAVING.
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field; onDestroy leaves this loader running while status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(pl);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here skips the error reporting below, which is reached only on bad
                    // arguments or an IOException.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The status is set before broadcasting because broadcastError copies the current status
        // into EXTRA_STATUS.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(errFilename, null);
    }

    /**
     * Sets the current status of the service.
     *
     * @param newStatus
     *            the new status
     */
    private void setStatus(final PlaylistStatus newStatus) {
        // The field and the preference are updated together, so in-process checks such as
        // onDestroy agree with readers in other components.
        status = newStatus;
        writeStatus(STATUS, newStatus);
    }

    /**
     * Sends a broadcast that the playlist has been saved.
     *
     * @param filename
     *            the playlist name
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Writes the status to the cache.
     *
     * @param key
     *            the preference key
     * @param status
     *            the new status
     */
    private void writeStatus(final String key, final PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578886978_1497915278_03e95d6648.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the service goes on
                // to send the matching broadcast.
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast that an error has occurred.
     *
     * @param filename
     *            the playlist filename, or null
     * @param playlistId
     *            the ID of the playlist, or null
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status names the failure; every caller sets it immediately before calling
        // this method.
        intent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_STATUS, status.name());
        // A null filename or playlist id leaves that extra out, so receivers must treat both
        // extras as optional.
        if (filename != null) {
            intent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Gets the playlist loaded.
     *
     * @return the playlist
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Checks if a playlist is currently being expanded.
     *
     * @param packageContext
     *            the context
     * @return true if it is
     */
    static boolean isExpanding(final ContextWrapper packageContext) {
        // Reads the stored status, not the field, so it works from any context even when no
        // service instance exists; a status left behind by a service that has ended is returned
        // unchanged.
        return (readStatus(packageContext) == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if a playlist is currently being loaded or expanded.
     *
     * @param packageContext
     *            the context
     * @return true if it is
     */
    static boolean isLoadingOrExpanding(final ContextWrapper packageContext) {
        PlaylistStatus status = readStatus(packageContext);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if a playlist is currently being saved or expanded.
     *
     * @param packageContext
     *            the context
     * @return true if it is
     */
    static boolean isSavingOrExpanding(final ContextWrapper packageContext) {
        PlaylistStatus status = readStatus(packageContext);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any request is handled, because every outcome path sends through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is still pending or running is marked CANCELLED when the service is
        // destroyed, except while saving, so a save in progress is left to finish.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so readers see the request as
                // in progress straight away.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_FILENAME);
                // When the extra is absent the limit defaults to 86,400,000 ms; createLoadIntent
                // always passes 0.
                long maxAgeMillis = intent.getLongExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist pl = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    pl = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a cancelled run reports
                    // CANCELLED_LOADING through ERROR_BROADCAST even if a playlist was produced.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl != null) {
                        if (pl != null) {
                            final Intent localIntent = new Intent();
                            localIntent.setAction(PLAYLIST_LOADED_BROADCAST);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // AudioService is told before PLAYLIST_LOADED_BROADCAST is sent.
                            AudioService.onPlaylistLoaded(pl);
                            // The static playlist is replaced before the broadcast is sent, so
                            // receivers that call getLoadedPlaylist get the new one.
                            loadedPlaylist = pl;
                            localIntent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_FILENAME, filename);
                            // The loaded broadcast carries only the filename and the playlist id;
                            // the FRESH status is available through readStatus.
                            localIntent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_PLAYLIST_ID, pl.id);
                            broadcastManager.sendBroadcast(localIntent);
                        }
                    } else {
                        final Intent localIntent = new Intent();
                        localIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        localIntent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_STATUS, status.name());
                        localIntent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(localIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = null;
                // Expansion starts from whatever playlist is currently loaded; without one the
                // request ends in ERROR_EXPANDING with no id.
                Playlist originalPlaylist = loadedPlaylist;
                String originalPlaylistId = null;
                if (originalPlaylist != null) {
                    originalPlaylistId = originalPlaylist.id;
                    // Each resource id defaults to 0 when its extra is missing.
                    int filesResId = intent.getIntExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    boolean filenameOk = false;
                    // Only the empty string turns off saving here; a null filename counts as
                    // acceptable and reaches savePlaylist, which then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        filenameOk = true;
                    }
                    if (filenameOk) {
                        saveAfterExpanding = intent.getBooleanExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before the expander was built ends the request here,
                    // before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else {
                        if (originalPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander takes the original id and title, and the fields set
                                // below copy description, category, author and comment, so the
                                // result keeps the original metadata and gains the tracks from the
                                // four resource arrays.
                                expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.description = originalPlaylist.description;
                                    expander.category = originalPlaylist.category;
                                    expander.author = originalPlaylist.author;
                                    expander.comment = originalPlaylist.comment;
                                    pl = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // A cancel that arrives during track adding or building is detected here from
                    // the expander itself.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(pl);
                        if (pl != null) {
                            final Intent localIntent = new Intent();
                            localIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, as in the load path.
                            loadedPlaylist = pl;
                            localIntent.putExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_PLAYLIST_ID, pl.id);
                            broadcastManager.sendBroadcast(localIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers see EXPANDED
                        // first and then SAVED or an error broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(pl, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the current static playlist; if it is null, or the filename is missing,
                // the request ends in ERROR_SAVING.
                Playlist pl = loadedPlaylist;
                String filename = intent.getStringExtra(Shoutcastradio_1578886978_1497915278_03e95d6648_PlaylistManager.EXTRA_FILENAME);
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here on the main thread before the intent is queued, so a cancel takes
            // effect while the worker is still busy with an earlier request instead of waiting
            // behind it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, and its onDestroy repeats the cancel on any loader or
                // expander that is still pending.
                stopSelf();
            }
        }
        // The cancel intent is still passed to the superclass; if the worker reaches it, the
        // cancel branch in onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
