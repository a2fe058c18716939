/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-app receivers through LocalBroadcastManager. Each step records a
 * PlaylistStatus twice: in a volatile field and in private SharedPreferences. This lets the static
 * helpers answer from any component without a handle to the service. A loaded or expanded playlist
 * is kept in the static currentPlaylist, and later expand and save intents read it. Cancel intents
 * are acted on in onStartCommand on the main thread, so they can reach a loader or expander while
 * the worker is busy.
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

public class Shoutcastradio_1578973796_dc9455074c_32936f9219_PlaylistManager extends IntentService
{
   /**
    * Name of the private preferences file that holds the last status under PREF_STATUS.
    */
   private static final String PREFS_NAME =
      "com.jalretor.del.ecuador.Shoutcastradio_1578973796_dc9455074c_32936f9219.PlaylistManager";
   private static final String PREF_STATUS = "STATUS";

   private static final String ACTION_PREFIX =
      "com.jalretor.del.ecuador.Shoutcastradio_1578973796_dc9455074c_32936f9219.PlaylistManager.";
   private static final String ACTION_PLAYLIST_LOAD = ACTION_PREFIX + "action.LOAD";
   private static final String ACTION_PLAYLIST_EXPAND = ACTION_PREFIX + "action.EXPAND";
   private static final String ACTION_PLAYLIST_SAVE = ACTION_PREFIX + "action.SAVE";
   private static final String ACTION_PLAYLIST_CANCEL = ACTION_PREFIX + "action.CANCEL";

   private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
   private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
   private static final String BROADCAST_PLAYLIST_NOT_LOADED =
      BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
   private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
   private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
   private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
   private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
   private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
   private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
   private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
   private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
   private static final String EXTRA_SAVE_AFTER_EXPANDING =
      EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
   private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

   /**
    * 24 * 60 * 60 * 1000. A load intent that carries no max-age extra uses this limit.
    */
   private static final long ONE_DAY_MILLIS = 86400000L;

   /**
    * Volatile because the worker thread assigns these, and onStartCommand and onDestroy read them
    * on the main thread.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;

   /**
    * Set only by a cancel intent. No code here resets it, so it stays true for the rest of this
    * service instance.
    */
   private volatile boolean cancelled;

   private LocalBroadcastManager broadcastManager;

   /**
    * Mirrors the stored status. broadcastError reads it, so callers set the status before sending
    * an error.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   /**
    * Static so the playlist outlives one service instance for as long as the process lives.
    */
   private static Playlist currentPlaylist;

   public Shoutcastradio_1578973796_dc9455074c_32936f9219_PlaylistManager()
   {
      super("Shoutcastradio_1578973796_dc9455074c_32936f9219_PlaylistManager");
   }

