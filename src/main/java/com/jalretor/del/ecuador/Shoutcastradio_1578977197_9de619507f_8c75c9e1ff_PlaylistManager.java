/*
 * An IntentService that loads, expands and saves playlists on its worker thread for LOAD, EXPAND
 * and SAVE intents, while CANCEL is acted on at once in onStartCommand. Every step records a
 * PlaylistStatus in the volatile field and in shared preferences under "STATUS", so the static
 * helpers can report progress to other components. Outcomes go out as local broadcasts, and a
 * loaded or expanded playlist is kept in the static current field and handed to AudioService.
 * EXPAND and SAVE work on whatever playlist is current, so a LOAD or setCurrentPlaylist must come
 * first.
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

public class Shoutcastradio_1578977197_9de619507f_8c75c9e1ff_PlaylistManager
        extends IntentService {
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by every instance and outlives one service run; EXPAND and SAVE read
     * it.
     */
    private static Playlist current;
    /**
     * Written on the worker thread and cancelled from the main thread in onStartCommand and
     * onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by CANCEL and never reset in the code shown, so once true, every later LOAD or
     * EXPAND in the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Shoutcastradio_1578977197_9de619507f_8c75c9e1ff_PlaylistManager() {
        super("Shoutcastradio_1578977197_9de619507f_8c75c9e1ff_PlaylistManager");
    }

    public static String prefsName() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.";
    }

    /**
     * Reads the value setStatus persisted and returns UNKNOWN when nothing was stored;
     * Enum.valueOf throws IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus r = PlaylistStatus.UNKNOWN;
        SharedPreferences state = cw.getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager", 0);
        if (state == null || !state.contains("STATUS")) {
            return r;
        }
        return PlaylistStatus.valueOf(
                state.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * Builds an explicit intent aimed at this service. A LOAD intent without the max-age extra
     * gets a one-day limit in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context c, String fileName) {
        Intent r = new Intent(
                "com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.action.LOAD",
                null, c, Shoutcastradio_1578977197_9de619507f_8c75c9e1ff_PlaylistManager.class);
        r.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        // a max age of zero disables the staleness check
        r.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return r;
    }

    /**
     * Lets callers seed the playlist that EXPAND and SAVE act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        current = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return current;
    }

    /**
     * These checks read the persisted status, so they reflect worker progress to any component
     * holding a ContextWrapper.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is not cancelled here, so destroying the service during SAVING still lets
        // the file be written.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (
                expander != null && (expander.isPending() || expander.isRunning())
                ) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so there is nothing to do.
        if (intent == null) return;
        String action = intent.getAction();

        if ("com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.action.LOAD"
                .equals(action)) {
            // LOADING is persisted before validation so observers see the request started.
            setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            // Compared with a millisecond age in load; the default 24*60*60*1000 = 86,400,000 ms
            // is one day.
            long maxAgeSecs = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                  (24 * 60 * 60 * 1000));
            // A missing or empty name ends with ERROR_LOADING and an error broadcast, without
            // touching the loader.
            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            Playlist r = load(fileName, maxAgeSecs);
            // Checked after load returns, so a cancel arriving mid-load turns even a non-null
            // result into CANCELLED_LOADING. The expander test sees one left by an earlier EXPAND
            // in this instance.
            if (cancelled ||
                    loader != null && loader.isCancelled() ||
                    expander != null && expander.isCancelled()

                    ) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }
            // On success the status stays FRESH from load; current is replaced before AudioService
            // is told, then PLAYLIST_LOADED carries the file name and id.
            if (r != null) {
                if (r != null) {
                    Intent loaded = new Intent();
                    loaded.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    loaded.addCategory(Intent.CATEGORY_DEFAULT);
                    current = r;
                    AudioService.onPlaylistLoaded(r);
                    loaded.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                    loaded.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", r.id);
                    broadcastManager.sendBroadcast(loaded);
                }
                return;
            } else {
                // Carries the status load left behind, in practice STALE, NOT_FOUND or
                // ERROR_LOADING, because a cancelled loader is caught by the check above.
                Intent notLoaded = new Intent();
                notLoaded.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                notLoaded.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                notLoaded.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
                broadcastManager.sendBroadcast(notLoaded);
                return;
            }
        } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.action.EXPAND"
                .equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist r = null;
            String playlistId = null;
            String fileName = null;
            boolean saveAfter = false;
            // This local shadows the static field, so replacing the static needs the
            // class-qualified name.
            Playlist current = getCurrentPlaylist();
            if (current != null) {
                playlistId = current.id;
                int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descresId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int typesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // A null name passes this test; save then rejects it and reports ERROR_SAVING.
                saveAfter = !"".equals(fileName) &&
                        intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                // Checked before any resources are read, so a cancel that is already set skips
                // building.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                } else if (current != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander starts from the current playlist's id and title, copies its
                        // cover, description, author and category, then appends the four parallel
                        // resource arrays and builds a new playlist.
                        expander = new Playlist.PlaylistExpander(current.id, current.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descs = res.getStringArray(descresId);
                            String[] trackTypes = res.getStringArray(typesResId);
                            expander.coverUrl = current.coverUrl;
                            expander.description = current.description;
                            expander.author = current.author;
                            expander.category = current.category;
                            r = expander.addTracks(files, titles, descs, trackTypes).build();
                        }
                    }
                }
            } else {
                // With no current playlist there is nothing to expand, so the error broadcast
                // carries neither name nor id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Catches a cancel that reached the expander while tracks were being added.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (r != null) {
                // AudioService is told before current is replaced, the reverse of the LOAD path.
                setStatus(PlaylistStatus.EXPANDED);

                AudioService.onPlaylistExpanded(r);

                if (r != null) {
                    Intent expanded = new Intent();
                    expanded.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expanded.addCategory(Intent.CATEGORY_DEFAULT);
                    Shoutcastradio_1578977197_9de619507f_8c75c9e1ff_PlaylistManager.current = r;
                    expanded.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", r.id);
                    broadcastManager.sendBroadcast(expanded);
                }
                // Saving moves the status on from EXPANDED to SAVING and then SAVED or
                // ERROR_SAVING.
                if (saveAfter) {
                    save(r, fileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.action.SAVE"
                .equals(action)) {
            // Saves the static current playlist; a null playlist or empty name ends as
            // ERROR_SAVING inside save.
            setStatus(PlaylistStatus.SAVING);
            String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            save(current, fileName);
        } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.action.CANCEL"
                .equals(action)) {
            // cancellation is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect at once instead
     * of waiting behind earlier queued work. The CANCEL intent is still queued by super, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null &&
                "com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.action.CANCEL"
                        .equals(intent.getAction())) {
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

    /**
     * Returns null if the file is stale, missing, unreadable or cancelled. When open reports
     * cancel, status stays LOADING; when it reports an error, status becomes ERROR_LOADING.
     */
    private Playlist load(String fileName, long maxAgeSecs) {
        // A fresh loader each call, stored in the field so cancel and onDestroy can reach it.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        try {
            // Taken before reading, so age counts from the start of the load. Example: timestamp
            // 1,000, now 90,000,000, limit 86,400,000 gives age 89,999,000, which is STALE.
            long now = System.currentTimeMillis();
            loader.load(this, fileName);
            if (loader.isCancelled() || loader.hasFailed()) {
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            long savedMillis = loader.timestamp;
            long age = now - savedMillis;
            // A limit of zero or below skips the check; a negative age, meaning a timestamp after
            // now, is also treated as stale.
            if (maxAgeSecs > 0) {
                if (age < 0 || age > maxAgeSecs) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
            }
            Playlist r = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            return r;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    /**
     * Needs a playlist and a non-empty name; otherwise control falls through to ERROR_SAVING. The
     * loader field is replaced so cancel can reach the save.
     */
    private void save(Playlist p, String fileName) {
        if (p != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(p);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached both for invalid input and after an IOException; a successful save returns
        // above.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Keeps the field and the stored copy in step; commit writes synchronously, so readStatus sees
     * the value once this returns.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences state = getSharedPreferences(
                "com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager", 0);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is whatever setStatus last recorded; the name and id extras are added only
     * when known.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent error = new Intent();
        error.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            error.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            error.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(error);
    }

    private void broadcastSaved(String fileName) {
        Intent saved = new Intent();
        saved.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.PlaylistManager.broadcast.PLAYLIST_SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(saved);
    }
}
