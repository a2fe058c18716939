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

/**
 * A started {@code IntentService} that handles asynchronous creation of {@link Playlist}s
 * such as loading from saved playlist files.
 * <p>This IntentService runs on a separate thread.</p>
 * <h3>Actions</h3>
 * It currently supports four actions:
 * <ul>
 *   <li>
 *     {@link #ACTION_LOAD}: Loads a saved Playlist object with the specified filename.
 *     When the Playlist object is loaded, it is broadcast to any receivers registered for
 *     {@link #BROADCAST_PLAYLIST_LOADED}.
 *     <h5>Extra String parameters</h5>
 *     <ul>
 *       <li>{@link #EXTRA_FILENAME} - The name of the file to load.</li>
 *     </ul>
 *     <h5>Extra long parameters</h5>
 *     <ul>
 *       <li>{@link #EXTRA_MAX_AGE_MILLISECS} - The maximum age of the file in milliseconds.</li>
 *     </ul>
 *   </li>
 *   <li>
 *     {@link #ACTION_EXPAND}: Expands the current Playlist object.
 *     When the Playlist object is expanded, {@link #BROADCAST_PLAYLIST_EXPANDED} is broadcast.
 *   </li>
 *   <li>
 *     {@link #ACTION_SAVE}: Saves a Playlist object to the specified filename.
 *     When the Playlist object is saved, {@link #BROADCAST_PLAYLIST_SAVED} is broadcast.
 *     <h5>Extra parameters</h5>
 *     <ul>
 *       <li>{@link #EXTRA_FILENAME} - The name of the file to be saved to.</li>
 *     </ul>
 *   </li>
 *   <li>
 *     {@link #ACTION_CANCEL}: Cancels loading, expansion, or saving that's in progress.
 *     If the Playlist being saved is cancelled, the file may be corrupted.
 *   </li>
 * </ul>
 */
public class PlaylistManager extends IntentService {

    /**
     * Base for the action and broadcast names, the SharedPreferences file name and
     * getActionPrefix(). EXTRA_PREFIX is a separate literal, so changing this value does not
     * change the extra keys.
     */
    private static final String m_ID = "com.jalretor.del.ecuador.Shoutcastradio_1579212119_dc7d05050d_f875e85634.PlaylistManager";

    /**
     * Gets the prefix of all actions and broadcasts of this class.
     * @return The prefix of all actions and broadcasts of this class.
     */
    public static String getActionPrefix() {
        // The trailing dot makes this a prefix of every ACTION_* and BROADCAST_* name, but not of
        // the EXTRA_* keys.
        return m_ID + '.';
    }

    private static final String ACTION_PREFIX = m_ID + ".action.";
    /**
     * <h3>Actions supported by this class:</h3><hr>
     * <h5>Action to load a {@link Playlist} from a file.</h5>
     * When the {@link Playlist} is loaded, a broadcast is sent
     * to notify observers that the {@link Playlist} was loaded.
     */
    public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    /**
     * <h3>Actions supported by this class:</h3><hr>
     * <h5>Action to expand a {@link Playlist}.</h5>
     * If parameter {@link #EXTRA_SAVE_AFTER_EXPANDING} is specified and is <code>TRUE</code>,
     * the expanded {@link Playlist} is saved and broadcast {@link #BROADCAST_PLAYLIST_SAVED}
     * is sent to notify observers that the {@link Playlist} was saved.
     * @see #EXTRA_FILES_RES_ID
     * @see #EXTRA_TITLES_RES_ID
     * @see #EXTRA_DESCRIPTIONS_RES_ID
     * @see #EXTRA_TRACK_TYPES_RES_ID
     * @see #EXTRA_SAVE_AFTER_EXPANDING
     * @see #EXTRA_FILENAME
     */
    public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    /**
     * <h3>Actions supported by this class:</h3><hr>
     * <h5>Action to save a {@link Playlist}.</h5>
     * When the {@link Playlist} is saved, {@link #BROADCAST_PLAYLIST_SAVED} is broadcast.
     * @see #EXTRA_FILENAME
     */
    public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    /**
     * <h3>Actions supported by this class:</h3><hr>
     * <h5>Action to cancel loading, expanding, or saving a {@link Playlist}.</h5>
     * Note that if saving a Playlist is cancelled, the file may be corrupted.
     */
    public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

