/*
 * Runs playlist work on the IntentService's single worker thread: LOAD reads a playlist file
 * through Playlist.PlaylistLoader, EXPAND rebuilds the current playlist with tracks taken from
 * string-array resources through Playlist.PlaylistExpander, and SAVE writes the current playlist
 * to a file. The loaded or expanded playlist is held in a static field that callers reach through
 * getCurrentPlaylist and setCurrentPlaylist, and AudioService is told of each new one. Each step
 * records a PlaylistStatus both in a field and in shared preferences, so the static getStatus,
 * isLoading, isSaving and isExpanding queries can read it from any context. Results go out as
 * local broadcasts. CANCEL is caught in onStartCommand before it is queued, and it flags whichever
 * loader or expander is running.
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

public class Shoutcastradio_1579148167_3570f189c0_c48b96681c_PlaylistManager extends IntentService
{

    /**
     * Static so the playlist outlives a single service instance; both LOAD and EXPAND replace it
     * before they broadcast, and SAVE reads from it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * the shown code only ever sets it to true.
     */
    private volatile boolean cancelled;
    /**
     * Volatile for the same cross-thread reason; it holds the most recent expander so that CANCEL
     * and onDestroy can reach one that is still running.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Replaced by every load and every save, so it always refers to the latest file operation.
     */
    private volatile Playlist.PlaylistLoader playlistFileLoader;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast copy its name into their STATUS extra.
     */
    private volatile PlaylistStatus status;

    public Shoutcastradio_1579148167_3570f189c0_c48b96681c_PlaylistManager()
    {
        // The name given to super names the worker thread that runs onHandleIntent.
        super("Shoutcastradio_1579148167_3570f189c0_c48b96681c_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds a LOAD intent for this service. A max age of 0 turns off the staleness check, because
     * loadPlaylist compares ages only when the limit is positive, so a file of any age loads.
     * Without this extra, onHandleIntent would fall back to its one-day default.
     */
    static Intent createLoadIntent(Context context, String fileName)
    {
        Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1579148167_3570f189c0_c48b96681c_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale or missing, on an I/O error, or when the loader reports
     * cancelled or failed. A cancel sets no status here, so the caller checks the cancel flags
     * afterwards; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        // A new loader on each call replaces the previous one, so a cancel reaches the load that
        // is in progress.
        playlistFileLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if(playlistFileLoader != null)
        {
            PlaylistStatus playliststatus;
            try
            {
                // The clock is read before the load, so the file's age is measured against the
                // time the request started.
                long currentTimeMillis = System.currentTimeMillis();
                playlistFileLoader.load(this, fileName);
                if(!playlistFileLoader.isCancelled() && !playlistFileLoader.hasFailed())
                {
                    // With the one-day default of 86400000 ms, a file stamped two days ago has an
                    // age of 172800000, which is over the limit and gives STALE. A timestamp ahead
                    // of the clock gives a negative age, which also gives STALE.
                    long ageMillis = currentTimeMillis - playlistFileLoader.timestamp;
                    // A positive maximum age rejects files that are too old or dated in the future
                    if(maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // FRESH is set only after the playlist has been built from the loaded data.
                    playlist = playlistFileLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else
                if(playlistFileLoader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // If the loader reports cancelled, this returns null with the status still
                // LOADING; onHandleIntent then turns that into CANCELLED_LOADING.
                return playlist;
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                // A missing file gets NOT_FOUND rather than ERROR_LOADING, so receivers of
                // PLAYLIST_NOT_LOADED can tell the two cases apart.
                playliststatus = PlaylistStatus.NOT_FOUND;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                playliststatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(playliststatus);
        }
        return playlist;
    }

    /**
     * Reads the status that saveStatus stored under the same preferences name, so code outside the
     * service sees the worker's latest step. It returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager", 0);
        if(sharedpreferences != null && sharedpreferences.contains("STATUS"))
            playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playliststatus;
    }

    /**
     * The prefix shared by the action, broadcast and preferences names used in this class.
     */
    public static String getPrefix()
    {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, which SAVE passes when nothing is loaded, or a null or empty file name goes
     * straight to ERROR_SAVING and an ERROR broadcast, and so does an IOException from the write.
     * On success the status becomes SAVED and PLAYLIST_SAVED is broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        if(playlist != null && fileName != null && !"".equals(fileName))
        {
            // SAVING is set before the new loader is swapped in, so onDestroy, which checks the
            // status first, leaves this save running.
            setStatus(PlaylistStatus.SAVING);
            playlistFileLoader = new Playlist.PlaylistLoader(playlist);
            if(playlistFileLoader == null)
                return;
            try
            {
                playlistFileLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay in step.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        saveStatus("STATUS", playliststatus);
    }

    private void broadcastPlaylistSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playliststatus)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager", 0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString(key, playliststatus.name());
                // commit writes synchronously on the worker thread, so a getStatus call made after
                // setStatus returns sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers set the failure status before
     * calling this. The file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if(fileName != null)
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        if(playlistId != null)
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        // EXPANDING also counts as loading and as saving in isLoading and isSaving below.
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set in onCreate, before any intent is delivered, so the worker thread always has a
        // manager to broadcast with.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left alone; a running or pending load is marked cancelled, and a
        // running or pending expansion is cancelled, before the service goes away.
        if(status != PlaylistStatus.SAVING && playlistFileLoader != null && (playlistFileLoader.isRunning() || playlistFileLoader.isPending()))
            playlistFileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null)
        {
            // Each branch sets its starting status first, so observers see the work begin before
            // any file or resource is touched.
            String action = intent.getAction();
            if("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // defaults to one day
                long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                // A null or empty name gives ERROR_LOADING without any file access.
                if(fileName != null && !"".equals(fileName))
                {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is checked before the null result, so a cancelled load reports
                    // CANCELLED_LOADING through an ERROR broadcast and not PLAYLIST_NOT_LOADED.
                    // The expander check also counts a cancel made earlier on this service
                    // instance.
                    if(cancelled || playlistFileLoader != null && playlistFileLoader.isCancelled() || playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    if(playlist == null)
                    {
                        // The STATUS extra tells why nothing loaded, for example STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    } else
                    if(playlist != null)
                    {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The shared playlist is replaced before AudioService is told and before
                        // the broadcast, so receivers that call getCurrentPlaylist see the new
                        // one.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else
            if("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared current playlist. Without one, the branch ends
                // with ERROR_EXPANDING and an ERROR broadcast that carries no id.
                Playlist playlistToExpand = currentPlaylist;
                if(playlistToExpand != null)
                {
                    String playlistId = playlistToExpand.id;
                    // Each resource id defaults to 0 when its extra is missing.
                    int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A save after expanding needs SAVE_AFTER_EXPANDING set to true and a file
                    // name that is not empty.
                    if(!"".equals(fileName))
                    {
                        boolean saveRequested = intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        saveAfterExpanding = false;
                        if(saveRequested)
                            saveAfterExpanding = true;
                    }
                    Playlist expandedPlaylist;
                    // A cancel that arrived before expansion starts ends the branch with
                    // CANCELLED_EXPANDING, and nothing is built.
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        expandedPlaylist = null;
                        return;
                    } else
                    if(playlistToExpand != null)
                    {
                        Resources resources = getResources();
                        if(resources != null)
                        {
                            // The new expander takes the source playlist's id and title, and the
                            // lines below copy its description, author, genre and image URL.
                            // addTracks then receives the four resource arrays as parallel lists.
                            playlistExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                            if(playlistExpander != null)
                            {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                playlistExpander.description = playlistToExpand.description;
                                playlistExpander.author = playlistToExpand.author;
                                playlistExpander.genre = playlistToExpand.genre;
                                playlistExpander.imageUrl = playlistToExpand.imageUrl;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            } else
                            {
                                expandedPlaylist = null;
                            }
                        } else
                        {
                            expandedPlaylist = null;
                        }
                    } else
                    {
                        expandedPlaylist = null;
                    }
                    // A cancelled expander wins even if a playlist was built, so a late cancel
                    // still reports CANCELLED_EXPANDING.
                    if(playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else
                    if(expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if(expandedPlaylist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            // The shared playlist is replaced before the broadcast, as in LOAD.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs after PLAYLIST_EXPANDED is sent, so the status moves from
                        // EXPANDED to SAVING to SAVED or ERROR_SAVING.
                        if(saveAfterExpanding)
                            savePlaylist(expandedPlaylist, fileName);
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else
            if("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.SAVE".equals(action))
            {
                // Saves whatever the shared playlist holds; when it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            } else
            if("com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.CANCEL".equals(action));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // onStartCommand runs on the main thread while the worker may be busy, so CANCEL takes
        // effect at once instead of waiting in the queue. The intent is still passed to super,
        // which queues it; onHandleIntent does nothing with CANCEL.
        if(intent != null && "com.jalretor.del.ecuador.Shoutcastradio_1579148167_3570f189c0_c48b96681c.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if(playlistFileLoader != null)
                playlistFileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(playlistExpander != null)
                playlistExpander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, i, j);
    }
}
