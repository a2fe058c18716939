/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Progress is kept as a PlaylistStatus
 * both in a field and in shared preferences, so other components can poll it through the static
 * isLoading, isExpanding and isSaving helpers. A loaded or expanded playlist is held in a static
 * field that expand and save read, so expand and save have nothing to work on until a load has
 * succeeded. Cancel intents are caught in onStartCommand on the main thread, which sets a flag and
 * cancels the current loader or expander while the worker keeps running.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ShoutcastradioPlaylistManager extends IntentService {

  /**
   * Volatile because the worker thread assigns these, while onStartCommand and onDestroy read them
   * on the main thread to cancel work.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  
  private LocalBroadcastManager broadcastManager;
  
  /**
   * Mirrors the last status written to preferences; error and not-loaded broadcasts read it when
   * they are built.
   */
  private volatile PlaylistStatus status;
  /**
   * Set by a cancel intent and never cleared in this class, so it stays true for the rest of this
   * service instance.
   */
  private volatile boolean cancelled;

  /**
   * Static, so the playlist outlives any one service instance and can be read by callers without a
   * service reference.
   */
  private static Playlist currentPlaylist;
  
  /**
   * All actions and broadcasts share this prefix; getActionPrefix exposes it so receivers can
   * build matching filters.
   */
  private final static String ACTIONS_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578878941_9e8b908079_99febd6657.PlaylistManager.";
  
  private final static String ACTION_LOAD = ACTIONS_PREFIX + "action.LOAD";
  private final static String ACTION_EXPAND = ACTIONS_PREFIX + "action.EXPAND";
  private final static String ACTION_SAVE = ACTIONS_PREFIX + "action.SAVE";
  private final static String ACTION_CANCEL = ACTIONS_PREFIX + "action.CANCEL";
  
  private final static String BROADCAST_PLAYLIST_LOADED = ACTIONS_PREFIX + "broadcast.PLAYLIST_LOADED";
  private final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTIONS_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private final static String BROADCAST_PLAYLIST_EXPANDED = ACTIONS_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private final static String BROADCAST_PLAYLIST_SAVED = ACTIONS_PREFIX + "broadcast.PLAYLIST_SAVED";
  private final static String BROADCAST_ERROR = ACTIONS_PREFIX + "broadcast.ERROR";
  
  // Internal response extras...
  
  private final static String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
  /**
   * loadIntent always sends 0 here, which disables the age check; an intent without this extra
   * gets a one-day limit instead.
   */
  private final static String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
  
  /**
   * Resource ids of the four string arrays that an expand request hands to the expander together.
   */
  private final static String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
  private final static String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
  private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private final static String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  
  private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  
  // External broadcast extras...

  private final static String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
  
  /**
  *  Extra for {@link #BROADCAST_PLAYLIST_LOADED}
  */
  public final static String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
  
  // Internal prefs...
  
  private final static String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578878941_9e8b908079_99febd6657.PlaylistManager";
  private final static String PREFS_KEY_STATUS = "STATUS";
  
  /**
   * Reads the persisted status rather than the field, so any component holding a ContextWrapper
   * can ask without a service instance.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as loading here and as saving in isSaving, so a caller asking either question
   * sees an expansion in progress.
   */
  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus plStatus = getStatus(contextWrapper);
    return (plStatus == PlaylistStatus.LOADING) || (plStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper contextWrapper) {
    PlaylistStatus plStatus = getStatus(contextWrapper);
    return (plStatus == PlaylistStatus.SAVING) || (plStatus == PlaylistStatus.EXPANDING);
  }

  static void setCurrentPlaylist(Playlist pl) {
    currentPlaylist = pl;
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  public static String getActionPrefix() {
    return ACTIONS_PREFIX;
  }
  
  /**
   * Writes the field used by broadcasts and the preference read by the static helpers; the two
   * always change together.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(PREFS_KEY_STATUS, status);
  }
  
  /**
   * Returns UNKNOWN when the key was never written; a stored string that names no constant would
   * make valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
    if ((prefs != null) && (prefs.contains(PREFS_KEY_STATUS))) {
      status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so getStatus sees the new value as soon as setStatus
        // returns.
        editor.commit();
      }
    }
  }
  
  public ShoutcastradioPlaylistManager() {
    super("Shoutcastradio_1578878941_9e8b908079_99febd6657_PlaylistManager");
    status = PlaylistStatus.UNKNOWN;
  }
  
  /**
   * A max age of 0 makes loadPlaylist accept a saved playlist however old its timestamp is.
   */
  static Intent loadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast method relies on this manager, so it must exist before any intent is
    // handled.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy() {
    // Cancel the loading...
    if ((status != PlaylistStatus.SAVING) && (loader != null)) {
      if (loader.isPending() || loader.isRunning()) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    // Cancel the expansion...
    if ((expander != null) && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      // A load first marks LOADING, then ends in an error broadcast, a cancel broadcast or
      // registerPlaylistLoaded.
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra, a saved playlist older than one day is treated as stale.
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        if ((filename == null) || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
          // Any of the three cancel signals discards the result, even a playlist that loaded
          // fully.
          if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            // A null playlist (stale, not found or failed) is reported as not loaded rather than
            // as an error.
            registerPlaylistLoaded(pl, filename);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist currentPlaylist = getCurrentPlaylist();
        if (currentPlaylist != null) {

          String currentPlaylistId = currentPlaylist.id;
          Playlist expandedPlaylist = null;
          
          int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this test; savePlaylist then rejects it with ERROR_SAVING and
          // an error broadcast.
          boolean saveAfter = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? true : false;

          // Cancellation is checked before any expander exists, so nothing is built once a cancel
          // has arrived.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.id);
            return;
          } else {
            if (currentPlaylist != null) {
              // Get the loaded playlist
              // Get our saved resources...
              Resources resources = getResources();
              if (resources != null) {
                // Create the expander
                expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                if (expander != null) {
                  String[] files = resources.getStringArray(filesId), titles = resources.getStringArray(titlesId);
                  String[] descriptions = resources.getStringArray(descriptionsId), trackTypes = resources.getStringArray(trackTypesId);
                  // Metadata is copied from the current playlist so the expanded playlist keeps
                  // its description, image, author and link.
                  expander.description = currentPlaylist.description;
                  expander.image = currentPlaylist.image;
                  expander.author = currentPlaylist.author;
                  expander.link = currentPlaylist.link;
                  expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                }
              }
            }
          }
          // Cancellation wins over any returned playlist, so a cancelled expansion never replaces
          // the current playlist.
          if ((expander != null) && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylistId);          
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist. It is called before
            // registerPlaylistExpanded replaces the current playlist.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            registerPlaylistExpanded(expandedPlaylist);
            // The expanded playlist is written to the same filename given in the expand request.
            if (saveAfter) {
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, currentPlaylistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);          
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // A null current playlist or a missing filename ends in ERROR_SAVING and an error
        // broadcast inside savePlaylist.
        savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand.
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Stopping the service leads to onDestroy, which repeats the cancellation of any pending
        // or running work.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
  
  /**
   * The start time is taken before loading, and the age is that time minus the saved timestamp.
   * Example: with a one-day limit of 86,400,000 ms and a timestamp two days old, the age of
   * 172,800,000 ms exceeds the limit, so the status is STALE and null is returned. A timestamp
   * later than the start gives a negative age, which is also stale unless the limit is 0 or less.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist pl = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        long createdMillisecs = System.currentTimeMillis();
        loader.load(this, filename);
        // A cancelled load sets no status here and returns null; onHandleIntent then reports
        // CANCELLED_LOADING.
        if (!loader.isCancelled() && !loader.hasFailed()) { 
          long ageMillisecs = createdMillisecs - loader.timestamp;
          if ((maxAgeMillisecs <= 0) || ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs))) {
            pl = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);          
          }
        } else if (loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);          
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return pl;
  }

  /**
   * On success this broadcasts SAVED and returns early; every failure path falls through to the
   * single error broadcast at the end.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist != null) && (filename != null) && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field, so a later cancel or onDestroy refers to this save loader;
      // onDestroy skips it while the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        registerPlaylistSaved(filename);
        return;
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
      }
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
    }
    broadcastError(filename, null);
  }
  
  private void registerPlaylistLoaded(Playlist pl, String filename) {
    if (pl != null) {

      Intent newIntent = new Intent();

      newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
      newIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // The static playlist is replaced before AudioService is told and before the broadcast, so
      // receivers calling getCurrentPlaylist see the new one.
      setCurrentPlaylist(pl);
      AudioService.onPlaylistLoaded(pl);
      newIntent.putExtra(EXTRA_FILENAME, filename);
      newIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);

      broadcastManager.sendBroadcast(newIntent);
    } else {
      Intent newIntent = new Intent();

      newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      newIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status extra tells receivers why nothing loaded, such as STALE, NOT_FOUND or
      // ERROR_LOADING.
      newIntent.putExtra(EXTRA_STATUS, status.name());
      newIntent.putExtra(EXTRA_FILENAME, filename);

      broadcastManager.sendBroadcast(newIntent);      
    }
  }

  private void registerPlaylistExpanded(Playlist pl) {
    // A null playlist sends nothing; onHandleIntent only calls this with a non-null result.
    if (pl != null) {

      Intent newIntent = new Intent();

      newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      newIntent.addCategory(Intent.CATEGORY_DEFAULT);
      setCurrentPlaylist(pl);
      newIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);

      broadcastManager.sendBroadcast(newIntent);
    }
  }
  
  private void registerPlaylistSaved(String filename) {

    Intent newIntent = new Intent();

    newIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    newIntent.addCategory(Intent.CATEGORY_DEFAULT);
    newIntent.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(newIntent);
  }
  
  /**
   * The status is read from the field when the broadcast is sent; the filename and id extras
   * appear only when non-null, so receivers must allow for either one being absent.
   */
  private void broadcastError(String filename, String id) {
    Intent intent = new Intent();

    intent.setAction(ShoutcastradioPlaylistManager.BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (id != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, id);
    }
    
    broadcastManager.sendBroadcast(intent);    
  }
}
