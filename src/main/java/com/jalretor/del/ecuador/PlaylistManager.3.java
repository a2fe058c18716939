/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the Intent action in onHandleIntent. Each step writes a PlaylistStatus both to the
 * status field and, through preserveStatus, to shared preferences, so the static readStatus
 * helpers can answer in any component without a service instance. Results go out as local
 * broadcasts carrying the filename, playlist id or status. A successful load or expand also
 * replaces the static currentPlaylist and notifies AudioService. EXPAND and SAVE work on
 * currentPlaylist, so they depend on an earlier LOAD or setCurrentPlaylist call, and CANCEL is
 * acted on in onStartCommand on the main thread while the worker may still be busy.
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
 * PlaylistManager loads, expands, and saves playlists.
 */
public class PlaylistManager extends IntentService {

    /**
     * Set by a CANCEL Intent in onStartCommand on the main thread and read by onHandleIntent on
     * the worker thread, hence volatile; it makes a finished load report CANCELLED_LOADING and
     * stops an expand before it starts.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the latest load or save so onStartCommand and onDestroy can mark it
     * CANCELLED from the main thread; savePlaylist replaces it with a loader wrapping the playlist
     * to save.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set by expandPlaylist and kept after it returns; onHandleIntent checks its cancelled flag
     * after both loads and expands, and onStartCommand and onDestroy cancel it while it is pending
     * or running.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Obtained in onCreate; every broadcast in this class goes through it, so results reach only
     * receivers registered in this app process.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * In-memory copy of the last status; broadcastError sends its name and onDestroy reads it to
     * leave a running save alone, while readStatus returns the copy persisted in preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the playlist from one LOAD Intent is seen by later EXPAND and SAVE Intents and by
     * getCurrentPlaylist callers, even after this service instance is destroyed.
     */
    private static Playlist currentPlaylist;

    /** Creates a new PlaylistManager Intent to load the playlist with the given filename. */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.action.LOAD", null,
                                         context, PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns off the age check in loadPlaylist, so a saved playlist of any age
        // is accepted; an Intent lacking this extra gets the 86400000 ms default in onHandleIntent
        // instead.
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Loads the playlist with the given filename, if the loaded playlist satisfies
     * the given maximum playlist age.
     *
     * @param filename The filename of the playlist to load.
     * @param maxAgeMillisecs The maximum age of a valid playlist, or 0 or less for no maximum age.
     * @return The loaded playlist, or null if no playlist could be loaded.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taking the time before load means the read's own duration is not counted in the
                // age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example with maxAgeMillisecs 86400000: a timestamp 90000000 ms before now
                    // gives age 90000000, over the limit, so STALE and null; a timestamp 5000 ms
                    // after now gives age -5000, also STALE.
                    final long age = now - loader.timestamp;
                    // A max age is set, and the playlist is older than it or dated in the future.
                    if ((maxAgeMillisecs > 0L) && ((age < 0L) || (age > maxAgeMillisecs))) {
                        status = PlaylistStatus.STALE;
                        preserveStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        // toPlaylist runs only for a fresh load, so a stale file is read but never
                        // turned into a Playlist.
                        playlist = loader.toPlaylist(this);
                        status = PlaylistStatus.FRESH;
                        preserveStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (final FileNotFoundException e) {
                // Caught ahead of IOException, its superclass, so a missing file is reported as
                // NOT_FOUND rather than ERROR_LOADING.
                status = PlaylistStatus.NOT_FOUND;
                preserveStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
                preserveStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null on stale, missing, unreadable, cancelled or failed loads. A failed or cancelled
        // loader leaves status at LOADING; onHandleIntent turns a failure into ERROR_LOADING.
        return playlist;
    }

    /** Gets the prefix of PlaylistManager actions. */
    public static String getActionPrefix() {
        // Every action and broadcast string in this class starts with this prefix, so receivers
        // can pick out PlaylistManager Intents by it; the extra keys use a shorter prefix and do
        // not start with it.
        return "com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.";
    }

    /** Creates a new PlaylistManager Service. */
    public PlaylistManager() {
        // The name goes to the IntentService worker thread that runs onHandleIntent.
        super("Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5_PlaylistManager");
    }

    /** Returns true if the playlist is loading or expanding. */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        // Reads the status persisted in preferences, so callers need no service instance; UNKNOWN,
        // returned before anything is stored, counts as not busy.
        final PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /** Returns true if the playlist is expanding. */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /** Returns true if the playlist is saving or expanding. */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        // EXPANDING counts here because an EXPAND Intent with SAVE_AFTER_EXPANDING goes on to
        // savePlaylist.
        final PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /** Saves the given playlist to the file with the given name. */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;
        // A null playlist or a null or empty filename skips the write and leaves saved false, so
        // the method ends in ERROR_SAVING with an error broadcast.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            // SAVING is set before the write so onDestroy does not mark this loader CANCELLED
            // while it writes.
            status = PlaylistStatus.SAVING;
            preserveStatus(PlaylistStatus.SAVING);
            // The loader field now points at this save loader, which is what onStartCommand marks
            // on CANCEL.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
            try {
                loader.save(this, filename);
                saved = true;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        if (saved) {
            status = PlaylistStatus.SAVED;
            preserveStatus(PlaylistStatus.SAVED);
            // The filename is sent so receivers can tell which save finished.
            broadcastPlaylistSaved(filename);
        } else {
            status = PlaylistStatus.ERROR_SAVING;
            preserveStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /** Gets the last status of the PlaylistManager that has been preserved. */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE, matching putStatus, and the file name is the action prefix
        // without its trailing dot.
        final SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager",
                                                                     0);
        if ((prefs != null) && prefs.contains("STATUS")) {
            // putStatus stores status.name(), which valueOf maps back to the same constant; the
            // getString default is not reached because contains was checked first.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /** Sets the current playlist. */
    static void setCurrentPlaylist(final Playlist playlist) {
        // Lets other components install a playlist that EXPAND and SAVE Intents then work on
        // without a LOAD.
        currentPlaylist = playlist;
    }

    /** Preserves the given status to be read in a later Intent call. */
    private void preserveStatus(final PlaylistStatus status) {
        // Every assignment to status in this class is paired with a call here, so readStatus in
        // another component sees the same value as the field.
        putStatus("STATUS", status);
    }

    /** Puts to the preserved PlaylistManager status values the given status value. */
    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager",
                                                             MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the caller goes on
                // to broadcast.
                editor.commit();
            }
        }
    }

