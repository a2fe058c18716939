/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast tagged with the filename and/or playlist id. Each
 * step records a PlaylistStatus in a volatile field and in shared preferences, and other
 * components read it through the static getStatus helpers without needing a service instance. The
 * loaded or expanded playlist lives in a static field shared by all instances, and expand and save
 * read from it, so a playlist must be loaded or set first. Cancel requests are handled on the main
 * thread in onStartCommand, which flags the service and cancels the live loader and expander; the
 * worker checks for this after each step.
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
 * IntentService which loads, expands and saves a playlist in a background thread.</br>
 * Notifies the rest of the app of changes in playlist status via local broadcasts.
 */

public class Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1_PlaylistManager extends IntentService {
	
	/**
	 * Actions accepted by this service; the cancel action is acted on in onStartCommand, not in
	 * onHandleIntent.
	 */
	static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager.action.CANCEL";
	
	/**
	 * Local broadcast actions that receivers match on, so a receiver registered for an old string
	 * stops getting them if one is changed.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Keys used both in request intents and in outgoing broadcasts; the four *_RES_ID keys carry
	 * string-array resource ids read during expansion.
	 */
	static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Preferences file that setStatus mirrors the status into, so getStatus can read it from any
	 * ContextWrapper.
	 */
	static final String SHARED_PREFERENCES_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager";
	static final String PREFERENCES_KEY_STATUS = "STATUS";
	
	/**
	 * Used only when a load intent has no max-age extra: 86,400,000 ms is 24 hours, so an older
	 * playlist is reported STALE.
	 */
	static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/**
	 * Set by loadPlaylist and savePlaylist on the worker thread; volatile because onStartCommand
	 * and onDestroy read and cancel it from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * Created for each expand request; the main thread cancels it through onStartCommand or
	 * onDestroy.
	 */
	private volatile Playlist.PlaylistExpander expander;
		
	/**
	 * The current playlist, shared by all instances
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Set when a cancel request arrives
	 */
	private volatile boolean cancelled;
	
	/**
	 * Status of background processing (or no processing)
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Sends status updates as local broadcasts
	 */
	private LocalBroadcastManager  broadcastManager;
	
	/**
	 * IntentService takes the worker thread name in its constructor; Android creates the service
	 * through this no-argument constructor.
	 */
	public Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1_PlaylistManager() {
		super("Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1_PlaylistManager");
	}
	
	/**
	 * Builds an explicit intent for this service that loads filename with the age check turned
	 * off, so a successful load is never reported STALE.
	 */
	static Intent createLoadIntent(Context context, String filename){
		Intent result = null;
		result = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		// a max age of 0 disables the age check
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); 
		
