/*
 * Runs playlist loading, saving and expanding as queued background work and reports each outcome
 * by local broadcast. Clients start it with LOAD, SAVE, EXPAND or CANCEL intents. onHandleIntent
 * handles the first three one at a time on the worker thread, while onStartCommand reacts to
 * CANCEL at once by flagging the active loader or expander. Every step records a PlaylistStatus
 * both in a volatile field and in private shared preferences, so other components can poll it
 * through readStatus and the is... checks. The static currentPlaylist is the shared hand-off: a
 * successful load or expand replaces it, and SAVE writes it out.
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

public class Shoutcastradio_1578890162_ac5b829d26_a8f6ce9582_PlaylistManager extends IntentService {

    /* Fields */
    private static Playlist currentPlaylist;
    /**
     * Holds whichever loader is active: loadPlaylist puts a reading loader here and savePlaylist a
     * writing one, so cancel and onDestroy act on the latest. It is volatile because
     * onStartCommand and onDestroy touch it on the main thread while onHandleIntent runs on the
     * worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by the EXPAND branch and kept afterwards, so later LOAD requests also check its
     * cancelled state.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never cleared here, so every later load or expand handled by this
     * service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * In-memory copy of the last status; broadcastError and the not-loaded broadcast send its
     * name, and onDestroy checks it for SAVING. setStatus keeps it equal to the stored preference
     * value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /* Private constants */
    private static final String ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1578890162_ac5b829d26_a8f6ce9582.PlaylistManager.action";
    /**
     * Also the shared-preferences file name used by readStatus and storeStatus, and the prefix of
     * every broadcast action.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578890162_ac5b829d26_a8f6ce9582.PlaylistManager";
    private static final String ACTION_LOAD = ACTION + ".LOAD";
    private static final String ACTION_SAVE = ACTION + ".SAVE";
    private static final String ACTION_EXPAND = ACTION + ".EXPAND";
    private static final String ACTION_CANCEL = ACTION + ".CANCEL";
    private static final String BROADCAST = PREFS_NAME + ".broadcast";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST + ".PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST + ".ERROR";
    private static final String EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra";
    private static final String EXTRA_FILENAME = EXTRA + ".FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA + ".PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA + ".STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA + ".SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = EXTRA + ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA + ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA + ".TRACK_TYPES_RES_ID";
    /**
     * Key under which setStatus stores the enum name; readStatus turns it back with valueOf.
     */
    private static final String KEY_STATUS = "STATUS";

    /* Shared preferences name followed by a dot */
    public static String prefsName() {
        return PREFS_NAME + ".";
    }

    /* Constructor */
    public Shoutcastradio_1578890162_ac5b829d26_a8f6ce9582_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Shoutcastradio_1578890162_ac5b829d26_a8f6ce9582_PlaylistManager");
    }

    /* Creates an intent to load a playlist */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578890162_ac5b829d26_a8f6ce9582_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so intents built here
        // accept a stored file of any age; without this extra, onHandleIntent would default to one
        // day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /* Returns the status of the playlist manager */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE, and this is the same file storeStatus commits to, so any context
        // of the app sees the latest status.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            // With no stored key the result stays UNKNOWN, for example before the service has ever
            // run.
            if (prefs.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /* Returns the current playlist */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /* Sets the current playlist */
    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the shared playlist directly; the next SAVE request writes whatever is here.
        currentPlaylist = playlist;
    }

    /* Checks if the current playlist expanding */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /* Checks if the current playlist is loading or expanding */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // Each check reads the stored status again, and the stored value outlives the service, so
        // a status set during a run is still reported after it ends.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /* Checks if the current playlist is saving or expanding */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /* Called when the service is being created */
    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this; it is always set first, because onCreate runs before
        // any intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /* Called when the service is no longer used and is being destroyed */
    @Override
    public void onDestroy() {
        // Cancels loading, unless the playlist is currently saving
        if (status != PlaylistStatus.SAVING) {
            // During a save the loader field holds the writing loader, so it is left alone and the
            // save can finish; otherwise a running or pending load is marked CANCELLED by setting
            // its state directly.
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // Cancels expanding
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /* Called when the work request is started */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time in arrival order, so a SAVE queued after
        // a LOAD sees the playlist that load stored in currentPlaylist.
        String filename;
        Playlist playlist;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Loads the playlist
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Intents without this extra default to 86400000 ms, which is 24 hours;
                // createLoadIntent always passes 0 instead.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                // A null or empty name fails at once with ERROR_LOADING, without creating a
                // loader.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Reports a failure to load the playlist
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (playlist == null) {
                    // loadPlaylist has already set STALE, NOT_FOUND or ERROR_LOADING, and the
                    // extra tells receivers which one applies.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                    return;
                }

                // Broadcasts the playlist
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is replaced before AudioService and receivers are told,
                    // so a receiver calling getCurrentPlaylist gets this one. The status stays
                    // FRESH, as set by loadPlaylist.
                    currentPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the playlist
                setStatus(PlaylistStatus.SAVING);
                // SAVE always writes the shared playlist, not one carried in the intent; if none
                // is set, savePlaylist reports ERROR_SAVING.
                playlist = currentPlaylist;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                // Expands the playlist and saves it, if necessary
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = currentPlaylist;
                String oldPlaylistId = null;
                if (oldPlaylist != null) {
                    Resources resources = null;
                    oldPlaylistId = oldPlaylist.id;
                    // All four ids must be supplied as string-array resource ids, because
                    // getStringArray is called on each of them below.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off the follow-up save; a null one still reads the
                    // flag, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    playlist = null;

                    // Expands the playlist
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        resources = this.getResources();
                        if (resources != null) {
                            // The expander takes the old id and title, and the url, genre,
                            // description and type are copied, so the expanded playlist keeps the
                            // old playlist's identity and metadata.
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.url = oldPlaylist.url;
                                expander.genre = oldPlaylist.genre;
                                expander.description = oldPlaylist.description;
                                expander.type = oldPlaylist.type;
                                playlist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Reports a failure to expand the playlist
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                        return;
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                        return;
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(playlist);
                    }

                    // Broadcasts the playlist
                    if (playlist == null) {
                        return;
                    }
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Receivers get only the id; they read the expanded playlist through
                    // getCurrentPlaylist, which now returns it.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);

                    // Saves the playlist
                    if (saveAfterExpanding) {
                        // Saving sets SAVING and then SAVED or ERROR_SAVING, so after a saved
                        // expand the stored status is no longer EXPANDED.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    // There is no current playlist to expand, so the id is null and the error
                    // broadcast carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /* The system calls this method when another component wants to use the IntentService by passing an intent, invoking onHandleIntent() */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here on the main thread as soon as it is delivered, instead of
            // waiting in the queue behind the work it is meant to stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, and it reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /* Private methods */

    /* Loads and parses the playlist */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Each load puts a fresh loader in the field, so cancel and onDestroy target this one.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from the moment the
                // request started.
                long now = System.currentTimeMillis();
                loader.load(Shoutcastradio_1578890162_ac5b829d26_a8f6ce9582_PlaylistManager.this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Rejects a playlist that is too old
                    long ageMillis = now - loader.timestamp;
                    // Example: with the one-day default of 86400000 and a file stamped ten hours
                    // earlier, ageMillis is 36000000 and the playlist is FRESH; at 25 hours it is
                    // STALE. A timestamp later than now gives a negative age, which is also STALE
                    // unless maxAgeMillis is 0 or less, and that accepts any age.
                    if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                        Playlist playlist = loader.getPlaylist(Shoutcastradio_1578890162_ac5b829d26_a8f6ce9582_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                        return playlist;
                    } else {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                } else {
                    // A load that was cancelled but did not fail returns null without changing the
                    // status; onHandleIntent then finds the cancel flag and sets
                    // CANCELLED_LOADING.
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so this catch must stay before the
                // general one for NOT_FOUND to be reported.
                setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        } else {
            return null;
        }
    }

    /* This method runs on a secondary thread */
    private void savePlaylist(Playlist playlist, String filename) {
        // Success returns after the saved broadcast. A null playlist, a null or empty filename, or
        // an IOException falls through to ERROR_SAVING and an error broadcast carrying the
        // filename.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The writing loader replaces the load loader in the field, and the SAVING status set
            // just before keeps onDestroy from cancelling it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(Shoutcastradio_1578890162_ac5b829d26_a8f6ce9582_PlaylistManager.this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcasts that the playlist has been saved
                broadcastSaved(filename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
        return;
    }

    /* This method runs on a secondary thread */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is set first, then the value is committed synchronously, so readStatus already
        // returns the new value when the following broadcast goes out.
        status = newStatus;
        storeStatus(KEY_STATUS, newStatus);
    }

    /* This method runs on a secondary thread */
    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /* This method runs on a secondary thread */
    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /* This method runs on a secondary thread */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell the kind of failure apart by this status name, so setStatus must run
        // before each call.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Filename and id are added only when known: expand errors pass a null filename, and load
        // and save errors pass a null id.
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }
}
