/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a saved playlist and checks its
 * age, EXPAND builds a fuller playlist from the current one plus string arrays in the app
 * resources, and SAVE writes the current playlist out. Each step records a status both in a field
 * and in shared preferences, so the static status queries can read it from any component. Outcomes
 * go out as local broadcasts, and the last loaded or expanded playlist sits in a static field that
 * EXPAND and SAVE read, so those need a prior LOAD or setCurrentPlaylist. CANCEL is acted on in
 * onStartCommand, on the main thread, while queued work runs.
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

public class Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611_PlaylistManager extends IntentService {
    /**
     * Shared by every instance of the service. It is set by a successful LOAD or EXPAND and by
     * setCurrentPlaylist, and it is the input of EXPAND and SAVE.
     */
    private static Playlist lastPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy, on the main thread, mark it cancelled while
     * the worker thread may be using it. loadPlaylist and a valid save each replace it with a new
     * loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * The last status given to setStatus. broadcastError and the not-loaded broadcast send its
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by CANCEL and never cleared, so any LOAD or EXPAND this instance handles afterwards
     * ends as cancelled.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611_PlaylistManager() {
        super("Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness test in loadPlaylist, which applies only to positive
     * ages. A load from this intent therefore accepts a playlist of any age.
     */
    static Intent createLoadIntent(Context context, String playlistName) {
        Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistName);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the read was neither cancelled nor failed and the age test
     * passed, and sets the matching status. Every other path returns null.
     */
    private Playlist loadPlaylist(String playlistName, long maxAgeMilliSecs) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist loaded = null;
        if (this.loader != null) {
            try {
                // Taken before the read, so time spent reading does not add to the age. For
                // example, with a max age of 86400000 and a timestamp 1000 ms after now, diff is
                // -1000 and the playlist is STALE.
                long now = System.currentTimeMillis();
                this.loader.load(this, playlistName);
                // A cancelled read returns null and leaves the status at LOADING; a failed one
                // sets ERROR_LOADING.
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    long diff = now - this.loader.timestamp;
                    // A positive max age rejects playlists older than it or dated in the future
                    if (maxAgeMilliSecs > 0L && (diff < 0L || diff > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loaded = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fne) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loaded;
    }

    /**
     * Reads the copy that storeStatus keeps in the same preferences file, so it works from any
     * ContextWrapper of the app, even without the service. With no entry it gives UNKNOWN. A
     * stored string that is not a constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }

        return status;
    }

    /**
     * The common start of this service's action and broadcast names. Appending broadcast.ERROR,
     * for instance, gives the action that broadcastError sends.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty name, fails at once with ERROR_SAVING and an error
     * broadcast, and no loader is created. Otherwise the status moves from SAVING to SAVED with a
     * PLAYLIST_SAVED broadcast, or to ERROR_SAVING when the write throws.
     */
    private void savePlaylist(Playlist playlistToSave, String playlistName) {
        if (playlistToSave == null || playlistName == null || "".equals(playlistName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistName, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // While the status is SAVING, onDestroy leaves this loader alone, though a CANCEL still
        // marks it cancelled.
        this.loader = new Playlist.PlaylistLoader(playlistToSave);
        if (this.loader == null) {
            return;
        }

        try {
            this.loader.save(this, playlistName);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(playlistName);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistName, null);
        }

    }

    /**
     * The stored copy is written with commit, which blocks until written, so the static status
     * queries see the new value before the next step runs.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String playlistName) {
        Intent successIntent = new Intent();
        successIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.broadcast.PLAYLIST_SAVED");
        successIntent.addCategory("android.intent.category.DEFAULT");
        successIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistName);
        this.broadcastManager.sendBroadcast(successIntent);
    }

    private void storeStatus(String id, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(id, status.name());
                editor.commit();
            }

        }
    }

    /**
     * The intent carries the current status name, so every caller sets the error status first.
     * Either id is left out when it is null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent erroredIntent = new Intent();
        erroredIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.broadcast.ERROR");
        erroredIntent.addCategory("android.intent.category.DEFAULT");
        erroredIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            erroredIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        }

        if (playlistId != null) {
            erroredIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(erroredIntent);
    }

    static Playlist getCurrentPlaylist() {
        return lastPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here as well.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancels the loader only when it is pending or running and no save is under way. A
        // pending or running expander is cancelled either way.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();
        if ("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            // Intents built by createLoadIntent carry 0 here, so only intents built elsewhere fall
            // back to the 86400000 ms default.
            long maxAgeMilliSecs = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            if (fileName != null && !"".equals(fileName)) {
                Playlist acquired = loadPlaylist(fileName, maxAgeMilliSecs);
                // Any of three signals marks the load cancelled: the service flag, the loader's
                // state, or the expander's state. The expander may be left over from an earlier
                // EXPAND on this instance. A cancelled load gives CANCELLED_LOADING and an error
                // broadcast instead of a result.
                if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                    if (acquired != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Stored before AudioService is told and before the broadcast, so
                        // getCurrentPlaylist already returns it when receivers run.
                        lastPlaylist = acquired;
                        AudioService.onPlaylistLoaded(acquired);
                        loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", acquired.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                    return;
                }

                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }

            // A null or empty file name skips the read and ends with ERROR_LOADING.
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(fileName, null);
        } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Expansion starts from the current playlist, so a LOAD or setCurrentPlaylist must
            // come first. Without one it ends with ERROR_EXPANDING.
            Playlist playlistToExpand = lastPlaylist;
            String playlistId;
            Playlist expanded;
            if (playlistToExpand == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            playlistId = playlistToExpand.id;
            int fileResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
            int titleResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int typeResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            String playlistName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            // Saving afterwards needs the flag and a name that is not empty. A missing name still
            // passes here, and savePlaylist then sets ERROR_SAVING.
            boolean saveAfterExpandingNeeded = !"".equals(playlistName) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            // A CANCEL handled before this point ends the work with CANCELLED_EXPANDING before any
            // resources are read.
            if (this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistToExpand.id);
                expanded = null;
                return;
            } else if (playlistToExpand != null) {
                Resources resources = this.getResources();
                if (resources == null) {
                    expanded = null;
                } else {
                    // The expander copies type, title, image URL, description and author from the
                    // current playlist. It adds tracks from the four string arrays named by
                    // resource ids in the intent. A null Resources leaves expanded null and gives
                    // ERROR_EXPANDING.
                    this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                    if (this.expander != null) {
                        String[] fileNames = resources.getStringArray(fileResId);
                        String[] titles = resources.getStringArray(titleResId);
                        String[] descriptions = resources.getStringArray(descResId);
                        String[] getTrackType = resources.getStringArray(typeResId);
                        this.expander.type = playlistToExpand.type;
                        this.expander.title = playlistToExpand.title;
                        this.expander.imageUrl = playlistToExpand.imageUrl;
                        this.expander.description = playlistToExpand.description;
                        this.expander.author = playlistToExpand.author;
                        expanded = this.expander.addTracks(fileNames, titles, descriptions, getTrackType).build();
                    } else {
                        expanded = null;
                    }
                }
            } else {
                expanded = null;
            }

            // Cancellation is checked after build, so a CANCEL that arrives during expansion
            // discards a built playlist and reports CANCELLED_EXPANDING.
            if (this.expander != null && this.expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else if (expanded != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist, before lastPlaylist is replaced.
                AudioService.onPlaylistExpanded(expanded);
                Intent expandedIntent = new Intent();
                expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                expandedIntent.addCategory("android.intent.category.DEFAULT");
                lastPlaylist = expanded;
                expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                this.broadcastManager.sendBroadcast(expandedIntent);
                // The save runs on the expanded playlist, so the stored status goes on from
                // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                if (saveAfterExpandingNeeded) {
                    savePlaylist(expanded, playlistName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.action.SAVE".equals(action)) {
            // savePlaylist sets SAVING again, or replaces it at once with ERROR_SAVING when the
            // playlist or name is missing.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlistToSave = lastPlaylist;
            String playlistName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            savePlaylist(playlistToSave, playlistName);
        } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancelling is handled in onStartCommand
        }

    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, which lets CANCEL
     * reach work already running on the worker thread. The CANCEL intent is still passed on and
     * queued, and onHandleIntent then does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.jalretor.del.ecuador.Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (this.expander != null) {
                this.expander.cancel();
            }

            // stopSelf without an id ends the service whatever is still queued, which leads to
            // onDestroy.
            this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
