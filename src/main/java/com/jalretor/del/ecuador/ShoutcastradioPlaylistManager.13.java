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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. Status is kept
 * in a field and also written to shared preferences, so the static queries can read it without a
 * service instance.
 */
public class ShoutcastradioPlaylistManager extends IntentService {

    //
    // IntentService intent actions. For this application they're to be called in order:
    //   1. LOAD to load the playlist and check whether it's fresh or stale
    //   2. EXPAND to fill the loaded playlist with its tracks
    //   3. SAVE (optional) to save the playlist
    //   CANCEL stops a running load or expansion.
    //
    private final static String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578888663_094fa6f54f_a3a9ea61ad.PlaylistManager.";
    private final static String LOAD_ACTION = ACTION_PREFIX + "action.LOAD";
    private final static String EXPAND_ACTION = ACTION_PREFIX + "action.EXPAND";
    private final static String SAVE_ACTION = ACTION_PREFIX + "action.SAVE";
    private final static String CANCEL_ACTION = ACTION_PREFIX + "action.CANCEL";

    //
    // Intent extras.
    //
    private final static String INTENT_EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
    private final static String FILENAME_EXTRA = INTENT_EXTRA_PREFIX + "FILENAME";  // Filename to load or save.
    private final static String FILES_RES_ID_EXTRA = INTENT_EXTRA_PREFIX + "FILES_RES_ID";  // ID of the string array resource with the tracks' files.
    private final static String TITLES_RES_ID_EXTRA = INTENT_EXTRA_PREFIX + "TITLES_RES_ID";  // ID of the string array resource with the tracks' titles.
    private final static String DESCRIPTIONS_RES_ID_EXTRA = INTENT_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";  // ID of the string array resource with the tracks' descriptions.
    private final static String TRACK_TYPES_RES_ID_EXTRA = INTENT_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";  // ID of the string array resource with the tracks' media types.
    private final static String PLAYLIST_ID_EXTRA = INTENT_EXTRA_PREFIX + "PLAYLIST_ID";
    private final static String STATUS_EXTRA = INTENT_EXTRA_PREFIX + "STATUS";  // Sent with error and not-loaded broadcasts.

    // Age in milliseconds beyond which a loaded playlist is considered stale; zero or less means never stale.
    private final static String MAX_AGE_MILLISECS_EXTRA = INTENT_EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    private final static String SAVE_AFTER_EXPANDING_EXTRA = INTENT_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static Playlist currentPlaylist = null;  // Shared by everything that uses the PlaylistManager.

    private volatile Playlist.PlaylistLoader loader;  // Kept so that a cancel request can stop it.
    private volatile Playlist.PlaylistExpander expander;  // Kept so that a cancel request can stop it.
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public ShoutcastradioPlaylistManager() {
        super("Shoutcastradio_1578888663_094fa6f54f_a3a9ea61ad_PlaylistManager");  // NOTE: THIS DOESN'T HAVE TO BE THE SAME AS THE CLASS NAME
    }


    /**
     * Creates the intent that loads the playlist stored in the given file. The maximum age passed is zero,
     * so the loaded playlist is never treated as stale.
     *
     * @param filename The name of the local playlist file to load.
     */
    static Intent createLoadIntent (Context context, String filename) {
        final Intent ret = new Intent (LOAD_ACTION, null, context, ShoutcastradioPlaylistManager.class);
        ret.putExtra(FILENAME_EXTRA, filename);
        // Zero is sent on purpose. If the extra were missing, onHandleIntent would fall back to
        // one day.
        ret.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return ret;
    }

    
    //
    // METHODS TO BE CALLED INTERNALLY BY THIS CLASS
    //
    
