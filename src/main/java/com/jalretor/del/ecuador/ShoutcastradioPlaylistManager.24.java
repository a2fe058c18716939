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
 * Loads, expands and saves playlists on behalf of other application components.
 */
public class ShoutcastradioPlaylistManager extends IntentService {

    /**
     * Action for Intent to load a playlist from a file. Required extra:
     * EXTRA_FILENAME; optional extra: EXTRA_MAX_AGE_MILLISECS. Broadcasts
     * ACTION_PLAYLIST_LOADED with extras EXTRA_FILENAME and EXTRA_PLAYLIST_ID
     * (and updates the current playlist) if the playlist is
     * successfully loaded.
     */
    private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager.action.LOAD";
    /**
     * Action for Intent to expand the current playlist. Optional extras:
     * EXTRA_FILES_RES_ID, EXTRA_TITLES_RES_ID, EXTRA_DESCRIPTIONS_RES_ID,
     * EXTRA_TRACK_TYPES_RES_ID, SAVE_AFTER_EXPANDING, EXTRA_FILENAME.
     * Broadcasts ACTION_PLAYLIST_EXPANDED with extra EXTRA_PLAYLIST_ID if the
     * playlist is successfully expanded.
     */
    private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager.action.EXPAND";
    /**
     * Action for Intent to save the current playlist. Extra:
     * EXTRA_FILENAME.
     */
    private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager.action.SAVE";
    /**
     * Action for Intent to cancel loading or expanding the playlist.
     */
    private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager.action.CANCEL";
    /**
     * Extra for Intent with filesystem location of playlist file to load
     * (ACTION_LOAD) or save (ACTION_SAVE).
     */
    private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    /**
     * Extra for extending playlist. Resource id of string array containing
     * locations of audio files.
     */
    private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Extra for extending playlist. Resource id of string array containing
     * titles of audio items.
     */
    private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Extra for extending playlist. Resource id of string array containing
     * descriptions of audio items.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Extra for extending playlist. Resource id of string array containing
     * types of audio items.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Extra for ACTION_LOAD. Long value indicating how many milliseconds old a
     * playlist file can be and still be considered fresh enough to load. A value
     * of zero or less disables the check. If not provided then the
     * default value is DEFAULT_MAX_AGE_MILLISECS.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Default value for EXTRA_MAX_AGE_MILLISECS: (One day [60 * 60 * 24] expressed
     * in milliseconds.)
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Boolean extra for expanding playlist indicating whether it should be
     * saved to EXTRA_FILENAME after expanding. Optional.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * String extra indicating ID of playlist being handled. Provided in
     * broadcasts.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * String extra indicating status of playlist. Sent as part of ERROR
     * broadcast.
     */
    protected static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    
    /**
     * Broadcast indicating that the playlist was successfully loaded.
     */
    protected static final String ACTION_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager.broadcast.PLAYLIST_LOADED";
    
    /**
     * Broadcast indicating that the playlist was successfully expanded.
     */
    protected static final String ACTION_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    
    /**
     * Broadcast indicating that the playlist was successfully saved.
     */
    protected static final String ACTION_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast indicating that the playlist failed to load, expand or save, or
     * that loading or expanding was cancelled. Optional bundle information:
     * STATUS, FILENAME, PLAYLIST_ID.
     */
    protected static final String ACTION_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager.broadcast.ERROR";

    /**
     * Broadcast that the requested playlist file was not loaded. Bundle
     * information: FILENAME, STATUS.
     */
    protected static final String ACTION_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		
    /**
     * Every ACTION_ and broadcast name in this class begins with this prefix, so a receiver can
     * recognise this service's actions by prefix alone.
     */
    public static String getActionPrefix () {
        return "com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager.";
    }
    
    /**
     * These fields are volatile because the worker thread writes them while onStartCommand() and
     * onDestroy() read or change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Static so other components can read it through getCurrentPlaylist() without a service
     * instance. It outlives any one service run for as long as the process lives.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * Creates the service with a named worker thread.
     */
    public ShoutcastradioPlaylistManager() {
        // IntentService handles intents one at a time on this thread, so LOAD, EXPAND and SAVE
        // never overlap within one service instance.
        super("Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa_PlaylistManager");
    }
	
