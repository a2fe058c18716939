/*
 * Runs playlist LOAD, EXPAND and SAVE requests on the IntentService worker thread, matching each
 * by getActionPrefix() plus the action suffix. Each action records a PlaylistStatus through
 * setStatus. setStatus keeps it in a volatile field for broadcasts and commits it to private
 * SharedPreferences, where the static readStatus and is* helpers read it. A static currentPlaylist
 * links the actions: LOAD and EXPAND replace it, while EXPAND and SAVE read it. Outcomes go out as
 * local broadcasts with filename, playlist id or status extras, and CANCEL is caught in
 * onStartCommand so it can stop work already running.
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

public class Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager extends IntentService {

    /**
     * These are suffixes only: the action actually matched is getActionPrefix() plus one of them,
     * e.g. SHARED_PREFS + ".action.LOAD".
     */
    public static final String LOAD = "action.LOAD";
    public static final String EXPAND = "action.EXPAND";
    public static final String SAVE = "action.SAVE";
    public static final String CANCEL = "action.CANCEL";

    public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    /**
     * Also suffixes. Each broadcast is sent with getActionPrefix() in front and CATEGORY_DEFAULT,
     * so receivers must filter on the full prefixed string.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "broadcast.ERROR";

    /**
     * Serves both as the SharedPreferences file name and, with a trailing dot, as the prefix of
     * every action and broadcast string.
     */
    private static final String SHARED_PREFS = "com.jalretor.del.ecuador.Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives a single service instance and is visible to the static accessors. It
     * stays null until a LOAD succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;

    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
     * hence volatile. Nothing in this class clears it, so once set it stays true for the rest of
     * this instance.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last status written to preferences. broadcastError and the not-loaded broadcast
     * copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    /**
     * Replaced by each load or save and kept afterwards, so that CANCEL and onDestroy can mark it
     * CANCELLED and onHandleIntent can check isCancelled.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * Created by EXPAND and left in place afterwards; LOAD also checks it for cancellation.
     */
    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager() {
        super(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a playlist loaded through
     * this intent is accepted however old its file is. Without the extra, onHandleIntent would use
     * its one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        String prefix = Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.getActionPrefix();
        Intent intent = new Intent(prefix + LOAD, null, context,
                Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * 	@return Either null or the loaded Playlist object.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;

        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // Taken before load, so the time the load itself takes does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);

                // If the loader was cancelled or failed, the result stays null. A cancel leaves the
                // status as the caller set it (LOADING from onHandleIntent); a failure sets
                // ERROR_LOADING.
                if (!playlistStore.isCancelled()
                        && !playlistStore.hasFailed()) {
                    // Example: with maxAgeMillis 86400000, a timestamp two hours before now gives
                    // age 7200000, which is accepted as FRESH. A timestamp 25 hours old gives
                    // 90000000 and STALE. A timestamp later than now also gives STALE, because age
                    // is then negative.
                    long age = now - playlistStore.timestamp;
                    if (maxAgeMillis <= 0L
                            || (age >= 0L && age <= maxAgeMillis)) {
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Returns UNKNOWN when the key was never written. Otherwise it parses the stored enum name
     * with valueOf, which throws IllegalArgumentException if the name matches no PlaylistStatus
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs = context.getSharedPreferences(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.SHARED_PREFS,
                Context.MODE_PRIVATE);

        if (sharedPrefs != null
                && sharedPrefs.contains(PREF_STATUS)) {
            String name = sharedPrefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(name);
        }

        return result;
    }

    public static String getActionPrefix() {
        return SHARED_PREFS + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from save each end in
     * ERROR_SAVING and an error broadcast. Only a completed save sets SAVED and sends
     * BROADCAST_PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null
                && filename != null
                && !filename.equals("")) {
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() writes preferences synchronously, so a readStatus call made after this returns sees
     * the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        saveStatusPref(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        String prefix = Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.getActionPrefix();
        intent.setAction(prefix + Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the enum's name(), the form readStatus turns back into a constant with valueOf.
     */
    private void saveStatusPref(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.SHARED_PREFS,
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so callers set the error status before calling this.
     * extra goes under EXTRA_FILENAME, and null arguments are left out of the intent.
     */
    private void broadcastError(String extra, String playlistId) {
        Intent intent = new Intent();
        String prefix = Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.getActionPrefix();
        intent.setAction(prefix + Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (extra != null) {
            intent.putExtra(EXTRA_FILENAME, extra);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.currentPlaylist;
    }

    /**
     * These read the persisted status rather than the field, so they work from any ContextWrapper
     * and report whatever status was last committed, even by an earlier service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean result = readStatus(context) == PlaylistStatus.EXPANDING;
        return result;
    }

    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        boolean result = status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        boolean result = status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so stopping the service does not
        // mark a save as cancelled. A pending or running load is marked CANCELLED, and a pending
        // or running expander is cancelled.
        if (status != PlaylistStatus.SAVING
                && playlistStore != null
                && (playlistStore.isPending()
                        || playlistStore.isRunning())) {
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null
                && (expander.isPending()
                        || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String prefix = Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.getActionPrefix();
            // Actions are compared with the prefix attached; an intent whose action lacks the
            // prefix matches no branch and is ignored.
            if (prefix.concat(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.LOAD).equals(action)) {

                // Set before the filename is checked, so even a request without a filename passes
                // through LOADING before ending in ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                		86400000L);
                if (filename != null
                        && !filename.equals("")) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // The expander checked here is whatever an earlier EXPAND in this instance
                    // left behind, so its cancelled state also turns this load into
                    // CANCELLED_LOADING.
                    if (cancelled
                            || (playlistStore != null
                                && playlistStore.isCancelled())
                            || (expander != null
                                && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(prefix + Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                AudioService.onPlaylistLoaded(playlist);
                                // The shared playlist is replaced before the broadcast is sent, so
                                // a receiver calling getCurrentPlaylist sees the newly loaded one.
                                setCurrentPlaylist(playlist);
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loadedIntent);
                            }
                        }
                        else {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(prefix + Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is whatever status loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                }
                else {
                    // Reached for a null or empty filename; broadcastError leaves out the filename
                    // extra when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (prefix.concat(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.EXPAND).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND builds on the shared playlist, so it needs an earlier LOAD or
                // setCurrentPlaylist. Without one it ends in ERROR_EXPANDING, with an error
                // broadcast that carries no id.
                Playlist playlist = getCurrentPlaylist();
                String currPlaylistId = null;
                if (playlist != null) {
                    currPlaylistId = playlist.id;
                    // Each id must name a string-array resource, since getStringArray throws
                    // Resources.NotFoundException for an id that does not, including the default
                    // 0.
                    int filesResId = intent.getIntExtra(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.EXTRA_FILES_RES_ID,
                            0);
                    int titlesResId = intent.getIntExtra(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.EXTRA_TITLES_RES_ID,
                            0);
                    int descriptionsResId = intent.getIntExtra(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                            0);
                    int trackTypesResId = intent.getIntExtra(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                            0);
                    String extra = intent.getStringExtra(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.EXTRA_FILENAME);
                    // A missing filename is null, and !"".equals(null) is true. So with
                    // SAVE_AFTER_EXPANDING set and no filename, the save still runs and
                    // savePlaylist reports ERROR_SAVING. Only an empty string turns saving off.
                    boolean saveResult = !"".equals(extra)
                            && intent.getBooleanExtra(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                                    false);
                    boolean success = false;
                    Playlist expanded = null;
                    // A CANCEL that arrived before this point skips building entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id,
                                    playlist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                {
                                    // Metadata is carried over from the current playlist; the
                                    // tracks come only from the four resource arrays.
                                    expander.description = playlist.description;
                                    expander.imageUrl = playlist.imageUrl;
                                    expander.author = playlist.author;
                                    expander.category = playlist.category;
                                }
                                expanded = expander.addTracks(files,
                                		titles,
                                		descriptions,
                                		trackTypes).build();
                            }
                        }
                    }
                    // Checked again after build() because a CANCEL handled on the main thread can
                    // call expander.cancel() while the tracks are being added.
                    if (expander != null
                            && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currPlaylistId);
                    }
                    else {
                        if (expanded != null) {
                            success = true;
                            setStatus(PlaylistStatus.EXPANDED);

                            AudioService.onPlaylistExpanded(expanded);

                            if (expanded != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(prefix + Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before broadcasting so that receivers and a later SAVE
                                // see the expanded playlist.
                                setCurrentPlaylist(expanded);
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                                broadcastManager.sendBroadcast(expandedIntent);
                            }
                            // Saving happens after the expanded broadcast, so the status moves
                            // from EXPANDED to SAVING, then to SAVED or ERROR_SAVING. A failed
                            // save does not turn this into ERROR_EXPANDING, because success is
                            // already true.
                            if (saveResult) {
                                savePlaylist(expanded,
                                        extra);
                            }
                        }
                        if (!success) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currPlaylistId);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (prefix.concat(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.SAVE).equals(action)) {

                // A null current playlist or a missing filename ends in ERROR_SAVING inside
                // savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (prefix.concat(Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.CANCEL).equals(action)) {
                // Don't need to do anything. This event is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, before IntentService
        // queues it. A CANCEL can therefore reach the loader or expander while the worker thread
        // is still busy with an earlier request.
        if (intent != null
                && (getActionPrefix() + Shoutcastradio_1579212272_d39324ad88_8fb45ec0c3_PlaylistManager.CANCEL).equals(intent.getAction())) {
            cancelled = true;

            if (playlistStore != null) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // The CANCEL intent is still passed to super below; if the worker reaches it, it lands
            // in the empty CANCEL branch.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
