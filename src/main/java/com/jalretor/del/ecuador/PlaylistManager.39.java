/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * choosing the job from action strings built on a shared prefix, and reports each outcome as a
 * local broadcast. Every step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so the static getStatus and is* helpers can query progress from other
 * components. The last loaded or expanded playlist is kept in a static field that EXPAND and SAVE
 * read, and it is also passed to AudioService. Cancel requests are taken in onStartCommand on the
 * main thread, where they set a flag and stop the active loader or expander; the worker checks
 * these after each long step.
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

public class PlaylistManager extends IntentService {
   
 /**
  * Prefix for both the request actions (action.LOAD, action.EXPAND, action.SAVE, action.CANCEL)
  * and the broadcast actions; it is also used as the preferences file name.
  */
 private static final String BASE_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1579216602_418e5af3ed_a09d73f556.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
       
 /**
  * Shared by all instances and callers; LOAD and EXPAND replace it on success, and EXPAND and SAVE
  * read it as their input.
  */
 private static Playlist currentPlaylist;
    private static final String PREFS = "com.jalretor.del.ecuador.Shoutcastradio_1579216602_418e5af3ed_a09d73f556.PlaylistManager",
         PREF_KEY_STATUS = "STATUS";
        
 private android.support.v4.content.LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;
    /**
     * The volatile fields are written on the worker thread in onHandleIntent and read on the main
     * thread by onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    public PlaylistManager()
    {
        super("Shoutcastradio_1579216602_418e5af3ed_a09d73f556_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String fileName)
    {
        // MAX_AGE_MILLISECS is set to 0, which turns off the staleness check in loadPlaylist,
        // whereas a load intent without the extra gets a positive default.
        Intent intent = new Intent(BASE_ACTION + "action.LOAD", null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
        intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing or unreadable, or when the loader reports
     * cancellation or failure. On cancellation the status is left as the caller set it, and on
     * failure it becomes ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return playlist;
        PlaylistStatus failure;
        try
        {
            // The time is read before load runs, so time spent loading does not count toward the
            // playlist's age.
            long currentTimeMillis = System.currentTimeMillis();
            loader.load(this, fileName);
            // A cancelled load leaves the status as the caller set it, while a failed one becomes
            // ERROR_LOADING; onHandleIntent tells the two apart afterwards.
            if (!loader.isCancelled() && !loader.hasFailed())
            {
                // Example: with maxAgeMillis 1000 and a timestamp 5000 ms before the start, age is
                // 5000 and the playlist is STALE; a timestamp after the start gives a negative
                // age, which is also STALE.
                long ageMillis = currentTimeMillis - loader.timestamp;
                // a positive maximum age rejects playlists saved too long ago or in the future
                if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis))
                {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
            else if (!loader.isCancelled())
                setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
        catch (FileNotFoundException filenotfoundexception)
        {
            // This handler must stay before the IOException one because FileNotFoundException is a
            // subclass, and otherwise NOT_FOUND would never be reported.
            failure = PlaylistStatus.NOT_FOUND;
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            failure = PlaylistStatus.ERROR_LOADING;
        }
        setStatus(failure);
        return playlist;
    }

    static PlaylistStatus getStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE. The stored string always comes from saveStatus, which
        // writes an enum name, so valueOf reads it back.
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences(PREFS, 0);
        if (sharedpreferences != null && sharedpreferences.contains(PREF_KEY_STATUS))
            storedStatus = PlaylistStatus.valueOf(sharedpreferences.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return storedStatus;
    }
    /**
     * Lets receivers build the broadcast action names, for example prefix plus
     * "broadcast.PLAYLIST_LOADED".
     */
    public static String getActionPrefix() {
		return BASE_ACTION;
	}
    
    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE will use without loading it
     * first.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName)
    {
        // A null playlist, or a null or empty file name, ends as ERROR_SAVING with an error
        // broadcast that carries whatever file name was given.
        if (playlist == null || fileName == null || "".equals(fileName))
        {
        	setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        
        
        setStatus(PlaylistStatus.SAVING);
        // The new loader also replaces the field, so onDestroy and a cancel request see the saving
        // loader rather than an earlier loading one.
        loader = new Playlist.PlaylistLoader(playlist);
    	
        if (loader == null){
        }else {
	    	try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
        }
    }

    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        // The in-memory copy feeds broadcast extras, and the persisted copy lets static queries
        // see the status after this instance is gone.
        saveStatus(PREF_KEY_STATUS, playliststatus);
    }

    private void broadcastPlaylistSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(BASE_ACTION + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playliststatus)
    {
        SharedPreferences sharedpreferences = getSharedPreferences(PREFS, 0);
        if (sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null)
            {
                editor.putString(key, playliststatus.name());
                // commit writes synchronously; every caller of setStatus runs inside
                // onHandleIntent on the worker thread, so this blocks no UI.
                editor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BASE_ACTION + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS is always included, while FILENAME and PLAYLIST_ID are added only when non-null.
        intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
        if (fileName != null)
            intent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
        if (playlistId != null)
            intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * The status helpers read the persisted value, which survives after the service stops and
     * reflects the last status written.
     */
    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = getStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Created before any intent is handled, so the broadcast helpers can use it without null
        // checks.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader is not cancelled while the status is SAVING, so a save in progress is left to
        // finish.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isStarted() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
            return;
        String action = intent.getAction();
        // LOAD sets LOADING before validating the file name, so status queries show activity from
        // the start of the job.
        if ((BASE_ACTION + "action.LOAD").equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
            // The default applies only when the extra is missing; createLoadIntent always supplies
            // 0.
            long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0x5265c00L);
            if (fileName == null || "".equals(fileName))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
            // A cancel from the main thread may arrive during loadPlaylist. The flag is never
            // cleared, so any later LOAD handled by this same instance also reports
            // CANCELLED_LOADING.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }
            if (loadedPlaylist != null)
            {
                if (loadedPlaylist != null)
                {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BASE_ACTION + "broadcast.PLAYLIST_LOADED");
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is replaced and AudioService notified before the
                    // broadcast, so receivers that call getCurrentPlaylist see the new one.
                    currentPlaylist = loadedPlaylist;
                    AudioService.onPlaylistLoaded(loadedPlaylist);
                    loadedIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
                    loadedIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", loadedPlaylist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                }
            } else
            {
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BASE_ACTION + "broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status tells receivers why nothing was loaded, for example STALE, NOT_FOUND
                // or ERROR_LOADING as set by loadPlaylist.
                notLoadedIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
                notLoadedIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
                broadcastManager.sendBroadcast(notLoadedIntent);
            }
            return;
        }
        if ((BASE_ACTION + "action.EXPAND").equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = currentPlaylist;
            if (playlist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // The id is captured now so error broadcasts further down can name the playlist.
            String playlistId = playlist.id;
            // All four extras are string-array resource IDs that are read through getStringArray
            // below.
            int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
            String fileName = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
            boolean saveAfterExpanding;
            // A null file name passes this test because only the empty string is rejected;
            // savePlaylist then reports ERROR_SAVING for it.
            if (!"".equals(fileName) && intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false))
                saveAfterExpanding = true;
            else
                saveAfterExpanding = false;
            Playlist expandedPlaylist;
            // Checked before any resources are read, so a cancel that arrived earlier skips the
            // expansion work.
            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                expandedPlaylist = null;
                return;
            }else {
            	if (playlist == null)
            		expandedPlaylist = null;
                else {
            		Resources resources = getResources();
    	            if (resources == null)
    	                expandedPlaylist = null;
    	            else {
    		            // The expander is stored in the field before it builds, so a cancel
    		            // arriving on the main thread during the build can reach it.
    		            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
    		            if (expander == null)
    		                expandedPlaylist = null;
    		            else {
    		            String files[] = resources.getStringArray(filesResId);
    		            String titles[] = resources.getStringArray(titlesResId);
    		            String descriptions[] = resources.getStringArray(descriptionsResId);
    		            String trackTypes[] = resources.getStringArray(trackTypesResId);
    		            expander.description = playlist.description;
    		            expander.category = playlist.category;
    		            expander.artwork = playlist.artwork;
    		            expander.language = playlist.language;
    		            // The four arrays are handed over exactly as read, and the playlist's
    		            // description, category, artwork and language are copied onto the expander
    		            // beforehand.
    		            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
    		            }
    	            }
            	}
             }
             // A cancel during the build marks the expander cancelled, and the result is then
             // dropped instead of being published.
             if (expander != null){
    	         if (expander.isCancelled()) {
    	                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	                broadcastError(null, playlistId);
    	                return;
    	            }
             }
            if (expandedPlaylist != null)
            {
                // EXPANDED is set before AudioService and receivers are told, so status queries
                // made in response already see it.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null)
                {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BASE_ACTION + "broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    expandedIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expandedPlaylist.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }
                // After a successful save the status moves on from EXPANDED to SAVING and then to
                // SAVED or ERROR_SAVING.
                if (saveAfterExpanding)
                    savePlaylist(expandedPlaylist, fileName);
            } else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            return;
        }
        if ((BASE_ACTION + "action.SAVE").equals(action))
        {
            setStatus(PlaylistStatus.SAVING);
            // If no playlist has been loaded or set, savePlaylist receives null and reports
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
            return;
        }
        // cancel requests are handled in onStartCommand
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // onStartCommand runs on the main thread, while IntentService handles queued intents one
        // at a time on its worker, so a cancel taken here can reach a job that is already running.
        if (intent != null && (BASE_ACTION + "action.CANCEL").equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // stopSelf stops the service, and onDestroy also cancels any loader or expander that
            // is still active.
            stopSelf();
        }
        // The cancel intent is still queued by super, but onHandleIntent matches no branch for it.
        return super.onStartCommand(intent, i, j);
    }
}
