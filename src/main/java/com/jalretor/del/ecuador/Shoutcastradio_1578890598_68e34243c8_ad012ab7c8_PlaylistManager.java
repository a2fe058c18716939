/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each status change goes through setStatus. It
 * stores the PlaylistStatus both in a volatile field and in private SharedPreferences, so static
 * helpers such as isLoadingOrExpanding can read progress from any ContextWrapper without holding
 * the service. The loaded or expanded playlist lives in the static currentPlaylist, which EXPAND
 * and SAVE read, so a LOAD or a setCurrentPlaylist call must come first. Cancel requests act on
 * the main thread in onStartCommand and flag the running loader or expander while the worker is
 * still busy.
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

public class Shoutcastradio_1578890598_68e34243c8_ad012ab7c8_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578890598_68e34243c8_ad012ab7c8.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";
    static final String ACTION_LOAD = (ACTION_PREFIX + "action.LOAD");
    static final String ACTION_EXPAND = (ACTION_PREFIX + "action.EXPAND");
    static final String ACTION_SAVE = (ACTION_PREFIX + "action.SAVE");
    static final String ACTION_CANCEL = (ACTION_PREFIX + "action.CANCEL");
    public static final String BROADCAST_PLAYLIST_LOADED = (ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = (ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
    public static final String BROADCAST_PLAYLIST_EXPANDED = (ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
    public static final String BROADCAST_PLAYLIST_SAVED = (ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
    /**
     * Sent for load, expand and cancel failures as well as save errors; receivers tell the cases
     * apart by EXTRA_STATUS, and by EXTRA_FILENAME or EXTRA_PLAYLIST_ID when present.
     */
    public static final String BROADCAST_PLAYLIST_SAVING_ERROR = (ACTION_PREFIX + "broadcast.ERROR");
    static final String EXTRA_FILENAME = (EXTRA_PREFIX + "extra.FILENAME");
    public static final String EXTRA_STATUS = (EXTRA_PREFIX + "extra.STATUS");
    public static final String EXTRA_PLAYLIST_ID = (EXTRA_PREFIX + "extra.PLAYLIST_ID");
    /**
     * Milliseconds; LOAD reads it with a default of 86400000 (24 hours), and a value of 0 or less
     * turns the staleness check off.
     */
    static final String EXTRA_MAX_AGE = (EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS");
    static final String EXTRA_FILES_RES_ID = (EXTRA_PREFIX + "extra.FILES_RES_ID");
    static final String EXTRA_TITLES_RES_ID = (EXTRA_PREFIX + "extra.TITLES_RES_ID");
    static final String EXTRA_DESCRIPTIONS_RES_ID = (EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID");
    static final String EXTRA_TRACK_TYPES_RES_ID = (EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID");
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = (EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING");
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578890598_68e34243c8_ad012ab7c8.PlaylistManager";
    /**
     * 0 is Context.MODE_PRIVATE; readStatus passes the same literal.
     */
    private static final int PREFS_MODE = 0;
    /**
     * Volatile because the worker thread replaces these in loadPlaylist, savePlaylist and the
     * EXPAND branch, while onStartCommand and onDestroy read them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so every instance of the service in the process shares it and it outlives each one;
     * LOAD and EXPAND replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set only by onStartCommand on ACTION_CANCEL; LOAD checks it after loading, and EXPAND checks
     * it before building.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned in onCreate, so none of the broadcast methods can run before that.
     */
    private LocalBroadcastManager manager;

    /**
     * Returns null when the load is cancelled, fails, throws, or finds the file stale. On cancel
     * the status is left untouched; on failure it becomes ERROR_LOADING. The time is read before
     * loading, so age counts from
     * the start of the load. maxAge <= 0 turns the age check off. A timestamp in the future
     * (negative age) counts as stale. Example: maxAge 86400000 with a file stamped 25 h ago gives
     * age 90000000 > maxAge, so the status becomes STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Kept in the field rather than a local, so onStartCommand and onDestroy can mark this
        // loader CANCELLED while load is running.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                // A cancel sets the loader state from the main thread; onHandleIntent turns this
                // case into CANCELLED_LOADING.
                if (this.loader.isCancelled()) {
                    return playlist;
                }
                if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                long age = now - this.loader.timestamp;
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = this.loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e2) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e3) {
                e3.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status written by setStatus and gives UNKNOWN when nothing is stored yet. A stored
     * name that matches no PlaylistStatus constant makes Enum.valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code set the playlist that EXPAND and SAVE work on without a LOAD.
     */
    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    /**
     * A null playlist or a null or empty fileName ends in ERROR_SAVING plus an error broadcast,
     * which omits EXTRA_FILENAME when fileName is null. Otherwise the status goes to SAVING and
     * then to SAVED with BROADCAST_PLAYLIST_SAVED, or to ERROR_SAVING if save throws IOException.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // While the status is SAVING, onDestroy leaves this loader alone, and isSavingOrExpanding
        // reports the save.
        setStatus(PlaylistStatus.SAVING);
        // Replaces any earlier loader in the field, so a later cancel request targets this save's
        // loader.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * The field is written before the preference. Every error path calls this before
     * broadcastError, because the broadcast reads this.status.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.manager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, PREFS_MODE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                // commit blocks the worker thread until the status is written, instead of
                // scheduling the write as apply does.
                edit.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVING_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        // These literal keys hold the same text as EXTRA_STATUS, EXTRA_FILENAME and
        // EXTRA_PLAYLIST_ID.
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistID != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        this.manager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These checks read the persisted status rather than this.status, so callers outside the
     * service can use them without an instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Shoutcastradio_1578890598_68e34243c8_ad012ab7c8_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1578890598_68e34243c8_ad012ab7c8_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.manager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, a loader in use for a save is not marked cancelled;
        // otherwise only a running or pending loader is marked CANCELLED.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null)) {
            if (this.loader.isRunning() || this.loader.isPending()) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (!(this.expander == null || (!this.expander.isRunning() && !this.expander.isPending()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Written first, so isLoadingOrExpanding reports the request at once, even when
                // the filename check below then fails.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than 86400000 ms count as stale; createLoadIntent
                // passes 0 to turn the check off.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist localPlaylist = loadPlaylist(filename, maxAge);
                // Any of the three cancel signals beats the load result: even a loaded playlist is
                // dropped, and CANCELLED_LOADING is broadcast.
                if (!this.cancelled && ((this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled()))) {
                    if (localPlaylist != null) {
                        if (localPlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // Assigned before AudioService is told and before the broadcast, so
                            // receivers calling getCurrentPlaylist already see the new playlist.
                            currentPlaylist = localPlaylist;
                            AudioService.onPlaylistLoaded(localPlaylist);
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, localPlaylist.id);
                            this.manager.sendBroadcast(loadedIntent);
                            return;
                        }
                        return;
                    }
                    // localPlaylist is null here, and EXTRA_STATUS carries the status loadPlaylist
                    // left, such as STALE or NOT_FOUND.
                    Intent errorIntent = new Intent();
                    errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    errorIntent.addCategory("android.intent.category.DEFAULT");
                    errorIntent.putExtra(EXTRA_STATUS, this.status.name());
                    errorIntent.putExtra(EXTRA_FILENAME, filename);
                    this.manager.sendBroadcast(errorIntent);
                    return;
                }
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever the static field holds; with nothing loaded, the branch ends at
                // ERROR_EXPANDING with neither filename nor id in the broadcast.
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    String playlistID = playlistToExpand.id;
                    Playlist expandedPlaylist = null;
                    // All four extras are expected to be string-array resource IDs; a missing one
                    // defaults to 0.
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename2 = intent.getStringExtra(EXTRA_FILENAME);
                    // Only the empty string turns saving off. A null filename2 keeps the flag, and
                    // savePlaylist then ends in ERROR_SAVING. Example: filename2 "" gives false
                    // whatever EXTRA_SAVE_AFTER_EXPANDING says.
                    boolean saveAfterExpanding = !"".equals(filename2) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    // A cancel that arrived before expansion began stops the request here, before
                    // any resource is read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so a cancel request can call expander.cancel while
                            // addTracks runs; it starts from the id and title, and the metadata is
                            // copied in below.
                            this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                            if (this.expander != null) {
                                String[] filesArray = resources.getStringArray(filesResID);
                                String[] titlesArray = resources.getStringArray(titlesResID);
                                String[] descriptionsArray = resources.getStringArray(descriptionsResID);
                                String[] trackTypesArray = resources.getStringArray(trackTypesResID);
                                this.expander.description = playlistToExpand.description;
                                this.expander.artwork = playlistToExpand.artwork;
                                this.expander.author = playlistToExpand.author;
                                this.expander.category = playlistToExpand.category;
                                expandedPlaylist = this.expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }
                    // expandedPlaylist is still null if no resources were available. That case
                    // ends as ERROR_EXPANDING unless the expander itself was cancelled.
                    if (this.expander == null || !this.expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Receives the expanded playlist, even though currentPlaylist is
                            // replaced only below.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory("android.intent.category.DEFAULT");
                                currentPlaylist = expandedPlaylist;
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                this.manager.sendBroadcast(expandedIntent);
                            }
                            // Saving runs after the EXPANDED broadcast, so listeners get
                            // BROADCAST_PLAYLIST_EXPANDED first and then the saved or error
                            // broadcast; the status moves from EXPANDED to SAVING to its final
                            // value.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename2);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if (ACTION_SAVE.equals(action)) {
                // For valid input, savePlaylist sets SAVING again; a null currentPlaylist or a
                // null or empty filename turns it straight into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            // cancel requests are handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the loader or
        // expander while onHandleIntent is still busy with an earlier request.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Asks the service to stop; onDestroy then cancels any loader or expander still
            // running or pending.
            stopSelf();
        }
        // The cancel intent is still passed on and queued, but onHandleIntent has no branch that
        // acts on it.
        return super.onStartCommand(intent, flags, startId);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, com.jalretor.del.ecuador.Shoutcastradio_1578890598_68e34243c8_ad012ab7c8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns off the staleness check, so a saved file loads whatever its age.
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }
}
