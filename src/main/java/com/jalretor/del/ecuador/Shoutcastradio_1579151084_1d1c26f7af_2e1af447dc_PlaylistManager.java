/*
 * Runs playlist load, expand and save requests as an IntentService, so each request is handled in
 * turn on one worker thread, while cancel requests are caught earlier on the main thread in
 * onStartCommand. Every step records a PlaylistStatus both in a field and in a private preferences
 * file, which the static getStatus helpers read through any ContextWrapper. Results go out as
 * local broadcasts. A loaded or expanded playlist is first handed to AudioService and stored in
 * the static currentPlaylist, which later save and expand requests read as their input. The
 * volatile cancelled flag, loader and expander are shared by both threads so a cancel can reach
 * work in progress.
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
 * Extends IntentService, so onHandleIntent calls are serialised on one background thread and the
 * service stops itself once its queue is empty.
 */
public class Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc_PlaylistManager extends IntentService {

    /** Action for loading */
    private static final String ACTION_LOAD =
            "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager.action.LOAD";

    /** Action for expanding */
    private static final String ACTION_EXPAND =
            "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager.action.EXPAND";

    /** Action for saving */
    private static final String ACTION_SAVE =
            "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager.action.SAVE";

    /** Action for cancelling */
    private static final String ACTION_CANCEL =
            "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager.action.CANCEL";

    /** Intent extra specifier for file name */
    private static final String EXTRA_FILENAME =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

    /** Intent extra specifier for max file age */
    private static final String EXTRA_MAX_AGE_MILLIS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** Intent extra specifier for save after expanding */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Intent extra specifier for audio files resource id */
    private static final String EXTRA_FILES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

    /** Intent extra specifier for audio title resource id */
    private static final String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

    /** Intent extra specifier for audio description resource id */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /** Intent extra specifier for audio track type resource id */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** Intent action for broadcasting successfully loaded playlist */
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /** Intent action for broadcasting playlist that didn't load successfully (or at all) */
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /** Intent action for broadcasting successfully (re)saved playlist */
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED =
            "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** Intent action for broadcasting successfully expanded playlist */
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED =
            "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /** Intent action for broadcasting errors */
    private static final String ACTION_BROADCAST_ERROR =
            "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager.broadcast.ERROR";

    /** Extra for specifying the current status */
    private static final String EXTRA_STATUS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    /** Extra for specifying the id of a (re)loaded playlist */
    private static final String EXTRA_PLAYLIST_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    /** Preferences file used to save the status so that the UI is able to get it */
    private static final String PLAYLIST_MANAGER_PREF_FILE =
            "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager";

    /** Save status with this key in the above preferences file */
    private static final String PLAYLIST_MANAGER_PREF_FILE_STATUS_KEY =
        "STATUS";
    
    /** The current playlist, as seen by the UI */
    private static Playlist currentPlaylist = null;
    
    /** Current status */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /** Whether the service has been cancelled */
    private volatile boolean cancelled;
    
    /** Playlist loader */
    private volatile Playlist.PlaylistLoader loader;

    /** Playlist expander */
    private volatile Playlist.PlaylistExpander expander;

    /** Broadcasts messages to listeners (e.g. the UI) */
    private LocalBroadcastManager broadcaster;

