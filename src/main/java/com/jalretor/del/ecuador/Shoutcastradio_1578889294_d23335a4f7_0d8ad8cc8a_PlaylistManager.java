/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * records each step as a PlaylistStatus in private SharedPreferences, and reports each outcome as
 * a local broadcast. The static helpers let other components build a load intent and read the
 * stored status without binding to the service. The static sharedPlaylist carries a loaded or
 * expanded playlist to later save and expand requests, so one of those must have set it first.
 * Cancel intents are caught in onStartCommand on the main thread, which marks the current loader
 * and expander as cancelled; the worker checks those marks after each load or expansion.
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

public class Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a_PlaylistManager extends IntentService
{
  /**
   * The string passed to super names the IntentService worker thread.
   */
  public Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a_PlaylistManager()
  {
    super("Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a_PlaylistManager");
  }

  /**
   * Assigned in onCreate, which the service lifecycle runs before any intent reaches
   * onHandleIntent; every broadcast goes through it.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Replaced on each load or save. It is volatile because onStartCommand and onDestroy change its
   * state from the main thread while the worker may be using it.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Holds the last value passed to setStatus; the error and not-loaded broadcasts send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a cancel intent and never cleared within a service instance, so once it is set, a
   * later load reports CANCELLED_LOADING and a later expand returns early.
   */
  private volatile boolean cancelled;
  /**
   * Static, so it outlives each service instance; successful loads and expansions replace it, and
   * SAVE and EXPAND read it.
   */
  private static Playlist sharedPlaylist;

  /**
   * Returns UNKNOWN when there are no preferences or no stored key; Enum.valueOf throws
   * IllegalArgumentException if the stored string is not a constant name, which writePref avoids
   * by storing name().
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREF_STATUS))
          status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
  }
  /**
   * The action and broadcast constants below read this field while the class initializes, so it
   * must stay declared above them; otherwise they would begin with "null".
   */
  private static final String ACTION_PREFIX = getActionPrefix();
  
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  
  /**
   * Every broadcast is sent with CATEGORY_DEFAULT through LocalBroadcastManager, so only receivers
   * in this process get it.
   */
  private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

  // Extras use a shorter prefix than actions and broadcasts
  private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
    
  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  /**
   * A load intent without this extra uses 86400000 ms (24 hours); 0 or less turns the age check
   * off.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  /**
   * These extras hold string-array resource ids and default to 0. Resources.getStringArray throws
   * NotFoundException for an id that does not exist, so an expand request must supply all four.
   */
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID"; 
  
  static public String getActionPrefix() { return "com.jalretor.del.ecuador.Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a.PlaylistManager."; }
  
  private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";
  
  /**
   * Puts 0 as the maximum age, so a stored playlist of any age loads as FRESH.
   */
  static Intent newLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Returns null until a load or expansion succeeds or setSharedPlaylist is called.
   */
  static Playlist getSharedPlaylist() { return sharedPlaylist; }
  static void setSharedPlaylist(Playlist playlist) { sharedPlaylist = playlist; }

