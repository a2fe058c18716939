/*
 * Loads, expands and saves playlists as an IntentService, handling one queued intent at a time on
 * its worker thread and reporting each outcome through local broadcasts. Progress is kept as a
 * PlaylistStatus in a volatile field and also in private SharedPreferences, so the static
 * isLoading, isExpanding and isSaving queries can read it from any component. A loaded or expanded
 * playlist goes into the static currentPlaylist, which ACTION_EXPAND and ACTION_SAVE read, so a
 * successful load (or setCurrentPlaylist) must come before them. ACTION_CANCEL is acted on in
 * onStartCommand on the main thread, because a queued intent would only reach the worker after the
 * current job ends.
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

public class Shoutcastradio_1579148055_adb135ebe4_389720340c_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a single service instance and stays set between intents for as long
     * as the process lives.
     */
    private static Playlist                                    currentPlaylist           = null;
    private              LocalBroadcastManager                 broadcaster              = null;
    /**
     * Loader of the latest load or save, kept in a field so onStartCommand and onDestroy on the
     * main thread can mark it cancelled; volatile because the worker thread writes it.
     */
    private volatile     Playlist.PlaylistLoader               playlistFile              = null;
    /**
     * Expander of the latest ACTION_EXPAND, kept for the same cross-thread cancelling as
     * playlistFile.
     */
    private volatile     Playlist.PlaylistExpander             playlistExpander          = null;
    /**
     * Set only by ACTION_CANCEL and never reset, so every later load or expand handled by this
     * instance reports as cancelled.
     */
    private volatile     boolean                               cancelled                 = false;
    /**
     * Mirrors the value persisted by setStatus; the error and not-loaded broadcasts send its name.
     */
    private volatile     PlaylistStatus                        status                    = PlaylistStatus.UNKNOWN;

    /**
     * Matched against the intent action in onStartCommand and onHandleIntent.
     */
    static final         String                                ACTION_LOAD               = "com.jalretor.del.ecuador.Shoutcastradio_1579148055_adb135ebe4_389720340c.PlaylistManager.action.LOAD";
    static final         String                                ACTION_EXPAND             = "com.jalretor.del.ecuador.Shoutcastradio_1579148055_adb135ebe4_389720340c.PlaylistManager.action.EXPAND";
    static final         String                                ACTION_SAVE               = "com.jalretor.del.ecuador.Shoutcastradio_1579148055_adb135ebe4_389720340c.PlaylistManager.action.SAVE";
    static final         String                                ACTION_CANCEL             = "com.jalretor.del.ecuador.Shoutcastradio_1579148055_adb135ebe4_389720340c.PlaylistManager.action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * them.
     */
    static final         String                                BROADCAST_NOT_LOADED      = "com.jalretor.del.ecuador.Shoutcastradio_1579148055_adb135ebe4_389720340c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final         String                                BROADCAST_LOADED          = "com.jalretor.del.ecuador.Shoutcastradio_1579148055_adb135ebe4_389720340c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final         String                                BROADCAST_EXPANDED        = "com.jalretor.del.ecuador.Shoutcastradio_1579148055_adb135ebe4_389720340c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final         String                                BROADCAST_SAVED           = "com.jalretor.del.ecuador.Shoutcastradio_1579148055_adb135ebe4_389720340c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final         String                                BROADCAST_ERROR           = "com.jalretor.del.ecuador.Shoutcastradio_1579148055_adb135ebe4_389720340c.PlaylistManager.broadcast.ERROR";

    /**
     * Resource IDs of the string-arrays holding the files, titles, descriptions and
     * track types the current playlist is expanded with.
     */
    static final         String                                EXTRA_FILES_RES_ID        = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    static final         String                                EXTRA_TITLES_RES_ID       = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    static final         String                                EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final         String                                EXTRA_TRACK_TYPES_RES_ID  = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * The playlist id rides in LOADED, EXPANDED and ERROR broadcasts; EXTRA_STATUS carries a
     * PlaylistStatus name.
     */
    static final         String                                EXTRA_PLAYLIST_ID         = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    static final         String                                EXTRA_STATUS              = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    static final         String                                EXTRA_FILENAME            = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    /**
     * Read only by ACTION_LOAD; when absent it defaults to one day, and zero or a negative value
     * turns the age check off.
     */
    static final         String                                EXTRA_MAX_AGE_MILLISECS   = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final         String                                EXTRA_SAVE_AFTER_EXPANDING= "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Key under which setStatus stores the status name in the PREFS_NAME preferences.
     */
    static final         String                                KEY_STATUS                = "STATUS";

    static final         String                                PREFS_NAME                = "com.jalretor.del.ecuador.Shoutcastradio_1579148055_adb135ebe4_389720340c.PlaylistManager";

    public               Shoutcastradio_1579148055_adb135ebe4_389720340c_PlaylistManager() {
        // The name given to super is used for the worker thread IntentService creates.
        super("Shoutcastradio_1579148055_adb135ebe4_389720340c_PlaylistManager");
    }

    /**
     * Builds an explicit ACTION_LOAD intent addressed to this service.
     */
    static Intent newLoadIntent(Context ctxt, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctxt, Shoutcastradio_1579148055_adb135ebe4_389720340c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 fails the maxAgeMillis > 0 test in loadPlaylist, so any playlist that
        // loads without failure is accepted as FRESH, whatever its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when it is FRESH; otherwise returns null with status STALE,
     * NOT_FOUND or ERROR_LOADING, or still LOADING when the loader ended cancelled without
     * failing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // Stored in the field before load starts so a cancel arriving during the load can reach
        // it.
        this.playlistFile = new Playlist.PlaylistLoader();

        if (this.playlistFile != null) {
            try {
                // The clock is read before loading, so the time spent in load does not count
                // toward the playlist's age.
                long millis = System.currentTimeMillis();

                this.playlistFile.load(this, filename);

                if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed()) {
                    // Example: with maxAgeMillis 86400000 and a saved timestamp 90000000 ms before
                    // now, elapsed exceeds the limit and the status is STALE; a timestamp in the
                    // future gives a negative elapsed time, which is also STALE.
                    long elapsedMillis = millis - this.playlistFile.timestamp;

                    if ((maxAgeMillis > 0L) && ((elapsedMillis < 0L) || (elapsedMillis > maxAgeMillis))) {
                        // existing playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // get existing playlist object
                        playlist = this.playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (this.playlistFile.hasFailed()) {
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
     * Reads the persisted value, so it reflects the latest setStatus even from another component;
     * gives UNKNOWN when nothing is stored, and a stored string that is not a PlaylistStatus name
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper ctxtWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctxtWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if ((prefs != null) && prefs.contains(KEY_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * The preferences file name plus a dot; nothing in this class uses it.
     */
    public static String getPrefsKeyPrefix() {
        return PREFS_NAME + ".";
    }

    @SuppressWarnings("unused")
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, since an expand may end in a
     * save.
     */
    static boolean isLoading(ContextWrapper ctxtWrapper) {
        PlaylistStatus status = getStatus(ctxtWrapper);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper ctxtWrapper) {
        PlaylistStatus status = getStatus(ctxtWrapper);

        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper ctxtWrapper) {
        PlaylistStatus status = getStatus(ctxtWrapper);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent is handled, since every result path sends through it.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each start request before the intent is queued, so a cancel
        // takes effect while a job is still running on the worker.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;

            // Setting the state directly lets loadPlaylist see isCancelled once load returns.
            if (this.playlistFile != null)
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

            if (this.playlistExpander != null)
                this.playlistExpander.cancel();

            // stopSelf without a start id stops the service even with intents still queued;
            // onDestroy then cancels whatever is running.
            this.stopSelf();
        }

        // The cancel intent still goes to super like any other; onHandleIntent ignores
        // ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, so a save in progress is not cut
        // short when the service is destroyed; pending or running loads are cancelled.
        if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null) && (this.playlistFile.isPending() || this.playlistFile.isRunning()))
            this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if ((this.playlistExpander != null) && (this.playlistExpander.isPending() || this.playlistExpander.isRunning()))
            this.playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Persisted first so isLoading is true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename skips loading and ends in ERROR_LOADING with an error
                // broadcast.
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Checked before the null result because a cancelled load also returns null
                    // and must be reported as CANCELLED_LOADING, not NOT_LOADED.
                    if (this.cancelled || ((this.playlistFile != null) && this.playlistFile.isCancelled()) || ((this.playlistExpander != null) && this.playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null) {
                        // playlist could not be loaded
                        Intent bcast = new Intent();
                        bcast.setAction(BROADCAST_NOT_LOADED);
                        bcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                        bcast.putExtra(EXTRA_STATUS, this.status.name());
                        bcast.putExtra(EXTRA_FILENAME, filename);

                        this.broadcaster.sendBroadcast(bcast);
                    }
                    else {
                        // a cached, fresh playlist is already available
                        if (playlist != null) {

                            // broadcast event with playlist id
                            Intent bcast = new Intent();

                            bcast.setAction(BROADCAST_LOADED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before AudioService is told and before the broadcast, so a
                            // receiver reading getCurrentPlaylist sees the new playlist.
                            currentPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);

                            bcast.putExtra(EXTRA_FILENAME, filename);
                            bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            this.broadcaster.sendBroadcast(bcast);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Copied to a local so the whole expansion works on one playlist even if
                // setCurrentPlaylist changes the static meanwhile.
                Playlist sourcePlaylist = currentPlaylist;

                if (sourcePlaylist != null) {
                    String playlist_id = sourcePlaylist.id;

                    // All four ids must be supplied: a missing one reads as 0, which is not a
                    // valid resource id, so getStringArray throws Resources.NotFoundException.
                    int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: filename "" gives false whatever the extra says; a null filename
                    // with the extra true gives true, and savePlaylist then reports ERROR_SAVING.
                    boolean save_after_expanding = (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist playlist = null;

                    // The cancel flag is checked before any resource is read, returning early with
                    // CANCELLED_EXPANDING.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    }
                    else if (sourcePlaylist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // The expander gets id and title here; the lines below copy the rest
                            // of the metadata so the expanded playlist keeps it.
                            this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);

                            if (this.playlistExpander != null) {
                                String[] files = res.getStringArray(files_res_id);
                                String[] titles = res.getStringArray(titles_res_id);
                                String[] descriptions = res.getStringArray(descriptions_res_id);
                                String[] types = res.getStringArray(types_res_id);

                                this.playlistExpander.description = sourcePlaylist.description;
                                this.playlistExpander.image = sourcePlaylist.image;
                                this.playlistExpander.creator = sourcePlaylist.creator;
                                this.playlistExpander.info = sourcePlaylist.info;

                                // addTracks returns the expander so build can be chained; the four
                                // arrays are passed in the same order as their extras.
                                playlist = this.playlistExpander
                                    .addTracks(files, titles, descriptions, types)
                                    .build();
                            }
                        }
                    }

                    // A cancelled expander is reported as cancelled even when build returned a
                    // playlist.
                    if ((this.playlistExpander != null) && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is given the expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {

                            // broadcast event with playlist id
                            Intent bcast = new Intent();

                            bcast.setAction(BROADCAST_EXPANDED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Replacing currentPlaylist means a later ACTION_SAVE stores the
                            // expanded version.
                            currentPlaylist = playlist;

                            bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            this.broadcaster.sendBroadcast(bcast);
                        }

                        // The save runs inside the same intent after the EXPANDED broadcast, so
                        // receivers get EXPANDED first, then SAVED or an error.
                        if (save_after_expanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand; the error broadcast
                    // carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whatever currentPlaylist holds; null gives ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Every status change goes through here so the field and the persisted copy stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(this.KEY_STATUS, this.status);
    }

    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(
                    key,
                    status.name()
                );

                // commit writes synchronously on the worker thread before the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which stage failed; filename and id
     * are added only when non-null.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_ERROR);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);

        bcast.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
            bcast.putExtra(EXTRA_FILENAME, filename);

        if (playlist_id != null)
            bcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);

        this.broadcaster.sendBroadcast(bcast);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename ends in ERROR_SAVING without writing
        // anything.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the field lets onDestroy see the saving loader, and the SAVING status
            // keeps it from being cancelled.
            this.playlistFile = new Playlist.PlaylistLoader(playlist);

            if (this.playlistFile != null) {
                try {
                    this.playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e) {
                    e.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The SAVED broadcast carries only the filename, no playlist id.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcaster.sendBroadcast(intent);
    }
}
