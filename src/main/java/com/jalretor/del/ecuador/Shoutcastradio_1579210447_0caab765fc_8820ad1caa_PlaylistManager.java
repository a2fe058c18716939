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
 * IntentService handles queued intents one at a time on a worker thread. Each status change is
 * also persisted, so other components can query it through readStatus without binding.
 */
public class Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager extends IntentService {
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static so it outlives this service instance, which stops itself once its queue is drained;
	 * EXPAND and SAVE act on whatever was last made current here.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy write these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a CANCEL intent and never reset, so every later intent handled by
	 * this instance also sees it.
	 */
	private volatile boolean cancelled;
	
	public Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager() {
		super("Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager");
	}
	
	/**
	 * Intents from here skip the age check; a LOAD intent sent without the max-age extra gets the
	 * 24-hour default instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Build the Intent used to load the playlist in the given file
		Intent intent = new Intent(Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix() + "action.LOAD", null, context, 
				Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.class);
				
		// Add the file from which the playlist is loaded
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		
		// A maximum age of 0 disables the age check
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
		
		return intent;
	}	
	
	/**
	 * Returns null on cancel, failure, staleness, a missing file or an I/O error. All but a cancel
	 * set a status; on cancel the caller's LOADING status stays.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;	
					
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from the start of the
				// request.
				long nowTime = System.currentTimeMillis();
				loader.load(this,filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					// Loading cancelled or failed, return null
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				
				// With the 86400000 ms default, a file stamped 90000000 ms ago is stale. A
				// negative age, meaning a timestamp in the future, is stale too.
				long ageMillisecs = nowTime - loader.timestamp;
				if (maxAgeMillisecs > 0 && 
					(ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
					// File is older than allowed
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				playlist = loader.getPlaylist(this);
				
				// Update status
				setStatus(PlaylistStatus.FRESH); 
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
	 * Returns UNKNOWN when nothing is stored. The preferences file name must match saveStatus, and
	 * a stored string that is not a constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus loadStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579210447_0caab765fc_8820ad1caa.PlaylistManager",MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				String statusStr = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				loadStatus = PlaylistStatus.valueOf(statusStr);
			}
		}
		
		return loadStatus;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING|| 
				status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING);
	}	
	
	/**
	 * Action and broadcast names use this prefix, but extra keys use the shorter
	 * "com.jalretor.del.ecuador.PlaylistManager.extra." prefix, so senders and receivers must use
	 * both exactly.
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1579210447_0caab765fc_8820ad1caa".concat(".PlaylistManager.");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playList) {
		currentPlaylist = playList;
	}	
	
	@Override
	public void onCreate(){
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Runs on the main thread as each intent arrives, so a CANCEL takes effect while the worker is
	 * still busy with an earlier intent.
	 */
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle cancel requests as soon as they arrive
		if (intent != null) {
			String action = intent.getAction();
			if (Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix()
					.concat("action.CANCEL").equals(action)) {
				cancelled = true;
				// If loading then cancel it
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				// If expanding then cancel it
				if (expander != null) {
					expander.cancel();
				}
				
				// Stopping the service triggers onDestroy, which cancels a running loader or
				// expander.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}	

	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) { 
			final String action = intent.getAction();				
			if (Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix()
					.concat("action.LOAD").equals(action)) {
				// Persisted first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				// Retrieve the filename where the playlist should be loaded from
				final String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");

				// Retrieve the maximum age the playlist file is allowed to have.
				// By default, the max age will be 24 hours
				final long maxAgeMillisecs = intent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				
				// A null or empty filename skips loading and goes straight to ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					Playlist playList = loadPlaylist(filename, maxAgeMillisecs);
				
					// Cancel may have reached the service, the loader or an expander left from an
					// earlier EXPAND in this instance; any one of them counts as cancelled.
					if (!cancelled &&
						(loader == null || !loader.isCancelled()) &&
						(expander == null || !expander.isCancelled())) {
						// A null playlist here means stale, missing or failed; the status extra
						// carries which.
						if (playList != null) {
							// Successful playlist load. Broadcast with the playlist
							if (playList != null) {
								// Success
								Intent feedbackIntent = new Intent();
								feedbackIntent.setAction(Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix()
										.concat("broadcast.PLAYLIST_LOADED"));
								feedbackIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// AudioService gets the playlist only here, once it is known that no
								// cancel arrived meanwhile.
								AudioService.onPlaylistLoaded(playList);
								// Make the new playlist the current playlist
								setCurrentPlaylist(playList);
								
								// Add the filename the playlist came from
								feedbackIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);	
															
								// Add the playlist id
								feedbackIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playList.id);			
								
								// Send the intent
		                        broadcastManager.sendBroadcast(feedbackIntent);
							}
						} else {
							// Failed to load the playlist. Broadcast to all receivers	
								Intent feedbackIntent = new Intent();						
								feedbackIntent.setAction(Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix()
										.concat("broadcast.PLAYLIST_NOT_LOADED"));
								feedbackIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Add the status
								feedbackIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
								
								// Add the filename the playlist came from
								feedbackIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);	
															
								// Send the intent
		                        broadcastManager.sendBroadcast(feedbackIntent);							
						}
					} else {
						// If loading has been cancelled, broadcast with a CANCELLED_LOADING status
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
			} else if (Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix()
					.concat("action.EXPAND").equals(action)) {
				// Expands the static current playlist; with none, this ends in ERROR_EXPANDING and
				// a broadcast without an id.
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expand current playlist
				Playlist playList = getCurrentPlaylist();
				
				if (playList != null) {
					String playListId = playList.id;
					Playlist expandedList = null;
					
					// Get ID of list containing files
					int filesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID",0);
					
					// Get ID of list containing titles
					int titlesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID",0);
					
					// Get ID of list containing descriptions
					int descriptionsResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);	
					
					// Get ID of list containing track types
					int trackTypesResId = intent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);	

