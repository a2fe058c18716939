/*
 * Runs playlist work on a background queue, chosen by the intent action: load a saved playlist
 * from a file, expand the current playlist with tracks drawn from string-array resources, or save
 * a playlist to a file. Each step records a PlaylistStatus in a field and in shared preferences,
 * so other components can poll it through readStatus and the isLoading, isExpanding and isSaving
 * helpers. Results go out as local broadcasts whose actions start with getActionPrefix. A loaded
 * or expanded playlist becomes the process-wide current playlist just after AudioService is told
 * of it. A cancel intent is caught in onStartCommand, before it is queued, and sets the loader,
 * expander and cancelled flags that the worker checks between steps.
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

public class Shoutcastradio_1579149046_9fec9a9413_206e164244_PlaylistManager extends IntentService {
    /**
     * Used as the shared-preferences file name and as the prefix of every action and broadcast;
     * getActionPrefix returns this same text plus a dot, so receivers can match on it.
     */
    private static final String NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579149046_9fec9a9413_206e164244.PlaylistManager";
    /**
     * Extras use a different base from the actions, so extra keys do not start with the action
     * prefix.
     */
    private static final String EXTRA_BASE = "com.jalretor.del.ecuador.PlaylistManager";

    private static final String ACTION_LOAD = NAME + ".action.LOAD";
    private static final String ACTION_EXPAND = NAME + ".action.EXPAND";
    private static final String ACTION_SAVE = NAME + ".action.SAVE";
    private static final String ACTION_CANCEL = NAME + ".action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = NAME + ".broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";
    /**
     * Key under which setStatus persists the status name; readStatus reads the same key.
     */
    private static final String KEY_STATUS = "STATUS";
    /**
     * Static, so the current playlist outlives any one service instance and is shared with callers
     * of getCurrentPlaylist and setCurrentPlaylist in the same process.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * creates and uses these on the worker thread.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last persisted status; broadcastError and the not-loaded broadcast send its
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent in onStartCommand and not cleared in this class, so once set,
     * every later load or expand handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1579149046_9fec9a9413_206e164244_PlaylistManager() {
        // The name is given to IntentService's worker thread, which handles queued intents one at
        // a time.
        super("Shoutcastradio_1579149046_9fec9a9413_206e164244_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579149046_9fec9a9413_206e164244_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of zero turns off the staleness check in loadPlaylist, so a saved file of any
        // age is accepted; an intent without this extra gets the one-day default read in
        // onHandleIntent instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, or the file is missing or
     * unreadable, and the status records which. A cancelled loader leaves the LOADING status the
     * caller set; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if ((playlistLoader != null)) {
            try {
                // The clock is read before loading, so the age is measured against the moment
                // loading began.
                long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if ((playlistLoader.isCancelled() || playlistLoader.hasFailed())) {
                    if (playlistLoader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // A positive maxAgeMillis rejects saved playlists older than that age.
                long age = currentTimeMillis - playlistLoader.timestamp;
                // Example: with maxAgeMillis 86400000 and a file saved 172800000 ms earlier, age
                // exceeds the limit and the result is STALE; a timestamp later than now gives a
                // negative age and is STALE too.
                if (((maxAgeMillis > 0)
                        && ((0 > age) || (age > maxAgeMillis)))) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // The playlist is taken from the loader only after cancellation, failure and age
                // have all passed, and FRESH is set only then.
                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } catch (FileNotFoundException e) {
                // Caught before IOException because it is a subclass of it; a missing file maps to
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, giving UNKNOWN when the key is absent; a stored
     * name that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME, 0);
        return (((sharedPreferences != null)
                && sharedPreferences.contains(KEY_STATUS)) ? PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name())) : playlistStatus);
    }

    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579149046_9fec9a9413_206e164244.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast; otherwise marks SAVING, writes through a loader wrapping the playlist, and ends
     * in SAVED with a saved broadcast, or in ERROR_SAVING on IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (((playlist == null)
                || ((filename == null)
                || ("".equals(filename))))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Storing the loader in the field makes this save visible to onDestroy and to a cancel
        // intent; onDestroy leaves it alone while the status is SAVING.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if ((playlistLoader == null)) {
            return;
        }
        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here so the field and the persisted copy hold the same
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(NAME, 0);
        if ((sharedPreferences != null)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if ((editor != null)) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * The status must be set before calling, since its name tells receivers which failure
     * occurred; filename and playlist ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, status.name());
        if ((filename != null)) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if ((playlistId != null)) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Also true while EXPANDING, as is isSaving, so both report true during an expansion.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager must exist before any intent is handled, since every result path
        // sends through it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On destruction an unfinished load is marked cancelled unless the status is SAVING; a
        // running or pending expansion is cancelled in every case.
        if (((status != PlaylistStatus.SAVING)
                && (playlistLoader != null))) {
            if ((playlistLoader.isLoading()
                    || playlistLoader.isSaving())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((playlistExpander != null)) {
            if ((playlistExpander.isRunning()
                    || playlistExpander.isPending())) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread; a null intent is ignored.
        if ((intent == null)) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the filename check, so even a rejected request reads as
            // loading until ERROR_LOADING replaces it.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the age limit defaults to 86400000 ms, one day; createLoadIntent
            // always passes zero.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if ((((filename == null)
                    || "".equals(filename)))) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist loaded = loadPlaylist(filename, maxAgeMillis);
            // Cancellation wins over the load result: the cancelled flag or a cancelled loader or
            // expander turns any outcome, even a successful load, into CANCELLED_LOADING.
            if ((cancelled
                    || (((playlistLoader != null)
                    && playlistLoader.isCancelled())
                    || ((playlistExpander != null)
                    && playlistExpander.isCancelled())))) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // The not-loaded broadcast carries the status loadPlaylist left behind, such as
            // NOT_FOUND, STALE or ERROR_LOADING, so receivers can tell the cases apart.
            if ((loaded == null)) {
                intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra(EXTRA_STATUS, status.name());
                intent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(intent);
            } else if ((loaded != null)) {
                intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_LOADED);
                intent.addCategory("android.intent.category.DEFAULT");
                // The audio service hears of the playlist before it is made current and
                // broadcast.
                AudioService.onPlaylistLoaded(loaded);
                currentPlaylist = loaded;
                intent.putExtra(EXTRA_FILENAME, filename);
                // Receivers get only the playlist ID; the playlist itself is reachable through
                // getCurrentPlaylist.
                intent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                broadcastManager.sendBroadcast(intent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding always starts from the static current playlist; with none set, the request
            // ends in ERROR_EXPANDING with an error broadcast carrying neither filename nor ID.
            Playlist playlist = currentPlaylist;
            if (playlist != null) {
                String playlistId = playlist.id;
                boolean saveAfterExpanding = false;
                // Each ID must name a string-array resource; the default 0 names none, and
                // getStringArray then throws Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving afterwards needs the boolean extra and a filename other than the empty
                // string; a missing filename passes this test and savePlaylist later rejects it
                // with ERROR_SAVING.
                if (!"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    saveAfterExpanding = true;
                }
                Playlist expanded = null;
                // A cancel received before expansion starts stops here without building anything.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if ((resources != null)) {
                        playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if ((playlistExpander != null)) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            Playlist.PlaylistExpander expander = playlistExpander;
                            // The expanded playlist keeps the current playlist's ID, title,
                            // description, cover art, author and category, and takes its tracks
                            // from the four resource arrays.
                            expander.description = playlist.description;
                            expander.coverArt = playlist.coverArt;
                            expander.author = playlist.author;
                            expander.category = playlist.category;
                            expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel arriving during the build discards its result and reports
                // CANCELLED_EXPANDING with the original playlist ID.
                if ((playlistExpander != null)
                        && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if ((expanded != null)) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Passes the expanded playlist. currentPlaylist switches to it just after.
                    AudioService.onPlaylistExpanded(expanded);
                    if ((expanded != null)) {
                        intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = expanded;
                        intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(intent);
                    }
                    // The save runs after the expanded broadcast, so SAVED or ERROR_SAVING
                    // replaces EXPANDED as the persisted status.
                    if ((saveAfterExpanding)) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
                return;
            }
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is set here and again inside savePlaylist; a missing current playlist or
            // filename still ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else {
            ACTION_CANCEL.equals(action);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel requests are handled here so they interrupt work already in progress.
        if (((intent != null)
                && ACTION_CANCEL.equals(intent.getAction()))) {
            // This runs on the main thread while the worker may be busy, which is why these fields
            // are volatile.
            cancelled = true;
            if ((playlistLoader != null)) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if ((playlistExpander != null)) {
                playlistExpander.cancel();
            }
            // stopSelf leads to onDestroy, which cancels the loader and expander again under its
            // own conditions.
            stopSelf();
        }
        // The cancel intent is still passed on and queued; onHandleIntent takes no action for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