    public Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc_PlaylistManager");
    }

    /**
     * Create an intent that loads the given playlist file regardless of its age
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Targets this service explicitly by class, with ACTION_LOAD as the action that
        // onHandleIntent switches on.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 turns off the age check in loadPlaylist, which compares only values
        // above 0; without this extra onHandleIntent falls back to 86400000 ms, one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
        return intent;
    }
    
    /**
     * Get the current status. 
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is returned when the key was never written, for example before this service has
        // handled any request.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Reads the same private file that putStatus writes, so a caller holding a ContextWrapper
        // can see the worker's progress without binding to the service.
        SharedPreferences pref =
            context.getSharedPreferences(
                Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc_PlaylistManager.PLAYLIST_MANAGER_PREF_FILE,
                MODE_PRIVATE);
        
        if (pref != null) {
            if (pref.contains(Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc_PlaylistManager.PLAYLIST_MANAGER_PREF_FILE_STATUS_KEY))
            {
                // The stored value is an enum constant name written by putStatus, so Enum.valueOf
                // turns it back into the constant; a stored string naming no PlaylistStatus
                // constant would make valueOf throw IllegalArgumentException.
                status =
                    Enum.valueOf(
                        PlaylistStatus.class,
                        pref.getString(
                            Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc_PlaylistManager.PLAYLIST_MANAGER_PREF_FILE_STATUS_KEY,
                            PlaylistStatus.UNKNOWN.name()));
            }
        }
        
        return status;
    }

    /**
     * Get the intent action prefix
     */
    public static String getActionPrefix() {
        // Every ACTION_ and ACTION_BROADCAST_ constant in this class begins with this string, so a
        // receiver can match them by prefix; the extra keys use a shorter prefix and do not.
        return "com.jalretor.del.ecuador.Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc.PlaylistManager.";
    }

    /**
     * Writes the enum's name rather than its ordinal, and commit() writes synchronously, so a
     * getStatus call made after this returns sees the new value.
     */
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences pref = getSharedPreferences(PLAYLIST_MANAGER_PREF_FILE, MODE_PRIVATE);
        
        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();
            
            if (edit != null) {
                edit.putString(key, value.name());
                edit.commit();
            }
        }
    }

    /**
     * Keeps the in-memory field, used for broadcast extras and in onDestroy, in step with the
     * persisted copy read by getStatus; every status change in this class goes through here.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(PLAYLIST_MANAGER_PREF_FILE_STATUS_KEY, status);
    }

    /**
     * Loads the playlist from the given file
     * @param filename The file to load the playlist from
     * @param maxAgeMillis The maximum age of the file, 0 or less for any age
     * @return The loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // The loader is stored in the field before loading starts so that onStartCommand and
        // onDestroy can mark it CANCELLED from the main thread while load runs.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if (loader != null) {
            PlaylistStatus newStatus;

            try {
                // The clock is read before load, so the file's age is measured from when the
                // request began rather than after a slow read.
                long now = System.currentTimeMillis();
                
                loader.load(this, filename);

                // If we were cancelled or failed, return.
                // A cancel's status is left to the caller; a failure sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Age is now minus the timestamp the loader reports for the file. Example:
                    // maxAgeMillis 86400000 and a file 90000000 ms old give STALE and a null
                    // result; a negative age, meaning a timestamp in the future, also counts as
                    // stale.
                    long ageMillis = now - loader.timestamp;
                    
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        // Returning here skips getPlaylist, so a stale file yields null and
                        // onHandleIntent broadcasts PLAYLIST_NOT_LOADED carrying STALE.
                        return playlist;
                    }

                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                // After a cancel the status is still LOADING and playlist is null; onHandleIntent
                // then sees loader.isCancelled() and records CANCELLED_LOADING.
                return playlist;
                
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, apart from other read errors; this
                // catch must come before its superclass IOException.
                newStatus = PlaylistStatus.NOT_FOUND;
                
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            } 

            // Reached only from the two catch blocks, because the try block returns on every other
            // path.
            setStatus(newStatus);
        }

        return playlist;
    }
    
    /**
     * Saves the playlist to the file
     * @param playlist The playlist to save
     * @param filename The filename to save the playlist in
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename, or no playlist to save, skips straight to ERROR_SAVING below.
        if (playlist != null &&
            filename != null &&
            !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now holds the saver, which is why onDestroy leaves it alone while
            // the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // The early return keeps the failure handling below from overwriting SAVED.
                broadcastPlaylistSaved(filename);
                
                return;
                
            } catch (IOException e) {
                e.printStackTrace();
            } 
        }
        
        // Something went wrong, status not changed to SAVED
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The error broadcast carries ERROR_SAVING as its status extra, plus the filename only
        // when it is not null.
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(String filename) {
        // Report we have (re)saved the playlist
        Intent broadcastIntent = new Intent();
        // Receivers told of a save get only the filename, no playlist id.
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Sent for each failure and cancel; the status extra is read from the field at send time, so
     * every call site sets the status first.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Get the current playlist (from the requester's point of view) 
     */
    static Playlist getCurrentPlaylist() {
        // The field is static, so it is shared by every instance of the service and by callers in
        // the same process, and outlives a stopped service.
        return currentPlaylist;
    }

    /**
     * Set the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Lets callers supply the playlist that a later ACTION_SAVE or ACTION_EXPAND request will
        // read.
        currentPlaylist = playlist;
    }

    /**
     * Check whether a playlist is being expanded
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
        
    /**
     * Check whether a playlist is being loaded or expanded
     */
    static boolean isLoading(ContextWrapper context) {
        // LOADING and EXPANDING both count as loading; the value comes from the persisted status,
        // so whatever was last written is reported even after the service has stopped.
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }
        
    /**
     * Check whether a playlist is being saved or expanded (both are PlaylistManager tasks)
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
    
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every result path sends through the broadcaster, and onCreate runs before any intent
        // reaches onHandleIntent, so it is ready in time.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // While saving, loader holds the saver, so its state is left unchanged here; only a
        // pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING &&
            loader != null &&
            (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // The expander is cancelled through its own method rather than by setting a state field.
        if (expander != null &&
            (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
    
        super.onDestroy();
    }

    /**
     * Load, expand or save a playlist.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so even a rejected request
                // passes through LOADING on its way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is one day; createLoadIntent always sends 0 instead, meaning any
                // age.
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLIS,
                        86400000L);
                

                // A missing or empty name fails at once, before the loader field is replaced.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                
                // Cancel signals are checked before the result because a cancelled load also
                // returns null; cancelled is never reset in this class and expander keeps the last
                // expander created, so an earlier cancel in this instance's life also counts here.
                if (cancelled ||
                    (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    
                } else if (playlist == null) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status extra tells receivers why nothing loaded, using the status
                    // loadPlaylist left, such as STALE or NOT_FOUND.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(notLoadedIntent);
                    
                } else {
                    if (playlist != null) {
                        // Report the playlist has been successfully loaded
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // AudioService gets the playlist before PLAYLIST_LOADED is broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                        // currentPlaylist is set before the broadcast so receivers calling
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(loadedIntent);
                    }
                }
                
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds when this intent is handled, so a save
                // queued after a load sees that load's result; with none set, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
                
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the playlist left by an earlier load, expand or
                // setCurrentPlaylist; with none the request fails at once.
                Playlist playlist = currentPlaylist;
                
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    
                } else {
                    // The id is copied now so the error broadcasts below can name the playlist.
                    String id = playlist.id;
                    // Each resource id defaults to 0 when its extra is absent.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    
                    // Saving after expansion needs the flag set and a filename other than the
                    // empty string; a null filename still passes this test, and savePlaylist then
                    // reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                        !("".equals(filename)) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before expansion started ends the request here with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                        
                    } else if (playlist == null) {
                        expandedPlaylist = null;
                        
                    } else {
                        Resources res = getResources();
                        
                        if (res != null) {
                            // The expander keeps the original id and title and gets author, link,
                            // description and image copied from the current playlist, so only the
                            // tracks differ in the built result.
                            expander = new Playlist.PlaylistExpander(
                                playlist.id,
                                playlist.title);

                            if (expander != null) {
                                // The four arrays are read from the resource ids in the intent and
                                // passed to addTracks in the order files, titles, descriptions,
                                // track types.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                
                                expander.author = playlist.author;
                                expander.link = playlist.link;
                                expander.description = playlist.description;
                                expander.image = playlist.image;
                            
                                expandedPlaylist = expander.addTracks(
                                    files,
                                    titles,
                                    descriptions,
                                    trackTypes).build();
                            }
                        }
                    }
                    
                    // A cancel that arrives through onStartCommand during the build is reported as
                    // CANCELLED_EXPANDING, whatever build returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                        return;
                    }
                    
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Report we have expanded the playlist, notify media service synchronously
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                    
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist switches to the expanded playlist before the
                            // broadcast, so receivers and a following save see it.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(expandedIntent);
                        }
                        
                        // The optional save runs after the broadcast and sets SAVING, then SAVED
                        // or ERROR_SAVING, with its own broadcast, so receivers hear of the
                        // expansion first.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // A null build result or missing Resources both end as ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }    
    
    /**
     * Runs on the main thread as each start request arrives, before the intent is queued for the
     * worker, so a cancel reaches a load or expand that onHandleIntent is still running; this is
     * why the shared fields are volatile.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    // The loader is cancelled by setting its state directly, which onHandleIntent
                    // later sees through isCancelled.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf ends the service, so onDestroy runs and again cancels a loader or
                // expander that is still pending or running.
                this.stopSelf();
            }
        }
        
        // The ACTION_CANCEL branch in onHandleIntent does nothing, so all cancel work happens
        // above.
        return super.onStartCommand(intent, flags, startId);
    }
}
