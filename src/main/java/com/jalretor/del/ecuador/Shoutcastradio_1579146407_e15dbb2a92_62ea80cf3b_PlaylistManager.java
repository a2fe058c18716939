/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and keeps the result in
 * a static current playlist that other components read and replace through the static accessors.
 * Each action records its progress with setStatus, which writes it to private SharedPreferences,
 * so the static status helpers can check progress from any ContextWrapper. Each action ends with a
 * local broadcast for success or for error. Expansion and saving work on whatever playlist a load
 * or setCurrentPlaylist left in place, so one of those must come first. Cancel intents are caught
 * in onStartCommand on the main thread, which flags the running loader or expander while the
 * worker is still busy.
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

public class Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b_PlaylistManager extends IntentService
{
	/**
	 * Shared by all service instances and by callers of the static accessors; EXPAND and SAVE use
	 * it as their input, and LOAD and EXPAND replace it on success.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Also names the SharedPreferences file that saveStatus writes and getStatus reads, so both
	 * must keep using this same value.
	 */
	private static final String ns = "com.jalretor.del.ecuador.Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b.PlaylistManager";
	// Intent extras use a shorter namespace than actions and broadcasts
	private static final String extrasNs = "com.jalretor.del.ecuador.PlaylistManager";
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the worker thread but read and flagged as cancelled from onStartCommand and onDestroy
	 * on the main thread, so the volatile reference must stay.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel intent and checked by the LOAD and EXPAND branches after they have done
	 * their work.
	 */
	private volatile boolean cancelled;

	private static final String ACTION_LOAD = ns + ".action.LOAD";
	private static final String EXTRA_FILENAME = extrasNs + ".extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = extrasNs + ".extra.MAX_AGE_MILLISECS";
	/**
	 * 86400000 ms is 24 hours. It applies only when a LOAD intent lacks the extra.
	 */
	private static final long EXTRA_MAX_AGE_MILLISECS_DEFAULT = 86400000L;

	private static final String ACTION_EXPAND = ns + ".action.EXPAND";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = extrasNs + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = extrasNs + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = extrasNs + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = extrasNs + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = extrasNs + ".extra.TRACK_TYPES_RES_ID";

	private static final String ACTION_SAVE = ns + ".action.SAVE";

	private static final String ACTION_CANCEL = ns + ".action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = ns + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ns + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ns + ".broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ns + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = ns + ".broadcast.ERROR";
	private static final String EXTRA_STATUS = extrasNs + ".extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = extrasNs +  ".extra.PLAYLIST_ID";

	public Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b_PlaylistManager()
	{
		super("Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b_PlaylistManager");
	}

