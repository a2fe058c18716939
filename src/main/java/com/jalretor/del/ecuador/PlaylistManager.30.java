/*
 * Runs playlist jobs on the service's worker thread: each start intent names one action (load,
 * expand or save), onHandleIntent dispatches on it, and every outcome is reported as a local
 * broadcast carrying a status name plus a filename or playlist id. The last loaded or expanded
 * playlist is kept in a static field shared with the rest of the process, and AudioService is told
 * about each new one. Progress is written both to the volatile status field and to shared
 * preferences, so other components can read it through readStatus without the service instance. A
 * cancel intent is caught in onStartCommand, before it is queued, so it can flag the loader or
 * expander of a job already running.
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
 * An {@link IntentService} subclass that loads, expands and saves a Playlist
 * and stores it so that it can be retrieved later using getLoadedPlaylist.
 * Uses a PlaylistLoader object to run the load operation.
 * When finished, this broadcasts a PLAYLIST_LOADED intent which can be
 * received by an Activity.
 */
public class PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name is built from this prefix; receivers can get it through
     * getActionPrefix to build their intent filters.
     */
    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579209593_d4feb00622_6d096ec4d8" + ".PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /**
     * Extra keys use their own fixed prefix, so they do not follow ACTION_PREFIX.
     */
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Shared preferences file in which the current status is persisted under PREF_STATUS.
     */
    private static final String PREFERENCES_ID = "com.jalretor.del.ecuador.Shoutcastradio_1579209593_d4feb00622_6d096ec4d8.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Default freshness limit for a LOAD intent without a max-age extra: 24 × 60 × 60 × 1000 =
     * 86,400,000 ms.
     */
    private static final long MAX_AGE_MILLISECS = 86400000L; // 1 day in milliseconds

    /**
     * Static, so it outlives the service instance and getLoadedPlaylist still returns the last
     * result after the service has stopped.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel and never reset on this instance, so any LOAD or EXPAND still handled by the
     * same instance afterwards is reported as cancelled.
     */
    private volatile boolean cancelled = false;
    private LocalBroadcastManager broadcaster;
    private volatile PlaylistStatus status;

    public PlaylistManager() {
        super("Shoutcastradio_1579209593_d4feb00622_6d096ec4d8_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Max age 0 disables the age check in loadPlaylist, since it only applies when maxAgeMillis >
     * 0, so the file is read however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every result branch and both broadcast
        // helpers send through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags a loader that is still loading or saving as cancelled, unless the last status was
        // SAVING, so a write in progress is left to finish; a running expander is cancelled as
        // well.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null && (expander.isExpanding() || expander.isStarted())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        // Status becomes LOADING first; loadPlaylist may then replace it with FRESH, STALE,
        // NOT_FOUND or ERROR_LOADING, and that final value is what the not-loaded broadcast
        // carries.
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the one-day default applies; intents from createLoadIntent always
            // carry 0.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist p = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked after the load returns and takes priority, so even a
                // playlist that was read is discarded and reported as CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (p != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is stored before AudioService is notified and the broadcast
                        // is sent, so a receiver calling getLoadedPlaylist already sees it.
                        setLoadedPlaylist(p);
                        AudioService.onPlaylistLoaded(p);
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, p.playlistId);
                        broadcaster.sendBroadcast(loadedIntent);
                    } else {
                        // Reached when nothing was read without a cancel; for example a file older
                        // than the age limit leaves status STALE, which receivers read from
                        // EXTRA_STATUS.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(notLoadedIntent);
                    }
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Expanding works on the statically held playlist and fails with ERROR_EXPANDING when
            // nothing has been loaded yet.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist p = getLoadedPlaylist();
            if (p == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = p.playlistId;
            // Each extra is a string-array resource id; a missing one stays 0 and is passed to
            // getStringArray as it is.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Needs the flag plus a filename that is not empty; a null filename still passes here
            // and then gets ERROR_SAVING inside savePlaylist.
            boolean saveAfterExpanding = !("".equals(filename))
                                         && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expandedPlaylist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, p.playlistId);
                return;
            } else {
                if (p != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander starts from the loaded playlist's id, name and current
                        // track arrays; expand then receives the four resource arrays and build
                        // yields the new playlist.
                        expander = new Playlist.PlaylistExpander(p.playlistId, p.name);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(typesResId);
                            expander.files = p.files;
                            expander.descriptions = p.descriptions;
                            expander.titles = p.titles;
                            expander.trackTypes = p.trackTypes;
                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }
            // a cancel that arrives while expanding is caught here
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setLoadedPlaylist(expandedPlaylist);
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.playlistId);
                    broadcaster.sendBroadcast(expandedIntent);
                }
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                // Reached when no expanded playlist was built, for example when getResources
                // returned null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Writes whatever playlist is currently held statically; savePlaylist reports
            // ERROR_SAVING when none is held or the filename is null or empty.
            setStatus(PlaylistStatus.SAVING);
            Playlist p = getLoadedPlaylist();
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(p, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, whereas onHandleIntent only sees an
        // intent after earlier jobs finish, so a cancel can reach a job already in progress. The
        // cancel intent is still passed to super and queued, where onHandleIntent does nothing
        // with it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers see only the last persisted status, which stays in place until the next
     * setStatus call.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status was ever stored; a stored name is mapped back with valueOf,
     * which throws IllegalArgumentException for a name not in PlaylistStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_ID, 0);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Each call replaces the loader field, so a cancel reaches the current load. Example: with
     * maxAgeMillis 86,400,000 and a file modified 25 hours ago, ageMillis is 90,000,000, above the
     * limit, so the status is STALE and null is returned unread; a modification time in the future
     * gives a negative age and also counts as stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist p = null;
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                // If the loader was cancelled or finished during open, nothing is read and null is
                // returned; a finished loader that was not cancelled sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.isFinished()) {
                    long ageMillis = now - loader.lastModified;
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException, its superclass, so a missing
                // file gives NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * A playlist and a non-empty filename are both required; without either the result is
     * ERROR_SAVING and an error broadcast. The write goes through a new loader wrapping the
     * playlist, stored in the field so onDestroy can see it.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(p);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the in-memory status and the persisted one in step; the broadcasts read the field,
     * other components read the preferences.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(PREF_STATUS, status);
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The current status name is always included so receivers can tell failure causes apart;
     * filename and playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void storeStatus(String attrib, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_ID, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(attrib, status.name());
                // commit writes synchronously, so once setStatus returns readStatus in another
                // component sees the new value.
                editor.commit();
            }
        }
    }
}
