/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a playlist file into the static
 * loadedPlaylist, EXPAND merges tracks from four string-array resources into that playlist, and
 * SAVE writes it back to a file. Each step records a PlaylistStatus through setStatus, which keeps
 * it in the volatile field and commits it to shared preferences, so readStatus and the isLoading,
 * isSaving and isExpanding helpers can report it to other components. Results reach listeners as
 * local broadcasts, and BROADCAST_ERROR carries the status name. CANCEL is acted on in
 * onStartCommand on the main thread, marking the current loader and expander cancelled so the
 * worker's checks end the request early.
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

public class Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts share this prefix, which getActionPrefix exposes to callers.
     */
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578888762_45469f6c2a_e82a505858.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    private static final String PREF_STATUS = "STATUS";

    /**
     * loader and builder are written on the worker thread and cancelled from the main thread in
     * onStartCommand and onDestroy, hence volatile; each new load or save replaces loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;
    /**
     * Set only by a CANCEL intent; onHandleIntent checks it between the steps of LOAD and EXPAND.
     */
    private volatile boolean cancelled;
    /**
     * Last value given to setStatus; broadcasts report its name, and onDestroy reads it to avoid
     * cancelling a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;

    public Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager() {
        super("Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager");
    }

    /**
     * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as no age limit, so the
     * file is accepted however old its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so every broadcast helper can rely on
        // broadcaster being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // don't cancel the loader while saving
        if (status != PlaylistStatus.SAVING && loader != null) {
            // Sets the loader's state to CANCELLED, the same state onStartCommand sets on CANCEL,
            // only while it is loading or saving.
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (builder != null) {
            if (builder.isPending() || builder.isRunning()) {
                builder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the one-day default applies; createLoadIntent always supplies
                // 0.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename fails at once with ERROR_LOADING, before any loader is
                // created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // loadPlaylist returns null for a stale, missing, failed or cancelled load,
                // leaving the reason in status.
                Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                // Cancellation is checked twice: first the flag set by CANCEL, then the loader and
                // expander states, which onDestroy may set without touching the flag.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if ((loader != null && loader.isCancelled())
                        || (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // AudioService is told and loadedPlaylist is stored before the broadcast is sent,
                // so receivers of PLAYLIST_LOADED can read getLoadedPlaylist.
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        AudioService.onPlaylistLoaded(playlist);
                        loadedPlaylist = playlist;
                        broadcastIntent.putExtra(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // not cancelled but playlist still null
                    Intent broadcastIntent = new Intent();
                    // The status name tells receivers why nothing was loaded, such as STALE,
                    // NOT_FOUND or ERROR_LOADING set by loadPlaylist.
                    broadcastIntent.setAction(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the playlist held from an earlier LOAD or setLoadedPlaylist;
                // with none it fails with ERROR_EXPANDING and sends no filename or id.
                Playlist playlist = loadedPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                Playlist mergedPlaylist = null;
                // The four resource ids default to 0 when absent; getStringArray then throws
                // Resources.NotFoundException, which is not caught here, so callers must pass all
                // four.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME); // used only if saving option is true
                // Saving happens only when EXTRA_SAVE_AFTER_EXPANDING is true and the filename is
                // not the empty string; a null filename passes this test and is then rejected by
                // savePlaylist with ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename);
                boolean saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (saveAfterExpanding && saveAfter) {
                    saveAfter = true;
                } else {
                    saveAfter = false;
                }
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else {
                    if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the loaded playlist's id and title and
                            // copies its cover, sort order, shuffle and repeat settings before the
                            // resource tracks are added, so the merged playlist keeps them.
                            builder = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (builder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(typesResId);
                                builder.cover = playlist.cover;
                                builder.sortOrder = playlist.sortOrder;
                                builder.shuffle = playlist.shuffle;
                                builder.repeat = playlist.repeat;
                                mergedPlaylist = builder.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                }
                // A CANCEL arriving during addTracks or build marks the expander cancelled; this
                // is reported as CANCELLED_EXPANDING even if build returned a playlist.
                if (builder != null && builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (mergedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // AudioService gets the merged playlist, which then replaces loadedPlaylist before
                // PLAYLIST_EXPANDED is sent, so a later SAVE writes the merged version.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(mergedPlaylist);

                if (mergedPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = mergedPlaylist;
                    broadcastIntent.putExtra(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.EXTRA_PLAYLIST_ID, mergedPlaylist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }

                // savePlaylist sends its own SAVED or ERROR broadcast after the EXPANDED one.
                if (saveAfter) {
                    savePlaylist(mergedPlaylist, filename);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever loadedPlaylist holds; with nothing loaded or no filename,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here on the main thread because the worker handles queued intents
            // one at a time and would reach a queued CANCEL only after the current request
            // finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // stopSelf ends the service; onDestroy then cancels any loader or expander still
                // running unless status is SAVING.
                stopSelf();
            }
        }
        // super still queues the intent, so CANCEL also reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        // A new loader replaces the previous one, so cancellation targets the load in progress.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is taken before loading, so time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled load returns null without a status change; onHandleIntent then sees
                // the cancelled loader and reports CANCELLED_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                final long lastModifiedMs = loader.timestamp;
                long ageInMilliSeconds = now - lastModifiedMs;
                // Example: with maxAge 86,400,000 and a timestamp one hour old, age is 3,600,000,
                // so the playlist is FRESH; a timestamp two days old, or in the future giving a
                // negative age, yields STALE and null. A maxAge of 0 or less skips the check.
                boolean sufficientlyNew = maxAgeMilliSecs <= 0 || (ageInMilliSeconds >= 0 && ageInMilliSeconds <= maxAgeMilliSecs);
                if (sufficientlyNew) {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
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

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The save loader replaces loader, so a CANCEL can still reach it, while onDestroy leaves
        // it alone because status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                // SAVED is recorded only if save returns without IOException; the SAVED broadcast
                // follows outside the try.
                setStatus(PlaylistStatus.SAVED);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
                return;
            }
            broadcastPlaylistSaved(filename);
        }
    }

    /**
     * Every status change goes through here, keeping the field and the stored preference equal;
     * broadcastError reads the field, so callers set the status first.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Filename and playlist id are added only when non-null; EXTRA_STATUS always carries the
     * current status name.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Shoutcastradio_1578888762_45469f6c2a_e82a505858_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private static final String PREF_FILE = "com.jalretor.del.ecuador.Shoutcastradio_1578888762_45469f6c2a_e82a505858.PlaylistManager";
    /**
     * Static, so the playlist outlives each service instance between intents and is shared with
     * other classes through getLoadedPlaylist and setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    // one day
    public static final long DEFAULT_MAX_AGE_MILLISECS = ((long)(24 * 60 * 60 * 1000));

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Reads the status committed by putStatus and returns UNKNOWN when none was stored; a stored
     * name matching no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and also as saving in isSaving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void putStatus(String pref, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(pref, status.name());
                // commit writes synchronously, so the status is stored before setStatus returns
                // and before any broadcast that follows.
                editor.commit();
            }
        }
    }

}
