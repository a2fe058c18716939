package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service which handles the events in the 
 * app's flow related to playlists and tracks.
 *
 */
public class Shoutcastradio_1579217600_d822481288_73a1f164da_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance of this service and by other components. LOAD and EXPAND replace
	 * it, SAVE reads it, and it outlives the service within the process.
	 */
	private static Playlist currentPlaylist = null;
	private android.support.v4.content.LocalBroadcastManager broadcastManager = null;
	/**
	 * The work fields are volatile because onStartCommand and onDestroy run on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile Playlist.PlaylistLoader loader = null;
	/**
	 * Set only by a CANCEL intent in onStartCommand; onHandleIntent checks it between steps.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Mirrors the last value written to shared preferences by setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Shoutcastradio_1579217600_d822481288_73a1f164da_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Shoutcastradio_1579217600_d822481288_73a1f164da_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Creates an intent to trigger the start of this service
	 * 
	 * @param	packageContext
	 * 			context of the originating activity 
	 * @param filename
	 * 			name of internal file that contains the playlist
	 * @return
	 * 			an intent object used to start this service
	 */
	static Intent createLoadIntent(Context packageContext,
			String filename) {
		
		Intent intent = new Intent("com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.action.LOAD", null,
				packageContext, Shoutcastradio_1579217600_d822481288_73a1f164da_PlaylistManager.class);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		// A maximum age of 0 turns off the staleness check in loadPlaylist, so a stored playlist
		// of any age is accepted.
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
			
		return intent;
		
	}
			
	@Override
	public void onCreate() {
		
		super.onCreate();
		// All broadcasts go through this manager, so they reach only receivers registered in this
		// process.
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
		
	}

	/**
	 * An active save keeps its loader, so a playlist being written is not marked cancelled. The
	 * expander is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		
		// cancel the loader, if it's not currently saving a playlist
		if((this.status != PlaylistStatus.SAVING)
				&& (this.loader != null)
				&& (this.loader.isPending()
						|| this.loader.isRunning())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		// cancel the expander, if it's not done
		if((this.expander != null)
				&& (this.expander.isPending()
						|| this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
		
	}

	/**
	 * Runs on the worker thread, one queued intent at a time. CANCEL arrives here too, but it is
	 * acted on in onStartCommand.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if(intent != null) {
			String action = intent.getAction();
						
			// check if this is a load or expand intent
			if("com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.action.LOAD".equals(action)) {
				
				// save the status as loading
				this.setStatus(PlaylistStatus.LOADING);

				// get the filename and the maximum age of the stored playlist
				String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// Used only when the extra is missing: 86400000 ms = 24 h x 60 min x 60 s x 1000
				// ms, one day. createLoadIntent always sends 0.
				long maxAgeMillis = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						86400000L);
				
				// A null filename is left out of the error broadcast; an empty one is sent as is.
				if((filename == null)
						|| ("".equals(filename))) {
					// filename couldn't be found; 
					// this is going to be the status of the playlist loading
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					
					this.broadcastError(filename, null);
				} else {
					// file name found; try loading the playlist
					Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
				
					// Cancellation is tested before the null check, so a cancelled load reports
					// CANCELLED_LOADING rather than a load failure.
					if(this.cancelled
							|| ((this.loader != null)
									&& (this.loader.isCancelled()))
							|| ((this.expander != null)
									&& (this.expander.isCancelled()))){
						// load was cancelled
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						this.broadcastError(filename, null);
						
					} else if(playlist == null) {
						// playlist was not loaded successfully
						Intent broadcastIntent = new Intent();
						// Status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						// Receivers use it to tell a stale file from a missing one.
						broadcastIntent.setAction(
								"com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", 
								this.status.name());
						broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
								filename);
						
						// broadcast intent for GUI thread to be aware that 
						// the playlist was not loaded;
						// to do this, use a local broadcast manager
						this.broadcastManager.sendBroadcast(broadcastIntent);
						
					} else if (playlist != null) {

						// set playlist in AudioService
						AudioService.onPlaylistLoaded(playlist);
						// store the just loaded playlist in the static variable
						// (so that it can later be expanded)
						Shoutcastradio_1579217600_d822481288_73a1f164da_PlaylistManager.setCurrentPlaylist(playlist);

						// send response to caller
						Intent broadcastIntent = new Intent();
						// The static playlist is set before this broadcast, so receivers of
						// PLAYLIST_LOADED can read it through getCurrentPlaylist. Status stays
						// FRESH from loadPlaylist.
						broadcastIntent.setAction(
								"com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
								filename);
						broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
								playlist.id);
						this.broadcastManager.sendBroadcast(broadcastIntent);
						
					}
				}
				
			} else if("com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.action.EXPAND".equals(action)) {
				
				// save the status as expanding
				this.setStatus(PlaylistStatus.EXPANDING);
				
				// keep track of which playlist is being expanded
				Playlist sourcePlaylist = Shoutcastradio_1579217600_d822481288_73a1f164da_PlaylistManager.currentPlaylist;
				
				// EXPAND needs a playlist set earlier by LOAD or setCurrentPlaylist.
				if(sourcePlaylist == null) {
					// no playlist to expand;
					// consider this an error expanding
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);

					// broadcast message that there was an error expanding								
					this.broadcastError(null, null);

				} else {
					// The source id is kept so every failure broadcast below can name the
					// playlist.
					String playlistId = sourcePlaylist.id;
					Playlist playlist = null;

					// get extras from intent
					int mainResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
					int commentsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int topicsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					// A null filename still passes the empty-string test below; savePlaylist then
					// reports ERROR_SAVING.
					String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
					
					// only save if filename is not empty
					boolean saveAfterExpanding = 
						((!"".equals(filename))
							&& (intent.getBooleanExtra(
									"com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
									false)));

					// check if the expanding was cancelled
					if(this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// broadcast message that there was an error expanding								
						this.broadcastError(null, sourcePlaylist.id);
						return;
						
					} else {

						// use the resources to expand the list and load it to
						// tracks in a playlist
						Resources res = this.getResources();
						if(res != null) {
							// Stored in the field before expand() so a CANCEL in onStartCommand or
							// onDestroy can reach it while expansion runs.
							this.expander = new Playlist.PlaylistExpander(
									sourcePlaylist.id,
									sourcePlaylist.title);
							if(this.expander != null) {
								String[] files = res.getStringArray(mainResId);
								String[] comments = res.getStringArray(commentsResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] topics = res.getStringArray(topicsResId);

								// set additional data for having derived tracks inherit
								// the playlist's data
								this.expander.title = sourcePlaylist.title;
								this.expander.createdBy = sourcePlaylist.createdBy;
								this.expander.url = sourcePlaylist.url;
								this.expander.data = sourcePlaylist.data;
								
								// expand the tracks and build the resulting playlist
								playlist = this.expander.addTracks(files, comments, descriptions, topics).build();
								
							}
						}
					}

					// Cancellation wins over a built playlist: a cancelled expander reports
					// CANCELLED_EXPANDING even if expand() returned a result.
					if((this.expander != null)
							&& (this.expander.isCancelled())) {
						// expander was cancelled
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// broadcast message that there was an error expanding								
						this.broadcastError(null, playlistId);

					} else if(playlist == null) {
						// error creating playlist from source
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						// broadcast event that playlist was not expanded
						this.broadcastError(null, playlistId);

					} else {
						// new playlist was created from source
						this.setStatus(PlaylistStatus.EXPANDED);
						
						if(playlist != null) {

							// hand the expanded playlist to the audio service
							AudioService.onPlaylistExpanded(playlist);
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// store the (expanded) playlist in the static variable
							// (so that it can later be used in saving)
							Shoutcastradio_1579217600_d822481288_73a1f164da_PlaylistManager.setCurrentPlaylist(playlist);
							
							// send response to caller
							broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
									playlist.id);
							// currentPlaylist now holds the expanded playlist, so receivers and a
							// later SAVE see it instead of the source.
							this.broadcastManager.sendBroadcast(broadcastIntent);

						}
						
						// check if resulting derived playlist must be saved as well
						if(saveAfterExpanding) {
							// Runs after the EXPANDED broadcast. The stored status then moves to
							// SAVING and ends at SAVED or ERROR_SAVING.
							this.savePlaylist(playlist, filename);
						}
					}
				}
			
			} else if("com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.action.SAVE".equals(action)) {
				
				// save the status as saving
				this.setStatus(PlaylistStatus.SAVING);

				// get the playlist being currently opened in the app
				Playlist currentPlaylist = Shoutcastradio_1579217600_d822481288_73a1f164da_PlaylistManager.getCurrentPlaylist();

				// get the filename 
				String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// Saves whatever the static playlist holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				this.savePlaylist(currentPlaylist, filename);
				
			} else if("com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
			
		}

	}

	/**
	 * Runs on the main thread as soon as the intent arrives, so CANCEL can stop work that
	 * onHandleIntent is busy with instead of waiting in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null) {
			if("com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				
				// set the cancel flag
				this.cancelled = true;
				
				if(this.loader != null) {
					
					// Unlike onDestroy, this cancels the loader even while a save is running.
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
					
				}
				
				if(this.expander != null) {
					
					this.expander.cancel();
					
				}

				// this will break the onHandleIntent loop
				this.stopSelf();
				
			}
		}

		// Every intent, CANCEL included, is still passed on and queued for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
		
	}
	
	/**
	 * Returns null when the load is cancelled, fails, finds the file stale or missing, or hits an
	 * I/O error; the status records which. The clock is read before loading, so elapsed time
	 * counts from the start of the load.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		
		Playlist playlist = null;
		
		this.loader = new Playlist.PlaylistLoader();
		if(this.loader != null){
			// FileNotFoundException is caught before IOException, its superclass, so a missing
			// file reports NOT_FOUND rather than ERROR_LOADING.
			try {
				long currTimeMillis = System.currentTimeMillis();
				
				this.loader.load(this, filename);
				if((this.loader.isCancelled())
						|| (this.loader.hasFailed())) {
					// loading of playlist was cancelled or did not succeed
					if(this.loader.hasFailed()) {
						this.setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long elapsedTime = (currTimeMillis - this.loader.timestamp);
					// Example: a timestamp 90,000,000 ms before now with a max age of 86,400,000
					// is stale. A negative elapsed time, from a timestamp in the future, is stale
					// too. A max age of 0 or less skips this test.
					if((maxAgeMillis > 0)
							&& ((elapsedTime < 0) 
									|| (elapsedTime > maxAgeMillis))) {
						// flag it as stale and let the caller decide how 
						// to handle it
						this.setStatus(PlaylistStatus.STALE);
					} else {
						// load, parse and create all the derived tracks
						playlist = this.loader.getPlaylist(this);
						// FRESH is set only after createPlaylist returns.
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// error loading the playlist; 
				// report, but don't log error
				this.setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException e) {
				// error loading the playlist; 
				// report and log error
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				e.printStackTrace();
			}
		}
		
		return playlist;
		
	}
	
	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it writes
	 * through a new loader and broadcasts SAVED or ERROR.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if((playlist == null)
				|| (filename == null)
				|| ("".equals(filename))) {

			// playlist or filename to save did not exist
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
				
		} else {
			
			// save the status as saving
			this.setStatus(PlaylistStatus.SAVING);

			// save as derived playlist from the current
			this.loader = new Playlist.PlaylistLoader(playlist);
			// this.loader now refers to the saving loader, and onDestroy leaves it alone while
			// status is SAVING.
			if(this.loader != null) {
				
				try {
					this.loader.save(this, filename);
					
					this.setStatus(PlaylistStatus.SAVED);

					// broadcast event that playlist was saved
					this.broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					// error saving the playlist 
					// to internal memory
					e.printStackTrace();	
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}

			}

		}
	
	}
	
	/**
	 * commit() writes synchronously, so loadStatus in another component sees the new value once
	 * this returns. The stored value stays until the next call, even after the service stops.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		
		// save the status to shared preferences, for being able to commit the last status of this service
		// and have the caller check whether loading, expanding or saving is (still) in progress
		this.saveStatus("STATUS", status);
		
	}

	/**
	 * All failures share the ERROR action, and receivers tell them apart by STATUS. A null
	 * filename or id is left out rather than sent as an extra.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);	
		// STATUS is read when the broadcast is built, so callers must call setStatus first.
		broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", 
				this.status.name());
		
		// add filename and/or playlist id if present
		// send response to caller
		if(filename != null) {
			broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
					filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		
		// broadcast intent for GUI thread to be aware of the error;
		// to do this, use a local broadcast manager
		this.broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	// broadcast event that playlist was saved locally
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Filename is never null or empty here, since savePlaylist checks it before saving.
		broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
				filename);
		this.broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Reads the last status of this service from shared preferences
	 * (this can be used to determine whether a loading, expanding or 
	 * saving is in progress).
	 * 
	 * @param context
	 * 		caller's context
	 * @return
	 * 		the last saved status, or UNKNOWN if none was saved
	 */
	static PlaylistStatus loadStatus(ContextWrapper context) {
		
		// Returns UNKNOWN when no status was ever stored. A stored name that no longer matches a
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Must use the same preferences name and "STATUS" key as saveStatus.
		SharedPreferences pref = context.getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager", MODE_PRIVATE);
		
		if((pref != null)
				&& (pref.contains("STATUS"))) {
			String statusName = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName); 
		}
		
		return status;
		
	}
	
	/**
	 * Convenience method which queries state of shared preferences 
	 * to see whether this service is expanding a playlist.
	 * 
	 * @param context
	 * 		caller's context
	 * @return
	 * 		if expanding is in progress
	 */
	static boolean isExpanding(ContextWrapper context) {
		
		return (loadStatus(context) == PlaylistStatus.EXPANDING);
		
	}
	
	/**
	 * Convenience method which queries state of shared preferences 
	 * to see whether this service is loading or expanding a playlist.
	 * 
	 * @param context
	 * 		caller's context
	 * @return
	 * 		if loading or expanding is in progress
	 */
	static boolean isLoading(ContextWrapper context) {
		
		PlaylistStatus status = loadStatus(context);

		// EXPANDING counts as loading here and as saving in isSaving.
		return ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING));
		
	}
	
	/** 
     * Convenience method which queries state of shared preferences 
	 * to see whether this service is saving or expanding a playlist.
	 *
	 * @param context
	 * 		caller's context
	 * @return
	 * 		if saving or expanding is in progress
	 */
	static boolean isSaving(ContextWrapper context) {
		
		PlaylistStatus status = loadStatus(context);
		
		return ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING));
		
	}

    /** 
     * Getter for the prefix of the actions
     * that manage the playlist in this app.
     *
     * @return
     *		prefix for other actions in this class
     */
    public static String getActionPrefix() {
		// Every action string in this class starts with this prefix; the extra keys use a
		// different one and do not.
		return("com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager.");
	}

    /**
     * Setter for static playlist variable from other components in the app.
     *
     * @param playlist
     * 			playlist to be set
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	// Replaces the playlist that EXPAND reads and SAVE writes. Null makes both report an
    	// error.
    	Shoutcastradio_1579217600_d822481288_73a1f164da_PlaylistManager.currentPlaylist = playlist;
    }

	/**
	 * Getter for static playlist variable.
	 * 
	 * @return
	 * 		current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return Shoutcastradio_1579217600_d822481288_73a1f164da_PlaylistManager.currentPlaylist;
	}

    /**
     * The first parameter is the preference key, not a status. setStatus always passes "STATUS",
     * the key loadStatus reads.
     */
    private void saveStatus(String status, PlaylistStatus playlistStatus) {
		
    	SharedPreferences pref = this.getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1579217600_d822481288_73a1f164da.PlaylistManager", MODE_PRIVATE);
		
		if(pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if(editor != null) {
				editor.putString(status, playlistStatus.name());
				editor.commit();
			}
		}
		
	}	

}
