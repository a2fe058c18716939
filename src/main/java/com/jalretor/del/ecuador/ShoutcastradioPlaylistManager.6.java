/*
 * Background service that loads, expands and saves one shared playlist and reports each outcome as
 * a local broadcast. IntentService handles the work intents one at a time on its worker thread in
 * onHandleIntent. A cancel intent is also caught in onStartCommand on the main thread, where it
 * sets the volatile flag and cancels the current loader or expander. Load and expand replace the
 * static currentPlaylist and notify AudioService, and save writes a playlist to a file. Each step
 * stores a PlaylistStatus in a field and in private shared preferences, which the static status
 * checks read.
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

public class ShoutcastradioPlaylistManager extends IntentService {

  private static final String US = "com.jalretor.del.ecuador.";
  private static final String PACKAGE = "com.jalretor.del.ecuador";
  /**
   * Name of the private preferences file that holds the last status under the key STATUS.
   */
  private static final String PREFS_NAME = US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager";

  private static final String ACTION_LOAD = US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager.action.LOAD";
  private static final String ACTION_CANCEL = US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager.action.CANCEL";
  private static final String ACTION_EXPAND = US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager.action.SAVE";
  
  private static final String BROADCAST_PLAYLIST_LOADED = US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_ERROR = US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager.broadcast.ERROR";

  /**
   * Extras are keyed under the bare package name, while actions and broadcasts use the longer
   * prefix that getPrefix returns.
   */
  public static final String EXTRA_FILENAME = PACKAGE + ".PlaylistManager.extra.FILENAME";
  public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_FILES_RES_ID = PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_STATUS = PACKAGE + ".PlaylistManager.extra.STATUS";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Static, so every instance and the static accessors share one playlist.
   */
  private static Playlist currentPlaylist;
  /**
   * Mirrors the stored status, so broadcasts can report it without reading preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Only a cancel intent sets this, and nothing here resets it, so later load and expand work in
   * the same instance also sees it.
   */
  private volatile boolean cancelled;
  /**
   * Kept in fields so onStartCommand and onDestroy, on the main thread, can cancel the work in
   * progress.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcaster;
  
  public ShoutcastradioPlaylistManager() {
    super("Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so any stored copy is read.
   */
  static Intent createLoadIntent(Context context, String filename) {
    final Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  public static String getPrefix() {
    return US + "Shoutcastradio_1578880097_a4ae8630c8_5a45e4b2ce.PlaylistManager" + ".";
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
    currentPlaylist = newCurrentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper wrapper) {
    return getStoredStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
    
  static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    final PlaylistStatus status = getStoredStatus(wrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    final PlaylistStatus status = getStoredStatus(wrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }
  
  /**
   * Returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the stored
   * string names no constant.
   */
  static PlaylistStatus getStoredStatus(ContextWrapper wrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    final SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra, the limit is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist loadedPlaylist = loadPlaylist(filename, maxage);
          // Cancellation wins over a loaded result: the playlist is discarded and a
          // CANCELLED_LOADING error is broadcast. The expander check sees an expander left from an
          // earlier expand in this instance.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (loadedPlaylist != null) {
            if (loadedPlaylist != null) {
              final Intent done = new Intent();
              done.setAction(BROADCAST_PLAYLIST_LOADED);
              done.addCategory(Intent.CATEGORY_DEFAULT);
              // The playlist becomes current before AudioService and listeners hear of it, so a
              // later expand or save works on it; the status stays FRESH.
              currentPlaylist = loadedPlaylist;
              AudioService.onPlaylistLoaded(loadedPlaylist);
              done.putExtra(EXTRA_FILENAME, filename);
              done.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
              broadcaster.sendBroadcast(done);
            }
          } else {
            final Intent failed = new Intent();
            failed.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            failed.addCategory(Intent.CATEGORY_DEFAULT);
            // This carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
            failed.putExtra(EXTRA_STATUS, status.name());
            failed.putExtra(EXTRA_FILENAME, filename);
            broadcaster.sendBroadcast(failed);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works on whatever playlist is current; with none, it fails straight to
        // ERROR_EXPANDING with no id.
        final Playlist original = currentPlaylist;
        Playlist expandedPlaylist = null;
        if (original != null) {
          final String id = original.id;
          // A missing resource id stays 0, and getStringArray then throws
          // Resources.NotFoundException, which propagates out of this method.
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String saveAfterwards = intent.getStringExtra(EXTRA_FILENAME);
          // A save needs the flag and a filename that is not empty. A missing filename still
          // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
          final boolean save = !("".equals(saveAfterwards)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // A cancel that arrived before this point aborts before anything is built.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, original.id);
            return;
          } else {
            if (original != null) {
              final Resources res = getResources();
              if (res != null) {
                // The expander is stored in the field before the build starts, so a cancel from
                // onStartCommand can reach it.
                expander = new Playlist.PlaylistExpander(original.id, original.title);
                if (expander != null) {
                  final String[] allfiles = res.getStringArray(filesResId);
                  final String[] alltitles = res.getStringArray(titlesResId);
                  final String[] alldescriptions = res.getStringArray(descrResId);
                  final String[] alltypes = res.getStringArray(typesResId);
                  // Carries the original's metadata into the expander, alongside the id and title
                  // given to its constructor.
                  expander.author = original.author;
                  expander.link = original.link;
                  expander.description = original.description;
                  expander.image = original.image;
                  expandedPlaylist = expander.addTracks(allfiles, alltitles, alldescriptions, alltypes).build();
                }
              }
            }
          }
          // A cancel during addTracks or build turns the outcome into CANCELLED_EXPANDING, even if
          // a playlist was built.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, id);
          } else {
            if (expandedPlaylist != null) {
              // A later save overwrites EXPANDED with SAVING, then SAVED or ERROR_SAVING.
              setStatus(PlaylistStatus.EXPANDED);
              // AudioService receives the expanded playlist.
              AudioService.onPlaylistExpanded(expandedPlaylist);
              if (expandedPlaylist != null) {
                final Intent done = new Intent();
                done.setAction(BROADCAST_PLAYLIST_EXPANDED);
                done.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = expandedPlaylist;
                done.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcaster.sendBroadcast(done);
              }
              // The save runs after the expanded broadcast, so listeners get PLAYLIST_EXPANDED
              // before PLAYLIST_SAVED or the save error.
              if (save) {
                savePlaylist(expandedPlaylist, saveAfterwards);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, id);
            }
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // A null current playlist or a missing or empty filename ends in ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand.
      }
    }
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // This runs on the main thread while onHandleIntent may be busy, so the cancel takes effect at
    // once instead of waiting in the queue. The intent still goes to super and reaches
    // onHandleIntent, where it does nothing.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;
      if (loader != null) {
        // The loader is cancelled by setting its state directly, while the expander has its own
        // cancel method.
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      // After stopSelf, onDestroy cancels any loader or expander that is still pending or running.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  
  @Override
  public void onCreate() {
    super.onCreate();
    // Must be set before any intent is handled, since every result path sends through it.
    broadcaster = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy() {
    // A loader is left alone while a save is in progress, so the write can finish. The expander is
    // checked either way.
    if (status != PlaylistStatus.SAVING) {
      if (loader != null && (loader.isPending() || loader.isRunning())) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  private Playlist loadPlaylist(String filename, long maxage) {
    Playlist playlist = null;
    // The new loader is stored in the field before open, so a cancel can reach it.
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      // FileNotFoundException is caught before its superclass IOException, so a missing file
      // reports NOT_FOUND rather than ERROR_LOADING.
      try {
        // now is taken before open, so the time spent opening does not count toward the age.
        final long now = System.currentTimeMillis();
        loader.open(this, filename);
        // Returns null; a failed load sets ERROR_LOADING, a cancelled one leaves the status as is.
        if (loader.isCancelled() || loader.hasFailed()) {
          if (loader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          return playlist;
        }
        final long age = now - loader.timestamp;
        // Example with maxage 86,400,000: a file stamped 90,000,000 ms ago is STALE and is not
        // read, and so is a timestamp in the future, which gives a negative age. A maxage of 0 or
        // less skips the check.
        if (maxage > 0 && (age < 0 || age > maxage)) {
          setStatus(PlaylistStatus.STALE);
        } else {
          // If read throws, playlist stays null and the IOException handler sets ERROR_LOADING.
          playlist = loader.read(this);
          setStatus(PlaylistStatus.FRESH);
        }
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
   * Null or empty input and any IOException fall through to ERROR_SAVING, with an error broadcast
   * that carries the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field, so a cancel during the write sets this loader's state;
      // onDestroy spares it while the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader != null) {
        try {
          loader.write(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
          // Returning here skips the shared error steps below.
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  private void broadcastPlaylistSaved(String filename) {
    final Intent done = new Intent();
    done.setAction(BROADCAST_PLAYLIST_SAVED);
    done.addCategory(Intent.CATEGORY_DEFAULT);
    done.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(done);
  }

  /**
   * The field and the preferences change together. commit writes synchronously, so a status check
   * made right after already sees the new value.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    putStatus("STATUS", status);
  }
  
  private void putStatus(String key, PlaylistStatus status) {
    final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }
   
  /**
   * Every error carries the current status name, which tells listeners which step failed; filename
   * and playlist id are added only when they are not null.
   */
  private void broadcastError(String filename, String playlistId) {
    final Intent error = new Intent();
    error.setAction(BROADCAST_ERROR);
    error.addCategory(Intent.CATEGORY_DEFAULT);
    error.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      error.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcaster.sendBroadcast(error);
  }
  
}
