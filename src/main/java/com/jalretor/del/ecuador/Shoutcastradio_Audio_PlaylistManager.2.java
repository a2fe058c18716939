/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, choosing the
 * work from each intent's action and reporting the outcome through local broadcasts. Every step
 * records a PlaylistStatus in the volatile field and also in private shared preferences, so the
 * static isLoading-style helpers can read progress from any context without a service instance. A
 * loaded or expanded playlist is kept in a static field shared across the process, which later
 * EXPAND and SAVE requests start from, and is also handed to AudioService. A CANCEL intent is
 * intercepted in onStartCommand on the main thread; it marks the loader and expander cancelled and
 * sets a flag that is checked after a load and before an expansion.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_Audio_PlaylistManager extends IntentService {
	/**
	 * Latest step of the current request. broadcastError copies this value into its STATUS extra,
	 * so callers must set the status before they broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so the playlist outlives a single request: EXPAND starts from it and SAVE writes it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread assigns it, while onStartCommand and onDestroy cancel it
	 * from the main thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Assigned in onCreate, so every broadcast helper relies on onCreate having run first.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Reassigned by both loadPlaylist and savePlaylist, so a cancel only reaches whichever of them
     * ran last.
     */
    private volatile Playlist.PlaylistLoader loader;

	public Shoutcastradio_Audio_PlaylistManager() {
		super("Shoutcastradio_1579214741_405a299b84_47a84e00d6_PlaylistManager");
	}
	
	  /**
	   * The field is written before the preference, so a broadcast sent right afterwards carries
	   * the new status.
	   */
	  private void setStatus(PlaylistStatus status) {
		    this.status = status;
		    saveStatus("STATUS", status);
	}
	  
	  /**
	   * A null playlist, or a null or empty filename, ends with ERROR_SAVING and an error
	   * broadcast. Otherwise the status goes SAVING, then SAVED followed by a PLAYLIST_SAVED
	   * broadcast, or ERROR_SAVING if the loader throws an IOException.
	   */
	  private void savePlaylist(Playlist playlist, String filename) {
		    if (playlist == null || filename == null || "".equals(filename)) {
		      // Not enough information to write to a playlist file
		      setStatus(PlaylistStatus.ERROR_SAVING);
		      broadcastError(filename, null);
		      return;
		    }

		    setStatus(PlaylistStatus.SAVING);

		      loader = new Playlist.PlaylistLoader(playlist);
		      if (loader == null) {
		        return;
		      }

		      try {
		        loader.save(this, filename);
		        setStatus(PlaylistStatus.SAVED);
		        broadcastPlaylistSaved(filename);
		      } catch (IOException e) {
		        e.printStackTrace();
		        setStatus(PlaylistStatus.ERROR_SAVING);
		        broadcastError(filename, null);
		      }
		    }
	  
	  private void broadcastPlaylistSaved(String filename) {
		    Intent intent = new Intent();
		    // Receivers must register for the action prefix followed by broadcast.PLAYLIST_SAVED.
		    intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		    intent.addCategory(Intent.CATEGORY_DEFAULT);

		    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);

		    broadcastManager.sendBroadcast(intent);
		  }

	  /**
	   * The FILENAME and PLAYLIST_ID extras are only added when they are non-null, so receivers
	   * must check that they are present.
	   */
	  private void broadcastError(String filename, String playlistId) {
		    Intent intent = new Intent();
		    intent.setAction(getActionPrefix() + "broadcast.ERROR");
		    intent.addCategory(Intent.CATEGORY_DEFAULT);

		    intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
		    if (filename != null) {
		      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		    }
		    if (playlistId != null) {
		      intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		    }

		    broadcastManager.sendBroadcast(intent);
		  }

	private void saveStatus(String key, PlaylistStatus status) {
		// This preferences name must match the one readStatus uses, or the static status queries
		// will see UNKNOWN.
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579214741_405a299b84_47a84e00d6.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
		      if (editor != null) {
		        editor.putString(key, status.name());
		        // commit writes synchronously, so a readStatus call on another thread sees the
		        // value as soon as this returns.
		        editor.commit();
		      }
		}
	}

	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1579214741_405a299b84_47a84e00d6.PlaylistManager.";
	}
	
    /**
     * Set on the main thread by a CANCEL intent and read by onHandleIntent on the worker thread,
     * which is why it is volatile.
     */
    private volatile boolean cancelled;

	  @Override
	  public void onCreate() {
	    super.onCreate();
	    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	  }
	  
	@Override
	protected void onHandleIntent(Intent intent) {
	    if (intent != null) {
	        final String action = intent.getAction();
	        // When the extra is missing, maxAge defaults to 86400000 ms, which is 24 hours.
	        // createLoadIntent passes 0 instead, which turns off the age check.
	        if ((getActionPrefix() + "action.LOAD").equals(action)) {
	          setStatus(PlaylistStatus.LOADING);
	          String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
	          long maxAge = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	          if (filename == null || "".equals(filename)) {
	            setStatus(PlaylistStatus.ERROR_LOADING);
	            // Broadcast error signal
	            broadcastError(filename, null);
	            return;
	          }
	      	  Playlist playlist = loadPlaylist(filename, maxAge);
	      	 
		      // Cancellation is checked after loadPlaylist returns, so a load cancelled midway
		      // reports CANCELLED_LOADING even if a playlist came back.
		      if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
	              setStatus(PlaylistStatus.CANCELLED_LOADING);
	              broadcastError(filename, null);
	              return;
	            }
		      if (playlist != null) {
	              if (playlist != null) {
	                Intent completeIntent = new Intent();
	                completeIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
	                completeIntent.addCategory(Intent.CATEGORY_DEFAULT);

	                // The playlist is stored before AudioService is told, so anything that calls
	                // getCurrentPlaylist from that callback already sees the new playlist.
	                setCurrentPlaylist(playlist);
	                AudioService.onPlaylistLoaded(playlist);

	                completeIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
	                completeIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

	                // Broadcast playlist
	                broadcastManager.sendBroadcast(completeIntent);
	              }
	            } else {
	              // Broadcast error signal
	              final Intent errorIntent = new Intent();
	              errorIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
	              errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

	              // This carries whatever status loadPlaylist left: NOT_FOUND, STALE or
	              // ERROR_LOADING.
	              errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
	              errorIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);

	              broadcastManager.sendBroadcast(errorIntent);
	            }
          
	        } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
	          // Expansion builds a new playlist from four string-array resources, named by ID in
	          // the extras, on top of the current playlist. It copies that playlist's settings,
	          // flags, options and extras onto the expander.
	          setStatus(PlaylistStatus.EXPANDING);
	          Playlist baseItemPlaylist = currentPlaylist;
	          String baseItemPlaylistId = null;
	          Playlist expandedItemPlaylist = null;
	    	  if (baseItemPlaylist != null) {
		            baseItemPlaylistId = baseItemPlaylist.id;
		          // Get the resources identified by the various extras in the expansion intent
		          int filesId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
		          int titlesId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
		          int descriptionsId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		          int typesId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		          String playlistFilename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
		          // An empty filename turns saving off. A missing filename is null, which does not
		          // equal "", so it passes this check and savePlaylist then reports ERROR_SAVING.
		          boolean writePlaylistToFile = (!"".equals(playlistFilename) &&
		                  intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
		     
		          if (cancelled) {
		              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		              broadcastError(null, baseItemPlaylist.id);
		              return;
		            } else if (baseItemPlaylist != null) {
		              final Resources res = getResources();
		              if (res != null) {
		                expander = new Playlist.PlaylistExpander(baseItemPlaylist.id, baseItemPlaylist.name);
		                if (expander != null) {
		              	  final String[] files = res.getStringArray(filesId);
		              	  final String[] titles = res.getStringArray(titlesId);
		              	  final String[] descriptions = res.getStringArray(descriptionsId);
		              	  final String[] trackTypes = res.getStringArray(typesId);
		              	  expander.settings = baseItemPlaylist.settings;
			                  expander.flags = baseItemPlaylist.flags;
			                  expander.options = baseItemPlaylist.options;
			                  expander.extras = baseItemPlaylist.extras;

		                  expandedItemPlaylist = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
		                }
		              }
		            }

		            // If getResources returned null, expander is still null and
		            // expandedItemPlaylist stays null, which leads to ERROR_EXPANDING. Only an
		            // expander that was actually cancelled leads to CANCELLED_EXPANDING.
		            if (expander == null || !expander.isCancelled()) {
		              if (expandedItemPlaylist != null) {
		                setStatus(PlaylistStatus.EXPANDED);

		                // AudioService hears about the expansion before the broadcast goes out and
		                // before the shared current playlist is replaced.
		                AudioService.onPlaylistExpanded(expandedItemPlaylist);


		                if (expandedItemPlaylist != null) {
		                  Intent completeIntent = new Intent();
		                  completeIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
		                  completeIntent.addCategory(Intent.CATEGORY_DEFAULT);

		                  setCurrentPlaylist(expandedItemPlaylist);

		                  completeIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedItemPlaylist.id);

		                  // Broadcast playlist
		                  broadcastManager.sendBroadcast(completeIntent);
		                }
		                // Saving happens after the EXPANDED broadcast. savePlaylist then
		                // overwrites EXPANDED with SAVING and then SAVED or ERROR_SAVING.
		                if (writePlaylistToFile) {
		                  savePlaylist(expandedItemPlaylist, playlistFilename);
		                }
		              } else {
		                // Broadcast error signal
		                setStatus(PlaylistStatus.ERROR_EXPANDING);
		                broadcastError(null, baseItemPlaylistId);
		              }
		            } else {
		              setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		              broadcastError(null, baseItemPlaylistId);
		            }
	        	} else {
	              // Base item playlist not loaded
	              setStatus(PlaylistStatus.ERROR_EXPANDING);
	              broadcastError(null, null);
	            }

	          } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
	            setStatus(PlaylistStatus.SAVING);
	            // SAVE writes the shared playlist. If nothing has been loaded yet, this is null
	            // and savePlaylist reports ERROR_SAVING.
	            Playlist playlist = getCurrentPlaylist();
	            savePlaylist(playlist, intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));

	          } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
	          
	        }
	      }
	    }