    /**
     * @return true if a PlaylistManager is expanding a playlist
     */
    static boolean isExpanding (ContextWrapper context) {
        // Reads the persisted status rather than the live field, so callers need no running
        // service instance.
        return ShoutcastradioPlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @return true if a PlaylistManager is loading or expanding a playlist
     */
    static boolean isLoadingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = ShoutcastradioPlaylistManager.readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @return true if a PlaylistManager is saving or expanding a playlist
     */
    static boolean isSavingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = ShoutcastradioPlaylistManager.readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
	
    /**
     * Returns the PlaylistStatus that was most recently saved in
     * SharedPreferences (via saveStatusPref()).
     */
    static PlaylistStatus readStatus (ContextWrapper context) {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        // The preferences file name must match the one in saveStatusPref(), or the status written
        // there is never seen here.
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            // An absent key yields UNKNOWN.
            if (sharedPrefs.contains("STATUS")) {
                final String name = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf() needs an exact enum constant name. setStatus() only ever stores
                // status.name().
                retVal = PlaylistStatus.valueOf(name);
            }
        }
        return retVal;
    }

    static Intent createLoadIntent (Context context, String filename) {
        Intent retVal = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
        retVal.putExtra(EXTRA_FILENAME, filename);
        // Without this extra, DEFAULT_MAX_AGE_MILLISECS (one day) would apply.
        retVal.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // zero means always load playlist file
        return retVal;
    }

    /**
     * Attempts to load and return the playlist file identified by filename, 
     * unless the playlist file is stale, in which case returns null.
     * 
     * If the playlist file cannot be loaded, then the status is set 
     * appropriately and null is returned.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMillis) {
        Playlist retVal = null;
        // Kept in a field so onStartCommand() and onDestroy() can mark this load as cancelled
        // while it runs.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before loading, so a slow load does not add to the measured age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // If the load was cancelled, no status is set here and null is returned. The status
                // stays as the caller left it. A reported error sets ERROR_LOADING.
                if (!this.loader.isCancelled() && !this.loader.hasError()) {
                    // Example: saved 90,000,000 ms before now exceeds the one-day default of
                    // 86,400,000, so the file is STALE. A negative age, such as a saved time ahead
                    // of now, is also STALE unless the check is disabled.
                    long age = (now - this.loader.savedTimeMillis);
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        retVal = this.loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (!this.loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // Must stay before the IOException catch because it is a subclass. A missing file
                // reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return retVal;
    }

    /**
     * Saves the given playlist and puts the PlaylistManager in one of the 
     * SAVED or ERROR_SAVING states.
     */
    private void savePlaylist (Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
        // broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field so a cancel or onDestroy() acts on this saving loader.
            this.loader = new Playlist.PlaylistLoader(playlist);
	        if (this.loader != null) {
	            try {
                    this.loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here keeps a successful save away from the error path below. An
                    // IOException falls through to it.
                    return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
	        }
            
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Keeps track of the current status in SharedPreferences under the given key.
     * @param key SharedPreferences key.
     * @param status status whose name is stored.
     */
    private void saveStatusPref (String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously. Every setStatus() call runs on the worker thread,
                // so the main thread is not blocked.
                editor.commit();
            }
        }
    }
    
    private void setStatus (PlaylistStatus status) {
        // The field is updated before the persisted copy. Broadcasts report the field.
        this.status = status;
        saveStatusPref("STATUS", status);
    }

