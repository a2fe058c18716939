/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a saved playlist
 * from a file, expanding the current playlist with tracks from string-array resources, and saving
 * it. Every step records a PlaylistStatus in a volatile field and in shared preferences, so the
 * static status checks work from any component. Results go out as local broadcasts with the
 * filename, playlist id or status name. The current playlist lives in a static field that load and
 * expand replace, that expand and save read, and that AudioService is given. Cancel intents are
 * handled in onStartCommand, ahead of the queue.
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

public class PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in a field so that onStartCommand and onDestroy can flag the current load or save as
	 * cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	/**
	 * Kept in a field so that a cancel can reach an expansion that is still running.
	 */
	private volatile Playlist.PlaylistExpander playlistBuilder;
	/**
	 * Set only by a cancel intent, and nothing resets it, so every later load or expand on this
	 * instance reports a cancel.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Static, so it outlives each service instance; load, expand and setLoadedPlaylist replace it,
	 * while expand and save read it.
	 */
	private static Playlist loadedPlaylist;
	
	/**
	 * Shared preferences file holding the last status under the key "STATUS".
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager";
	
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager.action.SAVE";
	
	private static final String EXTRA_MAX_AGE = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	
	private static final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager.broadcast.ERROR";
	
	// Time to live in milliseconds
	private static final long TTL_MILLISECS = 24 * 60 * 60 * 1000;
	
	/**
	 * The name is given to the worker thread that runs onHandleIntent.
	 */
	public PlaylistManager()
	{
		super("Shoutcastradio_1578888214_260f55c896_8c60b667c6_PlaylistManager");
	}
	
	/**
	 * Passes a max age of 0, which turns the staleness check off because loadPlaylist only applies
	 * it when the max age is above 0.
	 */
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		
		return intent;
	}
	
	/**
	 * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. Status is
	 * set for all but a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		playlistLoader = new Playlist.PlaylistLoader();
		Playlist loadedPlaylist = null;
		
		if (playlistLoader != null) {
			try {
				// Taken before the read, so time spent loading doesn't add to the age.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);

				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Example: with the default max age of 86,400,000 and a file saved 90,000,000
					// ms ago, the age is over the limit and the result is STALE.
					long age = now - playlistLoader.timestamp;
					
					// A negative age means the saved timestamp lies in the future
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return loadedPlaylist;
					}
					
					loadedPlaylist = playlistLoader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
				return loadedPlaylist;
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}
	
	/**
	 * Reads the persisted value, so it needs no running service and reflects whatever status was
	 * last committed. It returns UNKNOWN when no status has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws if the stored text is not the name of a PlaylistStatus constant.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Shared by every ACTION_ and BROADCAST_ name above, so receivers can match on it.
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578888214_260f55c896_8c60b667c6.PlaylistManager.";
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlistToSave, String filename) {
		// A null playlist or a null or empty filename selects ERROR_SAVING and goes straight to
		// the default branch.
		switch (playlistToSave == null || filename == null || "".equals(filename) ? PlaylistStatus.ERROR_SAVING : PlaylistStatus.SAVING) {
			case SAVING:
				setStatus(PlaylistStatus.SAVING);
				playlistLoader = new Playlist.PlaylistLoader(playlistToSave);
				
				if (playlistLoader == null)
					break;
				
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// This break is reached only on success; an IOException falls through into the
					// default branch, which records ERROR_SAVING and broadcasts the error.
					break;
				} catch (IOException e) {
					e.printStackTrace();
				}
			default:
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				break;
		}
	}
	
	/**
	 * The field and the preferences are updated together, and commit writes synchronously, so the
	 * static checks see the new value at once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		persistStatus("STATUS", status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}
	
	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			
			if (ed != null) {
				ed.putString(key, value.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name, so callers must call setStatus first; a null filename or id
	 * is left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(i);
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * Each of these checks reads the persisted status rather than the field, so a status left over
	 * from an earlier run still counts.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set here because every broadcast helper uses it.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A running save is left to finish; only loads and expansions are cancelled here.
		if (status != PlaylistStatus.SAVING && playlistLoader != null) {
			if (playlistLoader.isRunning() || playlistLoader.isPending()) {
				playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		
		if (playlistBuilder != null) {
			if (playlistBuilder.isRunning() || playlistBuilder.isPending()) {
				playlistBuilder.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				String filename = null;
				
				// Set first so that isLoadingOrExpanding is true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to the one-day TTL when the extra is missing; newLoadIntent always
				// sends 0 instead.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE, TTL_MILLISECS);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
				
				// A cancel wins even over a playlist that finished loading, which is then
				// discarded.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						PlaylistManager.loadedPlaylist = loadedPlaylist;
						// AudioService is told of the playlist here, once it is in the static field
						// and before the broadcast.
						AudioService.onPlaylistLoaded(loadedPlaylist);
						i.putExtra(EXTRA_FILENAME, filename);
						i.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						broadcastManager.sendBroadcast(i);
					}
				} else {
					// The status extra says why no playlist was loaded, for example STALE,
					// NOT_FOUND or ERROR_LOADING.
					Intent i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(i);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				boolean savePlaylistAfterExpanding = false;
				String filename = null;
				// Expansion works on the static playlist, so a load or setLoadedPlaylist must have
				// set it first; otherwise the result is ERROR_EXPANDING.
				final Playlist originalPlaylist = loadedPlaylist;
				final String playlistId = (originalPlaylist != null) ? originalPlaylist.id : null;
				Playlist expandedPlaylist = null;
				
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				} else {
					// All four resource ids must be sent, because a missing one reads as 0, which
					// is not a valid resource id.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off, but a null one does not: the save then
					// runs and ends in ERROR_SAVING.
					savePlaylistAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (originalPlaylist != null) {
						final Resources resources = getResources();
			            
						if (resources != null) {
				    		// The expanded playlist keeps the original id and title, and the lines
				    		// below copy over its author, image, description and website.
				    		playlistBuilder = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
				    		
				    		if (playlistBuilder != null) {
				        		final String[] files = resources.getStringArray(filesResId);
				        		final String[] titles = resources.getStringArray(titlesResId);
				        		final String[] descriptions = resources.getStringArray(descriptionsResId);
				        		final String[] trackTypes = resources.getStringArray(trackTypesResId);
				        		
				        		playlistBuilder.author = originalPlaylist.author;
				        		playlistBuilder.imageUrl = originalPlaylist.imageUrl;
				        		playlistBuilder.description = originalPlaylist.description;
				        		playlistBuilder.website = originalPlaylist.website;
				        		expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
				    		}
						}
					}
				}
				
				// The builder may be cancelled while it builds, so this check runs after it
				// finishes.
				if (playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist before the static field is
					// replaced and the broadcast is sent.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					if (expandedPlaylist != null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						PlaylistManager.loadedPlaylist = expandedPlaylist;
						i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(i);
					}
					
					// The status then moves from EXPANDED through SAVING to SAVED or ERROR_SAVING.
					if (savePlaylistAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				// Saves the static playlist; if it is null or the filename is missing, the result
				// is ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing is left to do here, because onStartCommand already acted on the cancel
				// before the intent was queued.
				;
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				
				// Asks the service to stop, which leads to onDestroy and its own cancel checks.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
