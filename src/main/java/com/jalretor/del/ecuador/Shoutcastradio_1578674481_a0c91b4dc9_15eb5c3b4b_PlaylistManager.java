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

public class Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCachedPlaylist and setCachedPlaylist.
     */
    private static Playlist cachedPlaylist = null;
    // instances of the IntentService are mutually exclusive, but this needs to be volatile in case the playlist is
    // cancelled from an onStartCommand.
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast copy
     * its name into the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on each load or save; onStartCommand and onDestroy read it on the main thread to
     * cancel it while the worker thread is still using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b_PlaylistManager() {
        super("Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b_PlaylistManager");
    }

    /**
     * Sets the max age to 0, which turns off the staleness check in loadPlaylist, so a file of any
     * age loads as FRESH.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is not found or hits an IO error.
     * On the cancelled path the status is left unchanged; on the failed path it is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        PlaylistStatus status;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // The time is taken before loading, so the age is measured against the moment the load
            // started.
            long mills = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.isCancelled() || loader.hasFailed()) {
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            long age = mills - loader.timestamp;
            // A max age of 0 or less skips the check. Otherwise a timestamp in the future
            // (negative age) also counts as stale. With the default of 86400000 ms (24 h), a file
            // saved 48 h earlier has age 172800000, which is greater than the limit, so it is
            // reported as STALE.
            if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            return playlist;
        } catch (FileNotFoundException e) {
            // The local status shadows the field; setStatus below copies it into the field and the
            // preferences.
            status = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
        }
        setStatus(status);
        return playlist;
    }

    /**
     * Reads the status that putStatus persisted, so it works without a running service. It returns
     * UNKNOWN when nothing has been stored yet. The stored string is passed to valueOf, so it must
     * be a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b.PlaylistManager", 0);
        return prefs != null && prefs.contains("STATUS") ? PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : status;
    }

    /**
     * True only while a LOAD or EXPAND is in progress, because the service sets LOADING or
     * EXPANDING first and leaves that state when the action ends.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCachedPlaylist() {
        return cachedPlaylist;
    }

    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b" + ".PlaylistManager.";
    }

    static void setCachedPlaylist(Playlist playlist) {
        cachedPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the save and goes straight to
        // ERROR_SAVING and an error broadcast. An IOException reaches the same point.
        if (!(playlist == null || filename == null || "".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the persisted value in step. Every call to broadcastError follows a
     * setStatus call, so the STATUS extra it sends names the outcome just set.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578674481_a0c91b4dc9_15eb5c3b4b.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(name, status.name());
                // commit writes synchronously, so a readStatus right after this call already sees
                // the new value.
                prefsEditor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any broadcast; the service runs onCreate before onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags a loader that is still loading or saving as cancelled, but not while the status is
        // SAVING, so an ongoing save is allowed to finish.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || !(this.loader.isLoading() || this.loader.isSaving()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Cancels the expander only if it is running or pending.
        if (!(this.expander == null || !(this.expander.isRunning() || this.expander.isPending()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Playlist playlist;
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                // LOADING is persisted before the filename is checked, so isLoadingOrExpanding
                // reports true for the whole action.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // The fallback of 86400000 ms (24 h) applies only when the intent has no max-age
                // extra; createLoadIntent always sets it to 0.
                long maxAgeMilliSecs = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAgeMilliSecs);
                // Cancellation takes priority over any result. A playlist that loaded while CANCEL
                // arrived is dropped and reported as CANCELLED_LOADING.
                if (cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    // Tells the receiver why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                    notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                } else if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // AudioService is told about the new playlist before the cache is replaced and
                    // the loaded broadcast is sent.
                    AudioService.onPlaylistLoaded(playlist);
                    cachedPlaylist = playlist;
                    loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                    loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                    return;
                } else {
                    return;
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only on the cached playlist; with nothing cached it ends in
                // ERROR_EXPANDING without a filename or id.
                Playlist sourcePlaylist = cachedPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = sourcePlaylist.id;
                // A resource id that is missing defaults to 0.
                int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // True only when the SAVE_AFTER_EXPANDING extra is true and the filename is not
                // the empty string.
                boolean saveAfterExpanding = !("".equals(filename) || !intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                if (cancelled) {
                    playlist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else {
                    playlist = null;
                    Resources resources = getResources();
                    if (resources != null) {
                        // The new expander keeps the source playlist's id and title, and the
                        // fields set below copy creator, annotation, info and image. The four
                        // arrays are added as parallel track data, and build creates the new
                        // playlist.
                        this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            playlistExpander.creator = sourcePlaylist.creator;
                            playlistExpander.annotation = sourcePlaylist.annotation;
                            playlistExpander.info = sourcePlaylist.info;
                            playlistExpander.image = sourcePlaylist.image;
                            playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A CANCEL that arrives during expansion discards the built playlist. The id
                // captured before expansion is used in the broadcast.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        // The expanded playlist replaces the cache, so a later SAVE or EXPAND uses
                        // it.
                        cachedPlaylist = playlist;
                        expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                    if (saveAfterExpanding) {
                        // Saving changes the status from EXPANDED through SAVING to SAVED or
                        // ERROR_SAVING.
                        savePlaylist(playlist, filename);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                return;
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is cached at this point; a null cache ends in ERROR_SAVING.
                savePlaylist(cachedPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
                return;
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so it can reach a load or
            // expansion already running on the worker. The intent is still passed to super, and
            // onHandleIntent then ignores it.
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The filename and playlist id extras are added only when they are non-null, so a receiver has
     * to check whether they are present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
