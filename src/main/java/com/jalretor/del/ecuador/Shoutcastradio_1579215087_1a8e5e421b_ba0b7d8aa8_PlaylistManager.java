/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Each step records a PlaylistStatus both in a field
 * and in private shared preferences, so other components can poll it through readStatus and the
 * isLoading, isExpanding and isSaving helpers. A loaded or expanded playlist is handed to
 * AudioService and kept in the static currentPlaylist, which EXPAND and SAVE then read, so a LOAD
 * or a setCurrentPlaylist call has to come first. A CANCEL intent is acted on in onStartCommand on
 * the main thread, which is why the flags and worker objects it touches are volatile.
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

public class Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8_PlaylistManager extends IntentService
{
    /**
     * Shared by every caller in the process; set by the loaded and expanded broadcasts and by
     * setCurrentPlaylist, and read as the input to EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8.PlaylistManager.action.CANCEL";
    static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Carries status.name() in not-loaded and error broadcasts so receivers can tell outcomes such
     * as STALE, NOT_FOUND, CANCELLED_LOADING and ERROR_SAVING apart.
     */
    static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PREF_FILE_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Mirrors the last value setStatus wrote to preferences; onDestroy reads it on the main thread
     * to leave a running save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never reset, so every LOAD or EXPAND later handled by this
     * same instance reports a cancelled status.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each load and each save; onStartCommand and onDestroy mark it CANCELLED from
     * the main thread while the worker may still be using it.
     */
    private volatile Playlist.PlaylistLoader fileLoader;
    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8_PlaylistManager()
    {
        super("Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8_PlaylistManager");
    }

