/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every status change goes through setStatus.
 * It keeps the status in a volatile field and commits it to private shared preferences, so static
 * helpers such as isLoading can read it from any context. A successful load or expand replaces the
 * static currentPlaylist and informs AudioService. Expand and save both work on currentPlaylist,
 * so it must already be set, by a load or by setCurrentPlaylist. A CANCEL intent is handled in
 * onStartCommand ahead of the queue: it raises the cancelled flag, signals the active loader and
 * expander, and stops the service.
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

public class Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93_PlaylistManager extends IntentService {

	/**
	 * Set in onCreate before any intent is handled. Every broadcast goes through it, so receivers
	 * must register with the same local manager.
	 */
	private LocalBroadcastManager  broadcastManager;
	
	/**
	 * Replaced on each load and save. It is volatile because onStartCommand and onDestroy read it
	 * on the main thread to signal cancellation while the worker thread uses it.
	 */
	private volatile Playlist.PlaylistLoader         loader;
	private volatile Playlist.PlaylistExpander       expander;
	
	/**
	 * Only a CANCEL intent sets this, and nothing here resets it. Once set, it turns later loads
	 * and expansions on this instance into cancellations.
	 */
	private volatile boolean                cancelled;
	
	/**
	 * Mirrors the last value written to preferences by setStatus. broadcastError and the
	 * not-loaded broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Builds a LOAD intent with a max age of 0. Because loadPlaylist checks age only when it is
	 * above 0, any readable file from this intent counts as FRESH.
	 */
	static Intent newLoadIntent(
			final Context context,
			final String filename)
	{
		Intent loadIntent = new Intent(LOAD_ACTION, null, context, Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93_PlaylistManager.class);
		
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return loadIntent;
	}
	
	/**
	 * Returns null when the loader reports cancelled or failed, when the file is stale, or on an
	 * I/O error. In the cancelled case no status is set here, so it stays LOADING; a failed load
	 * sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist playlist = null; 

		this.loader = new Playlist.PlaylistLoader();
		
		if (this.loader != null)
		{
			try
			{
				// Taken before loading, so the age is measured from when the request began, not
				// from when reading finished.
				long startTime = System.currentTimeMillis();

				this.loader.load(this, filename);
		
				if (this.loader.isCancelled() || this.loader.hasFailed())
				{
					playlist = null;

					if (this.loader.hasFailed())
					{
						this.setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else
				{
					// Example: with maxAgeMillis 86400000, a timestamp 90000000 ms before
					// startTime gives an age over the limit, so the file is STALE. A timestamp
					// after startTime gives a negative age, which is also STALE.
					long playlistAge = startTime - this.loader.timestamp;
	
					if ( (maxAgeMillis > 0) && ( (playlistAge < 0) || (playlistAge > maxAgeMillis) ) )
					{
						playlist = null;
						
						this.setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// Only this branch returns a non-null playlist.
						playlist = this.loader.getPlaylist(this);
						
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (final FileNotFoundException fileException)
			{
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException ioException)
			{
				ioException.printStackTrace();
				
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	
	/**
	 * Reads the status last committed through setStatus, or UNKNOWN if none was ever stored. A
	 * stored name that is not a PlaylistStatus constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus loadStatus(final ContextWrapper contextWrapper)
	{
		PlaylistStatus loadStatus = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null)
		{
			if (preferences.contains(STATUS))
			{
				loadStatus  = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return loadStatus;
	}

	
	
	/**
	 * The system creates IntentService instances through this no-argument constructor; the string
	 * names the worker thread.
	 */
	public Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93_PlaylistManager() 
	{
		super("Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93_PlaylistManager");
	}
	
	/**
	 * Shared prefix of the action and broadcast names below; getActionPrefix returns it unchanged.
	 */
	private static final String   PACKAGE_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93.PlaylistManager.";

	public static String getActionPrefix()
	{
		return PACKAGE_PREFIX;
	}
	
