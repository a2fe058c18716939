/*
 * Runs playlist loading, expanding and saving on an IntentService worker thread, one request at a
 * time, and reports each outcome as a local broadcast. Every phase is recorded as a
 * PlaylistStatus, both in a volatile field and in a private SharedPreferences entry, so the static
 * is… helpers can answer from any component without binding. LOAD reads a file through a
 * PlaylistLoader and rejects files older than a maximum age. EXPAND builds a new playlist from the
 * static currentPlaylist plus four string-array resources named in extras, and SAVE writes
 * currentPlaylist to a file, so both depend on an earlier LOAD, EXPAND or setCurrentPlaylist.
 * CANCEL is acted on in onStartCommand on the main thread by raising flags that the worker thread
 * checks after each step.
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1578881046_349bbb565a_3997968321_PlaylistManager extends IntentService
{
  /**
   * The loader and expander are held in fields so that onStartCommand and onDestroy, which run on
   * the main thread, can cancel the work the worker thread is doing; volatile makes those
   * cross-thread writes and reads visible.
   */
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Raised only by a CANCEL intent; nothing in this class clears it, so it stays true for the rest
   * of this service instance.
   */
  private volatile boolean cancelled;
  /**
   * Static, so it outlives a single service instance; it holds the playlist last loaded or
   * expanded, or one given through setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;

  public Shoutcastradio_1578881046_349bbb565a_3997968321_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super("Shoutcastradio_1578881046_349bbb565a_3997968321_PlaylistManager");
  }

  static Intent createLoadIntent(Context aContext, String aFilePath)
  {
    // A maximum age of 0 accepts a file of any age, overriding the one-day default that
    // onHandleIntent applies when the extra is absent.
    Intent intent = new Intent(
    "com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.action.LOAD", null,
                               aContext, Shoutcastradio_1578881046_349bbb565a_3997968321_PlaylistManager.class);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", aFilePath);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

    return intent;
  }

  /**
   * Returns null when the file is missing, stale, unreadable, or the loader reports cancelled or
   * failed. When cancelled the status is left as it was, normally LOADING; when failed it is
   * ERROR_LOADING.
   */
  private Playlist loadPlaylist(String aFilePath, long aMaxAge)
  {
    Playlist newPlaylist = null;

    // Stored in the field rather than a local so that a CANCEL arriving during load() can mark
    // this loader as cancelled.
    playlistLoader = new Playlist.PlaylistLoader();

    if (playlistLoader != null)
    {
      try
      {
        // The time is taken before load() runs, so the age is measured against the moment loading
        // began.
        long now = System.currentTimeMillis();

        playlistLoader.load(this, aFilePath);

        if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
        {
          // Example: with aMaxAge 86400000 and a timestamp 3600000 ms before now, fileAge is
          // 3600000 and the playlist is FRESH. A timestamp later than now gives a negative age,
          // which counts as STALE unless aMaxAge is 0 or less.
          long fileAge = now - playlistLoader.timestamp;

          // A non-positive maximum age accepts a file of any age
          if ((aMaxAge <= 0) || ((fileAge >= 0) && (fileAge <= aMaxAge)))
          {
            // The playlist is built only for a fresh file; a stale file sets STALE and the method
            // returns null.
            newPlaylist = playlistLoader.getPlaylist(this);

            setStatus(PlaylistStatus.FRESH);
          } else
          {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (playlistLoader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException fnfe)
      {
        // This catch must come before the IOException catch because FileNotFoundException is its
        // subclass; in the reverse order the more specific catch would be unreachable and the code
        // would not compile.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return newPlaylist;
  }

  /**
   * Reads the same preferences file and STATUS key that saveStatus writes, giving UNKNOWN when
   * nothing has been stored yet.
   */
  static PlaylistStatus readStatus(ContextWrapper aContextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences preferences =
    aContextWrapper.getSharedPreferences(
    "com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager", Context.MODE_PRIVATE);

    if ((preferences != null) && preferences.contains("STATUS"))
    {
      String statusStr = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());

      // valueOf throws IllegalArgumentException if the stored string is not the name of a
      // PlaylistStatus constant.
      status = PlaylistStatus.valueOf(statusStr);
    }

    return status;
  }

  /**
   * Action strings start with this prefix. Extra keys use the shorter
   * "com.jalretor.del.ecuador.PlaylistManager.extra." prefix.
   */
  public static String getActionPrefix()
  {
    return "com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.";
  }

  /**
   * Lets callers supply the playlist that a later EXPAND or SAVE request will act on.
   */
  static void setCurrentPlaylist(Playlist aPlaylist)
  {
    currentPlaylist = aPlaylist;
  }

  /**
   * On success ends with SAVED and a PLAYLIST_SAVED broadcast. A null playlist, a null or empty
   * path, or an IOException ends with ERROR_SAVING and an ERROR broadcast carrying the path.
   */
  private void savePlaylist(Playlist aPlaylist, String aFilePath)
  {
    boolean saved = false;

    if ((aPlaylist != null) && (aFilePath != null) && !"".equals(aFilePath))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replacing the field means onDestroy now sees this save loader; it leaves the loader alone
      // while the status is SAVING.
      playlistLoader = new Playlist.PlaylistLoader(aPlaylist);

      if (playlistLoader != null)
      {
        try
        {
          playlistLoader.save(this, aFilePath);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(aFilePath);
          saved = true;
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
    }

    if (!saved)
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(aFilePath, null);
    }
  }

  /**
   * Keeps the field and the persisted value in step; broadcastError and the PLAYLIST_NOT_LOADED
   * intent read the field, while the static queries read the persisted value.
   */
  private void setStatus(PlaylistStatus aStatus)
  {
    status = aStatus;
    saveStatus("STATUS", aStatus);
  }

  private void broadcastPlaylistSaved(String aFilePath)
  {
    Intent intent = new Intent();
    
    intent.setAction(
    "com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", aFilePath);
    
    broadcastManager.sendBroadcast(intent);
  }

  private void saveStatus(String aKey, PlaylistStatus aStatus)
  {
    SharedPreferences preferences =
    getSharedPreferences(
    "com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager", Context.MODE_PRIVATE);

    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();

      if (editor != null)
      {
        editor.putString(aKey, aStatus.name());
        // commit writes synchronously on the worker thread, so the status is stored before the
        // next step runs.
        editor.commit();
      }
    }
  }

  /**
   * The STATUS extra comes from the current field, so callers set the status first; the file name
   * and playlist id are added only when they are non-null.
   */
  private void broadcastError(String aFilePath, String aPlaylistId)
  {
    Intent intent = new Intent();

    intent.setAction(
    "com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());

    if (aFilePath != null)
    {
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", aFilePath);
    }

    if (aPlaylistId != null)
    {
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", aPlaylistId);
    }

    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * This query and the two after it read the persisted status rather than the field, so they need
   * no running service instance.
   */
  static boolean isExpanding(ContextWrapper aContextWrapper)
  {
    boolean result = false;

    PlaylistStatus status = readStatus(aContextWrapper);

    result = (status == PlaylistStatus.EXPANDING);

    return result;
  }

  static boolean isLoadingOrExpanding(ContextWrapper aContextWrapper)
  {
    boolean result = false;

    PlaylistStatus status = readStatus(aContextWrapper);

    result = (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);

    return result;
  }

  static boolean isSavingOrExpanding(ContextWrapper aContextWrapper)
  {
    boolean result = false;

    PlaylistStatus status = readStatus(aContextWrapper);

    result = (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);

    return result;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    // Obtained before any intent is handled, since every broadcast method dereferences it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader is not cancelled while SAVING, so destroying the service does not flag a save that
    // is under way; a pending or running expander is always cancelled.
    if ((status != PlaylistStatus.SAVING) &&
      (playlistLoader != null) && (playlistLoader.isPending() || playlistLoader.isRunning()))
    {
      playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
    {
      playlistExpander.cancel();
    }

    super.onDestroy();
  }

  /**
   * This method is invoked on the worker thread with a request to process.
   * Only one Intent is processed at a time, but the processing happens on a
   * worker thread that runs independently from other application logic.
   * So, if this code takes a long time, it will hold up other requests to
   * the same IntentService, but it will not hold up anything else.
   * When all requests have been handled, the IntentService stops itself,
   * so you should not call {@link #stopSelf}.
   *
   * @param aIntent The value passed to {@link
   *                Context#startService(Intent)}.
   */
  @Override
  protected void onHandleIntent(Intent aIntent)
  {
    if (aIntent != null)
    {
      final String action = aIntent.getAction();

      if ("com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.action.LOAD"
          .equals(action))
      {
        // LOADING is recorded before the file name is checked, so even a rejected request passes
        // through this status.
        setStatus(PlaylistStatus.LOADING);

        String playlistFileName = aIntent.getStringExtra(
        "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
        // With no MAX_AGE_MILLISECS extra the limit is 86400000 ms, which is 24 hours.
        long maxAge = aIntent.getLongExtra(
        "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((playlistFileName == null) || "".equals(playlistFileName))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(playlistFileName, null);
        } else
        {
          Playlist playlist = loadPlaylist(playlistFileName, maxAge);

          // Cancellation is checked before the result, so a CANCEL during load reports
          // CANCELLED_LOADING even when a playlist came back. The expander field can still hold
          // one from an earlier EXPAND request, and its cancelled state counts here too.
          if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled()) ||
            ((playlistExpander != null) && playlistExpander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(playlistFileName, null);
          } else if (playlist != null)
          {
            if (playlist != null)
            {
              Intent intent = new Intent();

              intent.setAction(
              "com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.broadcast.PLAYLIST_LOADED");
              intent.addCategory(Intent.CATEGORY_DEFAULT);

              // AudioService is told of the new playlist before currentPlaylist is replaced and
              // before listeners receive PLAYLIST_LOADED.
              AudioService.onPlaylistLoaded(playlist);
              currentPlaylist = playlist;

              intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistFileName);
              intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

              broadcastManager.sendBroadcast(intent);
            }
          } else
          {
            // Reached when loadPlaylist returned null without cancellation.
            Intent intent = new Intent();

            intent.setAction(
            "com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries the status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
            intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistFileName);

            broadcastManager.sendBroadcast(intent);
          }
        }
      } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.action.EXPAND"
                 .equals(action))
      {
        Resources resources = null;
        Playlist expandedPlaylist = null;
        // The static is read once, so an expansion keeps using the same playlist even if
        // setCurrentPlaylist runs during it.
        Playlist playlistToExpand = currentPlaylist;
        // Kept so that the error broadcasts below can still name the playlist that was being
        // expanded.
        String playlistToSaveId = playlistToExpand != null ? playlistToExpand.id : null;

        setStatus(PlaylistStatus.EXPANDING);

        if (playlistToExpand != null)
        {
          int filesResId = aIntent.getIntExtra(
          "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = aIntent.getIntExtra(
          "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = aIntent.getIntExtra(
          "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = aIntent.getIntExtra(
          "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String playlistToSaveFileName = aIntent.getStringExtra(
          "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
          // Saving happens only when SAVE_AFTER_EXPANDING is true and the file name is not empty.
          // A missing file name is null, which passes this test, and savePlaylist then turns it
          // into ERROR_SAVING.
          boolean savePlaylist = !"".equals(playlistToSaveFileName) &&
          aIntent.getBooleanExtra(
          "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          // A CANCEL that arrived before this point stops the request at once, without touching
          // resources.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToExpand.id);
            return;
          } else if (playlistToExpand != null)
          {
            resources = getResources();

            if (resources != null)
            {
              // Stored in the field so that onStartCommand and onDestroy can cancel it while
              // tracks are being added.
              playlistExpander = new Playlist.PlaylistExpander(
              playlistToExpand.id, playlistToExpand.title);

              if (playlistExpander != null)
              {
                String[] tmpAudioFiles = resources.getStringArray(filesResId);
                String[] tmpTitles = resources.getStringArray(titlesResId);
                String[] tmpDescriptions = resources.getStringArray(descriptionsResId);
                String[] tmpTrackTypes = resources.getStringArray(trackTypesResId);

                // The expanded playlist keeps the source playlist's metadata; only its tracks come
                // from the four resource arrays.
                playlistExpander.description = playlistToExpand.description;
                playlistExpander.author = playlistToExpand.author;
                playlistExpander.artwork = playlistToExpand.artwork;
                playlistExpander.category = playlistToExpand.category;
                expandedPlaylist = playlistExpander.addTracks(
                tmpAudioFiles, tmpTitles, tmpDescriptions, tmpTrackTypes).build();
              }
            }
          }

          // As with LOAD, a cancelled expander wins over a built playlist.
          if ((playlistExpander != null) && playlistExpander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToSaveId);
          } else if (expandedPlaylist != null)
          {
            // EXPANDED is recorded and AudioService notified before currentPlaylist is replaced,
            // so a later SAVE writes the expanded playlist.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);

            if (expandedPlaylist != null)
            {
              Intent intent = new Intent();

              intent.setAction(
              "com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              intent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              intent.putExtra(
              "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);

              broadcastManager.sendBroadcast(intent);
            }

            // The save runs after the PLAYLIST_EXPANDED broadcast, and its own status and
            // broadcasts follow.
            if (savePlaylist)
            {
              savePlaylist(expandedPlaylist, playlistToSaveFileName);
            }
          } else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistToSaveId);
          }
        } else
        {
          // With no current playlist there is no id to report, so the error broadcast carries
          // neither a file name nor a playlist id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.action.SAVE"
                 .equals(action))
      {
        // savePlaylist sets SAVING again itself, and reports ERROR_SAVING when currentPlaylist is
        // null.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist,
                     aIntent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
      } else if ("com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.action.CANCEL"
                 .equals(action))
      {
        // Cancel requests are handled in onStartCommand()
      }
    }
  }

  @Override
  public int onStartCommand(Intent aIntent, int aFlags, int aStartId)
  {
    // onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes effect
    // while the worker thread is still busy with an earlier request.
    final String action = aIntent != null ? aIntent.getAction() : null;

    if ("com.jalretor.del.ecuador.Shoutcastradio_1578881046_349bbb565a_3997968321.PlaylistManager.action.CANCEL"
        .equals(action))
    {
      cancelled = true;

      if (playlistLoader != null)
      {
        playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if (playlistExpander != null)
      {
        playlistExpander.cancel();
      }

      // stopSelf stops the service, and onDestroy then repeats the cancellation of any pending or
      // running loader or expander.
      stopSelf();
    }

    // The CANCEL intent is still queued by the superclass, so it also reaches onHandleIntent,
    // where it does nothing.
    return super.onStartCommand(aIntent, aFlags, aStartId);
  }
}
