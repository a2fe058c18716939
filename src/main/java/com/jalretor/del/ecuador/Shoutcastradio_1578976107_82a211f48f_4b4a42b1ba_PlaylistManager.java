/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. The Intent's action picks the job. Load reads a
 * file through Playlist.PlaylistLoader, expand builds a new playlist from four string-array
 * resources through Playlist.PlaylistExpander, and save writes the shared current playlist to a
 * file. Progress is kept as a PlaylistStatus both in a field and under the key STATUS in private
 * shared preferences, so the static helpers can read it from any ContextWrapper. The loaded or
 * expanded playlist is held in a static field and also passed to AudioService, while a cancel
 * Intent is caught in onStartCommand and flags the running loader and expander.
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

public class Shoutcastradio_1578976107_82a211f48f_4b4a42b1ba_PlaylistManager extends IntentService {
    private static final String prefix = "com.jalretor.del.ecuador.Shoutcastradio_1578976107_82a211f48f_4b4a42b1ba.PlaylistManager.";
    private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578976107_82a211f48f_4b4a42b1ba.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
    /**
     * Broadcast actions sent through LocalBroadcastManager; ERROR and PLAYLIST_NOT_LOADED carry
     * the status name under ERROR_CODE.
     */
    static final String PLAYLIST_SAVED = prefix + "broadcast.PLAYLIST_SAVED";
    static final String PLAYLIST_LOADED = prefix + "broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_EXPANDED = prefix + "broadcast.PLAYLIST_EXPANDED";
    static final String PLAYLIST_NOT_LOADED = prefix + "broadcast.PLAYLIST_NOT_LOADED";
    static final String ERROR = prefix + "broadcast.ERROR";
    /**
     * Mirrors the value that setStatus writes to shared preferences; broadcastError and the
     * not-loaded broadcast report it, and onDestroy reads it to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Request actions handled by onHandleIntent; the cancel action takes effect in onStartCommand
     * instead.
     */
    static final String LOAD_PLAYLIST = prefix + "action.LOAD";
    static final String EXPAND_PLAYLIST = prefix + "action.EXPAND";
    static final String SAVE_PLAYLIST = prefix + "action.SAVE";
    static final String CANCEL_ALL_PLAYLIST_ACTIONS = prefix + "action.CANCEL";
    /**
     * Intent extra keys, used both by requests and by the broadcasts sent back.
     */
    static final String FILE_NAME = EXTRA_PREFIX + "FILENAME";
    static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    static final String MAX_AGE_MILLIS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static final String ERROR_CODE = EXTRA_PREFIX + "STATUS";
    static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Static, so it outlives each service instance and is the input for expand and save requests;
     * it is set by setCurrentPlaylist or by a successful load or expand.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by a cancel request and read on the worker thread, hence volatile; it
     * stays set until this instance is destroyed.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Hold the most recent loader and expander so that onStartCommand and onDestroy, on the main
     * thread, can cancel work running on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1578976107_82a211f48f_4b4a42b1ba_PlaylistManager() {
        super("Shoutcastradio_1578976107_82a211f48f_4b4a42b1ba_PlaylistManager");
    }


    public static String getPrefix() {
        return prefix;
    }

