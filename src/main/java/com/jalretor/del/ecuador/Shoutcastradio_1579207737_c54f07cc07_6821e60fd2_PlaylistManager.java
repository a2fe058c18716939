/*
 * Runs playlist load, expand and save requests as an IntentService and reports each outcome twice:
 * as a PlaylistStatus written to private SharedPreferences and as a local broadcast. Callers build
 * a load intent with createLoadIntent and read progress through the static getStatus, isLoading,
 * isExpanding and isSaving helpers, which read the stored status rather than the instance field. A
 * successful load or expand tells AudioService and then replaces the static currentPlaylist.
 * Expand and save start from that static playlist, so it must first be set by a load or by
 * setCurrentPlaylist. Cancel requests are caught in onStartCommand on the main thread and flag the
 * loader and expander that the worker thread is using.
 */
package com.jalretor.del.ecuador;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService hands queued intents to onHandleIntent one at a time on a single worker thread, so
 * load, expand and save requests never overlap each other; onStartCommand, onCreate and onDestroy
 * run on the main thread instead.
 */
public class Shoutcastradio_1579207737_c54f07cc07_6821e60fd2_PlaylistManager extends IntentService
{
    /**
     * Actions for the three kinds of work handled in onHandleIntent; ACTION_CANCEL matches no
     * branch there and is acted on in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579207737_c54f07cc07_6821e60fd2.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579207737_c54f07cc07_6821e60fd2.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579207737_c54f07cc07_6821e60fd2.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579207737_c54f07cc07_6821e60fd2.PlaylistManager.action.CANCEL";

    /**
     * Also serves as the SharedPreferences file name through PROPERTY_SERVICE_DATA;
     * getActionPrefix returns it with a trailing dot.
     */
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579207737_c54f07cc07_6821e60fd2.PlaylistManager";
    private static final String BROADCAST_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579207737_c54f07cc07_6821e60fd2.PlaylistManager.broadcast";
    /**
     * Result broadcasts, all sent through the in-process LocalBroadcastManager with
     * CATEGORY_DEFAULT, so only receivers registered with that manager in this process see them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =   BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =   BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =   BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =   BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =   BROADCAST_PREFIX + ".ERROR";

    /**
     * Extra keys use a shorter prefix than the actions, so senders and receivers must use these
     * exact strings.
     */
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    /**
     * One day in milliseconds; it applies only when a load intent has no max-age extra, since
     * createLoadIntent always stores 0.
     */
    private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 1 * AlarmManager.INTERVAL_DAY;
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

    /**
     * When true on an expand intent that carries a filename, the expanded playlist is saved to
     * that file afterwards.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

    private static final String PROPERTY_SERVICE_DATA = ACTION_PREFIX;
    /**
     * Key under which setStatus stores the status enum name.
     */
    private static final String PROPERTY_STATUS = "STATUS";

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread;
     * volatile makes the latest object and flag visible across the two threads.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Last status set by this instance; the static queries read the persisted copy instead, and
     * broadcastError copies this field into its status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned in onCreate, which the framework runs before any intent is handled, so the
     * broadcast helpers can use it without a null check.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    // reference to the current playlist, shared through getCurrentPlaylist()
    private static Playlist currentPlaylist;
    // set by a cancel request arriving in onStartCommand while an intent is being handled
    private volatile boolean cancelled;

    public Shoutcastradio_1579207737_c54f07cc07_6821e60fd2_PlaylistManager()
    {
        super("Shoutcastradio_1579207737_c54f07cc07_6821e60fd2_PlaylistManager");
    }

