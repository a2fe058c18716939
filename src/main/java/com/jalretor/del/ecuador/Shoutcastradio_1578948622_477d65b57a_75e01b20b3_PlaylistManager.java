/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: it loads a named
 * playlist file, expands the in-memory playlist with tracks read from string-array resources, and
 * saves that playlist back to a file. Each job moves a PlaylistStatus through setStatus, which
 * keeps the status both in a field and in shared preferences, so the static isLoading, isExpanding
 * and isSaving helpers can read it from other components. Results go out as local broadcasts
 * carrying the filename, the playlist id or the status name. The last loaded or expanded playlist
 * is held in a static field that callers share. A CANCEL intent is handled in onStartCommand on
 * the main thread, so it flags a running loader or expander at once rather than waiting in the
 * queue.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578948622_477d65b57a_75e01b20b3_PlaylistManager extends IntentService
{
    /**
     * Request actions and broadcast names all start with the string getPrefix returns, so
     * receivers can match on that prefix.
     */
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager.action.CANCEL";
    private static final String ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * The extra keys use a shorter prefix than the actions, so getPrefix does not match them.
     */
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
     * Name of the shared-preferences file that holds the status under PREF_STATUS, stored as the
     * enum constant's name.
     */
    private static final String PREF_FILE = "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch the expander
     * and loader while onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistExpander expander;

    /**
     * Static, so it outlives the service instance, which IntentService stops once its queue
     * drains. A successful load or expand sets it, and the EXPAND and SAVE jobs read it.
     */
    private static Playlist loadedPlaylist;

    private volatile PlaylistLoader loader;

    private LocalBroadcastManager broadcastManager;
    /**
     * Starts as UNKNOWN for each new instance, while the copy in preferences keeps the last value
     * written by any instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand. LOAD checks it after loading, and EXPAND checks it
     * before building.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1578948622_477d65b57a_75e01b20b3_PlaylistManager()
    {
        super("Shoutcastradio_1578948622_477d65b57a_75e01b20b3_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist. An intent that lacks this
     * extra gets 86400000 ms (24 hours) from onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578948622_477d65b57a_75e01b20b3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is not found or hits an I/O error.
     * A cancelled load leaves the status unchanged; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new PlaylistLoader();
        if (loader == null) return playlist;

        PlaylistStatus newStatus;
        try {
            // The time is taken before the load, so the age is measured from the start of the
            // load, not from its end.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (loader.isCancelled() || loader.hasFailed()) return playlist;
            // Example: with maxAgeMillis 86400000 and a file timestamp 90000000 ms before now, the
            // age of 90000000 exceeds the limit and the result is STALE. A timestamp later than
            // now gives a negative age, which is also STALE.
            long age = now - loader.timestamp;
            if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            return playlist;
        } catch (FileNotFoundException e) {
            newStatus = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            newStatus = PlaylistStatus.ERROR_LOADING;
        }
        // Only the two exception paths reach this point, since every path inside the try block
        // returns.
        setStatus(newStatus);

        return playlist;
    }

    /**
     * Reflects the last setStatus of any service instance, and a missing key gives UNKNOWN.
     * valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sPrefs = context.getSharedPreferences(PREF_FILE, 0);
        if (sPrefs != null && sPrefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578948622_477d65b57a_75e01b20b3.PlaylistManager.";
    }

    /**
     * Lets other components supply the playlist that a later EXPAND or SAVE works on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist or an empty filename sends an error broadcast that carries no playlist id.
     * The new loader replaces the field, and onDestroy leaves it alone while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        loader = new PlaylistLoader(playlist);
        if (loader == null) return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field and preferences are written together, so the instance's view and readStatus agree.
     * commit writes synchronously, so the new status is readable as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sPrefs = getSharedPreferences(PREF_FILE, 0);
        if (sPrefs != null) {
            SharedPreferences.Editor editor = sPrefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status field as it stands, so each caller sets the error status first. Every
     * caller in this class does so.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so an expansion in progress
     * reports as both.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, and onCreate runs before any onHandleIntent,
        // so the manager is always set when a job starts.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing, with status SAVING, is not marked cancelled, so a save in
        // progress is allowed to finish its write.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the filename is checked, so isLoading reports true for
            // the whole job.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The 86400000 ms default applies only when the extra is absent. createLoadIntent
            // always passes 0.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Checked after loadPlaylist returns, so a cancellation from any source (the flag, the
            // loader's state, or an expander left from an earlier EXPAND in this instance)
            // overrides whatever status the load set.
            if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // The status carried here is the one loadPlaylist set, such as NOT_FOUND, STALE or
            // ERROR_LOADING.
            if (playlist == null) {
                final Intent errIntent = new Intent();
                errIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                errIntent.addCategory(Intent.CATEGORY_DEFAULT);
                errIntent.putExtra(EXTRA_STATUS, status.name());
                errIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(errIntent);
            } else {
               if (playlist != null) {
                    final Intent successIntent = new Intent();
                    successIntent.setAction(ACTION_PLAYLIST_LOADED);
                    successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static field and AudioService are updated before the broadcast, so a
                    // receiver calling getLoadedPlaylist sees the new playlist.
                    loadedPlaylist = playlist;
                    AudioService.onPlaylistLoaded(playlist);
                    successIntent.putExtra(EXTRA_FILENAME, filename);
                    successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(successIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist original = loadedPlaylist;
            if (original == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlist_id = original.id;
            // Each id must name a string-array resource. getStringArray throws
            // Resources.NotFoundException for an id that does not exist, such as the default 0.
            int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test when the flag is true, and savePlaylist then
            // reports ERROR_SAVING.
            boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist = null;
            // This check runs once, before building. The check after the build catches an expander
            // that was cancelled while it was adding tracks.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, original.id);
                return;
            } else if (original != null) {
                Resources resources = getResources();
                if (resources != null) {
                    expander = new PlaylistExpander(original.id, original.title);
                    if (expander != null) {
                        // Read the track data arrays from the given resource ids
                        String[] filesArray = resources.getStringArray(files_res_id);
                        String[] titleArray = resources.getStringArray(titles_res_id);
                        String[] descriptionArray = resources.getStringArray(descriptions_res_id);
                        String[] trackTypeArray = resources.getStringArray(track_types_res_id);

                        // The id and title go to the constructor. The remaining metadata is copied
                        // here so the expanded playlist keeps the original's descriptive fields.
                        expander.author = original.author;
                        expander.artwork = original.artwork;
                        expander.category = original.category;
                        expander.language = original.language;

                        playlist = expander.addTracks(filesArray, titleArray, descriptionArray, trackTypeArray).build();
                    }
                }
            }

            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist_id);
                return;
            }

            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlist_id);
            } else {
                // When a save follows, savePlaylist moves the status on to SAVING and then to
                // SAVED or ERROR_SAVING, so the persisted status does not stay EXPANDED.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    final Intent successIntent = new Intent();
                    successIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = playlist;
                    successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(successIntent);
                }

                if (savePlaylist) savePlaylist(playlist, filename);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves the static playlist, so a SAVE that comes before any load, expand or
            // setLoadedPlaylist ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches a job that is
     * already running. The CANCEL intent is still passed to super, and its branch in
     * onHandleIntent does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
