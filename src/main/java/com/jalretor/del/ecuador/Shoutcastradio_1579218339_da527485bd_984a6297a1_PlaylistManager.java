/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast. onHandleIntent dispatches on
 * the action: LOAD goes through loadPlaylist, EXPAND builds a new playlist from the static
 * currentPlaylist plus four string-array resources, and SAVE goes through savePlaylist. Every step
 * records a PlaylistStatus through setStatus, which mirrors it into SharedPreferences so the
 * static readStatus helpers can report progress from any context. Cancellation comes in through
 * onStartCommand on the main thread, which flips volatile state that the worker checks after each
 * long step.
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

public class Shoutcastradio_1579218339_da527485bd_984a6297a1_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared across service instances and with
     * getCurrentPlaylist/setCurrentPlaylist; EXPAND reads it as input, SAVE writes it out, and
     * successful LOAD or EXPAND replace it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class sets it back to false, so it lasts for the life of this instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Both are volatile because onStartCommand and onDestroy reach into them from the main thread
     * to cancel work the worker thread is doing.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * In-memory copy of the status; setStatus keeps it and the stored preference in step, and
     * broadcastError reads it to say which failure happened.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1579218339_da527485bd_984a6297a1_PlaylistManager() {
        super("Shoutcastradio_1579218339_da527485bd_984a6297a1_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service; passing a max age of 0 makes loadPlaylist
     * skip the staleness check, whereas a LOAD intent without the extra gets the one-day default
     * in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent;
        (intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1579218339_da527485bd_984a6297a1_PlaylistManager.class))
                .putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the loader reports cancel or error, when the file is stale, or when an
     * exception is thrown. In the cancel case the status stays as it was, normally LOADING; in the
     * error case it becomes ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        this.playlistStore = new Playlist.PlaylistLoader();
        if (this.playlistStore != null) {
            PlaylistStatus errorStatus;
            try {
                // The current time is taken before the load, so the age compares the stored
                // timestamp with when the request started.
                long now = System.currentTimeMillis();
                this.playlistStore.load(this, fileName);
                if (this.playlistStore.isCancelled() || this.playlistStore.hasFailed()) {
                    if (this.playlistStore.hasFailed()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // a non-positive max age disables the staleness check
                long age = now - this.playlistStore.timestamp;
                // Example: maxAgeMillis 86400000 and a timestamp 90000000 ms before now gives age
                // 90000000, which exceeds the limit, so the result is STALE; a timestamp in the
                // future gives a negative age and is also STALE.
                if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                // Reached only after a load that neither failed nor was cancelled and passed the
                // age check.
                playlist = this.playlistStore.getPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                return playlist;
            } catch (FileNotFoundException e) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }

            // Both exception paths join here, so the status is set once and the method returns
            // null.
            this.setStatus(errorStatus);
        }

        return playlist;
    }

    /**
     * Reads the same preferences file and "STATUS" key that saveStatusPref writes, giving UNKNOWN
     * when the key is absent; a stored string that is not a PlaylistStatus constant name makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager", 0);
        return prefs != null && prefs.contains("STATUS")
                ? PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : status;
    }

    /**
     * Every action and broadcast string in this class begins with this prefix, followed by
     * "action." or "broadcast.".
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist that later EXPAND and SAVE requests operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name goes straight to ERROR_SAVING plus an error
     * broadcast; an IOException from save prints its trace and ends the same way. Only a completed
     * save sets SAVED and sends PLAYLIST_SAVED. The new loader is stored in playlistStore, so a
     * cancel can reach it.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistStore = new Playlist.PlaylistLoader(playlist);
            if (this.playlistStore != null) {
                try {
                    this.playlistStore.save(this, fileName);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastPlaylistSaved(fileName);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Every status change goes through here, so the field and the stored preference never disagree
     * once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.saveStatusPref("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent;
        (intent = new Intent()).setAction("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        this.broadcaster.sendBroadcast(intent);
    }

    private void saveStatusPref(String key, PlaylistStatus value) {
        SharedPreferences prefs;
        if ((prefs = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager", 0)) != null) {
            SharedPreferences.Editor editor;
            if ((editor = prefs.edit()) != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before setStatus
                // returns and readStatus elsewhere sees it.
                editor.commit();
            }
        }

    }

    /**
     * Always includes the current status name; the file name and playlist id are added only when
     * non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent;
        (intent = new Intent()).setAction("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        }

        if (playlistId != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus current = readStatus(wrapper);
        // EXPANDING also counts as loading here.
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus current = readStatus(wrapper);
        // EXPANDING also counts as saving here.
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, so every broadcast helper can rely on it being
        // set.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is marked cancelled only while it is loading or saving and the status is not
        // SAVING; during SAVING it is left alone.
        if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isLoading() || this.playlistStore.isSaving())) {
            this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.playlistExpander != null && (this.playlistExpander.isRunning() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action;
            // LOAD: the status becomes LOADING before anything else; a null or empty file name
            // skips the load and ends with ERROR_LOADING and an error broadcast.
            if ("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.action.LOAD".equals(action = intent.getAction())) {
                this.setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // When the extra is missing, the maximum age defaults to 86400000 ms, which is 24
                // × 60 × 60 × 1000, one day.
                long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist loaded;
                if (fileName != null && !"".equals(fileName)) {
                    loaded = this.loadPlaylist(fileName, maxAgeMillis);
                    // Any of the three cancel signals wins over the load result: the status
                    // becomes CANCELLED_LOADING, replacing whatever loadPlaylist set, and an error
                    // broadcast is sent instead of a loaded or not-loaded one.
                    if (this.cancelled || this.playlistStore != null && this.playlistStore.isCancelled() || this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                        return;
                    }

                    if (loaded != null) {
                        if (loaded != null) {
                            Intent loadedIntent;
                            (loadedIntent = new Intent()).setAction("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // AudioService is told about the playlist before the
                            // PLAYLIST_LOADED broadcast is sent.
                            AudioService.onPlaylistLoaded(loaded);
                            // The shared playlist is replaced before the broadcast, so a receiver
                            // that calls getCurrentPlaylist sees the new one.
                            currentPlaylist = loaded;
                            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                            this.broadcaster.sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent;
                        (notLoadedIntent = new Intent()).setAction("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        // At this point the status is STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                        this.broadcaster.sendBroadcast(notLoadedIntent);
                    }
                    return;
                }

                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(fileName, null);
                return;
            }

            // EXPAND works on the current shared playlist; if there is none, it ends with
            // ERROR_EXPANDING and an error broadcast carrying neither file name nor id.
            if ("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist;
                if ((playlist = currentPlaylist) != null) {
                    String playlistId = playlist.id;
                    Playlist expanded = null;
                    // Each of the four resource ids defaults to 0 when its extra is missing, and
                    // that value names no resource, so getStringArray would throw
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    // Needs the flag and a file name that is not empty; a null file name still
                    // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    String[] titles;
                    String[] descriptions;
                    String[] trackTypes;
                    String[] files;
                    // A cancel that arrived before this point stops the work before any resources
                    // are read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        return;
                    } else {
                        Resources resources;
                        if (playlist != null && (resources = this.getResources()) != null) {
                            this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.playlistExpander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                // The expander is built from only the id and title, so the url and
                                // the remaining metadata are copied from the current playlist.
                                this.playlistExpander.url = playlist.url;
                                this.playlistExpander.title = playlist.title;
                                this.playlistExpander.description = playlist.description;
                                this.playlistExpander.type = playlist.type;
                                this.playlistExpander.source = playlist.source;
                                // The four arrays are passed in the order they were read: files,
                                // titles, descriptions, track types.
                                expanded = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during the build takes priority, so a playlist that was built
                    // anyway is dropped and currentPlaylist stays as it was.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }

                    if (expanded != null) {
                        // On success, AudioService is told first, then the shared playlist is
                        // swapped and PLAYLIST_EXPANDED sent; an optional save follows, so the
                        // final stored status is SAVED or ERROR_SAVING.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. currentPlaylist is switched
                        // to it just below.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent expandedIntent;
                            (expandedIntent = new Intent()).setAction("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = expanded;
                            expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            this.broadcaster.sendBroadcast(expandedIntent);
                        }

                        if (saveAfterExpanding) {
                            this.savePlaylist(expanded, fileName);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }

                    return;
                }

                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }

            if ("com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again itself; a null currentPlaylist ends in
                // ERROR_SAVING with an error broadcast.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(currentPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
                return;
            }

            "com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.action.CANCEL".equals(action);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while the worker may be inside onHandleIntent; it sets the flag
        // and cancels the live loader and expander directly, so the worker's checks see it, and
        // then asks the service to stop.
        if (intent != null && "com.jalretor.del.ecuador.Shoutcastradio_1579218339_da527485bd_984a6297a1.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistStore != null) {
                this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }

            this.stopSelf();
        }

        // The superclass also queues this intent, so a CANCEL reaches onHandleIntent too, where no
        // branch acts on it.
        return super.onStartCommand(intent, flags, startId);
    }
}
