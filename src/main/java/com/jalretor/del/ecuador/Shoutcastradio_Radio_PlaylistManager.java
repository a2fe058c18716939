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

public class Shoutcastradio_Radio_PlaylistManager extends IntentService {
  /**
   * Preference file that holds the single PREF_STATUS key, written by saveStatus and read by
   * readStatus.
   */
  private static final String PREFS_NAME =
    "com.jalretor.del.ecuador.Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";

  private static final String ACTION_PREFIX =
    "com.jalretor.del.ecuador.Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1.PlaylistManager.";
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is used only when a LOAD intent has no max-age extra;
   * intents from createLoadIntent carry 0 and skip the age check.
   */
  private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
  static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
  static final String EXTRA_MAX_AGE_MILLISECS =
    "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String EXTRA_FILES_RES_ID =
    "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID =
    "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
    "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
    "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_SAVE_AFTER_EXPANDING =
    "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
  private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
    BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
  private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
  /**
   * Set by expandPlaylist so that onStartCommand and onDestroy can cancel an expansion while it
   * runs.
   */
  private Playlist.PlaylistExpander playlistExpander;
  private LocalBroadcastManager broadcastManager;
  /**
   * Holds the loader for the latest load or save; a cancel marks its state CANCELLED.
   */
  private Playlist.PlaylistLoader playlistStore;
  /**
   * Volatile because onStartCommand and onDestroy read it on the main thread while onHandleIntent
   * writes it on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so the last loaded or expanded playlist is shared across service instances and with
   * getCurrentPlaylist callers.
   */
  private static Playlist currentPlaylist;
  /**
   * Set only by CANCEL in onStartCommand; nothing here clears it for the rest of this instance's
   * life.
   */
  private volatile boolean cancelled;

  public Shoutcastradio_Radio_PlaylistManager() {
    // Name given to the IntentService worker thread.
    super("Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1_PlaylistManager");
  }

  static Intent createLoadIntent(Context context, String filename) {
    // An explicit intent with ACTION_LOAD, so it reaches only this service and takes the LOAD
    // branch of onHandleIntent.
    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_Radio_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A max age of 0 disables the staleness check.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Returns null if the load is cancelled, fails, is stale, is not found, or hits an IO error.
   * All but a cancel set a status here.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    playlistStore = new Playlist.PlaylistLoader();
    if (playlistStore != null) {
      try {
        // Age is measured from a time taken before the load. For example, with a max age of
        // 86,400,000 and a file timestamp 90,000,000 ms before now, the playlist is STALE.
        long now = System.currentTimeMillis();
        playlistStore.load(this, filename);
        // A cancelled load leaves the status alone; onHandleIntent then records CANCELLED_LOADING.
        if (playlistStore.isCancelled()) {
          return playlist;
        }

        if (playlistStore.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          return playlist;
        }

        long ageMillis = now - playlistStore.timestamp;
        // A negative age, meaning a timestamp in the future, also counts as stale when a max age
        // is set.
        if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }

        playlist = playlistStore.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
      } catch(FileNotFoundException ex) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch(IOException ex) {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    // Reads the persisted status rather than the field, so it works without a reference to the
    // running service.
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING) ||
      (status == PlaylistStatus.EXPANDING);
  }

  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    // A missing key gives UNKNOWN. Stored values always come from status.name() in saveStatus, so
    // valueOf maps them back to constants.
    if ((prefs != null) && (prefs.contains(PREF_STATUS))) {
      status = PlaylistStatus.valueOf(
        prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  private void setStatus(PlaylistStatus status) {
    // The field feeds the EXTRA_STATUS of broadcasts, and the persisted copy feeds the static
    // queries; both are updated together.
    this.status = status;
    saveStatus(PREF_STATUS, status);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so a readStatus call right after this sees the new value.
        editor.commit();
      }
    }
  }

