/*
 * Runs playlist load, expand, save and cancel requests as an IntentService, which handles queued
 * intents one at a time on a worker thread and reports each outcome through local broadcasts.
 * Progress is kept both in a volatile field and in shared preferences, so the static status
 * queries can read it from any component. A successful load or expand replaces the static current
 * playlist, and expand and save act on that playlist, so they need an earlier load or
 * setCurrentPlaylist call. Cancel intents are caught in onStartCommand on the main thread, which
 * flags the loader and expander the worker may be using.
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

public class Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it outlives each service instance and is shared with callers of getCurrentPlaylist
   * and setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because the worker thread assigns the loader and expander, while onStartCommand and
   * onDestroy read them on the main thread to cancel them.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a cancel intent; it is checked after a load and before an expand.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5_PlaylistManager()
  {
    super("Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5_PlaylistManager");
  }
  
  /**
   * Builds an explicit LOAD intent for this service. Its maximum age of 0 turns off the staleness
   * check in loadPlaylist, whereas a LOAD intent without that extra gets the default of 86400000
   * ms, one day.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5_PlaylistManager.class);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null when the load is cancelled, fails, is stale, is missing or hits an error. A
   * cancel without an exception leaves the status unchanged; a failure sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (loader != null)
    {
      PlaylistStatus failureStatus;
      try
      {
        long now = System.currentTimeMillis();
        loader.load(this, fileName);
        if (!loader.isCancelled() && !loader.hasFailed())
        {
          // Example: now 10000, file timestamp 4000 and maximum age 5000 give an age of 6000,
          // which is over the limit and marks the playlist STALE.
          long age = now - loader.timestamp;
          // A positive maximum age rejects files that are too old or dated in the future.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
        else if (loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch (FileNotFoundException notFound)
      {
        failureStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        failureStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failureStatus);
    }
    return playlist;
  }
  
  /**
   * Reads the stored copy rather than the instance field, so it works while no service instance
   * exists. A stored name that matches no constant would make valueOf throw.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager", 0);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  
  /**
   * Returns the shared preferences name plus a dot; this also begins the action and broadcast
   * strings, but not the extra keys.
   */
  public static String getPrefix()
  {
    return "com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Saves only when the playlist is non-null and the file name is non-empty. Those rejected cases
   * and an IOException all end in ERROR_SAVING with an error broadcast, while success sets SAVED
   * and broadcasts the file name.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // The loader field also serves as the saver, and onDestroy relies on this by not cancelling
      // it while the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try
      {
        loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * Every status change goes through here so that the field and the stored copy stay equal.
   * Because commit writes synchronously, a static query made just after sees the new value.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    storeStatus("STATUS", newStatus);
  }
  
  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(intent);
  }
  
  private void storeStatus(String prefName, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager", 0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(prefName, value.name());
        editor.commit();
      }
    }
  }
  
  /**
   * Sends the current status name, so setStatus must be called before this. The file name and
   * playlist id are added only when non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * These checks read the stored status, so they reflect the last state any instance recorded,
   * including one left by a service that has since stopped.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must run before any intent is handled, since every broadcast goes through this manager.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A running or pending loader is marked cancelled unless a save is under way, because saving
    // reuses the loader field.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isRunning()) || (loader.isPending()))) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is stored first so that isLoadingOrExpanding reports true for the whole load.
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
      long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
      // Cancellation is checked after loading and overrides any result; it also counts an expander
      // cancelled by an earlier cancel intent.
      if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (playlist != null)
      {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.broadcast.PLAYLIST_LOADED");
        loadedIntent.addCategory("android.intent.category.DEFAULT");
        // The audio service is told about the playlist before PLAYLIST_LOADED is broadcast.
        AudioService.onPlaylistLoaded(playlist);
        // The current playlist is replaced before the broadcast, so receivers that call
        // getCurrentPlaylist see the new one.
        currentPlaylist = playlist;
        loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
        loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcastManager.sendBroadcast(loadedIntent);
        return;
      }
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      // The status carries the reason set by loadPlaylist, such as STALE, NOT_FOUND or
      // ERROR_LOADING.
      notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
      notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
      broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    }
    if ("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist playlist = currentPlaylist;
      if (playlist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = playlist.id;
      // Each missing resource id extra defaults to 0, which names no resource, so getStringArray
      // would throw; senders must supply all four ids.
      int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
      // A null file name is not equal to the empty string, so a save can still be requested.
      // Example: FILENAME absent and SAVE_AFTER_EXPANDING true give true here, and savePlaylist
      // then rejects the null name with ERROR_SAVING.
      boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist expandedPlaylist = null;
      // Only a cancel that arrived before this point stops the expand here; the expander check
      // below catches one that arrives during the build.
      if (cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      }
      else if (playlist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
          if (expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander playlistExpander = expander;
            playlistExpander.description = playlist.description;
            playlistExpander.image = playlist.image;
            playlistExpander.author = playlist.author;
            playlistExpander.date = playlist.date;
            expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // The expander's own flag is checked after building, so a result built after a cancel is
      // discarded.
      if ((expander != null) && (expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      setStatus(PlaylistStatus.EXPANDED);
      AudioService.onPlaylistExpanded(expandedPlaylist);
      Intent expandedIntent = new Intent();
      expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      expandedIntent.addCategory("android.intent.category.DEFAULT");
      currentPlaylist = expandedPlaylist;
      expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
      broadcastManager.sendBroadcast(expandedIntent);
      if (saveAfterExpanding) {
        savePlaylist(expandedPlaylist, fileName);
      }
      return;
    }
    if ("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.action.SAVE".equals(action))
    {
      // Saves whatever playlist is current; if none is set, savePlaylist reports ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
      return;
    }
    if ("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.action.CANCEL".equals(action))
    {
      // Cancellation is handled in onStartCommand.
    }
  }
  
  /**
   * Runs on the main thread as each intent arrives, before the worker handles it, so a cancel
   * takes effect while earlier work is still running. The cancel intent is still passed to super
   * and queued, and onHandleIntent ignores it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.jalretor.del.ecuador.Shoutcastradio_1578886824_e46395c9ae_7e7d476dc5.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
