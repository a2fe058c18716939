/*
 * Runs playlist loading, expanding and saving as queued background work, one request at a time,
 * driven by action intents and reporting results through local broadcasts. A load reads a playlist
 * file through Playlist.PlaylistLoader, checks its age and makes it the shared current playlist.
 * An expand builds a new playlist from the current one plus tracks taken from string-array
 * resources, and can chain into a save. A save writes the current playlist to a file. Each step
 * records a PlaylistStatus both in a field and in private SharedPreferences, so other components
 * can poll it through the static status queries, while a cancel request is acted on in
 * onStartCommand before queued work runs.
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

/**
 * As an IntentService, onHandleIntent runs on one worker thread, so load, expand and save requests
 * never overlap, while onStartCommand and onDestroy run on the main thread; the loader, expander,
 * status and cancel flag are volatile because the main thread touches them while work runs.
 */
public class Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager extends IntentService {
  /**
   * Every action and broadcast name is built from this prefix, which getActionPrefix also returns.
   */
  public static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578879077_f30ed303b2_7213034360.PlaylistManager.";
  
  public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  
  /**
   * Broadcasts go out through LocalBroadcastManager, so only receivers registered in this process
   * get them.
   */
  public static final String BROADCAST_PREFIX = Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.ACTION_PREFIX + "broadcast.";
  public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
      + "PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
      + "PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX +"PLAYLIST_SAVED";
  public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

  /**
   * Extra keys shared by request intents and broadcasts; STATUS carries a PlaylistStatus name and
   * PLAYLIST_ID a playlist's id field.
   */
  static public final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
  static public final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
  static public final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
  static public final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static public final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static public final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
  /**
   * A long in milliseconds; zero or a negative value turns the staleness check off, and a load
   * intent without it uses 24 hours (86,400,000).
   */
  static public final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static public final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  static public final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
  
  private LocalBroadcastManager                  broadcastManager;
  
  /**
   * Static, so the loaded or expanded playlist outlives this service instance and is reachable
   * through the static getter and setter; load and expand replace it, while expand and save read
   * it.
   */
  private static Playlist currentPlaylist;
  private volatile Playlist.PlaylistLoader       playlistLoader;
  private volatile Playlist.PlaylistExpander     playlistExpander;
  /**
   * Changed only through setStatus, which also persists it; broadcastError and the NOT_LOADED
   * broadcast send its value as it is at send time.
   */
  private volatile PlaylistStatus                status             = PlaylistStatus.UNKNOWN;
  /**
   * Set by a cancel request in onStartCommand and checked by the load and expand handlers on the
   * worker thread.
   */
  private volatile boolean                       cancelled;
  