    private static final String BROADCAST_PREFIX = m_ID + ".broadcast.";
    /**
     * <h3>Broadcasts supported by this class:</h3><hr>
     * <h5>Broadcast the loaded {@link Playlist}.</h5>
     * @see #EXTRA_FILENAME
     * @see #EXTRA_PLAYLIST_ID
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    /**
     * <h3>Broadcasts supported by this class:</h3><hr>
     * <h5>Broadcast that loading the {@link Playlist} failed.</h5>
     * @see #EXTRA_FILENAME
     * @see #EXTRA_STATUS
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    /**
     * <h3>Broadcasts supported by this class:</h3><hr>
     * <h5>Broadcast the saved {@link Playlist}.</h5>
     * @see #EXTRA_FILENAME
     */
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * <h3>Broadcasts supported by this class:</h3><hr>
     * <h5>Broadcast the expanded {@link Playlist}.</h5>
     * @see #EXTRA_PLAYLIST_ID
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    /**
     * <h3>Broadcasts supported by this class:</h3><hr>
     * <h5>Broadcast that loading/expanding/saving the/a {@link Playlist} failed.</h5>
     * @see #EXTRA_FILENAME
     * @see #EXTRA_PLAYLIST_ID
     * @see #EXTRA_STATUS
     */
    public static final String BROADCAST_PLAYLIST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * This is not built from m_ID, so the extra keys stay the same if m_ID changes.
     */
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
    /**
     * <h3>Extra parameter supported by actions {@link #ACTION_LOAD}, {@link #ACTION_SAVE},
     * and {@link #ACTION_EXPAND}.</h3>
     * <h5>Specifies the name of a playlist file.</h5>
     * @see #ACTION_EXPAND
     * @see #ACTION_LOAD
     * @see #ACTION_SAVE
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * <h3>Extra parameter supported by action {@link #ACTION_LOAD}.</h3>
     * <h5>Specifies the maximum age of a playlist file.</h5>
     * Setting this to 0 means that any age is OK so no expiration check will be performed.
     * @see #ACTION_LOAD
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * <h3>Extra parameter supported by action {@link #ACTION_EXPAND}.</h3>
     * <h5>Specifies the path resource ID of the radio station playlist files</h5>
     * @see #ACTION_EXPAND
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    /**
     * <h3>Extra parameter supported by action {@link #ACTION_EXPAND}.</h3>
     * <h5>Specifies the title resource ID of the radio station playlist files</h5>
     * @see #ACTION_EXPAND
     */
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    /**
     * <h3>Extra parameter supported by action {@link #ACTION_EXPAND}.</h3>
     * <h5>Specifies the description resource ID of the radio station playlist files</h5>
     * @see #ACTION_EXPAND
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    /**
     * <h3>Extra parameter supported by action {@link #ACTION_EXPAND}.</h3>
     * <h5>Specifies the track type resource ID of the radio station playlist files</h5>
     * @see #ACTION_EXPAND
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * <h3>Extra parameter supported by action {@link #ACTION_EXPAND}.</h3>
     * <h5>Specifies whether a {@link Playlist} should be saved after expansion.</h5>
     * @see #ACTION_EXPAND
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Parameter for a broadcast related to the {@link Playlist} - specifies {@link Playlist#id}.
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Parameter for a broadcast that has failed to create a {@link Playlist} - specifies {@link #status}.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Status is kept in SharedPreferences as well as in the field, so loadStatus() can read it
     * from outside the service instance.
     */
    private static final String MGR_PREF_FILENAME = m_ID;
    private static final String PREF_KEY_STATUS = "STATUS";
    /**
     * Shared by every caller in the process. It is replaced only when a load or expand succeeds,
     * or through setCurrentPlaylist().
     */
    private static Playlist currentPlaylist = null;

