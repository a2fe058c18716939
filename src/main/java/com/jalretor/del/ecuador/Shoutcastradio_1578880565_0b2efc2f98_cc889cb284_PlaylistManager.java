/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-app receivers through LocalBroadcastManager. Each status change
 * is stored both in the status field and in private SharedPreferences, so other components can
 * poll it through loadStatus and the is... helpers without binding to the service. A successful
 * load or expand stores the playlist in the static loadedPlaylist before broadcasting. Later
 * expand and save requests start from that playlist, so a load must succeed before either can
 * work. Cancel requests arrive through onStartCommand on the main thread and set volatile flags
 * that the worker checks between steps.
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

public class Shoutcastradio_1578880565_0b2efc2f98_cc889cb284_PlaylistManager
        extends IntentService {

    /**
     * Broadcast actions and the preferences file name share this prefix, while extra keys use the
     * shorter EXTRA_PREFIX; getActionPrefix returns it with a trailing dot.
     */
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578880565_0b2efc2f98_cc889cb284.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager";
    static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

    public static final String ACTION_PLAYLIST_LOADED
            = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";

    public static final String ACTION_PLAYLIST_NOT_LOADED
            = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";

    public static final String ACTION_PLAYLIST_EXPANDED
            = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_PLAYLIST_SAVED
            = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";

    static final String ACTION_ERROR = ACTION_PREFIX + ".broadcast.ERROR";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS
            = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID
            = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";

    static final String EXTRA_TRACK_TYPES_RES_ID
            = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

    static final String EXTRA_SAVE_AFTER_EXPANDING
            = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

    static final String SHARED_PREFS_PREFIX = ACTION_PREFIX;
    static final String SHARED_PREFS_STATUS = "STATUS";

    /**
     * Static so it outlives this service instance: it is set just before the loaded and expanded
     * broadcasts and through setLoadedPlaylist, and while it is null both EXPAND and SAVE fail.
     */
    private static Playlist loadedPlaylist;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing here resets it, so after one cancel every later load or expand on this instance
     * reports a cancellation.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Also replaced by savePlaylist, so cancel and onDestroy act on whichever load or save ran
     * last.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Reads the persisted status rather than the field, so it works from any component; with no
     * stored value it returns UNKNOWN, and a stored string that is not a PlaylistStatus name makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus loadStatus(ContextWrapper cw) {

        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = cw.getSharedPreferences(SHARED_PREFS_PREFIX,
                ContextWrapper.MODE_PRIVATE);

        if (prefs != null && prefs.contains(SHARED_PREFS_STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(
                    prefs.getString(SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1578880565_0b2efc2f98_cc889cb284_PlaylistManager.class);

        // Specify filename.
        intent.putExtra(EXTRA_FILENAME, filename);

        /*
         * A max age of zero milliseconds disables the staleness check,
         * so the file is loaded whatever its age.
         */
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX + ".";
    }

    public Shoutcastradio_1578880565_0b2efc2f98_cc889cb284_PlaylistManager() {
        super("Shoutcastradio_1578880565_0b2efc2f98_cc889cb284_PlaylistManager");
    }

    @Override
    public void onCreate() {

        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getAction();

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
        // Every intent, a cancel included, is still handed to the IntentService queue; the CANCEL
        // branch in onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // Persisted first so isLoadingOrExpanding reports true during the whole load;
                // loadPlaylist then overwrites it unless the loader was cancelled.
                setStatus(PlaylistStatus.LOADING);

                Playlist playlist = null;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a playlist older than 86400000 ms, one day, counts as stale.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                // A null or empty filename fails at once with ERROR_LOADING; a null filename is
                // left out of the error broadcast.
                if (filename != null && !"".equals(filename)) {

                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                }
                else {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Checked after the load because a cancel can land while loadPlaylist runs: a
                // cancelled loader that has not failed leaves status LOADING and playlist null,
                // and this turns that into CANCELLED_LOADING instead of a not-loaded broadcast.
                boolean isLoadCancelled = ((loader != null) && loader.isCancelled());
                boolean isExpandCancelled = ((expander != null) && expander.isCancelled());

                if (cancelled || isLoadCancelled || isExpandCancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);
                    return;
                }

                // On success status stays FRESH and AudioService hears before receivers do; on
                // failure the not-loaded broadcast carries the status loadPlaylist left, such as
                // STALE or NOT_FOUND.
                if (playlist != null) {

                    AudioService.onPlaylistLoaded(playlist);
                    broadcastPlaylistLoaded(filename, playlist);
                }
                else {

                    broadcastPlaylistNotLoaded(filename);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist currentPlaylist = loadedPlaylist;

                if (currentPlaylist == null) {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                    return;
                }

                Playlist playlist = null;
                String playlistId = currentPlaylist.id;

                // Each id defaults to 0, which is not a valid resource id, so callers must supply
                // all four or getStringArray throws Resources.NotFoundException.
                int filesXmlResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesXmlResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsXmlResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesXmlResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The save is honoured only when the filename is not the empty string; a null
                // filename still reaches savePlaylist, which answers ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename) ?
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);

                if (cancelled) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, currentPlaylist.id);
                    return;
                }
                else if (currentPlaylist != null) {

                    Resources resources = getResources();

                    if (resources != null) {

                        // Stored in the field before work starts so a cancel can reach it mid-run;
                        // id, title and the four metadata fields are copied so only the track list
                        // changes.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);

                        if (expander != null) {

                            String[] filenames = resources.getStringArray(filesXmlResId);
                            String[] titles = resources.getStringArray(titlesXmlResId);
                            String[] descriptions = resources.getStringArray(descriptionsXmlResId);
                            String[] types = resources.getStringArray(trackTypesXmlResId);

                            expander.description = currentPlaylist.description;
                            expander.category = currentPlaylist.category;
                            expander.author = currentPlaylist.author;
                            expander.imageUrl = currentPlaylist.imageUrl;

                            Playlist.PlaylistExpander tempPlaylist = expander.addTracks(filenames, titles,
                                    descriptions, types);

                            playlist = tempPlaylist.build();
                        }
                    }
                }

                // Checked after build because a cancel may hit the expander while it runs; a
                // cancelled expansion is reported even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistId);
                    return;
                }

                // The broadcast replaces loadedPlaylist with the expanded playlist, and the
                // optional save then moves status on to SAVED or ERROR_SAVING.
                if (playlist != null) {

                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(playlist);

                    if (playlist != null) {

                        broadcastPlaylistExpanded(playlist);
                    }

                    if (saveAfterExpanding) {

                        savePlaylist(playlist, filename);
                    }
                }
                else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {

            }
        }
    }

    /**
     * Returns a playlist only when the load completes uncancelled, without failure, and passes the
     * age check; otherwise null, with the reason left in status. Example: now 10000,
     * loader.timestamp 4000, maxAgeMillisecs 5000 gives age 6000, above the limit, so STALE; a
     * timestamp later than now gives a negative age and is stale too.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {

            try {

                long now = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {

                    long age = (now - loader.timestamp);

                    if (maxAgeMillisecs > 0) {

                        if (age < 0 || age > maxAgeMillisecs) {

                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }

                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
                else if (loader.hasFailed()) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {

                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {

                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Only a save that returns without IOException counts; a null playlist, a null or empty
     * filename or an IOException all end in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean savedSuccessfully = false;

        if (playlist != null && filename != null && !"".equals(filename
                )) {

            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {

                try {

                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    savedSuccessfully = true;

                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        if (!savedSuccessfully) {

            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * The field feeds the broadcasts; commit writes the preferences synchronously, so loadStatus
     * sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {

        status = playlistStatus;
        saveStatus(SHARED_PREFS_STATUS, playlistStatus);
    }

    private void saveStatus(String key, PlaylistStatus value) {

        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_PREFIX,
                MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * loadedPlaylist is assigned before sending, so a receiver calling getLoadedPlaylist already
     * gets this playlist; a null playlist sends nothing.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {

        if (playlist != null) {

            Intent broadcast = new Intent();

            broadcast.setAction(ACTION_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            loadedPlaylist = playlist;

            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {

        Intent broadcast = new Intent();

        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {

        if (playlist != null) {

            Intent broadcast = new Intent();

            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            loadedPlaylist = playlist;

            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistSaved(String filename) {

        Intent broadcast = new Intent();

        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Failures and cancellations all share this action; receivers tell them apart by the status
     * extra.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcast = new Intent();

        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {

            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {

            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * A loader is left alone while status is SAVING so a save can finish; otherwise a loading or
     * saving loader, and a running or pending expander, are cancelled.
     */
    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING && loader != null) {

            if (loader.isLoading() || loader.isSaving()) {

                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {

            if (expander.isRunning() || expander.isPending()) {

                expander.cancel();
            }
        }
        super.onDestroy();
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * These helpers read persisted status, so they reflect the last request handled by any
     * instance.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return loadStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus playlistStatus = loadStatus(cw);
        return playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus playlistStatus = loadStatus(cw);
        return playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }
}