    private Playlist loadPlaylist (String filename, long maxAgeMillisecs) {
        // Returns null when the load is cancelled, fails, finds the file missing or finds it
        // stale. Status tells these apart, except cancel, which leaves LOADING.
        Playlist ret = null;
        // Stored in the field before loading starts so a cancel in onStartCommand can reach it.
        loader = new Playlist.PlaylistLoader();
        
        if (loader != null) {
            try {
                // Taken before the metadata is read, so the age does not include the time spent
                // reading.
                final long now = System.currentTimeMillis();
                loader.loadMetadata(this, filename);
                if ((!loader.isCancelled()) && (!loader.hasFailed())) {
                    final long playlistLastModified = loader.lastModified;
                    // Example: last modified at 1,000 and now at 5,000 gives an age of 4,000 ms. A
                    // negative age means a future timestamp.
                    final long age = now - playlistLastModified;
        
                    // Example: with a limit of 86,400,000 (one day), an age of 90,000,000 is
                    // stale. A limit of zero or less skips this check.
                    if (maxAgeMillisecs > 0) {
                        if ((age < 0) || (age > maxAgeMillisecs)) {  // Playlist is stale and will have to be updated.
                            setStatus(PlaylistStatus.STALE);
                            return ret;
                        }
                    }
        
                    // Not cancelled and not stale, so finish loading the playlist.
                    ret = loader.load(this);
                    // FRESH is set only after the full load succeeds.
                    setStatus(PlaylistStatus.FRESH);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // Must stay ahead of the IOException catch, since FileNotFoundException is a
                // subclass and would otherwise be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return ret;
    }
    
    //
    // Saves the playlist to the given file and broadcasts the outcome.
    //
    private void savePlaylist (Playlist playlist, String filename) {
        // A missing playlist or a null or empty filename fails before any loader is created.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Reuses the loader field to wrap the playlist for writing. onDestroy skips cancelling it
        // while status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        
        if (loader == null) {
            return;
        }
        
        try {
            loader.save(this, filename);
            // Status is stored before the broadcast so receivers that call readStatus see SAVED.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        
        return;
    }


    public static String getActionPrefix() { return ACTION_PREFIX; }
    /**
     * These read the stored preference, not the field, so they reflect the last status written by
     * any instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) { PlaylistStatus status = readStatus(cw); return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)); }
    static boolean isSavingOrExpanding(ContextWrapper cw) { PlaylistStatus status = readStatus(cw); return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)); }


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void setStatus(PlaylistStatus st) {
        status = st;
        // The key "STATUS" must match the one read in readStatus.
        saveStatus("STATUS", st);
    }

    private void broadcastPlaylistSaved(String filename) {
        // Broadcast the name of the file the playlist was saved to.
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(FILENAME_EXTRA, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus (String prefName, PlaylistStatus status) {
        // The preferences file name must match the one used in readStatus.
        SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578888663_094fa6f54f_a3a9ea61ad.PlaylistManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        
        if (prefs != null) {
            editor = prefs.edit();
        
            if (editor != null) {
                editor.putString(prefName, status.name());
                // commit() writes synchronously, so the status is on disk before the next
                // broadcast.
                editor.commit();
            }
        }
    }

    private void broadcastError (String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PREFIX + "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status, so callers must call setStatus first.
        broadcastIntent.putExtra(STATUS_EXTRA, status.name());
        if (filename != null) broadcastIntent.putExtra(FILENAME_EXTRA, filename);
        if (playlistId != null) broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578888663_094fa6f54f_a3a9ea61ad.PlaylistManager", Context.MODE_PRIVATE);
        // valueOf throws for a stored name that is not a PlaylistStatus constant, so renaming
        // constants breaks reading old values.
        if ((prefs != null) && (prefs.contains("STATUS"))) ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return ret;
    }

    static boolean isExpanding(ContextWrapper cw) { return (readStatus(cw) == PlaylistStatus.EXPANDING); }
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop a load or expansion that is still going on, but let a save finish.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning()))) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs the LOAD, EXPAND and SAVE actions on the worker thread and broadcasts their outcome.
     *
     * @param intent The intent to handle.
     */
    @Override
    protected void onHandleIntent (Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if (LOAD_ACTION.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                // Default is 1000 * 60 * 60 * 24 = 86,400,000 ms.
                long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 1000 * 60 * 60 * 24);  // Default to one day.
                
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                
                // Checked after the load because onStartCommand may cancel from another thread
                // meanwhile. Any cancel flag overrides whatever status loadPlaylist set.
                if (cancelled || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced only on a successful load.
                    currentPlaylist = playlist;
                    AudioService.playlistLoaded(playlist);
                    broadcastIntent.putExtra(FILENAME_EXTRA, filename);
                    broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Status here is NOT_FOUND, STALE or ERROR_LOADING.
                    broadcastIntent.putExtra(STATUS_EXTRA, status.name());
                    broadcastIntent.putExtra(FILENAME_EXTRA, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so the static field can be replaced during expansion.
                Playlist current = currentPlaylist;  // The playlist loaded by LOAD, which gets its tracks here.
                
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = current.id;
                // All four resource IDs must be supplied. getStringArray throws
                // Resources.NotFoundException for the default ID 0.
                int filesId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                int titlesId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                int descriptionsId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                int trackTypesId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                // A null filename passes this test. savePlaylist then rejects it with
                // ERROR_SAVING.
                boolean saveAfterExpanding = ((!"".equals(filename)) && (intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false)));
                Playlist playlist = null;
                Resources res;
                
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                } else if (((res = getResources()) != null) && ((expander = new Playlist.PlaylistExpander(current.id, current.title)) != null)) {
                    // The tracks' data come from string array resources.
                    String[] aFiles = res.getStringArray(filesId);
                    String[] aTitles = res.getStringArray(titlesId);
                    String[] aDescriptions = res.getStringArray(descriptionsId);
                    String[] aTypes = res.getStringArray(trackTypesId);
                    expander.description = current.description;
                    expander.author = current.author;
                    expander.genre = current.genre;
                    expander.imageUrl = current.imageUrl;
                    playlist = expander.setTracks(aFiles, aTitles, aDescriptions, aTypes).expand();
                }
                
                // A cancel takes precedence even when expand() returned a playlist.
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist, before currentPlaylist is replaced by it.
                    AudioService.playlistExpanded(playlist);

                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Saving happens after the EXPANDED broadcast, on the same worker thread.
                    if (saveAfterExpanding) savePlaylist(playlist, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (SAVE_ACTION.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                // Saves whatever currentPlaylist holds. If it is null, the result is ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (CANCEL_ACTION.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    // A cancel request stops the loader and the expander right away instead of waiting in the worker thread's queue.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before super queues the intent, so a cancel acts while a LOAD or
        // EXPAND is running. The cancelled flag is never cleared in this instance, so later LOAD
        // and EXPAND intents it handles report cancelled.
        if (intent != null) {
            final String action = intent.getAction();
            if (CANCEL_ACTION.equals(action)) {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        // CANCEL is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
