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
 * A {@link android.app.IntentService} subclass for loading playlists and expanding them (adding tracks)
 * in a background thread, and saving the expanded Playlists.
 * <p/>
 * {@link IntentService} handles asynchronous requests (expressed as
 * {@link android.content.Context#startService} calls)
 * on demand.
 */
public class PlaylistManager extends IntentService {

    private static final String PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578879978_ced21a9865_7f247b77a4.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578879978_ced21a9865_7f247b77a4.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578879978_ced21a9865_7f247b77a4.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578879978_ced21a9865_7f247b77a4.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578879978_ced21a9865_7f247b77a4.PlaylistManager.action.CANCEL";

    private static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578879978_ced21a9865_7f247b77a4.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578879978_ced21a9865_7f247b77a4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578879978_ced21a9865_7f247b77a4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578879978_ced21a9865_7f247b77a4.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578879978_ced21a9865_7f247b77a4.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_IN_MILLISECONDS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // One day
    private static final long DEFAULT_MAX_AGE_IN_MILLISECONDS = 86400000L;

	/**
	 * status, cancelled, loader and expander are volatile because onStartCommand and onDestroy
	 * touch them on the main thread while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so the playlist outlives each service instance and is shared with callers of
     * getLoadedPlaylist. LOAD, EXPAND and SAVE all work on this one reference.
     */
    private static Playlist loadedPlaylist;

    /**
     * Creates an intent that makes this service load a playlist without checking its age.
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, final String fileName) {
        Intent i = new Intent(PlaylistManager.ACTION_LOAD, null, context, PlaylistManager.class);
        i.putExtra(PlaylistManager.EXTRA_FILENAME, fileName);
        // 0 turns off the age check in loadPlaylist. When this extra is absent, onHandleIntent
        // uses DEFAULT_MAX_AGE_IN_MILLISECONDS instead.
        i.putExtra(PlaylistManager.EXTRA_MAX_AGE_IN_MILLISECONDS, 0L);
        return i;
    }

    /**
     * Retrieves status from preferences
     * @param contextWrapper object with preferences
     * @return last recorded status
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PlaylistManager.PREFERENCES_NAME, MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(PlaylistManager.KEY_STATUS)) {
            // putStatus stores value.name(), which valueOf maps back. Any other stored text makes
            // valueOf throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(preferences.getString(PlaylistManager.KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Gets the last loaded Playlist
     * @return last loaded Playlist
     */
    static Playlist getLoadedPlaylist() {
        return PlaylistManager.loadedPlaylist;
    }

    /**
     * Sets the last loaded Playlist
     * @param loadedPlaylist Playlist to keep
     */
    static void setLoadedPlaylist(final Playlist loadedPlaylist) {
        PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    /**
     * Returns true if service currently loads or expands Playlist
     * @param contextWrapper wrapper to access shared preferences
     * @return true if service currently loads or expands Playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if service currently saves or expands Playlist
     * @param contextWrapper wrapper to access shared preferences
     * @return true if service currently saves or expands Playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if service currently expands Playlist
     * @param contextWrapper wrapper to access shared preferences
     * @return true if service currently expands Playlist
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the common prefix of the service's names
     * @return the common prefix of the service's names
     */
    public static String getPrefix() {
        // Every ACTION_ constant starts with this prefix. The EXTRA_ keys use a shorter one and do
        // not.
        return PREFERENCES_NAME + '.';
    }

	public PlaylistManager() {
        // This name is given to the worker thread that IntentService creates.
        super("Shoutcastradio_1578879978_ced21a9865_7f247b77a4_PlaylistManager");
    }

	@Override
	public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}

    @Override
	public void onDestroy() {
        // During a save, loader holds the Playlist.PlaylistLoader made in savePlaylist, so it is
        // not stopped here. A load in progress is stopped.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isStarted() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.STOPPED;
        }
        if ((expander != null) && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
	}

	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECONDS, DEFAULT_MAX_AGE_IN_MILLISECONDS);
                Playlist loadedPlaylist = null;
                // A null or empty file name never reaches loadPlaylist and is reported as
                // ERROR_LOADING.
                if ((fileName != null) && (!"".equals(fileName))) {
                    loadedPlaylist = loadPlaylist(fileName, maxAge);
                    // If any of these three flags is set, the load is marked cancelled, even when
                    // a playlist was read.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loadedPlaylist != null) {
                        Intent loadedIntent = new Intent();
                        /* Set the action for the intent */
                        loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before broadcasting so a receiver calling getLoadedPlaylist gets
                        // this playlist.
                        PlaylistManager.loadedPlaylist = loadedPlaylist;
                        // Only a playlist that passed the age check and was not cancelled is
                        // handed to AudioService.
                        AudioService.playlistLoaded(loadedPlaylist);
                        loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    } else {
                        Intent notLoadedIntent = new Intent();
                        /* Set the action for the intent */
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // fileName may be null here, in which case broadcastError leaves out the file
                    // name extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = PlaylistManager.loadedPlaylist;
                if (playlist != null) {
                    Playlist expandedPlaylist = null;
                    // Kept so that error broadcasts after expansion still name the playlist.
                    final String playlistId = playlist.id;
                    // All four IDs are needed. An absent extra gives 0, and getStringArray throws
                    // Resources.NotFoundException for it.
                    final int FILES_RES_ID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int TITLES_RES_ID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int DESCRIPTIONS_RES_ID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int TRACK_TYPES_RES_ID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null fileName passes this test. In that case savePlaylist reports
                    // ERROR_SAVING after the expansion has already been broadcast.
                    final boolean SAVE_AFTER_EXPANDING = ((!"".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(FILES_RES_ID);
                                final String[] titles = resources.getStringArray(TITLES_RES_ID);
                                final String[] descriptions = resources.getStringArray(DESCRIPTIONS_RES_ID);
                                final String[] trackTypes = resources.getStringArray(TRACK_TYPES_RES_ID);
                                // Carry the playlist's own values over to the expanded one
                                expander.description = playlist.description;
                                expander.imageUrl = playlist.imageUrl;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked before the result, so a cancelled expansion is reported as cancelled
                    // even if build() returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.playlistExpanded(expandedPlaylist);
                        Intent expandedIntent = new Intent();
                        /* Set the action for the intent */
                        expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the unexpanded playlist before the broadcast, so receivers and
                        // a later SAVE see the expanded one.
                        PlaylistManager.loadedPlaylist = expandedPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                        if (SAVE_AFTER_EXPANDING) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = PlaylistManager.loadedPlaylist;
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

	/**
     * Saves Playlist to file
     * @param playlist the Playlist to keep in file
     * @param fileName filename to use
     */
	private void savePlaylist(final Playlist playlist, final String fileName) {
        // Success returns early. Invalid arguments or an IOException fall through to ERROR_SAVING
        // and an error broadcast.
        if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
            // If parameters are valid
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
	}

	/**
	 * Sets status of service and stores it in shared preferences
	 * @param value status to store
	 */
	private void setStatus(final PlaylistStatus value) {
		status = value;
		putStatus(KEY_STATUS, value);
	}

    /**
     * Loads {@link Playlist} from file
     * @param fileName filename of Playlist
     * @param maxAgeInMilliseconds maximum age of Playlist to accept or 0 to skip the check
     * @return Playlist successfully read and converted
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeInMilliseconds) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus reason = null;
            try {
                // now is taken before load(), so time spent reading the file does not add to the
                // age.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // If the loader was cancelled, no status is set here and null is returned. A
                // failure without a throw sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long age = now - loader.timestamp;
                    // A timestamp in the future, giving a negative age, also counts as stale. With
                    // the one-day default of 86400000 ms, a playlist saved 90000000 ms ago is
                    // STALE and one saved 3600000 ms ago is FRESH. A maxAge of 0 or less skips the
                    // check.
                    if ((maxAgeInMilliseconds > 0) && ((age < 0) || (age > maxAgeInMilliseconds))) { // If loaded Playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                // A missing file is reported as NOT_FOUND rather than as a general loading error.
                // This catch must stay before the IOException one, its superclass.
                reason = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                reason = PlaylistStatus.ERROR_LOADING;
            }
            if (reason != null) {
                setStatus(reason);
            }
        }
        return playlist;
    }

	/**
	 * Puts value according to key to shared preferences
     * @param key index of value to put
	 * @param value value to put
	 */
	private void putStatus(final String key, final PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PlaylistManager.PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously. The stored status is therefore in place before
                // the broadcast that follows each setStatus, and a receiver calling getStatus sees
                // it.
                editor.commit();
            }
        }
	}

    /**
     * Sends local broadcast when Playlist has been saved
     * @param fileName filename of Playlist
     */
    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        /* Set the action for the intent */
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

	/**
	 * Sends local broadcast on specified error
	 * @param fileName filename of Playlist
     * @param playlistId ID of loaded Playlist
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		/* Set the action for the intent */
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
       	// Receivers learn the cause from the status at the time of the error, for example
       	// CANCELLED_LOADING or ERROR_SAVING.
       	intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

    /**
     * Runs on the main thread, while onHandleIntent handles one intent at a time on the worker
     * thread. A CANCEL would otherwise wait behind the very work it is meant to stop, so it acts
     * here before being queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // Never cleared on this service instance, so later LOAD and EXPAND intents handled by
            // it are reported as cancelled.
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.STOPPED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() leads to onDestroy. The CANCEL intent is still handed to
            // super.onStartCommand, and onHandleIntent ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
