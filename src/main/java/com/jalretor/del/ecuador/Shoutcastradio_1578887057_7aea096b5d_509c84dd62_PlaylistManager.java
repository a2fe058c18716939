/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. A LOAD reads a saved playlist and rejects it
 * as stale when it is older than a maximum age; a fresh one goes to AudioService. An EXPAND adds
 * tracks from four resource string arrays to the current playlist. A SAVE writes the current
 * playlist to a file. The static currentPlaylist is shared with other code and is replaced
 * whenever a load or expansion is broadcast, while every status change is also written to shared
 * preferences so static helpers such as isLoading can read it from outside the service.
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

public class Shoutcastradio_1578887057_7aea096b5d_509c84dd62_PlaylistManager extends IntentService
{
  /**
   * Loader and expander hold only the most recent job and are replaced per request; onStartCommand
   * and onDestroy read them on the main thread while the worker writes them, hence volatile.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcaster;
  /**
   * Set only by a CANCEL request and never cleared, so any LOAD or EXPAND handled later by this
   * same instance also reports cancellation.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the last status; setStatus keeps it in step with the persisted STATUS
   * preference.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Playlist most recently loaded or expanded; EXPAND and SAVE work from it, so they need an
   * earlier LOAD or setCurrentPlaylist call.
   */
  private static Playlist currentPlaylist;
  
