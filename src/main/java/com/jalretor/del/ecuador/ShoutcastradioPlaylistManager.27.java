/*
 * IntentService that loads a playlist from a file, expands the loaded playlist into tracks from
 * string-array resources, and saves it, handling one intent at a time on its worker thread. Each
 * step records a PlaylistStatus both in a volatile field and in private shared preferences, so
 * other components can poll it through readStatus and the isX helpers. Results go out as local
 * broadcasts, and the loaded or expanded playlist is kept in the static loadedPlaylist, which
 * EXPAND and SAVE read, so a LOAD or setLoadedPlaylist must come first. A CANCEL intent is caught
 * in onStartCommand before it is queued and marks the running loader or expander cancelled.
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

public class ShoutcastradioPlaylistManager extends IntentService {
    /**
     * Common start of every action and broadcast name declared here; getActionPrefix returns it
     * with a trailing dot.
     */
    private final static String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579212339_7b3a7f0106_0886ac258e.PlaylistManager";
    /**
     * Name of the private shared-preferences file where saveStatus stores the status under
     * SHARED_PREFERENCES_KEY_STATUS.
     */
    private final static String PREFS_FILENAME = "com.jalretor.del.ecuador.Shoutcastradio_1579212339_7b3a7f0106_0886ac258e.PlaylistManager";

    public final static String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    public final static String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    public final static String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    public final static String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public final static String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
    public final static String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
    public final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";
    public final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    protected final static String SHARED_PREFERENCES_KEY_STATUS = "STATUS";
    /**
     * Latest status of this instance; volatile because onStartCommand and onDestroy run on the
     * main thread while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared, so once set, later LOAD and EXPAND intents in
     * this instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Loader of the current or last load or save, kept so a cancel or onDestroy can mark it
     * CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Expander of the current or last expansion, kept so a cancel or onDestroy can cancel it from
     * outside the worker.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Process-wide playlist; set by a successful load, by an expansion or by setLoadedPlaylist,
     * and read by EXPAND and SAVE.
     */
    private static Playlist loadedPlaylist;

    /**
     * Builds a LOAD intent for the file; the max age of 0 turns off the staleness check in
     * loadPlaylist, so any readable file is used however old.
     */
    static Intent loadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on a missing file, an I/O error, a stale file, a cancel or a failed read. On a
     * cancel the status is left as the caller set it; a failed read sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist result = null;
        try
        {
            loader = new Playlist.PlaylistLoader();
            if (loader == null)
            {
                return result; }
            // Taken before the read, so the time the read itself takes does not count toward the
            // file's age.
            final long currentTimeMillis = System.currentTimeMillis();
            loader.read(this, filename);
            if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if ((loader.isCancelled()) || (loader.isFailed())) return result;
            // Example: a timestamp 2000 ms before now with maxAgeMillis 1000 gives age 2000 and
            // STALE; a future timestamp gives a negative age, also STALE, but only when
            // maxAgeMillis is positive.
            final long age = currentTimeMillis - loader.timestamp;
            if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis)))
            {
                setStatus(PlaylistStatus.STALE); return result;
            }
            result = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    /**
     * Reads the status persisted by any instance and returns UNKNOWN when the key is absent; the
     * stored string must be a PlaylistStatus name, since valueOf throws on any other.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if ((sharedPreferences != null) && (sharedPreferences.contains(SHARED_PREFERENCES_KEY_STATUS)))
            result = PlaylistStatus.valueOf(sharedPreferences.getString(SHARED_PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    public final static String getActionPrefix()
    {
        return ACTION_PREFIX + ".";
    }

    /**
     * Sets the playlist that a later EXPAND or SAVE works on.
     */
    static void setLoadedPlaylist(final Playlist loadedPlaylist)
    {
        ShoutcastradioPlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    public ShoutcastradioPlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Shoutcastradio_1579212339_7b3a7f0106_0886ac258e_PlaylistManager");
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast; otherwise the status goes SAVING, then SAVED or ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if ((playlist == null) || (filename == null) || ("".equals(filename)))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is replaced by a writing loader, so a cancel during the write
            // reaches this one.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
            try {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Every status change goes through here, so the field and the persisted copy move together.
     */
    private void setStatus(final PlaylistStatus status)
    {
        this.status = status;
        saveStatus(SHARED_PREFERENCES_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(final String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the enum name as a string, which readStatus turns back into a PlaylistStatus with
     * valueOf.
     */
    private void saveStatus(final String key, final PlaylistStatus status)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name, so receivers can tell failed, cancelled and missing cases
     * apart; filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Null until a load, an expansion or setLoadedPlaylist sets the shared playlist.
     */
    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the persisted status, not the field, so they work from any component
     * without a service instance.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Created before any intent is handled, since every broadcast method sends through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader in a save is left running, so a write under way is not cut short when the
        // service is destroyed; a reading loader is marked CANCELLED.
        if (status != PlaylistStatus.SAVING)
            if ((loader != null) && ((loader.isReading()) || (loader.isWriting())))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        // An expander that is still pending or running is cancelled as well.
        if ((expander != null) && ((expander.isPending()) || (expander.isRunning())))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding is true while the file is
                // read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 86400000 ms (24 hours) default applies only when the extra is absent;
                // loadIntent always passes 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a cancel reports
                    // CANCELLED_LOADING even if a playlist was read; the expander check also
                    // counts an earlier cancelled expansion in this instance.
                    if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) broadcastPlaylistLoaded(filename, playlist);
                    else               broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once, so a later change to loadedPlaylist does not
                // affect this expansion.
                final Playlist playlist = loadedPlaylist;
                if (playlist != null)
                {
                    Playlist expandedPlaylist = null;
                    final String playlistId = playlist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is skipped for an empty filename; a null filename still passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && (! "".equals(filename));

                    // A cancel that arrived before the expansion starts ends it here without
                    // reading any resources.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        final Resources resources = getResources();
                        if (resources != null)
                        {
                            // The expander starts from the playlist's id and title and copies its
                            // description, image URL, author and date, so the expanded playlist
                            // keeps them.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null)
                            {
                                final String[] filenames = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = playlist.description;
                                expander.imageUrl = playlist.imageUrl;
                                expander.author = playlist.author;
                                expander.date = playlist.date;
                                // Expansion runs on the worker thread, and a cancel from
                                // onStartCommand can mark the expander while it works; that is
                                // checked just below.
                                expandedPlaylist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during the build takes precedence over any result, which is then
                    // dropped.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // On success AudioService gets the playlist first, then the broadcast
                        // replaces loadedPlaylist, and only then is it saved, ending in SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) broadcastPlaylistExpanded(expandedPlaylist);
                        if (saveAfterExpanding)        savePlaylist(expandedPlaylist, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; while it holds, onDestroy
                // leaves the loader alone.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing
            }
        }
    }

    @Override
    public int onStartCommand (final Intent intent, final int flags, final int startId)
    {
        // CANCEL is handled here on the main thread because onHandleIntent would only see it after
        // the running intent finishes; the intent is still queued afterwards and then does
        // nothing.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
        {
            cancelled = true;
            if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null) expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist)
    {
        // A null playlist sends nothing.
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The shared playlist is set before AudioService and receivers are told, so they can
            // read it through getLoadedPlaylist.
            loadedPlaylist = playlist;
            // AudioService is told before the loaded broadcast is sent.
            AudioService.onPlaylistLoaded(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Sent when a load ends without a playlist and without a cancel, as for a missing file
     * (NOT_FOUND), a stale one (STALE) or a failed read (ERROR_LOADING); receivers tell these
     * apart by the status extra.
     */
    private void broadcastPlaylistNotLoaded(final String filename)
    {
        Intent intent = new Intent();
        intent.setAction(ShoutcastradioPlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist expandedPlaylist)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist replaces the shared one, so a later SAVE writes the expanded
        // version.
        loadedPlaylist = expandedPlaylist;
        intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        broadcastManager.sendBroadcast(intent);
    }
}
