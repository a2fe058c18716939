/*
 * Runs playlist loading, track expansion and saving one request at a time on the IntentService
 * worker thread, and reports each outcome through local broadcasts. Callers build intents, such as
 * with loadIntent, and follow progress through the static is...() helpers. Those helpers read the
 * PlaylistStatus that setStatus writes to private SharedPreferences on every change. A successful
 * load stores its result in the static currentPlaylist, which expand and save then act on, so a
 * load or setCurrentPlaylist must come first. Cancel requests are caught in onStartCommand on the
 * main thread, which flags the running loader and expander; the worker checks those flags after
 * each step and reports a CANCELLED_ status.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578886577_20fc5cb86c_1a36099413_PlaylistManager
    extends IntentService
{
    /**
     * Every ACTION_ and BROADCAST_ string begins with PREFS_FILE followed by a dot, which is
     * exactly what getPrefix returns; the EXTRA_ keys lack the Shoutcastradio segment and do not
     * share that prefix.
     */
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578886577_20fc5cb86c_1a36099413.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578886577_20fc5cb86c_1a36099413.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578886577_20fc5cb86c_1a36099413.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578886577_20fc5cb86c_1a36099413.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578886577_20fc5cb86c_1a36099413.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578886577_20fc5cb86c_1a36099413.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578886577_20fc5cb86c_1a36099413.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578886577_20fc5cb86c_1a36099413.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578886577_20fc5cb86c_1a36099413.PlaylistManager.broadcast.ERROR";
    /**
     * Private preferences file shared by the instance writer storeStatus and the static reader
     * readStatus; this code keeps a single key in it, PREFS_KEY_STATUS.
     */
    private static final String PREFS_FILE = "com.jalretor.del.ecuador.Shoutcastradio_1578886577_20fc5cb86c_1a36099413.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";
    /**
     * These fields are written on the main thread by onStartCommand and read by onHandleIntent on
     * the worker thread, or the reverse for status read in onDestroy, so volatile makes each write
     * visible to the other thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set in onCreate, which Android runs before any intent reaches onStartCommand or
     * onHandleIntent; every broadcast sent here goes through it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a single service instance and is what ACTION_EXPAND and ACTION_SAVE
     * act on; it stays null until a load succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;

    public Shoutcastradio_1578886577_20fc5cb86c_1a36099413_PlaylistManager()
    {
        super("Shoutcastradio_1578886577_20fc5cb86c_1a36099413_PlaylistManager");
    }
    

    /**
     * Requests a load with a max age of 0, which makes the maxAgeMillis > 0 test in loadPlaylist
     * fail, so a readable file is never judged stale and ends as FRESH.
     */
    static Intent loadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context,
            Shoutcastradio_1578886577_20fc5cb86c_1a36099413_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }
        
    /**
     * Returns null when the file is stale, missing or unreadable, or when the header read was
     * cancelled or reported an error. A cancel leaves the status as the caller set it; an error
     * sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist fileAsPlaylist = null;

        this.loader = new PlaylistLoader();
        if (this.loader != null) {
            try {
                // now is read before load runs, so age is measured from when the request started,
                // not from when reading finished.
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    long age = now - this.loader.timestamp;
                    // Example: with maxAgeMillis 86,400,000 (one day) and a timestamp 3,600,000 ms
                    // before now, age is 3,600,000, so the result is FRESH; a timestamp 5,000 ms
                    // in the future gives an age of -5,000, which counts as STALE.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) { // if file is stale
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        fileAsPlaylist = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return fileAsPlaylist;
    }
        
    /**
     * Returns UNKNOWN until some status has been stored; after that it maps the name written by
     * storeStatus back to the enum, so it reflects the last status set by any instance of this
     * service.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
            Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS,
                PlaylistStatus.UNKNOWN.name()));
        }
        return result;
        
    }
    
    public static String getPrefix() {
        return PREFS_FILE + ".";
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write; that case and an IOException
     * from save both end at ERROR_SAVING with an error broadcast, while success returns early
     * after broadcasting SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new loader replaces this.loader, so a cancel in onStartCommand reaches the save,
            // while onDestroy leaves it alone because status is SAVING by then.
            this.loader = new PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    /**
     * These helpers read the stored status instead of an instance field, so they work from any
     * component that has a ContextWrapper, with or without a running service.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Keeps the in-memory copy, which the broadcasts report, in step with the stored copy, which
     * the static helpers read; every status change in this class goes through here.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        this.status = newStatus;
        storeStatus(PREFS_KEY_STATUS, newStatus);
    }
    
    private void storeStatus(String key, PlaylistStatus value)
    {
        SharedPreferences settings = getSharedPreferences(PREFS_FILE,
            Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made right after this returns
                // sees the new value.
                editor.commit();
            }
        }
    }
    
    private void broadcastSaved(String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * EXTRA_STATUS carries the current status, so callers set it before calling this; a null
     * filename or playlist ID is left out of the intent.
     */
    private void broadcastError(String filename, String playlistID)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A running load or save is flagged CANCELLED, except while status is SAVING, so a save
        // under way is left to finish; a pending or running expander is cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null
                && (this.loader.isLoading() || this.loader.isSaving())) {
            this.loader.state = LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent
                    .getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is missing; loadIntent always
                // supplies 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24l * 60l * 60l * 1000l); // one day
                // A missing or empty filename fails at once with ERROR_LOADING, before any loader
                // is made.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked after loading and wins over any result, even a playlist
                // that loaded; an expander cancelled in an earlier request on this instance also
                // counts here.
                if (this.cancelled ||
                        ((this.loader != null) && this.loader.isCancelled()) ||
                        ((this.expander != null) && this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist == null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(broadcast);
                } else {
                    if (loadedPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // AudioService is told before BROADCAST_PLAYLIST_LOADED is sent.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                        // currentPlaylist is replaced before the broadcast is sent, so a receiver
                        // calling getCurrentPlaylist gets the new playlist.
                        currentPlaylist = loadedPlaylist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // With no current playlist, expansion fails right away as ERROR_EXPANDING and
                // nothing is read from the intent.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.id;
                    // Each of these IDs names a string array resource read below; each defaults to
                    // 0 when the extra is absent.
                    int filesResId = intent
                        .getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent
                        .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent
                        .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfter = false;
                    // saveAfter is read only when filename is not the empty string; a null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false);
                    }
                    Playlist expandedPlaylist = null;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander takes id and title from the current playlist, then
                                // its description, artwork, author and genre, and builds a new
                                // Playlist from those plus the resource tracks.
                                this.expander = new PlaylistExpander(playlist.id, playlist.title);
                                if (this.expander != null) {
                                    String[] files = resources
                                        .getStringArray(filesResId);
                                    String[] titles = resources
                                        .getStringArray(titlesResId);
                                    String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                    String[] trackTypes = resources
                                        .getStringArray(trackTypesResId);
                                    this.expander.description = playlist.description;
                                    this.expander.artwork = playlist.artwork;
                                    this.expander.author = playlist.author;
                                    this.expander.genre = playlist.genre;
                                    expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled before expanding.
                    } else if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // With no cancel, a null result means resources were null or build
                        // returned nothing.
                        if (expandedPlaylist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        } else {
                            // Order: AudioService is told first, then currentPlaylist is replaced
                            // and EXPANDED is broadcast, then the optional save runs, which moves
                            // the final status on to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                this.broadcastManager.sendBroadcast(broadcast);
                            }
                            if (saveAfter) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself; with no currentPlaylist it ends at
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent
                    .getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // reaches work in progress instead of waiting behind it. stopSelf then leads to
            // onDestroy, which flags the loader and expander again. The cancel intent is still
            // queued by super, and onHandleIntent ignores it.
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
}
