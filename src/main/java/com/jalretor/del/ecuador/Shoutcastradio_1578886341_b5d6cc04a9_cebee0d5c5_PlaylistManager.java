/*
 * Loads, expands and saves the shared playlist on the IntentService worker thread and reports each
 * outcome through local broadcasts. The intent's action chooses load, expand, save or cancel, and
 * createLoadIntent builds the load intent. Each step records a PlaylistStatus in a volatile field
 * and in shared preferences, so other components can poll it through readStatus and the is...
 * helpers. The static currentPlaylist is the shared state: broadcastLoaded and broadcastExpanded
 * set it, expand reads it as its source and save writes it out, so a load or setCurrentPlaylist
 * must come before expand or save, or they report ERROR_EXPANDING or ERROR_SAVING. Cancel is
 * caught in onStartCommand on the main thread and sets fields that the worker thread checks.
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

public class Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5_PlaylistManager extends IntentService {

  /**
   * These action strings choose the branch in onHandleIntent, and ACTION_CANCEL is also checked in
   * onStartCommand so it can reach a job that is already running.
   */
  private static final String ACTION_LOAD = "com.jalretor.del.ecuador." +
      "Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5." +
      "PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.jalretor.del.ecuador." +
      "Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5." +
      "PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.jalretor.del.ecuador." +
      "Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5." +
      "PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.jalretor.del.ecuador." +
      "Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5." +
      "PlaylistManager.action.CANCEL";
  private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
  /**
   * Broadcast actions sent through LocalBroadcastManager, so only receivers in this process get
   * them; the error and not-loaded broadcasts carry the status name in EXTRA_STATUS.
   */
  private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador." +
      "Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5." +
      "PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador." +
      "Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5." +
      "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador." +
      "Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5." +
      "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador." +
      "Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5." +
      "PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador." +
      "Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5." +
      "PlaylistManager.broadcast.ERROR";
  /**
   * Name of the shared preferences file that holds the persisted status under PREF_STATUS;
   * getPrefix returns it with a trailing dot.
   */
  private static final String PREF_KEY = "com.jalretor.del.ecuador." +
      "Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";
  /**
   * Written on the main thread in onStartCommand and read on the worker thread in onHandleIntent,
   * which is why it is volatile.
   */
  private volatile boolean cancelled;
  /**
   * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast send
   * this field, so the status must be set before those broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Kept in fields so onStartCommand and onDestroy can cancel the loader or expander that is
   * running.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcaster;
  /**
   * Static, so it outlives each service instance; it is read and written from the worker thread
   * and from the static accessors without locking.
   */
  private static Playlist currentPlaylist;

  public Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5_PlaylistManager() {
    super("Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5_PlaylistManager");
  }

  static Playlist getCurrentPlaylist() {
	  return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
	  currentPlaylist = playlist;
  }

  /**
   * When the extra is missing, onHandleIntent uses a default of one day (86400000 ms), so this
   * intent overrides that default.
   */
  static Intent createLoadIntent(Context context, String filename) {
	Intent loadPlaylistIntent = new Intent(
		Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5_PlaylistManager.ACTION_LOAD,
		null, // uri
		context,
		Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5_PlaylistManager.class);
	loadPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
	// a max age of 0 loads the playlist regardless of its age
	loadPlaylistIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	return loadPlaylistIntent;
  }

  /**
   * Returns null when the read is cancelled, fails, finds no file or finds a stale playlist. A
   * cancel leaves the status at LOADING; a loader error sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        long startTime  = System.currentTimeMillis(),
             age;
        boolean isStale = false;
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          // Age is measured against the start of the load. Example: a timestamp 5000 ms before
          // startTime with maxAge 86400000 gives age 5000, which is fresh; a timestamp after
          // startTime gives a negative age, which counts as stale.
          age = startTime - loader.timestamp;
          isStale = (age < 0) || (age > maxAgeMillisecs);
          // With maxAge 0, isStale is true for any positive age, but the maxAge > 0 guard sends
          // that case to the else branch, so the playlist is returned anyway.
          if ((maxAgeMillisecs > 0) && isStale) {
            // playlist not loaded because it is stale
            setStatus(PlaylistStatus.STALE);
          }
          else {
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Needs a non-null playlist and a non-empty filename, otherwise it reports ERROR_SAVING. Each
   * path ends with exactly one broadcast: saved or error.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    boolean isSaved = false;
    if (playlist != null && filename != null && !"".equals(filename)) {
      // save playlist to file
      setStatus(PlaylistStatus.SAVING);
      // The loader field is replaced by the saving loader, so onDestroy sees it; onDestroy leaves
      // it alone while status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try {
        loader.save(this, filename);
        isSaved = true;
      }
      catch (IOException e) {
        e.printStackTrace();
      }

      if (isSaved) {
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
      }
      else {
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
    else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Updates the in-memory field and the persisted copy together, so readStatus in other components
   * matches this instance.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(PREF_STATUS, status);
  }

  private void saveStatus(String name, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREF_KEY, 0);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(name, status.name());
        // commit writes synchronously, so the new status is in preferences before setStatus
        // returns.
        editor.commit();
      }
    }
  }

  /**
   * Sends the current status field rather than a passed value, so callers set the status first.
   * Expand errors pass the playlist id; load and save errors pass the filename.
   */
  private void broadcastError(String filename, String id) {
    Intent i = new Intent();
    i.setAction(BROADCAST_ERROR);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      i.putExtra(EXTRA_FILENAME, filename);
    if (id != null)
      i.putExtra(EXTRA_PLAYLIST_ID, id);
    broadcaster.sendBroadcast(i);
  }

  /**
   * Stored values always come from status.name(), so valueOf gets a valid enum name. With no
   * stored key it returns UNKNOWN.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, 0);
    if (prefs != null && prefs.contains(PREF_STATUS)) {
      status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING|| status == PlaylistStatus.EXPANDING;
  }

  public static String getPrefix() {
    return PREF_KEY + ".";
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  /**
   * IntentService runs intents one at a time on its worker, so a queued cancel would reach
   * onHandleIntent only after the running job ends. Catching it here on the main thread flags the
   * running loader or expander right away, and stopSelf leads to onDestroy.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null)
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null)
          expander.cancel();
        stopSelf();
      }
    }
    // The cancel intent is still queued by super and later lands in the empty branch of
    // onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // load playlist from file
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra, a playlist older than one day is treated as stale.
        final long maxAgeMillisecs =
            intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);
        if (filename != null && !"".equals(filename)) {
          Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
          // A cancel seen through any of the three flags replaces whatever loadPlaylist returned
          // with CANCELLED_LOADING.
          if (!cancelled &&
              (loader == null || !loader.isCancelled()) &&
              (expander == null || !expander.isCancelled())) {
            if (playlist != null) {
              // AudioService is notified before the broadcast, and broadcastLoaded sets
              // currentPlaylist before receivers hear of the load.
              AudioService.onPlaylistLoaded(playlist);
              broadcastLoaded(playlist, filename);
            } else {
              Intent i = new Intent();
              i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries why loading failed: STALE, NOT_FOUND or ERROR_LOADING.
              i.putExtra(EXTRA_STATUS, status.name());
              i.putExtra(EXTRA_FILENAME, filename);
              broadcaster.sendBroadcast(i);
            }
          }
          else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
        else {
          // no file name given
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if (ACTION_EXPAND.equals(action)) {
        // expand the list of items loaded from file
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = null,
                 originalPlaylist = currentPlaylist;
        String id = null;
        if (originalPlaylist != null) {
          id = originalPlaylist.id;
          // Resource ids of four parallel string arrays (files, titles, descriptions, track types)
          // that become the expanded track list.
          int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
              titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
              descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
              track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // An empty filename turns saving off. A null filename still turns it on, and
          // savePlaylist then reports ERROR_SAVING.
          boolean save_after_expanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          if (cancelled) {
            // cancelled expansion
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, originalPlaylist.id);
            return;
          }
          else if (originalPlaylist != null) {
            Resources res = getResources();
            if (res != null){
              expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
              if (expander != null) {
                String[] tracks = res.getStringArray(files_res_id),
                         titles = res.getStringArray(titles_res_id),
                         descriptions = res.getStringArray(descriptions_res_id),
                         types_array = res.getStringArray(track_types_res_id);
                // The expander keeps the original id and title and copies the remaining metadata,
                // so the expanded playlist only differs in its tracks.
                Playlist.PlaylistExpander playlistExpander = expander;
                playlistExpander.description = originalPlaylist.description;
                playlistExpander.creator = originalPlaylist.creator;
                playlistExpander.image = originalPlaylist.image;
                playlistExpander.date = originalPlaylist.date;
                playlist = playlistExpander.addTracks(tracks,titles,descriptions,types_array).build();
              }
            }
          }
          // A cancel during expansion takes priority over a playlist that was still built.
          if (expander != null && expander.isCancelled()) {
            // cancelled expansion
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, id);
          }
          else if (playlist != null) {
            // successful expansion
            setStatus(PlaylistStatus.EXPANDED);

            // Order: AudioService is notified first, then broadcastExpanded sets currentPlaylist
            // and broadcasts, then an optional save moves the status from EXPANDED to SAVING and
            // on to SAVED or ERROR_SAVING.
            AudioService.onPlaylistExpanded(playlist);

            broadcastExpanded(playlist);
            if (save_after_expanding) {
                savePlaylist(playlist, filename);
            }
          }
          else {
            // error during expansion
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, id);
          }
        }
        else {
          // error during expansion: can't access original playlist
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        // save list of items in playlist to file
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saves whatever currentPlaylist holds at this moment, whether from the last load, the
        // last expansion or setCurrentPlaylist.
        savePlaylist(currentPlaylist, filename);
      }
      else if (ACTION_CANCEL.equals(action)) {
        // cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * Cancels a pending or running loader unless a save is in progress, so a file write is not cut
   * off. The expander is cancelled regardless of status.
   */
  @Override
  public void onDestroy() {
    // don't cancel if saving
    if (status != PlaylistStatus.SAVING) {
      if (loader != null && (loader.isRunning() || loader.isPending()))
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isRunning() || expander.isPending()))
      expander.cancel();
    super.onDestroy();
  }

  /**
   * currentPlaylist is assigned before sending, so receivers can fetch the playlist through
   * getCurrentPlaylist when they get the id.
   */
  private void broadcastLoaded(Playlist playlist, String filename) {
    if (playlist != null) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
		i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(i);
    }
  }

  private void broadcastExpanded(Playlist playlist) {
    if (playlist != null) {
      Intent i = new Intent();
      i.setAction(BROADCAST_PLAYLIST_EXPANDED);
      i.addCategory(Intent.CATEGORY_DEFAULT);
      currentPlaylist = playlist;
      i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcaster.sendBroadcast(i);
    }
  }

  private void broadcastSaved(String filename) {
    Intent i = new Intent();
    i.setAction(BROADCAST_PLAYLIST_SAVED);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(i);
  }

}
