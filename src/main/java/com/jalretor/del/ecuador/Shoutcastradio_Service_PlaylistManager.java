/*
 * Background service that loads, expands and saves a playlist on its worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast. Progress is kept as a status
 * that setStatus writes both to a field and to shared preferences, so other components can query
 * it through the static helpers without holding the service. The current playlist lives in a
 * static field: LOAD sets it, EXPAND reads and replaces it, and SAVE writes it to a file. EXPAND
 * and SAVE therefore need an earlier LOAD or setLoadedPlaylist. A CANCEL intent is handled on the
 * main thread by flagging the worker's current loader or expander.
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

public class Shoutcastradio_Service_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it outlives this service instance between intents and is shared by LOAD, EXPAND,
   * SAVE and the static accessors.
   */
  private static Playlist loadedPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy on the main thread change these while
   * onHandleIntent reads them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status;
  
  public Shoutcastradio_Service_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super("Shoutcastradio_1578674870_38f3ecf9d5_337b493865_PlaylistManager");
    this.status = PlaylistStatus.UNKNOWN;
  }
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so any saved copy is accepted.
   * Without this extra, onHandleIntent would use a one-day limit.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.action.LOAD", null, context, Shoutcastradio_Service_PlaylistManager.class);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Reads the persisted status, so it works even when no service instance is running. A stored
   * string that is not a PlaylistStatus constant name makes valueOf throw.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    SharedPreferences preferences = wrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager", 0);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return PlaylistStatus.UNKNOWN;
  }
  
  /**
   * Action strings are this prefix plus "action.NAME", and broadcast strings are this prefix plus
   * "broadcast.NAME".
   */
  public static String getActionPrefix()
  {
    return "com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.";
  }
  
  static void setLoadedPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }
  
  /**
   * Needs a non-null playlist and a non-empty file name. If either is missing, or an IOException
   * occurs, control falls through to ERROR_SAVING and an error broadcast. The loader is kept in
   * the field so that onDestroy can see the status is SAVING and leave it alone.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * The STATUS extra carries the current status name, so receivers can tell which stage failed.
   * The file name and playlist id are added only when they are non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getLoadedPlaylist()
  {
    return loadedPlaylist;
  }
  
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
  
  /**
   * Returns null when the copy is stale, the file is missing, reading fails, or the loader ends
   * cancelled or failed. A failure sets ERROR_LOADING; a cancel leaves the status as it was.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    // The time is taken before the load, so age is measured from the start of the request.
    // Example: with a max age of 86400000 and a file stamped 90000000 ms before now, the age is
    // 90000000, which exceeds the limit and gives STALE. A timestamp after now gives a negative
    // age, which is also STALE.
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null)
    {
      PlaylistStatus failureStatus;
      try
      {
        long now = System.currentTimeMillis();
        this.loader.load(this, fileName);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // a positive max age rejects copies older than it or dated in the future
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
        else if (this.loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        failureStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        failureStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failureStatus);
    }
    return playlist;
  }
  
  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    // Mode 0 is the private mode, and the same file name is used by getStatus.
    SharedPreferences preferences = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager", 0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so getStatus sees the new value as soon as setStatus
        // returns.
        editor.commit();
      }
    }
  }
  
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    saveStatus("STATUS", playlistStatus);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // onCreate runs before any onHandleIntent, so the broadcast helpers can rely on this manager
    // being set.
    this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader that is pending or running is marked cancelled unless a save is in progress, so an
    // unfinished save is not cut off when the service is destroyed.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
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
    if ("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is set first, so isLoadingOrExpanding reports true while the file is read.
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
      // Cancellation can arrive through the flag, the loader or the expander. Any of them
      // overrides the result and gives CANCELLED_LOADING, even if a playlist was read.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          // The static field is set before AudioService is told and before the broadcast goes out,
          // so receivers that call getLoadedPlaylist get the new playlist.
          loadedPlaylist = playlist;
          AudioService.onPlaylistLoaded(playlist);
          loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(loadedIntent);
        }
        return;
      }
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      // At this point the status explains the miss, for example STALE, NOT_FOUND or ERROR_LOADING,
      // as set by loadPlaylist.
      notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
      notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
      this.broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    }
    if ("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.action.EXPAND".equals(action))
    {
      // EXPAND builds a new playlist that copies the loaded one's metadata and adds tracks from
      // four string-array resources whose ids come from the extras.
      setStatus(PlaylistStatus.EXPANDING);
      Playlist currentPlaylist = loadedPlaylist;
      if (currentPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = currentPlaylist.id;
      // A missing id extra defaults to 0, and getStringArray then throws
      // Resources.NotFoundException, so the caller must supply all four ids.
      int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
      // A null file name passes the empty-string test (for example, "".equals(null) is false, so
      // the negation is true). If the save flag is set, savePlaylist then rejects the null name
      // with ERROR_SAVING.
      boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist expandedPlaylist = null;
      // A cancel that arrived before any work reports CANCELLED_EXPANDING with the id of the
      // loaded playlist.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, currentPlaylist.id);
        return;
      }
      else
      {
        Resources resources = getResources();
        if (resources != null)
        {
          this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
          if (this.expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander currentExpander = this.expander;
            currentExpander.description = currentPlaylist.description;
            currentExpander.creator = currentPlaylist.creator;
            currentExpander.artwork = currentPlaylist.artwork;
            currentExpander.category = currentPlaylist.category;
            expandedPlaylist = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // A cancel during expansion overrides any built result.
      if ((this.expander != null) && (this.expander.isCancelled()))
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
      if (expandedPlaylist != null)
      {
        Intent expandedIntent = new Intent();
        expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        expandedIntent.addCategory("android.intent.category.DEFAULT");
        // The expanded playlist replaces the loaded one, so a later SAVE writes the expanded
        // version.
        loadedPlaylist = expandedPlaylist;
        expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
        this.broadcastManager.sendBroadcast(expandedIntent);
      }
      if (saveAfterExpanding) {
        // savePlaylist ends in SAVED or ERROR_SAVING, so after a save the persisted status is no
        // longer EXPANDED.
        savePlaylist(expandedPlaylist, fileName);
      }
      return;
    }
    if ("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // This saves whatever the static field holds; a null playlist or a missing name ends in
      // ERROR_SAVING.
      savePlaylist(loadedPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
    }
  }
  
  // cancel requests are handled here, before they reach the worker queue
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread while the worker may be busy, so the flag and the loader or
    // expander state are how the worker learns of the cancel. The flag is never cleared for this
    // instance. The CANCEL intent is still passed to super and queued, but onHandleIntent has no
    // branch for it.
    if ((intent != null) && ("com.jalretor.del.ecuador.Shoutcastradio_1578674870_38f3ecf9d5_337b493865.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
