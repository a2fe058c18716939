/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * file into a playlist, EXPAND builds a new playlist from string-array resources using the loaded
 * playlist's metadata, and SAVE writes the loaded playlist to a file. The loaded playlist lives in
 * a static field, so EXPAND and SAVE act on whatever the last LOAD, EXPAND or setLoadedPlaylist
 * left there. Each step records its status through setStatus before it broadcasts, so receivers
 * can read the matching value with getStatus. CANCEL is caught in onStartCommand on the main
 * thread and sets flags that the worker checks after loading or expanding.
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

/**
 * Background service that loads, expands and saves playlists. The current status
 * is stored in shared preferences and results are reported through local broadcasts.
 */
public class Shoutcastradio_1579213373_3aaa4d8941_06e9693002_PlaylistManager extends IntentService 
{
  /**
   * Returns the dotted prefix that every action and broadcast name in this class begins with; the
   * extra keys use a different, shorter prefix.
   */
  public static String getActionPrefix() 
  {
    return "com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.";
  }
  
  /**
   * Key for the status entry inside this service's own preferences file.
   */
  private static final String m_statusPrefsKey = "STATUS";
  /**
   * Static, so it outlives each service instance and is visible to any code in the process through
   * getLoadedPlaylist.
   */
  private static Playlist m_loadedPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent runs
   * on the worker thread.
   */
  private volatile PlaylistStatus m_status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager m_broadcastManager;
  /**
   * Kept in a field, not a local, so CANCEL and onDestroy can mark an active load or save as
   * cancelled.
   */
  private volatile Playlist.PlaylistLoader m_loader;
  private volatile Playlist.PlaylistExpander m_expander;
  /**
   * Set only by a CANCEL intent in onStartCommand and never cleared, so every later LOAD or EXPAND
   * on this instance reports a cancellation.
   */
  private volatile boolean m_cancelled;
  
  public Shoutcastradio_1579213373_3aaa4d8941_06e9693002_PlaylistManager() 
  {
    super("Shoutcastradio_1579213373_3aaa4d8941_06e9693002_PlaylistManager");
  }
  
