/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and keeps the result in a static current playlist that getPlaylist and AudioService see.
 * Each job records its progress as a status that is written to SharedPreferences, so the static
 * status checks can read it from any context without a service instance. Outcomes go out as local
 * broadcasts whose actions and extras are built from PREFIX and EXTRA_PREFIX. A CANCEL intent
 * takes effect in onStartCommand, which runs on the main thread, by flagging the running loader or
 * expander.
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

public class PlaylistManager
  extends IntentService
{
  /**
   * Every action string, for both incoming intents and outgoing broadcasts, is built by appending
   * to this value, so senders and receivers must use getPrefix rather than a literal.
   */
  private static String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a.PlaylistManager.";
  private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
  /**
   * storeStatus and the static getStatus must use the same preferences file, or status checks will
   * always read UNKNOWN.
   */
  private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a.PlaylistManager";
  /**
   * Static so it outlives each service instance; EXPAND and SAVE work on whatever a previous LOAD,
   * EXPAND or setPlaylist left here.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy touch these on the main thread while
   * onHandleIntent uses them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a CANCEL intent and never reset, so it stays true for the rest of this instance's
   * life.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcastManager;
  
  public PlaylistManager()
  {
    // Names the worker thread that runs onHandleIntent.
    super("Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_PlaylistManager");
  }
  
  static Playlist getPlaylist()
  {
    return currentPlaylist;
  }
  
  static void setPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * Returns null when the playlist is stale, missing, failed to read, or the loader was cancelled
   * or reported an error.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist localPlaylist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader == null) {
      return null;
    }
    try
    {
      // The time is taken before loading, and age is measured from it; for example, with
      // maxAgeMillis 86400000 and a timestamp 3600000 ms earlier, age is 3600000 and the playlist
      // is FRESH, while a negative age counts as STALE.
      long now = System.currentTimeMillis();
      this.loader.load(this, fileName);
      if ((!this.loader.isCancelled()) && (!this.loader.hasError()))
      {
        long age = now - this.loader.timestamp;
        // A maxAgeMillis of zero or less turns off the age check, so any playlist that loads
        // without error is accepted.
        if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis)))
        {
          localPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          return localPlaylist;
        }
        setStatus(PlaylistStatus.STALE);
        return null;
      }
      // A cancelled load without an error leaves the status at LOADING; onHandleIntent detects the
      // cancellation itself.
      if (this.loader.hasError()) {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      // Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND rather
      // than ERROR_LOADING.
      setStatus(PlaylistStatus.NOT_FOUND);
      return null;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return null;
  }
  
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    // The in-memory copy feeds the STATUS extra of broadcasts, and the stored copy serves the
    // static checks.
    this.status = paramPlaylistStatus;
    storeStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastSaved(String fileName)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(PREFIX + "broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  private void storeStatus(String key, PlaylistStatus paramPlaylistStatus)
  {
    // Mode 0 is MODE_PRIVATE; commit writes synchronously, so a getStatus call right after sees
    // the new value.
    SharedPreferences localSharedPreferences = getSharedPreferences(PREFS_NAME, 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(key, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  private void savePlaylist(Playlist paramPlaylist, String fileName)
  {
    // A null or empty file name skips the save and falls through to ERROR_SAVING and an error
    // broadcast.
    if ((paramPlaylist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null) {
        return;
      }
      try
      {
        // Only a save that returns normally reaches SAVED and PLAYLIST_SAVED; an IOException falls
        // through to the error path below.
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  private void broadcastError(String fileName, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(PREFIX + "broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // Takes the in-memory status, so callers set the failure status before calling this.
    localIntent.putExtra(EXTRA_PREFIX + "STATUS", this.status.name());
    if (fileName != null) {
      localIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
    }
    if (playlistId != null) {
      localIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(localIntent);
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  public static String getPrefix()
  {
    return PREFIX;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences(PREFS_NAME, 0);
    // A missing key yields UNKNOWN; a stored name matching no constant makes valueOf throw
    // IllegalArgumentException.
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static Intent getLoadIntent(Context paramContext, String fileName)
  {
    Intent localIntent = new Intent(PREFIX + "action.LOAD", null, paramContext, PlaylistManager.class);
    localIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
    // A max age of 0 means loadPlaylist accepts the file whatever its age.
    localIntent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader is left alone while saving, so only loads and expansions that are running or
    // pending are cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String action = paramIntent.getAction();
    if ((PREFIX + "action.LOAD").equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = paramIntent.getStringExtra(EXTRA_PREFIX + "FILENAME");
      // Without this extra, a saved playlist older than 86400000 ms (24 hours) is treated as
      // stale.
      long maxAge = paramIntent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
      // Cancellation wins even over a playlist that did load, and the expander check also covers
      // an expander left by an earlier EXPAND in this instance.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (loadedPlaylist != null)
      {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction(PREFIX + "broadcast.PLAYLIST_LOADED");
        loadedIntent.addCategory("android.intent.category.DEFAULT");
        // The current playlist is replaced before AudioService is told and before the broadcast
        // goes out.
        currentPlaylist = loadedPlaylist;
        AudioService.onPlaylistLoaded(loadedPlaylist);
        loadedIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
        loadedIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", loadedPlaylist.id);
        this.broadcastManager.sendBroadcast(loadedIntent);
        return;
      }
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction(PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      // The status tells receivers why loading failed, for example STALE or NOT_FOUND.
      notLoadedIntent.putExtra(EXTRA_PREFIX + "STATUS", this.status.name());
      notLoadedIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
      this.broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    }
    if ((PREFIX + "action.EXPAND").equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion starts from the current playlist, so a LOAD or setPlaylist must have set one
      // first.
      Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = sourcePlaylist.id;
      boolean saveAfterExpanding = false;
      // Each resource id defaults to 0 when its extra is absent.
      int filesResId = paramIntent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
      int titlesResId = paramIntent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
      int descriptionsResId = paramIntent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = paramIntent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
      String fileName = paramIntent.getStringExtra(EXTRA_PREFIX + "FILENAME");
      // A null file name passes the empty-string test, so with the flag set the later save runs
      // and reports ERROR_SAVING.
      if ((!"".equals(fileName)) && (paramIntent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expandedPlaylist = null;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        return;
      }
      else
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          // The expander takes the source's id and name, copies its options and patterns, and
          // builds from the four resource arrays.
          this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
          if (this.expander != null)
          {
            String[] files = localResources.getStringArray(filesResId);
            String[] titles = localResources.getStringArray(titlesResId);
            String[] descriptions = localResources.getStringArray(descriptionsResId);
            String[] trackTypes = localResources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander localExpander = this.expander;
            localExpander.options = sourcePlaylist.options;
            localExpander.filePattern = sourcePlaylist.filePattern;
            localExpander.titlePattern = sourcePlaylist.titlePattern;
            localExpander.descriptionPattern = sourcePlaylist.descriptionPattern;
            expandedPlaylist = localExpander.setArrays(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // Checked after building, so a CANCEL that arrives during the build discards the result.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService receives the expanded playlist, which becomes current below.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        Intent expandedIntent = new Intent();
        expandedIntent.setAction(PREFIX + "broadcast.PLAYLIST_EXPANDED");
        expandedIntent.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = expandedPlaylist;
        expandedIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expandedPlaylist.id);
        this.broadcastManager.sendBroadcast(expandedIntent);
        // The save runs after the EXPANDED broadcast and moves the status on to SAVING, then SAVED
        // or ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, fileName);
        }
        return;
      }
      setStatus(PlaylistStatus.ERROR_EXPANDING);
      broadcastError(null, playlistId);
      return;
    }
    if ((PREFIX + "action.SAVE").equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // A null current playlist ends in ERROR_SAVING and an error broadcast.
      savePlaylist(currentPlaylist, paramIntent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
      return;
    }
    if ((PREFIX + "action.CANCEL").equals(action))
    {
      // cancelling is handled in onStartCommand
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    // This runs on the main thread before the intent is queued, so the flags reach a job already
    // in progress.
    if ((paramIntent != null) && ((PREFIX + "action.CANCEL").equals(paramIntent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      // The CANCEL intent is still handed to super below and queued, where onHandleIntent ignores
      // it.
      stopSelf();
    }
    return super.onStartCommand(paramIntent, flags, startId);
  }
}
