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
 * Manages the loading, saving and expanding of playlists.
 */
public class PlaylistManager extends IntentService {

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel these
     * objects while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared here, so every later LOAD or EXPAND handled by
     * this instance takes the cancelled path.
     */
    private volatile boolean cancelled;

    /**
     * The playlist currently held by this service.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrored into SharedPreferences by setStatus, which is how other components observe it
     * through readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public PlaylistManager() {
        super("Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f_PlaylistManager");
    }

    /**
     * Creates {@link Intent} starting the load of a single playlist.
     *
     * @param context The context creating the Intent.
     * @param filename The playlist file.
     * @return An Intent created for loading of a playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // This action string must match the one compared in onHandleIntent.
        Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.action.LOAD",
                null, context, PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        // force load
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Deserializes a single playlist from disk into memory in the form of new
     * {@link Playlist} instance.
     *
     * @param filename The disk file containing the serialized playlist.
     * @param maxAgeMillis Maximum accepted age of the playlist, 0 or less to
     *            accept any age.
     * @return The loaded playlist or {@code null} if loading failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Returns null on cancel, loader failure, stale file or I/O error. A cancel sets no
        // status, so the caller's LOADING stays; a loader failure sets ERROR_LOADING.
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // current time, taken before reading the file
                final long timeBeforeLoading = System.currentTimeMillis();
                loader.read(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // Age counts from before the read, so read time is not included. Example:
                // timestamp 1,000 and start 86,401,000 give an age of 86,400,000, still accepted
                // under the one-day default.
                final long playlistAge = timeBeforeLoading - loader.timestamp;
                // A max age of 0 or less skips both checks, so even a timestamp in the future is
                // accepted; otherwise a future timestamp counts as stale.
                if (maxAgeMillis > 0L && (playlistAge < 0L || playlistAge > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = loader.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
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
     * Reads the status saveStatus wrote, or UNKNOWN if none is stored. valueOf throws if the
     * stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = wrapper.getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager", MODE_PRIVATE);
        if (settings != null) {
            // Must equal the key setStatus passes to saveStatus.
            final String KEY_STATUS = "STATUS";
            if (settings.contains(KEY_STATUS)) {
                readStatus = PlaylistStatus.valueOf(settings.getString(KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return readStatus;
    }

    /**
     * @return The name of this service followed by a dot.
     */
    public static String getPreferencesName() {
        // Differs from the SharedPreferences file name used by readStatus and saveStatus only by
        // the trailing dot.
        return "com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.";
    }

    /**
     * Sets the playlist held by this service.
     *
     * @param playlist {@link Playlist} instance to hold.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a {@link Playlist} to disk.
     *
     * @param playlist The playlist to save.
     * @param filename The file where the playlist is to be saved.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Starts true so a null playlist, a null or empty filename and an IOException all end in
        // ERROR_SAVING and an error broadcast, whose filename may be null.
        boolean errored = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Reuses the loader field; onDestroy skips cancelling it while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    errored = false;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (errored) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change is persisted at once so readStatus in another context sees it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Saves a status under a key that an other interested {@link Context}
     * can query.
     *
     * @param key Key.
     * @param status Status.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences settings = getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on this worker thread, so the value is stored before
                // the next step runs.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status, so setStatus must run before this for receivers to tell
        // which failure occurred.
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * @return The currently loaded/saved playlist (as known by this service).
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * @return {@code true} if an expansion task is being performed at the
     *         moment, {code false} otherwise.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * @return {@code true} if an load task is being performed at the moment,
     *         {code false} otherwise.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        // EXPANDING counts as loading here and as saving in isSaving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @return {@code true} if a save task is being conducted at the moment,
     *         {code false} otherwise.
     */
    static boolean isSaving(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast in this class goes through this instance, so none may be sent before
        // onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing is left alone so a save in progress is not cut short.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isRunning() || loader.isPending())) {
            // if the service is being killed while loader is intermediate
            // (being loaded) and is not saving interrupt the loader
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            // if the service is being killed while expander is intermediate
            // (being expanded) interrupt the expander
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // Set before the filename check, so an empty or missing filename moves through
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // Defaults to 86,400,000 ms, one day, when the extra is absent; createLoadIntent
                // always passes 0.
                final long maxAge = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation wins over a loaded playlist, which is then discarded. The
                    // expander check also sees an expansion cancelled earlier in this instance.
                    if (cancelled || ((loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // save the currently loaded playlist
                            setCurrentPlaylist(playlist);
                            // notify AudioService of the newly loaded playlist
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // integer meaning 0 here: unknown resource
                    final int filesArray = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesArray = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArray = intent.getIntExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesArray = intent.getIntExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String playlistFilename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null filename also passes this test, in which case savePlaylist reports
                    // ERROR_SAVING.
                    if (!"".equals(playlistFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    // A CANCEL received before this intent skips expansion.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        expandedPlaylist = expandPlaylist(playlist, filesArray,
                                titlesArray, descriptionsArray, trackTypesArray);
                    }

                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // save the currently loaded playlist
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the PLAYLIST_EXPANDED broadcast, so receivers see the
                        // expansion before SAVING or SAVED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // savePlaylist sets SAVING again when its arguments are valid, or ERROR_SAVING
                // otherwise.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Expands the tracks of a {@link Playlist} already loaded into memory.
     *
     * @param playlist The {@link Playlist} being expanded.
     * @param filesArray Resource identifier for the {@link String} array of
     *            files.
     * @param titlesArray Resource identifier for the {@link String} array
     *            titles.
     * @param descriptionsArray Resource identifier for the {@link String} array
     *            descriptions.
     * @param trackTypesArray Resource identifier for the {@link String} array
     *            of track types.
     * @return The expanded playlist, or {@code null} if it couldn't be
     *         expanded.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesArray,
                                    int titlesArray, int descriptionsArray, int trackTypesArray) {
        // Each id must name an existing string array; getStringArray throws
        // Resources.NotFoundException otherwise, including for the default 0.
        Resources resources = getResources();
        if (playlist != null && resources != null) {
            // Stored in the field before expanding so CANCEL and onDestroy can reach it.
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

            if (expander != null) {
                String[] files = resources.getStringArray(filesArray);
                String[] titles = resources.getStringArray(titlesArray);
                String[] descriptions = resources
                        .getStringArray(descriptionsArray);
                String[] trackTypes = resources.getStringArray(trackTypesArray);
                // The expander is built from id and name only, so the remaining metadata is copied
                // from the source playlist.
                expander.description = playlist.description;
                expander.author = playlist.author;
                expander.category = playlist.category;
                expander.artwork = playlist.artwork;

                playlist = expander.expand(files, titles, descriptions,
                        trackTypes).getPlaylist();
            }
            return playlist;
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so CANCEL takes effect while the worker is busy. The intent is
        // still queued by super, where onHandleIntent does nothing with it.
        if (intent != null
                && "com.jalretor.del.ecuador.Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.PlaylistManager.action.CANCEL"
                .equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stop the service
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
