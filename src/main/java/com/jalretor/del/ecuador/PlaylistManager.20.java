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
 * IntentService that loads, expands, or saves a playlist on a background thread.
 */
public class PlaylistManager extends IntentService {
    /**
     * This string names every action and broadcast, and it is also the name of the preferences
     * file (PREFS), so changing it orphans the stored status.
     */
    private static final String ACTION =
            "com.jalretor.del.ecuador.Shoutcastradio_1578974652_3f21411de2_38dd9d50aa.PlaylistManager";
    private static final String ACTION_PREFIX = PlaylistManager.ACTION + ".";
    private static final String ACTION_LOAD =
            PlaylistManager.ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND =
            PlaylistManager.ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE =
            PlaylistManager.ACTION_PREFIX + "action.SAVE";
    /**
     * Cancel intents are handled in onStartCommand, on the main thread, so they do not wait behind
     * queued work.
     */
    static final String ACTION_CANCEL =
            PlaylistManager.ACTION_PREFIX + "action.CANCEL";
    /**
     * Extra keys do not derive from ACTION, so they stay the same if the action string changes.
     */
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
    private static final String EXTRA_STATUS = PlaylistManager.EXTRA_PREFIX + "STATUS";
    static final String EXTRA_FILENAME = PlaylistManager.EXTRA_PREFIX + "FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS =
            PlaylistManager.EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID =
            PlaylistManager.EXTRA_PREFIX + "FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            PlaylistManager.EXTRA_PREFIX + "TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            PlaylistManager.EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            PlaylistManager.EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            PlaylistManager.EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID =
            PlaylistManager.EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String BROADCAST_PREFIX =
            PlaylistManager.ACTION + ".broadcast.";
    static final String BROADCAST_ERROR =
            PlaylistManager.BROADCAST_PREFIX + "ERROR";
    static final String BROADCAST_PLAYLIST_LOADED =
            PlaylistManager.BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PlaylistManager.BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED =
            PlaylistManager.BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            PlaylistManager.BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Status is persisted here so readStatus can query it from any ContextWrapper without a
     * running service instance.
     */
    private static final String PREFS = PlaylistManager.ACTION;
    private static final String PREF_STATUS = "STATUS";
    /**
     * Static, so the playlist outlives each service instance; load and expand replace it only on
     * success.
     */
    private static Playlist sharedPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand writes these fields on the main thread while onHandleIntent
     * runs on the worker thread. This class never resets cancelled, so once set, every later
     * intent this instance handles is treated as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * This mirrors the last updateStatus call; broadcastError reports this value, not the stored
     * one.
     */
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Creates an {@code PlaylistManager} instance.
     */
    public PlaylistManager() {
        super("Shoutcastradio_1578974652_3f21411de2_38dd9d50aa_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    // -------------------------------------------------------------------------
    // Public methods.
    // -------------------------------------------------------------------------

    /**
     * Creates an {@code Intent} for the {@code PlaylistManager} service that loads
     * the specified playlist file.
     *
     * @param context  {@code Context}.
     * @param filename Filename.
     * @return An {@code Intent} for the {@code PlaylistManager} service that loads
     * the specified playlist file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(PlaylistManager.ACTION_LOAD, null,
                context, PlaylistManager.class);
        intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
        // Zero disables the staleness check in loadPlaylist; intents without this extra get the
        // one-day default instead.
        intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                (long) 0);
        return intent;
    }

    /**
     * Returns the action prefix.
     *
     * @return The action prefix.
     */
    public static String getActionPrefix() {
        return PlaylistManager.ACTION_PREFIX;
    }

    // -------------------------------------------------------------------------
    // Package methods.
    // -------------------------------------------------------------------------

    /**
     * Returns true if the playlist is being expanded.
     *
     * @param contextWrapper {@code ContextWrapper}.
     * @return True if the playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // These checks read the persisted value, so they answer even when the service is not
        // running. A run that ended without a final updateStatus leaves its in-progress status
        // stored.
        return (PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the playlist is being loaded or expanded.
     *
     * @param contextWrapper {@code ContextWrapper}.
     * @return True if the playlist is being loaded or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status =
                PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the playlist is being saved or expanded.
     *
     * @param contextWrapper {@code ContextWrapper}.
     * @return True if the playlist is being saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status =
                PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns the playlist.
     *
     * @return The playlist.
     */
    static Playlist getSharedPlaylist() {
        return PlaylistManager.sharedPlaylist;
    }

    /**
     * Sets the playlist.
     *
     * @param playlist The playlist.
     */
    static void setSharedPlaylist(Playlist playlist) {
        PlaylistManager.sharedPlaylist = playlist;
    }

    // -------------------------------------------------------------------------
    // Private methods.
    // -------------------------------------------------------------------------

    /**
     * Returns the status associated with the specified {@code ContextWrapper}.
     *
     * @param contextWrapper {@code ContextWrapper}.
     * @return The status associated with the specified {@code ContextWrapper}.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Set default.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Read status.
        SharedPreferences prefs =
                contextWrapper.getSharedPreferences(
                        PlaylistManager.PREFS, Context.MODE_PRIVATE);
        // A missing file or key yields UNKNOWN.
        if (prefs != null) {
            if (prefs.contains(PlaylistManager.PREF_STATUS)) {
                // The stored string must be an exact PlaylistStatus name; valueOf throws
                // IllegalArgumentException otherwise.
                status = PlaylistStatus.valueOf(prefs.getString(PlaylistManager.PREF_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        // Return the status.
        return status;
    }

    /**
     * Loads the specified playlist file.
     *
     * @param filename       Filename.
     * @param maxAgeMillisec Max. age (in milliseconds) of the file before it is considered "stale".
     * @return The playlist specified by the file, {@code null} in case of errors.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
        // Create loader.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if (loader != null) {
            // now is taken before open, so age is the time from the file timestamp to the start of
            // the load. Example: with a max of 86400000 and a timestamp 90000000 ms old, the age
            // exceeds the max and the result is STALE. A future timestamp gives a negative age and
            // is also STALE. A max of 0 or less skips the check.
            try {
                // Get now.
                long now = System.currentTimeMillis();
                // Open the playlist file.
                loader.open(PlaylistManager.this, filename);
                // Unless cancelled or finished, load the playlist.
                if (!loader.isCancelled() && !loader.isFinished()) {
                    // Initialize age.
                    long age = (now - loader.timestamp);
                    // If max. age is specified.
                    if (maxAgeMillisec > 0) {
                        // If the age is negative or more than the max. age, do not load the playlist.
                        if (age < 0 || age > maxAgeMillisec) {
                            // Update status.
                            updateStatus(PlaylistStatus.STALE);
                            // A null return makes onHandleIntent broadcast PLAYLIST_NOT_LOADED
                            // carrying STALE.
                            return null;
                        }
                    }
                    // Load the playlist.
                    playlist = loader.load(PlaylistManager.this);
                    // Update status.
                    updateStatus(PlaylistStatus.FRESH);
                } else if (!loader.isCancelled()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, distinct from other I/O errors; both
                // return null.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // The result is null when the file is stale, missing or fails to read, or when the loader
        // was cancelled or already finished after open. A finished loader sets ERROR_LOADING; a
        // cancelled one leaves the status LOADING.
        return playlist;
    }

    /**
     * Saves the specified {@code Playlist}.
     *
     * @param playlist Playlist.
     * @param filename Filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Requires a non-null playlist and a non-empty filename; any other input falls through to
        // ERROR_SAVING and an error broadcast.
        if (playlist != null && !"".equals(filename) && filename != null) {
            // Update status.
            updateStatus(PlaylistStatus.SAVING);
            // Create saver.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }
            // The saver is stored in the loader field, so onStartCommand's cancel path reaches it.
            // onDestroy leaves it alone while the status is SAVING.
            try {
                loader.save(PlaylistManager.this, filename);

                // Update status.
                updateStatus(PlaylistStatus.SAVED);
                // Broadcast playlist saved event.
                broadcastPlaylistSaved(filename);
                // Only a successful save returns here, skipping the error path below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Update status.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        // Reached on invalid input or an IOException; the filename may be null.
        broadcastError(filename, null);
    }

    /**
     * Updates the status and saves it to the shared preferences.
     *
     * @param status Status.
     */
    private void updateStatus(PlaylistStatus status) {
        // The in-memory field is set first so a following broadcastError reports the new status.
        this.status = status;
        saveStatus(PlaylistManager.PREF_STATUS, status);
    }

    /**
     * Saves the preference with the specified name and value.
     *
     * @param name  Name.
     * @param value Value.
     */
    private void saveStatus(String name, PlaylistStatus value) {
        // Open shared preferences.
        SharedPreferences prefs =
                this.getSharedPreferences(PlaylistManager.PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            // Open shared preferences editor.
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                // commit writes synchronously on the worker thread, so the stored status is
                // current before any broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error event with the current status.
     *
     * @param filename   Filename.
     * @param playlistId Playlist identifier.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast event.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PlaylistManager.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This reports the status field, so callers must call updateStatus before broadcastError.
        broadcastIntent.putExtra(PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts a playlist saved event for the specified filename.
     *
     * @param filename Filename.
     */
    private void broadcastPlaylistSaved(String filename) {
        // Broadcast event.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    // -------------------------------------------------------------------------
    // Overridden Service methods.
    // -------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast path dereferences broadcastManager, so it must be set before any intent
        // is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel a pending or running load unless saving, and a pending or running expansion.
        if (status != PlaylistStatus.SAVING && loader != null) {
            // The load is cancelled by writing its state directly. This is skipped while SAVING so
            // that destroying the service does not cut off a save.
            if (loader.isPending() || loader.isRunning()) {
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

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (PlaylistManager.ACTION_LOAD.equals(action)) {
                // Update status.
                updateStatus(PlaylistStatus.LOADING);

                // Load playlist.
                String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always passes 0.
                long age = intent.getLongExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L /* 1 day */);
                if (filename == null || "".equals(filename)) {
                    // Update status.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    // Broadcast message.
                    broadcastError(filename, null);
                } else {
                    Playlist playlist =
                            loadPlaylist(filename, age);

                    // Three sources can cancel a load: the service flag, the loader state, and an
                    // expander left from an earlier expand intent. Each gives CANCELLED_LOADING
                    // and an error broadcast, even if a playlist was read.
                    if (!cancelled) {
                        if (loader == null || !loader.isCancelled()) {
                            if (expander == null || !expander.isCancelled()) {
                                // Broadcast message.
                                if (playlist != null) {
                                    // Broadcast playlist loaded event.
                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The shared playlist is stored before the broadcast, so
                                    // receivers can read it through getSharedPlaylist.
                                    PlaylistManager.sharedPlaylist =
                                            playlist;
                                    // Notify the audio service.
                                    AudioService.onPlaylistLoaded(playlist);
                                    broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
                                    broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID,
                                            playlist.id);
                                    broadcastManager.sendBroadcast(broadcastIntent);
                                } else {
                                    // Broadcast playlist not loaded event.
                                    Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The status gives the reason: STALE, NOT_FOUND or
                                    // ERROR_LOADING.
                                    broadcastIntent.putExtra(PlaylistManager.EXTRA_STATUS,
                                            status.name());
                                    broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
                                    broadcastManager.sendBroadcast(broadcastIntent);
                                }
                            } else {
                                // Update status.
                                updateStatus(PlaylistStatus.CANCELLED_LOADING);
                                // Broadcast message.
                                broadcastError(filename, null);
                            }
                        } else {
                                // Update status.
                                updateStatus(PlaylistStatus.CANCELLED_LOADING);
                                // Broadcast message.
                                broadcastError(filename, null);
                        }
                    } else {
                        // Update status.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        // Broadcast message.
                        broadcastError(filename, null);
                    }
                }
            } else if (PlaylistManager.ACTION_EXPAND.equals(action)) {
                // Update status.
                updateStatus(PlaylistStatus.EXPANDING);

                // Get the current playlist.
                Playlist srcPlaylist =
                        PlaylistManager.sharedPlaylist;
                Playlist dstPlaylist = null;

                if (srcPlaylist != null) {
                    // The id is captured up front for the error broadcasts after expansion.
                    String playlistId = srcPlaylist.id;
                    // Get resources.
                    int filesResId =
                            intent.getIntExtra(PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                            intent.getIntExtra(PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                            intent.getIntExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                            intent.getIntExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    // Get filename.
                    String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
                    // An empty filename disables saving. A null filename does not; savePlaylist
                    // then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) &&
                            intent.getBooleanExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Cancel immediately in case of interruption.
                    if (cancelled) {
                        // Update status.
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Broadcast message.
                        broadcastError(null, srcPlaylist.id);
                        return;
                    } else if (srcPlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // Create expander.
                            expander =
                                    new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.name);

                            // The expander takes its id and name from the source, and the
                            // remaining metadata is copied below so the expanded playlist keeps
                            // it.
                            if (expander != null) {
                                // Get strings.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(trackTypesResId);
                                // Set expander properties.
                                expander.description = srcPlaylist.description;
                                expander.image = srcPlaylist.image;
                                expander.category = srcPlaylist.category;
                                expander.link = srcPlaylist.link;
                                // Expand.
                                dstPlaylist = expander.expand(
                                        files,
                                        titles,
                                        descriptions,
                                        types
                                ).build();
                            }
                        }
                    }

                    // If cancelled.
                    if (expander != null && expander.isCancelled()) {
                        // Update status.
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Broadcast message.
                        broadcastError(null, playlistId);
                    } else {
                        // Broadcast message.
                        if (dstPlaylist != null) {
                            // Update status.
                            updateStatus(PlaylistStatus.EXPANDED);
                            // Notify the audio service.
                            AudioService.onPlaylistExpanded(dstPlaylist);
                            // Broadcast playlist expanded event.
                            if (dstPlaylist != null) {
                                // This broadcast follows the stored EXPANDED status, so receivers
                                // calling readStatus see EXPANDED.
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the shared one before the
                                // broadcast.
                                PlaylistManager.sharedPlaylist =
                                        dstPlaylist;
                                broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID,
                                        dstPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }

                            // If the option is set, save the expanded playlist immediately.
                            if (saveAfterExpanding) {
                                // The save runs after the EXPANDED broadcast, moving the status on
                                // to SAVED or ERROR_SAVING.
                                savePlaylist(dstPlaylist, filename);
                            }
                        } else {
                            // Update status.
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            // Broadcast message.
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // Update status.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Broadcast message.
                    broadcastError(null, null);
                }
            } else if (PlaylistManager.ACTION_SAVE.equals(action)) {
                // Update status.
                updateStatus(PlaylistStatus.SAVING);
                // The shared playlist may be null, which savePlaylist reports as ERROR_SAVING.
                savePlaylist(
                        PlaylistManager.sharedPlaylist,
                        intent.getStringExtra(PlaylistManager.EXTRA_FILENAME));
            } else if (PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Do nothing: intercepted by onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // This runs before the intent is queued, so the cancel reaches work already in
            // progress.
            if (PlaylistManager.ACTION_CANCEL.equals(action)) {
                // The flag is set before the loader and expander are signalled; onHandleIntent
                // checks it after loadPlaylist returns.
                cancelled = true;

                if (loader != null) {
                    // Interrupt loading.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    // Interrupt expanding.
                    expander.cancel();
                }

                // Stop the service.
                this.stopSelf();
            }
        }

        // super still queues the cancel intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
