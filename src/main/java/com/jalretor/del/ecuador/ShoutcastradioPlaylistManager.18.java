/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * recording each step as a PlaylistStatus in a volatile field and in private preferences that
 * readStatus and the is* helpers poll. A load reads a file through PlaylistLoader into the static
 * loadedPlaylist; an expand rebuilds that playlist with tracks from four string-array resources; a
 * save writes it out. Outcomes go out as local broadcasts, and a CANCEL intent acts at once
 * through onStartCommand on the main thread, flagging the loader and expander that the worker
 * checks.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.jalretor.del.ecuador.Playlist.PlaylistExpander;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader;
import com.jalretor.del.ecuador.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ShoutcastradioPlaylistManager extends IntentService {
    
  public ShoutcastradioPlaylistManager() {
    // IntentService gives its worker thread this name; onHandleIntent runs there, one intent at a
    // time.
    super("Shoutcastradio_1578950573_63ef38a798_40dd93eaa0_PlaylistManager");
  }
  
  /**
   * The zero max age turns off the staleness check in loadPlaylist, so an existing file is read
   * however old it is.
   */
  static Intent createLoadIntent(Context context, String filepath) {
    Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filepath);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Keeps the new loader in the field so onDestroy and onStartCommand can cancel it. Returns null
   * with status STALE, NOT_FOUND or ERROR_LOADING, or with status left at the caller's LOADING
   * when the loader was cancelled.
   */
  private Playlist loadPlaylist(String filepath, long maxAgeMillis) {
    Playlist playlist = null;
    loader = new PlaylistLoader();
    if (loader != null) {
      try {
        long currentTimeMillis = System.currentTimeMillis();
        loader.open(this, filepath);
        boolean cancelled = loader.isCancelled() || loader.isStopped();
        if (!cancelled) {
          long loadedAtMillis = loader.timestampMillis;
          long elapsedSinceLoadedMillis = currentTimeMillis - loadedAtMillis;
          // A max age of zero or less skips the check, and a negative elapsed time (stored
          // timestamp ahead of the clock) also counts as stale. Example: max age 86400000 and a
          // file stamped 90000000 ms ago gives STALE and no playlist.
          if (maxAgeMillis > 0 && (elapsedSinceLoadedMillis < 0 || elapsedSinceLoadedMillis > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (!loader.isCancelled()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException exception) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException exception) {
        exception.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  /**
   * Lets any context query the status without binding to the service. With nothing stored it
   * returns UNKNOWN; a stored string that is not a PlaylistStatus name makes valueOf throw
   * IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (preferences != null && preferences.contains(KEY_STATUS)) {
      status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  public static String getActionPrefix() {
    return PREFIX;
  }
  
  /**
   * Replaces the static playlist that later EXPAND and SAVE requests work on.
   */
  static void setLoadedPlaylist(Playlist playlist) {
    loadedPlaylist = playlist;
  }
  
  /**
   * A null playlist or a null or empty path fails at once with ERROR_SAVING and an error
   * broadcast; an IOException while writing ends the same way.
   */
  private void savePlaylist(Playlist playlist, String filepath) {
    if (playlist == null || filepath == null || "".equals(filepath)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filepath, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    loader = new PlaylistLoader(playlist);
    if (loader == null) { return; }
    try {
      loader.save(this, filepath);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filepath);
    } catch (IOException exception) {
      exception.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filepath, null);
    }
  }
  
  /**
   * All status changes go through here, keeping the field (read by broadcasts and onDestroy) and
   * the preference (read by readStatus) in step.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    persistStatus(KEY_STATUS, status);
  }
  
  private void broadcastPlaylistSaved(String filepath) {
    Intent intent = new Intent();
      intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filepath);
      broadcaster.sendBroadcast(intent);
  }
  
  /**
   * commit writes synchronously, so the preference is updated before the worker's next step.
   */
  private void persistStatus(String key, PlaylistStatus status) {
    SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (preferences == null) { return; }
    SharedPreferences.Editor editor = preferences.edit();
    if (editor == null) { return; }
    editor.putString(key, status.name());
    editor.commit();
  }
  
  /**
   * The status extra comes from the field, so setStatus must run first; file name and playlist id
   * are added only when non-null.
   */
  private void broadcastError(String filepath, String playlistId) {
    Intent intent = new Intent();
      intent.setAction(ACTION_BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());
      if (filepath != null) {
        intent.putExtra(EXTRA_FILENAME, filepath);
      }
      if (playlistId != null) {
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      broadcaster.sendBroadcast(intent);
  }
  
  static Playlist getLoadedPlaylist() {
    return loadedPlaylist;
  }
  
  /**
   * Reads the persisted value, so the answer reflects the last setStatus call, even from an
   * earlier service instance.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING
      || status == PlaylistStatus.EXPANDING);
  }
      
  /**
   * EXPANDING counts here too, so during an expand both isLoading and isSaving return true.
   */
  static boolean isSaving(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING);
  }
      
      
  @Override
  public void onCreate() {
    super.onCreate();
    // Set before any intent is handled; every broadcast on the worker thread uses it.
    broadcaster = LocalBroadcastManager.getInstance(this);
  }
    
  @Override
  public void onDestroy() {
    // A loader is not cancelled while the status is SAVING, so destroying the service mid-save
    // does not mark that save cancelled.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
      loader.state = LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }
    
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) { return; }
    final String ACTION = intent.getAction();
    if (ACTION_LOAD.equals(ACTION)) {
      setStatus(PlaylistStatus.LOADING);
      String filepath = intent.getStringExtra(EXTRA_FILENAME);
      // A request without this extra falls back to one day; createLoadIntent always supplies 0.
      long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                              MILLIS_IN_DAY);
      if (filepath == null || "".equals(filepath)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filepath, null);
        return;
      }
      Playlist playlist = loadPlaylist(filepath, maxAgeMillis);
      // Checked after loading, so a playlist read before the cancel is dropped and reported as
      // CANCELLED_LOADING.
      if (cancelled
          || (loader != null && loader.isCancelled())
          || (expander != null && expander.isCancelled())
        ) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filepath, null);
      } else if (playlist != null) {
        if (playlist != null) {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Static so later EXPAND and SAVE requests and getLoadedPlaylist callers still see it
          // after this service instance is gone.
          loadedPlaylist = playlist;
          AudioService.onPlaylistLoaded(playlist);
          broadcastIntent.putExtra(EXTRA_FILENAME, filepath);
          broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcaster.sendBroadcast(broadcastIntent);
        }
      } else {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING, so
        // listeners can tell why.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filepath);
        broadcaster.sendBroadcast(broadcastIntent);
      }
    } else if (ACTION_EXPAND.equals(ACTION)) {
      setStatus(PlaylistStatus.EXPANDING);
      String playlistId = null;
      // Works on the playlist from the last load or setLoadedPlaylist; with none, the request
      // fails with ERROR_EXPANDING.
      Playlist playlist = loadedPlaylist;
      if (playlist != null) {
        playlistId = playlist.id;
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      Playlist sourcePlaylist = playlist;
      // A missing extra gives id 0, which getStringArray rejects with Resources.NotFoundException.
      int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      String filepath = intent.getStringExtra(EXTRA_FILENAME);
      // A null file name passes the empty-string test, so a save asked for without one reaches
      // savePlaylist and ends as ERROR_SAVING.
      boolean saveAfterExpanding = (!"".equals(filepath))
        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
      // Only a cancel already seen by onStartCommand stops the request here; a later one is caught
      // through the expander after building.
      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        playlist = null;
        return;
      } else if (playlist != null) {
        Resources resources = getResources();
        if (resources != null) {
          // Held in the field so onStartCommand and onDestroy can cancel it while the tracks are
          // built.
          expander = new PlaylistExpander(playlist.id, playlist.title);
          if (expander != null) {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            expander.author = playlist.author;
            expander.link = playlist.link;
            expander.description = playlist.description;
            expander.image = playlist.image;
            // The result keeps the source's id, title, author, link, description and image and
            // takes its tracks from the four arrays.
            playlist = expander.withTracks(files, titles, descriptions, trackTypes).build();
          } else {
            playlist = null;
          }
        } else {
          playlist = null;
        }
      }
      // A cancel during building wins over a built playlist, which is then discarded.
      if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
      } else if (playlist != null) {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(playlist);
        if (playlist != null) {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // The expanded playlist replaces the loaded one, so a later SAVE writes it.
          loadedPlaylist = playlist;
          broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcaster.sendBroadcast(broadcastIntent);
        }
        // Runs in this same worker call after the EXPANDED broadcast and moves the status on to
        // SAVED or ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(playlist, filepath);
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
    } else if (ACTION_SAVE.equals(ACTION)) {
      // savePlaylist sets SAVING again, or ERROR_SAVING when loadedPlaylist or the file name is
      // missing.
      setStatus(PlaylistStatus.SAVING);
      String filepath = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(loadedPlaylist, filepath);
    } else if (ACTION_CANCEL.equals(ACTION)) {
      // cancellation is handled in onStartCommand
    }
  }
    
  /**
   * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL acts while an
   * earlier request is still being handled; the fields it touches are volatile for that reason.
   * cancelled stays set, so later LOAD and EXPAND requests on this instance also end as cancelled.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      // Unlike stopSelf(startId), this stops the service even when newer requests have arrived.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
      
  /* Fields */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Replaced by each request on the worker and read from the main thread to cancel it.
   */
  private volatile PlaylistLoader loader;
  private volatile PlaylistExpander expander;
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcaster;
  /**
   * Static, so it outlives the service, which an IntentService stops once its queue is empty.
   */
  private static Playlist loadedPlaylist;

  /* Constants */
  private static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager.";
  /**
   * Name of the private preferences file; persistStatus is only called with KEY_STATUS.
   */
  private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager";
  private static final String KEY_STATUS = "STATUS";
  private static final long MILLIS_IN_DAY = 86400000L;

  private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager.action.CANCEL";

  private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String ACTION_BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager.broadcast.ERROR";
  private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
      
}
