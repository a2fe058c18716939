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
 * An {@link IntentService} subclass for handling asynchronous playlist manipulation requests in
 * a background thread.
 * <p/>
 * <p>
 * The actions supported are:
 * <ul>
 * <li><code>LOAD</code> The playlist is loaded from the file specified in extra data.</li>
 * <li><code>EXPAND</code> The last playlist is expanded with the files, titles, descriptions
 * and track types held in the string array resources specified in extra data.</li>
 * <li><code>SAVE</code> The last playlist is saved to the filename specified in extra data.</li>
 * <li><code>CANCEL</code> Cancel the current operation.</li>
 * </ul>
 * <ul>
 * The broadcasts include:
 * <li><code>PLAYLIST_LOADED</code> Playlist is successfully loaded.
 * The following extras are included with the <code>PLAYLIST_LOADED</code> broadcast:
 * <ul>
 * <li><code>FILENAME</code> The filename of the playlist loaded.</li>
 * <li><code>PLAYLIST_ID</code> The ID of the playlist loaded.</li>
 * </ul></li>
 * <li><code>PLAYLIST_NOT_LOADED</code> No playlist could be loaded.
 * The following extras are included with the <code>PLAYLIST_NOT_LOADED</code> broadcast:
 * <ul>
 * <li><code>STATUS</code> The current {@link PlaylistStatus}.</li>
 * <li><code>FILENAME</code> The filename of the playlist.</li>
 * </ul></li>
 * <li><code>PLAYLIST_EXPANDED</code> Playlist successfully expanded.
 * The following extras are included with the <code>PLAYLIST_EXPANDED</code> broadcast:
 * <ul>
 * <li><code>PLAYLIST_ID</code> The ID of the expanded playlist.</li>
 * </ul></li>
 * <li><code>PLAYLIST_SAVED</code> Playlist successfully saved to the filename specified by the
 * <code>FILENAME</code> extra.</li>
 * <li><code>ERROR</code> An error occurred while loading, expanding or saving a playlist.
 * The following extras are included with the <code>ERROR</code> broadcast:
 * <ul>
 * <li><code>STATUS</code> The operation that failed, corresponding to values in the
 * {@link PlaylistStatus} enum.</li>
 * <li><code>FILENAME</code> The filename playlist to which text is being saved or from which
 * it is being loaded. This extra is included only if available.</li>
 * <li><code>PLAYLIST_ID</code> The ID of the playlist being expanded or saved. This extra is included only if available.</li>
 * </ul></li>
 * </ul>
 */
public class Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2_PlaylistManager extends IntentService {
    /**
     * Broadcast and request actions use this longer prefix, but extras use EXTRA_PREFIX. Senders
     * and receivers must use these constants rather than build the strings themselves.
     */
    private static final String ACTION_PREFIX =
            "com.jalretor.del.ecuador.Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2" +
                    ".PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
    /**
     * The same preferences file is read by readStatus and written by writeStatusPref. Renaming it
     * makes the static status checks fall back to UNKNOWN.
     */
    private static final String PREFS_NAME =
            "com.jalretor.del.ecuador.Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2" +
                    ".PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast" +
            ".PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast" +
            ".PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra" +
            ".DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra" +
            ".TRACK_TYPES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra" +
            ".SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra" +
            ".MAX_AGE_MILLISECS";

    /** Maximum age of a loaded playlist used when a load request does not specify one: one day. */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread and
     * cancel them while onHandleIntent is using them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;

    /**
     * This is static, so it outlives a single service instance. An EXPAND or SAVE request handled
     * by a later instance still sees the playlist that an earlier LOAD stored.
     */
    static private Playlist lastPlaylist;
    /**
     * Only ever set to true, by a CANCEL request. It stays set for the rest of this instance's
     * life.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * This in-memory copy is what error and not-loaded broadcasts report. setStatus keeps it equal
     * to the stored preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Create a new <code>IntentService</code> to perform out-of-band tasks
     * for playlist management.
     */
    public Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2_PlaylistManager() {
        super(Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2_PlaylistManager.class.getSimpleName
                ());
    }

