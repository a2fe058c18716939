/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a saved
 * playlist and rejects it if it is too old, EXPAND builds a larger playlist from string-array
 * resources, and SAVE writes a playlist to a file. Results pass between actions through the static
 * sharedPlaylist, so EXPAND and SAVE need an earlier LOAD or a call to setSharedPlaylist. Each
 * step records its status in a field and in SharedPreferences, where the static helpers read it,
 * and reports through local broadcasts. CANCEL is handled at once on the main thread by setting
 * flags that the worker checks after a load or expansion returns.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578875612_a82ecc45ce_105347c0f7_PlaylistManager extends IntentService {

    /**
     * SharedPreferences file that holds only the "STATUS" key, so other components can check
     * progress through readStatus without binding to the service.
     */
    private static final String PREFERENCES_FILE = "com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager";

    /**
     * Static so that it outlives each service instance within the process; it is null until a load
     * or expansion succeeds or setSharedPlaylist is called.
     */
    private static Playlist sharedPlaylist = null;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistLoader playlistLoader;
    private volatile PlaylistExpander playlistExpander;
    private LocalBroadcastManager broadcastManager;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Nothing resets this flag, so once CANCEL arrives it holds for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1578875612_a82ecc45ce_105347c0f7_PlaylistManager() {
        super("Shoutcastradio_1578875612_a82ecc45ce_105347c0f7_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, so destroying the service does not
        // mark a save in progress as cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // CANCEL is caught here and not in onHandleIntent because onStartCommand runs as soon
            // as the intent arrives, while onHandleIntent would wait behind the work being
            // cancelled.
            if ("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();

            }
        }
        // CANCEL is also passed on to the queue, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // The default is 24 hours (86400000 ms), and createLoadIntent sends 0, which turns
                // off the age check in loadPlaylist.
                final long maxAgeMilliSecs = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                // A loaded playlist is discarded if any of the three cancel signals is set, even
                // when loading finished.
                if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        if (playlist != null) {
                            // AudioService gets the playlist before it becomes the shared one and
                            // before listeners hear about it.
                            AudioService.onPlaylistLoaded(playlist);
                            Shoutcastradio_1578875612_a82ecc45ce_105347c0f7_PlaylistManager.sharedPlaylist = playlist;
                            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS carries the reason loadPlaylist recorded, for example STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only on whatever an earlier LOAD, EXPAND or setSharedPlaylist left
                // here.
                Playlist sourcePlaylist = Shoutcastradio_1578875612_a82ecc45ce_105347c0f7_PlaylistManager.sharedPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String sourcePlaylistId = sourcePlaylist.id;
                // The caller must supply all four array ids, because each one is passed straight
                // to getStringArray.
                int filesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResourceId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // A null filename passes this test, so saving then depends only on the flag, and
                // savePlaylist reports ERROR_SAVING for it.
                boolean save = (!"".equals(filename)) && intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expandedPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else if (sourcePlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        playlistExpander = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                        if (playlistExpander != null) {
                            String[] files = resources.getStringArray(filesResourceId);
                            String[] titles = resources.getStringArray(titlesResourceId);
                            String[] descriptions = resources.getStringArray(descriptionsResourceId);
                            String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                            PlaylistExpander expander = playlistExpander;
                            // The expanded playlist keeps the source's id, title, description,
                            // image, creator and info, and only its tracks come from the
                            // resources.
                            expander.description = sourcePlaylist.description;
                            expander.image = sourcePlaylist.image;
                            expander.creator = sourcePlaylist.creator;
                            expander.info = sourcePlaylist.info;
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel that arrives during addTracks or build is only noticed here, after they
                // return.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (expandedPlaylist != null) {
                        // The expanded playlist replaces the shared one, so a later SAVE writes
                        // the expanded version.
                        Shoutcastradio_1578875612_a82ecc45ce_105347c0f7_PlaylistManager.sharedPlaylist = expandedPlaylist;
                        expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                }

                // The save runs after the expanded broadcast, so listeners may see
                // PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
                if (save) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE writes the current shared playlist, and savePlaylist checks it and the
                // filename.
                savePlaylist(Shoutcastradio_1578875612_a82ecc45ce_105347c0f7_PlaylistManager.sharedPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only if the load neither failed nor was cancelled and the file's
     * timestamp is within maxAgeMilliSecs; otherwise it returns null and the status gives the
     * reason.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        playlistLoader = new PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is read before loading, so time spent loading does not count toward the
                // age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long age = now - playlistLoader.timestamp;
                    // With a 24-hour limit, a file saved 100000 ms before now is FRESH, one saved
                    // 90000000 ms before is STALE, and a timestamp later than now gives a negative
                    // age, which is also STALE. A limit of 0 or less skips this check.
                    if (maxAgeMilliSecs > 0L && (age < 0L || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException exception) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes the playlist to the named file, replacing playlistLoader with a loader that wraps it,
     * and reports SAVED or ERROR_SAVING through a broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Putting the loader in the shared field lets onStartCommand and onDestroy reach it while
        // the save runs.
        playlistLoader = new PlaylistLoader(playlist);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException exception) {
            exception.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates both the in-memory status and the persisted copy; broadcastError reads the field, so
     * every error path calls this first.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status);
    }

    /**
     * Gives UNKNOWN when no status has been written yet; a stored name that matches no constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * True only while a LOAD or EXPAND has begun and not yet recorded an outcome, since each
     * ending writes a different status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // value as soon as this returns; the returned boolean is ignored.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The STATUS extra is taken from the current field, so callers set the status before calling
     * this; filename and id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Lets other code provide the playlist that EXPAND and SAVE act on without loading a file.
     */
    static void setSharedPlaylist(Playlist playlist) {
        Shoutcastradio_1578875612_a82ecc45ce_105347c0f7_PlaylistManager.sharedPlaylist = playlist;
    }

    /**
     * Builds an explicit LOAD intent for this service with a max age of 0, so loadPlaylist accepts
     * a saved playlist of any age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578875612_a82ecc45ce_105347c0f7_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Prefix of the action and broadcast names. Extra keys use the shorter
     * "com.jalretor.del.ecuador.PlaylistManager." prefix instead.
     */
    public static String getPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578875612_a82ecc45ce_105347c0f7.PlaylistManager.";
    }

}