    /**
     * Builds an explicit load request addressed to this service.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(LOAD_PLAYLIST, null, context, Shoutcastradio_1578976107_82a211f48f_4b4a42b1ba_PlaylistManager.class);
        loadIntent.putExtra(FILE_NAME, filename);
        // a max age of zero skips the staleness check
        loadIntent.putExtra(MAX_AGE_MILLIS, 0L);
        return loadIntent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These checks read the persisted status rather than the field, so they work from any
     * component without a reference to the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored value must be the name of a
     * PlaylistStatus constant for valueOf to accept it.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Updates the field and the preferences copy together; callers set the status before
     * broadcasting because the broadcasts read the field.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void saveStatus(String statusName, PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(statusName, status.name());
                // commit writes synchronously, so once setStatus returns, readStatus in another
                // component sees the new value.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onHandleIntent and every broadcast helper use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // if another playlist is being loaded, cancel it; but do *not* abort the saving of a
        // playlist
        if (status != PlaylistStatus.SAVING) {
            // A save keeps its loader running; any other pending or running load is marked
            // cancelled, which loadPlaylist and onHandleIntent then observe.
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // expansions are always aborted
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService queues intents for the worker thread, so the cancel action is handled here
        // as it arrives; otherwise it would wait behind the very job it is meant to stop.
        if (null != intent && CANCEL_ALL_PLAYLIST_ACTIONS.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed on, so it also reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(FILE_NAME);
                // Without the extra, the maximum age is 1000*60*60*24 = 86,400,000 ms, one day;
                // newLoadIntent passes 0 to turn the check off.
                final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLIS, 1000 * 60 * 60 * 24);

                Playlist playlist = null;
                // A missing or empty name fails at once with ERROR_LOADING, and the error
                // broadcast then carries no file name.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    playlist = loadPlaylist(fileName, maxAgeMillis);
                    // did we get cancelled?
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(fileName, playlist);
                    } else {
                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        final Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistLoadedIntent.putExtra(ERROR_CODE, status.name());
                        playlistLoadedIntent.putExtra(FILE_NAME, fileName);
                        broadcastManager.sendBroadcast(playlistLoadedIntent);
                    }
                }
            } else if (EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so that a concurrent setCurrentPlaylist cannot swap the
                // playlist partway through the expansion.
                final Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = playlistToExpand.id;
                    // Each resource id defaults to 0, which getStringArray rejects, so expand
                    // requests must carry all four ids.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(FILE_NAME);
                    // A null file name passes this test; for example, fileName null with
                    // SAVE_AFTER_EXPANDING true gives true, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean shouldBeSavedAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

                    final Playlist expandedPlaylist;
                    // A cancel that arrived before the expander was created ends the request here,
                    // with no expansion attempted.
                    if (cancelled) {
                        expandedPlaylist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand == null) {
                        expandedPlaylist = null;
                    } else {
                        final Resources resources = getResources();
                        if (resources == null) {
                            expandedPlaylist = null;
                        } else {
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                            if (expander == null) {
                                expandedPlaylist = null;
                            } else {
                                final String[] fileNames = resources.getStringArray(filesResId);
                                final String[] fileTitles = resources.getStringArray(titlesResId);
                                final String[] fileDescriptions = resources.getStringArray(descriptionsResId);
                                final String[] fileTrackTypes = resources.getStringArray(trackTypesResID);

                                // pass on playlist metadata so that we don't lose it during expansion
                                expander.description = playlistToExpand.description;
                                expander.image = playlistToExpand.image;
                                expander.author = playlistToExpand.author;
                                expander.date = playlistToExpand.date;

                                // The four arrays go to addTracks as parallel lists, and build
                                // yields the new playlist carrying the copied metadata.
                                expandedPlaylist = expander.addTracks(fileNames, fileTitles, fileDescriptions, fileTrackTypes).build();
                            }
                        }
                    }

                    // did we get cancelled?
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        broadcastPlaylistExpanded(playlistToExpand, expandedPlaylist, fileName, shouldBeSavedAfterExpanding);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (SAVE_PLAYLIST.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; savePlaylist sets the final
                // status and sends the broadcast.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra(FILE_NAME);
                savePlaylist(playlist, fileName);
            } else if (CANCEL_ALL_PLAYLIST_ACTIONS.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * AudioService is told about the expanded playlist. A requested save moves the
     * status on from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
     */
    private void broadcastPlaylistExpanded(Playlist playlistToExpand, Playlist expandedPlaylist, String playlistFileName, boolean shouldBeSavedAfterExpanding) {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expandedPlaylist);

        if (expandedPlaylist != null) {
            final Intent playlistExpandedIntent = new Intent();
            playlistExpandedIntent.setAction(PLAYLIST_EXPANDED);
            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaced before the broadcast so that receivers calling getCurrentPlaylist get the
            // expanded playlist.
            currentPlaylist = expandedPlaylist;
            playlistExpandedIntent.putExtra(PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(playlistExpandedIntent);
        }
        if (shouldBeSavedAfterExpanding) {
            // Saves the expanded playlist passed in rather than re-reading currentPlaylist, and
            // overwrites the EXPANDED status.
            savePlaylist(expandedPlaylist, playlistFileName);
        }
    }

    private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
        if (playlist != null) {
            final Intent playlistLoadedIntent = new Intent();
            playlistLoadedIntent.setAction(PLAYLIST_LOADED);
            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before AudioService and the receivers are told, so both see the new playlist
            // through getCurrentPlaylist.
            currentPlaylist = playlist;
            // notify the audio service of the loaded playlist
            AudioService.onPlaylistLoaded(playlist);
            playlistLoadedIntent.putExtra(FILE_NAME, fileName);
            playlistLoadedIntent.putExtra(PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(playlistLoadedIntent);
        }
    }

    private void broadcastError(String fileName, String playlistID) {
        final Intent playlistLoadedIntent = new Intent();
        playlistLoadedIntent.setAction(ERROR);
        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status at the moment of the call, which is why every caller sets an error or
        // cancelled status first.
        playlistLoadedIntent.putExtra(ERROR_CODE, status.name());
        if (fileName != null) {
            playlistLoadedIntent.putExtra(FILE_NAME, fileName);
        }
        if (playlistID != null) {
            playlistLoadedIntent.putExtra(PLAYLIST_ID, playlistID);
        }
        broadcastManager.sendBroadcast(playlistLoadedIntent);
    }

    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load so that the time spent reading does not count towards the
                // file's age.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // A loader that was cancelled without failing leaves the status at LOADING and
                // returns null; onHandleIntent then reports the cancellation.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // For example, a timestamp two hours old gives an age of 7,200,000 ms, inside
                    // the one-day default, so the result is FRESH; a timestamp in the future gives
                    // a negative age and STALE.
                    final long ageMillis = now - loader.timestamp;
                    // a non-positive max age skips the staleness check
                    if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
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

    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The save loader replaces the field so onDestroy sees it, and while the status is
            // SAVING, onDestroy leaves it running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                // SAVED is set only after save returns without throwing an IOException.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILE_NAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
}
