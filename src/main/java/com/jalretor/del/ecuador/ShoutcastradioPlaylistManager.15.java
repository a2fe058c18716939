/*
 * Loads, expands and saves playlists one intent at a time on a worker thread. Each step records a
 * status both in a field and in shared preferences, so the static queries can report progress
 * without an instance. A static current playlist links the steps: a successful LOAD sets it,
 * EXPAND reads and replaces it, and SAVE writes it, so LOAD or setCurrentPlaylist must come first.
 * Results go out as local broadcasts, and AudioService is told of new playlists. CANCEL works
 * through volatile flags that onStartCommand sets on the main thread while the worker is busy.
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

public class ShoutcastradioPlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL intent on the main thread and read by the worker; nothing in this class
     * clears it again.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Kept in fields so that onStartCommand and onDestroy can cancel the running loader or
     * expander from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Broadcasts read this field, and the static queries read the copy that setStatus also puts in
     * preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public ShoutcastradioPlaylistManager() {
        super("Shoutcastradio_1578890300_cd42d73142_b30d5920b0_PlaylistManager");
    }

    /**
     * Passes a maximum age of 0, which loadPlaylist treats as accepting a saved playlist of any
     * age; without this extra, onHandleIntent would use one day.
     */
    static Intent buildLoadIntent(Context context, String fileName) {
        Intent loadIntent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.action.LOAD", null, context, ShoutcastradioPlaylistManager.class);
        loadIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        loadIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return loadIntent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, and sets the matching status. If
     * the loader reports failed without throwing, it also returns null with ERROR_LOADING; if it
     * reports cancelled, the status keeps whatever the caller set.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        // A fresh loader is stored in the field before reading, so a CANCEL that arrives during
        // readFile can mark this same loader as cancelled.
        this.loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader currentLoader = this.loader;
        Playlist playlist = null;
        if(currentLoader != null) {
            PlaylistStatus failureStatus;
            try {
                // The time is taken before readFile, and the age is then measured against the
                // loader's timestamp after the read.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.readFile(this, fileName);
                if(!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // Example: with the default maximum of 86,400,000 ms, a timestamp 90,000,000
                    // ms old is STALE, and so is a timestamp in the future, because it gives a
                    // negative age.
                    long age = currentTimeMillis - this.loader.timestamp;
                    // a non-positive maximum age accepts any saved playlist
                    if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.createPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                } else if(this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // A cancelled loader returns null without any status change, so LOADING stays set
                // and onHandleIntent sees the cancel through loader.isCancelled().
                return playlist;
            } catch(FileNotFoundException e) {
                // A missing file gets its own NOT_FOUND status, which the PLAYLIST_NOT_LOADED
                // broadcast carries so receivers can tell it from a read error.
                failureStatus = PlaylistStatus.NOT_FOUND;
            } catch(IOException e) {
                e.printStackTrace();
                failureStatus = PlaylistStatus.ERROR_LOADING;
            }
            this.setStatus(failureStatus);
        }
        return playlist;
    }

    /**
     * Reads the status that putStatus stored and falls back to UNKNOWN if none is saved. valueOf
     * throws IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager", 0);
        if(preferences != null && preferences.contains("STATUS")) {
            savedStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return savedStatus;
    }

    /**
     * This is the same prefix that starts the action and broadcast names used below.
     */
    public static String getPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        ShoutcastradioPlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a loader that wraps it, then reports SAVED and sends
     * PLAYLIST_SAVED. A null playlist, a null or empty file name, or an IOException during the
     * write ends in ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if(playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            // The writer replaces the loader field, and onDestroy does not cancel the loader while
            // the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if(this.loader == null) {
                return;
            }
            try {
                this.loader.writeFile(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                // The return is reached only when writeFile completes normally, so the error path
                // below runs for the rejected-input and IOException cases.
                this.broadcastPlaylistSaved(fileName);
                return;
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Updates the field and the preferences together, which keeps the broadcast extras and the
     * static queries consistent.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.putStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String playlistFileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistFileName);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * commit writes synchronously, so getStatus sees the new value as soon as setStatus returns;
     * if the preferences or editor are null, nothing is stored.
     */
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager", 0);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The reason it sends is this.status, so callers run setStatus first; the file name and
     * playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory("android.intent.category.DEFAULT");
        errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
        if(fileName != null) {
            errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        }

        if(playlistId != null) {
            errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(errorIntent);
    }

    static Playlist getCurrentPlaylist() {
        return ShoutcastradioPlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        boolean result;
        if(getStatus(wrapper) == PlaylistStatus.EXPANDING) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * EXPANDING counts as loading here.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus savedStatus = getStatus(wrapper);
        boolean result;
        if(savedStatus != PlaylistStatus.LOADING && savedStatus != PlaylistStatus.EXPANDING) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * EXPANDING also counts as saving, so isLoading and isSaving are both true during an expand.
     */
    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus savedStatus = getStatus(wrapper);
        boolean result;
        if(savedStatus != PlaylistStatus.SAVING && savedStatus != PlaylistStatus.EXPANDING) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is created here, before any onHandleIntent runs, so every broadcast call can
        // use it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is still pending or running is marked cancelled by setting its state, but
        // not while the status is SAVING, so a write in progress is not cancelled.
        if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            String fileName;
            if("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // A missing extra gives a maximum age of one day (86,400,000 ms), while
                // buildLoadIntent always passes 0.
                long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }

                Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                // Any cancel flag turns the outcome into CANCELLED_LOADING, even if a playlist was
                // read: the service flag, the loader's state, or an expander kept from an earlier
                // EXPAND.
                if(!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                    if(playlist != null) {
                        if(playlist != null) {
                            Intent playlistLoadedBroadcastIntent = new Intent();
                            playlistLoadedBroadcastIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedBroadcastIntent.addCategory("android.intent.category.DEFAULT");
                            // The static playlist is replaced and AudioService is told before the
                            // broadcast, so receivers already see the new playlist.
                            currentPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            playlistLoadedBroadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                            playlistLoadedBroadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(playlistLoadedBroadcastIntent);
                        }
                    } else {
                        // A null result, for example from a stale, missing or unreadable file, is
                        // reported with whatever status loadPlaylist set, such as STALE or
                        // NOT_FOUND.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                }
            } else if("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                // Expanding needs a current playlist; without one the action fails at once with
                // ERROR_EXPANDING.
                if(playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }

                String playlistId = playlist.id;
                // Each extra names a string-array resource; a missing extra gives 0, and
                // getStringArray then throws Resources.NotFoundException.
                int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding;
                // A null file name passes this check, so with the flag set, savePlaylist later
                // rejects it and reports ERROR_SAVING.
                if(!"".equals(fileName) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                    saveAfterExpanding = true;
                } else {
                    saveAfterExpanding = false;
                }

                Playlist uiPlaylist;
                if(this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlist.id);
                    uiPlaylist = null;
                    return;
                } else if(playlist != null) {
                    Resources res = this.getResources();
                    if(res != null) {
                        // The new expander copies the current playlist's id, title and metadata,
                        // then takes tracks from the four parallel arrays before build produces
                        // the expanded playlist.
                        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if(this.expander != null) {
                            String[] fileNames = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander currentExpander = this.expander;
                            currentExpander.description = playlist.description;
                            currentExpander.category = playlist.category;
                            currentExpander.author = playlist.author;
                            currentExpander.imageUrl = playlist.imageUrl;
                            uiPlaylist = currentExpander.addTracks(fileNames, titles, descriptions, trackTypes).build();
                        } else {
                            uiPlaylist = null;
                        }
                    } else {
                        uiPlaylist = null;
                    }
                } else {
                    uiPlaylist = null;
                }

                // Cancellation is checked before the result, so a cancelled expand is reported as
                // CANCELLED_EXPANDING even if build returned a playlist.
                if(this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                } else if(uiPlaylist != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is notified while getCurrentPlaylist still returns the
                    // unexpanded playlist; the replacement happens just below.
                    AudioService.onPlaylistExpanded(uiPlaylist);
                    if(uiPlaylist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = uiPlaylist;
                        expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", uiPlaylist.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }

                    if(saveAfterExpanding) {
                        // The save runs next on the same worker thread, after PLAYLIST_EXPANDED,
                        // and moves the status from SAVING to SAVED or ERROR_SAVING.
                        this.savePlaylist(uiPlaylist, fileName);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
            } else if("com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds, so if none is set, savePlaylist ends in
                // ERROR_SAVING.
                this.savePlaylist(currentPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            } else {
                // cancelling is handled in onStartCommand
                "com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.action.CANCEL".equals(action);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            boolean cancelRequested = "com.jalretor.del.ecuador.Shoutcastradio_1578890300_cd42d73142_b30d5920b0.PlaylistManager.action.CANCEL".equals(action);
            if(cancelRequested) {
                this.cancelled = true;
                if(this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if(this.expander != null) {
                    this.expander.cancel();
                }

                // stopSelf leads to onDestroy, which ends the worker's queue, so intents that are
                // still waiting are not handled.
                this.stopSelf();
            }
        }

        // A CANCEL intent is still passed on and queued, and onHandleIntent does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
