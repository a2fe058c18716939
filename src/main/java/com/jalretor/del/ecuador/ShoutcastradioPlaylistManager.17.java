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
 * An {@link IntentService} subclass for managing playlist loading, saving, and expanding,
 * with static helper methods for querying its state.
 */
public class ShoutcastradioPlaylistManager extends IntentService {

    /**
     * Volatile because the worker thread in onHandleIntent writes it while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread in onStartCommand and read by the worker. This class never clears it,
     * so once set, every later LOAD or EXPAND in this instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives a single service instance. It changes only through a LOADED or
     * EXPANDED broadcast or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;

    /**
     * One field serves both loading and saving, so a save replaces the loader of an earlier load.
     * It is volatile because cancellation writes its state from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    // Service actions
    private static final String ACTION_LOAD =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931560_f334312f51_f066e64e58.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931560_f334312f51_f066e64e58.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931560_f334312f51_f066e64e58.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931560_f334312f51_f066e64e58.PlaylistManager.action.CANCEL";
    // Extras
    private static final String EXTRA_FILENAME =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    // Broadcasts
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931560_f334312f51_f066e64e58.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931560_f334312f51_f066e64e58.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931560_f334312f51_f066e64e58.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931560_f334312f51_f066e64e58.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR =
            "com.jalretor.del.ecuador.Shoutcastradio_1578931560_f334312f51_f066e64e58.PlaylistManager.broadcast.ERROR";

    /**
     * Also used as the action prefix. All ACTION_ strings start with this value plus ".", but the
     * EXTRA_ keys do not.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES = "com.jalretor.del.ecuador.Shoutcastradio_1578931560_f334312f51_f066e64e58.PlaylistManager";

    /**
     * The status is stored as the enum name, and getStatus parses it with valueOf. Renaming a
     * PlaylistStatus constant makes an older stored value throw IllegalArgumentException.
     */
    static final String PLAYLIST_STATUS_KEY = "STATUS";