    /**
     * Builds an explicit load intent aimed at this class; a null or empty filename is accepted
     * here and rejected later in onHandleIntent with ERROR_LOADING.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579207737_c54f07cc07_6821e60fd2_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // a max age of zero disables the age check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is not found or hits an
     * IOException. On cancel the status is left unchanged; onHandleIntent sets LOADING before
     * calling this. On failure it is set to ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs)
    {
        Playlist playlist = null;
        // Stored in the shared field before loading, so a cancel from onStartCommand or onDestroy
        // can mark this loader while load runs.
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // Read before load, so the age is measured from when the request started, not from
                // when reading finished.
                long currentTime = System.currentTimeMillis();
                // throws FileNotFoundException, IOException
                loader.load(this, filename);
                // A cancel sets the loader state from the main thread during load; a cancel
                // without a failure returns with the status still LOADING, and the caller then
                // reports CANCELLED_LOADING.
                if (loader.isCancelled() || loader.hasFailed())
                {
                    if (loader.hasFailed())
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // Example: with the default max age of 86,400,000 ms, a loader timestamp
                // 90,000,000 ms before currentTime gives playlistAge 90,000,000, which is over the
                // limit, so the result is STALE.
                long playlistAge = currentTime - loader.timestamp;

                // When a positive max age is given, treat the playlist as stale if its
                // age is negative or exceeds the max age.
                if ((maxAgeMilliSecs > 0) &&
                    (playlistAge < 0L || playlistAge > maxAgeMilliSecs))
                {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                // Reached only when the load was not cancelled, did not fail and is not too old;
                // FRESH is set after the playlist object is obtained.
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
            catch (FileNotFoundException e)
            {
                // A missing file is reported as NOT_FOUND rather than as an error, and the caller
                // then sends PLAYLIST_NOT_LOADED with that status.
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
     * Reads the persisted status, so any component can query it without binding to the service;
     * returns UNKNOWN when nothing has been stored. The stored string comes from writeStatus as an
     * enum name, which valueOf turns back into the constant.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PROPERTY_SERVICE_DATA, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            if (sharedPreferences.contains(PROPERTY_STATUS))
            {
                status = PlaylistStatus.valueOf(sharedPreferences.getString(PROPERTY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * ACTION_PREFIX plus a dot; every action and broadcast string in this class starts with it.
     */
    public static String getActionPrefix()
    {
        return ACTION_PREFIX + ".";
    }

