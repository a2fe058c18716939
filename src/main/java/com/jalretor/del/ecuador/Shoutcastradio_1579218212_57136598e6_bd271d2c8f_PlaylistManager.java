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
 * IntentService that takes load, expand, save and cancel requests and works through them one at a
 * time on a worker thread. Results go out as local broadcasts. The latest status is also written
 * to shared preferences, so other components can read it with readStatus.
 */
public class Shoutcastradio_1579218212_57136598e6_bd271d2c8f_PlaylistManager extends IntentService {

  private final static String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579218212_57136598e6_bd271d2c8f.PlaylistManager.";
  private final static String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579218212_57136598e6_bd271d2c8f.PlaylistManager";
  private final static String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

  private final static String STATUS_KEY = "STATUS";
  /**
   * Holds the last value passed to setStatus. It is volatile because onDestroy and onStartCommand
   * read it on the main thread while onHandleIntent writes it on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Static, so it outlives each service instance. EXPAND and SAVE work on whatever the last
   * successful LOAD or EXPAND stored here, and both fail when it is null.
   */
  private static Playlist sharedPlaylist;

  private final static String PLAYLIST_LOADED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private final static String PLAYLIST_NOT_LOADED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private final static String PLAYLIST_SAVED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private final static String PLAYLIST_EXPANDED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private final static String ERROR_ACTION = ACTION_PREFIX + "broadcast.ERROR";

  private final static String LOAD_ACTION = ACTION_PREFIX + "action.LOAD";
  private final static String EXPAND_ACTION = ACTION_PREFIX + "action.EXPAND";
  private final static String SAVE_ACTION = ACTION_PREFIX + "action.SAVE";
  private final static String CANCEL_ACTION = ACTION_PREFIX + "action.CANCEL";

  private final static String STATUS_EXTRA = EXTRA_PREFIX + "extra.STATUS";
  private final static String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "extra.PLAYLIST_ID";
  private final static String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.FILES_RES_ID";
  private final static String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  private final static String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  private final static String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  private final static String FILENAME_EXTRA = EXTRA_PREFIX + "extra.FILENAME";
  private final static String MAX_AGE_EXTRA = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  private final static String SAVE_AFTER_EXPAND_EXTRA = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

  private volatile Playlist.PlaylistLoader storage;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;

  /**
   * Set only to true, from CANCEL in onStartCommand, and never reset. Later requests handled by
   * the same instance also see it.
   */
  private volatile boolean cancelled;

  public Shoutcastradio_1579218212_57136598e6_bd271d2c8f_PlaylistManager() {
    super("Shoutcastradio_1579218212_57136598e6_bd271d2c8f_PlaylistManager");
  }

  /**
   * 
   * @return The action prefix for all playlist manager intents.
   */
  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  /**
   * 
   * @param context
   * @return The current status of playlist processing operations.
   */
  static
  PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus result;
    SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    // Missing preferences or a missing key give UNKNOWN. A stored name that matches no
    // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
    if ((sp != null) && (sp.contains(STATUS_KEY))) {
      String status = sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
      result = PlaylistStatus.valueOf(status);
    }
    else {
      result = PlaylistStatus.UNKNOWN;
    }