  /**
   * Builds an explicit LOAD intent with a maximum age of 0, which turns off the staleness check in
   * loadPlaylist; an intent without that extra gets the one-day default instead.
   */
  static Intent createLoadIntent(Context context, String filename) 
  {
    Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1579213373_3aaa4d8941_06e9693002_PlaylistManager.class);
  
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    
    return intent;
  }

  /**
   * Returns a playlist only when the loader neither failed nor was cancelled and the file's
   * timestamp passes the age check; in every other case it returns null and leaves the reason in
   * the status.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) 
  {
    Playlist playlist = null;
  
    // Stored in the field before load starts, so a CANCEL that arrives mid-load can reach it.
    m_loader = new Playlist.PlaylistLoader();
  
    if (m_loader != null) 
    {
      try 
      {
        // The current time is taken before loading, so the time spent reading the file is not
        // counted in the age.
        long now = System.currentTimeMillis();
        m_loader.load(this, filename);
        
        // A cancelled loader returns null and leaves the status as LOADING; onHandleIntent
        // decides what to report. A failed loader sets ERROR_LOADING.
        if (!m_loader.isCancelled() && !m_loader.hasFailed()) 
        {
          long dt = now - m_loader.timestamp;

          // With maxAgeMillis 86400000 and dt 90000000 the playlist is STALE and null is returned;
          // a negative dt, meaning a timestamp in the future, is also STALE; maxAgeMillis 0 or
          // less accepts any age.
          if (0 < maxAgeMillis && (dt < 0 || maxAgeMillis < dt)) 
          {
            setStatus(PlaylistStatus.STALE);
          } 
          else 
          {
            playlist = m_loader.getPlaylist(this);
              
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (m_loader.hasFailed()) 
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } 
      catch (FileNotFoundException fe) 
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      } 
      catch (IOException e) 
      {
        e.printStackTrace();
        
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  /**
   * Static so callers can ask for the status without binding to the service; a missing key gives
   * UNKNOWN, and a stored name that matches no PlaylistStatus constant makes valueOf throw
   * IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper context) 
  {
    PlaylistStatus ps = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager", 0);
    
    if (prefs != null && prefs.contains(m_statusPrefsKey)) 
    {
      String psName = prefs.getString(m_statusPrefsKey, PlaylistStatus.UNKNOWN.name());
      
      ps = PlaylistStatus.valueOf(psName);
    }
    return ps;
  }

  static Playlist getLoadedPlaylist() 
  {
    return m_loadedPlaylist;
  }

  static boolean isExpanding(ContextWrapper context) 
  {
    PlaylistStatus ps = getStatus(context);
    return (ps == PlaylistStatus.EXPANDING);
  }
  
  /**
   * EXPANDING counts as loading here too.
   */
  static boolean isLoading(ContextWrapper context) 
  {
    PlaylistStatus ps = getStatus(context);
    return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Busy means saving or expanding; a plain LOADING status is not busy.
   */
  static boolean isBusy(ContextWrapper context) 
  {
    PlaylistStatus ps = getStatus(context);
    return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
  }

  /**
   * Replaces the playlist that later EXPAND and SAVE requests will use.
   */
  static void setLoadedPlaylist(Playlist playlist) 
  {
    m_loadedPlaylist = playlist;
  }
  
  /**
   * Needs a non-null playlist and a non-empty filename; otherwise, or if save throws IOException,
   * it sets ERROR_SAVING and broadcasts an error carrying the filename, which may be null.
   */
  private void savePlaylist(Playlist playlist, String filename) 
  {
    if (playlist != null && filename != null && !"".equals(filename)) 
    {
      setStatus(PlaylistStatus.SAVING);
      
      m_loader = new Playlist.PlaylistLoader(playlist);
      
      if (m_loader != null) 
      {
        try 
        {
          m_loader.save(this, filename);
          
          setStatus(PlaylistStatus.SAVED);
          
          broadcastPlaylistSaved(filename);
          
          // Returning here skips the error status and error broadcast below.
          return;
        } 
        catch (IOException e) 
        {
          e.printStackTrace();
        }
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);    
  }
  
  /**
   * Keeps the in-memory status and the stored one in step; broadcastError and onDestroy read the
   * in-memory copy.
   */
  private void setStatus(PlaylistStatus status) 
  {
    m_status = status;
    putStatus(m_statusPrefsKey, m_status);
  }
  
  private void broadcastPlaylistSaved(String filename) 
  {
    Intent intent = new Intent();
    intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);

    m_broadcastManager.sendBroadcast(intent);
  }
  
  private void putStatus(String key, PlaylistStatus value) 
  {
    SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager", 0);
    
    if (prefs != null) 
    {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      
      if (prefsEditor != null) 
      {
        prefsEditor.putString(key, value.name());
        // commit writes before it returns, so the status is stored before any broadcast that
        // follows.
        prefsEditor.commit();
      }
    }
  }
  
  /**
   * Sends the current m_status, so callers set the error status first; filename and playlist id
   * are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId) 
  {
    // Broadcast error status
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", m_status.name());

    if (filename != null) 
    {
      errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) 
    {
      errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    m_broadcastManager.sendBroadcast(errorIntent);
  }

  @Override
  public void onCreate() 
  {
    super.onCreate();
    
    // Every broadcast method uses this manager, so it must exist before onHandleIntent runs.
    m_broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy() 
  {
    // A save that is under way is left to finish, while a running or pending load or expansion is
    // cancelled.
    if (m_status != PlaylistStatus.SAVING) 
    {
      if (m_loader != null) 
      {
        if (m_loader.isRunning() || m_loader.isPending()) 
        {
          m_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
      }
    }
    if (m_expander != null) 
    {
      if (m_expander.isRunning() || m_expander.isPending()) 
      {
        m_expander.cancel();
      }
    }
    super.onDestroy();
  }

  /**
   * IntentService calls this on its single worker thread, in the order the intents were started.
   */
  @Override
  protected void onHandleIntent(Intent intent) 
  {
    if (intent != null) 
    {
      final String action = intent.getAction();

      if ("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.action.LOAD".equals(action)) 
      {
        // LOADING is stored before the filename is checked, so isLoading is true for the whole
        // request.
        setStatus(PlaylistStatus.LOADING);
        
        String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");        
        // Defaults to one day
        long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);        
        
        // A null or empty filename fails at once without creating a loader.
        if (filename == null || "".equals(filename)) 
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } 
        else 
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          
          // Cancellation wins over the result: if CANCEL arrived after a successful load, the
          // playlist is dropped and CANCELLED_LOADING is broadcast instead.
          if (m_cancelled || (m_loader != null && m_loader.isCancelled()) || (m_expander != null && m_expander.isCancelled())) 
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);            
          } 
          else if (playlist == null) 
          {
            // The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
            Intent not_loaded_intent = new Intent();

            not_loaded_intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            not_loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
            not_loaded_intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", m_status.name());
            not_loaded_intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
            m_broadcastManager.sendBroadcast(not_loaded_intent);
          } 
          else 
          {
            if (playlist != null) 
            {
              // Load completed successfully. Store the playlist and broadcast a loaded message
              Intent loaded_intent = new Intent();
              loaded_intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
              
              // AudioService hears about the playlist before it is stored in
              // m_loadedPlaylist.
              AudioService.onPlaylistLoaded(playlist);
              // Stored only after AudioService has been told, so the broadcast below reflects a
              // playlist that is already stored.
              m_loadedPlaylist = playlist;
              
              loaded_intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
              loaded_intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              m_broadcastManager.sendBroadcast(loaded_intent);
            }
          }
        }
      } 
      else if ("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.action.EXPAND".equals(action)) 
      {
        // Every path after this sets a final EXPANDED, CANCELLED_EXPANDING or ERROR_EXPANDING
        // status; EXPANDED may then move on to a save status.
        setStatus(PlaylistStatus.EXPANDING);
          
        int fileNamesRes = 0;
        int titlesRes = 0;
        int desciptionsRes = 0;
        int typesRes = 0;
        
        String playlistID = null;
        String expandedFilename = null;
        boolean save = false;        
        // Expansion always starts from the static loaded playlist; with none present it ends in
        // ERROR_EXPANDING with neither filename nor id.
        Playlist playlistToExpand = m_loadedPlaylist;
        Playlist expandedPlaylist = null;
        
        if (playlistToExpand != null) 
        {
          playlistID = playlistToExpand.id;
          // Each of the four resource ids is 0 when its extra is absent.
          fileNamesRes = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
          titlesRes = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
          desciptionsRes = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          typesRes = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          expandedFilename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
          // An empty filename turns saving off; a null filename still lets save be true, and
          // savePlaylist then rejects it with ERROR_SAVING.
          save = ("".equals(expandedFilename) ? false : intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          
          // A cancel that was already flagged stops the work before any resources are read.
          if (m_cancelled) // Expansion has been cancelled
          { 
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToExpand.id);
            return;
          } 
          else if (playlistToExpand != null) 
          {
            Resources res = getResources();
            
            if (res != null) 
            {
              m_expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
         
              if (m_expander != null) 
              {
                String[] fileNames = res.getStringArray(fileNamesRes);
                String[] titles = res.getStringArray(titlesRes);
                String[] descriptions = res.getStringArray(desciptionsRes);
                String[] types = res.getStringArray(typesRes);
                
                // The new playlist takes its source, artwork, format and genre from the loaded
                // one, and its id and title come from the constructor above.
                m_expander.source = playlistToExpand.source;
                m_expander.artwork = playlistToExpand.artwork;
                m_expander.format = playlistToExpand.format;
                m_expander.genre = playlistToExpand.genre;
                
                expandedPlaylist = m_expander.addTracks(fileNames, titles, descriptions, types).build();
              }
            }
          }

          // A cancel that arrives during addTracks or build discards the built playlist.
          if (m_expander != null && m_expander.isCancelled()) // Expansion has been cancelled
          { 
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistID);
          } 
          else 
          {
            if (expandedPlaylist != null) 
            { 
              setStatus(PlaylistStatus.EXPANDED);
              AudioService.onPlaylistExpanded(expandedPlaylist);
              
              if (expandedPlaylist != null) 
              {
                Intent expanded_intent = new Intent();
                expanded_intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
                
                // Replacing the static playlist makes later SAVE requests write the expanded
                // version.
                m_loadedPlaylist = expandedPlaylist;
                
                expanded_intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                m_broadcastManager.sendBroadcast(expanded_intent);
              }
            
              // Saving runs after the expanded broadcast, so the status moves on from EXPANDED to
              // SAVING and then to SAVED or ERROR_SAVING.
              if (save) 
              {
                savePlaylist(expandedPlaylist, expandedFilename);
              }
            } 
            else 
            {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistID);
            }
          }
        }
        else 
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } 
      else if ("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.action.SAVE".equals(action)) 
      {
        // Saves whatever playlist is currently stored, which may be null; savePlaylist then
        // reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        
        Playlist playlist = m_loadedPlaylist;
        String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);                
      } 
      else if ("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.action.CANCEL".equals(action)) 
      {
        // If the cancel request comes to onHandleIntent, then the previous request has already completed
      }
    }
  }

  /**
   * Runs on the main thread when the intent arrives, before it is queued, which lets CANCEL reach
   * work that is already running on the worker thread.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
    if (intent != null) 
    {
      final String action = intent.getAction();

      if ("com.jalretor.del.ecuador.Shoutcastradio_1579213373_3aaa4d8941_06e9693002.PlaylistManager.action.CANCEL".equals(action)) 
      {
        m_cancelled = true;
        
        if (m_loader != null) 
        {
          m_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (m_expander != null) 
        {
          m_expander.cancel();
        }
        // Stopping the service triggers onDestroy, and the CANCEL intent is still queued by the
        // super call, where onHandleIntent ignores it.
        stopSelf();        
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
