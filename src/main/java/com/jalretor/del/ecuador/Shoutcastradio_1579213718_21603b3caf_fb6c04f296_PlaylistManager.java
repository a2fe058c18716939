/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a playlist file, EXPAND builds
 * a larger playlist from four string-array resources added to the current one, and SAVE writes the
 * current playlist to a file. The result of each run goes out as a local broadcast carrying the
 * filename, the playlist id or the status name. The loaded or expanded playlist is kept in a
 * static field, so other components can read it and later EXPAND or SAVE intents can use it. The
 * status is also persisted to SharedPreferences, so the static query helpers report it from any
 * context, even after the service has stopped. CANCEL is handled in onStartCommand on the main
 * thread: it sets volatile flags that the worker checks between steps.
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

public class Shoutcastradio_1579213718_21603b3caf_fb6c04f296_PlaylistManager extends IntentService
{
    /**
     * Each broadcast action starts with getActionPrefix() followed by "broadcast.", so a receiver
     * can build its filters from that prefix.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Static, so it outlives each service instance. LOAD and EXPAND set it; EXPAND and SAVE read
     * it as their input.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread; the same holds for loader and expander.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the status. broadcastError and the NOT_LOADED broadcast read it, so
     * setStatus must run before either one.
     */
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Matches the start of every action and broadcast name in this class, not the extra keys,
     * which use a shorter prefix.
     */
    public static String getActionPrefix()
    {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.";
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a playlist loaded through
     * this intent is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent;
        intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1579213718_21603b3caf_fb6c04f296_PlaylistManager.class);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        intent.putExtra(EXTRA_FILENAME, filename);
        return intent;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, not the field, so they work from any
     * ContextWrapper. After the service finishes they still report its last status, for example
     * SAVED.
     */
    static boolean isExpanding(ContextWrapper wrapper)
    {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper)
    {
        PlaylistStatus status = readStatus(wrapper);
        boolean result;
        if (status != PlaylistStatus.LOADING && status != PlaylistStatus.EXPANDING)
        {
            result = false;
        }
        else
        {
            result = true;
        }
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper)
    {
        PlaylistStatus status = readStatus(wrapper);
        boolean result;
        if (status != PlaylistStatus.SAVING && status != PlaylistStatus.EXPANDING)
        {
            result = false;
        }
        else
        {
            result = true;
        }
        return result;
    }

