/*
 * Loads, expands and saves playlists on the IntentService worker thread, handling one queued
 * intent at a time and reporting each outcome by local broadcast. Each step records a
 * PlaylistStatus in the volatile status field and in private shared preferences, so other
 * components can poll it through readStatus and the isX helpers without a service instance. A
 * loaded or expanded playlist is handed to AudioService and kept in the static currentPlaylist.
 * Expand and save read currentPlaylist, so they need an earlier load, expand or
 * setCurrentPlaylist. Cancel intents are handled in onStartCommand on the main thread: they set
 * flags on the current loader or expander, and the worker checks those flags after each stage.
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

public class Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6_PlaylistManager extends IntentService {
  /**
   * Action strings that onHandleIntent and onStartCommand dispatch on; the BROADCAST_ strings
   * below are the actions of the local broadcasts sent back to receivers.
   */
  static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6.PlaylistManager.action.CANCEL";

  static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6.PlaylistManager.action.EXPAND";

  static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6.PlaylistManager.action.LOAD";

  static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6.PlaylistManager.action.SAVE";

  static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6.PlaylistManager.broadcast.ERROR";

  static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6.PlaylistManager.broadcast.PLAYLIST_LOADED";

  static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

  static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6.PlaylistManager.broadcast.PLAYLIST_SAVED";

  /**
   * The private extra keys are read only by the expand branch; the package-visible ones are also
   * put on outgoing broadcasts.
   */
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

  static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

  private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

  private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

  static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

  private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

  /**
   * Name of the preferences file that holds the status under STATUS_KEY; getPrefix returns it
   * followed by a dot.
   */
  static private final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6.PlaylistManager";

  private static final String STATUS_KEY = "STATUS";

  /**
   * Static, so a playlist survives between service instances; it is written by
   * broadcastPlaylistLoaded, broadcastPlaylistExpanded and setCurrentPlaylist, and read by the
   * expand and save branches.
   */
  private static Playlist currentPlaylist = null;

  // A max age of 0 makes loadPlaylist accept the saved playlist whatever its age.
  static Intent loadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6_PlaylistManager.class);

    intent.putExtra(EXTRA_FILENAME, filename);
    // Without this extra, onHandleIntent falls back to 86400000 ms, and a file older than that
    // would be reported STALE.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

    return intent;
  }

  /**
   * Volatile because the worker thread writes these while onStartCommand and onDestroy read or
   * change them on the main thread.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;
  /**
   * Set in onCreate; every broadcast method dereferences it.
   */
  private LocalBroadcastManager broadcastManager;

  public Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6_PlaylistManager() {
    super("Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6_PlaylistManager");
  }

  /**
   * Returns UNKNOWN when no status was saved yet. Enum.valueOf throws IllegalArgumentException for
   * a string that is not a constant name, but saveStatus writes only status.name().
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    if (prefs != null) {
      if (prefs.contains(STATUS_KEY)) {
        String statusName = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());

        status = PlaylistStatus.valueOf(statusName);
      }
    }

    return status;
  }

  public static String getPrefix() {
    return PREFS_NAME + ".";
  }

  static void setCurrentPlaylist(Playlist playlist) {
    Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * Returns null on every failure path and leaves the reason in the status, which the caller
   * forwards in its broadcast. Example: with maxAgeMillis 86400000 and a loader timestamp 90000000
   * ms before now, the age exceeds the limit, so the status becomes STALE and null is returned.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    // Stored in the field rather than a local, so a cancel in onStartCommand or onDestroy can
    // reach the loader while load runs.
    loader = new Playlist.PlaylistLoader();

    if (loader != null) {
      try {
        // Taken before load, so the time spent reading the file does not count toward the age.
        long now = System.currentTimeMillis();

        loader.load(this, filename);
        if (loader.isCancelled() || loader.hasFailed()) {
          // A cancel leaves the status unchanged here, so it stays LOADING; a failure sets
          // ERROR_LOADING.
          if (loader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          return playlist;
        }

        long age = now - loader.timestamp;

        // A max age of zero or less turns the check off. A negative age, from a timestamp later
        // than now, also counts as stale.
        if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        playlist = loader.getPlaylist(this);

        setStatus(PlaylistStatus.FRESH);
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * A null playlist or a null or empty filename fails with ERROR_SAVING and an error broadcast
   * before anything is written.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist == null)
    || (filename == null)
    || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);

    // Replacing the loader field lets onDestroy see the saving loader, which it leaves uncancelled
    // while the status is SAVING.
    loader = new Playlist.PlaylistLoader(playlist);

    if (loader != null) {
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * Reads the status from preferences, so the result reflects the last setStatus of any instance,
   * even one that is no longer running.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);

    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);

    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A save is allowed to finish. A pending or running load or expand is marked cancelled, so its
    // outcome is reported as cancelled instead of being broadcast as a result.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {
        // Written before validation, so pollers see LOADING as soon as the intent is taken from
        // the queue.
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Missing extra defaults to one day; loadIntent passes 0 to accept any age.
        final long maxAgeMillis = intent
            .getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

        // Checked after loading, so the result of a load cancelled from any of these three sources
        // is reported as CANCELLED_LOADING instead of being broadcast.
        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        if (playlist != null) {
          broadcastPlaylistLoaded(filename, playlist);
          return;
        } else {
          // The broadcast carries the current status: STALE, NOT_FOUND or ERROR_LOADING.
          broadcastPlaylistNotLoaded(filename);
          return;
        }
      } else if (ACTION_EXPAND.equals(action)) {
        // Needs a current playlist; without one the branch falls through to ERROR_EXPANDING with
        // no ids.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = getCurrentPlaylist();

        if (playlist != null) {
          final String playlistId = playlist.id;
          // Callers must supply all four array ids: an absent extra gives 0, and getStringArray
          // throws Resources.NotFoundException for an id it cannot find.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // An empty filename turns saving off. A null filename passes this test, and savePlaylist
          // then rejects it with ERROR_SAVING.
          final boolean saveAfter = !"".equals(filename)
          && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist expanded = null;

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          } else {
            Resources res = getResources();

            if (res != null) {
              // The expander copies the id, title and metadata of the current playlist and appends
              // the tracks built from the four resource arrays.
              expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

              if (expander != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);

                expander.description = playlist.description;
                expander.info = playlist.info;
                expander.creator = playlist.creator;
                expander.image = playlist.image;
                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // Catches a cancel that arrived while addTracks or build was running, so a cancelled
          // result is not published.
          if ((expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }

          if (expanded != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist. The broadcast below makes it
            // current.
            AudioService.onPlaylistExpanded(expanded);
            broadcastPlaylistExpanded(expanded);
            // Runs after the expanded broadcast, so SAVED or ERROR_SAVING then replaces EXPANDED
            // as the stored status.
            if (saveAfter) {
              savePlaylist(expanded, filename);
            }

            return;
          }

          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      } else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets the status again; a null current playlist ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(getCurrentPlaylist(), filename);

        return;
      } else if (ACTION_CANCEL.equals(action)) {
        // cancelling is handled in onStartCommand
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
        stopSelf();
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Keeps the field and the preferences in step; the broadcast methods read the field to fill
   * EXTRA_STATUS.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(STATUS_KEY, status);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so a readStatus call that follows sees the new value.
        editor.commit();
      }
    }
  }

  private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
    if (playlist != null) {
      Intent intent = new Intent();

      intent.setAction(BROADCAST_PLAYLIST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The playlist goes to AudioService and becomes current before the broadcast goes out, so
      // receivers that call getCurrentPlaylist already see it.
      AudioService.onPlaylistLoaded(playlist);
      setCurrentPlaylist(playlist);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

      broadcastManager.sendBroadcast(intent);
    }
  }

  private void broadcastPlaylistNotLoaded(String filename) {
    Intent intent = new Intent();

    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistExpanded(Playlist playlist) {
    if (playlist != null) {
      Intent intent = new Intent();

      intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      setCurrentPlaylist(playlist);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

      broadcastManager.sendBroadcast(intent);
    }
  }

  private void broadcastSaved(String filename) {
    Intent intent = new Intent();

    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Always carries the status name; the filename and playlist id are added only when they are
   * non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();

    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }

    broadcastManager.sendBroadcast(intent);
  }
}
