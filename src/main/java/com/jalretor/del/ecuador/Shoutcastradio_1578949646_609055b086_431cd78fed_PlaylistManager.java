/*
 * Runs playlist jobs one at a time on the IntentService worker thread: LOAD reads a playlist file,
 * EXPAND fills the current playlist with tracks from string-array resources, and SAVE writes the
 * current playlist to a file. Each outcome goes out as a LocalBroadcastManager broadcast. Each
 * status change is also committed to SharedPreferences, so the static is* helpers can answer from
 * any component without a service instance. The working playlist sits in the static
 * currentPlaylist, so EXPAND and SAVE need an earlier LOAD or setCurrentPlaylist. CANCEL arrives
 * on the main thread through onStartCommand and flags or cancels the running loader or expander,
 * which onHandleIntent checks once the long work returns.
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

public class Shoutcastradio_1578949646_609055b086_431cd78fed_PlaylistManager extends IntentService
{
    /**
     * Action and broadcast names are built from PACKAGE, which adds the extra class-name segment,
     * while extra keys use APP_PACKAGE; receivers and senders must match these exact strings, so
     * changing either prefix changes every name.
     */
    private static final String APP_PACKAGE = "com.jalretor.del.ecuador";
    private static final String PACKAGE =
        APP_PACKAGE + ".Shoutcastradio_1578949646_609055b086_431cd78fed";
    private static final String CLASS   = "PlaylistManager";

    public static final String ACTION_LOAD   = PACKAGE + "." + CLASS + ".action.LOAD";
    public static final String ACTION_EXPAND = PACKAGE + "." + CLASS + ".action.EXPAND";
    public static final String ACTION_SAVE   = PACKAGE + "." + CLASS + ".action.SAVE";
    public static final String ACTION_CANCEL = PACKAGE + "." + CLASS + ".action.CANCEL";

    public static final String EXTRA_FILENAME = APP_PACKAGE + "." + CLASS + ".extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
        APP_PACKAGE + "." + CLASS + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
        APP_PACKAGE + "." + CLASS + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        APP_PACKAGE + "." + CLASS + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        APP_PACKAGE + "." + CLASS + ".extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        APP_PACKAGE + "." + CLASS + ".extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
        APP_PACKAGE + "." + CLASS + ".extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS =
        APP_PACKAGE + "." + CLASS + ".extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
        APP_PACKAGE + "." + CLASS + ".extra.PLAYLIST_ID";
    public static final String BROADCAST_PLAYLIST_LOADED =
        PACKAGE + "." + CLASS + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        PACKAGE + "." + CLASS + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        PACKAGE + "." + CLASS + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        PACKAGE + "." + CLASS + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
        PACKAGE + "." + CLASS + ".broadcast.ERROR";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Static so it outlives a single service instance; EXPAND and SAVE read it, and LOAD and
     * EXPAND replace it on success.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because these fields are written on the main thread (onStartCommand, onDestroy) and
     * read on the worker thread (onHandleIntent); the shown code sets cancelled only to true, so
     * it stays set for the rest of this instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    /**
     * References to the job now in progress, kept so the main thread can cancel it; savePlaylist
     * also reuses loader for writing.
     */
    private volatile Playlist.PlaylistLoader   loader;
    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1578949646_609055b086_431cd78fed_PlaylistManager()
    {
        super("Shoutcastradio_1578949646_609055b086_431cd78fed_PlaylistManager");
    }

    /**
     * Returns the action prefix with a trailing dot; readStatus and storeStatus drop that last
     * character to name the preferences file.
     */
    public static final String getActionPrefix()
    {
        return PACKAGE + "." + CLASS + ".";
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file whatever its timestamp, because maxAge <=
     * 0 skips the age test.
     */
    static final Intent createLoadIntent(final Context context, final String filename)
    {
        final Intent result =
            new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578949646_609055b086_431cd78fed_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * These read the persisted status, not the in-memory field, so they reflect the last committed
     * setStatus even from another component.
     */
    static final boolean isLoadingOrExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return
            ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static final boolean isExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static final boolean isSavingOrExpanding(final ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return
            ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While SAVING, loader is the object writing the file, so it is left untouched; otherwise
        // a pending or running load is marked cancelled by setting its state directly.
        if ((status != PlaylistStatus.SAVING) && (loader != null))
        {
            if (loader.isPending() || loader.isRunning())
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes
        // effect while the worker thread is still busy; the intent is still passed to super and
        // later reaches the empty last branch of onHandleIntent.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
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
                // Requests the service stop, which triggers onDestroy and its own cancellation
                // pass.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Status becomes LOADING first, so isLoadingOrExpanding reports true for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the default max age is one day: 1000*60*60*24 = 86,400,000 ms.
                final long maxAge =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);

                // A null or empty filename fails at once with ERROR_LOADING and an error broadcast
                // carrying that filename.
                if ((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAge);
                // Checked after loading, so a cancelled load reports CANCELLED_LOADING even if a
                // playlist came back; the flags stay set, so an earlier cancellation in this
                // instance also lands here.
                if (cancelled ||
                    ((loader != null) && loader.isCancelled()) ||
                    ((expander != null) && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A null result without cancellation leaves the status chosen by loadPlaylist
                // (STALE, NOT_FOUND or ERROR_LOADING), sent in EXTRA_STATUS so receivers can tell
                // the cases apart.
                if (playlist == null)
                {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent
                        .setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent
                        .addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent
                        .putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent
                        .putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                else
                {
                    broadcastPlaylistLoaded(filename, playlist);
                }
            }
            else
            if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the static playlist; if nothing was loaded or set, it fails with
                // ERROR_EXPANDING and no id.
                final Playlist skeletalPlaylist = currentPlaylist;
                if (skeletalPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = skeletalPlaylist.id;

                // All four resource ids default to 0, so callers must pass each one for
                // getStringArray to find its array.
                final int filesResId =
                    intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId =
                    intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId =
                    intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId =
                    intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
                // Saves only when the extra is true and the filename is not empty; a null filename
                // passes this test, and savePlaylist then reports ERROR_SAVING.
                final boolean save =
                    ((!"".equals(filename)) &&
                     intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                final Playlist playlist;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, skeletalPlaylist.id);
                    playlist = null;
                    return;
                }
                else
                if (skeletalPlaylist != null)
                {
                    final Resources resources = getResources();
                    if (resources != null)
                    {
                        // The expander starts from the skeletal id and title and copies the
                        // remaining metadata; the four arrays go to addTracks together, and
                        // build() yields the expanded playlist.
                        expander = new Playlist.PlaylistExpander(skeletalPlaylist.id, skeletalPlaylist.title);
                        if (expander != null)
                        {
                            final String[] files        = resources.getStringArray(filesResId);
                            final String[] titles       = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes   = resources.getStringArray(trackTypesResId);

                            expander.description = skeletalPlaylist.description;
                            expander.author      = skeletalPlaylist.author;
                            expander.imageUrl    = skeletalPlaylist.imageUrl;
                            expander.genre       = skeletalPlaylist.genre;
                            playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                        else
                        {
                            playlist = null;
                        }
                    }
                    else
                    {
                        playlist = null;
                    }
                }
                else
                {
                    playlist = null;
                }

                // A cancel from the main thread is checked before the result, so a cancelled
                // expansion reports CANCELLED_EXPANDING even if build() returned a playlist.
                if ((expander != null) && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else
                if (playlist != null)
                {
                    // The order is: status EXPANDED, then AudioService gets the playlist, then
                    // currentPlaylist is replaced, then the broadcast, then an optional save that
                    // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist, which replaces
                    // currentPlaylist just below.
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null)
                    {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent
                            .setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent
                            .addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent
                            .putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    if (save)
                    {
                        savePlaylist(playlist, filename);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else
            if (ACTION_SAVE.equals(action))
            {
                // Saves the static playlist; if it is null, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else
            {
                // Cancelling is already handled in onStartCommand
                final boolean isCancelAction = ACTION_CANCEL.equals(action);
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was stored; valueOf expects one of the enum names that
     * storeStatus writes. The file name is the action prefix without its trailing dot, opened with
     * mode 0 (private).
     */
    @SuppressWarnings("boxing")
    static final PlaylistStatus readStatus(final ContextWrapper context)
    {
        final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        PlaylistStatus status = defaultStatus;
        final SharedPreferences sp =
            context
            .getSharedPreferences(
                getActionPrefix().substring(0, getActionPrefix().length() - 1), 0);
        if ((sp != null) && sp.contains(KEY_STATUS))
        {
            status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, defaultStatus.name()));
        }
        return status;
    }

    /**
     * Updates both the field, which broadcastError and the not-loaded broadcast send, and the
     * persisted copy read by the static helpers.
     */
    private void setStatus(final PlaylistStatus val)
    {
        status = val;
        storeStatus(KEY_STATUS, status);
    }

    @SuppressWarnings("boxing")
    private void storeStatus(final String key, final PlaylistStatus val)
    {
        final SharedPreferences sp =
            getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), 0);
        if (sp != null)
        {
            final SharedPreferences.Editor editor = sp.edit();
            if (editor != null)
            {
                editor.putString(key, val.name());
                // commit writes synchronously, so a readStatus called right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    static final Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Lets callers supply a playlist for EXPAND or SAVE without a LOAD.
     */
    static final void setCurrentPlaylist(final Playlist val)
    {
        currentPlaylist = val;
    }

    private void broadcastPlaylistSaved(final String filename)
    {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The current status name tells receivers which operation failed and how; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * currentPlaylist is set and AudioService is told before the broadcast goes out, so a receiver
     * calling getCurrentPlaylist gets the new playlist.
     */
    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist)
    {
        if (playlist != null)
        {
            final Intent broadcastIntent = new Intent();
            broadcastIntent
                .setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent
                .addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            broadcastIntent
                .putExtra(EXTRA_FILENAME, filename);
            broadcastIntent
                .putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Success only when playlist and filename are present and save returns without an IOException;
     * any other path ends in ERROR_SAVING plus an error broadcast with the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        boolean success = false;
        if ((playlist != null) && (filename != null) && (!"".equals(filename)))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (!success)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The time is read before load, so the read itself does not count toward the age. Example:
     * maxAge 86,400,000 with a timestamp 90,000,000 ms before now gives age greater than maxAge,
     * so STALE and null. A timestamp in the future gives a negative age, which is also STALE
     * unless maxAge <= 0. A cancelled, non-failed load leaves the status at LOADING and returns
     * null.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    final long age = now - loader.timestamp;
                    if ((maxAge <= 0) ||
                        ((age >= 0) && (age <= maxAge)))
                    {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
}
