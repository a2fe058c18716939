/*
 * Runs playlist work on an IntentService worker thread: onHandleIntent dispatches LOAD, EXPAND and
 * SAVE intents, whose actions are built from ACTION. Each step records a PlaylistStatus through
 * setStatus, which keeps it in musicStatus and in SharedPreferences, so the static getStatus
 * helpers can read it from other components. Results go out as local broadcasts under BROADCAST,
 * carrying FILENAME, PLAYLIST_ID or STATUS extras. The current playlist sits in the static
 * musicPlaylist, which LOAD and EXPAND replace and EXPAND and SAVE read, so those two need a prior
 * load or setMusicPlaylist. CANCEL is acted on in onStartCommand on the main thread, setting flags
 * that the worker checks once the loader or expander returns.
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

public class Shoutcastradio_1579211854_7ff5e592d1_55eda33950_PlaylistManager extends IntentService {
    /**
     * Root for action and broadcast names; ACTION and BROADCAST append "action." and "broadcast."
     * to it.
     */
    private static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579211854_7ff5e592d1_55eda33950".concat(".PlaylistManager.");
    /**
     * Extra keys use a different base than PREFIX, so senders must build them from EXTRA.
     */
    private static final String EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.";
    private static final String BROADCAST = PREFIX.concat("broadcast.");
    private static final String ACTION = PREFIX.concat("action.");
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579211854_7ff5e592d1_55eda33950.PlaylistManager";
    private LocalBroadcastManager musicBroadcastManager;
    /**
     * Static, so the playlist outlives a single service instance for as long as the process lives.
     */
    private static Playlist musicPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * uses these fields on the worker thread.
     */
    private volatile Playlist.PlaylistLoader musicLoader;
    private volatile Playlist.PlaylistExpander musicExpander;
    private volatile PlaylistStatus musicStatus = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled = false;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which needs a positive limit;
     * without this extra, onHandleIntent would use 86400000 ms (24 hours).
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent startingIntent = new Intent(ACTION + "LOAD", null, context, Shoutcastradio_1579211854_7ff5e592d1_55eda33950_PlaylistManager.class);
        startingIntent.putExtra(EXTRA + "FILENAME", fileName);
        startingIntent.putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L);
        return startingIntent;
    }

    public Shoutcastradio_1579211854_7ff5e592d1_55eda33950_PlaylistManager() {
        // The name passed to IntentService names its worker thread.
        super("Shoutcastradio_1579211854_7ff5e592d1_55eda33950_PlaylistManager");
    }

    /**
     * Returns the playlist, or null when loading fails, is cancelled or is stale. Every outcome
     * but a cancel sets a status; a failed load that throws nothing sets ERROR_LOADING. A
     * cancelled load leaves LOADING in place.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillis) {
        this.musicLoader = new Playlist.PlaylistLoader();
        Playlist returnPlaylist = null;
        if (this.musicLoader != null) {
            PlaylistStatus status;
            try {
                // The time is taken before the load, so age is measured from the moment the read
                // began.
                long now = System.currentTimeMillis();
                this.musicLoader.load(this, filename);
                if (!this.musicLoader.isCancelled() && !this.musicLoader.hasFailed()) {
                    // Example: now 100000000 and timestamp 10000000 give age 90000000, which
                    // exceeds the 86400000 default, so the result is STALE and null.
                    long age = now - this.musicLoader.timestamp;
                    // A positive maximum age marks older (or future-dated) playlists as stale.
                    if (maxPlaylistAgeMillis > 0L && (age < 0L || age > maxPlaylistAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return returnPlaylist;
                    }
                    returnPlaylist = this.musicLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (this.musicLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return returnPlaylist;
            } catch (FileNotFoundException e) {
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException e2) {
                e2.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            // Reached only from the catch blocks, because every path through the try returns.
            setStatus(status);
        }
        return returnPlaylist;
    }

    @Override // android.app.IntentService, android.app.Service
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so broadcasts depend on onCreate having run
        // first.
        this.musicBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expand that the worker is already running; super still queues CANCEL, and onHandleIntent
        // does nothing with it.
        if (intent != null && (ACTION + "CANCEL").equals(intent.getAction())) {
            this.cancelled = true;
            if (this.musicLoader != null) {
                this.musicLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.musicExpander != null) {
                this.musicExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override // android.app.IntentService, android.app.Service
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so a save in progress is not marked
        // cancelled.
        if (this.musicStatus != PlaylistStatus.SAVING && this.musicLoader != null
                && (this.musicLoader.isPending() || this.musicLoader.isRunning())) {
            this.musicLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.musicExpander != null && (this.musicExpander.isPending() || this.musicExpander.isRunning())) {
            this.musicExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Lets other components build the action and broadcast names derived from PREFIX.
     */
    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Replaces the shared playlist that EXPAND and SAVE read.
     */
    static void setMusicPlaylist(Playlist playlist) {
        musicPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist, or a null or empty file name, skips the save and falls through to
        // ERROR_SAVING.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            this.musicLoader = new Playlist.PlaylistLoader(playlist);
            if (this.musicLoader == null) {
                return;
            }
            try {
                this.musicLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                // The success path returns here, so only invalid input or an IOException reaches
                // the error broadcast below.
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field supplies STATUS extras for this instance's broadcasts; the preference lets the
        // static readers see it.
        this.musicStatus = status;
        putStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent playlistSavedBroadcastIntent = new Intent();
        playlistSavedBroadcastIntent.setAction(BROADCAST + "PLAYLIST_SAVED");
        playlistSavedBroadcastIntent.addCategory("android.intent.category.DEFAULT");
        playlistSavedBroadcastIntent.putExtra(EXTRA + "FILENAME", fileName);
        this.musicBroadcastManager.sendBroadcast(playlistSavedBroadcastIntent);
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ((ACTION + "LOAD").equals(action)) {
                // LOADING is set before the file name is checked, so static readers see activity
                // at once.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA + "FILENAME");
                long maxPlaylistAgeMillis = intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(filename, maxPlaylistAgeMillis);
                // Cancellation is checked after the load whatever its outcome, and replaces the
                // status loadPlaylist set with CANCELLED_LOADING.
                if (this.cancelled || (this.musicLoader != null && this.musicLoader.isCancelled()) || (this.musicExpander != null && this.musicExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent playlistLoadedBroadcastIntent = new Intent();
                        playlistLoadedBroadcastIntent.setAction(BROADCAST + "PLAYLIST_LOADED");
                        playlistLoadedBroadcastIntent.addCategory("android.intent.category.DEFAULT");
                        // AudioService is told first, then the shared playlist is replaced, and
                        // only then is the loaded broadcast sent.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                        musicPlaylist = loadedPlaylist;
                        playlistLoadedBroadcastIntent.putExtra(EXTRA + "FILENAME", filename);
                        playlistLoadedBroadcastIntent.putExtra(EXTRA + "PLAYLIST_ID", loadedPlaylist.id);
                        this.musicBroadcastManager.sendBroadcast(playlistLoadedBroadcastIntent);
                    }
                    return;
                }
                // This broadcast carries whatever status loadPlaylist left, such as STALE or
                // NOT_FOUND.
                Intent playlistNotLoadedBroadcastIntent = new Intent();
                playlistNotLoadedBroadcastIntent.setAction(BROADCAST + "PLAYLIST_NOT_LOADED");
                playlistNotLoadedBroadcastIntent.addCategory("android.intent.category.DEFAULT");
                playlistNotLoadedBroadcastIntent.putExtra(EXTRA + "STATUS", this.musicStatus.name());
                playlistNotLoadedBroadcastIntent.putExtra(EXTRA + "FILENAME", filename);
                this.musicBroadcastManager.sendBroadcast(playlistNotLoadedBroadcastIntent);
            } else if ((ACTION + "EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // With no shared playlist, expansion fails at once with ERROR_EXPANDING and no ids
                // in the broadcast.
                Playlist playlistToExpand = musicPlaylist;
                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.id;
                    // The four extras name string-array resources that are read below with
                    // getStringArray.
                    int filesResId = intent.getIntExtra(EXTRA + "FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra(EXTRA + "FILENAME");
                    // A null fileName passes this test because "".equals(null) is false, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean isSaving = !"".equals(fileName) && intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist;
                    // A cancel that arrives before expansion starts is reported as
                    // CANCELLED_EXPANDING with the playlist id.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the source id and title, then the source
                            // metadata, then tracks from the four arrays; build yields the
                            // expanded playlist.
                            this.musicExpander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                            if (this.musicExpander != null) {
                                String[] dataSource = resources.getStringArray(filesResId);
                                String[] musicTitleDataSource = resources.getStringArray(titlesResId);
                                String[] musicDescriptionDataSource = resources.getStringArray(descriptionsResId);
                                String[] trackTypesDataSource = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander musicExpander = this.musicExpander;
                                musicExpander.description = playlistToExpand.description;
                                musicExpander.image = playlistToExpand.image;
                                musicExpander.creator = playlistToExpand.creator;
                                musicExpander.category = playlistToExpand.category;
                                expandedPlaylist = musicExpander.addTracks(dataSource, musicTitleDataSource, musicDescriptionDataSource, trackTypesDataSource).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // A cancelled expander overrides any result and is reported as
                    // CANCELLED_EXPANDING below.
                    if (this.musicExpander == null || !this.musicExpander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is notified first, then the shared playlist is replaced
                            // and broadcast; an optional save uses the expanded playlist directly.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent playlistExpandedBroadcastIntent = new Intent();
                                playlistExpandedBroadcastIntent.setAction(BROADCAST + "PLAYLIST_EXPANDED");
                                playlistExpandedBroadcastIntent.addCategory("android.intent.category.DEFAULT");
                                musicPlaylist = expandedPlaylist;
                                playlistExpandedBroadcastIntent.putExtra(EXTRA + "PLAYLIST_ID", expandedPlaylist.id);
                                this.musicBroadcastManager.sendBroadcast(playlistExpandedBroadcastIntent);
                            }
                            if (isSaving) {
                                savePlaylist(expandedPlaylist, fileName);
                                return;
                            }
                            return;
                        }
                        // Reached when expansion produced nothing, for example when getResources
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if ((ACTION + "SAVE").equals(action)) {
                // Saves the shared playlist; if it is null, savePlaylist ends with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(musicPlaylist, intent.getStringExtra(EXTRA + "FILENAME"));
            } else if ((ACTION + "CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * The STATUS extra comes from musicStatus, so callers set the status before calling; FILENAME
     * and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorBroadcastIntent = new Intent();
        errorBroadcastIntent.setAction(BROADCAST + "ERROR");
        errorBroadcastIntent.addCategory("android.intent.category.DEFAULT");
        errorBroadcastIntent.putExtra(EXTRA + "STATUS", this.musicStatus.name());
        if (fileName != null) {
            errorBroadcastIntent.putExtra(EXTRA + "FILENAME", fileName);
        }
        if (playlistId != null) {
            errorBroadcastIntent.putExtra(EXTRA + "PLAYLIST_ID", playlistId);
        }
        this.musicBroadcastManager.sendBroadcast(errorBroadcastIntent);
    }

    /**
     * Null until a playlist has been loaded, expanded or set.
     */
    static Playlist getMusicPlaylist() {
        return musicPlaylist;
    }

    private void putStatus(String key, PlaylistStatus status) {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the status is stored before any
        // broadcast that follows.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }

    /**
     * Reads the stored status, so it works from any component and across service instances; a
     * missing key gives UNKNOWN, and valueOf throws IllegalArgumentException on a stored name that
     * matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
        return prefs != null && prefs.contains("STATUS")
                ? PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : status;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * True only while a load or an expansion is in progress; finished outcomes such as FRESH or
     * STALE give false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a save or an expansion is in progress.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