  /**
   * Builds a load request with a max age of 0, which disables the staleness check, so a readable
   * file is used however old it is.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent i = new Intent(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.ACTION_LOAD, null,
        context,
        Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.class);
    i.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_FILENAME, filename);
    i.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
        0L);
    return i;
  } // createLoadIntent

  public Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager() {
    // IntentService uses this name for its worker thread.
    super("Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager");
  } // constructor

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  } // getActionPrefix
  
  /**
   * Keeps the in-memory status and the persisted copy in step; every status change in this class
   * goes through here.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    this.storeStatus("STATUS", status);
  }

  private void storeStatus(String id, PlaylistStatus status) {
    
    SharedPreferences sp = this.getSharedPreferences(
        "com.jalretor.del.ecuador.Shoutcastradio_1578879077_f30ed303b2_7213034360.PlaylistManager", 
        Context.MODE_PRIVATE);
    if(sp != null) {
      // commit, unlike apply, returns only after the write finishes, so a readStatus call made
      // right after sees the new value.
      SharedPreferences.Editor ed = sp.edit();
      if(ed != null) {
        ed.putString(id, status.name());
        ed.commit();
      } // if
    } // if
    
  } // storeStatus

  /**
   * Reads the status persisted by storeStatus under the same file and "STATUS" key; when nothing
   * has been stored yet the answer is UNKNOWN.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sp = context.getSharedPreferences
        ("com.jalretor.del.ecuador.Shoutcastradio_1578879077_f30ed303b2_7213034360.PlaylistManager", 
         Context.MODE_PRIVATE);
    if(sp != null) {
      if (sp.contains("STATUS")) {
        status = PlaylistStatus
            .valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      } // if
    } // if
    return status;
  } // readStatus

  /**
   * The three queries differ only in which persisted statuses count as true.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  } // isLoadingOrExpanding

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  } // isExpanding

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  } // isSavingOrExpanding

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  } // getCurrentPlaylist
  
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  } // setCurrentPlaylist

  @Override
  public void onCreate() {
    super.onCreate();
    // Obtain a BroadcastManager for telling the playlist loader status.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  } // onCreate

  // The system calls onDestroy() when it no longer uses the service and
  // the service is shutting down
  @Override
  public void onDestroy() {
    // While a save runs, the loader is not marked cancelled, so the file write is left to finish;
    // otherwise a loader still loading or saving is marked CANCELLED.
    if(this.status != PlaylistStatus.SAVING) {
      if (this.playlistLoader != null) {
        if (this.playlistLoader.isLoading() || this.playlistLoader.isSaving()) {
          this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;// Tell the  thread doing the work
          // it has been cancelled.
        } // if
      } // if
    }
    // The expander is cancelled whenever it is pending or running, regardless of status.
    if(this.playlistExpander != null) {
      if(this.playlistExpander.isPending() || this.playlistExpander.isRunning()) {
        this.playlistExpander.cancel();
      }
    } // if
    super.onDestroy();
  } // onDestroy
  
  // Broadcasts the current status after a failure or cancellation.
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status is read at send time, so callers must set CANCELLED_... or ERROR_... before
    // calling this.
    intent.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_STATUS, status
        .name());
    // Each identifier is added only when known: load and save errors pass a filename, expand
    // errors a playlist id.
    if(filename != null) {
      intent.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_FILENAME, filename);
    } // if
    if(playlistId != null) {
      intent.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_PLAYLIST_ID,
          playlistId);
    } // if
    this.broadcastManager.sendBroadcast(intent);
  } // broadcastError

  // Broadcasts information after a playlist has been saved.
  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_FILENAME,
        filename);
    this.broadcastManager.sendBroadcast(intent);
  } // broadcastPlaylistSaved

  /**
   * Returns null when the load is cancelled, fails, is stale, or the file is missing or
   * unreadable. A cancelled load leaves the status unchanged; a failed one sets ERROR_LOADING.
   * Example: with a max age of 86,400,000 ms (24 h) and a file saved 25 h ago, age is 90,000,000
   * ms, so the status is STALE.
   */
  private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
    Playlist playlist = null;
    // Stored in a field so onStartCommand and onDestroy can mark this load cancelled from the main
    // thread.
    this.playlistLoader = new Playlist.PlaylistLoader();
    if (this.playlistLoader != null) {
      try {
        // Captured before the read, so the time spent loading does not count towards the file's
        // age.
        long now = System.currentTimeMillis();
        this.playlistLoader.load(this, filename);
        if (this.playlistLoader.isCancelled() || this.playlistLoader.hasFailed()) {
          // Cancelled or failed: no playlist.
          if (this.playlistLoader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          } // if
        } else {
          // Determine whether the playlist file is stale.
          long age = now - this.playlistLoader.timestamp;
          // Example: a max age of 0, as sent by createLoadIntent, skips the check; with a max age
          // of 3,600,000 and a timestamp 1,000 ms in the future, age is -1,000 and the file is
          // still treated as STALE.
          if (maxAgeInMilliseconds > 0
              && (age < 0 || age > maxAgeInMilliseconds)) {
            setStatus(PlaylistStatus.STALE);
          } else {

            // Only a load that was neither cancelled nor failed and is not stale yields a
            // playlist.
            playlist = this.playlistLoader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } // else

        } // else
      } catch (FileNotFoundException fnfe) {
        // A missing file gets its own status, so NOT_LOADED receivers can tell it apart from read
        // errors.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    } // if
    return playlist;
  } // loadPlaylist

  /**
   * Saves only with a non-null playlist and a non-empty filename; otherwise, or when the writer
   * throws IOException, it ends in ERROR_SAVING and an error broadcast carrying the filename; on
   * success it ends in SAVED and a PLAYLIST_SAVED broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    boolean error = false;
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // The loader wraps the playlist to write and is kept in the field so a cancel can reach it.
      this.playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (this.playlistLoader != null) {
        try {
          this.playlistLoader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        } catch (IOException e) {
          error = true;
          e.printStackTrace();
        }
      } // if
    } // if
    else {
      error = true;
    }
    if (error) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } // if
  } // savePlaylist

  @Override
  protected void onHandleIntent(Intent workIntent) {
    // Each branch first sets an in-progress status, so the static queries report it while work
    // runs, and then finishes with a final status and a broadcast; a null intent does nothing.
    if(workIntent != null) {
    final String action = workIntent.getAction();
    
    if (Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.ACTION_LOAD.equals(action)) {
      setStatus(PlaylistStatus.LOADING);
      final String filename = workIntent.getStringExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_FILENAME);
      // Without the extra, a load uses a 24-hour max age.
      final long maxAge = workIntent.getLongExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
      if(filename!= null && !"".equals(filename)) {
        Playlist playlist = this.loadPlaylist(filename, maxAge);
        // The load counts as cancelled if the service was cancelled, or if the active loader, or
        // an expander left from an earlier expand, is marked cancelled; CANCELLED_LOADING is then
        // reported instead of any result.
        if (this.cancelled == false && (this.playlistLoader == null || !this.playlistLoader.isCancelled()) && (this.playlistExpander == null || !this.playlistExpander.isCancelled())) { 
          if(playlist != null) {
            if(playlist != null) { // The playlist has been successfully loaded.
              Intent intent = new Intent();
              intent.setAction(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
              intent.addCategory(Intent.CATEGORY_DEFAULT);
              // AudioService is handed the playlist first, then it becomes the shared current
              // playlist, and then receivers learn of it with its filename and id.
              com.jalretor.del.ecuador.AudioService.onPlaylistLoaded(playlist);
              this.setCurrentPlaylist(playlist);
              intent.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_FILENAME,
                  filename);
              intent.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_PLAYLIST_ID,
                  playlist.id);
              this.broadcastManager.sendBroadcast(intent);
            } // if  
          } // if
          else {
          // The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
          Intent intent = new Intent();
          intent.setAction(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_STATUS,
              status.name());
          intent.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_FILENAME,
              filename);
          this.broadcastManager.sendBroadcast(intent);
          } // else
        } // if
        else {
          this.setStatus(PlaylistStatus.CANCELLED_LOADING);
          this.broadcastError(filename, null);
        } // else
      } // if
      else {
        // A missing or empty filename fails at once, without creating a loader.
        this.setStatus(PlaylistStatus.ERROR_LOADING);
        this.broadcastError(filename, null);
      } // else
    } // if
    else if (Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      String filename = "";
      String playlistId = null;
      Playlist playlist = null;
      // Expanding always builds on the current playlist; without one, the request ends in
      // ERROR_EXPANDING with no identifiers (see the final else).
      final Playlist currentPlaylist = this.getCurrentPlaylist();
      if(currentPlaylist != null) {
        playlistId = currentPlaylist.id;
        Resources resources;
        boolean doSave;
        // Each resource id defaults to 0 when the extra is absent.
        final int filesResId         = workIntent.getIntExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_FILES_RES_ID, 0);
        final int titlesResId        = workIntent.getIntExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
        final int descriptionsResId  = workIntent.getIntExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId    = workIntent.getIntExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
        filename                = workIntent.getStringExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_FILENAME);
        // A save follows only when the extra asks for it and the filename is not empty.
        doSave           = !"".equals(filename) && workIntent
            .getBooleanExtra(
                Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                false);
        // A cancel that arrives before the build starts ends the request here with
        // CANCELLED_EXPANDING.
        if(this.cancelled) {
          this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          this.broadcastError(null, currentPlaylist.id);
          return;
        } // if
        else if(currentPlaylist != null) {
          resources = this.getResources();
          if(resources != null) {
            // The new expander takes the current playlist's id and title, and then its position,
            // last track and both prefixes, so the built playlist carries these values over from
            // the one it replaces.
            this.playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
            if(this.playlistExpander != null) {
            final String[] files        = resources.getStringArray(filesResId);
            final String[] titles       = resources.getStringArray(titlesResId);
            final String[] descriptions = resources.getStringArray(descriptionsResId);
            final String[] trackTypes   = resources.getStringArray(trackTypesResId);
            this.playlistExpander.position = currentPlaylist.position;
            this.playlistExpander.lastTrack = currentPlaylist.lastTrack;
            this.playlistExpander.idPrefix = currentPlaylist.idPrefix;
            this.playlistExpander.namePrefix = currentPlaylist.namePrefix;
            // The four arrays come from the resource ids given in the request.
            playlist = this.playlistExpander
                .addTracks(files, titles, descriptions, trackTypes).build();
            } // if
          } // if
        } // else
        // Checked after the build, so a cancel that arrived during the build takes precedence over
        // the result.
        if ((this.playlistExpander != null) && this.playlistExpander.isCancelled()) {
         this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
         this.broadcastError(null, playlistId);
        } // if
        else if(playlist != null) {
          // Order: status EXPANDED, AudioService gets the playlist, it becomes current with a
          // broadcast carrying only its id, then the optional save, whose SAVED or ERROR_SAVING
          // status replaces EXPANDED.
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService gets the expanded playlist. It becomes current only below.
          com.jalretor.del.ecuador.AudioService.onPlaylistExpanded(playlist);
          // Tell everyone that the playlist has been successfully expanded.
          if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            this.setCurrentPlaylist(playlist);
            intent.putExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_PLAYLIST_ID,
                playlist.id);
            this.broadcastManager.sendBroadcast(intent);
          } // if
          if(doSave) {
            this.savePlaylist(playlist, filename);
          } // if
        } // if
        else {
          // Reached when resources were unavailable or no playlist was built.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, playlistId);
        } // else
      } // if
      else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        this.broadcastError(null, null);
      } // else
    } // if
    else if (Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.ACTION_SAVE.equals(action)) {
      // Saves whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      Playlist playlist = this.getCurrentPlaylist();
      final String filename = workIntent.getStringExtra(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.EXTRA_FILENAME);
      this.savePlaylist(playlist, filename);
    }
    else if(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.ACTION_CANCEL.equals(action)) {
      // Cancellation is handled in onStartCommand.
    } // else if
    } // if
  } // onHandleIntent

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if(intent != null) {
      final String action = intent.getAction();
      if(Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager.ACTION_CANCEL.equals(action)) {
        this.cancelled = true;
        if(this.playlistLoader != null) {
          // Flags the loader and expander held right now, so a load or expand in progress sees the
          // cancel; then the service asks to stop.
          this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        } // if
        if(this.playlistExpander != null) {
          this.playlistExpander.cancel();
        } // if
        this.stopSelf();
      } // if
    } // if
    return super.onStartCommand(intent, flags, startId);
  } // onStartCommand
} // Shoutcastradio_1578879077_f30ed303b2_7213034360_PlaylistManager