	/**
	 * Puts a max age of 0, which makes loadPlaylist skip the staleness check, so a file of any age
	 * is accepted.
	 */
	static Intent createLoadIntent( Context context, String filename )
	{
		Intent loadintent = new Intent( ACTION_LOAD, null, context, Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b_PlaylistManager.class );
		loadintent.putExtra( EXTRA_FILENAME, filename );
		loadintent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );
		return loadintent;
	}

	/**
	 * Ends with a dot so callers can append suffixes such as "broadcast.ERROR" and match the
	 * action and broadcast names built here.
	 */
	public static String getNamespace()
	{
		return ns + ".";
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance( this );
	}

	@Override
	public void onDestroy()
	{
		// While saving, the loader field holds the save loader, so it is not flagged; otherwise a
		// pending or running load is marked cancelled. The expander is cancelled in either case.
		if( status != PlaylistStatus.SAVING )
		{
			if( loader != null && ( loader.isPending() || loader.isRunning() ) )
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if( expander != null && ( expander.isPending() || expander.isRunning() ) )
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		if( intent != null )
		{
			String action = intent.getAction();
			if( ACTION_LOAD.equals( action ) )
			{
				setStatus( PlaylistStatus.LOADING );
				String filename = intent.getStringExtra( EXTRA_FILENAME );
				long maxAge = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, EXTRA_MAX_AGE_MILLISECS_DEFAULT );
				// A null or empty filename skips loading and reports ERROR_LOADING with no
				// filename extra.
				if( filename != null && !"".equals( filename ) )
				{
					Playlist loadedPlaylist = loadPlaylist( filename, maxAge );
					// A cancel that arrives during loading beats a playlist that did load: the
					// result is dropped and CANCELLED_LOADING is reported.
					if( cancelled || ( loader != null && loader.isCancelled() ) || ( expander != null && expander.isCancelled() ) )
					{
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
					else
					{
						if( loadedPlaylist != null )
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction( BROADCAST_PLAYLIST_LOADED );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// The static is replaced before AudioService is told and before the
							// broadcast goes out, so code reacting to either sees the new playlist
							// through getCurrentPlaylist.
							currentPlaylist = loadedPlaylist;
							AudioService.onPlaylistLoaded( loadedPlaylist );
							broadcastIntent.putExtra( EXTRA_FILENAME, filename );
							broadcastIntent.putExtra( EXTRA_PLAYLIST_ID, loadedPlaylist.id );
							broadcastManager.sendBroadcast( broadcastIntent );
						}
						else
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Status says why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
							broadcastIntent.putExtra( EXTRA_STATUS, status.name() );
							broadcastIntent.putExtra( EXTRA_FILENAME, filename );
							broadcastManager.sendBroadcast( broadcastIntent );
						}
					}
				}
				else
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
			}
			else if( ACTION_EXPAND.equals( action ) )
			{
				setStatus( PlaylistStatus.EXPANDING );
				// Taken once into a local, so a later setCurrentPlaylist from another thread
				// cannot change the input during expansion.
				Playlist inputPlaylist = currentPlaylist;
				if( inputPlaylist != null )
				{
					// Input data is in intent:
					String inputId = inputPlaylist.id;
					Playlist outputPlaylist = null;
					// All four extras must name string-array resources. A missing extra gives 0,
					// which getStringArray rejects with Resources.NotFoundException.
					int filesArrayResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
					int titlesArrayResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
					int descriptionsArrayResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					int trackTypesArrayResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
					String filename = intent.getStringExtra( EXTRA_FILENAME );
					// Saves only when the flag is set and the filename is not empty. A null
					// filename passes this test, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals( filename ) && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );

					// A cancel that arrived before this intent ran ends the expansion before any
					// resources are read.
					if( cancelled )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, inputPlaylist.id );
						return;
					}
					else
					{
						if( inputPlaylist != null )
						{
							Resources resources = getResources();
							if( resources != null )
							{
								// The expander copies the author, description, genre and image
								// from the input and then appends tracks built from the four
								// parallel arrays.
								expander = new Playlist.PlaylistExpander( inputPlaylist.id, inputPlaylist.title );
								if( expander != null )
								{
									String[] filesArray = resources.getStringArray( filesArrayResId );
									String[] titlesArray = resources.getStringArray( titlesArrayResId );
									String[] descriptionsArray = resources.getStringArray( descriptionsArrayResId );
									String[] trackTypesArray = resources.getStringArray( trackTypesArrayResId );
									expander.author = inputPlaylist.author;
									expander.description = inputPlaylist.description;
									expander.genre = inputPlaylist.genre;
									expander.imageUrl = inputPlaylist.imageUrl;
									outputPlaylist = expander.addTracks( filesArray, titlesArray, descriptionsArray, trackTypesArray ).build();
								}
							}
						}
					}

					// Checked first, so a cancel during expansion discards a built playlist.
					if( expander != null && expander.isCancelled() )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, inputId );
					}
					else if( outputPlaylist != null )
					{
						// AudioService gets the expanded playlist before currentPlaylist is
						// replaced and the broadcast is sent.
						setStatus( PlaylistStatus.EXPANDED );
						AudioService.onPlaylistExpanded( outputPlaylist );

						if( outputPlaylist != null )
						{
							// Assign the current output playlist:
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction( BROADCAST_PLAYLIST_EXPANDED );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							currentPlaylist = outputPlaylist;
							broadcastIntent.putExtra( EXTRA_PLAYLIST_ID, outputPlaylist.id );
							broadcastManager.sendBroadcast( broadcastIntent );
						}

						// savePlaylist sets its own status, so after expanding and saving the
						// final status is SAVED or ERROR_SAVING, not EXPANDED.
						if( saveAfterExpanding )
						{
							savePlaylist( outputPlaylist, filename ); // Separate status and broadcasts for the saved playlist
						}
					}
					else
					{
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, inputId );
					}
				}
				else
				{
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if( ACTION_SAVE.equals( action ) )
			{
				// Saves whatever currentPlaylist holds at this moment; if it is null, savePlaylist
				// reports ERROR_SAVING.
				setStatus( PlaylistStatus.SAVING );
				String filename = intent.getStringExtra( EXTRA_FILENAME );
				savePlaylist( currentPlaylist, filename );
			}
			else if( ACTION_CANCEL.equals( action ) )
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only if the load succeeded, was not cancelled and passed the age check.
	 * The status then ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays LOADING after a
	 * cancel, and the caller reads it for the NOT_LOADED broadcast.
	 */
	private Playlist loadPlaylist( String filename, long maxAge )
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if( loader != null )
		{
			try
			{
				// Captured before the load, so the file's age is measured against the moment the
				// request began.
				long now = System.currentTimeMillis();
				loader.load( this, filename );
				if( loader.isCancelled() || loader.hasFailed() )
				{
					// Just returning null and letting the usual status determination handle this
					if( loader.hasFailed() )
					{
						setStatus( PlaylistStatus.ERROR_LOADING );
					}
				}
				else
				{
					long fileAge = now - loader.timestamp;
					// Example: with maxAge 86400000 and a file stamped 25 hours earlier, fileAge
					// is 90000000, so the status is STALE and null is returned. A timestamp in the
					// future gives a negative age and is also STALE.
					if( maxAge > 0 && ( fileAge < 0 || fileAge > maxAge ) )
					{
						setStatus( PlaylistStatus.STALE );
					}
					else
					{
						playlist = loader.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
				}
			}
			catch( FileNotFoundException e )
			{
				// Caught ahead of the general IOException clause because FileNotFoundException is
				// its subclass; this gives NOT_FOUND instead of ERROR_LOADING.
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch( IOException e )
			{
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}

		return playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename before any I/O. It then reports SAVED or
	 * ERROR_SAVING through both the status and a broadcast.
	 */
	private void savePlaylist( Playlist playlist, String filename )
	{
		if( playlist == null || filename == null || "".equals( filename ) )
		{
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
			return;
		}

		setStatus( PlaylistStatus.SAVING );
		// The loader field now holds this save loader; onDestroy leaves it alone while the status
		// is SAVING.
		loader = new Playlist.PlaylistLoader( playlist );
		if( loader != null )
		{
			try
			{
				loader.save( this, filename );
				setStatus( PlaylistStatus.SAVED );
				broadcastSaved( filename );
				return;
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}

		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}

	/**
	 * Keeps the field and the persisted copy in step; the broadcasts read the field, and the
	 * static helpers read the persisted copy.
	 */
	private void setStatus( PlaylistStatus newStatus )
	{
		status = newStatus;
		saveStatus( "STATUS", status );
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist( Playlist newPlaylist )
	{
		currentPlaylist = newPlaylist;
	}

	static boolean isExpanding( ContextWrapper context )
	{
		return getStatus( context ) == PlaylistStatus.EXPANDING;
	}

	/**
	 * The status helpers read the persisted value, not the field, so they need no service
	 * instance. A value stays as last written until the next setStatus.
	 */
	static boolean isLoadingOrExpanding( ContextWrapper context )
	{
		PlaylistStatus status = getStatus( context );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding( ContextWrapper context )
	{
		PlaylistStatus status = getStatus( context );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored. Enum.valueOf throws IllegalArgumentException
	 * if the stored name is not a PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus( ContextWrapper context )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences( com.jalretor.del.ecuador.Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b_PlaylistManager.ns, Context.MODE_PRIVATE );
		if( prefs != null && prefs.contains( "STATUS" ) )
		{
			status = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) ); 
		}
		return status;
	}

	private void saveStatus( String key, PlaylistStatus value )
	{
		SharedPreferences prefs = getSharedPreferences( ns, Context.MODE_PRIVATE );
		if( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null )
			{
				editor.putString( key, value.name() );
				// commit writes synchronously, so a getStatus call made just after setStatus
				// returns sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Runs on the main thread as soon as the intent arrives, so a cancel reaches the loader or
	 * expander while onHandleIntent is still using them. The intent is still passed to super,
	 * where the worker ignores it.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if( intent != null && ACTION_CANCEL.equals( intent.getAction() ) )
		{
			cancelled = true;
			if( loader != null )
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if( expander != null )
			{
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand( intent, flags, startId );
	}

	private void broadcastSaved( String filename )
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction( BROADCAST_PLAYLIST_SAVED );
		broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
		broadcastIntent.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( broadcastIntent );
	}

	/**
	 * Always carries the current status name. The filename and playlist id are added only when
	 * they are not null, so receivers must allow for either one being missing.
	 */
	private void broadcastError( String filename, String playlistId )
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction( BROADCAST_ERROR );
		broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
		broadcastIntent.putExtra( EXTRA_STATUS, status.name() );
		if( filename != null )
		{
			broadcastIntent.putExtra( EXTRA_FILENAME, filename );
		}
		if( playlistId != null )
		{
			broadcastIntent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		broadcastManager.sendBroadcast( broadcastIntent );
	}
}