   static Intent createLoadIntent(Context context, String filename)
   {
      Intent intent = new Intent(ACTION_PLAYLIST_LOAD, null, context,
            Shoutcastradio_1578973796_dc9455074c_32936f9219_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      // Zero turns off the stale check, because loadPlaylist treats a file as stale only when
      // maxAgeMs > 0.
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }

   public static String getActionPrefix() {
      return ACTION_PREFIX;
   }
   
   static PlaylistStatus readStatus(ContextWrapper appContext)
   {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null && prefs.contains(PREF_STATUS))
      {
         String statusStr = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
         // The stored string must be a PlaylistStatus constant name, since valueOf throws
         // IllegalArgumentException for any other name.
         status = PlaylistStatus.valueOf(statusStr);
      }
      return status;
   }
   
   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }
   
   static void setCurrentPlaylist(Playlist playlist) {
      Shoutcastradio_1578973796_dc9455074c_32936f9219_PlaylistManager.currentPlaylist = playlist;
   }
   
   static boolean isLoading(ContextWrapper appContext)
   {
      PlaylistStatus status = readStatus(appContext);
      // EXPANDING counts as loading here and also as saving in isSaving, because an expand may end
      // with a save.
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }
   
   static boolean isExpanding(ContextWrapper appContext)
   {
      return readStatus(appContext) == PlaylistStatus.EXPANDING;
   }

   static boolean isSaving(ContextWrapper appContext)
   {
      PlaylistStatus status = readStatus(appContext);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }
   
   @Override
   public void onCreate()
   {
      super.onCreate();
      // onCreate runs before any intent is handled, so every broadcast helper can rely on this
      // manager being set.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (intent != null)
      {
         String action = intent.getAction();
         // Handled here on the main thread because onHandleIntent runs queued intents one by one,
         // and a cancel queued behind a running load would arrive too late.
         if (ACTION_PLAYLIST_CANCEL.equals(action))
         {
            cancelled = true;
            if (loader != null)
               loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
               expander.cancel();
            stopSelf();
         }
      }
      // The cancel intent is still queued, but onHandleIntent does nothing for it.
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         String action = intent.getAction();
         if (ACTION_PLAYLIST_LOAD.equals(action))
         {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: with the default of 86400000 ms, a file written 25 hours ago (90000000 ms)
            // is stale.
            long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLIS);

            // A null or empty filename skips loading and reports ERROR_LOADING.
            if (filename != null && !"".equals(filename))
            {
               final Playlist playlist = loadPlaylist(filename, maxAgeMs);

               // Cancellation from any of three sources wins over a result, and the load is
               // reported as CANCELLED_LOADING.
               if (!(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())))
               {
                  if (playlist != null)
                  {
                     if (playlist != null)
                     {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is stored before the broadcast, so receivers that call
                        // getCurrentPlaylist see the new one.
                        setCurrentPlaylist(playlist);
                        AudioService.onPlaylistLoaded(playlist);
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                     }
                  }
                  else
                  {
                     Intent broadcast = new Intent();
                     broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                     // The status tells receivers why nothing was loaded. It is STALE, NOT_FOUND
                     // or ERROR_LOADING.
                     broadcast.putExtra(EXTRA_STATUS, status.name());
                     broadcast.putExtra(EXTRA_FILENAME, filename);
                     broadcastManager.sendBroadcast(broadcast);
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         }
         else if (ACTION_PLAYLIST_EXPAND.equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding needs a playlist from an earlier load or setCurrentPlaylist call, or it
            // ends in ERROR_EXPANDING with no ids.
            final Playlist originalPlaylist = getCurrentPlaylist();
            String originalPlaylistId = null;
            int filesResId = 0;
            int titlesResId = 0;
            int descriptionsResId = 0;
            int trackTypesResId = 0;
            String filename = null;
            boolean savePlaylist = false;
            Playlist expandedPlaylist = null;
            Resources res;

            if (originalPlaylist != null)
            {
               originalPlaylistId = originalPlaylist.id;
               filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               filename = intent.getStringExtra(EXTRA_FILENAME);

               // An empty filename turns saving off. A null filename still reads the flag, and
               // savePlaylist then rejects it with ERROR_SAVING.
               if (!"".equals(filename))
                  savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                     false);

               if (cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, originalPlaylist.id);
                  return;
               }
               else if (originalPlaylist != null && (res = getResources()) != null)
               {
                  expander = new Playlist.PlaylistExpander(originalPlaylist.id,
                     originalPlaylist.title);
                  if (expander != null)
                  {
                     // Each resource id extra defaults to 0, so the intent must carry valid
                     // string-array ids for getStringArray to succeed.
                     String[] files = res.getStringArray(filesResId);
                     String[] titles = res.getStringArray(titlesResId);
                     String[] descriptions = res.getStringArray(descriptionsResId);
                     String[] trackTypes = res.getStringArray(trackTypesResId);

                     // Copies the original playlist's metadata so the expanded playlist keeps its
                     // creator, link, logo and aspect.
                     expander.createdBy = originalPlaylist.createdBy;
                     expander.link = originalPlaylist.link;
                     expander.logoUrl = originalPlaylist.logoUrl;
                     expander.aspect = originalPlaylist.aspect;

                     expandedPlaylist = expander.addTracks(files, titles, descriptions,
                        trackTypes).build();
                  }
               }

               // The cancel check comes before the result check, so a cancelled expander reports
               // CANCELLED_EXPANDING even if it built a playlist.
               if (expander != null && expander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, originalPlaylistId);
               }
               else if (expandedPlaylist != null)
               {
                  setStatus(PlaylistStatus.EXPANDED);
                  AudioService.onPlaylistExpanded(expandedPlaylist);
                  if (expandedPlaylist != null)
                  {
                     Intent broadcast = new Intent();
                     broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                     // Replaces the shared playlist before broadcasting, as in the load path.
                     setCurrentPlaylist(expandedPlaylist);
                     broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                     broadcastManager.sendBroadcast(broadcast);
                  }

                  // Status moves from EXPANDED through SAVING to SAVED or ERROR_SAVING. Receivers
                  // get the expanded broadcast first, then the saved or error broadcast.
                  if (savePlaylist)
                  {
                     savePlaylist(expandedPlaylist, filename);
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, originalPlaylistId);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         }
         else if (ACTION_PLAYLIST_SAVE.equals(action))
         {
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = getCurrentPlaylist();
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever playlist is currently stored. When there is none, this ends in
            // ERROR_SAVING.
            savePlaylist(playlist, filename);
         }
         else if (ACTION_PLAYLIST_CANCEL.equals(action))
         {
            // handled in onStartCommand
         }
      }
   }

   private Playlist loadPlaylist(String filename, long maxAgeMs)
   {
      Playlist result = null;
      loader = new Playlist.PlaylistLoader();
      if (loader != null)
      {
         try
         {
            // The time is taken before loading, so the file's age is measured from when the
            // request started.
            long now = System.currentTimeMillis();
            loader.load(this, filename);

            if (!loader.isCancelled() && !loader.hasFailed())
            {
               long age = now - loader.timestamp;
               // A timestamp in the future (age < 0) also counts as stale. Example: maxAgeMs
               // 86400000 and age 90000000 give stale, so the result is null and the status is
               // STALE.
               boolean stale = maxAgeMs > 0 && (age < 0 || age > maxAgeMs);

               if (stale)
               {
                  setStatus(PlaylistStatus.STALE);
               }
               else
               {
                  result = loader.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
            }
            else if (loader.hasFailed())
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         }
         catch (FileNotFoundException fnfe)
         {
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException ioe)
         {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return result;
   }

   private void savePlaylist(Playlist playlist, final String filename)
   {
      if (playlist != null && filename != null && !"".equals(filename))
      {
         setStatus(PlaylistStatus.SAVING);
         // Replacing loader makes cancel and onDestroy act on the save instead of an earlier load.
         loader = new Playlist.PlaylistLoader(playlist);
         if (loader != null)
         {
            try
            {
               loader.save(this, filename);
               setStatus(PlaylistStatus.SAVED);
               broadcastPlaylistSaved(filename);
               // Returning on success means every other path falls through to ERROR_SAVING and an
               // error broadcast.
               return;
            }
            catch (IOException ioe)
            {
               ioe.printStackTrace();
            }
         }
      }
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
   }

   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      // Writes both copies so the running service and the static readers agree.
      writeStatus(PREF_STATUS, status);
   }

   private void writeStatus(String key, PlaylistStatus status)
   {
      SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(key, status.name());
            // commit writes synchronously, so readStatus in another component sees the new status
            // as soon as this returns.
            editor.commit();
         }
      }
   }

   private void broadcastPlaylistSaved(String filename)
   {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(broadcast);
   }

   private void broadcastError(String filename, String playlistId)
   {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_ERROR);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      // Receivers learn the failure kind from the status, for example ERROR_SAVING or
      // CANCELLED_EXPANDING.
      broadcast.putExtra(EXTRA_STATUS, status.name());
      if (filename != null)
         broadcast.putExtra(EXTRA_FILENAME, filename);
      if (playlistId != null)
         broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      broadcastManager.sendBroadcast(broadcast);
   }

   @Override
   public void onDestroy()
   {
      // A save in progress is left running. Only loading or saving outside the SAVING status is
      // marked cancelled.
      if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
      {
         loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null && (expander.isRunning() || expander.isPending()))
      {
         expander.cancel();
      }
      super.onDestroy();
   }
}
