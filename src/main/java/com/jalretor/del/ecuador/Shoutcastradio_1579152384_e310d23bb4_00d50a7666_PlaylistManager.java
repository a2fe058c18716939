/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, one queued intent
 * at a time, driven by the LOAD, EXPAND, SAVE and CANCEL actions. Each step writes its status both
 * to a volatile field and to private shared preferences, so other components can poll it through
 * getStatus and the is... helpers. Outcomes go out as local broadcasts. A loaded or expanded
 * playlist is kept in the static currentPlaylist and handed to AudioService. EXPAND and SAVE work
 * on currentPlaylist, so without an earlier LOAD or setCurrentPlaylist they end in ERROR_EXPANDING
 * or ERROR_SAVING. CANCEL is acted on in onStartCommand on the main thread.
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

public class Shoutcastradio_1579152384_e310d23bb4_00d50a7666_PlaylistManager extends IntentService {
    /**
     * The worker thread replaces this on each load or save, while onStartCommand and onDestroy
     * read it from the main thread; volatile makes the latest instance visible to both.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent on the main thread and read by the worker between steps.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value written to preferences; broadcastError and the not-loaded broadcast
     * send its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a service instance; it is replaced only after a successful load or
     * expansion.
     */
    private static Playlist currentPlaylist;

    /**
     * The field and the stored copy are written together, so the worker's broadcasts and other
     * callers' getStatus report the same value.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus("STATUS", s);
    }

    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579152384_e310d23bb4_00d50a7666.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Returns UNKNOWN until the first status is stored; the stored text is the enum name written
     * by saveStatus, which valueOf turns back into the constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579152384_e310d23bb4_00d50a7666.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so while a playlist is being
     * expanded both helpers return true.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING ? true : false;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING ? true : false;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING ? true : false;
    }

    /**
     * IntentService uses the name given to super as the name of its worker thread.
     */
    public Shoutcastradio_1579152384_e310d23bb4_00d50a7666_PlaylistManager() {
        super("Shoutcastradio_1579152384_e310d23bb4_00d50a7666_PlaylistManager");
    }

    /**
     * Action and broadcast names share getActionPrefix, while the extra keys use their own fixed
     * prefix.
     */
    static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    // Loads the playlist from a file, if it isn't too old
    // Broadcasts an error message if it can't load the playlist, or
    //	 broadcasts a loaded message if it loads it.
    static Intent createLoadIntent(Context context, String fileName) {
        // An explicit intent aimed at this service, so onHandleIntent receives it with
        // ACTION_LOAD.
        Intent result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579152384_e310d23bb4_00d50a7666_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 makes loadPlaylist accept the file whatever its age, and because the
        // extra is present, the one-day default in onHandleIntent does not apply.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Returns null when the file is missing, unreadable, too old, cancelled or failed. A cancelled
     * load sets no status here, so it stays LOADING; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the read, so the age is measured from the start of the
                // load.
                long currentTime = System.currentTimeMillis();
                loader.load(this, fileName);
                if (loader.isCancelled() || loader.hasFailed()) {
                    // nothing to hand out
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Age is now minus the saved timestamp: with a one-day limit, a file written
                    // two hours ago gives 7200000 ms and is FRESH, while a timestamp in the future
                    // gives a negative age and is STALE, unless the limit is 0 or less.
                    long playlistAgeInMillis = currentTime - loader.timestamp;
                    if (maxAgeMilliSecs <= 0 || ((playlistAgeInMillis >= 0) && (playlistAgeInMillis <= maxAgeMilliSecs))) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(Playlist p, String fileName) {
        // A null playlist or a null or empty name skips straight to the error tail, so SAVE with
        // no current playlist ends in ERROR_SAVING.
        if (p != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader is replaced by one wrapping the playlist; while status is SAVING,
            // onDestroy leaves it running.
            loader = new Playlist.PlaylistLoader(p);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                // The early return keeps the error tail for bad input or an IOException only.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Callers set the failing status first, because the broadcast carries the status name; file
     * name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        // This preferences name must match the one in getStatus, or the stored status would not be
        // found.
        SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579152384_e310d23bb4_00d50a7666.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status can be read as soon as setStatus
                // returns.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast in this class goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish; only a pending or running load is marked cancelled.
        // The expander is cancelled in any status.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the read, so isLoading returns true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // one day by default
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist result = null;

                // A null or empty name ends with ERROR_LOADING and an error broadcast; no
                // not-loaded broadcast is sent.
                if (fileName != null && !"".equals(fileName)) {
                    result = loadPlaylist(fileName, maxAgeMilliSecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // Cancellation is checked after the load and overrides whatever loadPlaylist
                // stored, so even a loaded playlist is dropped and receivers get CANCELLED_LOADING
                // as an error.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                if (result != null) {
                    if (result != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // AudioService is told and currentPlaylist is set before the broadcast, so
                        // a receiver calling getCurrentPlaylist sees the new playlist.
                        AudioService.onPlaylistLoaded(result);
                        currentPlaylist = result;
                        loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);

                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // The not-loaded broadcast carries the status loadPlaylist left, so receivers
                    // can tell NOT_FOUND from STALE or ERROR_LOADING.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);

                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist result = null;
                // Expansion builds on the current playlist; without one it fails at once with an
                // error broadcast that has no extras.
                Playlist basePlaylist = currentPlaylist;
                String basePlaylistId = null;
                if (basePlaylist != null) {
                    basePlaylistId = basePlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Each of the four ids is passed to getStringArray below, so the caller must
                // supply all four string-array resources.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
                // An empty file name forces no save. A null name keeps the flag, and savePlaylist
                // then reports ERROR_SAVING.
                boolean saveAfterExpanding = "".equals(saveFileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A CANCEL received before the build starts ends the expansion here, before any
                // resources are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylist.id);
                    return;
                } else if (basePlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander takes the base playlist's id and title, and the metadata
                        // copied below, before the resource tracks are added.
                        expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                        if (expander != null) {
                            String[] fileNames = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = basePlaylist.description;
                            expander.imageUrl = basePlaylist.imageUrl;
                            expander.author = basePlaylist.author;
                            expander.link = basePlaylist.link;
                            result = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel that arrives during the build wins over a built result, which is then
                // discarded.
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylistId);
                    return;
                }
                // EXPANDED is stored before AudioService and receivers are told; an optional save
                // then moves the status on to SAVING and SAVED or ERROR_SAVING.
                if (result != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the expanded result here.
                    AudioService.onPlaylistExpanded(result);
                    if (result != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        currentPlaylist = result;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);

                        broadcastManager.sendBroadcast(expandedIntent);
                    }

                    if (saveAfterExpanding) {
                        savePlaylist(result, saveFileName);
                        return;
                    }
                } else {
                    // A null build result, including a missing Resources object, is reported as
                    // ERROR_EXPANDING.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, basePlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds now, which may be the result of an earlier
                // load or expansion.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = currentPlaylist;
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(p, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect at once instead of waiting behind the work in progress. It still reaches super
        // and is queued, where onHandleIntent ignores it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any loader or expander
                // still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
