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
 * An {@link IntentService} subclass for handling asynchronous playlist requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1579059957_90ef20a500_f7c25622de_PlaylistManager extends IntentService
{
    /**
     * Assigned in onCreate, so every broadcast path relies on onCreate having run first.
     */
    private LocalBroadcastManager mBroadcaster;
    /**
     * The volatile fields are written by onStartCommand on the main thread and read by
     * onHandleIntent on the worker thread.
     */
    private volatile Playlist.PlaylistLoader mLoader;
    /**
     * Static, so it outlives this service instance and can be read or replaced through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist mCurrentPlaylist;
    private volatile Playlist.PlaylistExpander mExpander;
    private volatile boolean mCancelled;
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    /**
     * Builds an intent that asks this service to load the given playlist file.
     *
     * @see IntentService
     */
    static Intent newLoadIntent(final Context context,
                                final String filename)
    {
        // The explicit component makes this intent start only this service, whatever else handles
        // LOAD_ACTION.
        final Intent result = new Intent(LOAD_ACTION, null, context,
                Shoutcastradio_1579059957_90ef20a500_f7c25622de_PlaylistManager.class);
        result.putExtra(Shoutcastradio_1579059957_90ef20a500_f7c25622de_PlaylistManager.FILENAME, filename);
        // 0 means loadPlaylist accepts a saved playlist of any age; an intent without this extra
        // gets the one-day default instead.
        result.putExtra(Shoutcastradio_1579059957_90ef20a500_f7c25622de_PlaylistManager.MAX_AGE_MILLISECS, 0L);
        return result;
    }

    // actions
    /**
     * Load a playlist. Expected parameters: FILENAME, MAX_AGE_MILLISECS
     */
    private static final String LOAD_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1579059957_90ef20a500_f7c25622de.PlaylistManager.action.LOAD";
    /**
     * Save the current playlist. Expected parameters: FILENAME
     */
    private static final String SAVE_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1579059957_90ef20a500_f7c25622de.PlaylistManager.action.SAVE";
    /**
     * Expand a playlist. If a filename is provided and SAVE_AFTER_EXPANDING is set, resave the playlist using that filename.
     * Expected parameters: FILES_RES_ID TITLES_RES_ID DESCRIPTIONS_RES_ID TRACK_TYPES_RES_ID OPTIONAL(FILENAME SAVE_AFTER_EXPANDING)
     */
    private static final String EXPAND_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1579059957_90ef20a500_f7c25622de.PlaylistManager.action.EXPAND";
    /**
     * Cancel current loading process (if any).
     */
    private static final String CANCEL_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1579059957_90ef20a500_f7c25622de.PlaylistManager.action.CANCEL";

    // broadcasts
    private static final String PLAYLIST_LOADED_BROADCAST = "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_SAVED_BROADCAST = "broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST = "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST = "broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR_BROADCAST = "broadcast.ERROR";

    // extra keys
    private static final String FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    private static final String PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    private static final String STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    private static final String MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // shared preferences
    private static final String SHARED_PREFS = "com.jalretor.del.ecuador.Shoutcastradio_1579059957_90ef20a500_f7c25622de.PlaylistManager";
    // shared preferences keys
    private static final String STATUS_KEY = "STATUS";

    // broadcast actions
    public static String getActionPrefix(){
        // Every broadcast action is this prefix plus a name such as "broadcast.ERROR", so
        // receivers must register the full string.
        return "com.jalretor.del.ecuador.Shoutcastradio_1579059957_90ef20a500_f7c25622de.PlaylistManager.";
    }

    public Shoutcastradio_1579059957_90ef20a500_f7c25622de_PlaylistManager() {
        super("Shoutcastradio_1579059957_90ef20a500_f7c25622de_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename never reaches the loader; the error broadcast then
                // carries no FILENAME extra.
                if(null == playlistFilename || "".equals(playlistFilename)){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {
                    final Playlist result = loadPlaylist(playlistFilename, maxAge);
                    // A cancel that arrived during loading, by flag, loader state or expander,
                    // discards the result even if the load succeeded.
                    if(!mCancelled && ((null == mLoader) || !mLoader.isCancelled()) && ((null == mExpander) || !mExpander.isCancelled()) ) {
                        if (null == result) {
                            // no luck, broadcast a message saying we could not load the playlist
                            final Intent bi = new Intent();
                            bi.setAction(getActionPrefix() + PLAYLIST_NOT_LOADED_BROADCAST);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                            bi.putExtra(STATUS, mStatus.name());
                            bi.putExtra(FILENAME, playlistFilename);
                            mBroadcaster.sendBroadcast(bi);
                        } else {
                            if(null != result) {
                                // broadcast a message saying we have loaded the playlist
                                final Intent bi = new Intent();
                                bi.setAction(getActionPrefix() + PLAYLIST_LOADED_BROADCAST);
                                bi.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist changes only on an uncancelled successful
                                // load, so EXPAND and SAVE act on it afterwards.
                                mCurrentPlaylist = result;
                                // now refresh the audio service
                                AudioService.onPlaylistLoaded(result);
                                bi.putExtra(FILENAME, playlistFilename);
                                bi.putExtra(PLAYLIST_ID, result.id);
                                mBroadcaster.sendBroadcast(bi);
                            }
                        }
                    } else {
                        // This overrides whatever status loadPlaylist had already set.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist toExpand = mCurrentPlaylist;
                // Null means no load has succeeded and setCurrentPlaylist has not supplied a list.
                if(null == toExpand){
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist expandedlist = null;
                    // Taken before expansion so error broadcasts name the source playlist.
                    final String toExpandId = toExpand.id;
                    // All four array ids are needed; a missing extra defaults to 0, which is not a
                    // valid resource id.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    final String saveFilename = intent.getStringExtra(FILENAME);
                    // Saving needs the flag set and a non-empty name; a null name passes here but
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean save = !("".equals(saveFilename)) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    if(mCancelled){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, toExpand.id);
                        return;
                    } else {
                        final Resources r = getResources();
                        if(null != r){
                            // Kept in a field so onStartCommand and onDestroy can cancel the build
                            // while it runs.
                            mExpander = new Playlist.PlaylistExpander(toExpand.id, toExpand.title);
                            if(null != mExpander) {
                                final String[] files = r.getStringArray(filesResId), titles = r.getStringArray(titlesResId),
                                        descriptions = r.getStringArray(descriptionsResId), trackTypes = r.getStringArray(trackTypesResId);
                                mExpander.title = toExpand.title;
                                mExpander.author = toExpand.author;
                                mExpander.description = toExpand.description;
                                mExpander.artwork = toExpand.artwork;
                                expandedlist = mExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled build is reported
                    // as cancelled even if it returned a list.
                    if(null != mExpander && mExpander.isCancelled()){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, toExpandId);
                    } else if(null != expandedlist) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The audio service is given the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedlist);
                        if(null != expandedlist) {
                            // broadcast a message saying we have expanded the playlist
                            final Intent bi = new Intent();
                            bi.setAction(getActionPrefix() + PLAYLIST_EXPANDED_BROADCAST);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded list replaces the current one, so a later SAVE stores
                            // it.
                            mCurrentPlaylist = expandedlist;
                            bi.putExtra(PLAYLIST_ID, expandedlist.id);
                            mBroadcaster.sendBroadcast(bi);
                        }
                        // Saving follows the EXPANDED broadcast; a failed save sends ERROR_SAVING
                        // but the expansion stands.
                        if(save){
                            savePlaylist(expandedlist, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, toExpandId);
                    }
                }
            } else if (SAVE_ACTION.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist reports ERROR_SAVING if there is no current playlist or no
                // filename.
                savePlaylist(mCurrentPlaylist, intent.getStringExtra(FILENAME));
            } else if (CANCEL_ACTION.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancel is handled here, on the main thread, because IntentService runs queued intents
        // one at a time and a queued CANCEL would wait for the work it should stop.
        if((null != intent) && CANCEL_ACTION.equals(intent.getAction())){
            // Nothing resets this flag, so it holds for the rest of this instance's life.
            mCancelled = true;
            if (null != mLoader) {
                mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (null != mExpander) {
                mExpander.cancel();
            }
            // stopSelf() with no start id stops the service even while other intents are queued.
            stopSelf();
        }
        // The CANCEL intent is still queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads the playlist using a PlaylistLoader.
     * @param filename the file to read the playlist from.
     * @param maxAgeMillis the maximum age of the saved playlist; 0 or less accepts any age.
     * @return the Playlist that was read, or null if we could not read the playlist.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist result = null;
        // The field holds the latest loader, so a cancel reaches the one now running.
        mLoader = new Playlist.PlaylistLoader();
        if(null == mLoader){
            return result;
        }
        try {
            // Taken before reading, so time spent loading is not counted in the age.
            final long now = System.currentTimeMillis();
            mLoader.load(this, filename);
            if(mLoader.isCancelled() || mLoader.hasFailed()){
                // load was cancelled, or an error occurred.
                if(mLoader.hasFailed()){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return result;
            }
            // Saved 25 h ago with a one-day limit: 90000000 > 86400000, so STALE. A negative age,
            // a timestamp ahead of the clock, is also stale.
            final long ageMillis = now - mLoader.timestamp;
            // too old?
            if((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))){
                setStatus(PlaylistStatus.STALE);
                return result;
            }
            // Built only after the age check, so a stale file never becomes a playlist.
            result = mLoader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it must be caught first to get
            // NOT_FOUND.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in use for saving is not cancelled, so a save in progress can finish.
        if((mStatus != PlaylistStatus.SAVING) && (null != mLoader) && (mLoader.isPending() || mLoader.isRunning())){
            mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if((null != mExpander) && (mExpander.isPending() || mExpander.isRunning())){
            mExpander.cancel();
        }
        super.onDestroy();
    }
    /**
     * Sets, and persists, the current status.
     * @param status The current status of the Playlist Manager Service.
     */
    private void setStatus(final PlaylistStatus status){
        mStatus = status;
        // Persisted so readStatus can report it to other components without a service instance,
        // even after the service is gone.
        persistStatus(STATUS_KEY, status);
    }

    /**
     * Persists a status under the given key.
     * @param key the preference key
     * @param value the value to be saved
     */
    private void persistStatus(final String key, final PlaylistStatus value){
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if(null != prefs){
            final SharedPreferences.Editor editor = prefs.edit();
            if(null != editor){
                editor.putString(key, value.name());
                // commit writes synchronously on the calling thread, which for setStatus from
                // onHandleIntent is the worker thread.
                editor.commit();
            }
        }
    }
    /**
     * Updates the status and then saves the given playlist to disk.
     * @param p The currently loaded playlist
     * @param filename The filename to save to
     */
    private void savePlaylist(final Playlist p, final String filename){
        boolean errorSaving = true;
        if((null != p) && (null != filename) && !"".equals(filename)){
            setStatus(PlaylistStatus.SAVING);
            // Saving reuses the mLoader field, replacing any loader from a previous load.
            mLoader = new Playlist.PlaylistLoader(p);
            if(null != mLoader) {
                try {
                    mLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    errorSaving = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if(errorSaving){
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    /**
     * Broadcast to let the UI know we have saved the current playlist.
     * @param filename The file the playlist was saved to
     */
    private void broadcastPlaylistSaved(final String filename){
        // broadcast a message saying we have saved the playlist
        final Intent bi = new Intent();
        bi.setAction(getActionPrefix() + PLAYLIST_SAVED_BROADCAST);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra(FILENAME, filename);
        mBroadcaster.sendBroadcast(bi);
    }
    /**
     * Broadcast to let the UI know an error occurred, along with the current status.
     * @param filename The file involved, if any
     * @param playlistId A unique identifier for the playlist, if any.
     */
    private void broadcastError(final String filename, final String playlistId){
        // broadcast a message saying something went wrong
        final Intent bi = new Intent();
        bi.setAction(getActionPrefix() + ERROR_BROADCAST);
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads mStatus at send time; every caller sets the status just before calling.
        bi.putExtra(STATUS, mStatus.name());
        if(null != filename) {
            bi.putExtra(FILENAME, filename);
        }
        if(null != playlistId) {
            bi.putExtra(PLAYLIST_ID, playlistId);
        }
        mBroadcaster.sendBroadcast(bi);
    }

    /**
     * Return a reference to the current playlist.
     * @return the current Playlist
     */
    static Playlist getCurrentPlaylist(){
        // Null until a load succeeds or setCurrentPlaylist is called.
        return mCurrentPlaylist;
    }

    /**
     * These read the persisted status, so a LOADING or EXPANDING left by a destroyed service is
     * still reported.
     */
    static boolean isExpanding(final ContextWrapper context){
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context){
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context){
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns the last status that was persisted to SharedPreferences.
     * @param context The calling activity.
     * @return The current status of the Playlist Manager Service.
     */
    static PlaylistStatus readStatus(final ContextWrapper context){
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if((null != prefs) && prefs.contains(STATUS_KEY)){
            // valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
            // constant.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Replaces the list EXPAND and SAVE work on, without sending any broadcast.
     */
    static void setCurrentPlaylist(final Playlist newList){
        mCurrentPlaylist = newList;
    }
}
