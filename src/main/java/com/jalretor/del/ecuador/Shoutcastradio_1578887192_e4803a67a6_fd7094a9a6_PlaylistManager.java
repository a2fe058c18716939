/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * The playlist they act on is kept in the shared static currentPlaylist, so a later expand or save
 * intent works on what an earlier load or expand produced. Each step records its PlaylistStatus in
 * a volatile field and in a private SharedPreferences file, which readStatus and the isLoading,
 * isExpanding and isSaving helpers read. Results go out as local broadcasts carrying status,
 * filename and playlist id extras. A cancel intent is caught in onStartCommand on the main thread,
 * so it can flag the running loader or expander while onHandleIntent is still busy.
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

public class Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6_PlaylistManager extends IntentService
{
   // Name of the preferences file holding the status.
   private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6.PlaylistManager";

   /**
    * Key under which setStatus stores the enum constant's name and readStatus reads it back.
    */
   private static final String STATUS_KEY = "STATUS";

   /**
    * Actions and broadcasts share this prefix, built from the preferences file name, and
    * getActionPrefix exposes it; extras use the separate EXTRA_PREFIX.
    */
   private static final String ACTION_PREFIX = PREFS_NAME + ".";

   private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

   // Actions.
   private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
   private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
   private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
   private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

   // Broadcasts.
   private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX +
         "broadcast.PLAYLIST_LOADED";

   private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX +
         "broadcast.PLAYLIST_NOT_LOADED";

   private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX +
         "broadcast.PLAYLIST_EXPANDED";

   private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX +
         "broadcast.PLAYLIST_SAVED";

   private static final String BROADCAST_ERROR = ACTION_PREFIX +
         "broadcast.ERROR";

   // Extras.
   private static final String EXTRA_FILENAME = EXTRA_PREFIX +
         "extra.FILENAME";

   private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX +
         "extra.MAX_AGE_MILLISECS";

   private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX +
         "extra.FILES_RES_ID";

   private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX +
         "extra.TITLES_RES_ID";

   private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +
         "extra.DESCRIPTIONS_RES_ID";

   private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX +
         "extra.TRACK_TYPES_RES_ID";

   private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX +
         "extra.PLAYLIST_ID";

   private static final String EXTRA_STATUS = EXTRA_PREFIX +
         "extra.STATUS";

   private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX +
         "extra.SAVE_AFTER_EXPANDING";

   // Default playlist maximum age.
   // 86,400,000 milliseconds in a day.
   private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;

   // Local broadcast manager.
   private LocalBroadcastManager broadcaster;

   // Current playlist. This is used to maintain a reference to the
   // existing playlist (if we have one) between the load (and expand) intent
   // and save intents.
   private static Playlist currentPlaylist;

   /**
    * Set by a cancel intent on the main thread and read by onHandleIntent on the worker thread,
    * hence volatile; nothing in this class sets it back to false.
    */
   private volatile boolean cancelled;

   /**
    * Last status given to setStatus; broadcastNotLoaded and broadcastError copy its name into
    * EXTRA_STATUS, and onDestroy checks it to leave a save in progress alone.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   
   /**
    * Replaced by each load and each save, so it refers to whichever of them ran last;
    * onStartCommand and onDestroy mark it CANCELLED from the main thread.
    */
   private volatile Playlist.PlaylistLoader loader;
   
   /**
    * Created per expand; calling cancel() on it from onStartCommand or onDestroy is what makes
    * isCancelled true for the checks in onHandleIntent.
    */
   private volatile Playlist.PlaylistExpander expander;

   public Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6_PlaylistManager()
   {
      // The string becomes the name of the IntentService worker thread.
      super(Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6_PlaylistManager.class.getSimpleName());
   }
   
   @Override
   public void onCreate()
   {
      super.onCreate();
      // Fetched once per service instance; every broadcast helper sends through it, so the
      // broadcasts stay local to the app.
      broadcaster = LocalBroadcastManager.getInstance(this);
   }   
   
