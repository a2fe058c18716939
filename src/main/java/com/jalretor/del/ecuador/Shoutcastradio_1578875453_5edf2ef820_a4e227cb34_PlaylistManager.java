/*
 * Runs in the background to load a playlist file, expand it into tracks from four string-array
 * resources, and save it, handling one intent at a time on its worker thread. Progress is kept as
 * a PlaylistStatus both in a field and in private shared preferences, so the static getStatus,
 * isLoading, isExpanding and isSavingOrExpanding helpers let other components poll it. Results go
 * out as local broadcasts (loaded, not loaded, expanded, saved, error), and loads and expansions
 * also go straight to AudioService. The last loaded or expanded playlist is held in a static field
 * that EXPAND and SAVE read, so EXPAND needs a prior LOAD or setCurrentPlaylist. A CANCEL intent
 * is acted on in onStartCommand on the main thread, where it flags and cancels whatever loader or
 * expander is running.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents run in arrival order on one worker thread, while onStartCommand and onDestroy run on the
 * main thread; the volatile fields are what those two threads share.
 */
public class Shoutcastradio_1578875453_5edf2ef820_a4e227cb34_PlaylistManager extends IntentService {

    /**
     * Replaced on each load and on each save, and read by onStartCommand and onDestroy to cancel a
     * load in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by EXPAND and kept after that expander finishes, so isPending and isRunning decide
     * whether onDestroy cancels it.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last value written to preferences; broadcastError reads it for
     * EXTRA_STATUS_NAME, so every status change must come before the broadcast that reports it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never cleared, so any LOAD or EXPAND this instance handles
     * afterwards ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives service instances and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it, and SAVE and EXPAND
     * read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Assigned in onCreate, before any intent is handled; every broadcast goes through it, so
     * results stay inside the app process.
     */
    private LocalBroadcastManager broadcastManager;

    private static final String ACTION_LOAD =
            "com.jalretor.del.ecuador.Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.jalretor.del.ecuador.Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.jalretor.del.ecuador.Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL           =
            "com.jalretor.del.ecuador.Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.PlaylistManager.action.CANCEL";
    static final String ACTION_PLAYLIST_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_EXPANDED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_SAVED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.jalretor.del.ecuador.Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Error broadcasts always carry EXTRA_STATUS_NAME, and they carry EXTRA_FILENAME or
     * EXTRA_PLAYLIST_ID only when that value is known.
     */
    private static final String ACTION_ERROR =
            "com.jalretor.del.ecuador.Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.PlaylistManager.broadcast.ERROR";

    /**
     * Names the private preferences file that holds the status, used both by the instance setter
     * and by the static getters.
     */
    private static final String PREFS_KEY =
            "com.jalretor.del.ecuador.Shoutcastradio_1578875453_5edf2ef820_a4e227cb34.PlaylistManager";
    static final String PREF_KEY_STATUS_VALUE = "STATUS";

    static final String EXTRA_FILES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * A value of 0 or less disables the staleness check; when the extra is absent, LOAD uses the
     * default given in onHandleIntent.
     */
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILENAME =
            "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID =
            "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS_NAME =
            "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    /**
     * Ignored when EXTRA_FILENAME is empty; a missing filename still lets the flag through, and
     * savePlaylist then reports ERROR_SAVING.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static String getActionPrefix() {
        return PREFS_KEY + ".";
    }

    /**
     * The system creates the service through this no-argument constructor; the name passed up
     * labels the worker thread.
     */
    public Shoutcastradio_1578875453_5edf2ef820_a4e227cb34_PlaylistManager() {
        super("Shoutcastradio_1578875453_5edf2ef820_a4e227cb34_PlaylistManager");
    }

