/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a saved playlist file through
 * PlaylistLoader, EXPAND rebuilds the current playlist from string-array resources with
 * PlaylistExpander, and SAVE writes the current playlist back to a file. Each step records a
 * PlaylistStatus both in the instance field and in private shared preferences, so other components
 * can poll progress through the static readStatus-based helpers. Results go out as local
 * broadcasts, and the loaded or expanded playlist is kept in a static field that EXPAND and SAVE
 * later read. Cancellation arrives through onStartCommand on the main thread, which sets flags and
 * loader or expander state that the worker thread checks between steps.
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

public class Shoutcastradio_1579227314_76044c1552_0554bdc45e_PlaylistManager
             extends IntentService
{

  /**
   * Action strings route intents in onHandleIntent; CANCEL is acted on in onStartCommand instead,
   * so it takes effect while another queued intent is still being handled.
   */
  private static final String ACTION_LOAD =
      "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND =
      "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE =
      "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL =
      "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager.action.CANCEL";

  /**
   * Local broadcast actions sent when a job ends; NOT_LOADED and ERROR carry EXTRA_STATUS so
   * receivers can tell which status caused them.
   */
  private static final String BROADCAST_PLAYLIST_LOADED =
      "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
      "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED =
      "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED =
      "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR =
      "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager.broadcast.ERROR";

  /**
   * Intent extra keys; the *_RES_ID extras hold string-array resource ids and read as ID_UNSET
   * when absent.
   */
  private static final String EXTRA_FILENAME =
      "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS =
      "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS =
      "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID =
      "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID =
      "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID =
      "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Preferences file where setStatus persists the status under KEY_STATUS and readStatus reads it
   * back.
   */
  private static final String PREFERENCES_NAME =
      "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager";
  private static final String KEY_STATUS = "STATUS";

  /**
   * Default max age when a load intent has no EXTRA_MAX_AGE_MILLISECS; intents from
   * createLoadIntent always carry 0 instead, which turns the age check off.
   */
  private static final long ONE_DAY_MILLIS = 86400000L;
  private static final int ID_UNSET = 0;

  /**
   * The last status of the manager.
   */
  private volatile PlaylistStatus status;

  /**
   * Job objects of the work in progress; volatile because onStartCommand and onDestroy on the main
   * thread cancel them while onHandleIntent runs on the worker thread.
   */
  private volatile PlaylistLoader loader;
  private volatile PlaylistExpander expander;
  /**
   * Set in onCreate; every broadcast goes through it, so it must exist before any intent is
   * handled.
   */
  private LocalBroadcastManager broadcaster;
  /** The current playlist. */
  private static Playlist currentPlaylist;
  /** Whether a cancellation request has been posted. */
  private volatile boolean cancelled;

  /**
   * The simple class name names the worker thread; the status starts as UNKNOWN in memory only,
   * while the preferences keep whatever the last setStatus wrote.
   */
  public Shoutcastradio_1579227314_76044c1552_0554bdc45e_PlaylistManager() {
    super(Shoutcastradio_1579227314_76044c1552_0554bdc45e_PlaylistManager.class.getSimpleName());
    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * With a zero max age, loadPlaylist accepts the file whatever its saved timestamp.
   */
  static Intent createLoadIntent(final Context context, final String fname) {
    Intent i = new Intent(
        Shoutcastradio_1579227314_76044c1552_0554bdc45e_PlaylistManager.ACTION_LOAD,
        null, context, Shoutcastradio_1579227314_76044c1552_0554bdc45e_PlaylistManager.class);
    i.putExtra(EXTRA_FILENAME, fname);
    // set to 0 to always bypass this check
    i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return i;
  }

  /**
   * Loads the playlist saved as {@code fname}, unless it is older than
   * {@code maxAge} milliseconds.
   * @return The loaded playlist, or null if it was not loaded.
   */
  private Playlist loadPlaylist(final String fname, final long maxAge) {
    Playlist playlist = null;
    this.loader = new PlaylistLoader();
    if (this.loader != null) {
      try {
        // Taken before the read, so the age is measured from when loading started.
        final long downloadTime = System.currentTimeMillis();
        this.loader.load(this, fname);
        // A cancelled read returns null without changing the status, which the caller has
        // already set to LOADING. A failed read sets ERROR_LOADING.
        if (!this.loader.isCancelled()) {
          if (!this.loader.hasFailed()) {
            // Worked example: maxAge 86400000 and a file saved 90000000 ms before the read gives
            // age 90000000, so the status becomes STALE and null is returned.
            final long age = downloadTime - this.loader.timestamp;
            // A zero or negative maxAge skips the check; with the check on, a negative age
            // (timestamp later than now) also counts as stale.
            if (maxAge > 0 && (age < 0 || age > maxAge)) {
              setStatus(PlaylistStatus.STALE);
            } else {
              playlist = this.loader.getPlaylist(this);
              setStatus(PlaylistStatus.FRESH);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
        }
      } catch (FileNotFoundException e) {
        // A missing file is reported as NOT_FOUND; the caller then sends NOT_LOADED carrying that
        // status.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Reads the persisted status rather than the field, so any component with a context can call it;
   * returns UNKNOWN when nothing is stored, and Enum.valueOf throws IllegalArgumentException if
   * the stored name matches no constant.
   */
  static PlaylistStatus readStatus(final ContextWrapper cw) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs =
        cw.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    if (prefs != null && prefs.contains(KEY_STATUS)) {
      String statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
      status = PlaylistStatus.valueOf(statusName);
    }
    return status;
  }

  public static String getPreferencesName() {
    return "com.jalretor.del.ecuador.Shoutcastradio_1579227314_76044c1552_0554bdc45e.PlaylistManager.";
  }

  /**
   * Replaces the shared playlist that EXPAND and SAVE intents act on.
   */
  static void setCurrentPlaylist(final Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Writes playlist to fname through a new PlaylistLoader wrapping it, then broadcasts SAVED; a
   * null playlist, a null or empty fname, or an IOException ends in ERROR_SAVING and an ERROR
   * broadcast. Replacing this.loader makes a later CANCEL act on the saver, while onDestroy leaves
   * it alone during SAVING.
   */
  private void savePlaylist(final Playlist playlist, final String fname) {
    if (playlist != null && fname != null && !"".equals(fname)) {
      this.setStatus(PlaylistStatus.SAVING);
      this.loader = new PlaylistLoader(playlist);
      if (this.loader != null) {
        try {
          this.loader.save(this, fname);
          this.setStatus(PlaylistStatus.SAVED);
          this.broadcastPlaylistSaved(fname);
          // Returning here keeps the code below for the failure cases only.
          return;
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
    this.setStatus(PlaylistStatus.ERROR_SAVING);
    this.broadcastError(fname, null);
  }

  /**
   * You may not access the {@link #status} variable directly; you may only
   * set the value of this variable by calling this method.
   * @param status The new status, which is also stored in the preferences.
   */
  private void setStatus(final PlaylistStatus status) {
    this.status = status;
    // commit writes synchronously, so the persisted value is in place before the caller goes on to
    // broadcast.
    this.putStatus(KEY_STATUS, status);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent i = new Intent();
    i.setAction(BROADCAST_PLAYLIST_SAVED);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra(EXTRA_FILENAME, filename);
    this.broadcaster.sendBroadcast(i);
  }

  private void putStatus(final String key,
                         final PlaylistStatus status) {
    SharedPreferences prefs = this.getSharedPreferences(
        PREFERENCES_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  private void broadcastError(final String filename,
                              final String playlistID) {
    final Intent i = new Intent();
    i.setAction(BROADCAST_ERROR);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    // The status extra is read from the field, so callers must call setStatus first for the
    // receiver to see the right reason.
    i.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null) {
      i.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistID != null) {
      i.putExtra(EXTRA_PLAYLIST_ID, playlistID);
    }
    this.broadcaster.sendBroadcast(i);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * These helpers read the persisted value, so a status written by an earlier run is reported
   * until another setStatus replaces it; isLoading also counts EXPANDING.
   */
  static boolean isExpanding(final ContextWrapper cw) {
    return readStatus(cw) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(final ContextWrapper cw) {
    final PlaylistStatus status = readStatus(cw);
    return status == PlaylistStatus.LOADING
        || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(final ContextWrapper cw) {
    final PlaylistStatus status = readStatus(cw);
    return status == PlaylistStatus.SAVING
        || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A running save is allowed to finish during shutdown; other loader work is cancelled by
    // setting its state directly.
    if (this.status != PlaylistStatus.SAVING) {
      if (this.loader != null) {
        if (this.loader.isRunning() || this.loader.isPending()) {
          this.loader.state = LoaderState.CANCELLED;
        }
      }
    }
    // The expander is cancelled whatever the status, even during a save.
    if (this.expander != null) {
      if (this.expander.isRunning() || this.expander.isPending()) {
        this.expander.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // LOADING is persisted before fname is checked, so pollers see the job begin even when it
        // fails at once.
        this.setStatus(PlaylistStatus.LOADING);
        final String fname = intent.getStringExtra(EXTRA_FILENAME);
        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            ONE_DAY_MILLIS);
        if (fname == null || "".equals(fname)) {
          this.setStatus(PlaylistStatus.ERROR_LOADING);
          this.broadcastError(fname, null);
        } else {
          final Playlist playlist = this.loadPlaylist(fname, maxAge);
          // Any of the three cancel signals turns the outcome into CANCELLED_LOADING, even when a
          // playlist was read.
          if (!this.cancelled
              && (this.loader == null || !this.loader.isCancelled())
              && (this.expander == null || !this.expander.isCancelled())) {
            if (playlist != null) {
              if (playlist != null) {
                final Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_LOADED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // AudioService is told and currentPlaylist is replaced before the broadcast, so
                // PLAYLIST_LOADED receivers find the new playlist via getCurrentPlaylist.
                AudioService.onPlaylistLoaded(playlist);
                currentPlaylist = playlist;
                i.putExtra(EXTRA_FILENAME, fname);
                i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                this.broadcaster.sendBroadcast(i);
              }
            } else {
              // Reached for STALE, NOT_FOUND or ERROR_LOADING; the status extra tells which.
              final Intent i = new Intent();
              i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              i.putExtra(EXTRA_STATUS, this.status.name());
              i.putExtra(EXTRA_FILENAME, fname);
              this.broadcaster.sendBroadcast(i);
            }
          } else {
            this.setStatus(PlaylistStatus.CANCELLED_LOADING);
            this.broadcastError(fname, null);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        // Works on the static currentPlaylist, so a LOAD or setCurrentPlaylist must come first;
        // with none set, the result is ERROR_EXPANDING with no ids.
        this.setStatus(PlaylistStatus.EXPANDING);
        final Playlist playlist = getCurrentPlaylist();
        if (playlist != null) {
          final String playlistID = playlist.id;
          Playlist expandedPlaylist = null;
          final int files, titles, descriptions, types;
          // Each id names a string-array resource; the four arrays are passed together to
          // addTracks.
          files = intent.getIntExtra(EXTRA_FILES_RES_ID, ID_UNSET);
          titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, ID_UNSET);
          descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, ID_UNSET);
          types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, ID_UNSET);
          final String fname = intent.getStringExtra(EXTRA_FILENAME);
          // Saving needs the flag and a name other than the empty string; savePlaylist itself then
          // rejects a null name with ERROR_SAVING.
          final boolean save =
              !"".equals(fname)
              && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // A CANCEL that arrived before expansion starts ends the job here without building
          // anything.
          if (this.cancelled) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, playlist.id);
            return;
          } else if (playlist != null) {
            final Resources res = getResources();
            if (res != null) {
              this.expander = new PlaylistExpander(
                  playlist.id, playlist.title);
              if (this.expander != null) {
                final String[] filesArray = res.getStringArray(files);
                final String[] titlesArray = res.getStringArray(titles);
                final String[] descriptionsArray = res.getStringArray(descriptions);
                final String[] typesArray = res.getStringArray(types);
                final PlaylistExpander expander = this.expander;
                // Metadata is copied from the source so the expanded playlist keeps creator,
                // annotation, info and image; id and title go through the constructor.
                expander.creator = playlist.creator;
                expander.annotation = playlist.annotation;
                expander.info = playlist.info;
                expander.image = playlist.image;
                expandedPlaylist = expander.addTracks(filesArray, titlesArray,
                    descriptionsArray, typesArray).build();
              }
            }
          }
          // onStartCommand can cancel the expander while addTracks runs; that reports
          // CANCELLED_EXPANDING and drops any result built.
          if (this.expander == null || !this.expander.isCancelled()) {
            if (expandedPlaylist != null) {
              this.setStatus(PlaylistStatus.EXPANDED);
              AudioService.onPlaylistExpanded(expandedPlaylist);
              if (expandedPlaylist != null) {
                final Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // currentPlaylist is replaced before the broadcast, so receivers and a following
                // SAVE see the expanded playlist.
                currentPlaylist = expandedPlaylist;
                i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                this.broadcaster.sendBroadcast(i);
              }
              // The save runs after the EXPANDED broadcast and moves the status on to SAVING, then
              // SAVED or ERROR_SAVING.
              if (save) {
                this.savePlaylist(expandedPlaylist, fname);
              }
            } else {
              this.setStatus(PlaylistStatus.ERROR_EXPANDING);
              this.broadcastError(null, playlistID);
            }
          } else {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, playlistID);
          }
        } else {
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // The save uses currentPlaylist, whatever was last loaded, expanded or set.
        this.setStatus(PlaylistStatus.SAVING);
        final String fname = intent.getStringExtra(EXTRA_FILENAME);
        this.savePlaylist(currentPlaylist, fname);
      } else if (ACTION_CANCEL.equals(action)) {
        // This is done in onStartCommand, which is the ordinary target
        // of this intent, rather than here
      }
    }
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      // Runs on the main thread as the intent arrives, before it is queued, so a job the worker is
      // already running sees these flags; stopSelf then ends the service and onDestroy repeats the
      // cancellation.
      if (ACTION_CANCEL.equals(action)) {
        this.cancelled = true;
        if (this.loader != null) {
          this.loader.state = LoaderState.CANCELLED;
        }
        if (this.expander != null) {
          this.expander.cancel();
        }
        this.stopSelf();
      }
    }
    // The CANCEL intent is still queued this way, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

}
