/*
 * Runs playlist load, expand and save requests as a queued background service and reports each
 * outcome to in-process receivers through local broadcasts. Each step records a PlaylistStatus
 * both in a field and in private shared preferences, so other components can poll it through
 * readStatus and its helpers. A loaded or expanded playlist is kept in a static field that EXPAND
 * and SAVE later read, so a load must come first. CANCEL intents are caught in onStartCommand,
 * which flags the loader or expander the worker thread may be using.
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
 * IntentService hands onHandleIntent one intent at a time on a single worker thread, while
 * onStartCommand and onDestroy run on the main thread. Fields used from both sides are volatile.
 */
public class PlaylistManager extends IntentService
{
    public static String getActionPrefix()
    {
        // The action strings below spell this prefix out in full, so changing it here alone would
        // not change them.
        return "com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.";
    }

    /**
     * Static, so it outlives a single service instance. It is shared through getLoadedPlaylist and
     * setLoadedPlaylist, and EXPAND and SAVE read it.
     */
    private static Playlist loadedPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Error and not-loaded broadcasts send this field's name, so it must be set before they are
     * built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND in this
     * instance reports cancellation.
     */
    private volatile boolean cancelled;

    public PlaylistManager()
    {
        super("Shoutcastradio_1578971783_344ddd7cc7_9631337692_PlaylistManager");
    }