  public Shoutcastradio_1578887057_7aea096b5d_509c84dd62_PlaylistManager()
  {
    super("Shoutcastradio_1578887057_7aea096b5d_509c84dd62_PlaylistManager");
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // While a save is in progress the loader is left alone so the file write can finish; in any
    // other state a loader that is loading or saving is marked cancelled.
    if(status != PlaylistStatus.SAVING)
    {
      if(loader != null && (loader.isLoading() || loader.isSaving()))
      {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    // Expansion is cancelled whatever the status is.
    if(expander != null && (expander.isRunning() || expander.isPending()))
    {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if(intent != null)
    {
      String action = intent.getAction();
      if("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
        // A missing max-age extra means one day (86400000 ms); loadIntent passes 0, which turns
        // the age check off.
        long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // An empty or missing filename fails before any loader is created, with status
        // ERROR_LOADING in the error broadcast.
        if(filename == null || "".equals(filename))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = null;
        playlist = loadPlaylist(filename, maxAgeMillis);
        // Cancellation is checked only after the load returns, because a CANCEL arriving mid-load
        // just flips flags; a playlist loaded despite that is discarded.
        if(cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if(playlist != null)
        {  
          // AudioService is told before broadcastLoaded replaces currentPlaylist.
          AudioService.onPlaylistLoaded(playlist);
          broadcastLoaded(playlist, filename);        
          return;
        }
        // Reached for a stale, missing or unreadable file; the STATUS extra carries the reason
        // that loadPlaylist set, such as STALE or NOT_FOUND.
        Intent reply = new Intent();
        reply.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        reply.addCategory("android.intent.category.DEFAULT");
        reply.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
        reply.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(reply);
        return;
      }
      if("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion always starts from the shared current playlist, not from anything carried in
        // the intent.
        Playlist playlist = currentPlaylist;
        Playlist expandedPlaylist = null;
        if(playlist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = playlist.id;
        // All four resource ids must be supplied: with the default 0, getStringArray throws
        // Resources.NotFoundException.
        int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int tracktypeResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
        boolean saveAfterExpanding = false;
        // Saving is considered whenever filename is not the empty string; savePlaylist later
        // rejects a null one.
        if(!"".equals(filename))
        {
          saveAfterExpanding = intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        }
        if(cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          return;
        }
        else
        {
          Resources res;
          if( (playlist != null) && ( (res = getResources()) != null) )
          {
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            if(expander != null)
            {
              String[] files = res.getStringArray(filesResId);
              String[] titles = res.getStringArray(titlesResId);
              String[] descriptions = res.getStringArray(descriptionsResId);
              String[] tracktypes = res.getStringArray(tracktypeResId);
              // The expander is seeded with the current playlist's source and track lists before
              // the resource arrays go to addTracks.
              expander.source = playlist.source;
              expander.files = playlist.files;
              expander.descriptions = playlist.descriptions;
              expander.titles = playlist.titles;
              expander.trackTypes = playlist.trackTypes;
              expandedPlaylist = expander.addTracks(files, titles, descriptions, tracktypes).build();
            }
          }
        }
        // A CANCEL that arrives during addTracks or build is seen here through the expander's own
        // flag, since the cancelled field was checked before expansion began.
        if(expander != null && expander.isCancelled())
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null,playlistId);
          return;
        }
        // Null means the expander never ran or build produced nothing; the error carries the id of
        // the playlist being expanded.
        if(expandedPlaylist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null,playlistId);
          return;
        }        
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService, the broadcast and currentPlaylist all get the expanded playlist.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if(expandedPlaylist != null)
        {
          broadcastExpanded(expandedPlaylist);
        }
        // The save runs only after the expanded playlist was published, so a save failure leaves
        // the expansion in effect and sends a separate error broadcast.
        if(saveAfterExpanding)
        {
          savePlaylist(expandedPlaylist, filename);
        }
        return;
      }
      if("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.action.SAVE".equals(action))
      { 
        // A null currentPlaylist or an empty filename ends in ERROR_SAVING inside savePlaylist.
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
        savePlaylist(currentPlaylist, filename); 
        return;
      }
      if("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.action.CANCEL".equals(action))
      { 
        // handled in onStartCommand
      }
    }//if(intent != null)
  }//onHandleIntent
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if(intent != null)
    {
      String action = intent.getAction();  
      if("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.action.CANCEL".equals(action))
      {
        cancelled = true;
        if(loader != null)
        {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(expander != null)
        {
          expander.cancel();
        }  
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Returns the playlist only when it is fresh; otherwise returns null and leaves the reason in
   * status. The time is read before loading, so the time spent loading does not count toward the
   * age. Example: with maxAge 86400000 and a file stamped 100000000 ms ago, timePassed 100000000
   * is greater than 86400000, so the result is STALE; a timestamp in the future (negative
   * timePassed) is also STALE, and a maxAge of 0 or less skips the check.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    long currentTime;
    // Kept in the field so that CANCEL and onDestroy can reach it while load runs.
    loader = new Playlist.PlaylistLoader();
    if(loader != null)
    {
      try
      {
        currentTime = System.currentTimeMillis();
        loader.load(this, filename);
        if(!loader.isCancelled() && !loader.hasFailed())
        {
           long timePassed = currentTime - loader.timestamp;
           if((maxAgeMillis > 0) && ( (timePassed < 0) || (timePassed > maxAgeMillis) ) )
           {
              setStatus(PlaylistStatus.STALE);
              return playlist;
           }
           playlist = loader.getPlaylist(this);
           setStatus(PlaylistStatus.FRESH);
        }
        else if(loader.hasFailed())
        {
           setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch(FileNotFoundException fnfe)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch(IOException ioe)
      {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  /**
   * Wrapping the playlist in a new loader also makes it the loader that onDestroy spares while
   * status is SAVING. An invalid argument or an IOException falls through to ERROR_SAVING and an
   * error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if(playlist != null && filename != null && !"".equals(filename))
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if(loader == null)
      {
        return;
      }
      try
      {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      }  
      catch(IOException ioe)
      {
        ioe.printStackTrace();
      }  
    }  
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * commit writes synchronously, so getStatus in other components sees the new value as soon as
   * this returns; the enum name is stored and parsed back with valueOf.
   */
  private void putStatus(String key, PlaylistStatus status)
  { 
    SharedPreferences sp = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager",
                                                 Context.MODE_PRIVATE);
    if(sp != null)
    {
      SharedPreferences.Editor editor = sp.edit();  
      if(editor != null)
      {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }
  
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    putStatus("STATUS", status);
  }
  
  private void broadcastLoaded(Playlist playlist, String filename)
  {
    if(playlist != null)
    {
      Intent reply = new Intent();
      reply.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.broadcast.PLAYLIST_LOADED");
      reply.addCategory("android.intent.category.DEFAULT");
      // Apart from setCurrentPlaylist, currentPlaylist changes only here and in broadcastExpanded,
      // so a failed load keeps the previous playlist current.
      currentPlaylist = playlist;
      reply.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
      reply.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      broadcaster.sendBroadcast(reply);
    }
  }
  
  private void broadcastExpanded(Playlist playlist)
  {
    if(playlist != null)
    {
      Intent reply = new Intent();
      reply.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      reply.addCategory("android.intent.category.DEFAULT");
      currentPlaylist = playlist;
      reply.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      broadcaster.sendBroadcast(reply);
    }
  }
  
  private void broadcastSaved(String filename)
  {
    Intent reply = new Intent();
    reply.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.broadcast.PLAYLIST_SAVED");
    reply.addCategory("android.intent.category.DEFAULT");
    reply.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
    broadcaster.sendBroadcast(reply);
  }
  
  /**
   * The STATUS extra always comes from the current status, so callers set the error status first;
   * filename and playlist id are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
      Intent reply = new Intent();
      reply.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.broadcast.ERROR");
      reply.addCategory("android.intent.category.DEFAULT");
      reply.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
      if(filename != null)
      {  
        reply.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
      }
      if(playlistId != null)
      {  
        reply.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }  
      broadcaster.sendBroadcast(reply);
  }
  
  /**
   * Builds an explicit LOAD request with max age 0, so a saved playlist is accepted however old it
   * is.
   */
  static Intent loadIntent(Context context, String filename)
  {
    Intent loadIntent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.action.LOAD", null, 
                     context, Shoutcastradio_1578887057_7aea096b5d_509c84dd62_PlaylistManager.class);
    loadIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",filename);
    loadIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return loadIntent;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Matches the start of the action and broadcast names above, not the extra keys, which use a
   * shorter prefix.
   */
  public static String prefix()
  {
    return "com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager.";
  }
  
  /**
   * Reads the persisted status so other components can check the service without binding to it;
   * returns UNKNOWN when nothing has been stored yet.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN; 
    SharedPreferences sp = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578887057_7aea096b5d_509c84dd62.PlaylistManager",
                                                 Context.MODE_PRIVATE);
    if(sp != null && sp.contains("STATUS"))
    {
      return PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  /**
   * Counts EXPANDING as loading too.
   */
  static boolean isLoading(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING);            
  }
  
  static boolean isExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }
  
  /**
   * True while status is SAVING or EXPANDING.
   */
  static boolean isSaving(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING ||
            status == PlaylistStatus.EXPANDING);
  }
  
}