	private static final String   LOAD_ACTION    = PACKAGE_PREFIX + "action.LOAD";
	private static final String   EXPAND_ACTION  = PACKAGE_PREFIX + "action.EXPAND";
	private static final String   SAVE_ACTION    = PACKAGE_PREFIX + "action.SAVE";
	private static final String   CANCEL_ACTION  = PACKAGE_PREFIX + "action.CANCEL";

	/**
	 * Extras use their own prefix, distinct from PACKAGE_PREFIX. Senders and receivers must use
	 * exactly these keys.
	 */
	private static final String   EXTRA_PREFIX                   = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	private static final String   EXTRA_FILENAME                 = EXTRA_PREFIX + "FILENAME";
	private static final String   EXTRA_FILES_RES_ID             = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String   EXTRA_TITLES_RES_ID            = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String   EXTRA_DESCRIPTIONS_RES_ID      = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String   EXTRA_TRACK_TYPES_RES_ID       = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String   EXTRA_MAX_AGE_MILLISECS         = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String   EXTRA_SAVE_AFTER_EXPANDING     = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String   EXTRA_STATUS                   = EXTRA_PREFIX + "STATUS";
	private static final String   EXTRA_PLAYLIST_ID              = EXTRA_PREFIX + "PLAYLIST_ID";
	
	/**
	 * Preferences file that holds the status under the key STATUS. saveStatus writes it and
	 * loadStatus reads it.
	 */
	private static final String   PREFERENCES_NAME               = "com.jalretor.del.ecuador.Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93.PlaylistManager";
	private static final String   STATUS                         = "STATUS";
	
	private static final String   BROADCAST_ACTION_PREFIX        = PACKAGE_PREFIX + "broadcast.";
	
	/**
	 * Each broadcast carries CATEGORY_DEFAULT. LOADED carries the filename and playlist id.
	 * NOT_LOADED carries the status name and filename. ERROR carries the status name plus any
	 * non-null filename or playlist id. EXPANDED carries the playlist id, and SAVED the filename.
	 */
	public static final String    BROADCAST_PLAYLIST_LOADED      = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
	public static final String    BROADCAST_PLAYLIST_NOT_LOADED  = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String    BROADCAST_PLAYLIST_EXPANDED    = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
	public static final String    BROADCAST_PLAYLIST_SAVED       = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
	public static final String    BROADCAST_ERROR                = BROADCAST_ACTION_PREFIX + "ERROR";
	
