/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the job by the intent action, which is getActionPrefix() plus action.LOAD,
 * action.EXPAND or action.SAVE. Every step records a PlaylistStatus twice: in the volatile status
 * field and under the STATUS key in private SharedPreferences, so the static getStatus helpers can
 * read it without the service. Results go out as local broadcasts (PLAYLIST_LOADED,
 * PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_NOT_LOADED or ERROR). A loaded or expanded playlist
 * lands in the static currentPlaylist, which expand and save then read, so one of them must have
 * set it first. An action.CANCEL intent is handled in onStartCommand on the main thread and flags
 * the running loader or expander as cancelled.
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

public class Shoutcastradio_1578977024_4369650f05_56235381a4_PlaylistManager extends IntentService {
    /**
     * Shared by all instances through the static accessors. It is replaced after a successful load
     * or expand and is the source that action.EXPAND and action.SAVE work on. It stays null until
     * a load succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;

    /**
     * Set on the main thread by action.CANCEL and read on the worker thread, hence volatile. It is
     * never reset, so it stays true for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds whichever loader ran last, whether it was built to load or to save. onDestroy and
     * action.CANCEL mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistIo;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Mirrors the value that setStatus persists. It is kept in memory so broadcasts and onDestroy
     * can read it without a preferences lookup.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Every action and broadcast name is this prefix plus a suffix, so senders and receivers must
     * build names through this method for them to match.
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578977024_4369650f05_56235381a4.PlaylistManager.";
    }

    /**
     * Lets other classes replace the shared playlist directly; EXPAND and SAVE then act on
     * whatever was set here.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1578977024_4369650f05_56235381a4_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Builds a LOAD intent aimed at this service. Passing 0 as the maximum age turns off the
     * staleness test in loadPlaylist, which only applies when maxAge > 0.
     */
    static Intent createLoadIntent(Context context, String src) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_1578977024_4369650f05_56235381a4_PlaylistManager.class);
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", src);
        // Disable age checking
        intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Reads the persisted status rather than the in-memory field, so it works from any component,
     * even while the service is not running. It returns UNKNOWN when nothing has been stored yet,
     * and valueOf throws IllegalArgumentException if the stored text matches no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578977024_4369650f05_56235381a4.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String s = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(s);
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING is counted in both this check and the next, because an expand goes on to save when
     * SAVE_AFTER_EXPANDING is set.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Shoutcastradio_1578977024_4369650f05_56235381a4_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1578977024_4369650f05_56235381a4_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast needs this manager; onHandleIntent only runs after onCreate, so the
        // field is set by then.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone so the write is not interrupted, while a running or
        // pending load is flagged as cancelled. The expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistIo != null) {
                if (playlistIo.isRunning() || playlistIo.isPending()) {
                    playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Intent broadcastIntent;
            final String action = intent.getAction();

            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                String filename;
                // The status is set to LOADING before the filename check, so a rejected request
                // still passes through LOADING and ends in ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                // Without this extra, files older than 86,400,000 ms (24 hours) count as stale;
                // createLoadIntent passes 0 to skip the check.
                long maxAge = intent.getLongExtra(
                        "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L
                );

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist;

                    playlist = loadPlaylist(filename, maxAge);

                    // Cancellation wins over any result: if a CANCEL arrived during the load, any
                    // playlist that came back is discarded and CANCELLED_LOADING is broadcast as
                    // an error.
                    if (cancelled || (playlistIo != null && playlistIo.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    } else if (playlist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before AudioService is told, so later EXPAND
                        // or SAVE intents act on the same playlist.
                        currentPlaylist = playlist;
                        AudioService.onPlaylistLoaded(playlist);
                        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                        // Receivers get only the id and the filename; the playlist itself stays in
                        // currentPlaylist and is reachable through getCurrentPlaylist.
                        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The expand works from this local snapshot, so a setCurrentPlaylist call from
                // another thread does not change its source partway through.
                Playlist playlist, oldPlaylist = currentPlaylist;
                if (oldPlaylist != null) {
                    String oldPlaylistId = oldPlaylist.id;
                    // Each of these extras is a string-array resource id. A missing one defaults
                    // to 0, which getStringArray rejects with Resources.NotFoundException.
                    int filesId = intent.getIntExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID",
                            0
                    );
                    int titlesId = intent.getIntExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID",
                            0
                    );
                    int descriptionsOptionalId = intent.getIntExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0
                    );
                    int typesId = intent.getIntExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0
                    );
                    String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
                    // The save flag only counts when the intent carries a non-empty filename; with
                    // an empty one it is ignored.
                    boolean saveAfterExpanding = !"".equals(filename)
                        ? intent.getBooleanExtra(
                            "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false
                    ) : false;

                    // A CANCEL that arrived before this point ends the request here with
                    // CANCELLED_EXPANDING and the old id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        playlist = null;
                        return;
                    } else if (oldPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlist = null;
                            // The expander starts from the old playlist's id and title and copies
                            // its creator, info, annotation and image. The new playlist keeps the
                            // old identity and metadata and gains the tracks from the four
                            // resource arrays.
                            playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptionsOptional = res.getStringArray(descriptionsOptionalId);
                                String[] types = res.getStringArray(typesId);
                                playlistExpander.creator = oldPlaylist.creator;
                                playlistExpander.info = oldPlaylist.info;
                                playlistExpander.annotation = oldPlaylist.annotation;
                                playlistExpander.image = oldPlaylist.image;
                                playlist = playlistExpander.addTracks(files, titles, descriptionsOptional, types)
                                        .build();
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // A cancel that arrives during addTracks or build overrides any result. The
                    // error carries the old id, because no new playlist is published.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the expanded playlist, before currentPlaylist
                            // is replaced.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                localBroadcastManager.sendBroadcast(broadcastIntent);
                            }
                            // The save runs synchronously on this thread after the EXPANDED
                            // broadcast, moving the status through SAVING to SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, oldPlaylistId);
                        }
                    }
                } else {
                    // Without a loaded playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; if nothing was loaded, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ((getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
                cancelled = true;
                if (playlistIo != null) {
                    // Unlike onDestroy, this marks the loader cancelled even while a save is
                    // running.
                    playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the read neither failed nor was cancelled and the file is
     * fresh. Every other outcome returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        playlistIo = new Playlist.PlaylistLoader();
        Playlist playlist = null;

        if (playlistIo != null) {
            try {
                // The cut-off is taken before the read, so age is measured from the moment the
                // load began. Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before
                // the cut-off, the difference exceeds maxAge and the status becomes STALE.
                long cutOff = System.currentTimeMillis();
                playlistIo.load(this, filename);

                // A cancelled read leaves the status at LOADING and returns null; a failed one
                // sets ERROR_LOADING.
                if (!playlistIo.isCancelled() && !playlistIo.hasFailed()) {
                    // A timestamp in the future also counts as stale
                    if (maxAge > 0 && (cutOff - playlistIo.timestamp < 0 || cutOff - playlistIo.timestamp > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // getPlaylist is only called on a fresh read, so a stale file is read from
                        // disk but never turned into a Playlist.
                        playlist = playlistIo.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistIo.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch has to come
                // first to keep NOT_FOUND apart from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;

        // A null playlist, or a null or empty filename, skips the write and falls through to
        // ERROR_SAVING with an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new loader wraps the playlist and is stored in playlistIo, where action.CANCEL
            // can mark it cancelled.
            playlistIo = new Playlist.PlaylistLoader(playlist);
            if (playlistIo != null) {
                try {
                    playlistIo.save(this, filename);
                    // success is set only after save returns, so an IOException leaves it false
                    // and the block below reports ERROR_SAVING.
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the stored value in step; every status change in this class goes through
     * here.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The filename and the id are optional and are added only when non-null. The current status
     * name is always included, so receivers learn which failure or cancel happened.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Uses the same preferences name that getStatus reads. The only caller, setStatus, always
     * passes STATUS as the key.
     */
    private void saveStatus(String type, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578977024_4369650f05_56235381a4.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(type, newStatus.name());
                // commit writes synchronously, so the stored status is current before the next
                // broadcast goes out.
                editor.commit();
            }
        }
    }
}