    /**
     * Addresses this service explicitly by class; the caller still has to start the returned
     * intent.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1578875453_5edf2ef820_a4e227cb34_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of zero skips the staleness check.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Lets callers supply the playlist that EXPAND and SAVE will use without running a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While SAVING, the loader field holds the save's loader, so this test leaves a save
        // running and stops only a pending or running load.
        if (status != PlaylistStatus.SAVING
                && loader != null
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent can be null after the system restarts the service, and there is nothing to do
        // then.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before any check, so pollers see it even when the filename turns
            // out to be missing.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // This positive default applies only when the extra is absent, so staleness is then
            // checked; newLoadIntent always sends 0, which skips the check.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // loadPlaylist sets the final status for fresh, stale, missing and failed files; on
            // cancel it leaves LOADING in place for the check below.
            Playlist unexpandedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
            // Any of three signals counts as cancellation: the CANCEL flag, a cancelled loader, or
            // an expander left cancelled by an earlier EXPAND.
            if (cancelled
                    || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else {
                if (unexpandedPlaylist != null) {
                    if (unexpandedPlaylist != null) {
                        Intent outgoingIntent = new Intent();
                        outgoingIntent.setAction(ACTION_PLAYLIST_LOADED);
                        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // AudioService gets the playlist before currentPlaylist is replaced and
                        // before receivers hear of it.
                        AudioService.onPlaylistLoaded(unexpandedPlaylist);
                        currentPlaylist = unexpandedPlaylist;
                        outgoingIntent.putExtra(EXTRA_FILENAME,
                                filename);
                        outgoingIntent.putExtra(EXTRA_PLAYLIST_ID,
                                unexpandedPlaylist.id);
                        broadcastManager.sendBroadcast(outgoingIntent);
                    }
                } else {
                    // A null playlist means STALE, NOT_FOUND or ERROR_LOADING. Receivers read which
                    // one from EXTRA_STATUS_NAME.
                    Intent outgoingIntent = new Intent();
                    outgoingIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    outgoingIntent.putExtra(EXTRA_STATUS_NAME,
                            status.name());
                    outgoingIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(outgoingIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // The status stays EXPANDING until one of the branches below sets a final value.
            setStatus(PlaylistStatus.EXPANDING);
            // Reads the static playlist left by a previous LOAD, EXPAND or setCurrentPlaylist; if
            // there is none, there is nothing to expand.
            Playlist unexpandedPlaylist = currentPlaylist;
            String unexpandedPlaylistId = null;
            if (unexpandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else {
                unexpandedPlaylistId = unexpandedPlaylist.id;
            }
            // An absent resource-id extra reads as 0, which is never a valid resource id, so all
            // four must be supplied.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: an empty filename gives false whatever the flag says, while a null filename
            // gives true when the flag is set, and that save then fails with ERROR_SAVING.
            boolean saveAfterExpanding = (!"".equals(filename))
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expandedPlaylist = null;

            // A CANCEL that arrived before this point stops the expansion before any resources are
            // read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, unexpandedPlaylist.id);
                return;
            } else if (unexpandedPlaylist != null) {
                Resources r = getResources();
                if (r != null) {
                    // The expander is stored in the field so that CANCEL and onDestroy can stop it
                    // while addTracks runs.
                    expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id,
                            unexpandedPlaylist.title);
                    if (expander != null) {
                        String[] filesArray = r.getStringArray(filesResId);
                        String[] titlesArray = r.getStringArray(titlesResId);
                        String[] descriptionsArray = r.getStringArray(descriptionsResId);
                        String[] trackTypesArray = r.getStringArray(trackTypesResId);

                        // Metadata that the constructor does not take is copied from the
                        // unexpanded playlist before build, so the expanded playlist keeps it.
                        expander.description = unexpandedPlaylist.description;
                        expander.category = unexpandedPlaylist.category;
                        expander.author = unexpandedPlaylist.author;
                        expander.language = unexpandedPlaylist.language;

                        expandedPlaylist =
                                expander.addTracks(filesArray, titlesArray,
                                        descriptionsArray, trackTypesArray).build();
                    }
                }
            }

            // Cancellation during addTracks or build wins over any result: a playlist built while
            // it was being cancelled is dropped, and currentPlaylist is left as it was.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, unexpandedPlaylistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the expanded playlist, and it is notified before
                // currentPlaylist is replaced.
                AudioService.onPlaylistExpanded(expandedPlaylist);

                if (expandedPlaylist != null) {
                    Intent outgoingIntent = new Intent();
                    outgoingIntent.setAction(ACTION_EXPANDED);
                    outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced before the broadcast, so it already holds the
                    // expanded playlist when the broadcast is sent.
                    currentPlaylist = expandedPlaylist;
                    outgoingIntent.putExtra(EXTRA_PLAYLIST_ID,
                            expandedPlaylist.id);
                    broadcastManager.sendBroadcast(outgoingIntent);
                }

                // Saving runs in the same worker pass, so the status goes from EXPANDED to SAVING
                // and then SAVED, or goes to ERROR_SAVING, and receivers get EXPANDED before
                // SAVED.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                // Reached when getResources returned null or build returned null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, unexpandedPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Writes whatever currentPlaylist holds, expanded or not; with no playlist,
            // savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else {
            if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is acted on here, on the main thread, because onHandleIntent would see it only
        // after the running intent finished.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // A load is cancelled by setting the loader state directly, while the expander has
                // its own cancel method.
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued like any other.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null unless the file opens and is fresh enough. Every path except cancel on open
     * updates the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The current time is taken before the file is read, so the age is measured from
                // the start of the load.
                long fileAge = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancel returns early without a status change, so the status stays LOADING.
                if (loader.isCancelled()) return null;
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                // Example: now 10,000 and timestamp 4,000 give an age of 6,000, which is STALE
                // with a max age of 5,000 and FRESH with 0. A timestamp later than now gives a
                // negative age, which also counts as STALE when a max age is set.
                fileAge = fileAge - loader.timestamp;
                if (maxAgeMillisecs > 0
                        && (fileAge < 0
                            || fileAge > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // A stale file yields null even though it was read, so receivers get
                    // NOT_LOADED with STALE.
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the stored status, so it works from any component and returns the last setStatus
     * value, even one written by an earlier service instance; with nothing stored it returns
     * UNKNOWN. A stored name that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        android.content.SharedPreferences sharedPrefs =
                contextWrapper.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(PREF_KEY_STATUS_VALUE)) {
            String statusName = sharedPrefs.getString(PREF_KEY_STATUS_VALUE,
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Counts EXPANDING as loading too, so it is true during either step of getting a playlist
     * ready.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks its inputs before setting SAVING, so a bad call goes straight to ERROR_SAVING with no
     * SAVING state.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;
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

    /**
     * Every status change goes through here, which keeps the field and the stored copy in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_KEY_STATUS_VALUE, status);
    }

    private void putStatus(String prefName, PlaylistStatus status) {
        android.content.SharedPreferences sharedPrefs = this.getSharedPreferences(PREFS_KEY,
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(prefName, status.name());
                // commit writes synchronously on the worker thread, so the stored status is
                // current before any broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field, so callers set the error status first; the filename and playlist id
     * extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS_NAME,
                status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(errorIntent);
    }
    private void broadcastPlaylistSaved(String filename) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_SAVED);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(errorIntent);
    }
}
