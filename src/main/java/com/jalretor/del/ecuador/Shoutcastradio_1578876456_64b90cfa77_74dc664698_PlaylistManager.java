/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a local broadcast. Each step sets a status that goes into both
 * the status field and shared preferences, so the static helpers can read it from any context
 * without a service instance. A load stores its result in the static currentPlaylist and hands it
 * to AudioService. An expand builds a new playlist from currentPlaylist plus tracks read from
 * resource string arrays, and a save writes currentPlaylist to a file. A cancel intent is acted on
 * in onStartCommand, on the main thread, so it can reach a load or expand that is already running;
 * onDestroy cancels unfinished work the same way.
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

public class Shoutcastradio_1578876456_64b90cfa77_74dc664698_PlaylistManager
  extends IntentService
{
  private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578876456_64b90cfa77_74dc664698.PlaylistManager";
  /**
   * Must stay above the constants built from it, because Java rejects a forward reference to a
   * static field in another static initializer.
   */
  private static final String ACTION_PREFIX = getActionPrefix();
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
  private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  /**
   * One day (24 × 60 × 60 × 1000), used only when a load intent carries no max-age extra.
   */
  private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
  private static final String KEY_STATUS = "STATUS";
  /**
   * Static, so it outlives any one service instance and is shared with callers through
   * getCurrentPlaylist and setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * The volatile fields are written on the worker thread and read or changed from the main thread
   * in onStartCommand and onDestroy.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status;
  
  public Shoutcastradio_1578876456_64b90cfa77_74dc664698_PlaylistManager()
  {
    super("Shoutcastradio_1578876456_64b90cfa77_74dc664698_PlaylistManager");
    status = PlaylistStatus.UNKNOWN;
  }
  
  /**
   * A max age of 0 turns off the age check in loadPlaylist, so a saved playlist is accepted
   * however old it is.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578876456_64b90cfa77_74dc664698_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Returns null when the playlist is stale, missing or unreadable, or when the loader reports
   * cancellation or an error. On cancellation the status is left as the caller set it, normally
   * LOADING; on an error it becomes ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (loader != null)
    {
      PlaylistStatus failureStatus;
      try
      {
        // Reads the time before the load, so the age is measured from when the load started.
        long age = System.currentTimeMillis();
        loader.load(this, filename);
        if ((!loader.isCancelled()) && (!loader.hasFailed()))
        {
          // Example: start 1,000,000 and saved timestamp 900,000 give age 100,000, well under the
          // one-day default, so the playlist is FRESH.
          age -= loader.timestamp;
          // A positive maximum age rejects saved playlists that are too old or dated in the future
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
      catch (FileNotFoundException fileNotFoundException)
      {
        // Must come before the IOException catch because FileNotFoundException is its subclass,
        // and Java rejects the other order.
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
   * Reads the persisted status rather than the field, so it reflects the last step of any
   * instance. Stored values come from name(), so valueOf maps them back; a missing key gives
   * UNKNOWN.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    SharedPreferences sharedPreferences = wrapper.getSharedPreferences(PREFS_NAME, 0);
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    if ((sharedPreferences != null) && (sharedPreferences.contains(KEY_STATUS))) {
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }
  
  public static String getActionPrefix()
  {
    return "com.jalretor.del.ecuador.Shoutcastradio_1578876456_64b90cfa77_74dc664698.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Carries the current status so receivers can tell which failure occurred. The filename and id
   * are added only when known.
   */
  private void sendErrorBroadcast(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * A null playlist or a null or empty filename skips the write and falls through to ERROR_SAVING.
   * An IOException takes the same path after its stack trace is printed. Only a successful save
   * returns early.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try
      {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(filename);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(filename, null);
  }
  
  /**
   * Sets the field and the preferences together so that in-process reads and getStatus agree.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    status = playlistStatus;
    saveStatus(KEY_STATUS, playlistStatus);
  }
  
  private void sendSavedBroadcast(String filename)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * commit() writes before returning, so a getStatus call made right after setStatus sees the new
   * value.
   */
  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        editor.commit();
      }
    }
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * These helpers go through getStatus, so they work from any ContextWrapper while the service
   * runs or after it stops.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast sender uses this manager, so broadcasts work only after onCreate has run.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader still saving is left alone while the status is SAVING, so the write is not cut
    // short. A load or expand still in progress is marked cancelled.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isLoading()) || (loader.isSaving()))) {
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
    // A null intent is ignored without touching the status.
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
      if ((filename != null) && (!"".equals(filename)))
      {
        Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
        // Cancellation takes precedence over the result, so a playlist that loaded just before a
        // cancel is neither stored nor announced.
        if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendErrorBroadcast(filename, null);
        }
        else if (loadedPlaylist != null)
        {
          if (loadedPlaylist != null)
          {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedIntent.addCategory("android.intent.category.DEFAULT");
            // AudioService gets the playlist and currentPlaylist is replaced before the broadcast,
            // so receivers already see the new current playlist.
            AudioService.onPlaylistLoaded(loadedPlaylist);
            currentPlaylist = loadedPlaylist;
            loadedIntent.putExtra(EXTRA_FILENAME, filename);
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
            broadcastManager.sendBroadcast(loadedIntent);
          }
        }
        else
        {
          Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          notLoadedIntent.addCategory("android.intent.category.DEFAULT");
          // The status tells receivers why the load failed: STALE, NOT_FOUND or ERROR_LOADING.
          notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
          notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(notLoadedIntent);
        }
      }
      else
      {
        // A missing or empty filename is reported as a load error without trying the file.
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(filename, null);
      }
    }
    else if (ACTION_EXPAND.equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist originalPlaylist = currentPlaylist;
      if (originalPlaylist != null)
      {
        String playlistId = originalPlaylist.id;
        // Each resource id must name a string array. They default to 0 when the extra is absent.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        boolean saveAfterExpanding = false;
        // A null filename passes this test. savePlaylist then rejects it and reports ERROR_SAVING
        // after the EXPANDED broadcast.
        if ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
          saveAfterExpanding = true;
        }
        Playlist expandedPlaylist = null;
        // A cancel that arrived before this point stops the expand before any resources are read.
        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, originalPlaylist.id);
          return;
        }
        else if (originalPlaylist != null)
        {
          Resources resources = getResources();
          if (resources != null)
          {
            // The new playlist keeps the original id and title, and its creator, info, image and
            // annotation are copied over before the tracks are added.
            expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
            if (expander != null)
            {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              expander.creator = originalPlaylist.creator;
              expander.info = originalPlaylist.info;
              expander.image = originalPlaylist.image;
              expander.annotation = originalPlaylist.annotation;
              expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // As with loading, an expander cancelled during build is reported as CANCELLED_EXPANDING
        // even if a playlist was produced.
        if ((expander != null) && (expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, playlistId);
        }
        else if (expandedPlaylist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService receives the expanded playlist, before currentPlaylist is replaced by the
          // expanded one.
          AudioService.onPlaylistExpanded(expandedPlaylist);
          if (expandedPlaylist != null)
          {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expandedIntent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = expandedPlaylist;
            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(expandedIntent);
          }
          // Saving runs after the expand is announced, so the status moves on from EXPANDED to
          // SAVING and then to SAVED or ERROR_SAVING.
          if (saveAfterExpanding) {
            savePlaylist(expandedPlaylist, filename);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, playlistId);
        }
      }
      else
      {
        // With no current playlist there is nothing to expand, so the error carries neither a
        // filename nor an id.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
      }
    }
    else if (ACTION_SAVE.equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // Saves whichever playlist the last load or expand stored as current.
      savePlaylist(currentPlaylist, filename);
    }
    // Cancel requests are handled in onStartCommand
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread, unlike onHandleIntent. The cancel intent still passes to super and
    // is queued, and onHandleIntent then finds no branch for it.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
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
