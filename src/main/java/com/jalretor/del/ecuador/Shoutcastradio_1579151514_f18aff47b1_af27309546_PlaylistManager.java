/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * reporting each outcome as a local broadcast and recording progress as a PlaylistStatus. The
 * status is kept both in a volatile field and in private SharedPreferences, so the static helpers
 * can query it from any context without a service instance. LOAD and EXPAND replace the static
 * currentPlaylist and notify AudioService; EXPAND and SAVE work from that playlist, so they need a
 * prior successful LOAD or a call to setCurrentPlaylist. A CANCEL intent is acted on in
 * onStartCommand on the main thread, flagging the running loader or expander, and the worker
 * checks those flags between steps.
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

public class Shoutcastradio_1579151514_f18aff47b1_af27309546_PlaylistManager extends IntentService {
    /**
     * onHandleIntent compares the intent's action against these constants with equals, so an
     * action spelled any other way is ignored.
     */
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * The ERROR broadcast always carries the STATUS extra naming the failure, plus FILENAME or
     * PLAYLIST_ID when they are known.
     */
    private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager.broadcast.ERROR";
    /**
     * Static, so the playlist outlives a single intent and a single service instance; LOAD and
     * EXPAND replace it, and SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing here resets it, so any later LOAD or EXPAND that this instance handles ends as
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on every load and every save; onDestroy and onStartCommand cancel through it by
     * setting its state directly.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError reads it, so each
     * status must be set before its error is broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1579151514_f18aff47b1_af27309546_PlaylistManager() {
        // The name labels the worker thread that IntentService creates.
        super("Shoutcastradio_1579151514_f18aff47b1_af27309546_PlaylistManager");
    }

    /**
     * Sets MAX_AGE_MILLISECS to 0, which turns off the staleness check in loadPlaylist, so a saved
     * playlist of any age is accepted.
     */
    static Intent newLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1579151514_f18aff47b1_af27309546_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null on cancel, failure, staleness or I/O error. Only a cancel leaves the caller's
     * LOADING in place; failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader == null) return playlist;
        try {
            // The clock is read before load runs, so time spent reading the file does not count
            // toward the playlist's age.
            long now = System.currentTimeMillis();
            this.loader.load(this, fileName);
            if (this.loader.isCancelled()) return playlist;
            if (this.loader.hasFailed()) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
            long age = now - this.loader.timestamp;
            // Example: maxAgeMillis 1000 and a timestamp 5000 ms before now give age 5000, which
            // is over 1000, so the result is STALE; a timestamp later than now gives a negative
            // age and is also STALE; a maxAgeMillis of 0 or less skips this check.
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                this.setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            // Only a load that passed every check reaches FRESH and yields a playlist.
            playlist = this.loader.getPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
            return playlist;
        }
        catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE; saveStatus uses the same preferences name, which is what ties
        // these static queries to the service's writes.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager", 0);
        if (sharedPreferences == null) return playlistStatus;
        // With no STATUS written yet the answer is UNKNOWN; a stored name that is not a
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        if (!sharedPreferences.contains("STATUS")) return playlistStatus;
        String value = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        return PlaylistStatus.valueOf(value);
    }

    public static String getPrefix() {
        // The preferences name plus a dot, which is also how every action and broadcast constant
        // above begins.
        return "com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager" + ".";
    }

    /**
     * Lets other code install the playlist that a later SAVE or EXPAND works on, without going
     * through LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist, as with a SAVE before any playlist is set, or a null or empty name
        // fails at once with ERROR_SAVING and an error broadcast, and the loader is left
        // untouched.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }
        // SAVING is persisted before writing; it also makes onDestroy leave this loader alone, so
        // a save is not cut off partway.
        this.setStatus(PlaylistStatus.SAVING);
        // The loader is swapped for one wrapping the playlist to write, so after a save this field
        // no longer refers to the last load.
        this.loader = new Playlist.PlaylistLoader(playlist);
        {
            try {
                if (this.loader == null) return;
                this.loader.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastManager.sendBroadcast(new Intent().setAction(BROADCAST_PLAYLIST_SAVED).addCategory("android.intent.category.DEFAULT").putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName));
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when save threw an IOException.
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    private void setStatus(PlaylistStatus playlistStatus) {
        // Every status change in the class goes through here, so the static queries and
        // broadcastError see the same value.
        this.status = playlistStatus;
        this.saveStatus("STATUS", playlistStatus);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579151514_f18aff47b1_af27309546.PlaylistManager", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so the new status is stored before the caller's
                // next step or broadcast.
                editor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        // Receivers tell failures apart by this extra, for example CANCELLED_LOADING versus
        // ERROR_SAVING.
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Shoutcastradio_1579151514_f18aff47b1_af27309546_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        // Like isExpanding and isSavingOrExpanding, this reads the persisted status, so a caller
        // needs only a context and not the service instance.
        PlaylistStatus playlistStatus = Shoutcastradio_1579151514_f18aff47b1_af27309546_PlaylistManager.getStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.LOADING) return true;
        if (playlistStatus == PlaylistStatus.EXPANDING) return true;
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = Shoutcastradio_1579151514_f18aff47b1_af27309546_PlaylistManager.getStatus(contextWrapper);
        if (playlistStatus == PlaylistStatus.SAVING) return true;
        if (playlistStatus == PlaylistStatus.EXPANDING) return true;
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onHandleIntent runs only after onCreate, so this is set before any intent is handled;
        // every broadcast depends on it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running or pending loader is cancelled unless a save is in progress, which lets a save
        // finish writing; a running or pending expander is always cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole load,
            // even when the file name then turns out to be empty.
            this.setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            // A missing extra falls back to 86400000 ms; intents from newLoadIntent always carry
            // 0, which disables the age limit.
            long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
            if (fileName == null || "".equals(fileName)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(fileName, null);
                return;
            }
            Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
            // Cancellation takes priority over any result: the flag from onStartCommand, a
            // cancelled loader or a cancelled expander each turn the load into CANCELLED_LOADING
            // and discard whatever playlist was read.
            if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(fileName, null);
                return;
            } else {
                if (playlist == null) {
                    // The STATUS extra carries what loadPlaylist recorded, such as NOT_FOUND,
                    // STALE or ERROR_LOADING.
                    this.broadcastManager.sendBroadcast(new Intent().setAction(BROADCAST_PLAYLIST_NOT_LOADED).addCategory("android.intent.category.DEFAULT").putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name()).putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName));
                    return;
                }
                if (playlist == null) return;
                // AudioService is told first, then currentPlaylist is replaced, then
                // PLAYLIST_LOADED goes out with the file name and the playlist id.
                AudioService.onPlaylistLoaded(playlist);
                currentPlaylist = playlist;
                this.broadcastManager.sendBroadcast(new Intent().setAction(BROADCAST_PLAYLIST_LOADED).addCategory("android.intent.category.DEFAULT").putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName).putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id));
                return;
            }
        }
        if (ACTION_EXPAND.equals(action)) {
            // EXPANDING is persisted even when there is no playlist to expand; that case ends
            // below as ERROR_EXPANDING with neither file name nor id.
            this.setStatus(PlaylistStatus.EXPANDING);
            if (currentPlaylist != null) {
                Resources resources;
                String playlistId = currentPlaylist.id;
                // Each resource id defaults to 0 when its extra is absent.
                int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                boolean hasFileName = !"".equals(fileName);
                boolean saveAfterExpanding = intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expanded = null;
                // An empty file name rules out saving after the expansion.
                if (!hasFileName) {
                    saveAfterExpanding = false;
                }
                // A cancel that arrived before this point stops the expansion before any resource
                // arrays are read.
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, currentPlaylist.id);
                    return;
                } else {
                    if (currentPlaylist != null && (resources = this.getResources()) != null) {
                        // The expander starts from the current playlist's id and title, and then
                        // takes its description, category, author and image too.
                        this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            playlistExpander.description = currentPlaylist.description;
                            playlistExpander.category = currentPlaylist.category;
                            playlistExpander.author = currentPlaylist.author;
                            playlistExpander.imageUri = currentPlaylist.imageUri;
                            expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel from onStartCommand during the build discards the result and reports
                // CANCELLED_EXPANDING with the old playlist's id.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if (expanded != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // This call receives the expanded playlist; currentPlaylist is replaced only on
                    // the next lines.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        currentPlaylist = expanded;
                        this.broadcastManager.sendBroadcast(new Intent().setAction(BROADCAST_PLAYLIST_EXPANDED).addCategory("android.intent.category.DEFAULT").putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expanded.id));
                    }
                    // Example: SAVE_AFTER_EXPANDING true with an empty name leaves shouldSave
                    // false, so the status stays EXPANDED; with a non-empty name savePlaylist
                    // runs, and the final persisted status becomes SAVED or ERROR_SAVING.
                    boolean shouldSave = false;
                    if (expanded != null) {
                        shouldSave = false;
                        if (hasFileName) {
                            shouldSave = false;
                            if (saveAfterExpanding) {
                                shouldSave = true;
                            }
                        }
                    }
                    if (shouldSave) {
                        this.savePlaylist(expanded, fileName);
                    }
                } else {
                    // Reached when no playlist was built, for instance when getResources returned
                    // null; the error carries the playlist id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
                return;
            }
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, null);
            return;
        }
        if (ACTION_SAVE.equals(action)) {
            String saveFileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            // SAVING is persisted here and again inside savePlaylist; if savePlaylist's input
            // check fails, it becomes ERROR_SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            // The static currentPlaylist is what gets saved, so a SAVE before any LOAD, EXPAND or
            // setCurrentPlaylist ends in ERROR_SAVING.
            this.savePlaylist(currentPlaylist, saveFileName);
            return;
        }
        // CANCEL was already acted on in onStartCommand before it was queued, so nothing is left
        // to do for it here; unknown actions are ignored as well.
        if (!ACTION_CANCEL.equals(action)) return;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy with an earlier intent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf asks the service to stop, which leads to onDestroy repeating the loader and
            // expander cancellation.
            this.stopSelf();
        }
        // The CANCEL intent still goes to super, which queues it for onHandleIntent like any other
        // intent.
        return super.onStartCommand(intent, flags, startId);
    }

}
