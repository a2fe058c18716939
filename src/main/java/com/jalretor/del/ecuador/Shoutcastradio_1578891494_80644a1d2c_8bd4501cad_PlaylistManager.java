/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a named
 * playlist file, checks its age and publishes it. EXPAND builds a larger playlist from the current
 * one plus four string-array resources, and can then save it. SAVE writes the current playlist to
 * a file. Each step records a PlaylistStatus in memory and in shared preferences, so the static
 * getters can report progress to other components, and each step ends with a local broadcast
 * naming the result. CANCEL is acted on in onStartCommand on the main thread, because queued
 * intents wait behind the running one.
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

public class Shoutcastradio_1578891494_80644a1d2c_8bd4501cad_PlaylistManager
  extends IntentService
{
  /**
   * Shared by all instances and by package code through the static getter and setter. LOAD and
   * EXPAND replace it, while EXPAND and SAVE read it, so those two fail when nothing has been
   * loaded or set.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * In-memory copy of the last status, read when filling STATUS extras; setStatus keeps it in step
   * with the stored preference.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * These fields are written on the worker thread and read or written on the main thread in
   * onStartCommand and onDestroy, hence volatile.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by a CANCEL intent and never cleared, so any LOAD or EXPAND that this instance handles
   * afterwards reports a cancellation.
   */
  private volatile boolean cancelled;
  
  public Shoutcastradio_1578891494_80644a1d2c_8bd4501cad_PlaylistManager()
  {
    super("Shoutcastradio_1578891494_80644a1d2c_8bd4501cad_PlaylistManager");
  }
  
  /**
   * Writes the playlist through a new loader and reports PLAYLIST_SAVED with status SAVED. A null
   * playlist, a null or empty file name, or an IOException all end in ERROR_SAVING and an error
   * broadcast carrying the file name. onDestroy leaves this loader alone while the status is
   * SAVING.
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
      catch (IOException exception)
      {
        exception.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * Every failure and cancellation path reports through this one ERROR action, and receivers tell
   * the cases apart by the STATUS extra. That extra is read from the field, so setStatus must run
   * first. FILENAME and PLAYLIST_ID are added only when non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.broadcast.ERROR");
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
  
  /**
   * Sent only after save returned without an exception and the status became SAVED.
   */
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Returns null when the file is missing, stale, unreadable, cancelled or failed. The status
   * records which case occurred, except for cancelled loads.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null)
    {
      try
      {
        // The clock is read before the load, so the age is measured from the start of the read.
        long now = System.currentTimeMillis();
        this.loader.load(this, fileName);
        // A cancelled load returns null and leaves the status as the caller set it (LOADING); a
        // failed one sets ERROR_LOADING.
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // With maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age is 90000000 and
          // the playlist is STALE. A timestamp 1000 ms after now gives age -1000, also STALE. A
          // maxAgeMillis of 0 skips the check entirely.
          long age = now - this.loader.timestamp;
          // A positive maximum age rejects playlists that are too old or dated in the future
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          // Only a successful, uncancelled and fresh load builds the Playlist object.
          playlist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
        else if (this.loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch (FileNotFoundException exception)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException exception)
      {
        exception.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  /**
   * EXPAND and SAVE act on whatever playlist is set here.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Updates the field and commits the status name under key STATUS, so getStatus in another
   * component sees each step. commit is synchronous, so the write has finished before the next
   * broadcast is sent.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    putStatus("STATUS", newStatus);
  }
  
  /**
   * Builds an explicit LOAD intent for this service with a maximum age of 0, which turns the
   * staleness check off.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578891494_80644a1d2c_8bd4501cad_PlaylistManager.class);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Covers the action and broadcast names only. Extra keys use the shorter
   * "com.jalretor.del.ecuador.PlaylistManager.extra." prefix.
   */
  public static String getActionPrefix()
  {
    return "com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.";
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Reads the value that putStatus wrote to the same preference file. With no stored value it
   * reports UNKNOWN. The stored string must be a PlaylistStatus name, because valueOf throws
   * IllegalArgumentException otherwise.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad" + ".PlaylistManager", 0);
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return PlaylistStatus.UNKNOWN;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * Counts EXPANDING as loading too.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  private void putStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad" + ".PlaylistManager", 0);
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
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast this service sends goes through this manager, so it must exist before any
    // intent is handled.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // Marks an unfinished loader CANCELLED unless a save is under way, and cancels a pending or
    // running expander, so the cancellation checks in onHandleIntent report it.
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
    // Each action first sets a working status (LOADING, EXPANDING or SAVING) so getStatus callers
    // see it while work runs. It then sets a final status and sends a broadcast.
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
      // When the extra is absent the default is 86400000 ms, which is 24 hours.
      long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
      }
      else
      {
        Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
        // Cancellation wins over a loaded result; the flag, the loader and any expander of this
        // instance are all consulted.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
        }
        else if (playlist != null)
        {
          if (playlist != null)
          {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loadedIntent.addCategory("android.intent.category.DEFAULT");
            // The shared playlist and AudioService are updated before the broadcast, so
            // PLAYLIST_LOADED receivers can already read getCurrentPlaylist.
            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
            loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(loadedIntent);
          }
        }
        else
        {
          Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          notLoadedIntent.addCategory("android.intent.category.DEFAULT");
          // STATUS tells receivers which failure occurred: STALE, NOT_FOUND or ERROR_LOADING.
          notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
          notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
          this.broadcastManager.sendBroadcast(notLoadedIntent);
        }
      }
    }
    else if ("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // A local copy keeps this branch working on one playlist even if the static field is
      // replaced meanwhile.
      Playlist originalPlaylist = currentPlaylist;
      if (originalPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = originalPlaylist.id;
      // All four resource ids must be supplied; with the default 0, getStringArray throws
      // Resources.NotFoundException.
      int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
      // An empty FILENAME turns saving off whatever the flag says. Any other name, including an
      // absent one, leaves the choice to the flag, and savePlaylist then rejects a null name with
      // ERROR_SAVING.
      boolean saveAfterExpanding = false;
      if (!"".equals(fileName)) {
        saveAfterExpanding = intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
      }
      Playlist expandedPlaylist = null;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, originalPlaylist.id);
        return;
      }
      else if (originalPlaylist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The expander is seeded with the original id, title and descriptive fields; addTracks
          // then takes the four arrays in matching order.
          this.expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
          if (this.expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            this.expander.creator = originalPlaylist.creator;
            this.expander.info = originalPlaylist.info;
            this.expander.annotation = originalPlaylist.annotation;
            this.expander.image = originalPlaylist.image;
            expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // A cancel that arrives during addTracks or build shows up here through the expander. It is
      // reported with the id captured before expansion.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
      }
      else if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService receives the expanded playlist. currentPlaylist switches to it just after.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if (expandedPlaylist != null)
        {
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = expandedPlaylist;
          expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          this.broadcastManager.sendBroadcast(expandedIntent);
        }
        // The save runs after the EXPANDED broadcast, so the status moves on to SAVING and then to
        // SAVED or ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, fileName);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
    }
    else if ("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // Uses whatever playlist is current when this intent is handled, which may come from an
      // earlier LOAD or EXPAND in the queue.
      Playlist playlist = currentPlaylist;
      String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
      savePlaylist(playlist, fileName);
    }
    else if ("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.action.CANCEL".equals(action))
    {
      // Cancellation is handled in onStartCommand
    }
  }
  
  /**
   * Runs on the main thread as each intent arrives, before it waits in the worker queue, so a
   * CANCEL takes effect while earlier work is still running. It sets the flag, marks the loader,
   * cancels the expander and stops the service. The CANCEL intent still goes to super and later
   * reaches onHandleIntent, where it does nothing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.jalretor.del.ecuador.Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.PlaylistManager.action.CANCEL".equals(intent.getAction())))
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