    /**
     * Creates and populates an {Intent} with <code>extra</code> data for
     * {Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2_PlaylistManager#ACTION_LOAD}.
     * The maximum age is set to <code>0</code>, so the playlist is loaded regardless of its age.
     * @param context            A {Context}.
     * @param filename           The filename from which the playlist is loaded.
     * @return                   The {Intent} to which the <code>extra</code> data have been
     *                           added for {ACTION_LOAD}.
     */
    static Intent newLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(
                ACTION_LOAD, null, context,
                Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 turns the staleness check in loadPlaylist off.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Load a playlist.
     * @param filename           The filename from which the playlist is loaded.
     * @param maxAgeMillis       The maximum age of the loaded playlist in millis before it is
     *                           considered "stale". Use <code>0</code> to accept the playlist
     *                           regardless of age.
     * @return                   The resultant playlist, or <code>null</code> if none was loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Kept in the field so that a CANCEL request or onDestroy can reach the running loader.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if (loader == null)
            return playlist;

        try {
            // The start time is taken before loading, so the age is measured from the moment of
            // the request.
            final long start = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancelled load that throws nothing sets no status here. The status stays LOADING
            // and the method returns null. A failed one sets ERROR_LOADING.
            if (!loader.isCancelled() && !loader.hasFailed()) {
                // Example: timestamp 1000 and start 6000 give an age of 5000 ms. That is accepted
                // under the one-day default of 86400000. A timestamp later than start gives a
                // negative age, which counts as stale.
                final long age = start - loader.timestamp;
                if (maxAgeMillis > 0 && (age < 0L || age > maxAgeMillis)) {
                    // A stale playlist is not built, so the caller sends PLAYLIST_NOT_LOADED with
                    // status STALE.
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this catch must come before
            // the general one.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Read the status of playlist management.
     * @param context            The context.
     * @return PlaylistStatus    The stored <code>PlaylistStatus status</code> preference value.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus prefStatus = PlaylistStatus.UNKNOWN;

        final SharedPreferences playlistPrefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // A missing entry yields UNKNOWN.
        if (playlistPrefs != null && playlistPrefs.contains(PREF_STATUS)) {
            // The stored string must match a constant name. Enum valueOf throws
            // IllegalArgumentException otherwise, so renaming a constant breaks reading values
            // already stored.
            prefStatus =
                    PlaylistStatus.valueOf(playlistPrefs
                            .getString(PREF_STATUS, prefStatus.name()));
        }

        return prefStatus;
    }

    /**
     * Get the action prefix.
     * @return A <code>String</code> containing the action prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Set the last playlist.
     * @param playlist The playlist to remember as the last playlist.
     */
    static void setLastPlaylist(final Playlist playlist) {
        Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2_PlaylistManager
                .lastPlaylist = playlist;
    }

    /**
     * Save a playlist
     * @param playlist           The playlist to save.
     * @param filename           The filename to which the playlist is saved.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean isPlaylistSaved = false;

        // A null playlist, or a null or empty filename, skips saving and ends in ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the field loader with one wrapping the playlist. onDestroy leaves it
            // alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
                return;

            try {
                loader.save(this, filename);
                isPlaylistSaved = true;
                // The status is stored before the broadcast, so receivers that call readStatus
                // already see SAVED.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // An IOException also lands here. The error broadcast carries the filename, which may be
        // null, and never a playlist ID.
        if (!isPlaylistSaved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Set the status of playlist management and store it in the preferences.
     * @param newStatus          The new <code>PlaylistStatus</code> value.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        // Stored so the static is* checks and readStatus work from other components without a
        // service instance. The stored value remains after the service stops.
        writeStatusPref(PREF_STATUS, newStatus);
    }

    /**
     * Broadcast that a playlist has been saved.
     * @param filename The filename to which the playlist was saved.
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Write a status preference.
     * @param statusName         The name of the status preference.
     * @param status             The status value to write to player preferences.
     */
    private void writeStatusPref(final String statusName, final PlaylistStatus status) {
        final SharedPreferences playlistPrefs = getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);
        if (playlistPrefs != null) {
            final SharedPreferences.Editor playlistPrefsEditor = playlistPrefs.edit();
            if (playlistPrefsEditor != null) {
                playlistPrefsEditor.putString(statusName, status.name());
                // commit writes synchronously. Every setStatus call in this class comes from
                // onHandleIntent on the worker thread.
                playlistPrefsEditor.commit();
            }
        }
    }

    /**
     * Broadcast an error condition during playlist management.
     * @param filename     The name of the text file being saved or from which the playlist is
     *                     being loaded. May be <code>null</code> if no filename applies.
     * @param playlistId   The id of the playlist being expanded or saved, present only if
     *                     expanding or saving. May be <code>null</code> if no playlist ID applies.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // This reports the status field, so callers must call setStatus before broadcastError.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Get the last playlist loaded.
     * @return              The last playlist loaded.
     */
    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * Checks if a playlist is expanding.
     * @param parent The context from which the stored status is read.
     * @return <code>true</code> if a playlist is expanding and <code>false</code> otherwise.
     */
    static boolean isExpanding(final ContextWrapper parent) {
        // This reads the stored preference, not a live service, so it reflects the last status
        // written, even if the service has since been stopped.
        final PlaylistStatus status = readStatus(parent);

        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if a playlist is loading or expanding.
     * @param parent The context from which the stored status is read.
     * @return <code>true</code>, if a playlist is loading or expanding and
     *         <code>false</code> otherwise.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper parent) {
        final PlaylistStatus status = readStatus(parent);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if a playlist is saving or expanding.
     * @param parent The context from which the stored status is read.
     * @return <code>true</code>, if a playlist is saving or expanding and
     *         <code>false</code> otherwise.
     */
    static boolean isSavingOrExpanding(final ContextWrapper parent) {
        final PlaylistStatus status = readStatus(parent);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Called by the system when the service is first created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Created here because every broadcast from onHandleIntent uses it. The broadcasts reach
        // only receivers registered through LocalBroadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called by the system to notify a Service that it is no longer used and has been terminated.
     * Halt any running loader and builder.
     */
    @Override
    public void onDestroy() {
        // A running save is not cancelled, so the file is not left half written. A loader is
        // cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (builder != null && (builder.isRunning() || builder.isPending()))
            builder.cancel();

        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with the intent that
     * started the service. When this method returns, IntentService stops the service, as
     * appropriate.
     * @param intent The Intent to handle.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so even an invalid request
                // briefly reports LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the one-day default applies. newLoadIntent always passes
                // 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked after the load returns. It wins over a successfully
                    // built playlist, which is then discarded. A builder cancelled by an earlier
                    // EXPAND in this instance also counts.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // AudioService is notified before lastPlaylist is stored and
                            // PLAYLIST_LOADED is broadcast.
                            AudioService.onPlaylistLoaded(playlist);
                            // lastPlaylist changes only on success. PLAYLIST_NOT_LOADED keeps the
                            // previous one.
                            lastPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on the static last playlist, so it needs an earlier successful LOAD
                // in this process.
                final Playlist playlist = getLastPlaylist();

                if (playlist != null) {
                    final String playlistId = playlist.id;

                    // All four resource IDs must be supplied. The default 0 is not a valid
                    // resource ID, so getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check. When saving is requested, savePlaylist
                    // then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (
                            !"".equals(filename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    final Playlist expandedPlaylist;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so that a CANCEL request or onDestroy can reach
                            // it.
                            builder = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (builder != null) {
                                // Enrich the playlist items with the data held in the string array resources.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionResId);
                                final String[] types = resources.getStringArray(trackTypesResId);

                                final Playlist.PlaylistExpander expander = builder;
                                expander.baseUrl = playlist.baseUrl;
                                expander.titleUrl = playlist.titleUrl;
                                expander.descriptionUrl = playlist.descriptionUrl;
                                expander.typeUrl = playlist.typeUrl;

                                expandedPlaylist = expander.addTracks(files, titles,
                                        descriptions, types).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    }

                    if ((builder != null) && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // lastPlaylist is replaced before the optional save, so the expanded
                            // playlist is the one written.
                            lastPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored before the save starts, so onDestroy does not cancel the loader
                // while it writes.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getLastPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Called by the system every time a client explicitly starts the service by calling
     * {Context#startService}, providing the arguments it supplied and a unique integer token
     * representing the start request. A {ACTION_CANCEL} request cancels the running loader and
     * builder and stops the service.
     * @param intent  The Intent supplied to {Context#startService}, as given. The Intent
     *                may be null in case of undelivered Intent.
     * @param flags   Additional data about this start request.
     * @param startId A unique integer representing this specific request to start.
     * @return        How the system should handle the service if it is killed.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread as soon as the request arrives. That is why
                // cancellation does not wait behind requests already queued for onHandleIntent.
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }

                // The request being handled runs until onHandleIntent returns. Requests still
                // queued behind it are not handled.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued here, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
