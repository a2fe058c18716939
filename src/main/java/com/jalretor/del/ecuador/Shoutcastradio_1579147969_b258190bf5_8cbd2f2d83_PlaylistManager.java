/*
 * Handles playlist load, expand and save requests on the IntentService worker thread, one intent
 * at a time, and reports each outcome through LocalBroadcastManager broadcasts. A load reads a
 * saved playlist file and rejects it as stale when it is older than the requested maximum age. On
 * success the playlist goes to AudioService and into the static currentPlaylist. An expand builds
 * a new playlist from currentPlaylist plus four string-array resources, replaces currentPlaylist
 * with it and can then save it. Each setStatus call is also written to SharedPreferences, so the
 * static readStatus helpers can query progress from elsewhere. Cancel intents are caught in
 * onStartCommand on the main thread, which sets flags that the worker checks between steps.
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

public class Shoutcastradio_1579147969_b258190bf5_8cbd2f2d83_PlaylistManager extends IntentService {
  /**
   * Doubles as the SharedPreferences file name in readStatus and saveStatus, so changing it makes
   * previously stored status unreadable.
   */
  private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579147969_b258190bf5_8cbd2f2d83.PlaylistManager";

  private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador" + ".PlaylistManager";

  public static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";

  public static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";

  public static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";

  public static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

  public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";

  public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";

  public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";

  public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";

  public static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";

  public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";

  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";

  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";

  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";

  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";

  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";

  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

  public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

  /**
   * Static, so it is shared with the static accessors and outlives a single service instance for
   * as long as the process lives. Load and expand replace it, and expand and save read it.
   */
  private static Playlist currentPlaylist;

  /**
   * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
   * Nothing in this class resets it, so once it is set, later expand requests to the same instance
   * take the cancelled branch.
   */
  private volatile boolean cancelled;

  /**
   * Last value passed to setStatus; it is copied into the STATUS extra of error and not-loaded
   * broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Replaced by each load and each save, so onStartCommand and onDestroy act on whichever loader
   * is current.
   */
  private volatile Playlist.PlaylistLoader fileLoader;

  private volatile Playlist.PlaylistExpander expander;

  /**
   * Assigned in onCreate; every broadcast depends on onCreate having run first.
   */
  private LocalBroadcastManager broadcaster;

  /**
   * A max age of 0 turns off the staleness test in loadPlaylist, because that test only applies
   * when maxAgeMillisecs > 0.
   */
  static Intent createLoadIntent(Context context, String playlistFilename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579147969_b258190bf5_8cbd2f2d83_PlaylistManager.class);

    intent.putExtra(EXTRA_FILENAME, playlistFilename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Yields UNKNOWN when nothing has been stored. Stored strings come only from status.name() in
   * saveStatus, so valueOf maps them back; renaming an enum constant would break that mapping for
   * values already stored.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = contextWrapper.getSharedPreferences(ACTION_PREFIX, 0);

    if ((prefs != null) && (prefs.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return result;
  }

  /**
   * The trailing dot makes the result a prefix of every ACTION_ and BROADCAST_ constant above.
   */
  public static String getActionPrefix() {
    return ACTION_PREFIX + ".";
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  public Shoutcastradio_1579147969_b258190bf5_8cbd2f2d83_PlaylistManager() {
    super("Shoutcastradio_1579147969_b258190bf5_8cbd2f2d83_PlaylistManager");
  }

  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {
        // LOADING is stored before the filename is validated, so isLoadingOrExpanding reports true
        // from the start of the request.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The 24-hour default (86400000 ms) applies only when the extra is absent;
        // createLoadIntent sets it to 0.
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

        // A null or empty name fails straight away; broadcastError then omits the filename extra
        // when it is null.
        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

        // A cancel can arrive while loadPlaylist runs, so this check is made afterwards and wins
        // over a loaded playlist, leaving currentPlaylist unchanged. When the loader was cancelled
        // without failing, loadPlaylist sets no status, and CANCELLED_LOADING is set here.
        if ((cancelled) || ((this.fileLoader != null) && (this.fileLoader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        if (playlist != null) {
          if (playlist != null) {
            Intent bi = new Intent();
            bi.setAction(BROADCAST_PLAYLIST_LOADED);
            bi.addCategory("android.intent.category.DEFAULT");
            // currentPlaylist is updated before AudioService is told and before the broadcast, so
            // anything reacting to either sees the new playlist through getCurrentPlaylist.
            currentPlaylist = playlist;
            AudioService.onPlaylistLoaded(playlist);
            bi.putExtra(EXTRA_FILENAME, filename);
            bi.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcaster.sendBroadcast(bi);
          }

        }
        else
        {
          // Null from loadPlaylist covers stale, missing and unreadable files alike; receivers
          // tell them apart by EXTRA_STATUS.
          Intent bi = new Intent();
          bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          bi.addCategory("android.intent.category.DEFAULT");
          // Carries whatever loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
          bi.putExtra(EXTRA_STATUS, this.status.name());
          bi.putExtra(EXTRA_FILENAME, filename);
          this.broadcaster.sendBroadcast(bi);
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist original = currentPlaylist;
        Playlist expandedPlaylist = null;

        if (original != null) {
          String plid = original.id;

          // Each ID defaults to 0 and is passed unchecked to getStringArray, so all four extras
          // must name string-array resources.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this test because "".equals(null) is false; savePlaylist then
          // rejects it with ERROR_SAVING.
          boolean shouldSave = (!"".equals(playlistFilename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

          if (!this.cancelled)
          {
            if (original != null) {
              Resources resources = getResources();

              if (resources != null) {
                // The new playlist keeps the original's id and title and copies its description,
                // author, category and artwork URL below; its tracks come from the four resource
                // arrays.
                this.expander = new Playlist.PlaylistExpander(original.id, original.title);

                if (this.expander != null) {
                  String[] files = resources.getStringArray(filesResId);
                  String[] titles = resources.getStringArray(titlesResId);
                  String[] descriptions = resources.getStringArray(descriptionsResId);
                  String[] trackTypes = resources.getStringArray(trackTypesResId);
                  this.expander.description = original.description;
                  this.expander.author = original.author;
                  this.expander.category = original.category;
                  this.expander.artworkUrl = original.artworkUrl;
                  expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                }

              }

            }

          }
          else {
            // Cancelled before building started: the error broadcast carries the original playlist
            // id but no filename.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, original.id);
            return;
          }

          // Catches a cancel delivered through onStartCommand while addTracks or build was
          // running.
          if ((this.expander != null) && (this.expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, plid);

            return;
          }

          // On success AudioService is told first, then currentPlaylist is replaced and EXPANDED
          // is broadcast. Only after that does the optional save run, so its SAVED or error
          // broadcast follows the expanded one.
          if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // Receives the expanded playlist.
            AudioService.onPlaylistExpanded(expandedPlaylist);

            if (expandedPlaylist != null) {
              Intent bi = new Intent();
              bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
              bi.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expandedPlaylist;
              bi.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              this.broadcaster.sendBroadcast(bi);
            }

            if (shouldSave)
              savePlaylist(expandedPlaylist, playlistFilename);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, plid);
          }

        }
        else
        {
          // Reached when no playlist has been loaded or set, so the error names neither file nor
          // playlist.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // Saves whatever currentPlaylist holds; a null playlist or a missing filename ends in
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);
      }
      else {
        // Cancellation itself is handled in onStartCommand.
        ACTION_CANCEL.equals(action);
      }
    }
  }

  /**
   * Null until a load, an expand or setCurrentPlaylist supplies a playlist.
   */
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Reads the stored status rather than the instance field, so it answers even when no service
   * instance is running.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  public void onCreate() {
    super.onCreate();
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Runs on the main thread before the intent is queued, so a cancel takes effect during the
   * current request instead of waiting behind it. The cancel intent is still handed to super and
   * later reaches onHandleIntent, where it does nothing.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && 
      (ACTION_CANCEL.equals(intent.getAction()))) {
      this.cancelled = true;

      if (this.fileLoader != null) {
        // The worker sees this through isCancelled after load returns.
        this.fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if (this.expander != null) {
        this.expander.cancel();
      }

      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }

  public void onDestroy()
  {
    // A loader used for saving is left alone while status is SAVING, so a save in progress is not
    // cut off by destruction.
    if ((this.status != PlaylistStatus.SAVING) && (this.fileLoader != null) && ((this.fileLoader.isRunning()) || (this.fileLoader.isPending()))) {
      this.fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Returns the playlist only when the file loads, has not failed or been cancelled, and is fresh
   * enough. Every other path returns null, after setting STALE, NOT_FOUND or ERROR_LOADING, or
   * setting nothing when the loader was cancelled.
   */
  private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
    Playlist playlist = null;
    this.fileLoader = new Playlist.PlaylistLoader();

    if (this.fileLoader != null)
      try {
        // Taken before load, so time spent reading the file does not count toward the playlist's
        // age.
        long now = System.currentTimeMillis();
        this.fileLoader.load(this, playlistFilename);

        if ((this.fileLoader.isCancelled()) || (this.fileLoader.hasFailed()))
        {
          if (this.fileLoader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          return null;
        }

        long ageMillisecs = now - this.fileLoader.timestamp;

        // Example: maxAgeMillisecs 86400000 and a timestamp 90000000 ms before now gives age
        // 90000000 > 86400000, so the result is STALE and null. A timestamp in the future gives a
        // negative age and is also treated as stale.
        if ((maxAgeMillisecs > 0L) && ((ageMillisecs < 0L) || (ageMillisecs > maxAgeMillisecs))) {
          setStatus(PlaylistStatus.STALE);
        } else {
          playlist = this.fileLoader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }

    return playlist;
  }

  private void savePlaylist(Playlist playlist, String playlistFilename)
  {
    if ((playlist == null) || (playlistFilename == null) || ("".equals(playlistFilename))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(playlistFilename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);
    // Replacing fileLoader means onDestroy finds this saving loader together with status SAVING
    // and leaves it running.
    this.fileLoader = new Playlist.PlaylistLoader(playlist);

    if (this.fileLoader == null) {
      return;
    }
    try
    {
      this.fileLoader.save(this, playlistFilename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(playlistFilename);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(playlistFilename, null);
    }
  }

  /**
   * commit writes synchronously, so a readStatus call right after setStatus returns sees the new
   * value.
   */
  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX, 0);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus("STATUS", status);
  }

  /**
   * Callers call setStatus first, because the STATUS extra is taken from the current field value.
   * Null filename or id is left out of the intent instead of being sent as an extra.
   */
  private void broadcastError(String filename, String playlistID) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory("android.intent.category.DEFAULT");
    broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());

    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }

    if (playlistID != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
    }

    this.broadcaster.sendBroadcast(broadcastIntent);
  }

  private void broadcastPlaylistSaved(String playlistFilename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra(EXTRA_FILENAME, playlistFilename);
    this.broadcaster.sendBroadcast(intent);
  }
}
