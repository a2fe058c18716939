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
 * Allows loading, expanding and saving of playlists on a background thread. The calling activity
 * can be notified of progress using a broadcast receiver.
 */
public class Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3_PlaylistManager extends IntentService
{

    /**
     * The returned name ends in a dot, and it is not the name passed to getSharedPreferences in
     * readStatus and saveStatus.
     */
    public static String getPreferencesName()
    {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3" + ".PlaylistManager.";
    }

    // Name of the shared preferences holding the status
    private static String PREFERENCES_NAME =
            "com.jalretor.del.ecuador.Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3.PlaylistManager";

    // Notification that a playlist has been saved
    private static String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3"
            + ".PlaylistManager.broadcast.PLAYLIST_SAVED";

    // Notification that a playlist has been successfully loaded
    private static String BROADCAST_PLAYLIST_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3.PlaylistManager.broadcast.PLAYLIST_LOADED";

    // Notification that a playlist could not be loaded
    private static String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    // Notification that a playlist has been successfully expanded and can play
    private static String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador"
            + ".Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    // Notification that an error has occurred (occurrence of a new status starting with "ERROR_") or
    // cancelling
    private static String BROADCAST_ERROR = "com.jalretor.del.ecuador"
            + ".Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3.PlaylistManager.broadcast.ERROR";

    // Action to load a playlist
    private static String ACTION_LOAD = "com.jalretor.del.ecuador"
            + ".Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3.PlaylistManager.action.LOAD";

    /**
     * Extras for action LOAD. These keys have no class-name segment, unlike the action strings, so
     * senders must use these exact keys.
     */
    private static String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    // Action to expand a playlist
    private static String ACTION_EXPAND = "com.jalretor.del.ecuador"
            + ".Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3.PlaylistManager.action.EXPAND";

    // Extras for action EXPAND
    private static String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

    private static String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

    private static String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static String ACTION_SAVE = "com.jalretor.del.ecuador"
            + ".Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3.PlaylistManager.action.SAVE";

    private static String ACTION_CANCEL = "com.jalretor.del.ecuador"
            + ".Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3.PlaylistManager.action.CANCEL";

    private static String EXTRA_MAX_AGE_MILLISECS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Kept in a field so onStartCommand and onDestroy can mark an in-progress load as cancelled
     * from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so the playlist outlives each service instance; IntentService stops itself once its
     * queue is empty.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;

    /**
     * Set on the main thread by a CANCEL intent and read on the worker thread between steps.
     */
    private volatile boolean cancelled;

    /**
     * Constructor
     */
    public Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3_PlaylistManager()
    {
        // Name of the worker thread that runs onHandleIntent.
        super("Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3" + "_PlaylistManager");
    }

