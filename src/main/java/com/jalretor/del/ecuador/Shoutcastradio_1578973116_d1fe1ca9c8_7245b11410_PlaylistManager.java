/*
 * Runs playlist work one request at a time on the IntentService worker thread. LOAD reads a named
 * playlist file through a Playlist.PlaylistLoader and checks its age, EXPAND builds a larger
 * playlist from the current one plus four string-array resources, and SAVE writes a playlist to a
 * file. Each step records a PlaylistStatus in the volatile status field and in shared preferences,
 * so other components can poll it through readStatus and the is... helpers, and each outcome is
 * sent as a local broadcast. The playlist that is loaded or expanded is kept in the static
 * currentPlaylist, which EXPAND and SAVE read, so they only do useful work after a successful
 * load. CANCEL is caught in onStartCommand on the main thread and flags the running loader or
 * expander, and onHandleIntent checks those flags after the work returns.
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
 * Intents are handled in arrival order on one worker thread, except CANCEL, which takes effect in
 * onStartCommand as soon as it arrives.
 */
public class Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410_PlaylistManager extends IntentService {

    /**
     * These action strings pick the branch in onHandleIntent, and ACTION_CANCEL is also matched in
     * onStartCommand.
     */
    private static final String ACTION_LOAD =
        "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
        "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
        "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
        "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager.action.CANCEL";

    /**
     * These actions are sent through LocalBroadcastManager, so only receivers registered in this
     * process get them, and each one carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
        "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
        "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
        "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager.broadcast.ERROR";

    /**
     * These extra keys use a shorter prefix than the actions, and EXTRA_FILENAME and
     * EXTRA_PLAYLIST_ID are used in both request and broadcast intents.
     */
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * setStatus writes the status under this key and readStatus reads it back, both from the same
     * preferences file name.
     */
    private static final String PREF_PLAYLIST_STATUS = "STATUS";

    // most recently loaded or expanded playlist
    private static Playlist currentPlaylist;

