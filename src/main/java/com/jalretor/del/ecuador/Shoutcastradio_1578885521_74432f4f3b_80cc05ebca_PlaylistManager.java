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

/**
 * Background Service for loading, expanding and saving the playlist.
 *
 * When this Service has been started by sending an Intent to its
 * onStartCommand method,
 * the onHandleIntent method is run on a background Thread and does
 * its work, ending with sending a local broadcast with the results.
 *
 * Stored data is accessed using an object of type Playlist.
 */
public class Shoutcastradio_1578885521_74432f4f3b_80cc05ebca_PlaylistManager extends IntentService {
    /** All of the manager Intent actions and broadcasts will start with this prefix. */
    private static final String PREFIX
            = "com.jalretor.del.ecuador.Shoutcastradio_1578885521_74432f4f3b_80cc05ebca.PlaylistManager.";
    /** All of the manager Intent extras will start with this prefix. */
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
    /** Public access to the action prefix. */
    public static String getPrefix() { return PREFIX; }

    /** Actions for loading a saved playlist or expanding the current
     * one from string array resources.
     */
    public static final String ACTION_LOAD
            = PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND
            = PREFIX + "action.EXPAND";

    /** When this Service has finished doing its work, it will broadcast
     * the result with an Intent carrying one of 5 possible actions.
     */
    public static final String BROADCAST_ERROR
            = PREFIX + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED
            = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED
            = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED
            = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED
            = PREFIX + "broadcast.PLAYLIST_SAVED";