    /**
     * Get the current loaded playlist
     * @return The playlist currently loaded into memory
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Set the current playlist in memory
     * @param playlist Playlist to set
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Reads current status from the given context
     * @param ctxWrapper Application context
     */
    static PlaylistStatus readStatus(ContextWrapper ctxWrapper)
    {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;

        // Mode 0 is MODE_PRIVATE. This is the same file saveStatus writes to.
        SharedPreferences settings = ctxWrapper.getSharedPreferences(PREFERENCES_NAME, 0);

        if (settings != null && settings.contains("STATUS"))
        {
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // constant name.
            retVal = PlaylistStatus.
                    valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
        
        return retVal;
    }

    /**
     * Indicates whether the playlist is expanding
     * @param ctxWrapper Application context
     * @return True if the current status is EXPANDING, false otherwise
     */
    static boolean isExpanding(ContextWrapper ctxWrapper)
    {
        // Reads the persisted status rather than the field, so components outside the service can
        // call it.
        return readStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Indicates whether the current playlist is loading or expanding
     * @param ctxWrapper Application context
     * @return True if current status is LOADING or EXPANDING, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper)
    {
        PlaylistStatus status = readStatus(ctxWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Indicates whether the current playlist is saving or expanding
     * @param ctxWrapper Application context
     * @return True if current status is SAVING or EXPANDING, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper ctxWrapper)
    {
        PlaylistStatus status = readStatus(ctxWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Creates an intent to load a playlist
     * @param ctx Context used to construct the intent
     * @param filename Name of the playlist file
     * @return Intent that can be sent to startService() to commence loading
     */
    static Intent createLoadIntent(Context ctx, String filename)
    {
        // An explicit component, so only this service receives the intent.
        Intent retVal = new Intent(ACTION_LOAD, null, ctx,
                Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3_PlaylistManager.class);

        retVal.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check in loadPlaylist. Without this extra,
        // onHandleIntent would default to 24 hours.
        retVal.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return retVal;
    }

    /**
     * Loads a playlist from file
     * @param filename Path to playlist file
     * @param maxAge Maximum age of the playlist file; if it is older than this, its contents
     * will not be used to populate the instance
     * @return Playlist instance if load was successful, null if it failed or status is STALE
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        // Attempt to load the playlist
        Playlist retVal = null;
        // Replaces any loader left from an earlier intent. The cancel paths act on whichever
        // loader is currently in this field.
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // Time is taken before loading. packaged = this time − loader.timestamp. For
                // example, with maxAge 86,400,000 and a timestamp 90,000,000 ms earlier, the
                // playlist is STALE. A timestamp later than this time also gives STALE, and a
                // maxAge of 0 or less never does.
                long fileLastModified = System.currentTimeMillis();

                // Attempt to load
                loader.load(this, filename);

                // Check if load was cancelled; do not set FRESH if so
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Calculate the number of milliseconds ago the file was last updated
                    long packaged = fileLastModified - loader.timestamp;

                    // See whether the file is too old for the maxAge constraint
                    if (maxAge > 0 && (packaged < 0 || packaged > maxAge))
                    {
                        // Too old
                        updateStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // A fresh playlist has loaded
                        retVal = loader.getPlaylist(this);
                        // Status is committed before onHandleIntent tells AudioService, so a status
                        // read during that call sees FRESH.
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (loader.hasFailed())
                {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // Playlist file not found
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                // Playlist could not be loaded
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null when the load is stale, not found, failed with IOException, cancelled or reported
        // failed by the loader. Only for a cancel is no status written here, so it stays
        // LOADING.
        return retVal;
    }

    /**
     * Updates the status held by the service and persists the updated status
     * @param status New status
     */
    private void updateStatus(PlaylistStatus status)
    {
        // The field is set first because broadcastError reads the field, not the preferences.
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Saves a status value to shared preferences for this service
     * @param key Key of preference
     * @param value Value to store
     */
    private void saveStatus(String key, PlaylistStatus value)
    {
        // Writes to the same preferences file that readStatus reads.
        SharedPreferences settings = this.getSharedPreferences(PREFERENCES_NAME, 0);

        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null)
            {
                // commit() writes synchronously, so a readStatus call made right after returns the
                // new value. Blocking is acceptable here on the worker thread.
                editor.putString(key, value.name());

                // Commit the updates synchronously
                editor.commit();
            }
        }
    }

    /**
     * Saves a playlist to file
     * @param playlist Playlist instance
     * @param filename Path of file to save to
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, or a null or empty filename, skips straight to ERROR_SAVING. In that
        // case the error broadcast may carry no filename.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            updateStatus(PlaylistStatus.SAVING);

            // Create a playlist loader and get it to save the given Playlist instance
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
            {
                return;
            }

            try
            {
                // On success this returns early. An IOException falls through to the error path
                // below.
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Something went wrong
        updateStatus(PlaylistStatus.ERROR_SAVING);
        // The broadcast reports ERROR_SAVING because the status was updated just before it.
        broadcastError(filename, null);
    }

    /**
     * Sends a broadcast that a playlist has been saved
     * @param filename Path to playlist file that has been saved
     */
    private void broadcastSaved(String filename)
    {
        Intent packageChanges = new Intent();
        packageChanges.setAction(BROADCAST_PLAYLIST_SAVED);
        packageChanges.addCategory(Intent.CATEGORY_DEFAULT);
        packageChanges.putExtra(EXTRA_FILENAME, filename);
        // Local broadcasts reach only receivers registered in this app's process.
        broadcaster.sendBroadcast(packageChanges);
    }

    /**
     * Broadcasts an error
     * @param filename Name of file loading of which failed, or null if not applicable
     * @param playlistId PlaylistId of the playlist that could not be expanded, if not applicable
     * set to null
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent packageChanges = new Intent();
        packageChanges.setAction(BROADCAST_ERROR);
        packageChanges.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the field, so callers must call updateStatus before broadcasting an error.
        packageChanges.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            packageChanges.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            packageChanges.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(packageChanges);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before any broadcast. IntentService calls onHandleIntent only after
        // onCreate.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Cancel any current activity
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isRunning() || loader.isPending()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent)
    {
        // Null intents are ignored.
        if (workIntent != null)
        {
            final String action = workIntent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // LOADING is persisted before the filename is checked, so readers briefly see
                // LOADING even when the filename is empty.
                updateStatus(PlaylistStatus.LOADING);

                String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                // The default of 24 h (86,400,000 ms) applies only when the extra is absent.
                // createLoadIntent always sends 0.
                long maxAge = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L *
                        1000L);

                // Submit a load request. If the loaded playlist is older than maxAge it is not
                // used
                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked before the result, so a successfully loaded playlist
                    // is discarded once a cancel arrives. An expander cancelled during an earlier
                    // EXPAND in this instance also counts.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (this.expander != null && this.expander.isCancelled()))
                    {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            // Success - inform any listening activity
                            Intent packageChanges = new Intent();
                            packageChanges.setAction(BROADCAST_PLAYLIST_LOADED);
                            packageChanges.addCategory(Intent.CATEGORY_DEFAULT);

                            AudioService.onPlaylistLoaded(playlist);
                            // Set current playlist
                            currentPlaylist = playlist;
                            packageChanges.putExtra(EXTRA_FILENAME, filename);
                            packageChanges.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            // Sent after currentPlaylist is assigned, so receivers can read it via
                            // getCurrentPlaylist.
                            broadcaster.sendBroadcast(packageChanges);
                        }
                    }
                    else
                    {
                        // Failure
                        Intent packageChanges = new Intent();
                        packageChanges.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        packageChanges.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        packageChanges.putExtra(EXTRA_STATUS, status.name());
                        packageChanges.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(packageChanges);
                    }
                }
                else
                {
                    // No filename supplied
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                updateStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the static field. Later assignments do not affect this expansion.
                Playlist playlistToExpand = currentPlaylist;

                if (playlistToExpand != null)
                {
                    String playlistId = playlistToExpand.id;
                    Playlist result = null;

                    // Expand the playlist
                    final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // A missing id extra defaults to 0. That is not a valid resource, so
                    // getStringArray below throws Resources.NotFoundException.
                    final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check. With the extra set, savePlaylist then
                    // reports ERROR_SAVING.
                    final boolean saveAfter = !"".equals(filename) &&
                            workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Check for cancellation before commencing
                    if (cancelled)
                    {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // The status is written first, so the broadcast carries
                        // CANCELLED_EXPANDING.
                        broadcastError(null, playlistToExpand.id);
                        return;
                    }

                    // Expand the playlist
                    else if (playlistToExpand != null)
                    {
                        Resources resources = getResources();

                        if (resources != null)
                        {
                            // Create a playlist expander
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id,
                                    playlistToExpand.title);

                            // Stored in a field before expand() runs, so a CANCEL intent or
                            // onDestroy can cancel it mid-expansion.
                            if (expander != null)
                            {
                                // Retrieve pack resources
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Header fields are copied from the loaded playlist onto the
                                // expander.
                                expander.title = playlistToExpand.title;
                                expander.subtitle = playlistToExpand.subtitle;
                                expander.description = playlistToExpand.description;
                                expander.image = playlistToExpand.image;

                                // Expand the playlist files
                                result = expander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation takes priority over any result produced.
                    if (expander != null && expander.isCancelled())
                    {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (result != null)
                    {
                        updateStatus(PlaylistStatus.EXPANDED);
                        // AudioService is passed the expanded result, not the playlist it came from.
                        AudioService.onPlaylistExpanded(result);

                        if (result != null)
                        {
                            // Success - inform any listening activity
                            Intent packageChanges = new Intent();
                            packageChanges.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            packageChanges.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set current playlist
                            currentPlaylist = result;
                            // currentPlaylist is replaced by result before the broadcast, so
                            // receivers see the expanded playlist.
                            packageChanges.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcaster.sendBroadcast(packageChanges);
                        }

                        // Saving happens after the EXPANDED broadcast, so receivers get EXPANDED
                        // before SAVED or the error broadcast. The status then moves from EXPANDED
                        // to SAVING.
                        if (saveAfter)
                        {
                            // Save the playlist to file
                            savePlaylist(result, filename);
                        }
                    }
                    else
                    {
                        // Failure
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // Playlist is not loaded
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist is loaded, so the broadcast carries neither filename nor
                    // playlist id.
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                updateStatus(PlaylistStatus.SAVING);
                String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                // A null currentPlaylist or missing filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            // onStartCommand runs on the main thread as soon as the intent arrives, while
            // onHandleIntent handles intents one at a time. Cancelling here is what reaches work
            // already running.
            if (ACTION_CANCEL.equals(intent.getAction()))
            {
                cancelled = true;

                // Cancel any current activity
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // super still queues the CANCEL intent, and onHandleIntent treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }
}
