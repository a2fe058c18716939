/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences under "STATUS", so the static helpers can read
 * progress from any context. A successful load or expansion replaces the static currentPlaylist,
 * and the expand and save actions both work on that playlist, so a load or setCurrentPlaylist must
 * come first. Cancel requests are caught in onStartCommand on the main thread, which flags the
 * running loader or expander while the worker thread is still busy.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

import static com.jalretor.del.ecuador.PlaylistStatus.*;

public class PlaylistManager extends IntentService {
    /**
     * Extra keys shared by request senders and broadcast receivers; EXTRA_STATUS carries a
     * PlaylistStatus name on error and not-loaded broadcasts.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    /**
     * Result actions go out through LocalBroadcastManager, so only receivers registered in this
     * process get them.
     */
    public static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * The action names are private. Outside the class, createLoadIntent builds load requests and
     * getActionPrefix() returns the prefix that all four names start with.
     */
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager.action.SAVE";
    public static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    /**
     * When this extra is absent, onHandleIntent uses a 24-hour default. A value of 0 turns the
     * staleness check in loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Static, so it outlives each service instance; getCurrentPlaylist reads it, and successful
     * loads and expansions replace it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Written on the main thread by a cancel request and read on the worker thread, hence
     * volatile.
     */
    private volatile boolean cancelled;
    /**
     * Each of these is replaced per request on the worker thread and inspected from the main
     * thread in onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Change this only through setStatus, so the persisted copy stays in step with it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Passing a max age of 0L makes loadPlaylist accept any successfully read file, whatever its
     * stored timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status and falls back to UNKNOWN when the key has never been written.
     * valueOf needs the stored text to be an enum constant name, which setStatus guarantees by
     * writing status.name().
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == EXPANDING;
    }

    /**
     * Both checks read SharedPreferences again on each call rather than using a cached instance
     * value.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == LOADING || status == EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == SAVING || status == EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.currentPlaylist = playlist;
    }

    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager.";
    }

    /**
     * Includes the current status name, so receivers can tell which failure occurred; the filename
     * and playlist ID are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the playlist only when it is FRESH; otherwise it returns null. The age is measured
     * from a timestamp taken before load(). Example: with maxPlaylistAge 86,400,000 and a file
     * stamped 100,000,000 ms before now, the age exceeds the limit and the status becomes STALE. A
     * negative age, meaning a timestamp in the future, is also treated as stale.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAge) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                long currentTimestamp = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // If the loader was cancelled without failing, the status is left unchanged here.
                // The caller's cancellation check then sets CANCELLED_LOADING.
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    long playlistAge = currentTimestamp - playlistLoader.timestamp;
                    if (maxPlaylistAge > 0 && (playlistAge < 0 || playlistAge > maxPlaylistAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast, without touching any file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(SAVING);
            // The save loader replaces the field. Because the status is SAVING while it runs,
            // onDestroy does not mark this loader as cancelling.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * commit() writes synchronously on the calling worker thread, so the status is persisted
     * before the next step runs.
     */
    private void saveStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString(statusKey, status.name());
                spe.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", this.status);
    }

    /**
     * The string names the worker thread that IntentService creates.
     */
    public PlaylistManager() {
        super("Shoutcastradio_1578975200_97f25788d7_e5fc6d0777_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses broadcastManager, which is set up here before any intent is
        // handled.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked CANCELLING when the service is destroyed, but a save
        // in progress is left to finish.
        if (status != SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLING;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default 24 * 60 * 60 * 1000 is 86,400,000 ms, or one day.
                final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                Playlist loadedPlaylist = null;

                if (filename == null || "".equals(filename)) {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    loadedPlaylist = loadPlaylist(filename, maxPlaylistAge);
                    // Cancellation from the service flag, the loader or the expander overrides
                    // whatever status loadPlaylist set, and it produces an error broadcast instead
                    // of a loaded or not-loaded broadcast.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is updated before AudioService and the receivers are
                            // notified, so anything they call through getCurrentPlaylist sees the
                            // new playlist.
                            currentPlaylist = loadedPlaylist;
                            AudioService.onPlaylistLoaded(loadedPlaylist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is the one that loadPlaylist left, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                String playlistId = null;
                // Expansion works from whatever currentPlaylist holds when this intent is handled;
                // if it is null, the request ends in ERROR_EXPANDING with a null playlist ID.
                Playlist unexpandedPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                int res, descrRes, titlesRes, typesRes;
                String filename = "";
                boolean saveAfterExpanding = false;

                if (unexpandedPlaylist != null) {
                    playlistId = unexpandedPlaylist.id;
                    // The four resource IDs default to 0 when absent. Zero is not a valid resource
                    // ID, so getStringArray below throws Resources.NotFoundException unless the
                    // sender supplies all four.
                    res = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descrRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    typesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save happens only when a non-empty filename is given and the sender also
                    // set the save flag.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                    } else if (unexpandedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(res);
                                String[] titles = resources.getStringArray(titlesRes);
                                String[] descriptions = resources.getStringArray(descrRes);
                                String[] types = resources.getStringArray(typesRes);

                                // The expander's constructor takes only the ID and the name, so
                                // the remaining metadata is copied across by hand.
                                expander.description = unexpandedPlaylist.description;
                                expander.artworkUrl = unexpandedPlaylist.artworkUrl;
                                expander.author = unexpandedPlaylist.author;
                                expander.category = unexpandedPlaylist.category;
                                expandedPlaylist = expander.expand(files,
                                        titles,
                                        descriptions,
                                        types)
                                        .getResult();
                            }
                        }
                    }
                }

                // The status guard stops a second CANCELLED_EXPANDING broadcast when cancellation
                // was already reported before expansion started.
                if (status != CANCELLED_EXPANDING && (unexpandedPlaylist != null && expander != null && expander.isCancelled())) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // The save runs only after the expanded broadcast has gone out, so the status
                    // moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else if (status != CANCELLED_EXPANDING) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist itself sets SAVING again, or ERROR_SAVING when the current playlist
                // or filename is missing.
                setStatus(SAVING);
                Playlist playlistToSave = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLING;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