    static Intent createLoadIntent(final Context context, final String filename)
    {
        // This action must match the string onHandleIntent compares against.
        Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.action.LOAD", null, context, PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        // Ensure that PlaylistManager always loads the requested file
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null on cancel, loader failure, stale data, missing file or I/O error. Every path
     * except cancel records a status first.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
        Playlist playlist = null;

        // Kept in the field, not a local, so a CANCEL or onDestroy on the main thread can mark it
        // cancelled while open or readPlaylist runs.
        loader = new Playlist.PlaylistLoader();

        if (loader == null)
            return playlist;

        try
        {
            // Despite its name, this holds the current time, and the playlist's age is measured
            // from it.
            long lastModified = System.currentTimeMillis();
            loader.open(this, filename);

            if (loader.hasFailed())
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            // A cancelled loader returns without a status, and onHandleIntent then records
            // CANCELLED_LOADING.
            if (loader.isCancelled() || loader.hasFailed())
                return playlist;

            final long playlistAge = lastModified - loader.timestamp;

            // A maxAge of 0 or less skips the age check. Example: maxAge 86400000 and a timestamp
            // 90000000 ms old give an age over the limit, so STALE. A future timestamp gives a
            // negative age and is also STALE.
            if (maxAge > 0)
            {
                if (playlistAge < 0 || playlistAge > maxAge)
                {
                    this.setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
            }

            // FRESH is recorded even if readPlaylist returns null, and the caller then sends
            // PLAYLIST_NOT_LOADED carrying FRESH.
            playlist = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
        }
        catch (final FileNotFoundException e)
        {
            // Caught before its parent IOException, so a missing file is reported apart from a
            // read failure.
            this.setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(final Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
    {
        // Falls back to UNKNOWN when no status was ever written. A stored string that is not an
        // enum constant name makes valueOf throw IllegalArgumentException.
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        // Same file and key that saveStatus writes, so any context reads the service's last
        // status.
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager", MODE_PRIVATE);

        if (preferences != null)
        {
            final String key = "STATUS";

            if (preferences.contains(key))
                playlistStatus = PlaylistStatus.valueOf(preferences.getString(key, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    static boolean isExpanding(final ContextWrapper c)
    {
        return (readStatus(c) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(final ContextWrapper c)
    {
        final PlaylistStatus playlistStatus = readStatus(c);
        // EXPANDING counts as loading here and as saving in isSaving.
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(final ContextWrapper c)
    {
        final PlaylistStatus playlistStatus = readStatus(c);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be set before any intent is handled, since every result is sent through it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While a save is in progress, the loader is left to finish writing. Otherwise an active
        // loader is marked cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null && (loader.isLoading() || loader.isSaving()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
            return;

        final String action = intent.getAction();

        if ("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.action.LOAD".equals(action))
        {
            // LOADING is persisted first, so isLoading reports true for the whole load.
            this.setStatus(PlaylistStatus.LOADING);
            final String playlistFilename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            // Without this extra, data older than one day counts as stale. createLoadIntent sends
            // 0 to turn the check off.
            final long maxAge = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            Playlist playlist = null;

            // A null or empty name fails at once. The error broadcast omits the filename when it
            // is null.
            if (playlistFilename == null || "".equals(playlistFilename))
            {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFilename, null);
                return;
            }
            else
                playlist = loadPlaylist(playlistFilename, maxAge);

            // Checked after loading, because a CANCEL may arrive mid-load. It overrides any
            // playlist that was read.
            if (cancelled || loader != null && loader.isCancelled())
            {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFilename, null);
            }
            else if (expander != null && expander.isCancelled())
            {
                // The expander field still holds one from an earlier EXPAND in this instance, so a
                // cancelled expand also makes this load CANCELLED_LOADING.
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFilename, null);
            }
            else
            {
                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        final Intent completed = new Intent();
                        completed.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        completed.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = playlist;
                        // AudioService is told once loadedPlaylist is assigned.
                        AudioService.playlistLoaded(playlist);
                        completed.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistFilename);
                        completed.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(completed);
                    }
                }
                else
                {
                    final Intent notLoaded = new Intent();
                    notLoaded.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // Tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or FRESH when the file
                    // yielded no playlist.
                    notLoaded.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                    notLoaded.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistFilename);
                    broadcastManager.sendBroadcast(notLoaded);
                }
            }
        }
        else if ("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.action.EXPAND".equals(action))
        {
            this.setStatus(PlaylistStatus.EXPANDING);
            // With nothing loaded, this goes straight to ERROR_EXPANDING.
            Playlist playlist = loadedPlaylist;
            String playlistId = null;

            if (playlist != null)
            {
                playlistId = playlist.id;

                // Look for resource identifiers
                int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);

                int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);

                int descResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                // Each id defaults to 0, which names no resource, so the sender must supply all
                // four. getStringArray throws Resources.NotFoundException for an unknown id.
                int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                // Retrieve the filename to save the expanded playlist to
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty check. With SAVE_AFTER_EXPANDING true, doSave
                // is true, and savePlaylist then reports ERROR_SAVING.
                boolean doSave = (!"".equals(filename)) && (intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                // A CANCEL that arrived earlier stops the expand before any resources are read.
                if (cancelled)
                {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    playlist = null;
                    return;
                }
                else if (playlist != null)
                {
                    Resources resources = this.getResources();

                    if (resources != null)
                    {
                        // Kept in the field so a CANCEL or onDestroy can stop it during addTracks
                        // or build. It starts from the loaded playlist's id and title and copies
                        // its artist, album, image URL and genre.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                        if (expander != null)
                        {
                            String[] fileListArray = resources.getStringArray(filesResId);
                            String[] titlesArray = resources.getStringArray(titlesResId);
                            String[] descriptionsArray = resources.getStringArray(descResId);
                            String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                            expander.artist = playlist.artist;
                            expander.album = playlist.album;
                            expander.imageUrl = playlist.imageUrl;
                            expander.genre = playlist.genre;
                            playlist = expander.addTracks(fileListArray, titlesArray, descriptionsArray, trackTypesArray).build();
                        }
                        else
                            playlist = null;
                    }
                    else
                        playlist = null;
                }

                // Cancellation is checked first, so a playlist built by a cancelled expander is
                // dropped.
                if (expander != null && expander.isCancelled())
                {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (playlist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist before it is assigned to
                    // loadedPlaylist below.
                    AudioService.playlistExpanded(playlist);

                    if (playlist != null)
                    {
                        final Intent completed = new Intent();
                        completed.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        completed.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = playlist;
                        completed.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(completed);
                    }

                    // Saving runs after the EXPANDED broadcast, so the status moves on to SAVING,
                    // then SAVED or ERROR_SAVING.
                    if (doSave)
                        this.savePlaylist(playlist, filename);
                }
                else
                {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else
            {
                // Reached only when nothing was loaded. playlistId is still null, so the broadcast
                // carries neither a filename nor an id.
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
        else if ("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.action.SAVE".equals(action))
        {
            this.setStatus(PlaylistStatus.SAVING);
            final String playlistFilename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            // A null playlist or filename ends in ERROR_SAVING.
            Playlist playlist = PlaylistManager.loadedPlaylist;
            savePlaylist(playlist, playlistFilename);
        }
        else if ("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.action.CANCEL".equals(action))
        {
            // Cancellation is handled in onStartCommand
        }
    }

    private void savePlaylist(final Playlist playlist, final String filename)
    {
        boolean playlistSaved = false;

        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // Create a new loader with the supplied playlist
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
                return;

            // The new loader replaces the field, so a CANCEL marks this writer cancelled.
            // onDestroy leaves it alone while the status is SAVING.
            try
            {
                loader.writePlaylist(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                playlistSaved = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Bad arguments and an IOException both end here, sending ERROR_SAVING with the filename
        // if there is one.
        if (!playlistSaved)
        {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (intent != null)
        {
            // Handled on the main thread, because onHandleIntent is busy with the current request
            // and would see CANCEL only after it finishes.
            if ("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.action.CANCEL".equals(intent.getAction()))
            {
                cancelled = true;

                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // Stopping the service leads to onDestroy, which cancels whatever is still
                // running.
                stopSelf();
            }
        }

        // super still queues the intent for onHandleIntent, where CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        saveStatus("STATUS", status);
    }

    private void saveStatus(final String key, final PlaylistStatus newStatus)
    {
        SharedPreferences preferences = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager", MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so by the time a later broadcast arrives,
                // readStatus already returns this value.
                editor.commit();
            }
        }
    }

    private void broadcastError(final String filename, final String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status set just before, so callers must call setStatus first.
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());

        // Load and save errors pass a filename, and expand errors pass a playlist id. Null values
        // are left out.
        if (filename != null)
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);

        if (playlistId != null)
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        // LocalBroadcastManager delivers only to receivers in this process.
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(final String filename)
    {
        final Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578971783_344ddd7cc7_9631337692.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }
}