    /**
     * Gets the current Playlist.
     * @return The current Playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * EXPANDING counts as loading here, and isSaving() also counts it as saving, because an expand
     * can finish with a save.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gives UNKNOWN when the key is absent. valueOf() throws IllegalArgumentException if the
     * stored text is not a constant name, so values must be written with name(), as
     * putStatusPref() does.
     */
    static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
        PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences pref = contextWrapper.getSharedPreferences(MGR_PREF_FILENAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(PREF_KEY_STATUS))
            retStatus = PlaylistStatus.valueOf(pref.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return retStatus;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist(), so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * These are written on the worker thread and read on the main thread in onStartCommand() and
     * onDestroy(), hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * Default constructor required by {@link IntentService}.
     */
    public PlaylistManager() {
        // Name given to the IntentService worker thread.
        super("Shoutcastradio_1579212119_dc7d05050d_f875e85634_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /** @see IntentService#onStartCommand(Intent, int, int) */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here, on the main thread, because onHandleIntent() runs queued intents
        // one at a time and would see a cancel only after the current job ends. The cancelled flag
        // is never reset, so it also affects every later intent this instance handles.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The cancel intent still goes to super and gets queued. onHandleIntent() ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /** @see IntentService#onHandleIntent(Intent) */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Set before validation so isLoading() reports true at once.
            setStatus(PlaylistStatus.LOADING);
            // If the max-age extra is absent, the default is 86400000 ms (24 × 60 × 60 × 1000).
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A null or empty filename ends as ERROR_LOADING. The error broadcast then has no
            // filename extra.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist newPlaylist = loadPlaylist(filename, maxAge);
            // The expander checked here may be left over from an earlier expand handled by this
            // instance.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (newPlaylist != null) {
                sendResultBroadcast(filename, newPlaylist);
            } else {
                // Load failure - send broadcast so observer can make attempt to use default playlist files
                final Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status here is whatever loadPlaylist() left: NOT_FOUND, STALE or
                // ERROR_LOADING.
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(notLoadedIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist playlist = PlaylistManager.getCurrentPlaylist();
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // The id is taken before expansion so every error broadcast below can name the
            // playlist.
            final String playlistId = playlist.id;
            Playlist newPlaylist = null;
            // A missing id gives 0. Resources.getStringArray(0) throws NotFoundException, so all
            // four ids must be passed.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes the empty check. savePlaylist() then rejects it with
            // ERROR_SAVING.
            final boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                final Resources res = getResources();
                if (res != null) {
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        expander.creator = playlist.creator;
                        expander.annotation = playlist.annotation;
                        expander.info = playlist.info;
                        expander.image = playlist.image;
                        newPlaylist = expander.expand(res.getStringArray(filesResId), res.getStringArray(titlesResId), res.getStringArray(descResId), res.getStringArray(trackTypesResId)).getPlaylist();
                    }
                }
            }

            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(newPlaylist);
                    // The expanded playlist becomes current and is broadcast before the optional
                    // save. SAVED or ERROR_SAVING follows as a separate broadcast.
                    sendExpandedPlaylistBroadcast(newPlaylist);
                    if (saveAfterExpand) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Fails with ERROR_SAVING when no playlist is current or the filename is null or
            // empty.
            setStatus(PlaylistStatus.SAVING);
            final Playlist playlist = PlaylistManager.getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand()
        }
    }

    @Override
    public void onDestroy() {
        // A loader that is writing while the status is SAVING is left to finish rather than
        // cancelled, so the file is not cut short.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isLoading() || loader.isSaving())
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    // Intended only to be called from this class' worker thread
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Replaced on every load, so a cancel reaches the loader that is running now.
        loader = new Playlist.PlaylistLoader();
        Playlist newPlaylist = null;
        if (loader != null) {
            try {
                // The time is taken before load(), so the time spent loading does not count toward
                // the file's age.
                long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                // It's possible to be cancelled during loading the playlist; if so, we don't want to do the
                // following steps
                if (!loader.isCancelled() && !loader.hasError()) {
                    final long ageMilli = currentTime - loader.lastModified;
                    // A negative age, meaning a modification time later than the clock, also
                    // counts as stale. Example: maxAge 86400000 and a file 25 h old gives ageMilli
                    // 90000000, so STALE. maxAge 0 skips the check.
                    if (maxAge > 0 && (ageMilli < 0 || ageMilli > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set only after createPlaylist() returns.
                        newPlaylist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    // Intended only to be called from this class' worker thread
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again because the expand path reaches this with the status at EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // Overwrites the load loader, so onDestroy() and a cancel act on this save.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    // Intended only to be called from this class' worker thread
    private void sendResultBroadcast(String filename, Playlist newPlaylist) {
        if (newPlaylist != null) {
            // create intent to be sent
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Made current before the broadcast, so receivers calling getCurrentPlaylist() get
            // this playlist.
            setCurrentPlaylist(newPlaylist);
            // The listener is told before the loaded broadcast is sent.
            AudioService.onPlaylistLoaded(newPlaylist);
            loadedIntent.putExtra(EXTRA_FILENAME, filename);
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
            broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    // Intended only to be called from this class' worker thread
    private void sendExpandedPlaylistBroadcast(Playlist newPlaylist) {
        if (newPlaylist != null) {
            // create intent to be sent
            final Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(newPlaylist);
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
            broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    // Intended only to be called from this class' worker thread
    private void setStatus(PlaylistStatus newStatus) {
        // The field supplies EXTRA_STATUS for broadcasts, and the preference serves loadStatus().
        // Both must change together, and before any broadcast that reports them.
        status = newStatus;
        putStatusPref(PREF_KEY_STATUS, newStatus);
    }

    // Intended only to be called from this class' worker thread
    private void broadcastPlaylistSaved(String filename) {
        // create intent to be sent
        final Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    // Intended only to be called from this class' worker thread
    private void broadcastError(String filename, String playlistId) {
        final Intent statusIntent = new Intent();
        statusIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the enum name, which receivers can turn back with PlaylistStatus.valueOf().
        // setStatus() must run before this call.
        statusIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            statusIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * In the shown code, key is always PREF_KEY_STATUS.
     */
    private void putStatusPref(String key, PlaylistStatus value) {
        final SharedPreferences pref = getSharedPreferences(MGR_PREF_FILENAME, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously. That is acceptable because callers run on the
                // worker thread.
                editor.commit();
            }
        }
    }
}