    /** Broadcasts a playlist error. */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the current status field, so callers set status first; the filename and id extras
        // are added only when non-null, so receivers must allow for either being absent.
        broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /** Broadcasts a PLAYLIST_SAVED Intent. */
    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /** Gets the current playlist. */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because it needs a Context, and onCreate runs before any onHandleIntent call.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is writing a file and is left alone; otherwise a
        // pending or running loader is marked CANCELLED by setting its state directly.
        if ((status != PlaylistStatus.SAVING) && (loader != null) &&
            (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // IntentService can pass a null Intent when the system restarts the service; it is
        // ignored.
        if (intent == null) return;
        final String action = intent.getAction();
        if ("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is persisted first so isLoadingOrExpanding reports true for the whole load,
            // including the filename check.
            status = PlaylistStatus.LOADING;
            preserveStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            // Without this extra the maximum age is 86400000 ms, 24 hours; createLoadIntent always
            // sends 0, which turns the age check off.
            final long maxAgeMillisecs = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                             86400000L);
            if ((filename == null) || ("".equals(filename))) {
                status = PlaylistStatus.ERROR_LOADING;
                preserveStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // A CANCEL seen by onStartCommand, a loader marked CANCELLED, or an expander still
            // cancelled from an earlier EXPAND each give CANCELLED_LOADING, even when a playlist
            // was loaded.
            if (!cancelled && ((loader == null) || !loader.isCancelled()) &&
                ((expander == null) || !expander.isCancelled())) {
                if (playlist != null) {
                    if (playlist != null) {
                        // Broadcast the newly loaded playlist.
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast is sent, so a receiver
                        // calling getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        // AudioService hears of the playlist here, once the load was not cancelled
                        // and currentPlaylist is set.
                        AudioService.onPlaylistLoaded(playlist);
                        broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                        broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    return;
                } else {
                    // The current playlist was not loaded.
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND, or ERROR_LOADING, which is also set
                    // when the loader reported failure.
                    if (status == PlaylistStatus.LOADING) {
                        status = PlaylistStatus.ERROR_LOADING;
                        preserveStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(broadcast);
                    return;
                }
            } else {
                // A loaded playlist is dropped here without touching currentPlaylist, and status
                // replaces the FRESH, STALE or other value set by loadPlaylist.
                status = PlaylistStatus.CANCELLED_LOADING;
                preserveStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
        }
        else if ("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.action.EXPAND".equals(action)) {
            // EXPANDING is persisted before the current playlist is checked, so even the
            // no-playlist path passes through it.
            status = PlaylistStatus.EXPANDING;
            preserveStatus(PlaylistStatus.EXPANDING);
            // Read once into a local so a setCurrentPlaylist call during the expand cannot change
            // which playlist is expanded or whose id is reported.
            final Playlist current = currentPlaylist;
            if (current != null) {
                final String playlistId = current.id;
                // Callers must supply all four ids; expandPlaylist passes each to getStringArray,
                // which throws Resources.NotFoundException for an id such as the default 0 that
                // names no resource.
                final int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty-string test, so with SAVE_AFTER_EXPANDING set
                // savePlaylist still runs and reports ERROR_SAVING.
                final boolean save = ((!"".equals(filename)) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                                                       false));
                final Playlist expandedPlaylist;
                // A CANCEL already seen by onStartCommand stops the expand before any resources
                // are read.
                if (cancelled) {
                    status = PlaylistStatus.CANCELLED_EXPANDING;
                    preserveStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    expandedPlaylist = null;
                    return;
                } else {
                    expandedPlaylist = expandPlaylist(current, filesResId, titlesResId,
                                                      descriptionsResId, trackTypesResId);
                }
                // The expander can be cancelled from the main thread while expand runs; the result
                // is then discarded and currentPlaylist keeps the unexpanded playlist.
                if ((expander != null) && expander.isCancelled()) {
                    status = PlaylistStatus.CANCELLED_EXPANDING;
                    preserveStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    status = PlaylistStatus.EXPANDED;
                    preserveStatus(PlaylistStatus.EXPANDED);
                    // Notified with the expanded playlist, before currentPlaylist is replaced by
                    // it.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        // Broadcast the newly expanded playlist.
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcast.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs after currentPlaylist and the broadcast are updated, and it
                    // moves status on to SAVED or ERROR_SAVING, so readStatus no longer shows
                    // EXPANDED.
                    if (save) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    status = PlaylistStatus.ERROR_EXPANDING;
                    preserveStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                return;
            } else {
                // Without a current playlist there is nothing to expand, so the error carries
                // neither filename nor id.
                status = PlaylistStatus.ERROR_EXPANDING;
                preserveStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
        }
        else if ("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.action.SAVE".equals(action)) {
            status = PlaylistStatus.SAVING;
            preserveStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds; if nothing was loaded or set, savePlaylist
            // reports ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            return;
        }
        else if ("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.action.CANCEL".equals(action)) {
            // Nothing is done here because onStartCommand already acted on CANCEL when it arrived.
            return;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread as each Intent arrives, before the worker reaches
        // it, so a CANCEL can reach a load or expand still in progress.
        if ((intent != null) &&
            ("com.jalretor.del.ecuador.Shoutcastradio_1578877625_c9fdffb8bf_f8488d09a5.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            // The expander field keeps this cancelled object until the next EXPAND, and the LOAD
            // branch checks it after every load.
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** Expands an already loaded playlist. */
    private Playlist expandPlaylist(final Playlist existingPlaylist, final int filesResId, final int titlesResId,
                                    final int descriptionsResId, final int trackTypesResId) {

        // A null return here is reported by onHandleIntent as ERROR_EXPANDING.
        if (existingPlaylist == null) return null;
        final Resources resources = getResources();
        if (resources == null) return null;
        String[] files = null;
        String[] titles = null;
        String[] descriptions = null;
        String[] trackTypes = null;
        // Stored in the field before any resources are read, so onStartCommand and onDestroy can
        // cancel it while expand runs.
        expander = new Playlist.PlaylistExpander(existingPlaylist.id,
                                                 existingPlaylist.name);
        if (expander == null) return null;
        files = resources.getStringArray(filesResId);
        titles = resources.getStringArray(titlesResId);
        descriptions = resources.getStringArray(descriptionsResId);
        trackTypes = resources.getStringArray(trackTypesResId);
        final Playlist.PlaylistExpander playlistExpander = expander;
        // Carry the settings of the loaded playlist over to the expanded one.
        playlistExpander.seed = existingPlaylist.seed;
        playlistExpander.random = existingPlaylist.random;
        playlistExpander.expanded = existingPlaylist.expanded;
        playlistExpander.updateTime = existingPlaylist.updateTime;
        return playlistExpander.expand(files, titles,
                                       descriptions, trackTypes).build();
    }
}
