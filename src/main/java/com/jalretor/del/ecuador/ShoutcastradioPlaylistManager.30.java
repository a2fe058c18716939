/*
 * A background service loads, expands and saves playlists on its worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast. Each step records a PlaylistStatus
 * through setStatus, which also writes it to private shared preferences, so the static helpers can
 * check progress from any component without a service instance. The last loaded or expanded
 * playlist sits in a static field; EXPAND and SAVE work on that field. A CANCEL intent is handled
 * in onStartCommand on the calling thread: it raises the cancelled flag, marks the current loader
 * and expander cancelled and stops the service, and onHandleIntent checks for this after loading
 * or expanding.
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
  private static final String PACKAGE_NAME
      = "com.jalretor.del.ecuador.Shoutcastradio_1579213645_bfcef26991_66a47e5e70";

  private static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.";

  /** Prefix of the intent extras, which differs from the action prefix. */
  private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

  /**
   * Static so it outlives a single service instance. It is set after a successful load or expand
   * or through setCurrentPlaylist, and EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist = null;

  /**
   * Name of the preferences file that holds the status; readStatus and writeStatus must use the
   * same name to see the same value.
   */
  private final static String PLAYLIST_MANAGER_PREF_KEY = PACKAGE_NAME + ".PlaylistManager";

  // actions
  /** Load the playlist specified by FILENAME extra. Max age of playlist is MAX_AGE_MILLISECS. */
  private static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
  /** Expand the currently loaded playlist. Optionally save it to file specified by FILENAME extra. */
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  /** Save the currently loaded playlist to file specified by FILENAME extra. */
  private static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
  /** Cancel loading or expanding of the playlist and stop the service. */
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  // Broadcast actions
  private static final String
      BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  private static final String
      BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  private static final String
      BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  private static final String
      BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  private static final String
      BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

  // Extras
  public  static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  /**
   * Carries the PlaylistStatus constant name in error and not-loaded broadcasts.
   */
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
  /**
   * Defines whether playlist shall be saved to file after being expanded. If set to 'true',
   * then the playlist is stored under the filename specified by EXTRA_FILENAME.
   */
  private static final String EXTRA_SAVE_AFTER_EXPANDING
  	= EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

  /**
   * Resource ids of the four string arrays that EXPAND passes to the expander.
   */
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID
    = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID
    = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

  /**
   * 86,400,000 ms. This is the max age a LOAD intent gets when it has no max-age extra.
   */
  private static final long ONE_DAY = 24 * 60 * 60 * 1000;
  private static final String STATUS_KEY = "STATUS";

  /**
   * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
   * the worker thread. It is only ever set to true.
   */
  private volatile boolean cancelled = false;

  /**
   * In-memory copy of the last status written; sendErrorBroadcast puts its name in the intent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because the main thread (CANCEL, onDestroy) changes the state of these objects while
   * the worker thread is using them.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;

  /**
   * The name passed to super names the worker thread.
   */
  public ShoutcastradioPlaylistManager() {
  	super("Shoutcastradio_1579213645_bfcef26991_66a47e5e70_PlaylistManager");
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, because that check only runs for
   * values above 0, so a file of any age is accepted.
   */
  static Intent createLoadIntent(Context context, String filename) {
  	Intent loadIntent = new Intent(ACTION_LOAD, null, context,
  			                           ShoutcastradioPlaylistManager.class);
  	loadIntent.putExtra(EXTRA_FILENAME, filename);
  	loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
  	return loadIntent;
  }

  /**
   * Returns null when loading is cancelled, fails, finds a stale playlist or hits an I/O error. A
   * cancelled loader leaves the status as the caller set it.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
  	// Kept in the field before loading starts so that a CANCEL arriving on the main thread can
  	// mark this loader cancelled.
  	playlistLoader = new Playlist.PlaylistLoader();
  	Playlist playlist = null;

    if (playlistLoader != null) {
      PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;
      try {
      	// The time is taken before the load, so load duration does not count toward the age.
      	// Example: timestamp 1,000, now 5,000, max age 3,000 gives an age of 4,000, which is over
      	// 3,000, so the status becomes STALE. A timestamp later than now gives a negative age and
      	// is also STALE.
      	long currentTime = System.currentTimeMillis();
	      playlistLoader.load(this, filename);
	      // No status is set here; onHandleIntent sees the cancelled loader and records
	      // CANCELLED_LOADING itself.
	      if (playlistLoader.isCancelled()) {
	        return null;
	      }
	      if (playlistLoader.isFailed()) {
	        setStatus(PlaylistStatus.ERROR_LOADING);
	        return null;
	      }

	      long playlistAge = currentTime - playlistLoader.timestamp;
	      if (maxAgeMillis > 0L) {
		      if ((playlistAge < 0L || playlistAge > maxAgeMillis)) {
		        // playlist is stale or its age is invalid, we return NULL in this case
		        setStatus(PlaylistStatus.STALE);
		        return playlist;
		      }
	      }
	      playlist = playlistLoader.getPlaylist(this);
	      setStatus(PlaylistStatus.FRESH);
        return playlist;
      } catch (FileNotFoundException fnfe) {
        errorStatus = PlaylistStatus.NOT_FOUND;
      } catch (IOException ioe) {
        ioe.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }

  /**
   * Read playlist status from the shared preferences. This keeps the status even after
   * restarting the activity.
   *
   * @param contextWrapper context whose shared preferences hold the status
   * @return the stored status, or UNKNOWN if none is stored.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences settings = contextWrapper.getSharedPreferences(
        PLAYLIST_MANAGER_PREF_KEY, Context.MODE_PRIVATE);
    if (settings != null) {
      if (settings.contains(STATUS_KEY)) {
        // valueOf needs the exact constant name, which writeStatus stores through name().
        playlistStatus = PlaylistStatus.valueOf(
            settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
      }
    }
    return playlistStatus;
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  static void setCurrentPlaylist(Playlist newPlaylist) {
    ShoutcastradioPlaylistManager.currentPlaylist = newPlaylist;
  }

  /**
   * A null playlist or a null or empty filename skips the save and goes straight to ERROR_SAVING
   * with an error broadcast. The playlist is wrapped in a new loader stored in the shared field,
   * which onDestroy leaves alone while the status is SAVING.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (null != playlistLoader) {
	      try {
          playlistLoader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          sendSavedBroadcast(filename);
          return;
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(filename, null);
  }

  private void setStatus(PlaylistStatus status) {
  	this.status = status;
  	// The memory copy and the stored copy are updated together, so the broadcasts and the static
  	// query helpers report the same status.
  	writeStatus(STATUS_KEY, status);
  }

  /**
   * Broadcast a message to notify that the playlist has been saved.
   */
  private void sendSavedBroadcast(String fileName) {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra(EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(localIntent);
  }
  /**
   * Writes the status to the shared preferences under the given key.
   */
  private void writeStatus(String key, PlaylistStatus value) {
    SharedPreferences settings
        = getSharedPreferences(
            PLAYLIST_MANAGER_PREF_KEY, Context.MODE_PRIVATE);
    if (null != settings) {
      SharedPreferences.Editor editor = settings.edit();
      if (null != editor) {
        editor.putString(key, value.name());
        // commit writes synchronously on the worker thread, so the new status can be read as soon
        // as setStatus returns.
        editor.commit();
      }
    }
  }

  /**
   * Called when an error occurs. Broadcasts the error status, along with
   * the filename and the playlist id where they are given.
   */
  private void sendErrorBroadcast(String filename, String playlistId) {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_ERROR);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Every caller sets the error status first, so the broadcast carries the status of the failure
    // just hit.
    localIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
    	localIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (null != playlistId) {
    	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }

    broadcastManager.sendBroadcast(localIntent);
  }

  /**
   * @return the playlist
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * This check and the two below read the stored status, not the instance field, so they work from
   * an activity whether or not the service is running.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return (ShoutcastradioPlaylistManager.readStatus(contextWrapper)
        == PlaylistStatus.EXPANDING);
  }

  /**
   * Check whether playlist is being loaded or expanded.
   *
   * @param contextWrapper context whose shared preferences hold the status
   * @return 'true' if playlist is being loaded or expanded.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = ShoutcastradioPlaylistManager.readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = ShoutcastradioPlaylistManager.readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // All broadcast helpers use this manager, and onCreate runs before any intent is handled.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
  	// While SAVING, the loader is writing a playlist to file, so it is left running; otherwise a
  	// pending or running load is marked cancelled before the service goes away.
  	if (status != PlaylistStatus.SAVING
  			&& playlistLoader != null
  	    && (playlistLoader.isPending()
  	        || playlistLoader.isRunning())) {
  		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
  	}

  	if (playlistExpander != null
  	    && (playlistExpander.isPending()
  	    		|| playlistExpander.isRunning())) {
  		playlistExpander.cancel();
  	}
    super.onDestroy();
  }

  /**
   * Handles intents received by the service.
   * <p/>
   * {@inheritDoc}
   */
  @Override
  protected void onHandleIntent(final Intent intent) {
  	if (intent != null) {
  		final String action = intent.getAction();
  		if (ACTION_LOAD.equals(action)) {
  			// LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
  			setStatus(PlaylistStatus.LOADING);

  			final String filename = intent.getStringExtra(EXTRA_FILENAME);
  		  // Falls back to ONE_DAY when the extra is absent; createLoadIntent always passes 0,
  		  // meaning no age limit.
  		  long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY);
  		  Playlist playlist = null;

  		  if (null == filename || "".equals(filename)) {
  		    setStatus(PlaylistStatus.ERROR_LOADING);
  		    sendErrorBroadcast(filename, null);
  		    return;
  		  }

  		  playlist = loadPlaylist(filename, maxAge);
        // Cancellation overrides any loaded result. It is detected by the flag, by a loader marked
        // cancelled (loadPlaylist then returned null without setting a status), or by a cancelled
        // expander left from an earlier EXPAND in this service instance.
        if (cancelled
            || (playlistLoader != null && playlistLoader.isCancelled())
            || (playlistExpander != null && playlistExpander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendErrorBroadcast(filename, null);
          return;
        }

  		  if (null != playlist) {
  		    if (null != playlist) {
  		      Intent localIntent = new Intent();
  		      localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
  		      localIntent.addCategory(Intent.CATEGORY_DEFAULT);
  		      // The static playlist is replaced before AudioService is told and the broadcast goes
  		      // out, so getCurrentPlaylist already returns the new playlist to anyone reacting to
  		      // either.
  		      currentPlaylist = playlist;
  		      AudioService.onPlaylistLoaded(playlist);
  		      localIntent.putExtra(EXTRA_FILENAME, filename);
  		      localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
  		      broadcastManager.sendBroadcast(localIntent);
  		    }
  		  } else {
  		    // failed to load playlist -> we broadcast that it was not loaded
          Intent localIntent = new Intent();
          localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          localIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Carries STALE, NOT_FOUND or ERROR_LOADING.
          localIntent.putExtra(EXTRA_STATUS, status.name());
          localIntent.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(localIntent);
  		  }
  		} else if (ACTION_EXPAND.equals(action)) {
  			setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on whatever playlist an earlier LOAD or setCurrentPlaylist left in
				// the static field.
				Playlist queuedPlaylist = ShoutcastradioPlaylistManager.currentPlaylist;
				Playlist expandedPlaylist = null;

				if (queuedPlaylist != null) {
				  String queuedPlaylistId = queuedPlaylist.id;
          // An absent extra gives id 0, and getStringArray throws Resources.NotFoundException for
          // an id that names no array, so callers must supply all four ids.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId
              = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId
              = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          boolean saveAfterExpanding = false;
  			  String filename = intent.getStringExtra(EXTRA_FILENAME);

        	// A null filename passes this test, so the save flag is still read and savePlaylist
        	// later fails with ERROR_SAVING. An empty filename turns saving off whatever the extra
        	// says.
        	if (!"".equals(filename)) {
	  			  saveAfterExpanding
	  			  	= intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        	}

	      	// Cancellation before any work reports CANCELLED_EXPANDING with the playlist id and no
	      	// filename.
	      	if (cancelled) {
					  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					  sendErrorBroadcast(null, queuedPlaylist.id);
					  return;
	      	} else {
		        if (queuedPlaylist != null) {
		        	final Resources resources = getResources();
		        	if (resources != null) {
		      	    // Stored in the field before expand runs so that CANCEL or onDestroy can
		      	    // cancel it midway. The expanded playlist takes its id and name from the
		      	    // queued one.
		      	    playlistExpander = new Playlist.PlaylistExpander(queuedPlaylist.id,
		      	    		queuedPlaylist.name);
		            if (playlistExpander != null) {
		          	  final String files[] = resources.getStringArray(filesResId);
		          	  final String titles[] = resources.getStringArray(titlesResId);
		          	  final String descriptions[]
		          	    = resources.getStringArray(descriptionsResId);
		          	  final String trackTypes[]
		          	    = resources.getStringArray(trackTypesResId);
		          		playlistExpander.source
		          		   = queuedPlaylist.source;
                playlistExpander.imageUrl
                   = queuedPlaylist.imageUrl;
		          		playlistExpander.description
		          		   = queuedPlaylist.description;
                playlistExpander.category
                   = queuedPlaylist.category;
              // Tracks come from the four resource arrays; source, image URL, description and
              // category are copied from the queued playlist above.
              expandedPlaylist = playlistExpander.setTrackData(files, titles,
              		                                descriptions, trackTypes).expand();
		            }
		      	  }
		        }
	      	}

			  // A cancelled expansion overrides any result and skips both the broadcast and the
			  // save.
			  if ((playlistExpander != null) && playlistExpander.isCancelled()) {
			    // when cancelled we just inform that playlist
			    // expansion was cancelled.
				  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				  sendErrorBroadcast(null, queuedPlaylistId);
				  return;
				}

		        if (null != expandedPlaylist) {
				    // If a save follows, its SAVING and then SAVED or ERROR_SAVING status replaces
				    // EXPANDED in memory and in preferences.
				    setStatus(PlaylistStatus.EXPANDED);
				  	// The audio service receives the expanded playlist, not the queued one.
				  	AudioService.onPlaylistExpanded(expandedPlaylist);
		  		  if (null != expandedPlaylist) {
		  		    Intent localIntent = new Intent();
		  		    localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		  		    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		  		    currentPlaylist = expandedPlaylist;
		  		    localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		  		    broadcastManager.sendBroadcast(localIntent);
		  		  }
		  		  if (saveAfterExpanding) {
		  		    savePlaylist(expandedPlaylist, filename);
		  		  }

		        } else {
			      // failed to expand queuedPlaylist
		  				setStatus(PlaylistStatus.ERROR_EXPANDING);
		          sendErrorBroadcast(null, queuedPlaylistId);
				    }
				} else {
  		    // missing queuedPlaylist -> we broadcast an error
  				setStatus(PlaylistStatus.ERROR_EXPANDING);
          // With no playlist to expand, the error broadcast carries neither a filename nor a
          // playlist id.
          sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
  			// Saves the static current playlist; if none has been loaded, savePlaylist reports
  			// ERROR_SAVING.
  			setStatus(PlaylistStatus.SAVING);
			  String filename = intent.getStringExtra(EXTRA_FILENAME);
  		  savePlaylist(currentPlaylist, filename);
			}
		}
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
  	// This runs on the calling thread before the intent is queued, so a CANCEL takes effect even
  	// while the worker thread is busy with a long load or expand. Other intents go straight to
  	// super, which queues them for onHandleIntent.
  	if (intent != null
  			&& ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;
    	if (playlistLoader != null) {
    		playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if (playlistExpander != null) {
    		playlistExpander.cancel();
    	}
    	stopSelf();
  	}
    return super.onStartCommand(intent, flags, startId);
  }
}
