/*
 * Background intent service that loads, expands and saves one playlist at a time. The latest
 * result is kept in a static field shared with the rest of the app. Each step sets a status that
 * is also written to private shared preferences, so other components can poll it through the
 * static helpers. Outcomes go out as local broadcasts carrying the filename, playlist id or status
 * name. Cancel requests arrive through onStartCommand on the main thread and set flags that the
 * worker thread checks between steps.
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

public class PlaylistManager extends IntentService{
	
	/**
	 * This field is static, so it outlives each service instance between requests. Expand and save
	 * act on whatever it holds when they run.
	 */
	private static Playlist sCurrentPlaylist;
	/**
	 * These fields are volatile because onStartCommand, on the main thread, cancels the same
	 * loader or expander that the worker thread is using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel request and not cleared anywhere here. Load checks it after reading; expand
	 * checks it before building.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the persisted status. onDestroy uses it to leave a loader alone while it
	 * is writing.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	
	public PlaylistManager() {
		super( "Shoutcastradio_1579216744_59187158ae_b361ee588b_PlaylistManager" );
	}
	
	@Override
	public void onCreate() { 
		super.onCreate();
		// Every broadcast goes through this manager, so it stays inside the app process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy(){
		// During SAVING the loader is a writer created by savePlaylist, so a write in progress is
		// not cancelled. Otherwise a pending or running load is marked cancelled.
		if( status != PlaylistStatus.SAVING && loader != null && ( loader.isPending() || loader.isRunning() ) ){
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if( expander != null && ( expander.isPending() || expander.isRunning() ) ){
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent( Intent intent  ){
		if( intent != null ){
			final String action = intent.getAction();

			if ( ACTION_LOAD.equals(action) ) {
				setStatus(PlaylistStatus.LOADING);
			
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing max age defaults to one day. createLoadIntent passes 0, which turns
				// off the staleness check in loadPlaylist.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
			
				if( filename != null && !"".equals( filename ) ){
					final Playlist playlist = loadPlaylist( filename, maxAgeMillis );
				
					// The result is discarded if any cancel source fired: the instance flag, the
					// loader's state, or an expander left over from an earlier expand request.
					if( !cancelled && ( loader == null || !loader.isCancelled() ) && ( expander == null || !expander.isCancelled() ) ){
						if( playlist != null ){
							if ( playlist != null ) {
								final Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced and AudioService notified before
								// the broadcast is sent, so receivers calling getCurrentPlaylist
								// get the new one.
								sCurrentPlaylist = playlist;
								AudioService.onPlaylistLoaded(playlist);
								broadcast.putExtra( EXTRA_FILENAME, filename );
								broadcast.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
								broadcastManager.sendBroadcast( broadcast );
							}
						} else{
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Status here is whatever loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or still LOADING if the loader was cancelled.
							broadcast.putExtra( EXTRA_STATUS, status.name() );
							broadcast.putExtra( EXTRA_FILENAME, filename );
							broadcastManager.sendBroadcast( broadcast );
						}
					} else{
						// Cancellation wins even when a playlist was read successfully.
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError(filename, null);
					}
				} else{
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError(filename, null);
				}
			} else if ( ACTION_EXPAND.equals(action) ) {
				setStatus(PlaylistStatus.EXPANDING);

				// Read once into a local, so a concurrent setCurrentPlaylist cannot change which
				// playlist is expanded midway.
				final Playlist playlistToExpand = sCurrentPlaylist;
				
				if( playlistToExpand != null ){
					final String originalId = playlistToExpand.id; 
					
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs both the flag and a filename that is not empty. A null filename
					// passes this test, because !"".equals(null) is true, but savePlaylist then
					// rejects it with ERROR_SAVING.
					final boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
				
					// This check runs before any work; the return skips building entirely.
					if( cancelled ){
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError(null, playlistToExpand.id);
						return;
					} else{
						final Resources resources = this.getResources();
						
						if( resources != null ){
							// The new builder copies only id and title. Description, image, author
							// and category are carried over from the source playlist before the
							// resource tracks are added.
							expander = new Playlist.PlaylistExpander( playlistToExpand.id, playlistToExpand.title );
							
							if( expander != null ){
								
								final String[] filenames = resources.getStringArray( filesResId );
								final String[] titles = resources.getStringArray( titlesResId );
								final String[] descriptions = resources.getStringArray( descriptionsResId );
								final String[] trackTypes = resources.getStringArray( trackTypesResId );
								
								expander.description = playlistToExpand.description;
								expander.imageUrl = playlistToExpand.imageUrl; 
								expander.author = playlistToExpand.author; 
								expander.category = playlistToExpand.category; 
								
								expandedPlaylist = expander.addTracks( filenames, titles, descriptions, trackTypes ).build();
							}
						} 
					} 
					
					// A cancel that arrives during addTracks or build is seen here through the
					// expander's own state.
					if( expander == null || !expander.isCancelled() ){
						if( expandedPlaylist != null ){
							setStatus( PlaylistStatus.EXPANDED );
							
							// AudioService receives the expanded playlist before
							// sCurrentPlaylist is swapped for it.
							AudioService.onPlaylistExpanded( expandedPlaylist );
							
							if ( expandedPlaylist != null ) {
								final Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								sCurrentPlaylist = expandedPlaylist;
								broadcast.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.id );
								broadcastManager.sendBroadcast( broadcast );
							}
							
							//save the expanded playlist if requested
							if( saveAfterExpand ){
								// savePlaylist sets SAVING and then SAVED or ERROR_SAVING, and
								// sends its own broadcast. After an expand-and-save, the stored
								// status is therefore the save outcome, not EXPANDED.
								savePlaylist( expandedPlaylist, filename );
							}
						} else{
							setStatus( PlaylistStatus.ERROR_EXPANDING );
							// The original id is reported because no expanded playlist exists.
							broadcastError(null, originalId );
						}
					} else{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalId);
					}
				} else{
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError(null, null);
				}
				
			} else if ( ACTION_SAVE.equals(action) ) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist playlistToSave = sCurrentPlaylist;
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				savePlaylist( playlistToSave, filename );
			} else if (ACTION_CANCEL.equals(action)) {
				//cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null){
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// This runs on the main thread as soon as the cancel is sent, while the worker may
				// be mid-request. The cancel intent still reaches onHandleIntent later, where it
				// does nothing.
				cancelled = true;

				if (loader != null){
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if( expander != null ){
					expander.cancel();
				}
				
				// stopSelf leads to onDestroy, which cancels any pending or running loader or
				// expander once more.
				stopSelf();
			}
		}

		// Every intent, including cancel, is handed to IntentService, which queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	public static String getPrefix(){
		return PREFIX;
	}

	static Playlist getCurrentPlaylist(){
		return sCurrentPlaylist;
	}
	
	static void setCurrentPlaylist( final Playlist playlist ){
		sCurrentPlaylist = playlist;
	}
	
	static Intent createLoadIntent(Context context, String filename){
		final Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 means the file is accepted at any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis){
		Playlist playlist = null;
		
		// The loader is assigned to the field before reading, so a cancel that arrives during
		// read() reaches this instance.
		loader = new Playlist.PlaylistLoader();

		if( loader != null ){
			try{
				// Age is now minus the file timestamp. Example: a timestamp 1,000 ms ago with a
				// max of 86,400,000 gives an age of 1,000, so the file is accepted. A negative
				// age, meaning the timestamp is in the future, also counts as stale whenever a max
				// age is set.
				final long now = System.currentTimeMillis();
				loader.read(this, filename);
				
				// When cancelled, status stays LOADING; when failed, it becomes ERROR_LOADING.
				// Null is returned in both cases.
				if( !loader.isCancelled() && !loader.isFailed() ){
					final long age = now - loader.timestamp;

					if( maxAgeMillis > 0 && ( age < 0 || age > maxAgeMillis ) ){
						setStatus(PlaylistStatus.STALE);
					} else{
						playlist = loader.createPlaylist(this);
						setStatus( PlaylistStatus.FRESH );
					}
				} else if( loader.isFailed() ){
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			} catch( FileNotFoundException fnfe ){
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch( IOException ioe ){
				ioe.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}

		return playlist;
	}
	
	private void savePlaylist( final Playlist playlist, final String filename ){
		if( playlist != null && filename != null && !"".equals( filename ) ){
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field makes a later cancel or onDestroy target this writer.
			// onDestroy skips it while the status is SAVING.
			loader = new Playlist.PlaylistLoader( playlist );
	
			if( loader != null ){
				try{ 
					loader.write(this, filename);
					setStatus( PlaylistStatus.SAVED );
					broadcastPlaylistSaved(filename);
				} catch( IOException ioe ){
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			} 
		} else{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	static PlaylistStatus readStatus(ContextWrapper context){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		
		if( settings != null) {
			if( settings.contains( STATUS ) ){
				// Enum.valueOf throws if the stored string is not a constant name. UNKNOWN is
				// returned only when no status was ever stored.
				status = PlaylistStatus.valueOf( settings.getString( STATUS, PlaylistStatus.UNKNOWN.name() ) );
			}
		}

		return status;
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit() writes synchronously, so another component reading the status sees it as soon
		// as setStatus returns.
		storeStatus( STATUS, status );
	}
	
	private void storeStatus(String key, PlaylistStatus status){
		final SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);

		if( settings != null) {
			final SharedPreferences.Editor editor = settings.edit();	
			
			if( editor != null ){
				editor.putString(key, status.name() );
				editor.commit();
			}
		}
	}
	
	/**
	 * These helpers read the persisted status rather than the instance field, so they work without
	 * a reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper context){
		final PlaylistStatus theStatus = readStatus(context);
		final boolean expanding = theStatus == PlaylistStatus.EXPANDING;
		return expanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper context){
		final PlaylistStatus theStatus = readStatus(context);
		final boolean result = theStatus == PlaylistStatus.SAVING || theStatus == PlaylistStatus.EXPANDING;
		return result;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context){
		final PlaylistStatus theStatus = readStatus(context);
		final boolean result = theStatus == PlaylistStatus.LOADING || theStatus == PlaylistStatus.EXPANDING;
		return result;
	}	
	
	private void broadcastPlaylistSaved(String filename) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void broadcastError(String filename, String id) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status sent is whatever was set just before this call, which lets receivers tell
		// load, expand, save and cancel failures apart.
		broadcast.putExtra( EXTRA_STATUS, status.name() );

		if( filename != null ){
			broadcast.putExtra( EXTRA_FILENAME, filename );
		}
		
		if( id != null ){
			broadcast.putExtra( EXTRA_PLAYLIST_ID, id );
		}
		
		broadcastManager.sendBroadcast(broadcast);
	}
	
	// Common prefix of the actions and broadcasts
	private static final String PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1579216744_59187158ae_b361ee588b.PlaylistManager.";
	private static final String PLAYLIST_MANAGER_PREFERENCES = "com.jalretor.del.ecuador.Shoutcastradio_1579216744_59187158ae_b361ee588b.PlaylistManager";
	private static final String STATUS = "STATUS";
	/**
	 * One day: 24 × 60 × 60 × 1000 ms.
	 */
	private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND"; 
	private static final String ACTION_SAVE = PREFIX + "action.SAVE"; 
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	
	// Extras for expanding playlists
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID"; 
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID"; 
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; 
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID"; 

	// Broadcasts
	static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	// Extras
	static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	
}