    /**
     * Returns null on every failure, with status set to STALE, NOT_FOUND or ERROR_LOADING. A
     * cancelled loader leaves status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist;
        if (loader != null)
        {
            try
            {
                // The time is taken before load runs, so the age is measured against when the
                // request started.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    long age = now - loader.timestamp;
                    // A max age of zero or less skips the check. Example: now 10,000, timestamp
                    // 4,000 and max age 5,000 give an age of 6,000, which is STALE. A timestamp
                    // later than now gives a negative age, which is also STALE when a max age is
                    // set.
                    if (maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis)
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        return playlist;
                    }
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            catch (FileNotFoundException notFound)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * The playlist is wrapped in a PlaylistLoader so that the loader's save path writes it. A null
     * playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                }
                catch (IOException ioException)
                {
                    ioException.printStackTrace();
                }
            }
            else
            {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field for this instance and the SharedPreferences copy for readStatus callers,
     * and both must stay in step.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        writeStatus("STATUS", newStatus);
    }

    static PlaylistStatus readStatus(ContextWrapper wrapper)
    {
        PlaylistStatus fallback = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager", 0);
        PlaylistStatus result;
        if (prefs != null && prefs.contains("STATUS"))
        {
            // The stored string must be a PlaylistStatus constant name, because valueOf needs an
            // exact match. writeStatus always stores value.name().
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        else
        {
            result = fallback;
        }
        return result;
    }

    private void writeStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager", 0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made just after setStatus
                // returns already sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory("android.intent.category.DEFAULT");
        // The status name lets receivers tell the causes of an error apart, for example NOT_FOUND,
        // CANCELLED_LOADING or ERROR_SAVING. The filename and playlist id are added only when they
        // are non-null.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }

    public Shoutcastradio_1579213718_21603b3caf_fb6c04f296_PlaylistManager()
    {
        // The name passed to the superclass names the worker thread that runs onHandleIntent.
        super("Shoutcastradio_1579213718_21603b3caf_fb6c04f296_PlaylistManager");
        // This sets only the in-memory status. The persisted value keeps whatever an earlier run
        // wrote until setStatus is called.
        status = PlaylistStatus.UNKNOWN;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    public void onCreate()
    {
        super.onCreate();
        // Must be set before any broadcast is sent. IntentService calls onHandleIntent only after
        // onCreate has run.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    public void onDestroy()
    {
        // A loader that is saving is left alone while the status is SAVING, so shutdown does not
        // mark a save in progress as cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // CANCEL is checked here, before the intent is queued, so it takes effect while an
            // earlier intent is still running on the worker thread. The queued CANCEL intent does
            // nothing once it reaches onHandleIntent.
            if ("com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if ("com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.action.LOAD".equals(action))
            {
                // Persisting LOADING first makes isLoadingOrExpanding true for other components
                // while the file is read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 0x5265c00L));
                // Cancellation is checked after loading: the service flag, the loader state and
                // the expander state all count. Any of them turns the result into
                // CANCELLED_LOADING, even if a playlist was read.
                if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
                {
                    if (playlist == null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        // The status here is the one loadPlaylist left behind: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        this.broadcastManager.sendBroadcast(broadcast);
                        return;
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null)
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    // AudioService is told before currentPlaylist changes and before the LOADED
                    // broadcast goes out.
                    AudioService.onPlaylistLoaded(playlist);
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(broadcast);
                }
                return;
            }
            if ("com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a playlist that was stored earlier by LOAD, EXPAND or
                // setCurrentPlaylist. Without one it ends in ERROR_EXPANDING with no filename or
                // id.
                Playlist current = currentPlaylist;
                if (current != null)
                {
                    String playlistId = current.id;
                    // All four ids must name string-array resources. The default of 0 is not a
                    // valid resource id, and getStringArray throws Resources.NotFoundException for
                    // it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename still passes this check, so saving may be requested;
                    // savePlaylist then rejects the null filename and reports ERROR_SAVING.
                    if (!"".equals(filename))
                    {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist expanded = null;
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        expanded = null;
                        return;
                    }
                    else if (current != null)
                    {
                        Resources resources = this.getResources();
                        expanded = null;
                        if (resources != null)
                        {
                            expander = new Playlist.PlaylistExpander(current.id, current.title);
                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expanded playlist keeps the description, category, artwork
                                // and flags of the current playlist; only the tracks are added.
                                expander.description = current.description;
                                expander.category = current.category;
                                expander.artwork = current.artwork;
                                expander.flags = current.flags;
                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                            else
                            {
                                expanded = null;
                            }
                        }
                    }
                    // A cancel that arrives while the tracks are being built is reported as a
                    // cancellation, not as an expansion error.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expanded == null)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist; currentPlaylist is replaced only below.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = expanded;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                    // Saving happens only after the EXPANDED broadcast. A save failure therefore
                    // follows a successful expansion and does not undo it.
                    if (saveAfterExpanding)
                    {
                        savePlaylist(expanded, filename);
                        return;
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            }
            else
            {
                if ("com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.action.SAVE".equals(action))
                {
                    // savePlaylist sets SAVING again when its inputs are valid. This earlier call
                    // also covers the case where it fails at once.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                    return;
                }
                if ("com.jalretor.del.ecuador.Shoutcastradio_1579213718_21603b3caf_fb6c04f296.PlaylistManager.action.CANCEL".equals(action))
                {
                    // Cancellation is handled in onStartCommand.
                }
            }
        }
    }
}