	/**
	 * Broadcasts message relating to playlist being saved.
	 */
	private void broadcastPlaylistSaved (String filename) {
	    Intent intent = new Intent();
	    intent.setAction(ACTION_PLAYLIST_SAVED);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_FILENAME, filename);
	    // LocalBroadcastManager only reaches receivers in this process. broadcastManager is set in
	    // onCreate(), which runs before any intent is handled.
	    this.broadcastManager.sendBroadcast(intent);
	}

    /**
     * Sends a broadcast with the current status, and the filename and/or
     * playlistId if the objects are not null.
     */
    private void broadcastError (String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The broadcast carries this.status, so callers call setStatus() before calling this
        // method.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist () {
        return currentPlaylist;
    }

    /**
     * Updates the currentPlaylist.
     */
    static void setCurrentPlaylist (Playlist currentPlaylist) {
        ShoutcastradioPlaylistManager.currentPlaylist = currentPlaylist;
    }
	
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING, a running loader is left alone so destruction does not cut a
        // save short. A running expander is still cancelled.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (this.expander != null && (this.expander.isPreparing() || this.expander.isExpanding())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so a missing filename moves
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An absent extra means the one-day default applies. A value of zero or less skips
                // the age check.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist (filename, maxAge);
                    // Any of three signals counts as cancelled: the flag from CANCEL, a cancelled
                    // loader or a cancelled expander. Any of them reports CANCELLED_LOADING even
                    // if a playlist was loaded.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && 
                        (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            // Signal that the playlist was ok.
                            if (playlist != null) {
                                Intent responseIntent = new Intent();
                                responseIntent.setAction(ACTION_PLAYLIST_LOADED);
                                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before the broadcast, so receivers calling
                                // getCurrentPlaylist() see the new playlist.
                                currentPlaylist = playlist;
                                // Playlist file is loaded - hand it to the audio service.
                                AudioService.onPlaylistLoaded(playlist);
                                responseIntent.putExtra(EXTRA_FILENAME, filename);
                                responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                this.broadcastManager.sendBroadcast(responseIntent);
                            }
                        }
                        else {
                            // Signal that the playlist wasn't ok.
                            // Potential causes: playlist missing, stale or unreadable.
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells the receiver why: NOT_FOUND, STALE or ERROR_LOADING
                            // as set by loadPlaylist().
                            responseIntent.putExtra(EXTRA_STATUS, this.status.name());
                            responseIntent.putExtra(EXTRA_FILENAME, filename);
                            this.broadcastManager.sendBroadcast(responseIntent);
                        }
                    }
                    else {
                        // Signal that the playlist was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist, so a LOAD must have succeeded
                // first.
                Playlist playlist = currentPlaylist, expandedPlaylist = null;
                String playlistId = playlist != null ? playlist.id : null;
                if (playlist != null) {
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving. A missing one lets saveAfter stand, and
                    // savePlaylist() then rejects it with ERROR_SAVING.
                    boolean saveAfter = (!"".equals(filename) && 
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? true : false);
                    // A CANCEL already received stops expansion before any expander is built. A
                    // cancel during expansion is caught by the check after this block.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (this.expander != null) {
                                final String[] files = filesResId != 0 ? resources.getStringArray(filesResId) : new String[0];
                                final String[] titles = titlesResId != 0 ? resources.getStringArray(titlesResId) : new String[0];
                                final String[] descriptions = descriptionsResId != 0 ? resources.getStringArray(descriptionsResId) : new String[0];
                                final String[] trackTypes = trackTypesResId != 0 ? resources.getStringArray(trackTypesResId) : new String[0];
                                // Settings, attributes, options and metadata are carried over
                                // unchanged. Only tracks are added.
                                this.expander.settings = playlist.settings;
                                this.expander.attributes = playlist.attributes;
                                this.expander.options = playlist.options;
                                this.expander.metadata = playlist.metadata;
                                Playlist.PlaylistExpander finishedExpander = this.expander.addTracks(files, titles, descriptions, trackTypes);
                                expandedPlaylist = finishedExpander.build();
                            }
                        }
                    }
                    // Cancellation takes precedence even when a playlist was built.
                    if ((this.expander != null) && this.expander.isCancelled()) {
                        // Flag that expansion has been cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Playlist is expanded - hand it to the audio service.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            // Signal that the playlist was expanded.
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only after a successful build, and
                            // before the broadcast.
                            currentPlaylist = expandedPlaylist;
                            responseIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(responseIntent);
                        }

                        if (saveAfter) {
                            // This saves the expanded playlist, since currentPlaylist now holds
                            // it. The SAVED or ERROR broadcast follows the EXPANDED one.
                            savePlaylist(currentPlaylist, filename);
                        }
                    } // Playlist could not be expanded - flag error.
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } // Current playlist not assigned - flag error.
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist means no id to report.
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist() sets SAVING again, or ERROR_SAVING if its arguments are rejected.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        // onStartCommand() runs on the main thread, so CANCEL takes effect at once instead of
        // waiting behind the intent being handled.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                // The worker's checks on loader.isCancelled() see this state and report
                // CANCELLED_LOADING.
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping triggers onDestroy(), which also cancels any loader or expander still
            // running.
            stopSelf();
        }
        // The CANCEL intent still reaches onHandleIntent(), which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
