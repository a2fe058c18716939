/*
 * Runs playlist jobs on one background worker: it loads a stored playlist, expands the current one
 * from string-array resources, or saves it, and reports each outcome through local broadcasts.
 * onHandleIntent picks the job from the intent action. Every step records its progress through
 * updateStatus, which keeps the status both in a field and in shared preferences, so the static
 * helpers such as readStatus can answer from other components. The loaded or expanded playlist is
 * kept in the static currentPlaylist, and expand and save both read it as their input, so one of
 * the first two must have succeeded first. Cancel skips the queue: onStartCommand flags the
 * service and the active loader or expander while the worker is still busy.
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

public class Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0_PlaylistManager extends IntentService {

    /**
     * Shared preferences file that holds only the status key; updateStatus writes it and
     * readStatus reads it, so both sides depend on this one name.
     */
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager";

    /**
     * Acted on in onStartCommand on the main thread, not in onHandleIntent, so it does not wait
     * behind the job it is meant to stop.
     */
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager.action.SAVE";

    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager.action.EXPAND";
    private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the action and broadcast names, so getActionPrefix does
     * not cover them and receivers must use these exact strings.
     */
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Maximum allowed age of a stored playlist in milliseconds. A load intent without it gets one
     * day (86400000) in onHandleIntent. Zero or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Must stay equal to the literal "STATUS" that readStatus looks up.
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives a single service instance. It is set after a successful load or
     * expand and read as the input of expand and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private LocalBroadcastManager broadcastManager;
    /**
     * Nothing in this class sets it back to false, so any later load or expand handled by the same
     * instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last value passed to updateStatus. broadcastError and the not-loaded
     * broadcast copy its name into the status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0_PlaylistManager() {
        super("Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0_PlaylistManager");
    }

    /**
     * Common prefix of every action and broadcast name. For example, the prefix plus
     * "broadcast.ERROR" equals BROADCAST_ERROR, so receivers can match broadcasts without the
     * private constants.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Falls back to UNKNOWN when the preferences or the key are missing. The stored value is only
     * ever written from an enum name by writeStatusPref, so valueOf receives a valid constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    /**
     * These checks read the persisted value, not the field, so they see the last updateStatus call
     * from any component. The value stays at, say, EXPANDED after the job ends.
     */
    static boolean isExpanding(ContextWrapper context) {
        if (readStatus(context) == PlaylistStatus.EXPANDING) {
            return true;
        }

        return false;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        if (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING) {
            return true;
        }

        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        if (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING) {
            return true;
        }

        return false;
    }

    /**
     * Sets the maximum age to 0, so a load built here accepts the stored playlist whatever its age
     * (see loadPlaylist).
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled. The broadcasts stay inside the app process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left to finish. Otherwise a loader that is loading
        // or saving is stopped by writing its state field directly.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each incoming intent before IntentService queues it, so a
        // cancel reaches the current job at once. The cancel intent is still passed on to super,
        // and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so a bad request still ends
                // with ERROR_LOADING persisted.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null filename produces an error broadcast without a filename extra, because
                // broadcastError skips null. An empty one is sent back as "".
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

                // Checked after the load returns, so a cancel that arrives during the read wins
                // even when a playlist was read, and CANCELLED_LOADING replaces FRESH. A cancelled
                // expander left in the field by an earlier expand on this instance also counts.
                if (this.cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist != null) {
                    // Leaves status at FRESH. broadcastPlaylistLoaded also sets currentPlaylist
                    // and notifies AudioService.
                    broadcastPlaylistLoaded(loadedPlaylist, filename);
                } else {
                    // A null result without cancellation lands here. The status extra tells
                    // receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Persisted at once, so isExpanding and the other checks return true while the
                // resources are read.
                updateStatus(PlaylistStatus.EXPANDING);
                // Without a current playlist the job ends with ERROR_EXPANDING and a broadcast
                // that has neither a filename nor an id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename with the flag set still
                    // passes, and savePlaylist then reports ERROR_SAVING after the expanded
                    // broadcast.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    if (this.cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before the arrays are read and the tracks added,
                            // so onStartCommand or onDestroy can cancel it mid-build.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The id and title go through the constructor; author, image,
                            // description and genre are copied from the source playlist.
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            playlistExpander.author = playlist.author;
                            playlistExpander.imageUrl = playlist.imageUrl;
                            playlistExpander.description = playlist.description;
                            playlistExpander.genre = playlist.genre;
                            expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }

                    // A cancel during the build wins even if build returned a playlist.
                    if (this.expander != null && this.expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives expandedPlaylist, not the playlist from before
                        // expansion.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // Replaces currentPlaylist with the expanded version, so a later save
                        // without a new load writes the expanded tracks.
                        broadcastPlaylistExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            // Runs after the expanded broadcast, so receivers get EXPANDED first
                            // and then either SAVED or an error.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment; a null playlist ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Wraps the playlist in a new loader and writes it under filename. Success sends SAVED. An
     * IOException sends ERROR_SAVING with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        updateStatus(PlaylistStatus.SAVING);
        // Replaces any earlier loader in the field, so only this one can still be cancelled.
        // onDestroy leaves it alone while status is SAVING.
        this.loader = new Playlist.PlaylistLoader(playlist);

        if (loader != null) {
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Returns a playlist only when the stored one is fresh enough. Otherwise it returns null and
     * leaves status as STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the loader was
     * cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The clock is read before the load, so time spent reading the file does not add
                // to its age.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, filename);

                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long millisecondsOld = (currentTimeMillis - loader.timestamp);
                    // A non-positive maxAgeMillis accepts the stored playlist regardless of its age.
                    boolean isFresh = false;
                    // Example with one day (86400000): a timestamp 10 hours old gives 36000000,
                    // which is within the limit, so the playlist is fresh. At 25 hours it gives
                    // 90000000, which is STALE. A timestamp in the future gives a negative age,
                    // which also counts as STALE unless maxAgeMillis is 0 or less.
                    if (maxAgeMillis <= 0 || !(millisecondsOld < 0 || millisecondsOld > maxAgeMillis)) {
                        isFresh = true;
                    }

                    if (isFresh) {
                        // The playlist is built only when fresh; a stale file is read for its
                        // timestamp but its contents are dropped.
                        playlist = loader.getPlaylist(this);

                        updateStatus(PlaylistStatus.FRESH);
                    } else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * The field is set first, then the value is written with commit, which blocks the worker until
     * it is stored, so readStatus sees the new value once this returns.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        writeStatusPref(KEY_STATUS, status);
    }

    private void writeStatusPref(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sets currentPlaylist and notifies AudioService before sending, so a receiver calling
     * getCurrentPlaylist already gets this playlist.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Does not notify AudioService; onHandleIntent has already done that for expansions.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra comes from the status field, so every caller runs updateStatus first. The
     * filename and id extras are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        this.broadcastManager.sendBroadcast(intent);
    }
}
