/*
 * Runs playlist work on a background worker thread, one queued intent at a time: loading a stored
 * playlist, expanding the current one with tracks from string-array resources, and saving it to a
 * file. Each step records a PlaylistStatus in a volatile field and in shared preferences, so other
 * components can query it through the static status helpers. Results go out as local broadcasts
 * carrying a filename, playlist id or status name, and loaded or expanded playlists are also
 * handed to AudioService. The current playlist lives in a static field that later expand and save
 * requests read. A cancel intent is acted on in onStartCommand on the main thread, so it can reach
 * work already running.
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

public class Shoutcastradio_1578890420_cea89f4772_a877fe096d_PlaylistManager extends IntentService {

    /**
     * Last status passed to setStatus; volatile because onDestroy reads it on the main thread
     * while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each loadPlaylist and savePlaylist call, and flagged CANCELLED from the main
     * thread by a cancel intent or onDestroy.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Created per expand request; onStartCommand and onDestroy may cancel it from the main thread
     * while it builds.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a cancel intent; once set, later load and expand requests handled by this
     * instance report cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives any one service instance; written by load, expand and
     * setCurrentPlaylist, and read by expand and save.
     */
    private static Playlist currentPlaylist;

    /**
     * Preferences file holding the status under PREF_STATUS; getStatus reads the same file from
     * other components.
     */
    private static final String PREFS = "com.jalretor.del.ecuador.Shoutcastradio_1578890420_cea89f4772_a877fe096d.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    private static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578890420_cea89f4772_a877fe096d.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Action names start with PREFIX plus "action.", broadcast names with PREFIX plus
     * "broadcast.", so getActionPrefix covers both groups.
     */
    private static final String ACTION_PREFIX = PREFIX + "action.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
    private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    public Shoutcastradio_1578890420_cea89f4772_a877fe096d_PlaylistManager() {
        super("Shoutcastradio_1578890420_cea89f4772_a877fe096d_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before onHandleIntent runs, since every result and error is sent through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A busy loader is flagged cancelled unless the status is SAVING, so a save in progress is
        // left to finish when the service is destroyed.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
                && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // An expander that is still pending or running is cancelled as well.
        if (playlistExpander != null
                && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent _intent) {
        if (_intent != null) {
            final String action = _intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = _intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxassetage = _intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;
                // A null or empty filename skips loading and reports ERROR_LOADING at once.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxassetage);
                    // Checked after loading, from the flag, the loader or an expander left from an
                    // earlier expand, so a cancel that arrived mid-load is reported as
                    // CANCELLED_LOADING even if a playlist was read.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A non-null playlist means FRESH; broadcastPlaylistLoaded stores it as current
                // and notifies AudioService.
                if (playlist != null) {
                    if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    }
                } else {
                    final Intent _i = new Intent();
                    _i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    _i.addCategory(Intent.CATEGORY_DEFAULT);
                    // Status tells receivers why nothing loaded: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    _i.putExtra(EXTRA_STATUS, status.name());
                    _i.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(_i);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist, so a load or setCurrentPlaylist
                // must come first; with none, ERROR_EXPANDING is broadcast with no id.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistid;
                if (playlist != null) {
                    playlistid = playlist.id;
                    // All four ids must name string-array resources; an absent extra yields 0,
                    // which is not a valid resource id.
                    final int filesResId = _intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = _intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = _intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = _intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = _intent.getStringExtra(EXTRA_FILENAME);

                    // Needs the SAVE_AFTER_EXPANDING extra and a filename other than the empty
                    // string; a null filename still reaches savePlaylist, which then reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && _intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point stops the request before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the current playlist's id and title and
                            // copies its description, image, author and category.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                playlistExpander.description = playlist.description;
                                playlistExpander.image = playlist.image;
                                playlistExpander.author = playlist.author;
                                playlistExpander.category = playlist.category;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel from the main thread during build is reported as
                    // CANCELLED_EXPANDING even when build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistid);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist; currentPlaylist is replaced just below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            final Intent _i = new Intent();
                            _i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            _i.addCategory(Intent.CATEGORY_DEFAULT);
                            // From here, later expand and save requests use the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            _i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(_i);
                        }

                        // Runs in the same worker pass, so status moves from EXPANDED to SAVING
                        // and then SAVED or ERROR_SAVING, and that broadcast follows the EXPANDED
                        // one.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistid);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = _intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; if none was loaded, expanded or set,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Writes the playlist through a new loader. A null playlist, a null or empty filename or an
     * IOException ends in ERROR_SAVING and an error broadcast; success ends in SAVED and a saved
     * broadcast.
     */
    private void savePlaylist(Playlist _playlist, String _filename) {
        if (_playlist != null && _filename != null && !"".equals(_filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(_playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, _filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(_filename);
                    // Returning here keeps the shared error path below from running after a
                    // successful save.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(_filename, null);
    }

    private void setStatus(PlaylistStatus _status) {
        // Keeps the in-memory and persisted status equal, so broadcasts built afterward and
        // getStatus in other components agree.
        status = _status;
        putStatus(PREF_STATUS, _status);
    }

    private void putStatus(String _key, PlaylistStatus _status) {
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the status is stored before the
        // matching broadcast is sent.
        final SharedPreferences preferences = getSharedPreferences(PREFS, 0);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(_key, _status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String _filename) {
        final Intent _i = new Intent();
        _i.setAction(BROADCAST_PLAYLIST_SAVED);
        _i.addCategory(Intent.CATEGORY_DEFAULT);
        _i.putExtra(EXTRA_FILENAME, _filename);
        broadcastManager.sendBroadcast(_i);
    }

    private void broadcastError(String _filename, String _playlistid) {
        final Intent _i = new Intent();
        _i.setAction(BROADCAST_ERROR);
        _i.addCategory(Intent.CATEGORY_DEFAULT);
        // Every error broadcast carries the current status name, so callers call setStatus first;
        // filename and playlist id are added only when non-null.
        _i.putExtra(EXTRA_STATUS, status.name());
        if (_filename != null) {
            _i.putExtra(EXTRA_FILENAME, _filename);
        }
        if (_playlistid != null) {
            _i.putExtra(EXTRA_PLAYLIST_ID, _playlistid);
        }
        broadcastManager.sendBroadcast(_i);
    }

    private void broadcastPlaylistLoaded(Playlist _playlist, String _filename) {
        if (_playlist != null) {
            final Intent _i = new Intent();
            _i.setAction(BROADCAST_PLAYLIST_LOADED);
            _i.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is stored and handed to AudioService before the broadcast is sent, so a
            // receiver calling getCurrentPlaylist sees the new one.
            currentPlaylist = _playlist;
            AudioService.onPlaylistLoaded(_playlist);
            _i.putExtra(EXTRA_FILENAME, _filename);
            _i.putExtra(EXTRA_PLAYLIST_ID, _playlist.id);
            broadcastManager.sendBroadcast(_i);
        }
    }

    @Override
    public int onStartCommand(Intent _intent, int _flags, int _startid) {
        // Runs on the main thread for every start request before the intent is queued, which lets
        // a cancel take effect while onHandleIntent is busy with an earlier intent.
        if (_intent != null) {
            final String action = _intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The worker sees these flags only after its current step returns, through the
                // checks in onHandleIntent and loadPlaylist.
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // A cancel intent still goes to super and is queued, where onHandleIntent ignores it.
        return super.onStartCommand(_intent, _flags, _startid);
    }

    /**
     * Returns null unless the stored playlist is fresh; status holds the reason. A cancelled
     * loader leaves status unchanged; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String _filename, long _maxAgeMillisecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before reading, so the age is measured from when the load began.
                final long start = System.currentTimeMillis();
                playlistLoader.load(this, _filename);
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    if (playlistLoader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                } else {
                    // With the one-day default of 86400000 ms, a file stamped 90000000 ms before
                    // start has that age and is STALE; a timestamp later than start gives a
                    // negative age and is STALE too. A max age of 0 or less accepts any age.
                    final long age = start - playlistLoader.timestamp;
                    if (_maxAgeMillisecs > 0 && (age < 0 || age > _maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Uses a max age of 0, so loadPlaylist accepts the stored playlist however old it is.
     */
    static Intent createLoadIntent(Context _ctx, String _filename) {
        final Intent i = new Intent(
                ACTION_LOAD, null, _ctx, Shoutcastradio_1578890420_cea89f4772_a877fe096d_PlaylistManager.class
        );
        i.putExtra(EXTRA_FILENAME, _filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns UNKNOWN if no status was ever stored; valueOf throws if the stored string names no
     * PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper _ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = _ctx.getSharedPreferences(PREFS, 0);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Like the two helpers below, this reads only the persisted status, so it reflects the last
     * setStatus call even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper _ctx) {
        return getStatus(_ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper _ctx) {
        final PlaylistStatus status = getStatus(_ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper _ctx) {
        final PlaylistStatus status = getStatus(_ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the string that begins every action and broadcast name defined above, but not the
     * extra keys.
     */
    public static String getActionPrefix() {
        return PREFIX;
    }

    /**
     * Seeds the shared playlist that later expand and save requests work on.
     */
    static void setCurrentPlaylist(Playlist _playlist) {
        currentPlaylist = _playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