  /**
   * These checks read the stored status, not a live service. A run that stops before its next
   * setStatus leaves, for example, LOADING behind, and they keep reporting it.
   */
  static boolean isExpanding(ContextWrapper context)
  { return readStatus(context) == PlaylistStatus.EXPANDING; }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  
  @Override public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  /**
   * Leaves the loader running when status is SAVING, so a save already underway can finish;
   * otherwise it marks an unfinished load or save as cancelled and cancels a pending or running
   * expansion.
   */
  @Override public void onDestroy()
  {
      if (status != PlaylistStatus.SAVING)
      {
        if (loader != null && (loader.isLoading() || loader.isSaving()))
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      
      if (expander != null)
        if (expander.isPending() || expander.isRunning())
          expander.cancel();
    
      super.onDestroy();
  }
  
  /**
   * Handles one intent at a time on the worker thread, in the order they were queued.
   */
  @Override protected void onHandleIntent(Intent intent)
  {
      if (intent == null)
        return;
    
      final String action = intent.getAction();
      
      if (ACTION_LOAD.equals(action))
      {
        // LOADING is written before the filename is checked, so readers see the request at once,
        // even one that fails right away.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A missing extra gives 86400000, while newLoadIntent always stores 0.
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);

        // For a null filename, the error broadcast carries no filename extra.
        if (filename == null || "".equals(filename))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        // loadPlaylist leaves status at FRESH, STALE, NOT_FOUND or ERROR_LOADING, or unchanged
        // when the loader reports cancellation.
        final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        
        // Any cancel flag wins here, so even a playlist that loaded successfully is discarded.
        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        }
        else if (playlist == null)
        {
          // Reached for STALE, NOT_FOUND and ERROR_LOADING; the STATUS extra lets receivers tell
          // these apart.
          final Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra(EXTRA_STATUS, status.name());
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(broadcastIntent);
        }
        else if (playlist != null)
        {
          final Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

          // The shared playlist is set before AudioService and receivers are told, so both can
          // read it through getSharedPlaylist.
          setSharedPlaylist(playlist);
          AudioService.onPlaylistLoaded(playlist);
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);
          broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcastManager.sendBroadcast(broadcastIntent);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        final Playlist playlist = getSharedPlaylist();
        // savePlaylist checks for a null playlist and filename itself and sends the result
        // broadcast.
        savePlaylist(playlist, filename);
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        final Playlist playlist = getSharedPlaylist();

        // With no shared playlist, the error broadcast carries only the status.
        if (playlist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
        else
        {
          final String playlistId = playlist.id;
          int filesResId, titlesResId, descriptionsResId, trackTypesResId;
          
          filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

          String filename = intent.getStringExtra(EXTRA_FILENAME);
          
          // A null filename passes this check; savePlaylist then rejects it with ERROR_SAVING.
          final boolean saveAfterExpanding = !"".equals(filename) &&
            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          final Playlist expandedPlaylist;
          
          // A cancel that arrived before the expansion starts ends it here and reports the source
          // playlist id.
          if (cancelled)
          {
            expandedPlaylist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist == null)
          {
            expandedPlaylist = null;
          }
          else
          {
            Resources resources = getResources();
            
            if (resources != null)
            {
              // The expander is kept in the field so that onStartCommand or onDestroy can cancel
              // it while tracks are added and the playlist is built; title, id and metadata come
              // from the source playlist.
              expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              
              if (expander == null)
                expandedPlaylist = null;
              else
              {
                final String[] files = resources.getStringArray(filesResId);
                final String[] titles = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                expander.description = playlist.description;
                expander.imageUrl = playlist.imageUrl;
                expander.creator = playlist.creator;
                expander.genre = playlist.genre;

                expandedPlaylist = expander.addTracks(
                    files,
                    titles,
                    descriptions,
                    trackTypes
                    ).build();
              }
            }
            else expandedPlaylist = null;
          }

          // A cancelled expander overrides the result, even when build returned a playlist.
          if (expander != null && expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            
            if (expandedPlaylist != null)
            {
              final Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              
              // The expanded playlist replaces the shared one, so a later SAVE writes the expanded
              // version.
              setSharedPlaylist(expandedPlaylist);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }

            // Saving sets status to SAVING and then to SAVED or ERROR_SAVING, replacing EXPANDED.
            if (saveAfterExpanding)
              savePlaylist(expandedPlaylist, filename);
          }
          else
          {
            // Reached when getResources or build returned null.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // cancellation is handled in onStartCommand
      }
  }
  
  /**
   * Runs on the main thread as each intent arrives, so a cancel takes effect while an earlier
   * intent is still running on the worker. super is still called, so the cancel intent is also
   * queued and ends up doing nothing in onHandleIntent.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action))
      {
        cancelled = true;
     
        if (loader != null)
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null)
          expander.cancel();
        stopSelf();
      }
    }
    
    return super.onStartCommand(intent, flags, startId);
  }
  
  /**
   * Updates the field first, so broadcasts sent afterwards carry the new status.
   */
  private void setStatus(PlaylistStatus _status)
  {
    status = _status;
    writePref(PREF_STATUS, status);
  }

  private void writePref(final String prefName, final PlaylistStatus status)
  {
    final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(prefName, status.name());
        // commit writes synchronously, so readStatus in another component sees the new status
        // before the worker moves on.
        editor.commit();
      }
    }
  }

  /**
   * The STATUS extra is always included; filename and playlist id are included only when they are
   * not null.
   */
  private void broadcastError(String filename, String sourcePlaylistId)
  {
    final Intent broadcastIntent = new Intent();
    
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    if (sourcePlaylistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, sourcePlaylistId);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    final Intent broadcastIntent = new Intent();
    
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }
  
  /**
   * A null playlist or a null or empty filename gives ERROR_SAVING. Otherwise a new loader wraps
   * the playlist and is stored in the field so a cancel can reach it; an IOException gives
   * ERROR_SAVING, and other exceptions propagate.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if (playlist == null || filename == null || "".equals(filename))
    {
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      
      if (loader == null)
        return;
      
      try
      {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }
  
  /**
   * Returns a playlist only when status ends at FRESH; in every other case it returns null.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    Playlist playlist = null;
    
    loader = new Playlist.PlaylistLoader();
    if (loader != null)
    {
      try
      {
        // The time is read before loading, so the time the load takes does not count toward the
        // playlist's age.
        final long current = System.currentTimeMillis();
        
        loader.load(this, filename);

        if (loader.hasFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        // A cancelled load returns null without changing status; onHandleIntent then sees
        // loader.isCancelled() and sets CANCELLED_LOADING.
        if (loader.isCancelled() || loader.hasFailed())
          playlist = null;
        else
        {
          // For example, with the 86400000 default and a timestamp 90000000 ms old, the age
          // exceeds the limit, so the playlist is STALE and null is returned; a negative age,
          // meaning a future timestamp, also counts as stale.
          final long playlistAgeMillisecs = current - loader.timestamp;
          
          if (maxAgeMillisecs > 0L && (playlistAgeMillisecs < 0L || playlistAgeMillisecs > maxAgeMillisecs))
            setStatus(PlaylistStatus.STALE);
          else
          {
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      }
      catch (FileNotFoundException e)
      { setStatus(PlaylistStatus.NOT_FOUND); }
      catch (IOException e)
      {
        // FileNotFoundException extends IOException, so its catch must stay above this one; any
        // other I/O failure becomes ERROR_LOADING.
        e.printStackTrace();
        
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    
    return playlist;
  }

}