	@Override public void onCreate()
	{
		super.onCreate();
		
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override public void onDestroy()
	{
		// While the status is SAVING, a busy loader is left to finish. Otherwise a loading or
		// saving loader is marked cancelled. IntentService also stops itself once its queue is
		// empty, so this runs after normal completion too; by then nothing is busy and nothing is
		// signalled.
		if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && (this.loader.isLoading() || this.loader.isSaving()))
		{
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // Signal the loader to cancel. 
		}
		
		if ((this.expander != null) && (this.expander.isRunning() || this.expander.isPending()))
		{
			this.expander.cancel(); // Signal the expander to cancel. 
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread, one intent at a time in arrival order. Each path sets the status
	 * before it broadcasts, so a receiver that calls loadStatus sees the outcome.
	 */
	@Override protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (LOAD_ACTION.equals(action))
			{
				// Set first so isLoading reports true for the whole load.
				this.setStatus(PlaylistStatus.LOADING);
				
				Playlist loadPlaylist = null; 
				
				final String loadFilename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Defaults to one day.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); 
				
				// A null or empty filename fails before any file access. A null filename is left
				// out of the error broadcast.
				if ( (loadFilename == null) || "".equals(loadFilename) )
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(
							loadFilename,
							null);
				}
				else
				{
					loadPlaylist = this.loadPlaylist(loadFilename, maxAgeMillis);
					
					// Cancellation wins over any result: even a loaded playlist is dropped, and
					// CANCELLED_LOADING replaces the status that loadPlaylist set. An expander on
					// this instance that was cancelled earlier also counts.
					if (this.cancelled || ((this.loader != null) && this.loader.isCancelled()) || ((this.expander != null) && this.expander.isCancelled()))
					{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(
								loadFilename,
								null);
					}
					else
					{
						if (loadPlaylist != null)
						{
							broadcastPlaylistLoaded(loadFilename, loadPlaylist);
						}
						else
						{
							// Reached when loadPlaylist returned null without cancellation, such
							// as after STALE, NOT_FOUND or ERROR_LOADING. The status name tells
							// receivers which.
							final Intent broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, loadFilename);
							
							this.broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if (EXPAND_ACTION.equals(action)) 
			{
				this.setStatus(PlaylistStatus.EXPANDING);
				
				// Expands whatever playlist is current; nothing in the intent identifies it.
				final Playlist playlistToExpand = currentPlaylist;
				
				if (playlistToExpand == null)
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(
							null,
							null);
				}
				else
				{
					Playlist expandedPlaylist = null; 
					
					final String playlistId = playlistToExpand.id;
					
					// getStringArray throws Resources.NotFoundException for any of these ids that
					// names no array, including the default 0.
					final int trackFilesId          = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int trackTitlesId         = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int trackDescriptionsId   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesId          = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					// If this extra is absent but the save flag is true, saveAfterExpanding is
					// still true, and savePlaylist turns the null filename into ERROR_SAVING.
					final String filenameOfSaveAfterExpanding = intent.getStringExtra(EXTRA_FILENAME);
					
					// Save after expanding only when asked to and the filename isn't empty:
					
					final boolean saveAfterExpanding =
							! "".equals(filenameOfSaveAfterExpanding)
							&&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// Checked before building an expander, so a CANCEL that arrived earlier skips
					// the expansion entirely.
					if (this.cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(
								null,
								playlistToExpand.id);
						return;
					}
					else if (playlistToExpand != null)
					{
						Resources resources = this.getResources();
						
						if (resources != null)
						{
							// A new expander for each request, kept in the field so that
							// onStartCommand can cancel it while addTracks and build run.
							this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
	
							if (this.expander != null)
							{
								final String[] trackFiles        = resources.getStringArray(trackFilesId);
								final String[] trackTitles       = resources.getStringArray(trackTitlesId);
								final String[] trackDescriptions = resources.getStringArray(trackDescriptionsId);
								final String[] trackTypes        = resources.getStringArray(trackTypesId);
	
								// Copy the playlist's track settings to the expander:

								final    Playlist.PlaylistExpander expanderWithConfig = this.expander;
								
								expanderWithConfig.trackPackagePrefix = playlistToExpand.trackPackagePrefix;
								expanderWithConfig.trackFileSuffix = playlistToExpand.trackFileSuffix;
								expanderWithConfig.trackBasePath = playlistToExpand.trackBasePath;
								expanderWithConfig.useResources = playlistToExpand.useResources;
								
								expandedPlaylist =
									expanderWithConfig.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes)
									.build();
							}
						}
					}
					
					// Checked after build, so a cancel during expansion discards the result even
					// when build returned a playlist.
					if ((this.expander != null) && this.expander.isCancelled())
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(
								null,
								playlistId);
					}
					else
					{
						if (expandedPlaylist != null)
						{
							this.setStatus(PlaylistStatus.EXPANDED);
							
							// AudioService, the broadcast and currentPlaylist all get the expanded
							// playlist.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							
							broadcastPlaylistExpanded(expandedPlaylist);
							
							if (saveAfterExpanding)
							{
								// Runs on this same worker thread after the expanded broadcast.
								// The status moves from EXPANDED to SAVING, then to SAVED or
								// ERROR_SAVING.
								this.savePlaylist(expandedPlaylist, filenameOfSaveAfterExpanding);
							}
						}
						else
						{
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							
							broadcastError(
									null,
									playlistId);
						}
					}
				}
			}
			else if (SAVE_ACTION.equals(action)) 
			{
				this.setStatus(PlaylistStatus.SAVING);
				
				// A null current playlist or a null or empty filename ends in ERROR_SAVING inside
				// savePlaylist.
				final Playlist playlistToSave = currentPlaylist;
				final String saveFilename     = intent.getStringExtra(EXTRA_FILENAME);
				
				this.savePlaylist(playlistToSave, saveFilename);
			}
			else if (CANCEL_ACTION.equals(action)) 
			{
				// No further action: cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Used both by SAVE and by save-after-expand. It sets SAVING itself so the expand path gets
	 * that status too. It replaces the loader field with one that wraps the playlist, which
	 * onDestroy then skips cancelling while the status is SAVING.
	 */
	private void savePlaylist(final Playlist playlistToSave, final String saveFilename)
	{
		if ( (playlistToSave == null) || (saveFilename == null) || "".equals(saveFilename) )
		{
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(
					saveFilename,
					null);
		}
		else
		{
			this.setStatus(PlaylistStatus.SAVING);

			this.loader = new Playlist.PlaylistLoader(playlistToSave);
			
			if (this.loader == null)
			{
				return;
			}
			else
			{
				try
				{
					// Only IOException is caught. Any other exception leaves the status at SAVING
					// and sends no broadcast.
					this.loader.save(this, saveFilename);
					
					this.setStatus(PlaylistStatus.SAVED);
						
					broadcastPlaylistSaved(saveFilename);
				}
				catch (final IOException ioException)
				{
					ioException.printStackTrace();
					
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					
					broadcastError(
							saveFilename,
							null);
				}
			}
		}
	}
	
	/**
	 * The field is set before the commit, so a broadcastError made right after reports the new
	 * status.
	 */
	private void setStatus(final PlaylistStatus newStatus)
	{
		this.status = newStatus;
		
		this.saveStatus(STATUS, newStatus);
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while
	 * onHandleIntent is still busy. The call to super still queues the CANCEL intent, and
	 * onHandleIntent does nothing with it.
	 */
	@Override public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if ( (intent != null) && CANCEL_ACTION.equals(intent.getAction()) ) 
		{
			this.cancelled = true;
			
			if (this.loader != null)
			{
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // Signal the loader to cancel. 
			}
			
			if (this.expander != null)
			{
				this.expander.cancel(); // Signal the expander to cancel. 
			}
			
			this.stopSelf(); // Will invoke onDestroy.
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Static, so it outlives the service instance that set it. Every instance and every caller of
	 * the accessors shares it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist)
	{
		Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Reads the stored status rather than a live instance, so it works from any component.
	 * EXPANDING counts as loading.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus loadStatus = loadStatus(contextWrapper);
		
		return (loadStatus == PlaylistStatus.LOADING) || (loadStatus == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING also counts as saving here.
	 */
	static boolean isSaving(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus loadStatus = loadStatus(contextWrapper);
		
		return (loadStatus == PlaylistStatus.SAVING) || (loadStatus == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper)
	{
		return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Updates currentPlaylist and AudioService before sending, so a receiver of PLAYLIST_LOADED
	 * finds the new playlist already current. A null playlist sends nothing.
	 */
	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist)
	{
		if (playlist != null) 
		{
			final Intent intent = new Intent();
	        
	        intent.setAction(BROADCAST_PLAYLIST_LOADED);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        
			currentPlaylist = playlist;
			AudioService.onPlaylistLoaded(playlist);
	        
	        intent.putExtra(EXTRA_FILENAME, filename);
	        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	        
	        this.broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * Sets currentPlaylist before sending. The caller informs AudioService; this method does not.
	 */
	private void broadcastPlaylistExpanded(final Playlist playlist)
	{
		if (playlist != null) 
		{
			final Intent intent = new Intent();
	        
	        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        
			currentPlaylist = playlist;
	        
	        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	        
	        this.broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistSaved(final String filename)
	{
		final Intent intent = new Intent();
        
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        intent.putExtra(EXTRA_FILENAME, filename);
        
        this.broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Always includes the current status name. Filename and playlist id are added only when
	 * non-null, so receivers must handle absent extras.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent intent = new Intent();
        
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        intent.putExtra(EXTRA_STATUS, this.status.name());
        
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        this.broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Called only through setStatus, which always passes the key STATUS.
	 */
	private void saveStatus(final String statusKey, final PlaylistStatus statusValue)
	{
		final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null)
			{
				editor.putString(statusKey, statusValue.name());
				
				// Synchronous, so the status can be read back straight away.
				editor.commit();
			}
		}
	}
}