    /** This Service also looks for a CANCEL action, which will cancel
     * any work in progress and then stop the Service.
     */
    public static final String ACTION_CANCEL
            = PREFIX + "action.CANCEL";
    /**
     * Extras use EXTRA_PREFIX, not PREFIX, so senders and receivers must use these constants
     * rather than build keys from getPrefix().
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID
            = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /** Maximum age of a saved playlist before it counts as stale;
     * 0 or less means no limit.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS
            = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    /** String array resources used when expanding the playlist.
     */
    public static final String EXTRA_FILES_RES_ID
            = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID
            = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID
            = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID
            = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING
            = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * Both saveStatus and readStatus must open the same file with the same mode, or readers never
     * see the stored status.
     */
    private static final int PREFS_MODE = Context.MODE_PRIVATE;
    /** Name of the SharedPreferences file holding this Service's status.
     */
    private static final String PLAYLIST_FILE
            = "com.jalretor.del.ecuador.Shoutcastradio_1578885521_74432f4f3b_80cc05ebca.PlaylistManager";
    /** Playlist last loaded or expanded, shared with other classes.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    /** Preference key for the stored status of this Service.
     */
    private static final String STATUS = "STATUS";

    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    /** Creates an Intent that loads the given playlist file regardless of its age. */
    static Intent createLoadIntent(Context context, String filename) {
        Intent in = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1578885521_74432f4f3b_80cc05ebca_PlaylistManager.class);
        in.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, which only applies it when
        // maxAge > 0.
        in.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return in;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise ends with
     * either a SAVED or an ERROR broadcast.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(pl);
        if (loader == null) { return; }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed, leaving the
     * reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) { return null; }
        try {
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.isCancelled()) { return null; }
            if (loader.hasFailed()) { setStatus(PlaylistStatus.ERROR_LOADING); return null; }
            long age = now - loader.timestamp;
            // A negative age, from a timestamp later than now, also counts as stale. Example:
            // maxAge 86,400,000 (one day) and a file saved 25 hours ago gives an age of
            // 90,000,000, so STALE.
            if (maxAge > 0 && (age < 0 || age > maxAge)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            Playlist pl = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            return pl;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    /** Reads the last status this Service stored.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        // UNKNOWN is returned when nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(PLAYLIST_FILE, PREFS_MODE);
        if (sp != null && sp.contains(STATUS)) {
            String state = sp.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws if the stored name matches no constant, so renaming PlaylistStatus
            // values breaks statuses already saved.
            status = PlaylistStatus.valueOf(state);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /** Keeps the state this service is in and stores it in
     * SharedPreferences so other classes can read it. */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads status.name(); every error path must
        // call setStatus before broadcastError.
        this.status = status;
        saveStatus(STATUS, status);
    }

    /** Other classes might also need to read what state this Service is in,
     * here checking for loading or expanding. */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        // Reads the stored status, not the field, so it works without an instance of this Service.
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Shoutcastradio_1578885521_74432f4f3b_80cc05ebca_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Shoutcastradio_1578885521_74432f4f3b_80cc05ebca_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts only reach receivers registered in this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /** Called by the system once the service is no longer used and is being destroyed.
    *  Unfinished loading (unless saving) and expanding are cancelled here.
    */
    @Override
    public void onDestroy() {
        // A save in progress is left running so it is not interrupted halfway.
        if (status != PlaylistStatus.SAVING
        && loader != null
        && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null
        && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /** Runs the LOAD, EXPAND or SAVE action given in the Intent on the
     * background Thread and broadcasts the result. */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the maximum age is one day; createLoadIntent always passes 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist pl = loadPlaylist(filename, maxAge);
                // Cancellation wins even when loading returned a playlist, so a cancelled load
                // never replaces the current playlist.
                if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (pl != null) {
                    if (pl != null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_LOADED);
                        // LocalBroadcastManager matches categories, so receivers' IntentFilters
                        // must include CATEGORY_DEFAULT.
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        AudioService.onPlaylistLoaded(pl);
                        // Set before broadcasting so receivers calling getCurrentPlaylist get the
                        // new playlist.
                        setCurrentPlaylist(pl);
                        i.putExtra(EXTRA_FILENAME, filename);
                        i.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                        broadcastManager.sendBroadcast(i);
                    }
                } else {
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // Receivers tell the cause apart by this status: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    i.putExtra(EXTRA_STATUS, status.name());
                    i.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(i);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = getCurrentPlaylist();
                if (pl == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expanded = null;
                String id = pl.id;
                String filename = null;
                // The resource ids default to 0, which is never a valid resource id, so all four
                // extras must be supplied for getStringArray to succeed.
                int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID
                        , 0);
                int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID
                        , 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off; a null one still enables it and is rejected
                // in savePlaylist with ERROR_SAVING.
                boolean saving = !"".equals(filename) && intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {
                        expander = new Playlist.PlaylistExpander(
                                pl.id, pl.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesId);
                            String[] titles = res.getStringArray(titlesId);
                            String[] descriptions
                                    = res.getStringArray(descriptionsId);
                            String[] trackTypes
                                    = res.getStringArray(trackTypesId);
                            // The expander is built from only the id and title, so the remaining
                            // metadata is copied across here.
                            expander.creator = pl.creator;
                            expander.info = pl.info;
                            expander.annotation = pl.annotation;
                            expander.image = pl.image;
                            expanded = expander.addTracks(files, titles, descriptions,
                                    trackTypes).build();
                        }
                    }
                }
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before broadcasting and saving, so receivers and a later SAVE
                        // see the expanded playlist.
                        setCurrentPlaylist(expanded);
                        i.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(i);
                    }
                    // Saving comes after the EXPANDED broadcast, so receivers get EXPANDED before
                    // SAVED or ERROR.
                    if (saving) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist is rejected in savePlaylist with ERROR_SAVING.
                Playlist pl = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here on the main thread because queued Intents reach onHandleIntent only after
        // the current work ends. The Intent is still passed to super, so it is queued, and
        // onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) { loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; }
            if (expander != null) { expander.cancel(); }
            // Stopping the Service runs onDestroy, which repeats the cancellation for any pending
            // or running loader or expander.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static final String ACTION_SAVE
            = PREFIX + "action.SAVE";

    /** Stores the given status under the given key in SharedPreferences.
     */
    private void saveStatus(String field, PlaylistStatus status) {
        SharedPreferences settings
                = getSharedPreferences(PLAYLIST_FILE, PREFS_MODE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(field, status.name());
                // commit writes synchronously, so the status is stored before the broadcast that
                // follows reaches anyone calling readStatus.
                editor.commit();
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }
}
