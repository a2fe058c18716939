/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * reports each outcome as a local broadcast. A load reads a file through Playlist.PlaylistLoader,
 * rejects it when it is older than the allowed age, and keeps the result in the static
 * loadedPlaylist. An expand builds a new playlist from that one plus four string-array resources
 * and can then save it; a save writes loadedPlaylist to a named file. Every status change goes
 * through setStatus, which keeps the status in a volatile field and in SharedPreferences, where
 * readStatus and the is* helpers read it. A cancel intent is acted on in onStartCommand on the
 * main thread, where it flips the cancelled flag and the live loader or expander so the running
 * job notices and broadcasts an error.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager extends IntentService {
    /**
     * Serves both as the SharedPreferences file name that holds the status and as the root of
     * every action and broadcast name.
     */
    private static final String PREFS_NAME =
            "com.jalretor.del.ecuador.Shoutcastradio_1578884924_a03551e159_2f8a8c790c.PlaylistManager";

    private static final String ACTION_PREFIX = PREFS_NAME + ".";

    private static final String STATUS = "STATUS";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action" + "." + "LOAD";

    public static final String ACTION_EXPAND = ACTION_PREFIX + "action" + "." + "EXPAND";

    public static final String ACTION_SAVE = ACTION_PREFIX + "action" + "." + "SAVE";

    public static final String ACTION_CANCEL = ACTION_PREFIX + "action" + "." + "CANCEL";

    public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast" + ".";

    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Extras use their own root rather than PREFS_NAME, so receivers must use these constants and
     * not derive the key from an action name.
     */
    public static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Age limit for ACTION_LOAD when the intent has no EXTRA_MAX_AGE_MILLISECS extra.
     */
    static final long DEFAULT_RELOAD_DELTA_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /**
     * Static, so it stays in memory for the whole process while service instances come and go;
     * each load and expand replaces it, and each save writes whatever it holds at that moment.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * These fields are volatile because onStartCommand and onDestroy read and change them on the
     * main thread while onHandleIntent works on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile Playlist.PlaylistLoader fileStore;

    private volatile Playlist.PlaylistExpander expander;

    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so a file loaded through this intent
     * is accepted however old it is.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;

                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // A missing extra gives a one-day limit. Zero or a negative value turns the age
                // check off.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_RELOAD_DELTA_MILLISECS);

                // A null or empty filename fails at once with ERROR_LOADING; when it is null, the
                // error broadcast carries no filename extra.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                    return;
                }
                // Loading may have been cancelled while it ran
                if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                // AudioService gets the playlist before loadedPlaylist is replaced and before the
                // broadcast goes out. The broadcast carries only the filename and the playlist id.
                if (playlist != null) {
                    Intent loadedIntent = new Intent();

                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    AudioService.onPlaylistLoaded(playlist);
                    loadedPlaylist = playlist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                } else {
                    Intent notLoadedIntent = new Intent();

                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the reason loadPlaylist set, such as STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }

                return;
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on whatever the last load or expand stored. With nothing stored,
                // control falls through to ERROR_EXPANDING and an error broadcast that has neither
                // a filename nor an id.
                Playlist inputPlaylist = loadedPlaylist;

                if (inputPlaylist != null) {
                    Playlist expandedPlaylist = null;

                    String playlistId = inputPlaylist.id;
                    int filesResId = intent.getIntExtra(Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager.EXTRA_FILES_RES_ID, 0);

                    int titlesResId = intent.getIntExtra(Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager.EXTRA_TITLES_RES_ID, 0);

                    int descriptionsResId = intent.getIntExtra(Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);

                    int trackTypesResId = intent.getIntExtra(Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

                    String playlistFilename = intent.getStringExtra(Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager.EXTRA_FILENAME);

                    // A null filename passes this test, so the flag can be true; savePlaylist then
                    // rejects the null name and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(playlistFilename)
                                                 ? intent.getBooleanExtra(Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    // Only the flag is checked here. A cancel that arrives while addTracks runs is
                    // caught afterwards through expander.isCancelled().
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.id);

                        return;
                    } else {
                        Resources res = getResources();

                        if (res != null) {
                            // The new playlist keeps the source's id, title, description, image,
                            // author and genre, and gets its tracks from the four resource arrays.
                            expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);

                            if (expander != null) {
                                String[] filenames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.description = inputPlaylist.description;
                                expander.image = inputPlaylist.image;
                                expander.author = inputPlaylist.author;
                                expander.genre = inputPlaylist.genre;
                                expandedPlaylist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Uses playlistId, which was captured before expansion began, so the error
                    // names the source playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                        return;
                    }

                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, before loadedPlaylist is
                        // replaced by it.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        Intent expandedIntent = new Intent();

                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = expandedPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);

                        // savePlaylist changes the status from EXPANDED to SAVING and then to
                        // SAVED or ERROR_SAVING, and sends its own broadcast. An expand with save
                        // therefore gives two broadcasts.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                    return;
                }

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);

                return;
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves the static loadedPlaylist, not data from the intent. If nothing is loaded,
                // or the filename is null or empty, the result is ERROR_SAVING.
                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager.EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null when the file is cancelled, failed, stale, missing or unreadable. Status
     * records the reason, except that a cancel reported after open leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Starts with null, so it returns null when an exception is caught.
        Playlist playlist = null;

        // Assigned to the shared field before load starts, so a cancel from onStartCommand or
        // onDestroy can reach this loader while it runs.
        fileStore = new Playlist.PlaylistLoader();

        if (fileStore != null) {
            try {
                // The time is taken before load runs. With a file timestamp 30 minutes earlier and
                // the one-day default, age is 30 minutes and the file is accepted.
                long now = System.currentTimeMillis();

                fileStore.load(this, filename);

                // A cancel with no failure returns null without changing the status; the caller's
                // cancel check then sets CANCELLED_LOADING.
                if (fileStore.isCancelled() || fileStore.hasFailed()) {
                    if (fileStore.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }

                    return null;
                }

                long age = now - fileStore.timestamp;

                // A timestamp later than now gives a negative age, which also counts as STALE.
                // When maxAge is 0 or less, age is never checked.
                if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                    setStatus(PlaylistStatus.STALE);

                    return null;
                }

                playlist = fileStore.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Wraps the playlist in a new PlaylistLoader that replaces fileStore. onDestroy does not
     * cancel it while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        boolean success = false;

        if ((playlist != null) && (playlistFilename != null) && !"".equals(playlistFilename)) {
            // Sets SAVING again because the expand path calls this method while the status is
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            fileStore = new Playlist.PlaylistLoader(playlist);

            if (fileStore != null) {
                try {
                    fileStore.save(this, playlistFilename);
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (success) {
            setStatus(PlaylistStatus.SAVED);

            broadcastPlaylistSaved(playlistFilename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(playlistFilename, null);
        }
    }

    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra is read from the field when the intent is sent, so setStatus must come
     * first; every caller in this class does that.
     */
    private void broadcastError(String playlistFilename, String originPlaylistId) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (playlistFilename != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
        }

        if (originPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, originPlaylistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes the preference synchronously on the worker thread, so readStatus in another
     * component sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        putStatus(STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. Stored values come from putStatus, which
     * writes enum names.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if ((prefs != null) && (prefs.contains(STATUS))) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    public Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager() {
        // The name given to the superclass becomes the name of the worker thread.
        super(Shoutcastradio_1578884924_a03551e159_2f8a8c790c_PlaylistManager.class.getSimpleName());
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast in this class uses this manager, so it depends on onCreate, which the
        // framework runs before any intent is delivered.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Runs on the main thread while the worker may be in the middle of a job. Setting the
            // loader state directly and calling expander.cancel lets the running job see the
            // cancel at its next check.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (fileStore != null) {
                    fileStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stopping leads to onDestroy, which cancels again anything still running or
                // pending.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish, so a file write is not cut short when the service
        // is destroyed; a load in progress is cancelled.
        if ((status != PlaylistStatus.SAVING) && (fileStore != null) && (fileStore.isRunning() || fileStore.isPending())) {
            fileStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Static accessors for the playlist shared across service instances.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * These helpers read the stored status, so they need only a ContextWrapper and no running
     * service. Only setStatus writes it, so the last value written stays until the next job
     * changes it.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);

        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
}
