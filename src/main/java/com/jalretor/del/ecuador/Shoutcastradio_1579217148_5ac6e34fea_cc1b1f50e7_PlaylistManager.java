/*
 * Runs playlist work on a background worker: each queued LOAD, EXPAND or SAVE intent goes through
 * onHandleIntent. That method calls loadPlaylist or savePlaylist, or builds an expanded playlist,
 * then records a PlaylistStatus through setStatus and reports the outcome with a local broadcast.
 * The status is kept both in a field, for the broadcasts' EXTRA_STATUS, and in private shared
 * preferences, so the static readStatus helpers can query it without a service instance. The last
 * loaded or expanded playlist sits in a static field that EXPAND and SAVE read and that the loaded
 * and expanded broadcasts replace. CANCEL is acted on in onStartCommand, ahead of the queue, by
 * setting a flag and cancelling the current loader or expander.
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

// IntentService can perform (potentially long-running) background work.
// Standard IntentService lifecycle applies:
//      -> onStartCommand(Intent) -> onHandleIntent(Intent) does work -> stop
public class Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread but read and cancelled from onStartCommand and onDestroy on the
     * main thread, hence volatile; holds the expander of the current or last EXPAND request.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    /**
     * Holds the loader of the current or last LOAD, and savePlaylist replaces it with a saving
     * loader, which is why onDestroy checks the status before cancelling it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * In-memory copy of the last status set; broadcasts read its name, while other components read
     * the persisted copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and checked by the LOAD and EXPAND handlers.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance and is visible through getCurrentPlaylist;
     * EXPAND and SAVE work on whatever it holds when they run.
     */
    private static Playlist currentPlaylist;

    private static final String PREF_FILE_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private static final String BC_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager.broadcast.ERROR";
    private static final String BC_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BC_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BC_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BC_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Extra keys use a different prefix from the action and broadcast names, so they do not start
     * with getActionPrefix().
     */
    private static final String EXTRA_FILE_NAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager.action.LOAD";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager.action.CANCEL";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager.action.EXPAND";

    private LocalBroadcastManager broadcastManager;

    /**
     * Returns the shared start of every ACTION_ and BC_ string, ending in a dot; for example
     * BC_ERROR is this prefix plus "broadcast.ERROR".
     */
    public static String getActionPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7.PlaylistManager.";
    }

    /**
     * With no STATUS entry yet this returns UNKNOWN; valueOf would throw IllegalArgumentException
     * for a stored string that is not an enum name, but saveStatus writes only enum names.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            result = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Max age 0 turns off the staleness check in loadPlaylist, so any file read without failure is
     * accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    public Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1579217148_5ac6e34fea_cc1b1f50e7_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled, because every broadcast method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while onHandleIntent waits its turn in the queue,
        // so a CANCEL handled only there would arrive after the job it should stop.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                this.stopSelf();
            }
        }
        // The CANCEL intent is still queued by the superclass, which is why onHandleIntent has an
        // empty CANCEL branch.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                // Without the extra the default is 86,400,000 ms, that is 24 hours; intents from
                // createLoadIntent always carry 0.
                final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeInMillis);
                    // Checked after loadPlaylist returns and overrides its result: a cancelled
                    // loader leaves the status at LOADING, and this branch turns it into
                    // CANCELLED_LOADING.
                    if (cancelled || ((playlistFile != null && playlistFile.isCancelled())
                            || (playlistBuilder != null) && (playlistBuilder.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loadedPlaylist != null) {
                        // Only a FRESH load reaches here, since loadPlaylist returns a playlist
                        // only in that case.
                        broadcastLoadedPlaylist(loadedPlaylist, fileName);
                    } else {
                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING. It travels in the broadcast.
                        broadcastNotLoadedPlaylist(fileName);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist, so a load or setCurrentPlaylist
                // must come first; with none it ends in ERROR_EXPANDING and an error broadcast
                // with no id.
                Playlist playlistToExpand = getCurrentPlaylist();
                String previousId = null;
                Playlist expandedPlaylist = null;
                if (playlistToExpand != null) {
                    // Kept so the error broadcasts below can name the playlist whose expansion
                    // failed or was cancelled.
                    previousId = playlistToExpand.id;
                    // Each of these ids must name a string array resource; an absent extra gives
                    // 0, which Resources.getStringArray rejects with NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                    // "".equals(null) is false, so a null name with the flag set still yields true
                    // here, and savePlaylist then reports ERROR_SAVING.
                    final boolean shouldSave = !("".equals(fileName))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            playlistBuilder = new Playlist.PlaylistExpander(playlistToExpand.id,
                                    playlistToExpand.title);
                            if (playlistBuilder != null) {
                                final String[] filesNames = resources.getStringArray(filesResId);
                                final String[] fileTitles = resources.getStringArray(titlesResId);
                                final String[] fileDescriptions = resources.getStringArray(descriptionsResId);
                                final String[] fileTypes = resources.getStringArray(trackTypesResId);

                                // Description, author, image and website are copied from the
                                // source playlist; the tracks come only from the four arrays.
                                playlistBuilder.description = playlistToExpand.description;
                                playlistBuilder.author = playlistToExpand.author;
                                playlistBuilder.imageUrl = playlistToExpand.imageUrl;
                                playlistBuilder.website = playlistToExpand.website;
                                expandedPlaylist = playlistBuilder.addTracks(filesNames, fileTitles, fileDescriptions, fileTypes).build();
                            }
                        }
                    }
                    // A cancel that arrived while building wins over any built result.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, previousId);
                    } else {
                        if (expandedPlaylist != null) {
                            // EXPANDED is set and AudioService gets the playlist before the
                            // broadcast makes it current; saving comes last, so the final status
                            // becomes SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                broadcastExpandedPlaylist(expandedPlaylist);
                            }
                            if (shouldSave) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, previousId);
                        }
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, previousId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again itself and turns a null current playlist or an
                // empty name into ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILE_NAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }


    /**
     * Returns a playlist, with FRESH, only when the file loads and is young enough; otherwise null
     * with STALE, NOT_FOUND or ERROR_LOADING, or with the status unchanged if the loader was
     * cancelled.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMillis) {
        Playlist result = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // Taken before loading, so the age is measured from when the request started
                // rather than after a slow read.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, fileName);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long ageInMillis = now - playlistFile.timestamp;
                    // Example: max age 86,400,000 and a timestamp 90,000,000 ms old gives STALE; a
                    // timestamp in the future gives a negative age, also STALE; max age 0 accepts
                    // any age.
                    if (maxAgeInMillis > 0 && (ageInMillis < 0 || ageInMillis > maxAgeInMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fileNotFoundError) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioError) {
                ioError.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * SAVED and the saved broadcast follow only a normal return from save; a null playlist, a null
     * or empty name, or an IOException all end in ERROR_SAVING and an error broadcast with the
     * file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean saved = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    saved = true;
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    private void setStatus(PlaylistStatus newStatus) {
        // Both copies change together: the field feeds this instance's broadcasts, the preference
        // feeds readers elsewhere.
        this.status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    private void saveStatus(String key, PlaylistStatus statusValue) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, statusValue.name());
                // commit writes synchronously, so the stored status is on disk before any
                // broadcast that follows.
                editor.commit();
            }
        }
    }


    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a load or expansion that is pending or
        // running is cancelled on destroy.
        if (status != PlaylistStatus.SAVING && playlistFile != null &&
                (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    private void broadcastLoadedPlaylist(Playlist playlist, String fileName) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BC_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // AudioService and the static current playlist are updated before sending, so a
            // receiver calling getCurrentPlaylist sees the new playlist.
            AudioService.onPlaylistLoaded(playlist);
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILE_NAME, fileName);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastExpandedPlaylist(Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BC_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoadedPlaylist(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BC_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers can rebuild the reason with PlaylistStatus.valueOf on this extra.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status name is always sent, the file name and id only when non-null; load and save
     * errors carry a file name and expand errors an id, and a LOAD with a null name sends the
     * status alone.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BC_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILE_NAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BC_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }
}
