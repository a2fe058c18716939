/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a
 * playlist file, EXPAND adds tracks from string-array resources to the current playlist and can
 * then save it, and SAVE writes the current playlist to a file. Each step stores a PlaylistStatus
 * in a private SharedPreferences file, so other components can poll it through readStatus and the
 * static is* helpers. Outcomes are sent as local broadcasts that carry the filename, playlist id
 * or status name. The static currentPlaylist is the shared input for EXPAND and SAVE, and
 * successful loads and expansions replace it. CANCEL intents act at once in onStartCommand on the
 * main thread, not in the worker queue.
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

public class Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance. Callers read it through getCurrentPlaylist,
     * and it is replaced by setCurrentPlaylist, broadcastLoadedStatus and broadcastExpandedStatus.
     */
    private static Playlist currentPlaylist;
    /**
     * Name of the SharedPreferences file that holds the status; getPrefix returns it with a
     * trailing dot.
     */
    private static final String PREF_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1" + '.' + "PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Written on the main thread by onStartCommand and read on the worker thread by
     * onHandleIntent, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on each EXPAND; onStartCommand and onDestroy cancel whichever expander is current.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcaster;
    /**
     * Replaced on each load or save, so a cancel reaches only the most recent loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * In-memory copy of the last status written by setStatus; broadcastError and
     * broadcastNotLoadedStatus send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1_PlaylistManager() {
        super("Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1_PlaylistManager");
    }

    /**
     * Creates an intent to load a playlist.
     *
     * @param context The caller's context
     * @param filename The filename containing the playlist meta-data
     * @return the intent for loading the playlist
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 turns off the staleness check in loadPlaylist, so a file loaded this way
        // is accepted however old it is.
        Intent intent =
            new Intent(context, Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1_PlaylistManager.class)
                .setAction(ACTION_LOAD)
                .putExtra(EXTRA_FILENAME, filename)
                .putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the load neither failed nor was cancelled and the file's
     * timestamp passes the age check. It returns null in every other case, and the status it sets
     * tells the caller which case applied.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();

                loader.load(this, filename);

                // A cancelled load returns null without changing the status, which stays LOADING.
                // A failed load sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long modified = loader.timestamp;
                    
                    // A negative age means the timestamp lies in the future, and that also counts
                    // as stale.
                    final long age = now - modified;

                    // Example: maxAge 86,400,000 (one day) and a file modified two days ago give
                    // age 172,800,000, which is greater than maxAge, so the result is STALE and
                    // the method returns null.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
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
     * Returns UNKNOWN when nothing has been stored yet. A stored value is always a constant name
     * written by putStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences p =
            c.getSharedPreferences(PREF_PREFIX, Context.MODE_PRIVATE);
        if (p != null && p.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(p.getString(PREF_STATUS, status.name()));
        return status;
    }

    public static String getPrefix() {
        return PREF_PREFIX + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. Otherwise, or when save throws
     * IOException, it sets ERROR_SAVING and broadcasts an error that carries the filename, which
     * may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean savingDone = false;
    
        if (playlist != null && filename != null && !filename.equals("")) {
            setStatus(PlaylistStatus.SAVING);
    
            loader = new Playlist.PlaylistLoader(playlist);
    
            if (loader != null) {
                try {
                    loader.save(this, filename);
    
                    // The SAVED status is stored before the broadcast, so a receiver that calls
                    // readStatus already sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    savingDone = true;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    
        if (!savingDone) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field and the stored preference are both updated, so the current process and readStatus
     * callers see the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void putStatus(String name, PlaylistStatus status) {
        SharedPreferences prefs =
            getSharedPreferences(PREF_PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously on the worker thread, so the status is on disk
                // before any broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * The status name is read from the field, so setStatus has to run before this call for the
     * broadcast to carry the right status.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not marked cancelled, so destroying the service does not cut off a
        // file that is being written.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // The maxAge default of one day applies only when the extra is missing;
            // createLoadIntent always sends 0.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                DateUtils.DAY_IN_MILLIS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // The cancellation check comes first, because a cancelled load also returns
                    // null and would otherwise be reported as not loaded.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        broadcastLoadedStatus(filename, playlist);
                    }
                    else {
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING as set by
                        // loadPlaylist.
                        broadcastNotLoadedStatus(filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                // EXPAND builds on whatever currentPlaylist holds, so a LOAD or setCurrentPlaylist
                // has to come first; if it is null the action ends in ERROR_EXPANDING.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null) {
                    String basePlaylistId = basePlaylist.id;
                    // The caller has to supply all four resource ids, since each one is passed to
                    // getStringArray.
                    int res_files_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int res_titles_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int res_descriptions_id =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int res_track_types_id =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename is null, which passes the empty-string test; savePlaylist
                    // then rejects it and reports ERROR_SAVING.
                    boolean save_playlist =
                        (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    }
                    else if (basePlaylist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            expander =
                                new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);

                            if (expander != null) {
                                String[] files = r.getStringArray(res_files_id);
                                String[] titles = r.getStringArray(res_titles_id);
                                String[] descriptions =
                                    r.getStringArray(res_descriptions_id);
                                String[] trackTypes =
                                    r.getStringArray(res_track_types_id);

                                Playlist.PlaylistExpander playlistExpander = expander;
                                // The expander takes the base playlist's track, title, description
                                // and type sources before it adds the tracks.
                                playlistExpander.trackSource = basePlaylist.trackSource;
                                playlistExpander.titleSource = basePlaylist.titleSource;
                                playlistExpander.descriptionSource = basePlaylist.descriptionSource;
                                playlistExpander.typeSource = basePlaylist.typeSource;
                                playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    if (expander == null || !expander.isCancelled()) {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // Receives the expanded playlist. broadcastExpandedStatus then makes
                            // it currentPlaylist.
                            AudioService.onPlaylistExpanded(playlist);

                            broadcastExpandedStatus(playlist);

                            // Saving runs after the EXPANDED broadcast, so receivers get EXPANDED
                            // first and then SAVING followed by SAVED or ERROR_SAVING.
                            if (save_playlist)
                                savePlaylist(playlist, filename);
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, basePlaylistId);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // The current playlist is saved; if it is null, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);                
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread while onHandleIntent may be busy on the worker thread, which is why
     * CANCEL is handled here rather than by waiting in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastExpandedStatus(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist becomes the shared current playlist before receivers are told.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastLoadedStatus(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // AudioService is told about the playlist before currentPlaylist changes and the
            // broadcast goes out.
            AudioService.onPlaylistLoaded(playlist);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoadedStatus(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Intent actions and extra keys used by the intents and broadcasts above.
     */
    private static final String ACTION_LOAD =
        "com.jalretor.del.ecuador.Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
        "com.jalretor.del.ecuador.Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
        "com.jalretor.del.ecuador.Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
        "com.jalretor.del.ecuador.Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED =
        "com.jalretor.del.ecuador.Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.jalretor.del.ecuador.Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.jalretor.del.ecuador.Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
        "com.jalretor.del.ecuador.Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
        "com.jalretor.del.ecuador.Shoutcastradio_1579210600_9afa4b6ec7_a62f495ed1.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_STATUS =
        "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
        "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME =
        "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
        "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
        "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
}
