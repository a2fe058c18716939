/*
 * Runs playlist work requests one at a time on the IntentService worker thread: LOAD reads a saved
 * playlist, EXPAND builds a larger playlist from the current one plus string-array resources, and
 * SAVE writes the current playlist to a file. The current playlist lives in a static field shared
 * across requests, so EXPAND and SAVE only work after a LOAD or a prior EXPAND has set it. Each
 * status change is kept in a field and also committed to SharedPreferences, so the static
 * isLoading/isSaving helpers can read it from other components. Results go out as local broadcasts
 * whose actions are the action prefix plus "broadcast." plus an event name. CANCEL is caught in
 * onStartCommand on the main thread and sets flags that the worker checks.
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

public class Shoutcastradio_1579150141_75c230b73b_75446c0310_PlaylistManager extends IntentService {
  /**
   * Static, so it outlives a single service instance within the process; set after a successful
   * load or expand and read by EXPAND and SAVE.
   */
  private static Playlist sharedPlaylist;
  /**
   * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a CANCEL in onStartCommand and never reset, so every later LOAD or EXPAND on this
   * instance ends as cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcaster;
  /**
   * Holds the current load or save operation so the main thread can mark it cancelled; replaced on
   * every load and save.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;

  public Shoutcastradio_1579150141_75c230b73b_75446c0310_PlaylistManager() {
    super("Shoutcastradio_1579150141_75c230b73b_75446c0310_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
   * gets 86400000 ms in onHandleIntent instead.
   */
  static Intent newLoadIntent(Context context, String filename) {
    Intent loadIntent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579150141_75c230b73b_75446c0310.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1579150141_75c230b73b_75446c0310_PlaylistManager.class);
    loadIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
    loadIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return loadIntent;
  }

  /**
   * Returns null when the file is missing, stale, cancelled, failed or unreadable. Only the
   * cancelled case leaves the status at LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    boolean tooOld = false;
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null) {
      try {
        // The time is taken before loading, so age is measured from the start of the request, e.g.
        // maxAge 1000 and a timestamp 1500 ms earlier give age 1500 and STALE.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed())) {
          long age = (now - this.loader.timestamp);
          // A max age of zero or less accepts any saved playlist
          tooOld = (maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis));
          if (tooOld) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = this.loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (this.loader.hasFailed()) {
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
   * Reads the status mirrored by putStatus; an absent key gives UNKNOWN, and a stored name that is
   * not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences sp = wrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579150141_75c230b73b_75446c0310.PlaylistManager", 0);
    if ((sp != null) && (sp.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }

  /**
   * Receivers must match broadcast actions built as this prefix plus "broadcast." plus the event
   * name.
   */
  public static String getActionPrefix() {
    return "com.jalretor.del.ecuador.Shoutcastradio_1579150141_75c230b73b_75446c0310.PlaylistManager.";
  }

  static void setSharedPlaylist(Playlist pl) {
    sharedPlaylist = pl;
  }

  /**
   * A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast
   * without touching the loader. Otherwise the loader field is replaced by a saving loader, and
   * onDestroy leaves it alone while the status is SAVING.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist == null) || (filename == null) || ("".equals(filename))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) return;
      try {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendPlaylistSaved(filename);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
      }
    }
  }

  /**
   * Callers set the status before broadcasting, because sendError and the not-loaded broadcast
   * read it from the field.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    putStatus("STATUS", status);
  }

  private void sendPlaylistSaved(String filename) {
    Intent notifyIntent = new Intent();
    notifyIntent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_SAVED");
    notifyIntent.addCategory("android.intent.category.DEFAULT");
    notifyIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
    this.broadcaster.sendBroadcast(notifyIntent);
  }

  /**
   * commit writes synchronously, so a readStatus in another component sees the new value once this
   * returns; the preference name must match the one in readStatus.
   */
  private void putStatus(String key, PlaylistStatus status) {
    SharedPreferences sp = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579150141_75c230b73b_75446c0310.PlaylistManager", 0);
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * The status extra is the current field value, so the failing status must be set before this is
   * called; filename and id extras are left out when null.
   */
  private void sendError(String filename, String playlistId) {
    Intent errorIntent = new Intent();
    errorIntent.setAction(getActionPrefix() + "broadcast." + "ERROR");
    errorIntent.addCategory("android.intent.category.DEFAULT");
    errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcaster.sendBroadcast(errorIntent);
  }

  static Playlist getSharedPlaylist() {
    return sharedPlaylist;
  }

  static boolean isExpanding(ContextWrapper wrapper) {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as loading, and in isSaving also as saving, since an expansion can be
   * followed by a save.
   */
  static boolean isLoading(ContextWrapper wrapper) {
    PlaylistStatus status = readStatus(wrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper wrapper) {
    PlaylistStatus status = readStatus(wrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Created here because onCreate runs before any onHandleIntent call, and every send path uses
    // it.
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A loader is not marked cancelled while saving, so a save under way is allowed to finish; an
    // expander is cancelled in any status.
    if (this.status != PlaylistStatus.SAVING) {
      if ((this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      } 
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent workIntent) {
    if (workIntent != null) {
      String action = workIntent.getAction();
      String playlistFilename;
      // LOAD flow: validate the filename, load, then report loaded, not loaded or cancelled.
      if ("com.jalretor.del.ecuador.Shoutcastradio_1579150141_75c230b73b_75446c0310.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        playlistFilename = workIntent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
        // Default max age used when the intent carries no value; newLoadIntent always sends 0.
        long maxAgeMillis = workIntent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((playlistFilename == null) || ("".equals(playlistFilename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendError(playlistFilename, null);
        } else {
          Playlist pl = loadPlaylist(playlistFilename, maxAgeMillis);

          // Any of the three cancel signals wins, so a playlist that did load is dropped and
          // CANCELLED_LOADING is reported instead.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled()))) {
            if (pl != null) {
              if (pl != null) {
                Intent notifyIntent = new Intent();
                notifyIntent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_LOADED");
                notifyIntent.addCategory("android.intent.category.DEFAULT");
                // AudioService hears about the playlist here, before it is stored and
                // broadcast.
                AudioService.onPlaylistLoaded(pl);
                // Stored before the broadcast so receivers that call getSharedPlaylist get the new
                // playlist.
                setSharedPlaylist(pl);
                notifyIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistFilename);
                notifyIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", pl.id);
                this.broadcaster.sendBroadcast(notifyIntent);
              }
            } else {
              Intent notifyIntent = new Intent();
              notifyIntent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_NOT_LOADED");
              notifyIntent.addCategory("android.intent.category.DEFAULT");
              // The status here is STALE, NOT_FOUND or ERROR_LOADING.
              notifyIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS",  this.status.name());
              notifyIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", playlistFilename);
              this.broadcaster.sendBroadcast(notifyIntent);
            }
          } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendError(playlistFilename, null);
          }
        }
      } else {
        String filename;
        if ("com.jalretor.del.ecuador.Shoutcastradio_1579150141_75c230b73b_75446c0310.PlaylistManager.action.EXPAND".equals(action)) {
          setStatus(PlaylistStatus.EXPANDING);
          // EXPAND works on the playlist left by an earlier LOAD or EXPAND; with none, it reports
          // ERROR_EXPANDING with no id.
          Playlist origPlaylist = getSharedPlaylist();
          if (origPlaylist != null) {
            String origPlaylistId = origPlaylist.id;
            Playlist expandedPlaylist = null;

            // Missing resource-ID extras default to 0.
            int locationsArrayId = workIntent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesArrayId = workIntent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsArrayId = workIntent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesArrayId = workIntent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            filename = workIntent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            // An empty filename turns saving off; a null filename still allows it, and
            // savePlaylist then reports ERROR_SAVING after the expansion succeeds.
            boolean saveAfterExpanding = ("".equals(filename)) ? false : workIntent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            // Checked before any resources are read, so a CANCEL that arrived earlier skips the
            // whole expansion.
            if (this.cancelled) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              sendError(null, origPlaylist.id);
              return;
            } else if (origPlaylist != null) {
              Resources res = getResources();
              if (res != null) {
                this.expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.title);
                if (this.expander != null) {
                  String[] trackLocations = res.getStringArray(locationsArrayId);
                  String[] trackTitles = res.getStringArray(titlesArrayId);
                  String[] trackDescriptions = res.getStringArray(descriptionsArrayId);
                  String[] trackTypes = res.getStringArray(trackTypesArrayId);
                  // The expander is built from id and title only, so the other metadata is copied
                  // over from the original.
                  this.expander.creator = origPlaylist.creator;
                  this.expander.info = origPlaylist.info;
                  this.expander.annotation = origPlaylist.annotation;
                  this.expander.image = origPlaylist.image;
                  expandedPlaylist = this.expander.addTracks(trackLocations, trackTitles, trackDescriptions, trackTypes).build();
                }
              } else {
                expandedPlaylist = null;
              }
            }
            // Cancellation during addTracks/build is checked first, so a cancelled expansion never
            // replaces the shared playlist.
            if ((this.expander != null) && (this.expander.isCancelled())) {
              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
              sendError(null, origPlaylistId);
            } else if (expandedPlaylist != null) {
              // AudioService is told before the shared playlist is replaced and the broadcast is
              // sent; with saving on, the status then moves to SAVING and SAVED or ERROR_SAVING.
              setStatus(PlaylistStatus.EXPANDED);
              AudioService.onPlaylistExpanded(expandedPlaylist);
              if (expandedPlaylist != null) {
                Intent notifyIntent = new Intent();
                notifyIntent.setAction(getActionPrefix() + "broadcast." + "PLAYLIST_EXPANDED");
                notifyIntent.addCategory("android.intent.category.DEFAULT");
                setSharedPlaylist(expandedPlaylist);
                notifyIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                this.broadcaster.sendBroadcast(notifyIntent);
              }
              if (saveAfterExpanding)
                savePlaylist(expandedPlaylist, filename);
            }
            else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              sendError(null, origPlaylistId);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendError(null, null);
          }
        }
        else if ("com.jalretor.del.ecuador.Shoutcastradio_1579150141_75c230b73b_75446c0310.PlaylistManager.action.SAVE".equals(action)) {
          // Saves whatever playlist is shared; if none was loaded, savePlaylist reports
          // ERROR_SAVING.
          setStatus(PlaylistStatus.SAVING);

          savePlaylist(getSharedPlaylist(), workIntent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
        }
        else if ("com.jalretor.del.ecuador.Shoutcastradio_1579150141_75c230b73b_75446c0310.PlaylistManager.action.CANCEL".equals(action)) {
          // Cancellation is handled in onStartCommand
        }
      }
    }
  }

  @Override
  public int onStartCommand(Intent workIntent, int flags, int startId)
  {
    if ((workIntent != null) && ("com.jalretor.del.ecuador.Shoutcastradio_1579150141_75c230b73b_75446c0310.PlaylistManager.action.CANCEL".equals(workIntent.getAction()))) {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(workIntent, flags, startId);
  }
}