		return result;
	}
	
	/**
	 * Handles load, expand and save requests
	 */
	@Override 
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// Load path: status goes to LOADING, loadPlaylist then sets FRESH, STALE, NOT_FOUND or
			// ERROR_LOADING, and the result selects one of three broadcasts.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to one day; an explicit 0 or negative value disables
				// the age check in loadPlaylist.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)){
					Playlist result = loadPlaylist(filename, maxAgeMillisecs);
					// Checked after loading returns, because the main thread may have cancelled
					// the loader or expander meanwhile; a cancelled load reports an error even if
					// a playlist came back.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())){
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if(result != null){
							if(result != null){
								//notify Activity
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// AudioService is told before the result is stored in
								// currentPlaylist.
								AudioService.onPlaylistLoaded(result);
								currentPlaylist = result;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								// Receivers get only the filename and id; the playlist itself is
								// reachable through getCurrentPlaylist.
								broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
								broadcastManager.sendBroadcast(broadcast);
							}
						} else {
							//notify Activity
							Intent broadcast = new Intent();
							// A null result without cancellation carries the reason in
							// EXTRA_STATUS, for example STALE for an old file or NOT_FOUND for a
							// missing one.
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// broadcast the playlist status so the receiver can tell why nothing was loaded
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						} 
					}
				} else {
					// A null or empty filename fails at once without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if(ACTION_EXPAND.equals(action)){
				// Expand path: rebuilds the current playlist from four parallel string-array
				// resources, replaces the shared playlist with the result and can save it.
				setStatus(PlaylistStatus.EXPANDING);
				// This local shadows the static field; the static one is replaced only after
				// expansion succeeds.
				Playlist currentPlaylist = getCurrentPlaylist();
				if(currentPlaylist != null){
					// Kept for the error broadcasts sent after the expander has run.
					String currentPlaylistId = currentPlaylist.id;
					Playlist result = null;
					boolean saveAfterExpanding = false;
					// All four ids must name string-array resources; a missing extra reads as 0,
					// which getStringArray cannot resolve.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename keeps saveAfterExpanding false; a null one does not, and
					// savePlaylist then reports ERROR_SAVING.
					if(!"".equals(filename)){
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// A cancel that arrived before expansion began ends the request here, before
					// any expander is built.
					if(cancelled){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else if (currentPlaylist != null){
						Resources res = getResources();
						if(res != null){
							// Stored in the field before use, so a cancel from the main thread can
							// reach it while addTracks and build run.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
							if(expander != null){
								String [] tracks = res.getStringArray(filesResId);
								String [] titles = res.getStringArray(titlesResId);
								String [] descriptions = res.getStringArray(descriptionsResId);
								String [] trackTypes = res.getStringArray(trackTypesResId);
								// store properties of current playlist so they can be copied to new one 
								expander.description = currentPlaylist.description;
								expander.shuffle = currentPlaylist.shuffle;
								expander.repeat = currentPlaylist.repeat;
								expander.expand = currentPlaylist.expand;
								// expand the tracks and wait for the expanded playlist
								Playlist.PlaylistExpander background = expander.addTracks(tracks, titles, descriptions, trackTypes);
								result = background.build();
							}
						}
					}
					// As on the load path, cancellation during build overrides any result.
					if(expander != null && expander.isCancelled()){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else {
						if (result != null){
							setStatus(PlaylistStatus.EXPANDED);
							// This receives the expanded playlist. The static field is replaced only
							// below.
							AudioService.onPlaylistExpanded(result);
							if(result != null){
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Set after AudioService is notified and before the broadcast, so
								// a receiver calling getCurrentPlaylist sees the expanded
								// playlist.
								Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1_PlaylistManager.currentPlaylist = result;
								broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
								broadcastManager.sendBroadcast(broadcast);
							}
							// The final status then becomes SAVED or ERROR_SAVING instead of
							// EXPANDED.
							if(saveAfterExpanding){
								savePlaylist(result, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, currentPlaylistId);
						}
					}
				} else {
					// No playlist is loaded, so there is nothing to expand; the error carries
					// neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)){
				// Save path: writes the shared playlist to filename; a null playlist or an empty
				// filename gives ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)){
				// cancelling is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Handles cancel requests at once: marks the service as cancelled,
	 * cancels the running loader and expander and stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before super queues the intent, which lets a cancel take effect
		// while the worker is busy.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)){
				cancelled = true;
				if(loader != null){
					// The loader is cancelled by setting its state directly; the expander has its
					// own cancel method.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null){
					expander.cancel();
				}
				stopSelf();
			} 
		} 
		// The cancel intent is still queued, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns the playlist only when loading was neither cancelled nor failed and the file is
	 * within maxAgeMillis; otherwise returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis){
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null){
			try {
				// Read before load, so time spent loading does not count toward the playlist's
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// only use the result if loading was neither cancelled nor failed
				if(!loader.isCancelled() && !loader.hasFailed()){
					// check whether the timestamp on the playlist is fresher than the max age specified
					long timeSinceSpawned = 0; 
					timeSinceSpawned = now - loader.timestamp;
					// Example: with the one-day default, a timestamp 25 hours old gives 90,000,000
					// > 86,400,000, so STALE; a future timestamp gives a negative age and is also
					// STALE; maxAgeMillis <= 0 skips both checks.
					if(maxAgeMillis > 0  && (timeSinceSpawned < 0 || timeSinceSpawned > maxAgeMillis)){
						// mark it stale and bail out.
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if(loader.hasFailed()){
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fileNotFound){
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch(IOException ioException) {
				ioException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Saves the playlist under the given filename
	 */
	private void savePlaylist(Playlist playlist, String filename){
		// A null playlist or a null or empty filename reports ERROR_SAVING without writing
		// anything.
		if(playlist != null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null){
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
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Shared prefix of the ACTION_ and BROADCAST_ strings above; the EXTRA_ keys use a different
	 * prefix.
	 */
	public static String getActionPrefix(){
		return "com.jalretor.del.ecuador.Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1.PlaylistManager.";
	}
	
	private void broadcastPlaylistSaved(String filename){
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Each status change goes to the volatile field and to preferences; getStatus and the is*
	 * helpers read only the preference copy.
	 */
	private void setStatus(PlaylistStatus status){
		this.status = status;
		putStatusPreference(PREFERENCES_KEY_STATUS, status);
	}
	
	private void putStatusPreference(String key, PlaylistStatus status){
		SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		if(settings != null){
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null){
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// the next step runs.
				editor.commit();
			}
		}
	}
	
	
	/**
	 * EXTRA_STATUS takes the current status, so setStatus has to run first for the broadcast to
	 * give the right reason.
	 */
	private void broadcastError(String filename, String playlistId){
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if(filename != null){
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null){
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	
	static PlaylistStatus getStatus(ContextWrapper context){
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		// Returns UNKNOWN until the first setStatus; valueOf throws IllegalArgumentException if
		// the stored name matches no PlaylistStatus constant.
		if(settings != null && settings.contains(PREFERENCES_KEY_STATUS)){
			String playlistStatus = settings.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(playlistStatus);
		}
		return result;
	}
	
	/**
	 * Null until a load or expansion stores a playlist or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist){
		Shoutcastradio_1579148627_4f77d37b25_b8b20ba5a1_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * These read the stored status, so a value left by an earlier run that never reached a final
	 * status still counts.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context){
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this instance, so it has to exist before onHandleIntent
		// runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Cancels unfinished loading and expanding work.
	 * The loader is left alone while saving.
	 */
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING){
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
}