   @Override
   protected void onHandleIntent(Intent intent)
   {      
      if (null == intent)
         return;
      
      final String action = intent.getAction();
      
      // Load: status goes to LOADING first, so readers see work in progress even if the filename
      // is rejected right after.
      if (ACTION_LOAD.equals(action))
      {
         setStatus(PlaylistStatus.LOADING);
         
         final String filename = intent.getStringExtra(EXTRA_FILENAME);
         // A missing extra falls back to one day; createLoadIntent always puts 0, which
         // loadPlaylist treats as no age limit.
         long maxAge =
               intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                     DEFAULT_MAX_AGE_MILLISECS);

         // A null or empty filename ends the load at once with ERROR_LOADING; the error broadcast
         // carries the filename only when it is not null.
         if ((filename == null) || "".equals(filename))
         {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
         }
         
         Playlist playlist = loadPlaylist(filename, maxAge);
         
         // The result counts only if no cancel has been seen on the service flag, on the loader
         // this load created, or on any expander left from an earlier expand, so a cancel during
         // the load discards even a successfully read playlist.
         if (!cancelled && ((loader == null) || !loader.isCancelled()) &&
               ((expander == null) || !expander.isCancelled()))
         {
            // A null playlist here usually means loadPlaylist already set NOT_FOUND, STALE or
            // ERROR_LOADING, and broadcastNotLoaded passes that status on.
            if (playlist != null)
            {
               // AudioService is told before the broadcast, and broadcastLoaded also makes this
               // the currentPlaylist that later expand and save intents use.
               AudioService.onPlaylistLoaded(playlist);
               broadcastLoaded(playlist, filename);
            }
            else
            {
               broadcastNotLoaded(filename);               
            }
         }
         else
         {
            setStatus(PlaylistStatus.CANCELLED_LOADING);            
            broadcastError(filename, null);            
         }
      }
      else if (ACTION_EXPAND.equals(action))
      {
         // Expand builds a new playlist from currentPlaylist's id, title, creator, image, info and
         // annotation plus tracks from four string-array resources named by ID extras.
         setStatus(PlaylistStatus.EXPANDING);
         
         // Read once into a local, so a setCurrentPlaylist call during the expand does not swap
         // the playlist midway.
         final Playlist playlist = currentPlaylist;
         String playlistId = null;
         Playlist expandedPlaylist = null;
         boolean savePlaylist = false;
          
         if (playlist != null)
         {
            playlistId = playlist.id;
                        
            // Each resource ID defaults to 0 when its extra is missing and is passed straight to
            // getStringArray.
            final int filesRid =
                  intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

            final int titlesRid =
                  intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

            final int descriptionsRid =
                  intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

            final int trackTypesRid =
                  intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            
            final String filename =
                  intent.getStringExtra(EXTRA_FILENAME);                               

            // Saving after expansion needs the flag and a filename other than ""; a null filename
            // still makes savePlaylist true, and savePlaylist() then reports ERROR_SAVING.
            savePlaylist = !"".equals(filename) && intent.getBooleanExtra(
                  EXTRA_SAVE_AFTER_EXPANDING, false);

            // A cancel that has already arrived stops the expand here, before any resources are
            // read.
            if (cancelled)
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, playlist.id);
               return;
            }
            else if (playlist != null) // Redundant check
            {
               Resources res = getResources();
               if (res != null)
               {
                  this.expander =
                        new Playlist.PlaylistExpander(playlist.id,
                              playlist.title);

                  if (this.expander != null)
                  {
                     String files[] = res.getStringArray(filesRid);
                     String titles[] = res.getStringArray(titlesRid);
                     String descriptions[] = res.getStringArray(
                           descriptionsRid);
                     String trackTypes[] = res.getStringArray(trackTypesRid);

                     this.expander.creator = playlist.creator;
                     this.expander.image = playlist.image;
                     this.expander.info = playlist.info;
                     this.expander.annotation = playlist.annotation;

                     // build() gives the expanded playlist; expandedPlaylist stays null if
                     // getResources returned null.
                     expandedPlaylist = this.expander.addTracks(files, titles,
                           descriptions, trackTypes).build();
                  }
               }
            }