					// Get path to filename where playlist should be saved after expansion
					String filename = intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
					// Should the expanded playlist be saved after expansion?
					boolean saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					if (cancelled) {						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playList.id);
						return;
					} else {
						if (playList != null) {					
							Resources resources = getResources();
							if (resources != null) {
								expander = new Playlist.PlaylistExpander(playList.id, playList.title);
								if (expander != null) {
									// All four resource ids must be supplied. A missing extra
									// defaults to 0, which getStringArray rejects with
									// Resources.NotFoundException.
									String[] resFiles = resources.getStringArray(filesResId);
									String[] resTitles = resources.getStringArray(titlesResId);
									String[] resDescriptions = resources.getStringArray(descriptionsResId);
									String[] resTrackTypes = resources.getStringArray(trackTypesResId);						
									expander.description = playList.description;
									expander.creator = playList.creator;	
									expander.genre = playList.genre;		
									expander.image = playList.image;		
									expandedList = expander.addTracks(resFiles, resTitles, resDescriptions,
											resTrackTypes).build();
								}
							}
						}
					}
				
					// Checked before success so a cancelled expansion is never made current or
					// saved.
					if (expander != null && expander.isCancelled()) {
						// Expanding cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playListId);
					} else if (expandedList != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(expandedList);
						
						if (expandedList != null) {
							// Success
							Intent feedbackIntent = new Intent();
							
							feedbackIntent.setAction(Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix()
									.concat("broadcast.PLAYLIST_EXPANDED"));
							feedbackIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Make the expanded list the current playlist
							setCurrentPlaylist(expandedList);
							
							// Add the id of the expanded list
							feedbackIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", expandedList.id);
							
							// Send the intent
	                        broadcastManager.sendBroadcast(feedbackIntent);
						}	
						
						// A null filename still counts as true here because only "" is excluded;
						// savePlaylist then reports ERROR_SAVING.
						if (saveAfterExpanding) {
							// Saving follows the EXPANDED broadcast, so listeners get that first
							// and then SAVED or an error.
							savePlaylist(expandedList, filename);				
						}
					} else {							
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playListId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			} else if (Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix()
					.concat("action.SAVE").equals(action)) {
				// A null current playlist or a missing filename leads to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.currentPlaylist, 
					intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
			} else if (Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix()
					.concat("action.CANCEL").equals(action)) {
				// Handled in onStartCommand
			}
		}
	}
	
	/**
	 * Replaces the loader field, so a CANCEL arriving during a save changes this save loader's
	 * state.
	 */
	private void savePlaylist(Playlist playList, String filename) {
		boolean success;
		
		if (playList != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING); 
			
			loader = new Playlist.PlaylistLoader(playList); 
			if (loader != null) {
				try {
					loader.save(this,filename);
					success = true;
				} catch (IOException e) {		
					e.printStackTrace();
					success = false;
				}
			} else {
				return;
			}
		} else {
			success = false;			
		}
		
		if (success) {		
			setStatus(PlaylistStatus.SAVED);
			
			broadcastPlaylistSaved(filename);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
		}
	}	
	
	/**
	 * commit() writes synchronously, so a readStatus right after this call sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String dataName, PlaylistStatus status) {
		SharedPreferences settings = this.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579210447_0caab765fc_8820ad1caa.PlaylistManager",MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(dataName, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent feedbackIntent = new Intent();
		feedbackIntent.setAction(Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix()
				.concat("broadcast.PLAYLIST_SAVED"));
		feedbackIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Add filename if not null
		if (filename != null) {
			// Add the filename the playlist came from
			feedbackIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);				
		}
		
		// Send the intent
	    broadcastManager.sendBroadcast(feedbackIntent);	
	}	
	
	/**
	 * The status extra is read from the field, so setStatus must run before each call.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent feedbackIntent = new Intent();
		feedbackIntent.setAction(Shoutcastradio_1579210447_0caab765fc_8820ad1caa_PlaylistManager.getActionPrefix()
				.concat("broadcast.ERROR"));
		feedbackIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Add the status
		feedbackIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
		
		// Add filename if not null
		if (filename != null) {
			// Add the filename the playlist came from
			feedbackIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);				
		}
		
		// Add list id if not null
		if (playlistId != null) { 
			// Add the playlist id
			feedbackIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", playlistId);					
		}
		
		// Send the intent
	    broadcastManager.sendBroadcast(feedbackIntent);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left running; only loads and expansions are cancelled on destroy.
		if (status != PlaylistStatus.SAVING) {
			// If loading trigger request to cancel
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
