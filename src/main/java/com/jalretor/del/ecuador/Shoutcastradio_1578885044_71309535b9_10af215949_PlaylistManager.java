/*
 * Runs playlist load, expand and save requests as an IntentService: onHandleIntent takes one
 * intent at a time on the worker thread, while onStartCommand acts on a cancel request as soon as
 * it arrives. Each step records its progress through setStatus, which keeps the status both in a
 * field and in a private SharedPreferences file, so the static getStatus and is* helpers can read
 * it from any context. Results leave the service as local broadcasts and, for loaded or expanded
 * playlists, as calls into AudioService. The current playlist lives in the static loadedPlaylist,
 * so expand and save requests act on whatever a previous load, expand or setLoadedPlaylist left
 * there.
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

public class Shoutcastradio_1578885044_71309535b9_10af215949_PlaylistManager extends IntentService {
   
	
    /**
     * Set in onCreate; every broadcast method uses it, so none of them may run before the service
     * is created.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives each service instance: LOAD and EXPAND write it, EXPAND and SAVE read
     * it, and other classes reach it through setLoadedPlaylist and getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy, on the main thread, mark it cancelled while
     * the worker thread may be using it; a new one is made for each load and each save.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Made anew for each EXPAND request and cancelled from the main thread in the same way as the
     * loader.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Playlist loading/expanding/saving status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Loading/expansion cancellation flag.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1578885044_71309535b9_10af215949_PlaylistManager() {
        // The name given to IntentService names its worker thread.
        super("Shoutcastradio_1578885044_71309535b9_10af215949_PlaylistManager");
    }

    /**
     * Builds a LOAD request for the given file; the max age of 0 turns off the freshness check in
     * loadPlaylist, so the file is used however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent
            = new Intent(ACTION_LOAD, null, context,
                    Shoutcastradio_1578885044_71309535b9_10af215949_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the file loads and is young enough; otherwise null. A
     * cancelled load returns null without a status change here; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            PlaylistStatus newStatus;

            try {
                // Taken before the load, so the time spent reading the file doesn't count toward
                // its age.
                long now = System.currentTimeMillis();

                playlistLoader.load(this, filename);

                // A cancelled loader leaves the status as it is and yields null; onHandleIntent
                // then sees isCancelled() and reports CANCELLED_LOADING.
                if (!playlistLoader.isCancelled()) {
                    if (!playlistLoader.hasFailed()) {
                        long ageMillisecs = now - playlistLoader.timestamp;

                        // A max age of zero or less accepts any file. Otherwise, with now 10000,
                        // timestamp 4000 and max 5000, the age is 6000, so the result is STALE and
                        // null; a negative age, from a timestamp later than now, is STALE too.
                        if (maxAgeMillisecs <= 0
                            || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                            playlist = playlistLoader.getPlaylist(this);

                            setStatus(PlaylistStatus.FRESH);
                        }
                        else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }

                return playlist;
            }
            catch (FileNotFoundException e) {
                // This handler has to stay ahead of the IOException one, since
                // FileNotFoundException extends IOException and a later subclass catch would not
                // compile.
                newStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }

            // Reached only from the two catch blocks, since the try returns otherwise.
            setStatus(newStatus);
        }

        return playlist;
    }

    /**
     * Returns the status of the playlist being loaded/expanded/saved.
     * @return The status of the playlist being loaded/expanded/saved.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Stays UNKNOWN while nothing has been stored under STATUS.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The file name must match the one in saveStatus, or this would read a different, empty
        // store.
        SharedPreferences persistedInfo
            = contextWrapper.getSharedPreferences(
                    "com.jalretor.del.ecuador.Shoutcastradio_1578885044_71309535b9_10af215949.PlaylistManager",
                    Context.MODE_PRIVATE);

        if (persistedInfo != null) {
            if (persistedInfo.contains(STATUS)) {
                String statusString = persistedInfo.getString(
                        STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored string is not a
                // PlaylistStatus constant name.
                status = PlaylistStatus.valueOf(statusString);
            }
        }

        return status;
    }

    public static String getExtraPrefix() {
        return EXTRA_PREFIX;
    }

    /**
     * Lets other classes replace the playlist that later EXPAND and SAVE requests act on.
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Shoutcastradio_1578885044_71309535b9_10af215949_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Writes the playlist through a PlaylistLoader that wraps it. On success it ends in SAVED with
     * a saved broadcast. It ends in ERROR_SAVING with an error broadcast when the playlist is
     * null, the name is null or empty, or save throws IOException.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            
            playlistLoader = new Playlist.PlaylistLoader(playlist);

            if (playlistLoader == null) {
                return;
            }

            try {
                playlistLoader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                // Returning here keeps the success path from falling through to the error status
                // below.
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }
    
    /**
     * Keeps the field, read by broadcastError and onDestroy, in step with the stored copy, read by
     * getStatus; call it before any broadcast that reports the status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }
    
    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();

        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * commit() writes synchronously on the calling thread, so the new status is stored before the
     * caller goes on to broadcast.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences persistedInfo
            = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578885044_71309535b9_10af215949.PlaylistManager",
                    Context.MODE_PRIVATE);

        if (persistedInfo != null) {
            SharedPreferences.Editor e
                = persistedInfo.edit();

            if (e != null) {
                e.putString(key, status.name());
                e.commit();
            }
        }
    }

    /**
     * Listeners get the current status name as EXTRA_STATUS to tell which step failed; the file
     * name and playlist id are added only when not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before onStartCommand and onHandleIntent, so the broadcast manager is
        // ready for every request.
        broadcastManager
            = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone; otherwise a pending or running loader is marked
        // cancelled so its work can stop.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null) {
                if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (playlistExpander != null) {
        	if (playlistExpander.isPending() || playlistExpander.isRunning()) {
        		playlistExpander.cancel();
        	}
        }

        // The superclass teardown comes last, after the loader and expander have been told to
        // stop.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so getStatus and isLoading report it while the file is
                // read.
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the max age defaults to 86400000 ms, that is 24 hours;
                // createLoadIntent always sends 0 instead.
                final long maxAgeMilliseconds
                    = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                            86400000L);

                if (fileName != null && !"".equals(fileName)) {
                    Playlist loadedPlaylist
                        = loadPlaylist(fileName, maxAgeMilliseconds);

                    // A cancel wins over any result: even a playlist that loaded in full is
                    // dropped and CANCELLED_LOADING is reported.
                    if (cancelled
                        || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    
                    if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent
                                .setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // AudioService gets the playlist before the static field changes and
                            // before the broadcast is sent.
                            AudioService.onPlaylistLoaded(loadedPlaylist);

                            Shoutcastradio_1578885044_71309535b9_10af215949_PlaylistManager.loadedPlaylist = loadedPlaylist;

                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, 
                                    loadedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // The status set by loadPlaylist, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, tells listeners why nothing was loaded.
                        Intent broadcastIntent = new Intent();

                        broadcastIntent
                            .setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // A null or empty file name fails without any attempt to read.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                // Expansion works on the static playlist, so it needs a prior load or
                // setLoadedPlaylist; without one it ends in ERROR_EXPANDING with an error
                // broadcast that has no id.
                Playlist playlist = loadedPlaylist;
                String playlistId = playlist != null ? playlist.id : null;
                
                if (playlist != null) {
                    // Each extra is an array resource id, 0 when absent; the four arrays are read
                    // with getStringArray and handed to addTracks together.
                    int filesResId
                        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId
                        = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId
                        = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId
                        = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    
                    String fileName
                        = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is off for an empty name; a null name with the flag set still reaches
                    // savePlaylist, which then reports ERROR_SAVING.
                    boolean saveAfterExpanding
                        = !"".equals(fileName)
                            && intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before this request started stops it before any work
                    // is done.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            playlistExpander
                                = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (playlistExpander != null) {
                                String[] files
                                    = resources.getStringArray(filesResId);
                                String[] titles
                                    = resources.getStringArray(titlesResId);
                                String[] descriptions
                                    = resources.getStringArray(descriptionsResId);
                                String[] trackTypes
                                    = resources.getStringArray(trackTypesResId);

                                // Copies the source playlist's metadata into the builder, so the
                                // expanded playlist keeps it alongside the added tracks.
                                playlistExpander.creator = playlist.creator;
                                playlistExpander.info = playlist.info;
                                playlistExpander.annotation = playlist.annotation;
                                playlistExpander.image = playlist.image;

                                expandedPlaylist
                                    = playlistExpander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                            }
                        }
                    }

                    // Checked before the result, so a cancel during addTracks or build is reported
                    // as CANCELLED_EXPANDING.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(
                                    ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the loaded one, so a later SAVE
                            // writes the expanded version.
                            Shoutcastradio_1578885044_71309535b9_10af215949_PlaylistManager.loadedPlaylist = expandedPlaylist;

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, 
                                    expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // The status then moves from EXPANDED through SAVING to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    }
                    else {
                        // Reached when no resources or no built playlist came out of the steps
                        // above.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored before the work starts; the request writes the static playlist,
                // and the intent supplies only the file name.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = loadedPlaylist;
                String fileName
                    = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, fileName);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do because the flag has been set in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before super queues it for onHandleIntent,
     * so a cancel reaches the loader and expander while an earlier request is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // Nothing in this class clears the flag, so any later LOAD or EXPAND handled by
                // this instance also ends as cancelled.
                cancelled = true;

                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                	playlistExpander.cancel();
                }

                // Stopping the service leads to onDestroy, which repeats the cancel on any loader
                // or expander still pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @param contextWrapper The application's environment.
     * @return <code>true</code> if a playlist is being expanded; otherwise,
     * <code>false</code>.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * @param contextWrapper The application's environment.
     * @return <code>true</code> if a playlist is being loaded or expanded;
     * otherwise, <code>false</code>.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @param contextWrapper The application's environment.
     * @return <code>true</code> if a playlist is being saved or expanded;
     * otherwise, <code>false</code>.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The extra prefix string.
     */
    private static final String EXTRA_PREFIX
        = "com.jalretor.del.ecuador.Shoutcastradio_1578885044_71309535b9_10af215949.PlaylistManager.";

    /**
     * The status preference key.
     */
    static final String STATUS
        = "STATUS";

    /**
     * The broadcast when a playlist has been saved.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED
        = EXTRA_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * The broadcast when a playlist has been loaded.
     */
    static final String ACTION_BROADCAST_PLAYLIST_LOADED
        = EXTRA_PREFIX + "broadcast.PLAYLIST_LOADED";
    
    /**
     * The broadcast when a playlist has not been loaded.
     */
    static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED
        = EXTRA_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    
    /**
     * The broadcast when a playlist has been expanded.
     */
    static final String ACTION_BROADCAST_PLAYLIST_EXPANDED
        = EXTRA_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    
    /**
     * The broadcast when a playlist error has occurred.
     */
    static final String ACTION_BROADCAST_ERROR
        = EXTRA_PREFIX + "broadcast.ERROR";

    /**
     * Action to load a playlist file.
     */
    static final String ACTION_LOAD
        = EXTRA_PREFIX + "action.LOAD";

    /**
     * Action to cancel loading, expanding, or saving.
     */
    static final String ACTION_CANCEL
        = EXTRA_PREFIX + "action.CANCEL";

    /**
     * The name of the loadable playlist file extra.
     */
    static final String EXTRA_FILENAME
        = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

    /**
     * The playlist id extra.
     */
    static final String EXTRA_PLAYLIST_ID
        = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * The playlist status extra.
     */
    static final String EXTRA_STATUS
        = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    /**
     * The maximum age of a playlist file.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS
        = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * The expanded file array extra.
     */
    static final String EXTRA_FILES_RES_ID
        = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

    /**
     * The expanded title array extra.
     */
    static final String EXTRA_TITLES_RES_ID
        = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * The expanded description array extra.
     */
    static final String EXTRA_DESCRIPTIONS_RES_ID
        = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * The expanded track type array extra.
     */
    static final String EXTRA_TRACK_TYPES_RES_ID
        = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Whether the expanded playlist should be saved.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING
        = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Action to expand a playlist.
     */
    static final String ACTION_EXPAND
        = EXTRA_PREFIX + "action.EXPAND";

    /**
     * Action to save a playlist.
     */
    static final String ACTION_SAVE
        = EXTRA_PREFIX + "action.SAVE";

}
