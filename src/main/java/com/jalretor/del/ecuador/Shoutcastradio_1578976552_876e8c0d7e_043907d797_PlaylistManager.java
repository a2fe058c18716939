/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action in onHandleIntent. Each step records a PlaylistStatus both in
 * the volatile field and in private SharedPreferences under "STATUS", so the static isLoading,
 * isSaving and isExpanding helpers can read progress from any ContextWrapper. Results go out as
 * local broadcasts carrying the file name, playlist id or status name. The static currentPlaylist
 * is shared state: a successful load or expand replaces it, and expand and save read it, so they
 * need a prior load or setCurrentPlaylist. Cancel intents are acted on in onStartCommand, on the
 * main thread, before they are queued.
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

public class Shoutcastradio_1578976552_876e8c0d7e_043907d797_PlaylistManager extends IntentService {
    private static final String NAME = "Shoutcastradio_1578976552_876e8c0d7e_043907d797_PlaylistManager";
    
    /**
     * Static initializers run in textual order, so px must be assigned before the action and
     * broadcast constants that concat onto it; moving it below them would make those concat calls
     * throw NullPointerException.
     */
    private static final String px = getActionPrefix();
    
    public static final String ACTION_LOAD = px.concat("action.LOAD");
    public static final String ACTION_EXPAND = px.concat("action.EXPAND");
    public static final String ACTION_SAVE = px.concat("action.SAVE");
    public static final String ACTION_CANCEL = px.concat("action.CANCEL");

    public static final String EXTRA_FILENAME =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_FILES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * These actions are sent through LocalBroadcastManager, so a receiver has to register with
     * that same local manager to see them.
     */
    static final String BCAST_PL_LOADED =
            px.concat("broadcast.PLAYLIST_LOADED");
    static final String BCAST_PL_NOT_LOADED =
            px.concat("broadcast.PLAYLIST_NOT_LOADED");
    static final String BCAST_PL_EXPANDED =
            px.concat("broadcast.PLAYLIST_EXPANDED");
    static final String BCAST_PL_SAVED =
            px.concat("broadcast.PLAYLIST_SAVED");
    static final String BCAST_PL_ERROR =
            px.concat("broadcast.ERROR");

    private LocalBroadcastManager broadcastManager;
    
    /**
     * Written on the main thread in onStartCommand and read on the worker thread; volatile makes
     * the write visible. Nothing shown resets it, so it stays true for the rest of this service
     * instance's life.
     */
    private volatile boolean cancelled;
    
    /**
     * Each load or save replaces these, and onStartCommand and onDestroy read them from the main
     * thread while the worker may still be using them.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Static, so it outlives the service instance and is read through getCurrentPlaylist; only
     * successful LOAD and EXPAND handling replace it here.
     */
    private static Playlist currentPlaylist;
    
    public Shoutcastradio_1578976552_876e8c0d7e_043907d797_PlaylistManager() {
        super(NAME);
    }
    
    /**
     * A max age of 0 turns off the staleness check, because loadPlaylist only tests age when
     * maxAge > 0; an intent without this extra gets the one-day default instead.
     */
    static Intent createLoadIntent(Context c, String fileName) {
        Intent it = new Intent(
                ACTION_LOAD, null, c, Shoutcastradio_1578976552_876e8c0d7e_043907d797_PlaylistManager.class);
        it.putExtra(EXTRA_FILENAME, fileName);
        it.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        
        return it;
    }
    
    static final String PREFS_NAME =
            "com.jalretor.del.ecuador.Shoutcastradio_1578976552_876e8c0d7e_043907d797.PlaylistManager";
    
