/*
 * Loads, expands and saves a single shared playlist, handling one queued intent at a time on the
 * service's worker thread and reporting each outcome as a local broadcast. A load or expansion
 * stores its playlist in the static currentPlaylist, and later expand or save requests work on
 * whatever is stored there. Each status change is kept in a volatile field and also committed to
 * private shared preferences, so the static status helpers can answer from any context. Cancel
 * requests are acted on in onStartCommand as they arrive, marking the active loader or expander so
 * the running job ends with an error broadcast.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService  {

    /**
     * Static, so it belongs to the process rather than to one service instance and survives
     * between jobs; it is set by a successful load, by an expansion, or from outside through
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Live copy of the persisted status; broadcastError and the not-loaded broadcast read this
     * field, so setStatus must run before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request and never reset on this instance, so later loads of a non-empty
     * filename end as CANCELLED_LOADING and later expands of a current playlist as
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread;
     * each load or save replaces it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public PlaylistManager() {
        // The name given to the IntentService becomes the name of its worker thread.
        super("Shoutcastradio_1579147896_34c4fb5e11_32023220a1_PlaylistManager");
    }

    private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579147896_34c4fb5e11_32023220a1.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579147896_34c4fb5e11_32023220a1.PlaylistManager";
    private static final String PREFERENCES_STATUS = "STATUS";

    /**
     * Every action and broadcast name starts with this prefix, so receivers can build or match
     * them.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so these loads are never reported
     * STALE; the one-day default in onHandleIntent applies only when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the status stored in preferences rather than asking a running service, and returns
     * UNKNOWN if nothing was stored. A stored name that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (sp != null) {
           if (sp.contains(PREFERENCES_STATUS)) {
                String statusName = sp.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
           }
        }
        return status;
    }

    /**
     * EXPANDING counts as loading here too.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.currentPlaylist = playlist;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Updates the in-memory field, then commits to preferences with the synchronous commit, so the
     * static helpers see the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREFERENCES_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns null unless the file was opened and read. The status then tells why: STALE,
     * NOT_FOUND, ERROR_LOADING, or still LOADING when the loader was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before open, so the file's age is measured from when the
                // request started.
                long timestamp = System.currentTimeMillis();
                loader.open(this, filename);

                // A cancelled loader that has not failed leaves the status unchanged, and the
                // caller then sees the cancellation.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long fileAge = timestamp - loader.timestamp;
                    // Example: maxAge 86,400,000 and fileAge 90,000,000 gives STALE, and the
                    // playlist stays null. A negative age also counts as stale, and a maxAge of
                    // zero or less skips the check.
                    if (maxAge > 0l && (fileAge < 0l || fileAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.load(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;

    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails at once, before any loader is created.
        if (playlist == null || filename == null || "".equals(filename) ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Storing the saver in the loader field lets a cancel request reach it, but onDestroy
        // leaves it alone while the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent saved = new Intent();
        saved.setAction(BROADCAST_PLAYLIST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);

        saved.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(saved);
    }

    /**
     * The status name is the only sign of which failure happened. The filename and playlist id are
     * added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Every broadcast goes through this manager, so it must be set before any intent is
        // handled.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader keeps going so the save can finish; otherwise a
        // loader that is still reading or writing is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoading reports true for the whole job.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long MILLIS_PER_DAY = 24l * 60l * 60l * 1000l;
                // An absent extra means one day, 86,400,000 ms; createLoadIntent always sends 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLIS_PER_DAY);

                if(filename != null && !"".equals(filename) ) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Any of three cancel signals turns the result into CANCELLED_LOADING, even if
                    // a playlist was read. The expander checked here may be left over from an
                    // earlier expand on this instance.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loaded = new Intent();
                                loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);

                                // The shared playlist is replaced and the audio service told
                                // before the broadcast goes out, so receivers that call
                                // getCurrentPlaylist get the new one.
                                currentPlaylist = playlist;
                                // Notify the AudioService that a playlist has been loaded
                                AudioService.playlistLoaded(playlist);
                                loaded.putExtra(EXTRA_FILENAME, filename);
                                loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(loaded);
                            }
                        } else {
                            Intent notLoaded = new Intent();
                            notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why nothing loaded, for example STALE or NOT_FOUND.
                            notLoaded.putExtra(EXTRA_STATUS, status.name());
                            notLoaded.putExtra(EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(notLoaded);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Reached for a missing or empty filename; a null filename is left out of the
                    // error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on a local copy of the reference, so a later setCurrentPlaylist does not
                // change what is being expanded.
                Playlist unexpanded = currentPlaylist;
                if (unexpanded != null) {
                    String unexpandedId = unexpanded.id;
                    Playlist expanded = null;

                    // Each absent resource id becomes 0, and getStringArray throws
                    // Resources.NotFoundException for an id it cannot find, so all four ids must
                    // be supplied.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save needs the flag and a filename that is not empty. A null filename
                    // passes this check, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveIt = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpanded.id);
                        return;
                    } else if (unexpanded != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in the field so a cancel request can reach it; the unexpanded
                            // playlist's metadata is copied onto it before mapping.
                            expander = new Playlist.PlaylistExpander(unexpanded.id, unexpanded.title);
                            if (expander != null) {
                                String[] filesMap = res.getStringArray(filesResId);
                                String[] titlesMap = res.getStringArray(titlesResId);
                                String[] descriptionsMap = res.getStringArray(descResId);
                                String[] typesMap = res.getStringArray(typesResId);
                                expander.annotation = unexpanded.annotation;
                                expander.info = unexpanded.info;
                                expander.creator = unexpanded.creator;
                                expander.image = unexpanded.image;
                                expanded = expander.map(filesMap, titlesMap, descriptionsMap, typesMap).build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a cancelled expansion never
                    // replaces currentPlaylist, even when build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedId);
                    } else if (expanded != null) {
                        // With saving turned on, savePlaylist then moves the status on to SAVING
                        // and then SAVED or ERROR_SAVING, so EXPANDED does not stay as the stored
                        // status.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify the AudioService that the current playlist has been updated
                        AudioService.playlistUpdated(expanded);

                        if (expanded != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expanded;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                            broadcastManager.sendBroadcast(expandedIntent);
                        }

                        if (saveIt) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedId);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a filename nor
                    // a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // This saves whatever currentPlaylist holds now; savePlaylist sets SAVING again,
                // or changes it to ERROR_SAVING for bad input.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

}
