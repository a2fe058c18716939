/*
 * IntentService that loads a playlist from a file, expands the shared playlist with tracks from
 * string-array resources and saves it to a file, reporting each result through
 * LocalBroadcastManager intents. onHandleIntent runs LOAD, EXPAND and SAVE requests one at a time
 * on the worker thread. onStartCommand handles CANCEL on the main thread by setting a flag and
 * cancelling the current loader or expander. The current phase is kept in the status field and
 * mirrored to SharedPreferences under STATUS, so the static isLoading, isExpanding and isSaving
 * helpers can read it from any ContextWrapper. A loaded or expanded playlist is stored in the
 * static sharedPlaylist, which EXPAND and SAVE take as input.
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

public class Shoutcastradio_1578583163_9621385725_9b3b009be0_PlaylistManager
extends IntentService
{
    /**
     * Static, so it is shared across service instances in the process. It is set after a
     * successful load or expand and read by EXPAND and SAVE.
     */
    private static Playlist sharedPlaylist;
    /**
     * Written by a CANCEL on the main thread and read on the worker thread, hence volatile.
     * Nothing in this class resets it, so it stays set for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * The expander of the latest EXPAND. It is kept after the job ends, so a cancel, onDestroy or
     * the LOAD cancel check can still inspect it.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * The loader of the latest load or save, replaced by each one and kept afterwards so a cancel
     * or onDestroy can stop it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * In-memory copy of the latest status; setStatus keeps it in step with the persisted
     * preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Created in onCreate, and every broadcast goes through it, so the broadcasting methods rely
     * on onCreate having run.
     */
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1578583163_9621385725_9b3b009be0_PlaylistManager() {
        super("Shoutcastradio_1578583163_9621385725_9b3b009be0_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service. MAX_AGE_MILLISECS is set to 0, which
     * loadPlaylist treats as no age limit; without that extra, onHandleIntent would use 86400000
     * ms.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.action.LOAD",null,context, Shoutcastradio_1578583163_9621385725_9b3b009be0_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null on cancel, failure, staleness, a missing file or an I/O error. After a cancel
     * the status is left unchanged, still LOADING when called from onHandleIntent; a failure sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String file, long maxAgeMillis) {
        long now;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                now = System.currentTimeMillis();
                this.loader.load(this, file);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    if (this.loader.hasFailed()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Age runs from the loader's timestamp to the moment just before the load began.
                // With maxAgeMillis 86400000, a timestamp 3600000 ms old gives FRESH. One 90000000
                // ms old gives STALE and null, and so does a timestamp in the future, because its
                // age is negative.
                long age = now - this.loader.timestamp;
                if (maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis) {
                    Playlist playlist = this.loader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    return playlist;
                }
                this.setStatus(PlaylistStatus.STALE);
            }
            catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Reads the status that saveStatus persisted in the private preference file, or returns
     * UNKNOWN when no STATUS key exists. valueOf throws IllegalArgumentException if the stored
     * string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPrefsName() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.";
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an ERROR
     * broadcast. Otherwise the status goes to SAVING, then to SAVED with a PLAYLIST_SAVED
     * broadcast, or to ERROR_SAVING with an ERROR broadcast if save throws IOException. The new
     * loader replaces any loader kept from a load, and onDestroy leaves the loader alone while the
     * status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }
        this.setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the in-memory value and the persisted STATUS
     * preference agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the calling thread, so the preference is updated before the
     * caller sends its next broadcast.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra carries whatever status the caller has already set, so setStatus must run
     * first. The filename and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return Shoutcastradio_1578583163_9621385725_9b3b009be0_PlaylistManager.readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = Shoutcastradio_1578583163_9621385725_9b3b009be0_PlaylistManager.readStatus(wrapper);
        // EXPANDING counts as loading as well as LOADING.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = Shoutcastradio_1578583163_9621385725_9b3b009be0_PlaylistManager.readStatus(wrapper);
        // EXPANDING also counts as saving, so during an expand both isLoading and isSaving return
        // true.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels a loader that is still running or pending, unless the status is SAVING. A running or
     * pending expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && (this.loader != null && (this.loader.isRunning() || this.loader.isPending()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order. Each branch
     * sets a starting status before doing any work, then reports the outcome. LOAD ends in
     * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR. EXPAND ends in PLAYLIST_EXPANDED or ERROR,
     * and after PLAYLIST_EXPANDED it may add the save broadcast. SAVE ends in PLAYLIST_SAVED or
     * ERROR.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String file = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // Defaults to one day (86400000 ms) when the extra is absent; createLoadIntent
                // always sends 0, meaning no limit.
                long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (file == null || "".equals(file)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(file, null);
                    return;
                }
                Playlist playlist = this.loadPlaylist(file, maxAgeMillis);
                // Checked after loading, so a cancel that arrives during the load wins over the
                // result, even when a playlist came back. The expander test looks at any expander
                // kept from an earlier EXPAND on this instance.
                if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(file, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // AudioService is told before PLAYLIST_LOADED is broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                        Shoutcastradio_1578583163_9621385725_9b3b009be0_PlaylistManager.setSharedPlaylist(playlist);
                        loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", file);
                        loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    }
                    return;
                }
                // Reached when loadPlaylist returned null without a cancel. The STATUS extra tells
                // receivers why, for example STALE, NOT_FOUND or ERROR_LOADING.
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
                notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", file);
                this.broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            }
            if ("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist playlist = null;
                this.setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever playlist is in sharedPlaylist; with none there, it
                // fails with ERROR_EXPANDING and an ERROR broadcast that has no extras besides
                // STATUS.
                Playlist originalPlaylist = getSharedPlaylist();
                if (originalPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                String playlistId = originalPlaylist.id;
                // A missing resource id defaults to 0, and getStringArray throws
                // Resources.NotFoundException for it, which this method does not catch.
                int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int typesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // An empty filename turns saving off. A null filename does not, and savePlaylist
                // then fails with ERROR_SAVING.
                boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Resources resources = null;
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, originalPlaylist.id);
                    return;
                } else if (originalPlaylist != null && (resources = this.getResources()) != null) {
                    // The new expander takes the id and title through its constructor and the
                    // description, image name, category and author through fields. It then gets
                    // the four parallel resource arrays as tracks.
                    this.expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                    if (this.expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] types = resources.getStringArray(typesResId);
                        this.expander.description = originalPlaylist.description;
                        this.expander.imageName = originalPlaylist.imageName;
                        this.expander.category = originalPlaylist.category;
                        this.expander.author = originalPlaylist.author;
                        playlist = this.expander.addTracks(files, titles, descriptions, types).build();
                    }
                }
                // A cancel that arrives during addTracks or build shows up here. It is reported as
                // CANCELLED_EXPANDING with the original playlist id.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                this.setStatus(PlaylistStatus.EXPANDED);
                // AudioService, the shared field and the broadcast all carry the expanded playlist.
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    Shoutcastradio_1578583163_9621385725_9b3b009be0_PlaylistManager.setSharedPlaylist(playlist);
                    expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    this.broadcastManager.sendBroadcast(expandedIntent);
                }
                // The save starts only after PLAYLIST_EXPANDED has been sent, so the status moves
                // on from EXPANDED to SAVING right after that broadcast.
                if (saveAfterExpanding) {
                    this.savePlaylist(playlist, filename);
                }
                return;
            }
            if ("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever playlist is in sharedPlaylist at that moment. A null
                // playlist or a missing filename ends in ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Shoutcastradio_1578583163_9621385725_9b3b009be0_PlaylistManager.getSharedPlaylist(), intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
                return;
            }
            if ("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, so a CANCEL takes effect while a job is
     * still running on the worker thread rather than waiting its turn. Every intent, CANCEL
     * included, is still passed to super, which queues it for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.jalretor.del.ecuador.Shoutcastradio_1578583163_9621385725_9b3b009be0.PlaylistManager.action.CANCEL".equals(action)) {
                // Set first, so a running LOAD reports CANCELLED_LOADING and an EXPAND that has
                // not reached its cancel check yet reports CANCELLED_EXPANDING.
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy, where a running
                // or pending loader or expander is cancelled.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId); 
    }
}
