/*
 * Loads, expands and saves playlists on the IntentService worker thread, and reports each outcome
 * to the app through local broadcasts. Every step records a PlaylistStatus both in a volatile
 * field and in shared preferences, so other components can poll progress through the static
 * getStatus helpers. The current playlist is a static field shared with the package: successful
 * loads and expansions replace it, and AudioService is told about the new playlist too. A cancel
 * intent is handled in onStartCommand before it is queued, so it reaches work already running;
 * onHandleIntent checks the cancel flags after each long step.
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

public class Shoutcastradio_1579208389_560f02383f_9e1d76c520_PlaylistManager extends IntentService {

	/**
	 * Shared preferences file that holds the persisted status; getStatus and putStatus open it
	 * under exactly this name.
	 */
	public static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579208389_560f02383f_9e1d76c520.PlaylistManager";

	/**
	 * Preference key whose value is the name of a PlaylistStatus constant.
	 */
	public static final String STATUS_CODE_KEY = "STATUS";

	/**
	 * Extra on the not-loaded and error broadcasts that carries the status name at the time of
	 * sending.
	 */
	private static final String STATUS_KEY = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

	private static final String FILENAME_KEY = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";

	private static final String FILES_RES_ID_KEY = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";

	private static final String TITLES_RES_ID_KEY = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";

	private static final String DESCRIPTIONS_RES_ID_KEY = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String TRACK_TYPES_RES_ID_KEY = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Maximum allowed age of the stored playlist in milliseconds; zero or less turns the staleness
	 * check in loadPlaylist off.
	 */
	private static final String MAX_AGE_MILLISECS_KEY = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Boolean extra for the expand action; when true and a filename is given, the expanded
	 * playlist is saved straight away.
	 */
	private static final String SAVE_AFTER_EXPANDING_KEY = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PLAYLIST_ID_KEY = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";

	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579208389_560f02383f_9e1d76c520.PlaylistManager.action.LOAD";

	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579208389_560f02383f_9e1d76c520.PlaylistManager.action.EXPAND";

	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579208389_560f02383f_9e1d76c520.PlaylistManager.action.SAVE";

	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579208389_560f02383f_9e1d76c520.PlaylistManager.action.CANCEL";

	public static final String PLAYLIST_LOADED_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1579208389_560f02383f_9e1d76c520.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public static final String PLAYLIST_NOT_LOADED_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1579208389_560f02383f_9e1d76c520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String PLAYLIST_SAVED_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1579208389_560f02383f_9e1d76c520.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String PLAYLIST_EXPANDED_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1579208389_560f02383f_9e1d76c520.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String ERROR_ACTION = "com.jalretor.del.ecuador.Shoutcastradio_1579208389_560f02383f_9e1d76c520.PlaylistManager.broadcast.ERROR";

	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because the worker thread writes it while onDestroy and broadcastError read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Kept in a field so that onStartCommand and onDestroy, on the main thread, can cancel the
	 * expansion in progress.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Holds whichever loader was created last, by loadPlaylist or savePlaylist, so a cancel can
	 * reach it.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Static, so it outlives a single service instance; only setCurrentPlaylist and the loaded and
	 * expanded broadcasts replace it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set once by a cancel intent and never cleared in this instance, so every later intent
	 * handled by the same instance is treated as cancelled.
	 */
	private volatile boolean cancelled;

	public Shoutcastradio_1579208389_560f02383f_9e1d76c520_PlaylistManager ( ) {
		super( "Shoutcastradio_1579208389_560f02383f_9e1d76c520_PlaylistManager" );
	}

	/**
	 * Appends a dot to PREFS_NAME, which makes it a different string from the name getStatus and
	 * putStatus open.
	 */
	public static String getPrefsName ( ) {
		return PREFS_NAME + ".";
	}

	static Playlist getCurrentPlaylist ( ) {
		return currentPlaylist;
	}

	static void setCurrentPlaylist ( Playlist playlist ) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored; a stored string that is not a constant name makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus ( ContextWrapper context ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = context.getSharedPreferences( PREFS_NAME, 0 );
		if ( settings != null && settings.contains( STATUS_CODE_KEY ) ) {
			status = PlaylistStatus.valueOf( settings.getString( STATUS_CODE_KEY, PlaylistStatus.UNKNOWN.name( ) ) );
		}
		return status;
	}

	/**
	 * Uses commit rather than apply, so the write is finished before the next broadcast and a
	 * following getStatus sees the new value.
	 */
	private void putStatus ( String key, PlaylistStatus status ) {
		final SharedPreferences settings = getSharedPreferences( PREFS_NAME, 0 );
		if ( settings != null ) {
			final SharedPreferences.Editor editor = settings.edit( );
			if ( editor != null ) {
				editor.putString( key, status.name( ) );
				editor.commit( );
			}
		}
	}

	/**
	 * Updates the in-memory and persisted copies together; broadcasts read the field, while other
	 * components read the preference.
	 */
	private void setStatus ( PlaylistStatus status ) {
		this.status = status;
		putStatus( STATUS_CODE_KEY, status );
	}

	/**
	 * Reads the persisted status, not the field, so it works from any context without a service
	 * instance.
	 */
	static boolean isLoadingOrExpanding ( ContextWrapper contextWrapper ) {
		final PlaylistStatus status = getStatus( contextWrapper );
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}

	static boolean isExpanding ( ContextWrapper contextWrapper ) {
		return getStatus( contextWrapper ) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding ( ContextWrapper contextWrapper ) {
		final PlaylistStatus status = getStatus( contextWrapper );
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}

	@Override
	public void onCreate ( ) {
		super.onCreate( );
		this.broadcastManager = LocalBroadcastManager.getInstance( this );
	}

	@Override
	public void onDestroy ( ) {

		// While saving, the loader field holds the saving loader, so it is left running; the
		// expander is cancelled in every state.
		if ( this.status != PlaylistStatus.SAVING ) {

			if ( this.loader != null ) {
				if ( this.loader.isRunning( ) || this.loader.isPending( ) ) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if ( this.expander != null ) {
			if ( this.expander.isRunning( ) || this.expander.isPending( ) ) {
				this.expander.cancel( );
			}
		}

		super.onDestroy( );

	}

	@Override
	protected void onHandleIntent ( Intent intent ) {

		// Runs on the single worker thread, one intent at a time, in arrival order.
		if ( intent != null ) {

			String action = intent.getAction( );

			if ( ACTION_LOAD.equals( action ) ) {
				setStatus( PlaylistStatus.LOADING );
				String filename = intent.getStringExtra( FILENAME_KEY );
				// When the extra is missing the playlist may be at most one day old (86,400,000
				// ms).
				long maxAge = intent.getLongExtra( MAX_AGE_MILLISECS_KEY, 86400000L );
				// A null or empty filename fails at once with ERROR_LOADING and no loader is
				// created.
				if ( filename != null && !"".equals( filename ) ) {
					Playlist playlist = loadPlaylist( filename, maxAge );
					// Cancellation wins over the result: even a loaded playlist is dropped and
					// reported as CANCELLED_LOADING.
					if ( cancelled || ( this.loader != null && this.loader.isCancelled( ) ) || ( this.expander != null && this.expander.isCancelled( ) ) ) {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					} else {
						if ( playlist != null ) {
							broadcastPlaylistLoaded( playlist, filename );
						} else {
							// Reached with status STALE, NOT_FOUND or ERROR_LOADING. The STATUS
							// extra tells these apart.
							Intent done = new Intent( );
							done.setAction( PLAYLIST_NOT_LOADED_ACTION );
							done.addCategory( Intent.CATEGORY_DEFAULT );
							done.putExtra( STATUS_KEY, this.status.name( ) );
							done.putExtra( FILENAME_KEY, filename );
							this.broadcastManager.sendBroadcast( done );
						}
					}
				} else {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}

			} else if ( ACTION_EXPAND.equals( action ) ) {

				// Expansion builds a new playlist from the current playlist's metadata plus tracks
				// taken from four string-array resources.
				setStatus( PlaylistStatus.EXPANDING );

				Playlist playlist = null;
				Playlist currentPlaylist = getCurrentPlaylist( );
				String currentPlaylistID = null;
				if ( currentPlaylist != null ) {
					currentPlaylistID = currentPlaylist.id;

					int filesArrayID = intent.getIntExtra( FILES_RES_ID_KEY, 0 );
					int titlesArrayID = intent.getIntExtra( TITLES_RES_ID_KEY, 0 );
					int descriptionsArrayID = intent.getIntExtra( DESCRIPTIONS_RES_ID_KEY, 0 );
					int trackTypesArrayID = intent.getIntExtra( TRACK_TYPES_RES_ID_KEY, 0 );

					String filename = intent.getStringExtra( FILENAME_KEY );
					// A null filename passes this test, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean save = !"".equals( filename ) && intent.getBooleanExtra( SAVE_AFTER_EXPANDING_KEY, false );

					// An earlier cancel stops the work before an expander is built, and the
					// current playlist stays unchanged.
					if ( cancelled ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, currentPlaylist.id );
						return;
					} else if ( currentPlaylist != null ) {
						Resources resources = getResources( );
						if ( resources != null ) {

							// A new expander replaces the field, so a cancel from now on reaches
							// this expansion.
							this.expander = new Playlist.PlaylistExpander( currentPlaylist.id, currentPlaylist.title );
							if ( this.expander != null ) {

								String[] files = resources.getStringArray( filesArrayID );
								String[] titles = resources.getStringArray( titlesArrayID );
								String[] descriptions = resources.getStringArray( descriptionsArrayID );
								String[] trackTypes = resources.getStringArray( trackTypesArrayID );

								this.expander.description = currentPlaylist.description;
								this.expander.artwork = currentPlaylist.artwork;
								this.expander.genre = currentPlaylist.genre;
								this.expander.source = currentPlaylist.source;

								// The four arrays are passed to addTracks in matching order:
								// files, titles, descriptions, track types.
								playlist = this.expander.addTracks( files, titles, descriptions, trackTypes ).build( );

							}
						}
					}

					// A cancel that arrives during addTracks is checked here, after the build, and
					// the built playlist is dropped.
					if ( this.expander != null && this.expander.isCancelled( ) ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, currentPlaylistID );
					} else if ( playlist != null ) {
						setStatus( PlaylistStatus.EXPANDED );

						// AudioService gets the expanded playlist. It becomes current only in
						// broadcastPlaylistExpanded.
						AudioService.onPlaylistExpanded( playlist );

						broadcastPlaylistExpanded( playlist );
						// Saving runs after the expanded broadcast and sends its own saved or
						// error broadcast.
						if ( save ) {
							savePlaylist( playlist, filename );
						}
					} else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, currentPlaylistID );
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor an id.
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			} else if ( ACTION_SAVE.equals( action ) ) {
				// savePlaylist sets SAVING again and reports ERROR_SAVING itself when the playlist
				// or filename is missing.
				setStatus( PlaylistStatus.SAVING );
				Playlist currentPlaylist = getCurrentPlaylist( );
				String filename = intent.getStringExtra( FILENAME_KEY );
				savePlaylist( currentPlaylist, filename );
			} else if ( ACTION_CANCEL.equals( action ) ) {
				// do nothing here
			}
		}
	}

	/**
	 * Returns the playlist only when it is FRESH; every other outcome returns null and leaves the
	 * reason in the status field.
	 */
	private Playlist loadPlaylist ( String filename, long maxAge ) {

		Playlist playlist = null;

		// A new loader on each call replaces the previous one in the field.
		this.loader = new Playlist.PlaylistLoader( );

		if ( this.loader != null ) {

			try {

				// Taken before load, so the age is measured from the moment the request started.
				long now = System.currentTimeMillis( );

				this.loader.load( this, filename );

				// Returns null; a cancel leaves the status at LOADING, a failure sets ERROR_LOADING.
				if ( this.loader.isCancelled( ) || this.loader.hasFailed( ) ) {
					// nothing loaded
					if ( this.loader.hasFailed( ) ) {
						setStatus( PlaylistStatus.ERROR_LOADING );
					}
				} else {
					// Example: maxAge 86,400,000 and a timestamp 90,000,000 ms before now gives
					// diff 90,000,000 > maxAge, so the status becomes STALE and null is returned;
					// a timestamp later than now (diff < 0) is also STALE.
					long diff = now - this.loader.timestamp;

					if ( maxAge > 0 && ( diff < 0 || diff > maxAge ) ) {
						setStatus( PlaylistStatus.STALE );
					} else {
						playlist = this.loader.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
				}
			} catch ( FileNotFoundException e ) {
				// Caught before IOException because FileNotFoundException is a subclass, which
				// keeps NOT_FOUND apart from other read errors.
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch ( IOException e ) {
				e.printStackTrace( );
				setStatus( PlaylistStatus.ERROR_LOADING );

			}
		}

		return playlist;

	}

	/**
	 * Sets SAVED and broadcasts the filename on success; every other path falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist ( Playlist playlist, String filename ) {

		if ( playlist != null && filename != null && !"".equals( filename ) ) {

			setStatus( PlaylistStatus.SAVING );

			// Replaces the loader field with the saving loader, which onDestroy leaves running
			// while the status is SAVING.
			this.loader = new Playlist.PlaylistLoader( playlist );

			if ( this.loader != null ) {

				try {
					this.loader.save( this, filename );
					setStatus( PlaylistStatus.SAVED );
					broadcastSaved( filename );
					// The return skips the error path below, so it is reached only after an
					// IOException or invalid input.
					return;
				} catch ( IOException e ) {
					e.printStackTrace( );

				}
			}
		}
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}

	/**
	 * Makes the playlist current before reading its id, so receivers that call getCurrentPlaylist
	 * see the expanded one.
	 */
	private void broadcastPlaylistExpanded ( Playlist playlist ) {
		if ( playlist != null ) {
			Intent done = new Intent( );
			done.setAction( PLAYLIST_EXPANDED_ACTION );
			done.addCategory( Intent.CATEGORY_DEFAULT );
			setCurrentPlaylist( playlist );
			done.putExtra( PLAYLIST_ID_KEY, currentPlaylist.id );
			this.broadcastManager.sendBroadcast( done );
		}
	}

	private void broadcastPlaylistLoaded ( Playlist playlist, String filename ) {
		if ( playlist != null ) {
			Intent done = new Intent( );
			done.setAction( PLAYLIST_LOADED_ACTION );
			done.addCategory( Intent.CATEGORY_DEFAULT );
			// AudioService gets the playlist first, then it becomes current, and only then is the
			// broadcast sent.
			AudioService.onPlaylistLoaded( playlist );
			setCurrentPlaylist( playlist );
			done.putExtra( FILENAME_KEY, filename );
			done.putExtra( PLAYLIST_ID_KEY, currentPlaylist.id );
			this.broadcastManager.sendBroadcast( done );
		}
	}

	private void broadcastSaved ( String filename ) {
		Intent done = new Intent( );
		done.setAction( PLAYLIST_SAVED_ACTION );
		done.addCategory( Intent.CATEGORY_DEFAULT );
		done.putExtra( FILENAME_KEY, filename );
		this.broadcastManager.sendBroadcast( done );
	}

	/**
	 * The status extra is read from the field at send time, so each caller sets the status before
	 * calling this.
	 */
	private void broadcastError ( String filename, String playlistID ) {
		Intent done = new Intent( );
		done.setAction( ERROR_ACTION );
		done.addCategory( Intent.CATEGORY_DEFAULT );
		done.putExtra( STATUS_KEY, this.status.name( ) );
		if ( filename != null ) {
			done.putExtra( FILENAME_KEY, filename );
		}
		if ( playlistID != null ) {
			done.putExtra( PLAYLIST_ID_KEY, playlistID );
		}
		this.broadcastManager.sendBroadcast( done );
	}

	@Override
	public int onStartCommand ( Intent intent, int flags, int startId ) {
		if ( intent != null ) {
			final String action = intent.getAction( );
			if ( ACTION_CANCEL.equals( action ) ) {
				this.cancelled = true;
				if ( this.loader != null ) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if ( this.expander != null ) {
					this.expander.cancel( );
				}
				// stopSelf leads to onDestroy, which also cancels any expander that is still
				// running or pending.
				stopSelf( );
			}
		}
		return super.onStartCommand( intent, flags, startId );
	}

	/**
	 * Max age 0 turns off the staleness check, so a playlist loaded this way is never reported
	 * STALE.
	 */
	static Intent createLoadIntent ( Context c, String filename ) {
		Intent i = new Intent( ACTION_LOAD, null, c, Shoutcastradio_1579208389_560f02383f_9e1d76c520_PlaylistManager.class );
		i.putExtra( FILENAME_KEY, filename );
		i.putExtra( MAX_AGE_MILLISECS_KEY, 0L );
		return i;
	}

}
