/*
 * Background service that loads, expands and saves a playlist on its worker thread, with the
 * intent's action choosing the job. Each step records a PlaylistStatus in a field and also in
 * shared preferences under the key STATUS, so other components can poll it through the static
 * helpers, while results go out as local broadcasts. LOAD reads a file into the static
 * currentPlaylist. EXPAND builds a larger playlist from four string-array resources on top of that
 * current playlist and may then save it. SAVE writes the current playlist out, and a CANCEL intent
 * is acted on in onStartCommand, where it flags the loader and expander to stop.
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

public class ShoutcastradioPlaylistManager
  extends IntentService
{
  /**
   * Set in onCreate; every broadcast helper goes through it, so none of them may run before
   * onCreate.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because onStartCommand and onDestroy cancel it on the main thread while
   * onHandleIntent uses it on the worker thread.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Only a CANCEL intent sets this and nothing here clears it, so it stays set for the life of
   * this service instance.
   */
  private volatile boolean cancelled;
  /**
   * Static so it outlives the service instance; EXPAND and SAVE read it, and a successful LOAD or
   * EXPAND replaces it.
   */
  private static Playlist currentPlaylist;
  /**
   * Replaced for each load or save; the main thread may overwrite its state with CANCELLED while
   * the worker is using it.
   */
  private volatile Playlist.PlaylistLoader playlistFile;
  /**
   * Mirrors the last value given to setStatus; error and not-loaded broadcasts send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public ShoutcastradioPlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super("Shoutcastradio_1578884165_c2855fb363_3e3aa80aff_PlaylistManager");
  }

  /**
   * A max age of 0 makes loadPlaylist accept the file however old it is; an intent that lacks the
   * extra gets the one-day default in onHandleIntent instead.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.action.LOAD", null, paramContext, ShoutcastradioPlaylistManager.class);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", paramString);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;    
  }

  /**
   * Returns the playlist only when the loader neither failed nor was cancelled and the file is
   * young enough; otherwise it returns null and the status says why. Example: with maxAge 86400000
   * and a file timestamp 90000000 ms before now, fileAge exceeds maxAge and the status becomes
   * STALE. A cancelled load sets no status here; onHandleIntent notices it through the loader.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    Playlist _playlist = null;

    this.playlistFile = new Playlist.PlaylistLoader();
    if (this.playlistFile != null)
    {
      try
      {
        // The age is measured from the moment loading began.
        long t = System.currentTimeMillis();
        this.playlistFile.load(this, fileName);
        if ((!this.playlistFile.isCancelled()) && (!this.playlistFile.hasFailed()))
        {
          // a non-positive maxAge accepts a playlist of any age
          long fileAge = t - this.playlistFile.timestamp;
          // A negative fileAge, meaning a timestamp later than the load start, counts as stale
          // unless maxAge is non-positive.
          if ((maxAge <= 0L) || ((fileAge >= 0L) && (fileAge <= maxAge)))
          {
            _playlist = this.playlistFile.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
        else if (this.playlistFile.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        // This catch comes before the one for IOException, its superclass, so a missing file is
        // reported as NOT_FOUND and not as ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return _playlist;
  }

  /**
   * Reads the status that saveStatus persisted, so it works from any context even when the service
   * is not running; a missing key gives UNKNOWN. If the stored string is not a constant name,
   * valueOf throws IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus _status = PlaylistStatus.UNKNOWN;
    // Mode 0 is Context.MODE_PRIVATE, the same file and mode that saveStatus writes to.
    SharedPreferences settings = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager", 0);
    if ((settings != null) && (settings.contains("STATUS")))
      _status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

    return _status;
  }

  /**
   * The prefix, ending in a dot, is shared by this service's action and broadcast names but not by
   * its extra keys.
   */
  public static String getPackagePrefix()
  {
    return "com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.";
  }

  /**
   * Lets callers set the playlist that EXPAND and SAVE work on without going through LOAD.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Writes the playlist to fileName and broadcasts PLAYLIST_SAVED. A null playlist, a null or
   * empty name, or an IOException each end in ERROR_SAVING and an ERROR broadcast that carries the
   * file name.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      // SAVING is stored before writing because onDestroy does not cancel the loader while the
      // status is SAVING.
      setStatus(PlaylistStatus.SAVING);

      this.playlistFile = new Playlist.PlaylistLoader(playlist);
      if (this.playlistFile == null)
      {
        return;
      }
      try
      {
        this.playlistFile.save(this, fileName);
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
   * The status is also persisted with a synchronous commit, so getStatus elsewhere sees the new
   * value as soon as this returns.
   */
  private void setStatus(PlaylistStatus _status)
  {
    this.status = _status;
    saveStatus("STATUS", _status);
  }

  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void saveStatus(String key, PlaylistStatus _status)
  {
    SharedPreferences settings = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager", 0);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString(key, _status.name());
        editor.commit();
      }
    }
  }

  /**
   * The file name and playlist id extras are added only when non-null, so receivers must cope with
   * either one being absent.
   */
  private void broadcastError(String fileName, String playlistID)
  {
    Intent intent = new Intent();
    intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
    if (playlistID != null)
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistID);

    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper context)
  {
    PlaylistStatus _status = getStatus(context);
    return _status == PlaylistStatus.EXPANDING;
  }

  /**
   * These checks read the persisted status, so a LOADING, EXPANDING or SAVING value stays in
   * effect until the next setStatus, even after the service is gone.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus _status = getStatus(context);
    return (_status == PlaylistStatus.LOADING) || (_status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus _status = getStatus(context);
    return (_status == PlaylistStatus.SAVING) || (_status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    // Created before any intent is handled, since every result broadcast depends on it.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A running load is marked CANCELLED so it stops, but a save is left to finish while the
    // status is SAVING.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null) && ((this.playlistFile.isLoading()) || (this.playlistFile.isSaving())))
      this.playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;

    if ((this.expander != null) && ((this.expander.isStarted()) || (this.expander.isRunning())))
      this.expander.cancel();

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Runs on the worker thread, one intent at a time in arrival order, so a LOAD queued before an
    // EXPAND completes first and gives EXPAND its currentPlaylist.
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored before the name check so that isLoadingOrExpanding reports true for
        // the whole job.
        setStatus(PlaylistStatus.LOADING);

        String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
        // Without the extra, the max age is 86400000 ms, which is 24 hours.
        long maxAge = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist playlist = loadPlaylist(fileName, maxAge);
          // Cancellation is checked before the result, so a playlist that did load is dropped if
          // CANCEL came in meanwhile.
          if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
            return;
          }if (playlist != null)
          {
            if (playlist != null)
            {
              Intent _intent = new Intent();
              _intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.broadcast.PLAYLIST_LOADED");
              _intent.addCategory("android.intent.category.DEFAULT");
              // Stored before AudioService is told and the broadcast goes out, so code that calls
              // getCurrentPlaylist in response sees the new playlist; the status stays FRESH from
              // loadPlaylist.
              currentPlaylist = playlist;
              AudioService.onPlaylistLoaded(playlist);
              _intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
              _intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.broadcastManager.sendBroadcast(_intent);
            }
          }
          else
          {
            // The broadcast carries the status that loadPlaylist set, such as STALE or NOT_FOUND,
            // so receivers can tell why nothing loaded.
            Intent _intent = new Intent();
            _intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            _intent.addCategory("android.intent.category.DEFAULT");
            _intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
            _intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
            this.broadcastManager.sendBroadcast(_intent);

            return;
          }
        }
        else
        {
          // A null or empty file name fails at once with ERROR_LOADING.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
        
      }
      else if ("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.action.EXPAND".equals(action))
      {
        // Works on whatever currentPlaylist holds when this intent is handled; with none, it ends
        // in ERROR_EXPANDING with no id in the broadcast.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist _playlist = currentPlaylist;
        if (_playlist != null)
        {
          String playlistID = _playlist.id;
          // Each id defaults to 0 when its extra is missing, and 0 is not a valid resource id, so
          // the sender must supply all four.
          int filesResID = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResID = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descrsResID = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int typesResID = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
          // Saving afterwards needs the flag and a name that is not empty; a null name passes this
          // test, and savePlaylist then reports ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          Playlist expandedPlaylist = null;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, _playlist.id);
            expandedPlaylist = null;
            return;
          }
          else if (_playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The new expander takes the source playlist's id, name, author, description, image
              // and category, and addTracks receives the arrays in the order files, titles,
              // descriptions, types.
              this.expander = new Playlist.PlaylistExpander(_playlist.id, _playlist.name);
              if (this.expander != null)
              {
                String[] filesArray = resources.getStringArray(filesResID);
                String[] titlesArray = resources.getStringArray(titlesResID);
                String[] descrsArray = resources.getStringArray(descrsResID);
                String[] typesArray = resources.getStringArray(typesResID);
                this.expander.author = _playlist.author;
                this.expander.description = _playlist.description;
                this.expander.imageUri = _playlist.imageUri;
                this.expander.category = _playlist.category;
                expandedPlaylist = this.expander.addTracks(filesArray, titlesArray, descrsArray, typesArray).build();
              }
            }
          }

          // Checked after the build because CANCEL can call expander.cancel from the main thread
          // while addTracks is running.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistID);
            return;
          }if (expandedPlaylist != null)
          {
            // The expanded playlist replaces currentPlaylist, so a later SAVE writes the expanded
            // version.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent _intent = new Intent();
              _intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              _intent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expandedPlaylist;
              _intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(_intent);
            }

            // Saving runs after PLAYLIST_EXPANDED is sent, so receivers get that first and then
            // PLAYLIST_SAVED or ERROR.
            if (saveAfterExpanding)
              savePlaylist(expandedPlaylist, fileName);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistID);
            return;
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.action.SAVE".equals(action))
      {
        // Writes whatever currentPlaylist holds at handling time; savePlaylist turns a missing
        // playlist or name into ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.action.CANCEL".equals(action));
    }
  }

  /**
   * Runs on the main thread for each start request before the intent is queued, so CANCEL acts at
   * once on a job the worker thread is still running instead of waiting behind it. The intent is
   * then passed to super like any other.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.jalretor.del.ecuador.Shoutcastradio_1578884165_c2855fb363_3e3aa80aff.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistFile != null)
        this.playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;

      if (this.expander != null)
        this.expander.cancel();

      // The system then destroys the service, and onDestroy marks any running loader cancelled and
      // cancels a running expander.
      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
