/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus both in a
 * field and in private SharedPreferences, so the static isLoading, isExpanding and isSaving
 * helpers can check progress from any context. A loaded or expanded playlist is kept in the static
 * currentPlaylist, which expand and save requests then use as their input, so a load or
 * setCurrentPlaylist must come before them. A cancel intent is acted on in onStartCommand on the
 * main thread: it flags the service and cancels the active loader or expander, and onHandleIntent
 * checks these afterwards.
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
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager.action.SAVE";
    public static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Same string as PREFS_NAME with a trailing dot, exposed through getKeyPrefix.
     */
    private static final String KEY_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager.";
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578583941_37361cd028_ea5fdf0598.PlaylistManager";
    /**
     * The only key written to the PREFS_NAME preferences. It holds the name of a PlaylistStatus
     * constant.
     */
    private static final String KEY_STATUS = "STATUS";
    /**
     * Shared by every instance and caller. A successful load or expand sets it, as does
     * setCurrentPlaylist, and expand and save read it as their input.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread. This class never clears cancelled, so every later
     * load or expand on the same instance is treated as cancelled.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Holds the last value passed to setStatus. Every broadcast that carries EXTRA_STATUS copies
     * its name.
     */
    private volatile PlaylistStatus status;

    /**
     * The max age of 0 turns off the staleness check in loadPlaylist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }

    /**
     * Reads the status that setStatus stored. Returns UNKNOWN when the preferences or the key are
     * absent, for example before any request has been handled.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (sharedPreferences == null || !sharedPreferences.contains(KEY_STATUS)) {
            return status;
        }
        return PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts as loading here and also as saving in isSaving, so a caller sees an
        // expand as both.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public ShoutcastradioPlaylistManager() {
        // The string names the worker thread. UNKNOWN is set in the field only; the stored
        // preference keeps whatever it held before.
        super("Shoutcastradio_1578583941_37361cd028_ea5fdf0598_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager needs the service's context, which is attached by the time
        // onCreate runs.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is marked cancelled only when the status is not SAVING and the loader exists
        // and is still loading or saving. A save running under the SAVING status is left alone.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isLoading() && !this.loader.isSaving()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // A running or pending expander is also asked to cancel when the service goes away.
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here on the main thread because the worker thread may be busy with the very
        // request being cancelled. The intent still goes to super and reaches onHandleIntent,
        // where it does nothing.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service brings onDestroy, which runs its own loader and expander
            // cancellation.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String filename;
        long maxAgeMillis;
        Playlist playlist;
        Intent broadcastSuccess;
        String playlistId;
        int filesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;
        Resources resources;
        String[] files;
        String[] titles;
        String[] descriptions;
        String[] trackTypes;
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra means a 24-hour limit of 86,400,000 ms, while createLoadIntent
            // passes 0 to turn the check off.
            maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A null or empty filename skips loading and reports ERROR_LOADING through
            // broadcastError.
            if (filename != null && !"".equals(filename)) {
                playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancel request, a cancelled loader or a cancelled expander overrides any
                // result and gives CANCELLED_LOADING. If the loader was cancelled without failing,
                // loadPlaylist sets no status, so the status goes straight from LOADING to
                // CANCELLED_LOADING.
                if (!this.cancelled && (this.loader == null || !this.loader.isCancelled())
                        && (this.expander == null || !this.expander.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            broadcastSuccess = new Intent();
                            broadcastSuccess.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastSuccess.addCategory("android.intent.category.DEFAULT");
                            // The playlist is stored in currentPlaylist and passed to AudioService
                            // before the broadcast, so receivers can already read it with
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastSuccess.putExtra(EXTRA_FILENAME, filename);
                            broadcastSuccess.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(broadcastSuccess);
                        }
                    } else {
                        // This broadcast carries the status that loadPlaylist set, such as STALE,
                        // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
                        // loaded.
                        broadcastSuccess = new Intent();
                        broadcastSuccess.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastSuccess.addCategory("android.intent.category.DEFAULT");
                        broadcastSuccess.putExtra(EXTRA_STATUS, this.status.name());
                        broadcastSuccess.putExtra(EXTRA_FILENAME, filename);
                        this.broadcastManager.sendBroadcast(broadcastSuccess);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            playlist = null;
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion starts from currentPlaylist. With no current playlist it reports
            // ERROR_EXPANDING with neither a filename nor an id.
            Playlist oldPlaylist = currentPlaylist;
            if (oldPlaylist != null) {
                playlistId = oldPlaylist.id;
                // Missing resource ids default to 0 and are passed to getStringArray as they are.
                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off, but a null one does not: savePlaylist then
                // reports ERROR_SAVING after the expand has already been broadcast.
                boolean shouldSave = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel that arrived before this point stops the expand before any resources
                // are read.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                } else if (oldPlaylist != null) {
                    resources = getResources();
                    if (resources != null) {
                        // The expander takes the old id and title and is given the old
                        // description, image URL, author and version, so the built playlist keeps
                        // that metadata.
                        this.expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                        if (this.expander != null) {
                            files = resources.getStringArray(filesResId);
                            titles = resources.getStringArray(titlesResId);
                            descriptions = resources.getStringArray(descriptionsResId);
                            trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            playlistExpander.description = oldPlaylist.description;
                            playlistExpander.imageUrl = oldPlaylist.imageUrl;
                            playlistExpander.author = oldPlaylist.author;
                            playlistExpander.version = oldPlaylist.version;
                            playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Cancellation is checked after build, so an expander cancelled during the build
                // reports CANCELLED_EXPANDING even if build returned a playlist.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    // EXPANDED is set and AudioService is told before the broadcast. A requested
                    // save runs last and moves the status on to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        broadcastSuccess = new Intent();
                        broadcastSuccess.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastSuccess.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = playlist;
                        broadcastSuccess.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(broadcastSuccess);
                    }
                    if (shouldSave) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again and uses currentPlaylist as it stands at this moment.
            // With no current playlist it reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    /**
     * Updates the field and commits the same value to SharedPreferences, so the static status
     * checks see it once the synchronous commit returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref(KEY_STATUS, status);
    }

    private void putStatusPref(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * Returns the playlist only when the loader finished without being cancelled or failing and,
     * if maxAgeMillis is positive, its timestamp is recent enough. Otherwise it returns null, with
     * a status that says why.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }
        try {
            // The time is taken before load, so the age is measured from the start of the request.
            long currentTimeMillis = System.currentTimeMillis();
            this.loader.load(this, filename);
            if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                // For example, with maxAgeMillis at 86,400,000, a timestamp 90,000,000 ms before
                // now gives STALE. So does any timestamp later than now, because the age is then
                // negative.
                long age = currentTimeMillis - this.loader.timestamp;
                if (maxAgeMillis > 0) {
                    if (age < 0 || age > maxAgeMillis) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                }
                playlist = this.loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } else if (this.loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            return playlist;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
    }

    /**
     * Saves through a new loader that wraps the playlist. A null or empty argument, or an
     * IOException from save, ends in ERROR_SAVING and an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (!(playlist == null || filename == null || "".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // The new loader replaces any earlier one in the field, so onStartCommand and
            // onDestroy act on this save.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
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
     * Every error broadcast carries the current status name. Filename and playlist id are added
     * only when non-null, so receivers must allow for them being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }
}