    /**
     * Replaces the static playlist that expand and save start from; the service also overwrites it
     * after each successful load or expand.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist)
    {
        Shoutcastradio_1579207737_c54f07cc07_6821e60fd2_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Wraps the playlist in a new loader and writes it to the file. Success ends with SAVED and a
     * PLAYLIST_SAVED broadcast. A null playlist, a null or empty filename or an IOException ends
     * with ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Only save a non-null playlist to a non-empty filename
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // The new loader replaces the shared field, so onDestroy sees status SAVING and leaves
            // it running, while a cancel request can still mark it.
            if ((loader = new Playlist.PlaylistLoader(playlist)) != null)
            {
                try
                {
                    // throws IOException
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                return;
            }
        }

        // Reached by the failure paths above; the status is set before broadcastError because that
        // method copies the status field into the broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory field and the persisted copy in step; every status change in the class
     * goes through here.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        writeStatus(PROPERTY_STATUS, status);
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
     * commit writes synchronously, so a status query made after setStatus returns reads the new
     * value.
     */
    private void writeStatus(String propertyName, PlaylistStatus status)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(PROPERTY_SERVICE_DATA, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null)
            {
                editor.putString(propertyName, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Either identifier may be null and is then left out; receivers learn the cause from the
     * STATUS extra, which holds the name of the current status field.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * True only while an expand is in progress, judged from the persisted status.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Counts EXPANDING as loading, as well as LOADING itself.
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        boolean result = false;

        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
        {
            result = true;
        }

        return result;
    }

    /**
     * Counts EXPANDING as saving, as well as SAVING itself.
     */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        boolean result = false;

        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
        {
            result = true;
        }

        return result;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Obtained once per service instance; the broadcast helpers depend on it being set here.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy()
    {
        // A loader that is still running or pending is marked cancelled unless a save is in
        // progress, so a save is left to finish.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null)
            {
                if ((loader.isRunning() || loader.isPending()))
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        // The expander is cancelled whatever the status is.
        if (expander != null)
        {
            if ((expander.isRunning() || expander.isPending()))
            {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent is ignored.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                Playlist playlist;
                // LOADING is stored before validation, so an empty filename still passes through
                // LOADING before it ends as ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);

                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Any of three signals counts as a cancel: the flag set by onStartCommand, a
                    // cancelled loader or a cancelled expander. This check wins even when
                    // loadPlaylist returned a playlist.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        // The status extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                        if (playlist == null)
                        {
                            Intent intentNotLoaded = new Intent();
                            intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
                            intentNotLoaded.putExtra(EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(intentNotLoaded);
                        }
                        else
                        {
                            if (playlist != null)
                            {
                                Intent intentLoaded = new Intent();
                                intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // AudioService is told before the playlist is published and
                                // broadcast.
                                AudioService.onPlaylistLoaded(playlist);
                                // publish the loaded playlist as the current one
                                currentPlaylist = playlist;
                                intentLoaded.putExtra(EXTRA_FILENAME, filename);
                                intentLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(intentLoaded);
                            }
                        }

                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // Expanding builds a new playlist from the current one's id, title and metadata
                // plus four parallel string arrays read from resources.
                Playlist playlist = null;
                setStatus(PlaylistStatus.EXPANDING);

                // Local copy of the static playlist; its id is kept for the error broadcasts even
                // after the static reference is replaced.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null)
                {
                    String currentPlaylistId = currentPlaylist.id;
                    // Each id must name a string-array resource; a missing extra yields 0, which
                    // getStringArray rejects by throwing Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    boolean saveAfterExpanding = false;

                    // A null filename passes this test, so saving can be requested without a file;
                    // savePlaylist then ends with ERROR_SAVING.
                    if (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
                    {
                        saveAfterExpanding = true;
                    }

                    // A cancel that arrived before the expander exists ends the request here with
                    // CANCELLED_EXPANDING.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else
                    {
                        if (currentPlaylist != null)
                        {
                            Resources resources = this.getResources();
                            if (resources != null)
                            {
                                // Stored in the shared field first so that onStartCommand and
                                // onDestroy can cancel it; build returns the playlist checked
                                // below.
                                if ((expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title)) != null)
                                {
                                    expander.creator = currentPlaylist.creator;
                                    expander.info = currentPlaylist.info;
                                    expander.annotation = currentPlaylist.annotation;
                                    expander.image = currentPlaylist.image;
                                    playlist = expander.addTracks(
                                            resources.getStringArray(filesResId),
                                            resources.getStringArray(titlesResId),
                                            resources.getStringArray(descriptionsResId),
                                            resources.getStringArray(trackTypesResId)).build();
                                }
                            }
                        }
                    }

                    // A cancel during addTracks or build takes priority over a playlist that was
                    // built.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist; the static reference is
                        // replaced just below.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null)
                        {
                            Intent intentExpanded = new Intent();
                            intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // publish the expanded playlist as the current one
                            Shoutcastradio_1579207737_c54f07cc07_6821e60fd2_PlaylistManager.currentPlaylist = playlist;
                            intentExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(intentExpanded);
                        }

                        // Runs only after the EXPANDED broadcast, and moves the status on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        // The expander produced no playlist, for example when getResources
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }

                }
                else
                {
                    // There is nothing to expand from, because no playlist has been loaded or set.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again itself and saves whatever the static current
                // playlist is at this moment, so a null one ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread before the intent is queued, which lets a cancel reach a loader
        // or expander the worker thread is busy with instead of waiting behind it.
        if (intent != null)
        {
            String action = intent.getAction();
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

                // Asks the framework to stop the service; when it is destroyed, onDestroy cancels
                // any work that is still running or pending.
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued; onHandleIntent matches none of its
        // branches for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