    public ShoutcastradioPlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Shoutcastradio_1578931560_f334312f51_f066e64e58_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast from this service goes through this manager, so receivers must register
        // with LocalBroadcastManager.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop unfinished loading and expansion; a save in progress is left alone
        if (status != PlaylistStatus.SAVING && null != loader && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (null != expander && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued. Handling CANCEL here lets it reach an
     * intent that onHandleIntent is already working on, instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Cancel loading and/or expansion
                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // CANCEL intents are still queued and later reach onHandleIntent, where they do nothing.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default, 24 × 60 × 60 × 1000 = 86,400,000 ms, applies only when the
                // extra is absent. createLoadIntent always sets 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist;
                if ((null != filename) && (!"".equals(filename))) {
                    // Load the playlist
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    if (!cancelled) {
                        // The cancel flag may be unset while the loader or expander was cancelled
                        // directly, for example from onDestroy. The expander field keeps the last
                        // expander, so an earlier cancelled expansion also counts here.
                        if (((null == loader) || (!loader.isCancelled())) && ((null == expander) || (!expander.isCancelled()))) {
                            // A null playlist means a stale, missing, failed or unreadable file.
                            // The NOT_LOADED broadcast carries whatever status loadPlaylist left.
                            if (null != playlist) {
                                // Loading done; send a LOADED broadcast
                                broadcastPlaylistLoaded(filename, playlist);
                            } else {
                                // Loading failed; send NOT_LOADED broadcast
                                broadcastPlaylistNotLoaded(filename);
                            }
                        } else {
                            // Loading cancelled
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        }
                    } else {
                        // Loading cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // No filename given
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read the static field once so the whole expansion uses one playlist even if
                // setCurrentPlaylist replaces it meanwhile.
                final Playlist basePlaylist = currentPlaylist;
                if (null != basePlaylist) {
                    Playlist expandedPlaylist;
                    final String basePlaylistId = basePlaylist.id;
                    // Get the resource IDs of the track arrays
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Get filename to use for saving resulting playlist, if any
                    final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test, because "".equals(null) is false.
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    if ((!"".equals(saveFilename)) &&
                            (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
                        saveAfterExpanding = true;
                    }

                    // Checked before any work, so an earlier CANCEL skips building the expander.
                    if (cancelled) {
                        // Expanding directly canceled
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (null != basePlaylist) {
                        final Resources res = this.getResources();
                        if (null == res) {
                            // Failed to get resources
                            expandedPlaylist = null;
                        } else {
                            // Stored in the field before building, so a CANCEL arriving during
                            // addTracks or build reaches this expander.
                            expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                            if (null != expander) {
                                String[] filenames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.description = basePlaylist.description;
                                expander.imageUrl = basePlaylist.imageUrl;
                                expander.author = basePlaylist.author;
                                expander.linkUrl = basePlaylist.linkUrl;
                                expandedPlaylist =
                                        expander.addTracks(filenames, titles, descriptions,
                                                           trackTypes).build();
                            } else {
                                // Failed to create expander
                                expandedPlaylist = null;
                            }
                        }
                    } else {
                        // Base playlist was null
                        expandedPlaylist = null;
                    }
                    // Checked after building, so a cancel during the build wins over a built
                    // playlist.
                    if ((null != expander) && expander.isCancelled()) {
                        // Expansion cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else {
                        // Expansion was successful, or it was not successful but not cancelled
                        if (null != expandedPlaylist) {
                            // Expansion successful

                            // Update status
                            setStatus(PlaylistStatus.EXPANDED);

                            // Notify AudioService of the expanded playlist
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            // Broadcast success with the newly expanded playlist
                            broadcastPlaylistExpanded(expandedPlaylist);

                            // If requested, save playlist to device and send PLAYLIST_SAVED broadcast
                            if (saveAfterExpanding) {
                                // broadcastPlaylistExpanded has already made this the current
                                // playlist. The save overwrites EXPANDED with SAVED or
                                // ERROR_SAVING.
                                savePlaylist(expandedPlaylist, saveFilename);
                            }
                        } else {
                            // Expansion failed, not cancelled
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, basePlaylistId);
                        }
                    }
                } else {
                    // No playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before validation, so a null playlist or filename still moves the status
                // through SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when the intent is handled, not when it was
                // sent.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing, as cancelling already
            }
        }
    }

    /****************************************************************************************
     * Helper methods
     ****************************************************************************************/

    /**
     * Create an {@code Intent} to load the playlist in the specified file
     *
     * @param context The context to use for creating the {@code Intent}; typically, the calling
     *                {@code Activity}
     * @param filename The name of a file containing a playlist to load
     * @return An {@code Intent} that can be passed to the {@code startService} method
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context,
                                   ShoutcastradioPlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        // 0 accepts a saved playlist of any age and overrides the one-day default.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Load a playlist from the specified file
     *
     * @param filename The name of the file
     * @param maxAgeMillisecs The maximum accepted age of the saved playlist in milliseconds;
     *                        0 or less accepts a playlist of any age
     * @return The loaded Playlist, or null if there was some error in loading it
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;

        // Try to load the playlist with a new loader
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // Taken before load, so the time spent loading does not count toward the
                // playlist's age.
                long creationTimestamp = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled load returns null without changing the status; a failed load
                // returns null with ERROR_LOADING.
                if (!loader.isCancelled()) {
                    if (!loader.hasFailed()) {
                        // Loading of file finished successfully
                        long desiredMaxAgeMillis = creationTimestamp - loader.timestamp;
                        if ((0 < maxAgeMillisecs) &&
                                ((0 > desiredMaxAgeMillis) ||
                                        (desiredMaxAgeMillis > maxAgeMillisecs))) {
                            // The stale playlist is discarded, so the caller sends NOT_LOADED
                            // carrying STALE.
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            // Build the new playlist
                            result = loader.toPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException fnfE) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Save a playlist to the specified file
     *
     * @param playlist The playlist to save
     * @param filename The name of the file
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((null != playlist) && (null != filename) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // onDestroy skips cancelling this loader while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (null != loader) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here is the only way to skip the ERROR_SAVING report below.
                    return;
                } catch (IOException e) {
                    // Saving failed; fall through to error handling
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set the current status to the specified value
     *
     * @param value The status to set; must not be {@code null} (use
     *     {@link PlaylistStatus#UNKNOWN} instead)
     */
    private void setStatus(PlaylistStatus value) {
        // The field is what broadcasts send as EXTRA_STATUS. The stored copy is what the static
        // queries read.
        status = value;
        saveStatus(PLAYLIST_STATUS_KEY, value);
    }

    /**
     * Broadcast that the specified playlist was successfully loaded
     *
     * @param filename The name of the file from which the playlist was loaded
     * @param playlist The playlist that was loaded
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if ((null != filename) && (null != playlist)) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Updated before sending, so receivers that call getCurrentPlaylist get this playlist.
            // If either argument is null, nothing is sent and the current playlist stays
            // unchanged.
            currentPlaylist = playlist;
            // Tell AudioService about the loaded playlist
            AudioService.onPlaylistLoaded(playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Broadcast that a playlist was not successfully loaded
     *
     * @param filename The name of the file from which the playlist was attempted to be loaded
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status name so receivers can tell STALE, NOT_FOUND and the other outcomes
        // apart.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcast that an attempt to expand a playlist was successful
     *
     * @param expandedPlaylist The expanded playlist
     */
    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        if (null != expandedPlaylist) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Broadcast that a playlist was saved
     *
     * @param filename The name of the file the playlist was saved to
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcast that an error occurred
     *
     * @param filename The name of the file from which a playlist was being loaded when the error
     *     occurred, if loading (optional)
     * @param playlistId The ID of the playlist that was being expanded when the error occurred,
     *     if expanding (optional)
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every caller sets the status just before calling this, so the broadcast names the cause
        // of the error.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Save the specified key and status to shared preferences using the name
     * {@link #PLAYLIST_MANAGER_PREFERENCES}
     *
     * @param key The name of the key to use for identifying the value being saved
     * @param value The status to save, typically just a string representation of the current status
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences storedValues =
                getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
        if (null != storedValues) {
            SharedPreferences.Editor valuesEditor = storedValues.edit();
            if (null != valuesEditor) {
                valuesEditor.putString(key, value.name());
                // commit writes synchronously on the calling thread, so the stored status is
                // persisted before the following broadcast goes out.
                valuesEditor.commit();
            }
        }
    }

    /**
     * Retrieve the saved status using the shared preference name
     * {@link #PLAYLIST_MANAGER_PREFERENCES}
     *
     * @return The status saved with the specified key, if any or {@link PlaylistStatus#UNKNOWN} if
     * no such key
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // If the key is missing the result is UNKNOWN. An unrecognised stored name makes valueOf
        // throw.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences storedValues =
                context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
        if ((null != storedValues) && (storedValues.contains(PLAYLIST_STATUS_KEY))) {
            String savedStatus =
                    storedValues.getString(PLAYLIST_STATUS_KEY,
                                           PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(savedStatus);
        }
        return result;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING also counts as saving, whether or not a save after expanding was requested.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /****************************************************************************************
     * Public API to access values
     ****************************************************************************************/

    /**
     * Get the prefix to use for actions; used for broadcast receivers, for example
     *
     * @return The prefix for actions, which is the service name plus a ".", which may be
     * appended to make an entire action
     */
    public static String getActionPrefix() {
        // For example, appending "action.LOAD" gives ACTION_LOAD.
        return (PLAYLIST_MANAGER_PREFERENCES + ".");
    }

    /**
     * Get the current playlist
     *
     * @return The playlist last loaded, expanded or set, or null if there is none
     */
    public static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

}