    /**
     * Returns UNKNOWN when nothing has been stored yet. Stored values come from writeStatus as
     * status.name(), and valueOf accepts only exact enum constant names.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        
        SharedPreferences sp = cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        if (sp != null && sp.contains("STATUS")) {
            result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        
        return result;
    }
    
    /**
     * commit writes synchronously, so a readStatus call made after this returns sees the new
     * value.
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            
            if (spe != null) {
                spe.putString(key, status.name());
                spe.commit();
            }
        }
    }
    
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578976552_876e8c0d7e_043907d797.PlaylistManager.";
    }
    
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts as loading here and as saving in isSaving, so a caller asking either
     * question gets true during an expand.
     */
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        
        return false;
    }
    
    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        
        return false;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1578976552_876e8c0d7e_043907d797_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    /**
     * Keeps the field and the stored copy in step; the field is what broadcastError and the
     * NOT_LOADED broadcast report.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        writeStatus("STATUS", value);
    }
    
    /**
     * Returns null on cancellation, read failure, staleness, missing file or IOException, each
     * leaving its own status; only a fresh, complete read returns a playlist with status FRESH.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        playlistStore = new Playlist.PlaylistLoader();
        
        Playlist result = null;
        
        if (playlistStore == null) {
            return result;
        }
        
        try {
            // Taken before the read so the time spent loading is not added to the playlist's age.
            long now = System.currentTimeMillis();
            playlistStore.load(this, fileName);
            // A cancelled read returns null and leaves the status at LOADING; a failed one sets
            // ERROR_LOADING.
            if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return result;
            }
            long playlistAge = now - playlistStore.timestamp;
            // Example: now 100000, timestamp 40000 and maxAge 50000 give an age of 60000, which is
            // above 50000, so STALE. A negative age, meaning a timestamp later than now, is also
            // treated as stale.
            if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
                setStatus(PlaylistStatus.STALE);
                return result;
            }
            result = playlistStore.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return result;
    }
    
    /**
     * A null playlist or a null or empty file name skips straight to ERROR_SAVING and an error
     * broadcast. On success it sets SAVED, broadcasts and returns early; an IOException falls
     * through to the error path.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent call, so the broadcast helpers can rely on
        // broadcastManager being set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Reports the status field as it is at call time, so every caller sets the failure status
     * before calling this.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent it = new Intent();
        it.setAction(BCAST_PL_ERROR);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            it.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            it.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(it);
    }
    
    private void broadcastPlaylistSaved(String fileName) {
        Intent it = new Intent();
        it.setAction(BCAST_PL_SAVED);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(it);
    }
    
    @Override
    public void onDestroy() {
        // A loader is not marked cancelled while the status is SAVING; otherwise a running or
        // pending loader or expander is cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && playlistStore != null &&
                (playlistStore.isRunning() || playlistStore.isPending())) {
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread for each start, so a cancel takes effect while
        // the worker is still busy with an earlier intent. The cancel intent is still queued by
        // super and reaches the empty CANCEL branch.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
                        86400000L);
                
                // An empty or missing file name fails at once with ERROR_LOADING; the error
                // broadcast omits the file name when it is null.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                
                Playlist pl = loadPlaylist(fileName, maxAge);
                // Cancellation outranks the load result: a playlist read before the cancel is
                // dropped, and currentPlaylist and AudioService are left unchanged.
                if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                
                if (pl != null) {
                    if (pl != null) {
                        Intent it = new Intent();
                        it.setAction(BCAST_PL_LOADED);
                        it.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set and AudioService is told before the broadcast, so
                        // a receiver calling getCurrentPlaylist gets the new playlist.
                        currentPlaylist = pl;
                        AudioService.onPlaylistLoaded(pl);
                        it.putExtra(EXTRA_FILENAME, fileName);
                        it.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                        broadcastManager.sendBroadcast(it);
                    }
                } else {
                    Intent it = new Intent();
                    it.setAction(BCAST_PL_NOT_LOADED);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    it.putExtra(EXTRA_STATUS, status.name());
                    it.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(it);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Builds a new playlist from the current playlist's id, title and metadata plus
                // tracks taken from four string-array resources named in the intent.
                Playlist current = null;
                Playlist pl = null;
                String plid = null;
                setStatus(PlaylistStatus.EXPANDING);
                
                current = currentPlaylist;
                if (current != null) {
                    plid = current.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    
                    return;
                }
                
                // Each id defaults to 0, which is not a valid resource id, so callers must pass
                // all four ids for getStringArray to succeed.
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                
                int descriptionsResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                
                int trackTypesResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);
                
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                
                // A null file name passes the empty-string test, so with the save flag set
                // savePlaylist still runs and then rejects the null name with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) && intent
                        .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                
                // Checked before any building, so a cancel received earlier in this instance's
                // life stops the expand with CANCELLED_EXPANDING.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                } else if (current != null) {
                    Resources r = getResources();
                    if (r != null) {
                        playlistExpander = new Playlist.PlaylistExpander(
                                current.id,
                                current.title);
                        
                        if (playlistExpander != null) {
                            String[] files = r.getStringArray(filesResId);
                            String[] titles = r.getStringArray(titlesResId);
                            String[] descriptions = r
                                    .getStringArray(descriptionsResId);
                            String[] trackTypes = r
                                    .getStringArray(trackTypesResId);
                    
                            playlistExpander.description = current.description;
                            playlistExpander.imageUrl = current.imageUrl;
                            playlistExpander.author = current.author;
                            playlistExpander.category = current.category;
                            
                            pl = playlistExpander
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                
                // A cancel that arrives during building is reported as CANCELLED_EXPANDING even
                // when build returned a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plid);
                    return;
                }
                
                if (pl != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist.
                    // currentPlaylist switches to pl only below.
                    AudioService.onPlaylistExpanded(pl);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, plid);
                    
                    return;
                }
                
                if (pl != null) {
                    Intent it = new Intent();
                    it.setAction(BCAST_PL_EXPANDED);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    // From here on a SAVE intent writes the expanded playlist, not the one that
                    // was loaded.
                    currentPlaylist = pl;
                    it.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                    broadcastManager.sendBroadcast(it);
                }
                
                // Runs after the expanded broadcast, so the status moves EXPANDED, then SAVING,
                // then SAVED or ERROR_SAVING, with a second broadcast for that result.
                if (saveAfterExpanding) {
                    savePlaylist(pl, fileName);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // With no current playlist, savePlaylist reports ERROR_SAVING. SAVING is set here
                // and again inside savePlaylist.
                final Playlist pl = currentPlaylist;
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(pl, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }
}