  /**
   * Sends the current status as the cause, so callers set the error status first. Filename and id
   * are added only when they are non-null.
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

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING) ||
      (status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must exist before any broadcast; onCreate runs before the first onHandleIntent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // While saving, playlistStore is the loader doing the save, so its state is left alone.
    // Otherwise, a pending or running load is marked CANCELLED.
    if (status != PlaylistStatus.SAVING) {
      if ((playlistStore != null) &&
        (playlistStore.isPending() || playlistStore.isRunning())) {
        playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }

    if ((playlistExpander != null) &&
      (playlistExpander.isPending() || playlistExpander.isRunning())) {
      playlistExpander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    final String action = intent.getAction();
    if (ACTION_LOAD.equals(action)) {
      // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole load.
      setStatus(PlaylistStatus.LOADING);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                    Shoutcastradio_Radio_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
      // A missing or empty filename ends the request as ERROR_LOADING, with the filename (possibly
      // null) in the error broadcast.
      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }

      Playlist playlist = loadPlaylist(filename, maxAgeMillis);
      // Any of three signals counts as a cancel: the flag, a cancelled loader, or a cancelled
      // expander.
      if (cancelled ||
        ((playlistStore != null) && playlistStore.isCancelled() ||
        (playlistExpander != null && playlistExpander.isCancelled()))) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }

      if (playlist == null) {
        // The status extra tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING,
        // as set by loadPlaylist.
        Intent loadResultIntent = new Intent();
        loadResultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        loadResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadResultIntent.putExtra(EXTRA_STATUS, status.name());
        loadResultIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(loadResultIntent);
        return;
      }

      if (playlist != null) {
        Intent loadResultIntent = new Intent();
        loadResultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        loadResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // currentPlaylist and AudioService are updated before the broadcast, so receivers calling
        // getCurrentPlaylist see the new playlist.
        currentPlaylist = playlist;
        AudioService.onPlaylistLoaded(playlist);
        loadResultIntent.putExtra(EXTRA_FILENAME, filename);
        loadResultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(loadResultIntent);
      }
    } else if (ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND works on whatever playlist was last loaded, expanded or set; with none, it fails as
      // ERROR_EXPANDING.
      Playlist playlist = currentPlaylist;
      String inputPlaylistId = null;
      Playlist expandedPlaylist = null;
      if (playlist == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }

      inputPlaylistId = playlist.id;
      // Each of the four IDs must name a string-array resource. A missing extra yields 0, which
      // getStringArray cannot resolve.
      final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      final String outputFilename = intent.getStringExtra(EXTRA_FILENAME);
      // Saving requires the flag to be true and the filename to be non-empty. A null filename
      // passes this test, but savePlaylist then rejects it with ERROR_SAVING.
      final boolean saveAfterExpanding = (!"".equals(outputFilename) &&
        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      } else {
        expandedPlaylist = expandPlaylist(playlist,
            filesResId, titlesResId, descriptionsResId, trackTypesResId);
      }

      // Catches a cancel that arrived while the expander was building.
      if ((playlistExpander != null) && playlistExpander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, inputPlaylistId);
        return;
      }

      if (expandedPlaylist != null) {
        // The expanded playlist replaces currentPlaylist, so a later SAVE or EXPAND uses it.
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if (expandedPlaylist != null) {
          Intent expandResultIntent = new Intent();
          expandResultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
          expandResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = expandedPlaylist;
          expandResultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
          broadcastManager.sendBroadcast(expandResultIntent);
        }

        // The save moves the status to SAVING and then to SAVED or ERROR_SAVING, and sends a
        // second broadcast after PLAYLIST_EXPANDED.
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, outputFilename);
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, inputPlaylistId);
      }
    } else if (ACTION_SAVE.equals(action)) {
      setStatus(PlaylistStatus.SAVING);
      // SAVE writes the current playlist; if there is none, savePlaylist reports ERROR_SAVING.
      final Playlist playlist = currentPlaylist;
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(playlist, filename);
    } else if (ACTION_CANCEL.equals(action)) {
      // Cancellation is handled in onStartCommand.
    }
  }

  /**
   * Builds a new playlist with the source's id, title and metadata, plus tracks from four parallel
   * string arrays. It returns null if resources are unavailable.
   */
  private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId,
                                  int descriptionsResId, int trackTypesResId) {
    Resources resources = getResources();
    if (resources == null) {
      return null;
    }

    Playlist expandedPlaylist = null;
    // Stored in the field before the work starts, so a concurrent CANCEL can reach it.
    playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
    if (playlistExpander != null) {
      String[] files = resources.getStringArray(filesResId);
      String[] titles = resources.getStringArray(titlesResId);
      String[] descriptions = resources.getStringArray(descriptionsResId);
      String[] trackTypes = resources.getStringArray(trackTypesResId);
      playlistExpander.description = playlist.description;
      playlistExpander.imageUrl = playlist.imageUrl;
      playlistExpander.author = playlist.author;
      playlistExpander.genre = playlist.genre;
      expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
    }

    return expandedPlaylist;
  }

  private void savePlaylist(Playlist playlist, String filename) {
    // A null playlist or a missing or empty filename fails at once, with no file written.
    if(playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);
    // Replaces playlistStore, so onDestroy sees a save loader while the status is SAVING.
    playlistStore = new Playlist.PlaylistLoader(playlist);
    if (playlistStore == null) {
      return;
    }

    try {
      playlistStore.save(this, filename);
      // SAVED is recorded before the broadcast, so receivers that call readStatus see the final
      // state.
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    } catch (IOException ex) {
      ex.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent loadResultIntent = new Intent();
    loadResultIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    loadResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
    loadResultIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(loadResultIntent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (playlistStore != null) {
          playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null) {
          playlistExpander.cancel();
        }
        // stopSelf without a start id asks the whole service to stop, even if other intents are
        // still queued.
        stopSelf();
      }
    }

    // CANCEL is still passed on and queued, and onHandleIntent treats it as a no-op.
    return super.onStartCommand(intent, flags, startId);
  }
}
