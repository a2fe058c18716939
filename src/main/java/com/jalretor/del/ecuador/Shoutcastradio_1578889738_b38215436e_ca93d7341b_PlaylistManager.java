/*
 * Runs playlist work on the IntentService worker thread: it loads a playlist file, expands the
 * loaded playlist with tracks from string-array resources, saves it, or cancels. onHandleIntent
 * dispatches on the intent action. Each step records its progress through setStatus, and each
 * outcome is reported with a local broadcast. The status lives both in a volatile field and in
 * private SharedPreferences under the key STATUS, so static helpers such as readStatus can query
 * it from elsewhere. The loaded playlist is a static field shared by load, expand and save, and
 * cancel intents are acted on in onStartCommand.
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

public class Shoutcastradio_1578889738_b38215436e_ca93d7341b_PlaylistManager extends IntentService {
    /**
     * Incoming actions handled by onHandleIntent and onStartCommand. They are built from
     * getPrefix(), while the extra keys below use a literal prefix of their own.
     */
    private static final String ACTION_LOAD = (getPrefix() + "action.LOAD"); //$NON-NLS-1$
    private static final String ACTION_EXPAND = (getPrefix() + "action.EXPAND"); //$NON-NLS-1$
    private static final String ACTION_SAVE = (getPrefix() + "action.SAVE"); //$NON-NLS-1$
    private static final String ACTION_CANCEL = (getPrefix() + "action.CANCEL"); //$NON-NLS-1$

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"; //$NON-NLS-1$
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID"; //$NON-NLS-1$
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$

    /**
     * Attached to error and not-loaded broadcasts as PlaylistStatus.name(), so a receiver can turn
     * it back into the enum with valueOf.
     */
    public static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS"; //$NON-NLS-1$

    /**
     * Outcome broadcasts are sent through LocalBroadcastManager, so only receivers registered in
     * this process see them.
     */
    public static final String ACTION_PLAYLIST_LOADED = (getPrefix() + "broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
    public static final String ACTION_PLAYLIST_NOT_LOADED = (getPrefix() + "broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
    public static final String ACTION_PLAYLIST_EXPANDED = (getPrefix() + "broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
    public static final String ACTION_PLAYLIST_SAVED = (getPrefix() + "broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
    public static final String ACTION_ERROR = (getPrefix() + "broadcast.ERROR"); //$NON-NLS-1$

    /**
     * Last status set by setStatus. It is volatile because onDestroy reads it on the main thread
     * while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent in onStartCommand and only ever set to true. Once set, every later
     * load or expand handled by this service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * The loader and expander for the work in progress are kept in fields so onStartCommand and
     * onDestroy, on the main thread, can cancel them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so the playlist survives between intents and service instances. Load and expand
     * replace it, and save writes it out.
     */
    private static Playlist loadedPlaylist;

    public Shoutcastradio_1578889738_b38215436e_ca93d7341b_PlaylistManager() {
        super("Shoutcastradio_1578889738_b38215436e_ca93d7341b_PlaylistManager"); //$NON-NLS-1$
    }

    /**
     * Builds the start intent for loading filename. The max age is put in explicitly because
     * onHandleIntent otherwise defaults it to 24 hours.
     */
    static Intent createLoadIntent(Context startingContext, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, startingContext,
                Shoutcastradio_1578889738_b38215436e_ca93d7341b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the file is missing, loading fails, the load is
     * cancelled, or the data is stale. Each failure sets a matching status; a cancelled load that
     * did not fail leaves the status unchanged for onHandleIntent to report.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist newPlaylist = null;

        // Stored in the field before load starts so a cancel arriving meanwhile can reach it.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age measures loader.timestamp against
                // the moment loading began.
                long currTimeMillis = System.currentTimeMillis();


                loader.load(this, filename);


                if (!loader.isCancelled() && !loader.hasFailed()) {
                    boolean staleInstant = false;
                    boolean staleAge = false;
                    // Example: with a max age of 86,400,000 (24 hours) and a timestamp 90,000,000
                    // ms before now, loadTimeMillis is 90,000,000, above the limit, so the result
                    // is STALE. A timestamp in the future gives a negative value and is stale as
                    // well.
                    long loadTimeMillis = currTimeMillis - loader.timestamp;
                    // A negative max age skips both checks just as zero does.
                    if (maxAgeMillisecs > 0) {
                        staleInstant = loadTimeMillis < 0;
                        staleAge = loadTimeMillis > maxAgeMillisecs;
                    }
                    if (staleInstant || staleAge) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }

                    newPlaylist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException exception) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exception) {
                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * Reads from the preferences file named by getPrefix() without its trailing dot and falls back
     * to UNKNOWN when no STATUS key is stored. valueOf throws IllegalArgumentException if the
     * stored string matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(getPrefix().substring(0,
                getPrefix().length() - 1), Context.MODE_PRIVATE);
        if ((settings != null) && (settings.contains("STATUS"))) //$NON-NLS-1$
            status = PlaylistStatus.valueOf(settings.getString("STATUS", //$NON-NLS-1$
                    PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * readStatus and writeStatus both derive the preferences name from this prefix by dropping its
     * last character, so the two must keep the same derivation.
     */
    public static String getPrefix() {
        return "com.jalretor.del.ecuador.Shoutcastradio_1578889738_b38215436e_ca93d7341b.PlaylistManager."; //$NON-NLS-1$
    }

    /**
     * Lets other classes replace the static playlist that expand and save work on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an error
     * broadcast. Otherwise the playlist is wrapped in a new PlaylistLoader and written, followed
     * by ACTION_PLAYLIST_SAVED or an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) { //$NON-NLS-1$
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replacing the loader field means onDestroy sees this saver, but onDestroy skips marking
        // it cancelled while the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader != null) {
            try {

                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException exception) {

                exception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Persists through writeStatus with a synchronous commit, so a readStatus call right
     * afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status); //$NON-NLS-1$
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(
                getPrefix().substring(0, getPrefix().length() - 1), Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name, so callers must set the failing status before calling.
     * Filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * May return null before any playlist has been loaded or set.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers check the persisted status, not the field, so they work from any context
     * without a service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true only while the last written status is LOADING or EXPANDING. Once a run ends,
     * its final status makes this false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent reaches onHandleIntent, which uses it for every outcome broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled unless a save is in progress. An active
        // expander is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. Each branch sets a starting status, does
     * the work, and ends with a final status and a broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent)

    {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 hours.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60
                        * 1000);

                // A missing or empty filename fails at once with ERROR_LOADING and an error
                // broadcast.
                if ((filename == null) || "".equals(filename)) { //$NON-NLS-1$

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked before the result, so a cancel wins even when a
                    // playlist came back.
                    if (cancelled || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {

                        if (playlist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(ACTION_PLAYLIST_LOADED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is updated and AudioService is told before the
                            // broadcast, so a receiver reacting to it finds the new playlist in
                            // place.
                            loadedPlaylist = playlist;
                            AudioService.onPlaylistLoaded(playlist);
                            resultIntent.putExtra(EXTRA_FILENAME, filename);
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                    } else {

                        // A null result carries the status left by loadPlaylist, such as STALE or
                        // NOT_FOUND, so receivers can tell the cases apart.
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        resultIntent.putExtra(EXTRA_STATUS, status.name());
                        resultIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(resultIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {


                // Expanding needs a previously loaded playlist; without one it fails with
                // ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;
                Playlist expandablePlaylist = loadedPlaylist;
                if (expandablePlaylist != null) {
                    playlistId = expandablePlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // All four array ids must be supplied. A missing one defaults to 0, for which
                // getStringArray throws Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving follows only when the flag is set and the filename is not empty. A null
                // filename still passes this check and is then rejected by savePlaylist with
                // ERROR_SAVING.
                boolean saveAfterExpanding = ((!"".equals(filename)) && intent.getBooleanExtra( //$NON-NLS-1$
                        EXTRA_SAVE_AFTER_EXPANDING, false));
                Playlist expandedPlaylist = null;

                // A cancel received before expansion starts stops here with CANCELLED_EXPANDING.
                if (cancelled) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expandablePlaylist.id);
                    expandedPlaylist = null;
                    return;
                } else if (expandablePlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander copies the id, title and metadata of the loaded playlist.
                        // addTracks takes the four resource arrays, and build produces the new
                        // playlist.
                        expander = new Playlist.PlaylistExpander(expandablePlaylist.id,
                                expandablePlaylist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = expandablePlaylist.description;
                            expander.author = expandablePlaylist.author;
                            expander.category = expandablePlaylist.category;
                            expander.imageUrl = expandablePlaylist.imageUrl;
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Cancellation is checked before success, so a cancelled expander reports
                // CANCELLED_EXPANDING even if build returned a playlist.
                if ((expander != null) && expander.isCancelled()) {

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {

                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist; loadedPlaylist is
                    // replaced below.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replacing the static playlist makes a later ACTION_SAVE write the
                        // expanded version.
                        loadedPlaylist = expandedPlaylist;
                        resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(resultIntent);
                    }
                    // The save runs in the same worker call, so the status moves from EXPANDED to
                    // SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {


                // Set here as well as inside savePlaylist, so a save of a null loaded playlist
                // still passes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before super queues it for the worker, so a
     * cancel can act on work that is already running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // The cancel intent is still passed to super below, which queues it for
                // onHandleIntent like any other intent.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
