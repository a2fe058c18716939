/*
 * Loads, expands and saves a Playlist on this IntentService's single worker thread, records each
 * step's status in private SharedPreferences, and reports the outcome through local broadcasts.
 * onHandleIntent dispatches on action strings built from getPrefix(): LOAD goes through
 * loadPlaylist, EXPAND builds a new playlist from the current one plus four string-array resources
 * and can then call savePlaylist, and SAVE writes the current playlist. The static current field
 * holds the playlist that EXPAND and SAVE work on, and it is replaced after a successful load or
 * expansion. CANCEL is acted on in onStartCommand on the main thread, which flags the loader,
 * expander and cancelled field that the worker thread checks. The static isExpanding and isBusy
 * helpers read only the persisted status, so other components can ask about progress without a
 * reference to the service.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager extends IntentService {
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark these objects
     * cancelled while the worker thread is using them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it is shared by every instance of the service and stays set after the service
     * stops, for as long as the process lives.
     */
    private static Playlist current;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * In-memory copy of the last value given to setStatus; broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast read it to report why an action ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared here, so it stays true for the rest of this
     * service instance's life.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager() {
        super("Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager");
    }

    /**
     * Passes a max age of 0, which makes loadPlaylist skip the staleness check; an intent without
     * that extra gets one day instead, the default used in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, final String filename) {
        Intent intent = new Intent(context, Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.class);
        intent.setAction(Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "action.LOAD");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, finds no file, or hits an I/O
     * error. The status tells these apart, except that a cancelled load leaves it unchanged.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // A fresh loader is stored in the field before loading, so a CANCEL arriving during load()
        // can mark this exact loader cancelled.
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                // Age is measured from when this request started, not from when loading finished.
                // Example: loader.timestamp 1,000, startMillis 5,000 gives age 4,000; with
                // maxAgeMillis 3,000 that is STALE, with 5,000 it is FRESH. A negative age,
                // meaning a timestamp later than the start, also counts as STALE.
                final long startMillis = System.currentTimeMillis();
                loader.load(this, filename);

                // For a cancelled loader no status is set here; onHandleIntent sees the
                // cancellation afterwards and sets CANCELLED_LOADING.
                if(!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = startMillis - loader.timestamp;
                    if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if(loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the value writeStatus stores under "STATUS" in the same preferences file; a missing
     * key gives UNKNOWN. valueOf throws IllegalArgumentException if the stored text is not the
     * name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final String tag = "com.jalretor.del.ecuador.Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16.PlaylistManager";
        SharedPreferences prefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Action strings are this prefix plus "action.LOAD", "action.EXPAND", "action.SAVE" or
     * "action.CANCEL", and broadcast actions are this prefix plus "broadcast." and a name.
     */
    public static String getPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16.PlaylistManager.";
    }

    /**
     * Lets other code set the playlist that a later EXPAND or SAVE intent works on.
     */
    static void setCurrent(final Playlist playlist) {
        current = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, goes straight to ERROR_SAVING with an error
     * broadcast. On success the early return skips that error path, so it runs only on bad input
     * or an IOException from save.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // While the status is SAVING, onDestroy leaves this loader alone, so the save is not
            // marked cancelled part way through.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                // The status is persisted before the broadcast, so a receiver that calls
                // readStatus already sees SAVED.
                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(filename);

                return;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the persisted copy in step; the static helpers in other components can
     * read only the persisted copy.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        writeStatus("STATUS", status);
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so the status is stored before the next step runs; the
     * preferences name must match the one in readStatus.
     */
    private void writeStatus(final String key, final PlaylistStatus status) {
        final String tag = "com.jalretor.del.ecuador.Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16.PlaylistManager";

        SharedPreferences prefs = getSharedPreferences(tag, Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if(prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers set the failure status first; the
     * FILENAME and PLAYLIST_ID extras are left out when null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrent() {
        return current;
    }

    static boolean isExpanding(final ContextWrapper context) {
        // EXPANDING counts as busy for both loading and saving, since an expansion can end in a
        // save.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isBusyLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isBusySaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast uses this LocalBroadcastManager, so only receivers inside this app get
        // them; it must exist before onHandleIntent runs.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress its loader is left running; otherwise a pending or running
        // load is marked cancelled. Any pending or running expander is cancelled as well.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if(loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "action.LOAD").equals(action)) {
                // LOADING is persisted before the filename is checked, so isBusyLoading is true
                // for the whole time this intent is handled.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                final long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a load that returned a
                    // playlist is still reported as CANCELLED_LOADING if a CANCEL arrived
                    // meanwhile.
                    if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // AudioService is told about the playlist before current is replaced
                            // and before receivers hear of it.
                            AudioService.onPlaylistLoaded(playlist);
                            current = playlist;
                            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcaster.sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist last set, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                        broadcaster.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ((Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND always works on the static current playlist; if there is none, the result
                // is ERROR_EXPANDING with neither filename nor id.
                Playlist playlist = getCurrent();
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    final int filesId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    // False when the extra is absent. A null filename still passes the empty
                    // check, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist expanded = null;

                    // A CANCEL handled earlier stops the expansion before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is kept in the field so that CANCEL or onDestroy can
                            // cancel it while addTracks and build run; the metadata is copied from
                            // the current playlist.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if(expander != null) {
                                expander.description = playlist.description;
                                expander.artwork = playlist.artwork;
                                expander.author = playlist.author;
                                expander.genre = playlist.genre;
                                expanded = expander.addTracks(resources.getStringArray(filesId),
                                        resources.getStringArray(titlesId),
                                        resources.getStringArray(descriptionsId),
                                        resources.getStringArray(trackTypesId)).build();
                            }
                        }
                    }

                    // As with loading, a cancelled expander wins over any result it built.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // The order is: notify AudioService, replace current, broadcast
                        // PLAYLIST_EXPANDED, then save if asked, so the final persisted status is
                        // EXPANDED, SAVED or ERROR_SAVING.
                        AudioService.onPlaylistExpanded(expanded);

                        if(expanded != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            current = expanded;
                            expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcaster.sendBroadcast(expandedIntent);
                        }

                        if (saveAfterExpanding) savePlaylist(expanded, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "action.SAVE").equals(action)) {
                // Saves whatever the static current playlist is when this intent runs;
                // savePlaylist sets SAVING again before it writes.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrent(), filename);
            } else if ((Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "action.CANCEL").equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
            // effect while the worker thread is still busy with an earlier intent. The CANCEL
            // intent is still passed to super and later reaches onHandleIntent, which does nothing
            // with it.
            if ((Shoutcastradio_1578879735_0c33bb4512_c96d8fbb16_PlaylistManager.getPrefix() + "action.CANCEL").equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, which leads to onDestroy cancelling anything still
                // pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