    /**
     * Returns the prefix shared by every ACTION_ and BROADCAST_ string, e.g. ACTION_LOAD is this
     * prefix followed by "action.LOAD"; the EXTRA_ keys use a different prefix and do not match
     * it.
     */
    public static String getActionPrefix()
    {
        return PREF_FILE_NAME + '.';
    }

    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context,
            Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8_PlaylistManager.class);
        intent.putExtra(Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8_PlaylistManager.EXTRA_FILENAME, filename);
        // A max age of 0 switches off the staleness check in loadPlaylist, so a stored playlist of
        // any age is accepted; without this extra, onHandleIntent would default to one day.
        intent.putExtra(Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored name is turned back into the enum
     * with valueOf, which throws IllegalArgumentException for a name that is not a PlaylistStatus
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static boolean isExpanding(ContextWrapper ctx)
    {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so during an expand both return
     * true and only isExpanding tells that case apart; SAVED or FRESH makes both false.
     */
    static boolean isLoading(ContextWrapper ctx)
    {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper ctx)
    {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While saving, the loader wraps the playlist being written, so it is left alone;
        // otherwise a loader still running or pending is marked CANCELLED before super.onDestroy
        // runs.
        if (status != PlaylistStatus.SAVING && fileLoader != null)
        {
            if (fileLoader.isRunning() || fileLoader.isPending())
                fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // Status goes to LOADING, then loadPlaylist sets the outcome; cancellation is checked
            // before the result, so a cancelled load is never reported as loaded.
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMs = intent
                    .getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename))
                {
                    // On a null result the not-loaded broadcast carries the status loadPlaylist
                    // left, such as STALE or NOT_FOUND, so receivers learn why nothing was loaded.
                    final Playlist playlist = loadPlaylist(filename, maxAgeMs);
                    if (cancelled || (fileLoader != null && fileLoader.isCancelled())
                        || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                        broadcastPlaylistLoaded(filename, playlist);
                    else
                        broadcastNotLoaded(filename);
                }
                else
                {
                    // A null or empty filename fails right away with ERROR_LOADING, without
                    // touching any file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist unexpandedPlaylist = Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8_PlaylistManager
                    .getCurrentPlaylist();
                if (unexpandedPlaylist != null)
                {
                    Playlist playlist = null;
                    // Kept so the error broadcasts below can still name the source playlist after
                    // expansion fails.
                    final String savePlaylistId = unexpandedPlaylist.id;
                    // The four string-array resource ids come from the intent and default to 0
                    // when absent; all four arrays are fetched and handed to addTracks together.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces no save; a null filename passes this test, and
                    // savePlaylist then rejects it with ERROR_SAVING and an error broadcast.
                    final boolean saveAfterExpanding = (!"".equals(filename))
                        ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    // A CANCEL that arrived before this point stops the expand before any
                    // resources are read; the early return skips the status checks below.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    }
                    else if (unexpandedPlaylist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // Stored in the field, not a local, so onStartCommand and onDestroy
                            // can cancel it while addTracks and build run.
                            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                            if (expander != null)
                            {
                                final String[] fileStrings = res.getStringArray(filesResId);
                                final String[] titleStrings = res.getStringArray(titlesResId);
                                final String[] descriptionStrings = res.getStringArray(descriptionsResId);
                                final String[] trackTypeStrings = res.getStringArray(trackTypesResId);
                                // The source playlist's user agent, credentials and time zone are
                                // copied onto the expander before the tracks are added.
                                expander.userAgent = unexpandedPlaylist.userAgent;
                                expander.userName = unexpandedPlaylist.userName;
                                expander.password = unexpandedPlaylist.password;
                                expander.timeZone = unexpandedPlaylist.timeZone;
                                playlist = expander.addTracks(fileStrings, titleStrings, descriptionStrings, trackTypeStrings)
                                    .build();
                            }
                        }
                    }

                    // A cancel during addTracks or build wins over a built playlist, so a
                    // cancelled expand is never broadcast as expanded or saved.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, savePlaylistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist here, before
                        // broadcastPlaylistExpanded makes it currentPlaylist.
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlist);
                        // Saving happens only after the expanded broadcast has made this playlist
                        // current.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, savePlaylistId);
                    }
                }
                else
                {
                    // Without a current playlist from a prior load or setCurrentPlaylist there is
                    // nothing to expand; the error broadcast then carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Saves whatever playlist is current when this intent is handled; savePlaylist
                // sets SAVING again and reports ERROR_SAVING if there is no current playlist or
                // filename.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8_PlaylistManager.getCurrentPlaylist(),
                    intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // Intents are queued by super.onStartCommand and handled one by one on the worker
                // thread, so CANCEL must act here on the main thread to reach a load or expand
                // that is already running.
                cancelled = true;

                if (fileLoader != null)
                    fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // The cancel intent is still passed to super below, so it also reaches
                // onHandleIntent, where it does nothing.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the stored playlist only when it loaded and is not too old, setting FRESH; other
     * outcomes return null and leave STALE, NOT_FOUND or ERROR_LOADING, or, if the loader was
     * cancelled without failing, the caller's LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs)
    {
        Playlist playlist = null;
        fileLoader = new Playlist.PlaylistLoader();
        if (fileLoader != null)
        {
            try
            {
                long now = System.currentTimeMillis();
                fileLoader.load(this, filename);
                if (!fileLoader.isCancelled() && !fileLoader.hasFailed())
                {
                    // a stored playlist older than maxAgeMs (or dated in the future) is not used
                    long age = now - fileLoader.timestamp;
                    // Example: with maxAgeMs 86,400,000 a file saved 90,000,000 ms ago has an age
                    // above the limit, so STALE and null; a timestamp 5,000 ms ahead gives age
                    // -5,000, also STALE; with maxAgeMs 0 either file is used.
                    if (maxAgeMs > 0L && (age < 0L || age > maxAgeMs))
                        setStatus(PlaylistStatus.STALE);
                    else
                    {
                        playlist = fileLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (fileLoader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // is told apart from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Fails with ERROR_SAVING and an error broadcast for a null playlist, a null or empty
     * filename, or an IOException from save; only a completed save reaches SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replacing fileLoader with a loader for this playlist while status is SAVING keeps
            // onDestroy from cancelling it.
            fileLoader = new Playlist.PlaylistLoader(playlist);
            if (fileLoader == null)
                return;
            try
            {
                fileLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Each status change is persisted too, so readStatus in other components reflects the latest
     * step.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatusPref(PREF_STATUS, status);
    }

    private void saveStatusPref(String prefName, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(prefName, status.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows setStatus is sent.
                editor.commit();
            }
        }
    }

    private void broadcastNotLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Notifies AudioService and makes the playlist current before sending, so a receiver calling
     * getCurrentPlaylist gets this playlist; unlike the not-loaded broadcast it carries no status.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            AudioService.onPlaylistLoaded(playlist);
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Only the playlist id travels in the broadcast; the playlist itself is available through
     * getCurrentPlaylist, set just before sending.
     */
    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Filename and playlist id are added only when non-null, so load and save errors carry the
     * filename, expand errors the id, and a missing current playlist neither.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }
}
