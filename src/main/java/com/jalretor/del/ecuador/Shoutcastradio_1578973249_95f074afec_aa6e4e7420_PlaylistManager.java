/*
 * Runs playlist work on the IntentService worker thread: a LOAD intent reads a file and checks its
 * age, an EXPAND intent builds a larger playlist from string-array resources, and a SAVE intent
 * writes the playlist out. Each step records its PlaylistStatus both in the status field and in
 * private SharedPreferences, so the static isLoading-style helpers can read it without a service
 * instance. The resulting playlist is kept in the static currentPlaylist, which EXPAND and SAVE
 * read, so an EXPAND needs a prior LOAD or setCurrentPlaylist. Outcomes go out as local
 * broadcasts, and a CANCEL intent caught in onStartCommand flags the loader and expander while
 * they run.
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

/**
 * Service that loads, expands and saves playlists in the background and
 * reports the results through local broadcasts.
 */
public class Shoutcastradio_1578973249_95f074afec_aa6e4e7420_PlaylistManager extends IntentService {

    /**
     * Prefix shared by every action and broadcast name below; getActionPrefix hands it out so
     * receivers can match these names.
     */
    private static final String ACTION_BASE = "com.jalretor.del.ecuador.Shoutcastradio_1578973249_95f074afec_aa6e4e7420.PlaylistManager.";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    protected static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";

    protected static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    protected static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";

    protected static final String ERROR_BROADCAST = BROADCAST_BASE + "ERROR";

    protected static final String PLAYLIST_EXPANDED_BROADCAST = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    protected static final String PLAYLIST_LOADED_BROADCAST = BROADCAST_BASE + "PLAYLIST_LOADED";

    // Broadcast action names.
    protected static final String PLAYLIST_NOT_LOADED_BROADCAST = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    protected static final String PLAYLIST_SAVED_BROADCAST = BROADCAST_BASE + "PLAYLIST_SAVED";