    return result;
  }

  /**
   * Returns a truth value for whether the playlist processing operation is
   * loading a playlist.
   * @param context
   * @return A truth value for whether the playlist processing operation is loading a playlist.
   */
  static
  boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);

    // EXPANDING counts as loading here, and isSaving also counts it as saving.
    return ((status == PlaylistStatus.LOADING)
        || (status == PlaylistStatus.EXPANDING));
  }

  /**
   * Returns a truth value for whether the playlist processing operation is expanding a playlist.
   * @param context
   * @return A truth value for whether the playlist processing operation is expanding a playlist.
   */
  static
  boolean isExpanding(ContextWrapper context) {
    return (readStatus(context) == PlaylistStatus.EXPANDING);
  }

  /**
   * Returns a truth value for whether the playlist processing operation is saving a playlist.
   * @param context
   * @return A truth value for whether the playlist processing operation is saving a playlist.
   */
  static
  boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);

    return ((status == PlaylistStatus.SAVING)
        || (status == PlaylistStatus.EXPANDING));
  }

  /**
   * Create intent for loading the <code>fileName</code> playlist from internal storage. The
   * maximum age is set to <code>0</code> (zero), so the playlist is returned regardless of its age.
   * @param context
   * @param fileName
   * @return Intent necessary to load the <code>fileName</code> playlist.
   */
  static
  Intent createLoadIntent(Context context, String fileName) {
    Intent result = new Intent(LOAD_ACTION, null, context, Shoutcastradio_1579218212_57136598e6_bd271d2c8f_PlaylistManager.class);
    result.putExtra(FILENAME_EXTRA, fileName);
    // A max age of 0 turns off the age check in loadPlaylist. Without this extra, onHandleIntent
    // uses a default of one day.
    result.putExtra(MAX_AGE_EXTRA, 0L);

    return result;
  }

  /**
   * 
   * @return shared playlist instance managed by the playlist manager.
   */
  static
  Playlist getCurrentPlaylist() {
    return sharedPlaylist;
  }

  static
  void setCurrentPlaylist(Playlist playlist) {
    sharedPlaylist = playlist;
  }

  /**
   * Loads the playlist stored in {@code fileName}. If an error occurs while
   * loading the saved playlist, {@code null} will be returned. Likewise, if stored playlist is
   * older than {@code maxAge}, {@code null} will be returned. To return the playlist regardless of
   * age, set the {@code maxAge} parameter to {@code 0} (zero)
   * @return loaded playlist instance.
   */
  private
  Playlist loadPlaylist(String fileName,
      long maxAge) {
    Playlist playlist = null;
    storage = new Playlist.PlaylistLoader();

    if (storage != null) {
      try {
        // The time is taken before the read, so age is measured from when the request started.
        long now = System.currentTimeMillis();

        storage.load(this, fileName);

        // A cancelled read returns null and leaves the status as set by the caller, LOADING. A
        // failed read returns null with ERROR_LOADING, which the NOT_LOADED broadcast carries.
        if (storage.isCancelled() || storage.hasFailed()) {
          // nothing to return
          if (storage.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
        }
        else {
          long age = now - storage.timestamp;

          // The check applies only when maxAge > 0. Example: maxAge 86400000 and a file written 25
          // hours earlier gives age 90000000, so the result is STALE and null. A negative age,
          // meaning a timestamp after now, is also treated as stale.
          if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
            setStatus(PlaylistStatus.STALE);
          }
          else {
            playlist = storage.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }

        }

      }
      catch (FileNotFoundException fnfe) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }

    }

    return playlist;
  }

  /**
   * Saves {@code playlist} to the {@code fileName} for safe keeping.
   * @param playlist
   * @param fileName
   */
  private
  void savePlaylist(Playlist playlist,
      String fileName) {
    // A null playlist, or a null or empty file name, skips the write and falls through to
    // ERROR_SAVING. An IOException from write also ends there.
    if ((playlist != null)
        && (fileName != null)
        && !("".equals(fileName))) {
      setStatus(PlaylistStatus.SAVING);
      storage = new Playlist.PlaylistLoader(playlist);
      if(storage==null) return;
      try {
        storage.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        // Keeps the success path from reaching the error status and broadcast below.
        return;
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  private
  void putStatus(String key,
      PlaylistStatus status) {
    SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();

      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so the stored status is updated before the worker thread
        // moves on.
        editor.commit();
      }

    }

  }

  @Override
  public
  void onCreate() {
    super.onCreate();

    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public
  void onDestroy() {
    // While the status is SAVING, the storage is not marked cancelled, so destroying the service
    // does not cancel an ongoing save.
    if ((status != PlaylistStatus.SAVING) && (storage != null) && ((storage.isLoading()) || (storage.isSaving()))) {
      storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
      expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Runs on the main thread before the intent is queued. This lets CANCEL flag a running job at
   * once instead of waiting behind it. The intent still reaches onHandleIntent, which does nothing
   * for CANCEL.
   */
  @Override
  public
  int onStartCommand(Intent intent,
      int flags,
      int startId) {
    if (intent != null) {
      String action = intent.getAction();

      if (CANCEL_ACTION.equals(action)) {
        cancelled = true;

        if (storage != null) {
          storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null) {
          expander.cancel();
        }

        stopSelf();
      }

    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected
  void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();

      if (LOAD_ACTION.equals(action)) {
        setStatus(PlaylistStatus.LOADING);

        String fileName = intent.getStringExtra(FILENAME_EXTRA);
        // defaults to one day
        long maxAge = intent.getLongExtra(MAX_AGE_EXTRA, 86400000L);

        if ((fileName == null) || ("".equals(fileName))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
        else {
          Playlist playlist = loadPlaylist(fileName, maxAge);

          // Cancellation is checked before the null test, so a cancelled load is reported as
          // CANCELLED_LOADING through ERROR rather than as NOT_LOADED.
          if ((cancelled)
              || ((storage != null) && (storage.isCancelled()))
              || ((expander != null) && (expander.isCancelled()))) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
          else if (playlist == null) {
            // Reached for NOT_FOUND, STALE, ERROR_LOADING or a failed read. The status extra tells
            // receivers which one.
            Intent broadcast = new Intent();
            broadcast.setAction(PLAYLIST_NOT_LOADED_ACTION);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra(STATUS_EXTRA, status.name());
            broadcast.putExtra(FILENAME_EXTRA, fileName);

            broadcastManager.sendBroadcast(broadcast);
          }
          else {

            if (playlist != null) {
              Intent broadcast = new Intent();
              broadcast.setAction(PLAYLIST_LOADED_ACTION);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);

              AudioService.onPlaylistLoaded(playlist);
              // The shared playlist is replaced only after a successful load that was not
              // cancelled.
              setCurrentPlaylist(playlist);

              broadcast.putExtra(FILENAME_EXTRA, fileName);
              broadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

              broadcastManager.sendBroadcast(broadcast);
            }

          }

        }

      }
      else if (EXPAND_ACTION.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        Playlist playlist = getCurrentPlaylist();

        if (playlist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }

        String playlistId = playlist.id;

        // String array resources describing the tracks to expand
        int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
        int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
        int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
        int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
        String fileName = intent.getStringExtra(FILENAME_EXTRA);
        // A null file name passes this test, so shouldSave can be true with no file name.
        // savePlaylist then reports ERROR_SAVING.
        boolean shouldSave = !("".equals(fileName))
            && intent.getBooleanExtra(SAVE_AFTER_EXPAND_EXTRA, false);

        if (cancelled) {
          playlist = null;
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        else {
          if (playlist != null) {
            Resources resources = this.getResources();

            if (resources != null) {
              expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

              if (expander != null) {
                // Each resource id defaults to 0 when its extra is missing. getStringArray throws
                // Resources.NotFoundException for an id that does not exist.
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);

                expander.description = playlist.description;
                expander.author = playlist.author;
                expander.artworkUri = playlist.artworkUri;
                expander.genre = playlist.genre;

                playlist = expander
                    .addTracks(files, titles, descriptions, trackTypes)
                    .build();
              }
              else {
                playlist = null; // insufficient resources to expand
              }

            }
            else {
              playlist = null; // insufficient resources to expand
            }

          }
          else {
            playlist = null; // insufficient resources to expand
          }

        }

        // Checked after building, so a cancel that arrives during the build discards the result
        // even if build returned a playlist.
        if ((expander != null) && (expander.isCancelled())) {
          playlist = null;
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        }
        else if (playlist != null) {
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(playlist);

          // Replace the current playlist with the expanded one.

          if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(PLAYLIST_EXPANDED_ACTION);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            setCurrentPlaylist(playlist);

            broadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

            broadcastManager.sendBroadcast(broadcast);
          }

          // Saving runs after the expanded broadcast, so receivers can see EXPANDED before SAVING
          // or SAVED.
          if (shouldSave) {
            savePlaylist(playlist, fileName);
          }

        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }

      }
      else if (SAVE_ACTION.equals(action)) {
        // If nothing has been loaded, the playlist is null and savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);

        Playlist playlist = getCurrentPlaylist();
        String fileName = intent.getStringExtra(FILENAME_EXTRA);

        savePlaylist(playlist, fileName);
      }
      else if (CANCEL_ACTION.equals(action)) {
        // Cancellation is handled in onStartCommand.
      }

    }

  }

  private
  void setStatus(PlaylistStatus status) {
    // Other components see only the copy written to preferences, which they read through
    // readStatus.
    this.status = status;
    putStatus(STATUS_KEY, status);
  }

  private
  void broadcastPlaylistSaved(String fileName) {
    Intent intent = new Intent();
    intent.setAction(PLAYLIST_SAVED_ACTION);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(FILENAME_EXTRA, fileName);

    broadcastManager.sendBroadcast(intent);
  }

  private
  void broadcastError(String fileName,
      String playlistId) {
    Intent intent = new Intent();
    intent.setAction(ERROR_ACTION);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Uses the current status field, so callers must call setStatus before calling this.
    intent.putExtra(STATUS_EXTRA, status.name());

    if (fileName != null) {
      intent.putExtra(FILENAME_EXTRA, fileName);
    }

    if (playlistId != null) {
      intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
    }

    broadcastManager.sendBroadcast(intent);
  }

}
