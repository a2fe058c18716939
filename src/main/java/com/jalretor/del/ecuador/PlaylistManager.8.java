/*
 * Background IntentService that loads, expands and saves playlists one intent at a time on its
 * worker thread, and reports each outcome as a local broadcast. Each step records a PlaylistStatus
 * both in a volatile field and in private shared preferences, so the static getStatus and isXxx
 * helpers can read progress from any context without the service instance. The last loaded or
 * expanded playlist lives in a static field, and EXPAND and SAVE work on that field, so a LOAD or
 * setCurrentPlaylist must come first. CANCEL is acted on in onStartCommand on the main thread: it
 * sets a flag and cancels the active loader or expander while the worker may still be busy.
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

/**
 * Consolidated class allowing loading and expanding of playlists in background threads.
 */
public class PlaylistManager extends IntentService {

    /**
     * Every action and broadcast action string is built from this prefix, so changing it renames
     * all of them at once.
     */
    private static final String ACTION_PREFIX =
            "com.jalretor.del.ecuador.Shoutcastradio_1578886765_1fd662eae7_26cdeb6969.PlaylistManager.";

    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";

    /**
     * Loads a playlist from a specified file.
     *
     * <p>The {@link #EXTRA_FILENAME} extra <b>must</b> be specified to indicate the file to be
     * loaded,</p>
     *
     * <p>Broadcasts a {@link #BROADCAST_ACTION_PLAYLIST_LOADED} or {@link
     * #BROADCAST_ACTION_PLAYLIST_NOT_LOADED} broadcast with the result.</p>
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /**
     * Expands currentPlaylist from string-array resource ids given as extras, and can save the
     * result to EXTRA_FILENAME.
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Writes currentPlaylist to the file named by EXTRA_FILENAME.
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * The cancelled flag it sets is never cleared in this class, so later LOAD and EXPAND intents
     * handled by the same instance also report cancellation.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Carries EXTRA_FILENAME and the loaded playlist's EXTRA_PLAYLIST_ID.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    /**
     * Sent when loading produced no playlist and nothing was cancelled; EXTRA_STATUS tells why.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Carries only EXTRA_PLAYLIST_ID of the expanded playlist.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Used for every failure and cancellation; it carries EXTRA_STATUS plus whichever of filename
     * and playlist id is non-null.
     */
    private static final String BROADCAST_ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * This <i>extra</i> specifies the maximum age in milliseconds beyond which the playlist is
     * considered stale. It defaults to one day.
     *
     * <p>If not greater than {@code 0}, the playlist expiration age will not be checked.</p>
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Holds a PlaylistStatus name(), which can be turned back with PlaylistStatus.valueOf.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * When this extra or one of the next three is missing, it defaults to 0, and getStringArray(0)
     * throws Resources.NotFoundException.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Honoured only when EXTRA_FILENAME is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Static so it outlives the service instance, which stops when its queue drains, and so the
     * static accessors can reach it without an instance.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy cancel it on the main thread while
     * onHandleIntent runs it on the worker thread.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Volatile for the same reason; savePlaylist also replaces it with a writer, so cancel paths
     * may hit a save in progress.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    /**
     * Written only by onStartCommand; LOAD checks it after reading, and EXPAND checks it before
     * expanding.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast report
     * it, and onDestroy checks it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned in onCreate; every broadcast goes through it.
     */
    private LocalBroadcastManager broadcastManager;


    /**
     * Creates an instance.
     */
    public PlaylistManager() {
        // Names the worker thread that runs onHandleIntent.
        super("Shoutcastradio_1578886765_1fd662eae7_26cdeb6969_PlaylistManager");
    }