    // Intent extra keys.
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    protected static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    protected static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Private, so only createLoadIntent can set it; a LOAD intent built any other way falls back
     * to the one-day default read in onHandleIntent.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    protected static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Carries status.name() in the error and not-loaded broadcasts, so receivers can tell which
     * failure occurred.
     */
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    protected static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Static so it lasts across intents and service instances in the process; LOAD and EXPAND
     * replace it before broadcasting, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    /**
     * The loader and expander of the running job are volatile because onStartCommand and
     * onDestroy, on the main thread, cancel them while onHandleIntent uses them on the worker
     * thread.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent; nothing shown clears it, so it stays set for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the last status passed to setStatus; the broadcasts read this copy, while
     * the static helpers read the persisted one.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1578973249_95f074afec_aa6e4e7420_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Shoutcastradio_1578973249_95f074afec_aa6e4e7420_PlaylistManager.class.getSimpleName());
    }

    /**
     * @param maxAge if no milliseconds then don't check the time of the playlist.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist result = null;
        PlaylistStatus loadFailed = PlaylistStatus.ERROR_LOADING;

        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    if (maxAge <= 0 || ((age >= 0) && (age <= maxAge))) {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return result;
            } catch (FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND; any other IOException keeps the
                // ERROR_LOADING default.
                loadFailed = PlaylistStatus.NOT_FOUND;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // Reached only after an exception, because the try block returns on every other path.
            setStatus(loadFailed);
        }
        return result;
    }

    /**
     * Builds an explicit LOAD intent for this service; the max age of 0 makes loadPlaylist skip
     * the age check, so any readable file is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578973249_95f074afec_aa6e4e7420_PlaylistManager.class);

        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Reads the status persisted by saveStatus under the key STATUS, returning UNKNOWN when
     * nothing has been stored yet; values are stored as enum names, which valueOf maps back.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578973249_95f074afec_aa6e4e7420.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains("STATUS")) {
                result = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here, and also as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and sends PLAYLIST_SAVED; a null playlist, a null or empty filename, or
     * an IOException all end in ERROR_SAVING and an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Callers set the status before calling broadcastError, which reads this field for
     * EXTRA_STATUS.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String file) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST);
        broadcastIntent.addCategory((Intent.CATEGORY_DEFAULT));
        broadcastIntent.putExtra(EXTRA_FILENAME, file);
        // Local broadcasts reach only receivers registered in this app's process.
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(String prefsKey, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578973249_95f074afec_aa6e4e7420.PlaylistManager", Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

            if (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString(prefsKey, status.name());
                // commit stores the change before returning, unlike apply, so a getStatus call
                // made after setStatus sees the new value.
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * Sends ERROR_BROADCAST with the current status name; filename and playlist id are added only
     * when non-null, so load errors carry the filename and expand errors the playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(ERROR_BROADCAST);
        broadcastIntent.addCategory((Intent.CATEGORY_DEFAULT));
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) 
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null) 
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        // Every broadcast helper uses broadcastManager, and onCreate runs before any intent is
        // delivered to the service.
        super.onCreate();
        // Get the broadcast manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so a LOAD queued before an
     * EXPAND finishes first.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoading is true while the file is read.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked before the null result, because a cancelled load
                    // also returns null and must be reported as CANCELLED_LOADING rather than as
                    // not loaded.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // A null result without a cancel means the file was missing, unreadable or
                        // stale; the status extra tells which.
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(Shoutcastradio_1578973249_95f074afec_aa6e4e7420_PlaylistManager.PLAYLIST_NOT_LOADED_BROADCAST);
                        broadcastIntent.addCategory((Intent.CATEGORY_DEFAULT));
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(Shoutcastradio_1578973249_95f074afec_aa6e4e7420_PlaylistManager.PLAYLIST_LOADED_BROADCAST);
                            broadcastIntent.addCategory((Intent.CATEGORY_DEFAULT));
                            // currentPlaylist and AudioService are updated before the broadcast
                            // goes out, so a receiver calling getCurrentPlaylist gets this
                            // playlist.
                            currentPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }    
                    }
                } else {    
                    // A null or empty filename fails at once, before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the static currentPlaylist, so without a prior load it goes
                // straight to ERROR_EXPANDING with a null playlist id.
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    String filename = "";
                    boolean saveAfterExpanding = false;
                    Resources resources = null;
                    int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    Playlist expanded = null;

                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // getStringExtra gives null when the extra is absent, and !"".equals(null) is
                    // true, so a save flag with no filename still reaches savePlaylist, which then
                    // reports ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false); 

                    // A CANCEL handled before this intent leaves cancelled set, so the expand
                    // stops before touching resources.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                // Each resource id extra defaults to 0; getStringArray throws
                                // Resources.NotFoundException for an id with no array, so callers
                                // must supply all four.
                                String[] files = resources.getStringArray(filesRes);
                                String[] titles = resources.getStringArray(titlesRes);
                                String[] descriptions = resources.getStringArray(descriptionsRes);
                                String[] trackTypes = resources.getStringArray(trackTypesRes);

                                // Id and title go to the constructor and these four fields are
                                // copied, so the built playlist keeps the source's metadata while
                                // tracks are added from the four arrays.
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.author = playlist.author;
                                expander.genre = playlist.genre;
                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }  
                        } 
                    }

                    // A cancel from onStartCommand during addTracks or build shows up here through
                    // the expander and takes precedence over any result.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId );
                    } else if (expanded != null) { 
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(Shoutcastradio_1578973249_95f074afec_aa6e4e7420_PlaylistManager.PLAYLIST_EXPANDED_BROADCAST);
                            broadcastIntent.addCategory((Intent.CATEGORY_DEFAULT));
                            // The expanded playlist replaces currentPlaylist before the broadcast,
                            // so receivers and a later SAVE see it.
                            currentPlaylist = expanded;                        
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }    
                        // Saving comes after the expanded broadcast, so receivers get
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again; with no prior load, currentPlaylist is null and
                // the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }    
    }

    /**
     * Runs on the main thread, so it can flag the loader and expander while onHandleIntent is
     * still working on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the intent is a request to cancel, stop the service.
        if ((intent != null)
               && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }    
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A running or pending loader is cancelled on destroy unless status is SAVING, so a save
        // in progress is not marked cancelled; a running or pending expander is cancelled
        // regardless.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isRunning() || playlistFile.isPending())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }    
        super.onDestroy();
    }
}
