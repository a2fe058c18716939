/*
 * Runs playlist jobs one at a time on the IntentService worker thread: LOAD reads a playlist file,
 * EXPAND rebuilds the current playlist with tracks from string-array resources, and SAVE writes
 * the current playlist to a file. Every step records a PlaylistStatus both in a field and in
 * SharedPreferences, so the static readStatus, isLoading and isBusy helpers can query it from any
 * Context. Results go out as local broadcasts. A loaded or expanded playlist is handed to
 * AudioService and kept in the static currentPlaylist, which EXPAND and SAVE start from. CANCEL is
 * caught in onStartCommand so it can flag the job that is already running.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1579227921_2f7f957cde_8405104caf_PlaylistManager extends IntentService {
   /**
    * Static, so it outlives any one service instance; LOAD and EXPAND replace it and EXPAND and
    * SAVE read it, so an EXPAND or SAVE with nothing loaded finds null and fails with
    * ERROR_EXPANDING or ERROR_SAVING.
    */
   private static Playlist currentPlaylist = null;
   /**
    * Volatile because onStartCommand and onDestroy run on the main thread and write cancellation
    * into these fields, while onHandleIntent reads them on the worker thread.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   private volatile boolean cancelled;
   private LocalBroadcastManager broadcaster;
   /**
    * In-memory copy of the last status; the error and not-loaded broadcasts report this value,
    * while other components read the persisted copy.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   public Shoutcastradio_1579227921_2f7f957cde_8405104caf_PlaylistManager() {
      super("Shoutcastradio_1579227921_2f7f957cde_8405104caf_PlaylistManager");
   }

   /**
    * The max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
    * accepted for this request.
    */
   static Intent createLoadIntent(Context context, String filename) {
      Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1579227921_2f7f957cde_8405104caf_PlaylistManager.class);
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }

   /**
    * Returns null when the playlist is stale, not found, unreadable, or when the loader was
    * cancelled or failed during open. All but a cancel change the status.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillis) {
      Playlist playlist = null;
      this.loader = new Playlist.PlaylistLoader();
      if(this.loader != null) {
         try {
            // Taken before load, so the time spent loading does not count toward the playlist's
            // age.
            long now = System.currentTimeMillis();
            this.loader.load(this, filename);
            if(!this.loader.isCancelled() && !this.loader.hasFailed()) {
               // Example: maxAge 1000, now 5000 and timestamp 3000 give age 2000, which is STALE;
               // a timestamp later than now gives a negative age, also STALE.
               long age = now - this.loader.timestamp;
               // A non-positive max age disables the staleness check.
               if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                  this.updateStatus(PlaylistStatus.STALE);
                  return playlist;
               }

               playlist = this.loader.getPlaylist(this);
               // FRESH is stored before onHandleIntent notifies AudioService.
               this.updateStatus(PlaylistStatus.FRESH);
            } else if(this.loader.hasFailed()) {
               this.updateStatus(PlaylistStatus.ERROR_LOADING);
            }
         } catch (FileNotFoundException notFound) {
            this.updateStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException ioError) {
            ioError.printStackTrace();
            this.updateStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   /**
    * Works from any Context without a service instance; an absent key gives UNKNOWN, otherwise the
    * enum name written by storeStatus is mapped back with valueOf.
    */
   static PlaylistStatus readStatus(ContextWrapper wrapper) {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences preferences = wrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager", 0);
      if(preferences != null && preferences.contains("STATUS")) {
         result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }

      return result;
   }

   public static String getActionPrefix() {
      return "com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.";
   }

   /**
    * Sets the playlist that the next EXPAND or SAVE job works on.
    */
   static void setCurrentPlaylist(Playlist playlist) {
      currentPlaylist = playlist;
   }

   /**
    * A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING with an
    * error broadcast; success stores SAVED and broadcasts PLAYLIST_SAVED with the filename.
    */
   private void savePlaylist(Playlist playlist, String filename) {
      if(playlist != null && filename != null && !"".equals(filename)) {
         this.updateStatus(PlaylistStatus.SAVING);
         // Replacing the loader field matters to onDestroy, which does not cancel the loader while
         // the status is SAVING.
         this.loader = new Playlist.PlaylistLoader(playlist);
         if(this.loader == null) {
            return;
         }

         try {
            this.loader.save(this, filename);
            this.updateStatus(PlaylistStatus.SAVED);
            this.broadcastPlaylistSaved(filename);
            return;
         } catch (IOException ioError) {
            ioError.printStackTrace();
         }
      }

      this.updateStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, null);
   }

   /**
    * Every status change goes through here, so the field and the persisted value that other
    * components read stay the same.
    */
   private void updateStatus(PlaylistStatus newStatus) {
      this.status = newStatus;
      this.storeStatus("STATUS", newStatus);
   }

   private void broadcastPlaylistSaved(String filename) {
      Intent intent = new Intent();
      intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
      this.broadcaster.sendBroadcast(intent);
   }

   private void storeStatus(String key, PlaylistStatus value) {
      SharedPreferences preferences = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager", 0);
      if(preferences != null) {
         Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString(key, value.name());
            // commit writes synchronously, so a readStatus call right after this sees the new
            // value.
            editor.commit();
         }

      }
   }

   /**
    * Either identifier may be null and is then left out; the STATUS extra lets receivers tell
    * which failure happened.
    */
   private void broadcastError(String filename, String playlistId) {
      Intent intent = new Intent();
      intent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.broadcast.ERROR");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
      if(filename != null) {
         intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
      }

      if(playlistId != null) {
         intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }

      this.broadcaster.sendBroadcast(intent);
   }

   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }

   static boolean isExpanding(ContextWrapper wrapper) {
      return readStatus(wrapper) == PlaylistStatus.EXPANDING;
   }

   /**
    * EXPANDING also counts as loading.
    */
   static boolean isLoading(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
   }

   /**
    * SAVING and EXPANDING count as busy; LOADING does not.
    */
   static boolean isBusy(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Set before any intent is handled; every broadcast sent by this service goes through it.
      this.broadcaster = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // A loader doing a save is left to finish; only loads are cancelled when the service is
      // destroyed.
      if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
         this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if(intent != null) {
         String action = intent.getAction();
         if("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.action.LOAD".equals(action)) {
            this.updateStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
            // The default of 86400000 ms applies only when the extra is missing; createLoadIntent
            // always supplies 0.
            long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if(filename != null && !"".equals(filename)) {
               Playlist loaded = this.loadPlaylist(filename, maxAgeMillis);
               // A cancel can arrive through the flag, the loader or the expander field, which may
               // still hold one from an earlier EXPAND job; any of them turns the result into
               // CANCELLED_LOADING even if a playlist was read.
               if(!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                  if(loaded != null) {
                     if(loaded != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // AudioService receives the playlist before currentPlaylist and the
                        // broadcast are updated.
                        AudioService.onPlaylistLoaded(loaded);
                        currentPlaylist = loaded;
                        loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                        this.broadcaster.sendBroadcast(loadedIntent);
                     }
                  } else {
                     // Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or
                     // ERROR_LOADING, so receivers know why nothing loaded.
                     Intent notLoadedIntent = new Intent();
                     notLoadedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                     notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                     notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", this.status.name());
                     notLoadedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
                     this.broadcaster.sendBroadcast(notLoadedIntent);
                  }
               } else {
                  this.updateStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(filename, null);
               }
            } else {
               // A null or empty filename fails at once, before any loader is created.
               this.updateStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(filename, null);
            }
         } else if("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.action.EXPAND".equals(action)) {
            this.updateStatus(PlaylistStatus.EXPANDING);
            Playlist source = currentPlaylist;
            if(source != null) {
               String sourceId = source.id;
               int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
               boolean saveAfterExpanding = false;
               // A null filename passes this test; savePlaylist then rejects it and reports
               // ERROR_SAVING.
               if(!"".equals(filename)) {
                  saveAfterExpanding = false;
                  if(intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                     saveAfterExpanding = true;
                  }
               }

               Playlist expanded;
               Resources resources;
               // A CANCEL flag set before the expander exists ends the job here with
               // CANCELLED_EXPANDING.
               if(this.cancelled) {
                  this.updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, source.id);
                  return;
               } else if(source != null) {
                  resources = this.getResources();
                  if(resources != null) {
                     this.expander = new Playlist.PlaylistExpander(source.id, source.title);
                     if(this.expander != null) {
                        // The four arrays go to addTracks together, and the source's id, title,
                        // description, artwork, author and version carry over into the expanded
                        // playlist.
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander currentExpander = this.expander;
                        currentExpander.description = source.description;
                        currentExpander.artwork = source.artwork;
                        currentExpander.author = source.author;
                        currentExpander.version = source.version;
                        expanded = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
                     } else {
                        expanded = null;
                     }
                  } else {
                     expanded = null;
                  }
               } else {
                  expanded = null;
               }

               // An expander cancelled during addTracks or build takes precedence over a built
               // result.
               if(this.expander != null && this.expander.isCancelled()) {
                  this.updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, sourceId);
               } else if(expanded != null) {
                  this.updateStatus(PlaylistStatus.EXPANDED);
                  // AudioService receives the expanded playlist, before currentPlaylist is
                  // replaced by it.
                  AudioService.onPlaylistExpanded(expanded);
                  if(expanded != null) {
                     Intent expandedIntent = new Intent();
                     expandedIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     expandedIntent.addCategory("android.intent.category.DEFAULT");
                     currentPlaylist = expanded;
                     expandedIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                     this.broadcaster.sendBroadcast(expandedIntent);
                  }

                  // The expanded playlist, already current, is written to the filename from the
                  // intent.
                  if(saveAfterExpanding) {
                     this.savePlaylist(expanded, filename);
                  }
               } else {
                  this.updateStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError(null, sourceId);
               }
            } else {
               this.updateStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            }
         } else if("com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.action.SAVE".equals(action)) {
            // savePlaylist sets SAVING again and then SAVED or ERROR_SAVING; a null
            // currentPlaylist ends in ERROR_SAVING.
            this.updateStatus(PlaylistStatus.SAVING);
            this.savePlaylist(currentPlaylist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
         } else {
            "com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.action.CANCEL".equals(action);
         }
      }

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // Cancellation is handled here rather than queued, so it reaches the running job.
      if(intent != null && "com.jalretor.del.ecuador.Shoutcastradio_1579227921_2f7f957cde_8405104caf.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
         // The flag and the cancel requests reach the running job through the volatile fields, and
         // stopSelf asks the service to stop.
         this.cancelled = true;
         if(this.loader != null) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }

         if(this.expander != null) {
            this.expander.cancel();
         }

         this.stopSelf();
      }

      // The CANCEL intent is still passed on and queued; when its turn comes, onHandleIntent does
      // nothing with it.
      return super.onStartCommand(intent, flags, startId);
   }
}
