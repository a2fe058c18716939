/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * playlist file and checks its age, EXPAND builds a larger playlist from four string-array
 * resources, and SAVE writes the current playlist to a file. Each step records a PlaylistStatus in
 * a volatile field and in private SharedPreferences, so the static helpers can report progress
 * without a service instance. Results go out as local broadcasts whose actions start with
 * NAME_PREFIX, and the static currentPlaylist is what EXPAND and SAVE work on. CANCEL is caught on
 * the main thread in onStartCommand, which flags the running loader or expander.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01_PlaylistManager extends IntentService {
    /**
     * Also names the SharedPreferences file that holds the status. Every action and broadcast
     * string below is appended to it, so they only match in that combined form, e.g. NAME_PREFIX +
     * ACTION_LOAD.
     */
    private static final String NAME_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01.PlaylistManager";
    private static final String ACTION_LOAD = ".action.LOAD";
    private static final String ACTION_CANCEL = ".action.CANCEL";
    private static final String ACTION_EXPAND = ".action.EXPAND";
    private static final String ACTION_SAVE = ".action.SAVE";
    private static final String BROADCAST_PLAYLIST_LOADED = ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ".broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Key under which putStatus stores the status name and readStatus reads it back.
     */
    private static final String STATUS = "STATUS";

    /**
     * Set in onCreate; every broadcast goes through it, so results stay within this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Written on the worker thread through setStatus. It is volatile because onDestroy on the main
     * thread reads it to decide whether to cancel the loader, and sendErrorBroadcast reports its
     * current name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand on the main thread and read by the worker.
     * Nothing in this class clears it, so it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on each load and save; volatile so that onStartCommand and onDestroy on the main
     * thread see the loader the worker is using.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Shared across service instances and with other components through getCurrentPlaylist and
     * setCurrentPlaylist; a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01_PlaylistManager() {
        super("Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01_PlaylistManager");
    }

    /**
     * Builds the LOAD intent to pass to startService. It sets the maximum age to 0, which
     * loadPlaylist treats as no age limit, so the one-day default in onHandleIntent applies only
     * to LOAD intents built without this extra.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(NAME_PREFIX + ACTION_LOAD, null, context, Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns the playlist only when the file reads without failure or cancellation and is young
     * enough. Otherwise it returns null and leaves the reason in status (STALE, NOT_FOUND or
     * ERROR_LOADING). A cancelled load sets no status here, leaving the caller's LOADING in place.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading so the age is measured from the start of the call. Example:
                // maxAgeMillis 86400000 and a timestamp 3600000 ms earlier give an age of 3600000,
                // so the playlist is FRESH. A timestamp later than timeNow gives a negative age
                // and STALE, unless maxAgeMillis is 0 or less.
                long timeNow = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMillis = timeNow - loader.timestamp;
                    if (maxAgeMillis <= 0 || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status as last committed by any instance of this service, so it works from other
     * components with only a context. Returns UNKNOWN when nothing has been stored. A stored
     * string must be a PlaylistStatus constant name, as putStatus writes, since valueOf throws on
     * any other.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME_PREFIX, MODE_PRIVATE);

        if (sharedPreferences != null) {
            if (sharedPreferences.contains(STATUS)) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Returns NAME_PREFIX with a dot appended; every action and broadcast name here starts with
     * that string.
     */
    public static String getActionPrefix() {
        return NAME_PREFIX + ".";
    }

    /**
     * Lets other components choose the playlist that a later EXPAND or SAVE intent works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new loader and broadcasts PLAYLIST_SAVED. It sets ERROR_SAVING
     * and broadcasts an error instead for a null playlist, a null or empty filename, or an
     * IOException. The new loader replaces the field, so a CANCEL arriving during the save marks
     * this loader.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }

        // Set before the loader is created so that onDestroy, which skips cancelling the loader
        // while status is SAVING, lets the write finish.
        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;

        try {
            loader.save(this, filename);

            setStatus(PlaylistStatus.SAVED);

            sendSavedBroadcast(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * Keeps the in-memory status and the persisted copy in step; the static helpers see only the
     * persisted one.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    private void sendSavedBroadcast(final String filename) {
        Intent intent = new Intent();
        intent.setAction(NAME_PREFIX + BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so readStatus in another component sees the new value as soon
     * as this returns.
     */
    private void putStatus(final String key, final PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(NAME_PREFIX, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name as the reason, and adds the filename and playlist id only when
     * they are non-null.
     */
    private void sendErrorBroadcast(final String filename, final String currentPlaylistId) {
        Intent intent = new Intent();
        intent.setAction(NAME_PREFIX + BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (currentPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status rather than a live service, so they report the last
     * stored state even after the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent is handled, since every broadcast path uses it.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked cancelled when the service goes away, but a save in
        // progress is left alone because status is SAVING. This sets the loader's state directly,
        // as onStartCommand does.
        if ((status != PlaylistStatus.SAVING) &&
            (loader != null) &&
            (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) &&
            (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((NAME_PREFIX + ACTION_LOAD).equals(action)) {
                // Persisted first so that isLoadingOrExpanding reports the load while it runs.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAge);

                // Checked before the result, so a cancelled load reports CANCELLED_LOADING even if
                // a playlist came back.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                // The status extra tells receivers why nothing was loaded, e.g. STALE when the
                // file is older than maxAge.
                if (playlist == null) {
                    Intent bIntent = new Intent();
                    bIntent.setAction(NAME_PREFIX + BROADCAST_PLAYLIST_NOT_LOADED);
                    bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bIntent.putExtra(EXTRA_STATUS, status.name());
                    bIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(bIntent);
                    return;
                }

                if (playlist != null) {
                    Intent bIntent = new Intent();
                    bIntent.setAction(NAME_PREFIX + BROADCAST_PLAYLIST_LOADED);
                    bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The audio service is told before currentPlaylist changes and before
                    // receivers get the broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                    currentPlaylist = playlist;
                    bIntent.putExtra(EXTRA_FILENAME, filename);
                    bIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(bIntent);
                }
            } else if ((NAME_PREFIX + ACTION_EXPAND).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works only on a playlist already loaded or set; with none, it fails at
                // once with ERROR_EXPANDING.
                Playlist playlist = getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                String currentPlaylistId = playlist.id;
                // Each ID names a string-array resource; a missing extra gives 0, which is not a
                // valid resource ID.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after expanding needs the flag and a non-empty filename. Example:
                // filename "" with the flag true gives thenSave false. A null filename passes this
                // test, and savePlaylist then sets ERROR_SAVING.
                final boolean thenSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlist.id);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The expander gets id and title from its constructor and these four
                            // fields copied here, so the expanded playlist keeps the original's
                            // identity.
                            expander.language = playlist.language;
                            expander.country = playlist.country;
                            expander.category = playlist.category;
                            expander.uuid = playlist.uuid;

                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A CANCEL may arrive from the main thread while addTracks runs, so cancellation
                // is checked after building and wins over a built playlist.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylistId);
                    return;
                }

                if (expandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylistId);
                    return;
                }

                // Status becomes EXPANDED before the audio service and receivers hear of it, and
                // currentPlaylist is replaced only after the service callback.
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(expandedPlaylist);

                 if (expandedPlaylist != null) {
                     Intent bIntent = new Intent();
                     bIntent.setAction(NAME_PREFIX + BROADCAST_PLAYLIST_EXPANDED);
                     bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     currentPlaylist = expandedPlaylist;
                     bIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                     localBroadcastManager.sendBroadcast(bIntent);
                 }

                // Runs within the same intent, so status moves from EXPANDED to SAVING and then to
                // SAVED or ERROR_SAVING.
                if (thenSave) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else if ((NAME_PREFIX + ACTION_SAVE).equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; a null playlist or filename
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if ((NAME_PREFIX + ACTION_CANCEL).equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ((NAME_PREFIX + ACTION_CANCEL).equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which again cancels anything still
                // pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
