/*
 * Runs playlist work on a background worker queue: loading a saved playlist from a file, expanding
 * the current playlist with tracks taken from string-array resources, and saving it back. Callers
 * send intents with an action plus extras, and onHandleIntent processes them one at a time. A
 * cancel intent is also caught earlier, in onStartCommand, so it can stop work that is already
 * running. Each step records a PlaylistStatus both in a field and in private shared preferences,
 * which the static query methods read, and results go out as local broadcasts. The last loaded or
 * expanded playlist sits in a static field that the expand and save actions read and that other
 * code can get or replace through static accessors.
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

public class Shoutcastradio_1578889165_841b4a7a4c_7e369798b3_PlaylistManager extends IntentService {
    /**
     * Latest status. It is volatile because the worker thread writes it and the main thread reads
     * it in onDestroy, and broadcastError copies its name into every error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a cancel intent and checked by the worker. Nothing in this class
     * clears it, so it stays true for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Loader of the current load or save, kept so that a cancel or onDestroy can mark it cancelled
     * from another thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Builder of the current expansion, kept so that a cancel or onDestroy can cancel it from
     * another thread.
     */
    private volatile Playlist.PlaylistExpander builder;
    /**
     * Static, so the playlist outlives a single run of this service and is visible to the static
     * accessors.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    
    public Shoutcastradio_1578889165_841b4a7a4c_7e369798b3_PlaylistManager() {
        super("Shoutcastradio_1578889165_841b4a7a4c_7e369798b3_PlaylistManager");
    }
    
    /**
     * Builds a load intent for the given file with a max age of 0, which turns off the staleness
     * check in loadPlaylist, so a stored copy is accepted however old it is.
     */
    static Intent createLoadIntent(final Context context,
            final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1578889165_841b4a7a4c_7e369798b3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts stay inside this app's process, so receivers must register with the same
        // LocalBroadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId) {
        if (intent != null) {
            // Cancel is handled here on the main thread because onHandleIntent would only reach it
            // after the running intent finishes. Marking the loader and builder lets the worker's
            // own checks see the cancellation.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, a cancel included, is still queued for onHandleIntent, which does nothing
        // more with a cancel.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            String filename, playlistId;
            Resources res;
            Playlist p = null;
            // Load: a missing or empty filename fails at once with ERROR_LOADING. Otherwise the
            // outcome is chosen in this order: cancelled, then no playlist, then success.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a one-day limit applies; createLoadIntent sends 0 instead.
                final long maxAge = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                if (filename == null || STR_EMPTY.equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    p = loadPlaylist(filename, maxAge);
                    // Cancellation wins even when a playlist came back, so a cancelled load does
                    // not replace currentPlaylist.
                    if (cancelled || loader != null && loader.isCancelled()
                            || builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p == null) {
                        // Send not loaded broadcast.
                        final Intent bcast = new Intent();
                        // The status extra carries whatever loadPlaylist last set, such as STALE,
                        // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing loaded.
                        bcast.setAction(BCAST_ACTION_PLAYLIST_NOT_LOADED);
                        bcast.addCategory(Intent.CATEGORY_DEFAULT);
                        bcast.putExtra(Shoutcastradio_1578889165_841b4a7a4c_7e369798b3_PlaylistManager.EXTRA_STATUS,
                                status.name());
                        bcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(bcast);
                    } else {
                        if (p != null) {
                            // Send loaded broadcast.
                            final Intent bcast = new Intent();
                            bcast.setAction(BCAST_ACTION_PLAYLIST_LOADED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // AudioService is told before currentPlaylist is replaced and before
                            // receivers hear of it. The status stays FRESH, as set by
                            // loadPlaylist.
                            AudioService.onPlaylistLoaded(p);
                            currentPlaylist = p;
                            bcast.putExtra(EXTRA_FILENAME, filename);
                            bcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(bcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand works only on the playlist held in currentPlaylist. With none, it ends at
                // once with ERROR_EXPANDING and no ids in the broadcast.
                final Playlist source = currentPlaylist;
                boolean doSave = false;
                if (source != null) {
                    playlistId = source.id;
                    // Each resource id is 0 when its extra is missing.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
                            0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descrResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the flag and a filename other than the empty
                    // string. A null filename passes this test and is then rejected by
                    // savePlaylist with ERROR_SAVING.
                    doSave = !"".equals(filename)
                            && intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null
                            && (res = getResources()) != null) {
                        // Assigned to the field before use, so a cancel that arrives during
                        // addTracks or build reaches this builder.
                        builder = new Playlist.PlaylistExpander(source.id,
                                source.title);
                        if (builder != null) {
                            final String[] files = res
                                    .getStringArray(filesResId);
                            final String[] titles = res
                                    .getStringArray(titlesResId);
                            final String[] descrs = res
                                    .getStringArray(descrResId);
                            final String[] trackTypes = res
                                    .getStringArray(trackTypesResId);
                            builder.description = source.description;
                            builder.copyright = source.copyright;
                            builder.author = source.author;
                            builder.imageUrl = source.imageUrl;
                            p = builder.addTracks(files, titles, descrs,
                                    trackTypes).build();
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // A cancelled builder reports CANCELLED_EXPANDING with the source id, even if
                // build produced a playlist.
                if (builder != null && builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (p != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(p);
                    if (p != null) {
                        // Send expanded broadcast.
                        final Intent bcast = new Intent();
                        bcast.setAction(BCAST_ACTION_PLAYLIST_EXPANDED);
                        bcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced after AudioService has been told, so a later SAVE action writes
                        // the expanded playlist.
                        currentPlaylist = p;
                        bcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        broadcastManager.sendBroadcast(bcast);
                    }
                    if (doSave) {
                        // Saving moves the status on from EXPANDED to SAVING, and then to SAVED or
                        // ERROR_SAVING.
                        savePlaylist(p, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds; with none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing.
            }
        }
    }
    
    /**
     * Keeps the field and the stored copy in step, so the static getStatus seen by other
     * components matches what the broadcasts report.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }
    
    /**
     * A save replaces the loader field with one built from the playlist, so a cancel or onDestroy
     * acts on the save instead of an earlier load.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || STR_EMPTY.equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                // Success is broadcast with the filename only; a failure goes through
                // broadcastError with ERROR_SAVING.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
    
    /**
     * Returns the playlist only when the load finishes, is neither cancelled nor failed, and
     * passes the age check. Every other path returns null. A cancelled loader that has not failed
     * leaves the status at LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist p = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so age is measured from when the load began.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    // Example: with maxAge 86400000 and a timestamp two days back, age is
                    // 172800000, which is more than maxAge, so the status is STALE and null is
                    // returned. A negative age, from a timestamp later than now, also counts as
                    // stale, and a maxAge of 0 or less skips the check.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }
    
    private void saveStatus(final String key, final PlaylistStatus status) {
        // The preferences file name is the prefix without its final dot. getStatus must use the
        // same name to read what is written here.
        final SharedPreferences prefs = getSharedPreferences(
                getPreferencesPrefix().substring(0,
                        getPreferencesPrefix().length() - 1), Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is current before the next
                // step runs.
                editor.commit();
            }
        }
    }
    
    private void broadcastPlaylistSaved(final String filename) {
        // Send intent to indicate playlist has been saved.
        final Intent bcast = new Intent();
        bcast.setAction(BCAST_ACTION_PLAYLIST_SAVED);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        bcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bcast);
    }
    
    private void broadcastError(final String filename, final String playlistId) {
        final Intent bcast = new Intent();
        bcast.setAction(BCAST_ACTION_ERROR);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status most recently set, so callers set the error status before calling
        // this. The filename and playlist id are added only when they are not null.
        bcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bcast);
    }
    
    private static final String KEY_STATUS = "STATUS";
    private static final long DEFAULT_MAX_AGE = 86400000; // One day.
    private static final String STR_EMPTY = "";
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.PlaylistManager.action.LOAD";
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.PlaylistManager.action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.PlaylistManager.action.SAVE";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.PlaylistManager.action.CANCEL";
    private static final String BCAST_ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BCAST_ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BCAST_ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BCAST_ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BCAST_ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.PlaylistManager.broadcast.ERROR";
    
    /**
     * Ends with a dot; the preferences file name is this string minus that last character.
     */
    public static String getPreferencesPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578889165_841b4a7a4c_7e369798b3.PlaylistManager.";
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    static void setCurrentPlaylist(final Playlist p) {
        currentPlaylist = p;
    }
    
    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Also true while EXPANDING. Like isLoading and isExpanding, it reads the stored status, so it
     * needs only a context and not a running service.
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        // Also true while EXPANDING.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored yet; otherwise it parses the stored name with
     * valueOf.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(
                getPreferencesPrefix().substring(0,
                        getPreferencesPrefix().length() - 1), Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    @Override
    public void onDestroy() {
        // Stop unfinished work, but let a running save complete.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // The builder is cancelled whatever the status, as long as it is pending or running.
        if (builder != null) {
            if (builder.isPending() || builder.isRunning()) {
                builder.cancel();
            }
        }
        super.onDestroy();
    }
}