    /**
     * Creates an Intent for loading a playlist from a specified file, without checking its age.
     *
     * @see #ACTION_LOAD
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A zero max age makes loadPlaylist skip the age check, overriding the one-day default
        // that onHandleIntent uses when the extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, or the loader reports cancelled or
     * failed. Stale, missing, failed and I/O errors set the status here; a cancel leaves it as the
     * caller set it.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            PlaylistStatus status;
            try {
                // Taken before reading, so the age is measured from the start of the load.
                final long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.read(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    final long playListDate = currentTimeMillis - playlistLoader.timestamp;
                    // Example: with maxAge 86400000, a timestamp 1000 ms old gives age 1000 and is
                    // fresh. A timestamp 90000000 ms old is stale, and one in the future gives a
                    // negative age and also counts as stale.
                    if (maxAgeMillisecs > 0L && (playListDate < 0L || playListDate > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = playlistLoader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (final FileNotFoundException e) {
                // The local status is only set in these catches; a missing file maps to NOT_FOUND
                // and other I/O errors to ERROR_LOADING, both persisted after the try.
                status = PlaylistStatus.NOT_FOUND;
            } catch (final IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(status);
        }
        return playlist;
    }

    /**
     * Gets the status of the playlist manager.
     *
     * @return The current {@link PlaylistStatus}.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        // Stays UNKNOWN when no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1578886765_1fd662eae7_26cdeb6969.PlaylistManager",
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Same key and preference file name that setStatus writes through saveStatus.
            final String key = "STATUS";
            if (sharedPreferences.contains(key)) {
                // valueOf throws IllegalArgumentException if the stored string is not a
                // PlaylistStatus name.
                status = PlaylistStatus.valueOf(sharedPreferences.getString(key,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        // Later EXPAND and SAVE intents work on whatever playlist is set here.
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips writing and goes straight to
     * ERROR_SAVING with an error broadcast. A successful write sets SAVED and sends the saved
     * broadcast, and an IOException is printed and also ends as ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing playlistLoader lets CANCEL reach this writer, while onDestroy leaves it
            // alone as long as status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.write(this, filename);
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated before persisting, so a broadcastError right after reports the new
     * status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Broadcasts a {@link #BROADCAST_ACTION_PLAYLIST_SAVED} event.
     */
    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1578886765_1fd662eae7_26cdeb6969.PlaylistManager",
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so getStatus called after setStatus returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error event.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was set just before the call.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Gets the current playlist.
     *
     * <p>This is the playlist that was last loaded or expanded.</p>
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, so it works from any context, not just the service.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = PlaylistManager.getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = PlaylistManager.getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // IntentService calls onCreate before any intent is handled, so broadcasts sent from
        // onHandleIntent have a manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is not marked cancelled, so a write in progress is not
        // flagged.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isReading() || playlistLoader.isWriting())) {
                // Cancels by setting the loader's state directly; no method is called on it.
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before reading, so isLoadingOrExpanding reports true during the read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default 86400000 ms is one day (24 × 60 × 60 × 1000) and applies only when
                // the extra is absent; createLoadIntent always passes 0.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                Playlist playlist;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation takes precedence over the result: even a loaded playlist is
                    // discarded and CANCELLED_LOADING is reported. An expander left cancelled by
                    // an earlier EXPAND also counts here.
                    if (cancelled
                            || (playlistLoader != null && playlistLoader.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent loadedIntent = new Intent();
                                loadedIntent
                                        .setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before notifying AudioService and broadcasting, so
                                // anything reading getCurrentPlaylist afterwards sees the new
                                // playlist.
                                currentPlaylist = playlist;
                                AudioService.onPlaylistLoaded(playlist);
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loadedIntent);
                            }
                        } else {
                            final Intent notLoadedIntent = new Intent();
                            notLoadedIntent
                                    .setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Whatever loadPlaylist left, for example STALE for an old file or
                            // NOT_FOUND for a missing one.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                } else {
                    // Reached for a null or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Taken once, so a setCurrentPlaylist during expansion does not change the source.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: filename "" gives false whatever the extra says. A null filename
                    // passes this test, but savePlaylist then ends in ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Checked once before building the expander; a cancel that arrives during
                    // expand() is caught by the isCancelled check below.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before expanding, so onStartCommand can cancel
                            // it while expand() runs.
                            playlistExpander = new Playlist.PlaylistExpander(
                                    playlist.id, playlist.name);
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources
                                        .getStringArray(titlesResId);
                                final String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                final String[] trackTypes = resources
                                        .getStringArray(trackTypesResId);
                                playlistExpander.description =
                                        playlist.description;
                                playlistExpander.imageUrl =
                                        playlist.imageUrl;
                                playlistExpander.author =
                                        playlist.author;
                                playlistExpander.category =
                                        playlist.category;
                                // Runs on the worker thread; a null result leads to
                                // ERROR_EXPANDING below.
                                expandedPlaylist = playlistExpander.setTrackArrays(files, titles,
                                        descriptions, trackTypes).expand();
                            }
                        }
                    }
                    // Checked before the result, so a cancelled expansion is reported as cancelled
                    // even if it returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // With saveAfterExpanding, savePlaylist then overwrites this, so the final
                        // persisted status is SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the playlist as it is after expansion.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, so receivers get the expanded playlist
                            // from getCurrentPlaylist.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Also reached when getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist, so the error broadcast carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and turns a null playlist or filename into
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // No-op: cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Runs on the main thread while the worker may be mid-load or mid-expand.
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf() with no start id stops the service even if other intents are queued;
                // onDestroy then runs its own cancel checks.
                stopSelf();
            }
        }
        // Delegating also queues the CANCEL intent itself, so onHandleIntent receives it later and
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }


}