            // A cancel during addTracks outranks a built result, so nothing is announced as
            // expanded or saved.
            if ((this.expander != null) && this.expander.isCancelled())
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, playlistId);               
            }
            else if (expandedPlaylist != null)
            {
               // broadcastExpanded replaces currentPlaylist with the expanded playlist, so a
               // following save intent writes the expanded version.
               setStatus(PlaylistStatus.EXPANDED);
               AudioService.onPlaylistExpanded(expandedPlaylist);
               broadcastExpanded(expandedPlaylist);
               
               if (savePlaylist)
               {
                  // The save runs inline on the same worker thread, so it finishes before the next
                  // queued intent starts.
                  savePlaylist(expandedPlaylist, filename);                  
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);               
               broadcastError(null, playlistId);
            }             
         }
         else
         {
            // With no current playlist there is nothing to expand, and the error carries neither a
            // filename nor an id.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
         }
      }
      else if (ACTION_SAVE.equals(action))
      {
         // Save writes whatever currentPlaylist holds now: the last playlist a load or expand
         // announced, or one given to setCurrentPlaylist.
         setStatus(PlaylistStatus.SAVING);

         final Playlist playlist = currentPlaylist;
         final String filename = intent.getStringExtra(EXTRA_FILENAME);
         savePlaylist(playlist, filename);         
      }
      else if (ACTION_CANCEL.equals(action))
      {
         // Cancelling is handled in onStartCommand.
      }
   }
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Runs on the main thread before the intent is queued, so a cancel takes effect while
      // onHandleIntent is still working; the intent still goes to super and later reaches
      // onHandleIntent, where it does nothing.
      if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
      {
         cancelled = true;
         if (loader != null)
         {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
         if (expander != null)
         {
            expander.cancel();
         }
         stopSelf();
      }
      return super.onStartCommand(intent, flags, startId);
   }
   
   @Override
   public void onDestroy()
   {
      // On teardown a running load is cancelled, but while status is SAVING the loader is left
      // alone so the save is not cut short.
      if ((status != PlaylistStatus.SAVING) && (loader != null) &&
            (loader.isLoading() || loader.isSaving()))
      {
         loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      // Only an expander that is pending or running is cancelled; a finished one is left as it is.
      if ((expander != null) && (expander.isPending() || expander.isRunning()))
      {
         expander.cancel();
      }

      super.onDestroy();
   }

   public static String getActionPrefix()
   {
      return ACTION_PREFIX;
   }
   
   /**
    * Builds an ACTION_LOAD intent aimed at this service; the max age of 0L switches off the
    * staleness check, so a file that loads without failing or cancelling is FRESH.
    */
   static Intent createLoadIntent(
         Context context, String filename)
   {
      Intent i = new Intent(
            ACTION_LOAD, null, context, Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6_PlaylistManager.class);
      i.putExtra(EXTRA_FILENAME, filename);
      i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return i;
   }
   
   private Playlist loadPlaylist(String filename, long maxAge)
   {
      Playlist playlist = null;

      // Stored in the field, not a local, so onStartCommand and onDestroy can cancel it while
      // load() runs.
      loader = new Playlist.PlaylistLoader();

      if (loader != null)
      {
               try
               {
                  // currTime is taken before load(), so the time spent loading does not add to the
                  // age.
                  long currTime = System.currentTimeMillis();
                  loader.load(this, filename);
                  
                  if (!loader.isCancelled() && !loader.hasFailed())
                  {
                     // Example: maxAge 86,400,000 with a timestamp 90,000,000 ms before currTime
                     // gives an age above maxAge, so STALE and null is returned; a timestamp in
                     // the future gives a negative age and is also STALE; with maxAge 0 neither
                     // test applies.
                     long age = currTime - loader.timestamp;
                     
                     if ((maxAge > 0) && ((age < 0) || (age > maxAge)))
                     {
                        setStatus(PlaylistStatus.STALE);
                     }
                     else
                     {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                     }
                  }               
                  else if (loader.hasFailed())
                  {
                     // Reached only for a failed loader that was not cancelled; a cancelled loader
                     // sets no status here, and the caller's cancel check sets CANCELLED_LOADING.
                     setStatus(PlaylistStatus.ERROR_LOADING);
                  }
               }
               catch (FileNotFoundException e)
               {
                  // If the file is not found, only the not found status is
                  // set and the stack trace is suppressed.
                  setStatus(PlaylistStatus.NOT_FOUND);
               }
               catch (IOException e)
               {
                  // Other I/O errors are printed and reported as ERROR_LOADING, unlike a missing
                  // file.
                  e.printStackTrace();
                  setStatus(PlaylistStatus.ERROR_LOADING);      
               }
      }
      
      return playlist;
   }
   
   /**
    * Sets the playlist that the next expand or save intent acts on; broadcastLoaded and
    * broadcastExpanded also overwrite it.
    */
   static void setCurrentPlaylist(Playlist playlist)
   {
      currentPlaylist = playlist;
   }

   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }
   
   /**
    * Shared by the save intent and by save-after-expand; a null playlist or a null or empty
    * filename fails at once with ERROR_SAVING and an error broadcast.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      if ((playlist != null) && (filename != null) && !"".equals(filename))
      {
         setStatus(PlaylistStatus.SAVING);

         // Replaces the loader field, so onDestroy and a cancel act on this saving loader from now
         // on.
         loader = new Playlist.PlaylistLoader(playlist);

         if (loader != null)
         {
            try
            {
               loader.save(this, filename);
               // SAVED and its broadcast follow only when save() returns without an IOException.
               setStatus(PlaylistStatus.SAVED);
               broadcastPlaylistSaved(filename);
            }
            catch (IOException e)
            {
               e.printStackTrace();
               setStatus(PlaylistStatus.ERROR_SAVING);
               broadcastError(filename, null);
            }
         }
      }
      else
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
   }

   static boolean isExpanding(ContextWrapper contextWrapper)
   {
      return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }

   /**
    * EXPANDING counts as loading here as well as LOADING.
    */
   static boolean isLoading(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = readStatus(contextWrapper);

      return ((status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING));
   }

   /**
    * EXPANDING counts as saving too, so an expand reads as both loading and saving to callers of
    * these helpers.
    */
   static boolean isSaving(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = readStatus(contextWrapper);

      return ((status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING));
   }

   /**
    * Every status change goes through here: the field serves this instance's broadcasts and
    * onDestroy, and the preferences file serves readStatus.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      saveStatusPref(STATUS_KEY, status);
   }

   /**
    * UNKNOWN is returned when nothing has been stored; a stored name goes through valueOf, so it
    * must match a PlaylistStatus constant.
    */
   static PlaylistStatus readStatus(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs =
            contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

      if ((prefs != null) && prefs.contains(STATUS_KEY))
      {
         String statusVal = prefs.getString(STATUS_KEY, status.name());
         status = PlaylistStatus.valueOf(statusVal);
      }

      return status;
   }

   private void saveStatusPref(String key, PlaylistStatus status)
   {
      SharedPreferences prefs =
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null)
         {
            editor.putString(key, status.name());
            // commit() writes synchronously on the worker thread, so a readStatus after setStatus
            // returns sees the new value.
            editor.commit();
         }
      }
   }
   
   private void broadcastPlaylistSaved(String filename)
   {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcaster.sendBroadcast(intent);
   }

   private void broadcastLoaded(Playlist playlist, String filename)
   {
      if (playlist != null)
      {
         Intent intent = new Intent();
         intent.setAction(BROADCAST_PLAYLIST_LOADED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         // Setting currentPlaylist here means only an announced playlist becomes current; one
         // loaded but discarded by a cancel never does.
         currentPlaylist = playlist;
         intent.putExtra(EXTRA_FILENAME, filename);
         intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcaster.sendBroadcast(intent);
      }
   }

   private void broadcastExpanded(Playlist playlist)
   {
      if (playlist != null)
      {
         Intent intent = new Intent();
         intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         // As in broadcastLoaded, the announced playlist becomes current, replacing the playlist
         // the expand started from.
         currentPlaylist = playlist;
         intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcaster.sendBroadcast(intent);
      }
   }
   
   private void broadcastNotLoaded(String filename)
   {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Carries the status that explains why no playlist came back, such as STALE or NOT_FOUND.
      intent.putExtra(EXTRA_STATUS, status.name());
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcaster.sendBroadcast(intent);
   }
   
   /**
    * Filename and id are added only when non-null, so receivers have to treat both as optional;
    * the status extra is always present.
    */
   private void broadcastError(String filename, String playlistId)
   {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null)
      {
         intent.putExtra(EXTRA_FILENAME, filename);         
      }
      if (playlistId != null)
      {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      broadcaster.sendBroadcast(intent);
   }

}
