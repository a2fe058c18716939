/*
 * Runs load, expand and save requests for playlists one at a time on the IntentService worker
 * thread, while onStartCommand acts on CANCEL at once on the main thread. Each step records a
 * PlaylistStatus both in the volatile mStatus and in a private preferences file, which the static
 * readStatus and is* helpers read without a service instance. A successful load or expansion
 * replaces the static current playlist, tells AudioService, and sends a local broadcast. EXPAND
 * works on whatever playlist is current, so it normally follows a LOAD, and SAVE writes the
 * current playlist.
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

// ==============================================================================================
// PlaylistManager is an IntentService that carries out loading, expanding and saving of 
// playlists. Local broadcast notifications are sent upon success and failure. 
// It provides package access to the following information:
//   - the current playlist (instance of Playlist, may be null)
//   - the current status of any ongoing process to load, expand or save a playlist (see PlaylistStatus)
// PlaylistManager IntentService responds to action keys LOAD, EXPAND, SAVE and CANCEL.
// ==============================================================================================

public class Shoutcastradio_1578886163_963f415a89_62b98d47a4_PlaylistManager extends IntentService {

    // Name prefixes:
    private final static String SSS = "com.jalretor.del.ecuador";
    /**
     * Action and broadcast names are built from this, so each starts with getNamePrefix(); extra
     * keys use EXTRA_PREFIX instead and do not share that prefix.
     */
    private final static String PACKAGE_NAME = SSS + ".Shoutcastradio_1578886163_963f415a89_62b98d47a4" + ".PlaylistManager";
    private final static String EXTRA_PREFIX = SSS + ".PlaylistManager";

    // Intent actions:    
    private final static String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
    private final static String ACTION_LOAD = PACKAGE_NAME + ".action.LOAD";
    private final static String ACTION_SAVE = PACKAGE_NAME + ".action.SAVE";
    private final static String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL";

    // Broadcast action types:
    private final static String BROADCAST_ERROR = PACKAGE_NAME + ".broadcast.ERROR";
    /**
     * Added to every broadcast sent here; an IntentFilter matches an intent only if it lists each
     * of the intent's categories, so receivers' filters must include this one.
     */
    private final static String BROADCAST_CATEGORY = "android.intent.category.DEFAULT";
    private final static String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED";
    private final static String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED";

    // Extra data:
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private final static String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    /**
     * Static, so the current playlist outlives any one service instance and can be read or
     * replaced by package code through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist sCurrentPlaylist;
    /**
     * Key under which setStatus mirrors mStatus into the preferences file named SP_FILE_NAME.
     */
    private final static String CURRENT_STATUS_KEY = "STATUS"; 
    private final static String SP_FILE_NAME = PACKAGE_NAME; 
    /**
     * Volatile because onHandleIntent assigns these on the worker thread, while onStartCommand and
     * onDestroy read them on the main thread to cancel them.
     */
    private volatile Playlist.PlaylistLoader mLoader;
    private volatile Playlist.PlaylistExpander mExpander;
    private LocalBroadcastManager mBroadcastManager;
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    /**
     * Set in onStartCommand on CANCEL and not cleared anywhere in this class, so it stays true for
     * the rest of this instance's life.
     */
    private volatile boolean mInterruptionRequested = false;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Shoutcastradio_1578886163_963f415a89_62b98d47a4_PlaylistManager() {
        super("Shoutcastradio_1578886163_963f415a89_62b98d47a4_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578886163_963f415a89_62b98d47a4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 disables the staleness check.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // Returns the playlist only if it could be read and is not older than the given threshold.
    private Playlist loadPlaylist(String filename, long elapsedMSecsThreshold) {
        mLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (mLoader != null) {
            try {
                // The time is taken before load starts, so the age is measured from when loading
                // began.
                long now = System.currentTimeMillis();
                mLoader.load(this, filename);
                // A cancelled load that has not failed sets no status here, so LOADING stays until
                // onHandleIntent turns it into CANCELLED_LOADING.
                if (!mLoader.isCancelled() && !mLoader.hasFailed()) {
                    long ageMillSecs = now - mLoader.timestamp;
                    // With a threshold of 86,400,000 and a timestamp 1,000 ms before now, the age
                    // is 1,000 and the playlist is FRESH. A timestamp 1,000 ms after now gives
                    // -1,000 and STALE, as does any age above the threshold. A threshold of 0 or
                    // less accepts any age.
                    if (elapsedMSecsThreshold <= 0 ||
                            ((ageMillSecs >= 0) && (ageMillSecs <= elapsedMSecsThreshold))) {
                        playlist = mLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (mLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null for every outcome except FRESH.
        return playlist;
    }

    // Reads the last status stored in the shared preferences, so that other classes
    // in the package can discover what the service is doing.
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE. Reading the preferences rather than mStatus lets callers
        // see the last committed status without the service instance; with no stored value the
        // result is UNKNOWN.
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, 0);
        if (sp != null) {
            String statusName = sp.contains(CURRENT_STATUS_KEY) ?
                    sp.getString(CURRENT_STATUS_KEY, PlaylistStatus.UNKNOWN.name()) :
                    PlaylistStatus.UNKNOWN.name();
            // putStatus stores the constant's name(), which valueOf maps back to the constant.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    public static String getNamePrefix() {
        // The trailing dot makes, for example, getNamePrefix() + "broadcast.ERROR" equal to
        // BROADCAST_ERROR.
        return PACKAGE_NAME + ".";
    }

    static void setCurrentPlaylist(Playlist sCurrentPlaylist) {
        // The playlist set here is the one the next EXPAND or SAVE request works on.
        Shoutcastradio_1578886163_963f415a89_62b98d47a4_PlaylistManager.sCurrentPlaylist = sCurrentPlaylist;
    }

    private void savePlaylist(Playlist thePlaylist, String filename) {
        // A null playlist or a null or empty filename fails before SAVING is set, with
        // ERROR_SAVING and an error broadcast that carries no playlist ID.
        if (thePlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The wrapping loader is kept in mLoader, so a CANCEL can mark it, but onDestroy leaves it
        // alone while the status is SAVING.
        if ((mLoader = new Playlist.PlaylistLoader(thePlaylist)) != null) {
            try {
                mLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        // Broadcasts read mStatus, so setStatus has to run before them. commit() writes
        // synchronously, so readStatus elsewhere sees the new value once this returns.
        mStatus = status;
        putStatus(CURRENT_STATUS_KEY, mStatus);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(BROADCAST_CATEGORY);
        intent.putExtra(EXTRA_FILENAME, filename);
        mBroadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus state) {
        // If the preferences or the editor are null, the status is kept only in mStatus.
        SharedPreferences sp = getSharedPreferences(SP_FILE_NAME, 0);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) return;
        editor.putString(key, state.name());
        editor.commit();
    }

    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(BROADCAST_CATEGORY);
        // Receivers tell error kinds apart by this status, for example CANCELLED_LOADING versus
        // ERROR_LOADING. Filename and ID are added only when they are non-null.
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        mBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        // Null until a load or expansion succeeds or setCurrentPlaylist stores a playlist.
        return sCurrentPlaylist;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // These checks rely on readStatus, not on a running instance, so any component with a
        // context can call them.
        PlaylistStatus pmStatus = readStatus(context);
        return pmStatus == PlaylistStatus.LOADING || pmStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus pmStatus = readStatus(context);
        return pmStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus pmStatus = readStatus(context);
        return pmStatus == PlaylistStatus.SAVING || pmStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each broadcast method uses this manager. onCreate runs before any intent is handled, so
        // it is set in time.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Destroying the service cancels an active load, and a pending or running expansion, but
        // never a loader while the status is SAVING.
        if (mStatus != PlaylistStatus.SAVING && mLoader != null &&
                (mLoader.isLoading() || mLoader.isSaving())) {
            mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (mExpander != null && (mExpander.isPending() || mExpander.isRunning())) {
            mExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Each queued intent is handled to completion before the next one starts.
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename check, so an empty filename still passes
                // through LOADING on its way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is missing; createLoadIntent
                // always sets 0, which turns the age check off.
                long elapsedMSecsThreshold = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, /*one day in milliseconds*/ 24*60*60*1000l);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist thePlaylist = loadPlaylist(filename, elapsedMSecsThreshold);
                // Cancellation takes precedence, so even a playlist that was read successfully is
                // dropped and CANCELLED_LOADING is reported.
                if (mInterruptionRequested || (mLoader != null && mLoader.isCancelled()) || (mExpander != null && mExpander.isCancelled())) {
                    // The error broadcast carries the status, so receivers can tell
                    // that the request was cancelled.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (thePlaylist != null) {
                    if (thePlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(BROADCAST_CATEGORY);
                        // AudioService is told first, and sCurrentPlaylist is replaced before the
                        // LOADED broadcast, so receivers already find the new playlist in place.
                        AudioService.onPlaylistLoaded(thePlaylist);
                        sCurrentPlaylist = thePlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, thePlaylist.id);
                        mBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // FALL-THROUGH ERROR
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(BROADCAST_CATEGORY);
                    // Carries the status that loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, mStatus.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    mBroadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on a snapshot of the current playlist, so a later setCurrentPlaylist does
                // not affect this run.
                final Playlist playlist = sCurrentPlaylist;
                int filesResID, titlesResID, descriptionsResID, trackTypesResID;
                Playlist builtPlaylist = null;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each resource ID is 0 when its extra is absent, and getStringArray throws
                    // Resources.NotFoundException for an ID that is not a string-array resource,
                    // so callers must pass all four.
                    filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // An empty filename turns off save-after-expanding. A null filename does not,
                    // and savePlaylist then ends in ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // This check runs once, before building; a cancel that arrives during the
                    // build is caught through mExpander.isCancelled() below.
                    if (mInterruptionRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources theRes = getResources();
                        if (theRes != null) {
                            mExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (mExpander != null) {
                                // The per-item data comes from string-array resources
                                // whose IDs are passed in the intent.
                                String[] files, trackTitles, descriptions, trackTypes;
                                files = theRes.getStringArray(filesResID);
                                trackTitles = theRes.getStringArray(titlesResID);  
                                descriptions = theRes.getStringArray(descriptionsResID);  
                                trackTypes = theRes.getStringArray(trackTypesResID); 
                                // The playlist-level fields are copied onto the expander before
                                // build(), so the expanded playlist keeps them.
                                mExpander.name = playlist.name;
                                mExpander.creator = playlist.creator; 
                                mExpander.description = playlist.description;
                                mExpander.trackType = playlist.trackType;
                                builtPlaylist = mExpander.addTracks(files, trackTitles, 
                                        descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander wins over a built playlist and reports
                    // CANCELLED_EXPANDING.
                    if (mExpander != null && mExpander.isCancelled()) {            
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (builtPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED); 
                        // This call receives the expanded playlist.
                        // sCurrentPlaylist is replaced only in the block below.
                        AudioService.onPlaylistExpanded(builtPlaylist);
                        if (builtPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(BROADCAST_CATEGORY);
                            sCurrentPlaylist = builtPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, builtPlaylist.id);
                            mBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving here moves the status on from EXPANDED to SAVING, then to SAVED
                        // or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(builtPlaylist, filename);
                        }
                    } else {
                        // FALL-THROUGH ERROR
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // FALL-THROUGH ERROR
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no current playlist there is no ID to send, so the broadcast carries
                    // only the status.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or replaces it with ERROR_SAVING when there is
                // no current playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(sCurrentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
        // effect while an earlier request is still running on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                mInterruptionRequested = true;
                if (mLoader != null) {
                    mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (mExpander != null) {
                    mExpander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to super and queued; onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
