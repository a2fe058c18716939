/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND builds a fuller playlist from four string-array
 * resources and may save it, and SAVE writes the kept playlist to a file. Each step records its
 * progress through setStatus, which both sets the volatile field and persists the name in shared
 * preferences, so the static helpers can read it without the service. Results go out as local
 * broadcasts and, for loads and expansions, to AudioService. The last loaded or expanded playlist
 * stays in a static field that EXPAND and SAVE read; both report an error when it is null. CANCEL
 * is acted on in onStartCommand on the main thread, setting flags that the worker checks between
 * steps.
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
 * Loads, expands and saves playlists in the background.
 */
public class Shoutcastradio_1579212510_b1126a4d44_5c137bacd9_PlaylistManager extends IntentService {
    /**
     * Static so the playlist outlives the service instance, which IntentService stops once its
     * queue is empty; written by LOAD, EXPAND and setLoadedPlaylist, and read by EXPAND, SAVE and
     * getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes it and onDestroy, on the main thread, reads it;
     * broadcastError and the not-loaded broadcast send its name as the reason, so it must be set
     * before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand and checked by the worker between steps; it is only ever set to
     * true, so it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * The loader and expander of the current or most recent request, kept in fields so that
     * onStartCommand and onDestroy, on the main thread, can mark them cancelled while the worker
     * uses them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1579212510_b1126a4d44_5c137bacd9_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1579212510_b1126a4d44_5c137bacd9_PlaylistManager");
    }

    /**
     * Creates an intent that asks this service to load the playlist stored in the given file.
     * 
     * @param filename
     *            the filename of a playlist.
     * @return the load intent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(
                "com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.action.LOAD",
                null, context, Shoutcastradio_1579212510_b1126a4d44_5c137bacd9_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        // A maximum age of zero turns off the staleness check in loadPlaylist, so the file is
        // loaded however old it is; an intent without this extra gets the 24-hour default in
        // onHandleIntent instead.
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the header read is cancelled or fails, when the playlist is stale, when
     * the file is missing, or on an I/O error. If the header reader reports a cancel, no status is
     * set here and it stays LOADING; a failure without throwing sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field rather than a local, so a CANCEL arriving during the read can reach
        // it.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so the age is measured from when reading started, not when it
                // ended.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    // Loading was cancelled or failed.
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Example: with the 24-hour default of 86,400,000 ms, a file stamped
                    // 90,000,000 ms before now is STALE; a stamp later than now gives a negative
                    // age and is also STALE. A maximum of zero or less skips the check.
                    long ageMillisecs = now - loader.timestamp;
                    if (maxAgeMillisecs > 0
                            && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // getPlaylist is reached only after a header read that was neither
                        // cancelled nor failed and passed the age check.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so receivers
                // of PLAYLIST_NOT_LOADED can tell the two apart.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences file is named by the prefix without its trailing dot; saveStatus uses
        // the same name, which is how these static readers see what the worker wrote.
        SharedPreferences settings = context.getSharedPreferences(getPrefix().substring(0,
                getPrefix().length() - 1), MODE_PRIVATE);
        if (settings != null) {
            // With no stored key the result stays UNKNOWN; for valueOf to succeed, a stored value
            // must be one of the PlaylistStatus names, which is what saveStatus writes.
            if (settings.contains("STATUS")) {
                status = PlaylistStatus.valueOf(settings.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Returns the prefix of the playlist manager's actions and broadcasts.
     * 
     * @return prefix
     */
    public static String getPrefix() {
        // Action and broadcast names are this prefix followed by "action." or "broadcast.". The
        // extras use the shorter "com.jalretor.del.ecuador.PlaylistManager.extra." prefix, which is
        // not built from this one.
        return "com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.";
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE will use, replacing any loaded one.
     */
    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, a null name or an empty name fails at once: the status becomes
        // ERROR_SAVING and an error broadcast goes out without touching any file.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a CANCEL or onDestroy during the save acts on this
            // loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                // SAVED is stored before the broadcast, so a receiver that reads the status sees
                // the final value.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(final PlaylistStatus status) {
        // Sets the field for this instance and persists it, so the broadcasts that send
        // status.name() and the static readers see the same value.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        // To broadcast a "saved" message we use a local broadcast with an implicit intent.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        // Local broadcasts stay within this app's process.
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(getPrefix().substring(0,
                getPrefix().length() - 1), MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored by the time setStatus
                // returns.
                editor.commit();
            }
        }
    }

    private void broadcastError(final String filename, final String playlistId) {
        // To broadcast errors we use a local broadcast with an implicit intent.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The reason is the current status field, so each caller sets the status first.
        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        // Filename and playlist id are optional extras, added only when known; expansion errors
        // pass no filename, and load and save errors pass no id.
        if (filename != null) {
            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the loaded playlist object no matter which playlist corresponds to it.
     * 
     * @return the loaded playlist
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These three checks read the persisted status, not the field, so callers need only a context,
     * not the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because every broadcast goes through it; onCreate runs before any intent
        // reaches onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so a running save is not cancelled
        // when the service is destroyed; otherwise a loader that is loading or saving is marked
        // CANCELLED.
        if (status != PlaylistStatus.SAVING && loader != null) {
            // Cancel the current playlist loading task, if any.
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            // Cancel the current expansion, if any.
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread for each queued intent; the action selects LOAD, EXPAND or SAVE,
     * and CANCEL is ignored here.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // LOADING is stored before the filename check, so a missing name moves the status
                // from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // Defaults to 24 hours (86,400,000 ms) when the extra is absent; createLoadIntent
                // sends zero, which disables the age check.
                long maxAgeMillisecs = intent.getLongExtra(
                        "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        24 * 60 * 60 * 1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of three cancel signals wins over the load result, even when a playlist
                    // was read: the flag from onStartCommand, the loader's state, or the expander
                    // field, which may still hold the expander of an earlier EXPAND.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Notify the recipient that the playlist has been loaded.
                            if (playlist != null) {
                                // Keep the playlist in memory and announce it with a local
                                // broadcast using an implicit intent.
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        "com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // AudioService is told here, after the check for
                                // cancellation.
                                AudioService.onPlaylistLoaded(playlist);
                                // Kept before the broadcast goes out, so a receiver that calls
                                // getLoadedPlaylist gets this playlist.
                                loadedPlaylist = playlist;
                                broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
                                        filename);
                                broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Notify the recipient that the playlist could not be loaded,
                            // using a local broadcast with an implicit intent.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS",
                                    status.name());
                            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
                                    filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                // EXPANDING is stored first, so isExpanding and the combined checks report true
                // for the whole step until a later status overwrites it.
                setStatus(PlaylistStatus.EXPANDING);
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                boolean saveAfterExpanding;

                // Expansion works on whatever LOAD, an earlier EXPAND or setLoadedPlaylist left in
                // the static field; when it is null, the step ends with ERROR_EXPANDING.
                Playlist playlist = loadedPlaylist;
                String saveFilename;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;

                    // Each resource id defaults to 0 when its extra is missing.
                    filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    saveFilename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    // An empty save name turns saving off; a null name leaves the flag as sent,
                    // and savePlaylist then reports ERROR_SAVING.
                    if ("".equals(saveFilename)) {
                        saveAfterExpanding = false;
                    } else {
                        saveAfterExpanding = intent.getBooleanExtra(
                                "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                } else {
                    // Notify the recipient that the playlist could not be expanded.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                Playlist expandedPlaylist;

                // A CANCEL that arrived before this point stops the step before any resource is
                // read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    expandedPlaylist = null;
                    return;
                } else {
                    if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field so a CANCEL can reach it; it starts from the
                            // loaded playlist's id, title, author, description and image URL, then
                            // takes its tracks from four string-array resources passed together to
                            // addTracks.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.title = playlist.title;
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.imageUrl = playlist.imageUrl;
                                Playlist.PlaylistExpander p = expander.addTracks(files, titles, descriptions,
                                        trackTypes);
                                expandedPlaylist = p.build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                }

                // The expander is checked again after build, so a cancel during expansion discards
                // the result and leaves loadedPlaylist unchanged.
                if (expander != null) {
                    if (expander.isCancelled()) {
                        // The expansion operation has been cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService hears of the expanded playlist before the broadcast is sent and
                    // before it replaces loadedPlaylist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                } else {
                    // Notify the recipient that the playlist could not be expanded.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Notify the recipient that the playlist has been expanded.
                if (expandedPlaylist != null) {
                    // Keep the expanded playlist in memory and announce it with a local
                    // broadcast using an implicit intent.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(
                            "com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // From here on, EXPAND and SAVE work on the expanded playlist.
                    loadedPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
                            expandedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

                // Saving runs after the expanded broadcast, so receivers see PLAYLIST_EXPANDED
                // before PLAYLIST_SAVED or a save error; the status then moves from EXPANDED to
                // SAVING and on to SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, saveFilename);
                }
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // Saves the kept playlist under the intent's filename; with no playlist or no
                // name, the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist,
                        intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // This is handled by onStartCommand(). By the time the intent is received here, it
                // will be too late.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
     * effect while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.jalretor.del.ecuador.Shoutcastradio_1579212510_b1126a4d44_5c137bacd9.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // Marks the shared flag and any current loader and expander, so the worker sees
                // the cancel at whichever check it reaches next.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