/**
 * Returns null on cancellation, failure, a stale cache, a missing file or an IOException, and each
 * case except cancellation sets a matching status. A plain cancel leaves the status at LOADING,
 * and onHandleIntent then turns it into CANCELLED_LOADING.
 */
private Playlist loadPlaylist(String uri, long maxAge) {
    loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (loader != null) {
      try {
        // now is read before the load starts, so the age is measured against the moment the
        // request began.
        long now = System.currentTimeMillis();
        loader.load(this, uri);
        if (loader.isCancelled() || loader.hasFailed()) {
          // Don't return a partial playlist; a failed load sets ERROR_LOADING
          if (loader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          return null;
        }
        // Cached playlist young enough?
        long age = now - loader.timestamp;
        // A maxAge of 0 or less accepts any age. Otherwise the age must fall between 0 and maxAge:
        // for example, with maxAge 86400000 and a timestamp 25 hours old, the age is 90000000, so
        // the result is STALE. A timestamp in the future gives a negative age, which also counts
        // as stale.
        if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
          playlist = loader.toPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        } else {
          // Cached playlist is stale
          setStatus(PlaylistStatus.STALE);
          return null;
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
 * Expanding also counts as loading here. Because the status is persisted, it survives after the
 * service stops, so a finished run reads as its final status, such as SAVED.
 */
static boolean isLoading(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }

static boolean isExpanding(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	return (status == PlaylistStatus.EXPANDING);
  }

static boolean isSavingOrExpanding(ContextWrapper context) {
	PlaylistStatus status = readStatus(context);
	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }

static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
/**
 * Written from the worker thread and read from any thread, with no synchronization.
 */
static void setCurrentPlaylist(Playlist currentPlaylist) {
    Shoutcastradio_Audio_PlaylistManager.currentPlaylist = currentPlaylist;
  }


/**
 * Builds an explicit intent aimed at this service. A max age of 0 makes loadPlaylist accept a
 * cache of any age.
 */
static Intent createLoadIntent(Context context, String uri) {
	Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Shoutcastradio_Audio_PlaylistManager.class);
	intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", uri);
	intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
	return intent;
	}

/**
 * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if the stored
 * string is not an enum constant name.
 */
static PlaylistStatus readStatus(ContextWrapper context) {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	 SharedPreferences prefs = context.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579214741_405a299b84_47a84e00d6.PlaylistManager", Context.MODE_PRIVATE);
	  if ((prefs != null) && prefs.contains("STATUS")) {
	    status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	  }
	  return status;
	}

@Override
	public void onDestroy() {
	  // A loader running during SAVING is left alone so that an in-progress save is not aborted.
	  // Cancellation is done by setting the loader's state directly.
	  if (status != PlaylistStatus.SAVING && loader != null) {
	    if (loader.isRunning() || loader.isPending()) {
	    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
	  }}
	  // if expanding... 
	  if ((expander != null) && (expander.isRunning() || expander.isPending())) {
	    // stop expanding
	    expander.cancel();
	  }
	  super.onDestroy();
	}
	
@Override
public int onStartCommand(Intent intent, int flags, int startId) {
  // flags - bit mask
  // startId - ID of the request for start, in case of multiple start requests
  if (intent != null && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
	  cancelled = true;
	  if (loader != null) {
	    	loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		  }
	  if (expander != null) {
	    // stop expanding
	    expander.cancel();
	  }
      
    // No need to keep the service running once the work has been cancelled
    stopSelf();
  }
  return super.onStartCommand(intent, flags, startId);
}}