    // volatile because they are read from onStartCommand and onDestroy as well as
    // from the worker thread of onHandleIntent
    private volatile PlaylistStatus status;
    /**
     * Holds whichever loader ran last, for a load or a save, and onDestroy checks the status to
     * tell the two apart.
     */
    private volatile Playlist.PlaylistLoader loaderAndSaver;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only onStartCommand assigns this field, so once it is set, any later LOAD or EXPAND handled
     * by the same instance takes its cancelled path.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent or the broadcast
     * helpers.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * The max age of 0L turns off the staleness check in loadPlaylist, which only enforces a
     * positive limit. A LOAD intent built without this extra gets one day instead.
     */
    static Intent createLoadIntent(final Context context, final String playlistName) {
        final Intent intent =
            new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    public Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410_PlaylistManager() {
        super("Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410_PlaylistManager");

        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns the prefix shared by the action and broadcast strings above, not the one used by the
     * extra keys.
     */
    public static String getPackagePrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager.";
    }

    /**
     * Reads the persisted status instead of an instance field, so it works without a running
     * service and reports the last status any instance wrote.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus readStatus = readStatus(context);

        return (readStatus == PlaylistStatus.LOADING) || (readStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus readStatus = readStatus(context);

        return (readStatus == PlaylistStatus.SAVING) || (readStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the key is absent. A stored value must be a PlaylistStatus constant
     * name, because valueOf throws IllegalArgumentException on any other string, and setStatus
     * always stores name().
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        final String name = "com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager";

        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;

        // Mode 0 is Context.MODE_PRIVATE, and the file name must match the one used in putStatus.
        final SharedPreferences prefs = context.getSharedPreferences(name, 0);
        if ((prefs != null) && prefs.contains(PREF_PLAYLIST_STATUS)) {
            readStatus =
                PlaylistStatus.valueOf(prefs.getString(PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return readStatus;
    }

    /**
     * The field is static, so it is shared by every instance and outlives a stopped service for as
     * long as the process lives.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread, possibly while onHandleIntent is still busy on the worker thread,
     * which is why the shared fields are volatile.
     */
    @Override
    public void onDestroy() {
        // cancel a load that is still running, unless a save is in progress
        if (status != PlaylistStatus.SAVING) {
            if ((loaderAndSaver != null) && (loaderAndSaver.isPending() || loaderAndSaver.isRunning())) {
                loaderAndSaver.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // cancel an expansion that is still running
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so that isLoadingOrExpanding reports true while the
                // file is being read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing the limit is one day, that is 1000 × 60 × 60 × 24 =
                // 86,400,000 ms.
                final long maxAgeMillis =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (1000L * 60L * 60L * 24L));

                // A missing or empty name skips the load and sends ERROR_LOADING. broadcastError
                // leaves out the filename extra when it is null.
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // The flag is checked only after loadPlaylist returns, so a cancelled load
                    // still finishes reading, but its result is discarded and currentPlaylist is
                    // left unchanged.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                        return;
                    }

                    // This also catches a cancel made in onDestroy, which sets the loader state
                    // without setting the cancelled flag.
                    if (((loaderAndSaver != null) && loaderAndSaver.isCancelled())
                        || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                        return;
                    }

                    // The playlist becomes current before AudioService is told and before LOADED
                    // is sent, so a receiver calling getCurrentPlaylist already sees it.
                    if (playlist != null) {
                        // updates this in memory
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);

                        if (playlist != null) {
                            final Intent broadcast =
                                new Intent(BROADCAST_PLAYLIST_LOADED)
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcaster.sendBroadcast(broadcast);
                        }
                    } else {
                        // The status extra holds whatever loadPlaylist left, for example STALE,
                        // NOT_FOUND or ERROR_LOADING, so a receiver can tell why nothing was
                        // loaded.
                        final Intent broadcast =
                            new Intent(BROADCAST_PLAYLIST_NOT_LOADED)
                                .addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);

                        broadcaster.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The static field is read once, so a concurrent setCurrentPlaylist cannot swap
                // the source playlist partway through.
                final Playlist current = currentPlaylist;

                // expansion needs a loaded current playlist
                if (current != null) {
                    final String playlistId = current.id;

                    // Each resource id defaults to 0, which names no resource, so callers must
                    // supply all four arrays.
                    final int trackFilesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                    // A save happens only when the flag is true and the name is not empty. A null
                    // filename passes this test, but savePlaylist then sets ERROR_SAVING and sends
                    // an error.
                    final boolean saveAfterExpanding =
                        (!"".equals(filename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expanded = null;

                    // This covers a cancel that arrived before the expansion started.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else if (current != null) {
                        final Resources resources = Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410_PlaylistManager.this.getResources();
                        if (resources != null) {
                            // The expander is stored in the field before the long build so that
                            // onStartCommand and onDestroy can reach it and cancel it.
                            expander =
                                new Playlist.PlaylistExpander(current.id, current.title);
                            if (expander != null) {
                                final String[] trackFiles =
                                    resources.getStringArray(trackFilesResId);
                                final String[] trackTitles =
                                    resources.getStringArray(titlesResId);
                                final String[] trackDescriptions =
                                    resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);

                                // Copies the station metadata so the expanded playlist keeps the
                                // details of the current one.
                                expander.description = current.description;
                                expander.language = current.language;
                                expander.category = current.category;
                                expander.country = current.country;

                                expanded =
                                    expander
                                        .addTracks(
                                            trackFiles,
                                            trackTitles,
                                            trackDescriptions,
                                            trackTypes).build();
                            }
                        }
                    }

                    // don't overwrite an existing playlist in the event of
                    // cancellation determined at the last moment
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                        return;
                    }

                    // The status becomes EXPANDED before AudioService is told, and the broadcast
                    // is sent only after currentPlaylist has been replaced.
                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // This receives the expanded playlist, although currentPlaylist is
                        // replaced only below.
                        AudioService.onPlaylistExpanded(expanded);

                        if (expanded != null) {
                            final Intent broadcast =
                                new Intent(BROADCAST_PLAYLIST_EXPANDED)
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                            broadcaster.sendBroadcast(broadcast);
                        }

                        // The save runs on the same worker thread before the next queued intent,
                        // moving the status from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);

                        return;
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a filename nor
                    // a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the save begins, so an onDestroy during the write leaves
                // loaderAndSaver alone.
                setStatus(PlaylistStatus.SAVING);

                // saves the current playlist
                final Playlist current = currentPlaylist;

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is current, and if nothing has been loaded, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(current, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // handled here, before the intent is queued, so that a cancel does not
            // wait behind the work running in onHandleIntent

            cancelled = true;

            // cancel load or save
            if (loaderAndSaver != null) {
                loaderAndSaver.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            // cancel expansion
            if (expander != null) {
                expander.cancel();
            }

            // Asks the system to stop the service, which leads to onDestroy.
            stopSelf();
        }

        // The cancel intent still goes to super and is queued, and the CANCEL branch in
        // onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the status from the field, so callers set the new status first. The example is
     * setStatus(CANCELLED_LOADING) followed by broadcastError, which sends "CANCELLED_LOADING".
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast =
            new Intent(BROADCAST_ERROR)
                .addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcast =
            new Intent(BROADCAST_PLAYLIST_SAVED)
                .addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(broadcast);
    }

    // keeps the status in memory and in the shared preferences
    private void setStatus(final PlaylistStatus newStatus) {
        // The field is written before the preferences, so code in this instance sees the change
        // before other components polling readStatus do.
        status = newStatus;
        putStatus(PREF_PLAYLIST_STATUS, newStatus);
    }

    // a playlist older than maxAgeMillis (when positive) is reported as STALE and not loaded
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;

        loaderAndSaver = new Playlist.PlaylistLoader();
        if (loaderAndSaver != null) {
            try {
                // The time is taken before the read, so time spent loading does not count toward
                // the age.
                final long now = System.currentTimeMillis();

                loaderAndSaver.load(Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410_PlaylistManager.this, filename);
                // If the loader was cancelled, this returns null without changing the status; if
                // it failed, the status becomes ERROR_LOADING.
                if (!loaderAndSaver.isCancelled()) {
                    if (!loaderAndSaver.hasFailed()) {
                        final long created = loaderAndSaver.timestamp;
                        final long ageMillis = now - created;

                        // Example: with the one-day limit of 86,400,000 ms and a timestamp
                        // 90,000,000 ms before now, the age is over the limit and the result is
                        // STALE and null. A timestamp in the future gives a negative age and is
                        // also STALE, while a limit of 0 skips both tests.
                        if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
                            setStatus(PlaylistStatus.STALE);

                            return null;
                        } else {
                            playlist = loaderAndSaver.getPlaylist(Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410_PlaylistManager.this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (final FileNotFoundException fileNotFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Rejects a null playlist and a null or empty filename with ERROR_SAVING. Otherwise it
     * replaces loaderAndSaver with a loader that wraps the playlist, and an IOException from the
     * write becomes ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            loaderAndSaver = new Playlist.PlaylistLoader(playlist);
            if (loaderAndSaver != null) {
                try {
                    loaderAndSaver.save(Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (final IOException ioException) {
                    ioException.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously on the worker thread before returning, so a readStatus that runs
     * after it sees the new value.
     */
    private void putStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs =
            getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578973116_d1fe1ca9c8_7245b11410.PlaylistManager", 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }
}
