/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast. Each status change is written both to
 * a field and to private shared preferences, so the static query methods can read progress from
 * any component without a reference to the running service. A loaded or expanded playlist is kept
 * in a static field, and EXPAND and SAVE intents read that field instead of carrying a playlist,
 * so a LOAD or a setSharedPlaylist call has to come first. CANCEL is caught on the main thread in
 * onStartCommand, which flags the loader and expander that the worker thread is using.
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

public class Shoutcastradio_1578974785_6db45fed5c_14e97780eb_PlaylistManager extends IntentService {

    /**
     * Holds the last status written to preferences; onDestroy reads it and the broadcasts copy it
     * into an extra. It is volatile because the worker thread writes it while main-thread
     * callbacks read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static so it outlives each service instance, which stops once its queue is empty; it is the
     * only link between a LOAD and a later EXPAND or SAVE.
     */
    private static Playlist sharedPlaylist;
    /**
     * Replaced by each load and each save, as the expander is by each expand; volatile so
     * onStartCommand and onDestroy on the main thread see the objects the worker is currently
     * using.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared in this instance, so after it is set every
     * later LOAD reports CANCELLED_LOADING, and so does every EXPAND that finds a shared playlist.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1578974785_6db45fed5c_14e97780eb_PlaylistManager() {
        super("Shoutcastradio_1578974785_6db45fed5c_14e97780eb_PlaylistManager");
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preferences file is named after the action prefix without its trailing dot, the same
        // name storeStatus writes to. valueOf throws IllegalArgumentException if the stored text
        // is not a constant name.
        SharedPreferences storedStatus = contextWrapper.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (storedStatus != null) {
            if (storedStatus.contains("STATUS")) {
                result = PlaylistStatus.valueOf(storedStatus.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * EXPANDING counts as loading here and also counts in isSavingOrExpanding, so callers of
     * either method treat an expansion as busy.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578974785_6db45fed5c_14e97780eb.PlaylistManager.";
    }

    /**
     * Every transition goes through here, so the field and the stored copy stay equal.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus("STATUS", status);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences storedStatus = getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (storedStatus != null) {
            SharedPreferences.Editor editor = storedStatus.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes the change before returning, which happens on the worker thread
                // for every call made from onHandleIntent.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left untouched, so a save in progress is not
        // flagged; otherwise a loader that is still loading or saving is marked CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (loader != null)) {
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // a long load or expand still occupies the worker thread. The intent is still passed to
        // the superclass and later reaches onHandleIntent, where it does nothing.
        if ((intent != null) && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    static Intent createLoadIntent(Context context, String playlistFileName) {
        // An explicit intent aimed at this service. A max age of 0 makes loadPlaylist accept the
        // stored playlist however old it is.
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1578974785_6db45fed5c_14e97780eb_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistFileName);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the default of 86400000 ms (one day) applies;
                // createLoadIntent always sets 0.
                long maxAgeMs = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty file name skips loading entirely and reports ERROR_LOADING.
                if ((fileName != null) && !"".equals(fileName)) {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMs);
                    // Cancellation is checked after loading returns, because the main thread can
                    // set it at any point during the load; a cancelled load reports an error even
                    // if a playlist came back.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(playlist, fileName);
                        } else {
                            // A null playlist means stale, not found, failed or not read; the
                            // status loadPlaylist set goes out in the broadcast.
                            broadcastPlaylistNotLoaded(fileName);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = Shoutcastradio_1578974785_6db45fed5c_14e97780eb_PlaylistManager.sharedPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Each array comes from a string-array resource whose ID is passed in the
                    // intent; a missing extra yields 0.
                    final int filesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypeResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING; only an empty name turns saving off.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Metadata is copied from the shared playlist; only the tracks come
                            // from the resource arrays.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] fileStrings = resources.getStringArray(filesResourceId);
                                String[] titleArray = resources.getStringArray(titlesResourceId);
                                String[] descriptionArray = resources.getStringArray(descriptionResourceId);
                                String[] trackTypeArray = resources.getStringArray(trackTypeResourceId);
                                expander.author = playlist.author;
                                expander.genre = playlist.genre;
                                expander.description = playlist.description;
                                expander.homepage = playlist.homepage;
                                expandedPlaylist = expander.addTracks(fileStrings, titleArray, descriptionArray, trackTypeArray).build();
                            }
                        }
                    }
                    // The expander may have been cancelled from onStartCommand or onDestroy while
                    // it was building; this check wins over a playlist that was built anyway.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first; the broadcast then replaces sharedPlaylist
                        // with the expanded one, so a following SAVE intent writes the expanded
                        // version.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            broadcastPlaylistExpanded(expandedPlaylist);
                        }
                        // Saving runs after the broadcast, so the final stored status is SAVED or
                        // ERROR_SAVING rather than EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever sharedPlaylist holds at this moment; a null playlist or a missing
                // file name ends in ERROR_SAVING.
                savePlaylist(Shoutcastradio_1578974785_6db45fed5c_14e97780eb_PlaylistManager.sharedPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Loads the file, then accepts it only if its timestamp is within maxAgeMillisecs of the start
     * time. With the one-day default, a timestamp one hour before start gives an age of 3600000,
     * under 86400000, so the status is FRESH and the playlist is returned. Two days gives STALE
     * and null. A negative age, meaning a timestamp after startTime, also counts as stale unless
     * maxAgeMillisecs is 0 or less.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs) {
        Playlist result = null;
        Playlist.PlaylistLoader playlistLdr = new Playlist.PlaylistLoader();
        // Published before the load starts, so a CANCEL that arrives mid-load can flag this
        // instance.
        loader = playlistLdr;
        if (playlistLdr != null) {
            try {
                long startTime = System.currentTimeMillis();
                playlistLdr.load(this, playlistFileName);
                // A cancelled load sets no status here and leaves LOADING in place for
                // onHandleIntent to replace with CANCELLED_LOADING.
                if (!playlistLdr.isCancelled() && !playlistLdr.hasFailed()) {
                    long age = startTime - playlistLdr.timestamp;
                    if ((maxAgeMillisecs <= 0) || ((age >= 0) && (age <= maxAgeMillisecs))) {
                        result = playlistLdr.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLdr.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if ((playlist == null) || (playlistFileName == null) || "".equals(playlistFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field so that cancel handling in onStartCommand and onDestroy reaches
            // this save.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, playlistFileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(playlistFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFileName, null);
                }
            }
        }
    }

    private void broadcastPlaylistLoaded(Playlist loadedPlaylist, String fileNameLoadedFrom) {
        if (loadedPlaylist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            // Stored before sending, so a receiver that calls getSharedPlaylist in response sees
            // the new playlist.
            sharedPlaylist = loadedPlaylist;
            AudioService.onPlaylistLoaded(loadedPlaylist);
            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileNameLoadedFrom);
            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistNotLoaded(String fileNameNotLoadedFrom) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        // Carries the status so receivers can tell STALE, NOT_FOUND and ERROR_LOADING apart.
        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileNameNotLoadedFrom);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            sharedPlaylist = expandedPlaylist;
            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Shared by load, expand and save failures; the status extra tells them apart, and the file
     * name and playlist ID are each added only when not null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Lets other code place a playlist for a following EXPAND or SAVE intent without loading it
     * from a file.
     */
    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

}
