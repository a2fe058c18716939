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
 * A service that manages the loading, expanding and saving of {@link Playlist}s on a background thread.<br />
 * <br />
 * Loading is started with the {@link Intent} returned by {@link #createLoadIntent(Context, String)},
 * used as argument for a call to {@link Context#startService(Intent)}.<br />
 * <br />
 * Typical use should be:<br />
 * <code>
 * startService( PlaylistManager.createLoadIntent( context, filename ) );
 * </code><br />
 * <br />
 * Use {@link LocalBroadcastManager} receivers to get notification
 * of successful load/expansion/saving, or if an error is encountered along the way.<br />
 */
public class Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea_PlaylistManager extends IntentService
{

	/**
	 * The {@code action} field of an {@code Intent} that signals this service
	 * to try and load a pointed-to playlist file.<br />
	 * <br />
	 * The location of the file is given with {@link #EXTRA_FILENAME}, and
	 * a max age checking criterion is given with {@link #EXTRA_MAX_AGE_MILLISECS}.
	 *
	 * @see #createLoadIntent(Context, String)
	 */
	static private final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager.action.LOAD";
	/**
	 * The {@code action} field of an {@code Intent} that signals this service
	 * to try and save an already-loaded playlist.<br />
	 * <br />
	 * The location of the file is given with {@link #EXTRA_FILENAME}.
	 */
	static private final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager.action.SAVE";
	/**
	 * The {@code action} field of an {@code Intent} that signals this service
	 * to cancel any ongoing background task.<br />
	 */
	static private final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager.action.CANCEL";
	/**
	 * The {@code action} field of an {@code Intent} that signals this service
	 * to try and expand an already-loaded playlist.<br />
	 * <br />
	 * The auto-expanding resources are given with {@link #EXTRA_FILES_RES_ID},
	 * {@link #EXTRA_TRACK_TYPES_RES_ID}, {@link #EXTRA_TITLES_RES_ID},
	 * and {@link #EXTRA_DESCRIPTIONS_RES_ID}.<br />
	 * <br />
	 * The destination file for the saved, expanded playlist is given with
	 * {@link #EXTRA_FILENAME}, and whether to save the expanded playlist or
	 * not is given with {@link #EXTRA_SAVE_AFTER_EXPANDING}
	 */
	static private final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager.action.EXPAND";
	/**
	 * The {@code action} field of a {@code Broadcast Intent} that says it was sent to report
	 * a successfully-loaded {@link Playlist}.<br />
	 * <br />
	 * The loaded playlist can then be obtained by calling {@link #getLoadedPlaylist()}.
	 */
	static private final String BROADCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * The {@code action} field of a {@code Broadcast Intent} that says it was sent to report
	 * that a {@link Playlist} was not loaded successfully.<br />
	 */
	static private final String BROADCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * The {@code action} field of a {@code Broadcast Intent} that says it was sent to report
	 * a successfully-expanded {@link Playlist}.<br />
	 * <br />
	 * The expanded playlist can then be obtained by calling {@link #getLoadedPlaylist()}.
	 */
	static private final String BROADCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * The {@code action} field of a {@code Broadcast Intent} that says it was sent to report
	 * a successfully-saved {@link Playlist}.<br />
	 */
	static private final String BROADCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * The {@code action} field of a {@code Broadcast Intent} that says it was sent to report
	 * that a task failed or was cancelled.<br />
	 * <br />
	 * The associated filename may be given by {@link #EXTRA_FILENAME} and a playlist identifier
	 * may be given by {@link #EXTRA_PLAYLIST_ID}.<br />
	 */
	static private final String BROADCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager.broadcast.ERROR";
	/**
	 * The construction action prefix
	 * used to construct all of the actions defined by this class.
	 *
	 * @return the action prefix as a {@code String}
	 */
	static public String getActionPrefix()
	{
		// Must remain a prefix of every ACTION_ and BROADCAST_ constant above. The EXTRA_ keys use
		// a shorter prefix and do not start with this one.
		return "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager.";
	}
	/**
	 * An {@code extra} field of an {@code Intent}
	 * that stores the {@code String} filename of an
	 * input/output file. <br />
	 * <br />
	 * Can be associated with the following {@code action}s:<br />
	 * <br />
	 * {@link #ACTION_LOAD}<br />
	 * {@link #ACTION_SAVE}<br />
	 * {@link #ACTION_EXPAND}<br />
	 * <br />
	 * If the action is {@link #ACTION_LOAD}, this field must be set.<br />
	 * <br />
	 * When any of the {@code Broadcast actions} associated with this class are sent,
	 * this field may be set. Broadcasters are {@code not required}
	 * to set this field.
	 */
	static private final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	/**
	 * An {@code extra} field of an {@code Intent}
	 * that stores the {@code int} resource ID of a {@code string-array} of resources to
	 * be expanded upon. <br />
	 * <br />
	 * Can be associated with the following {@code action}s:<br />
	 * <br />
	 * {@link #ACTION_EXPAND}<br />
	 * <br />
	 * If the action is {@link #ACTION_EXPAND}, this field must be set.<br />
	 */
	static private final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * An {@code extra} field of an {@code Intent}
	 * that stores the {@code int} resource ID of a {@code string-array}
	 * describing the types of tracks in this playlist. <br />
	 * <br />
	 * Can be associated with the following {@code action}s:<br />
	 * <br />
	 * {@link #ACTION_EXPAND}<br />
	 * <br />
	 * If the action is {@link #ACTION_EXPAND}, this field must be set.<br />
	 */
	static private final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * An {@code extra} field of an {@code Intent}
	 * that stores the {@code int} resource ID of a {@code string-array} that will
	 * title the resources. This field must match the size of the {@code string-array}
	 * reference by {@link #EXTRA_FILES_RES_ID}.<br />
	 * <br />
	 * Can be associated with the following {@code action}s:<br />
	 * <br />
	 * {@link #ACTION_EXPAND}<br />
	 * <br />
	 * If the action is {@link #ACTION_EXPAND}, this field must be set.<br />
	 */
	static private final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * An {@code extra} field of an {@code Intent}
	 * that stores the {@code int} resource ID of a {@code string-array} that will
	 * describe the resources. This field must match the size of the {@code string-array}
	 * reference by {@link #EXTRA_FILES_RES_ID}.<br />
	 * <br />
	 * Can be associated with the following {@code action}s:<br />
	 * <br />
	 * {@link #ACTION_EXPAND}<br />
	 */
	static private final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * An {@code extra} field of an {@code Intent}
	 * that stores a {@code boolean} that indicates if this service
	 * should save the expanded playlist after it finishes expanding.
	 * Defaults to {@code false}.<br />
	 * <br />
	 * Can be associated with the following {@code action}s:<br />
	 * <br />
	 * {@link #ACTION_EXPAND}<br />
	 */
	static private final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * An {@code extra} field of an {@code Intent}
	 * that stores the {@code String} identifier of a {@link Playlist}.<br />
	 * <br />
	 * Can be associated with the following {@code Broadcast actions}:<br />
	 * <br />
	 * {@link #BROADCAST_PLAYLIST_LOADED}<br />
	 * {@link #BROADCAST_PLAYLIST_EXPANDED}<br />
	 * {@link #BROADCAST_ERROR}<br />
	 */
	static private final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * An {@code extra} field of an {@code Intent}
	 * that stores a {@code String} that is the name of the {@link PlaylistStatus}
	 * that was stored during processing (e.g. {@link PlaylistStatus#CANCELLED_LOADING}).<br />
	 * <br />
	 * Can be associated with the following {@code Broadcast actions}:<br />
	 * <br />
	 * {@link #BROADCAST_PLAYLIST_NOT_LOADED}<br />
	 * {@link #BROADCAST_ERROR}<br />
	 */
	static private final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	/**
	 * An {@code extra} field of an {@code Intent}
	 * that stores a {@code long} that identifies a maximum playlist age, in milliseconds.
	 * If the playlist being loaded is older than this amount, it will be
	 * considered stale, and not loaded. A value of zero or less disables the check.<br />
	 * <br />
	 * Can be associated with the following {@code action}s:<br />
	 * <br />
	 * {@link #ACTION_LOAD}<br />
	 * <br />
	 * This field is optional for {@code Broadcasters} that sent
	 * {@link #ACTION_LOAD} - if it is not set, it defaults to
	 * {@link #DEFAULT_MAX_PLAYLIST_AGE_MILLISECS}.
	 */
	static private final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** The default maximum age, in milliseconds, for a playlist to retain
	 * its freshness (i.e. 24 hours)
	 */
	static private final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 24L * 60L * 60L * 1000L;
	/**
	 * The name of a {@link SharedPreferences} used to store the {@link PlaylistStatus} for this class.<br />
	 *
	 * @see #getStatus(ContextWrapper)
	 */
	static private final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.PlaylistManager";
	/**
	 * The key under which the {@link PlaylistStatus} is stored in {@link #PREFS_NAME}.
	 */
	static private final String STATUS = "STATUS";

	/**
	 * The most recently loaded {@link Playlist}. <br />
	 */
	static private Playlist loadedPlaylist = null;

	/**
	 * Sets {@link #loadedPlaylist}.<br />
	 * <br />
	 *
	 * @param playlist the {@code loadedPlaylist} to be set 
	 */
	static void setLoadedPlaylist( Playlist playlist )
	{
		// Static, so the playlist outlives this service instance and is shared by later LOAD,
		// EXPAND and SAVE intents and by callers of getLoadedPlaylist.
		loadedPlaylist = playlist;
	}


	/**
	 * Gets the most recently loaded playlist.<br />
	 */
	static Playlist getLoadedPlaylist()
	{
		// Null until a load succeeds. After an expansion it holds the expanded playlist, so EXPAND
		// and SAVE act on whatever the last successful LOAD or EXPAND stored.
		return loadedPlaylist;
	}

	/**
	 * Creates an {@link Intent} that can be used to try and load a
	 * {@link Playlist} on a background thread, without a
	 * max playlist age check.
	 *
	 */
	/* package */ static Intent createLoadIntent( Context context, String filename )
	{
		// The explicit component makes this service the receiver. onHandleIntent then routes the
		// intent by its action string.
		Intent intent = new Intent( ACTION_LOAD, null, context, Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea_PlaylistManager.class );
		intent.putExtra( EXTRA_FILENAME, filename );
		// Zero disables the age check in loadPlaylist, so this intent never ends in STALE. An
		// intent without this extra would get the 24-hour default instead.
		intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );
		return intent;
	}


	/** An internal reference to a {@link LocalBroadcastManager}. */
	private LocalBroadcastManager broadcastManager;
	/** An internal reference to a {@link Playlist.PlaylistLoader} that this class is using
	 * to try and load or save a {@link Playlist}.
	 *
	 * @see #loadPlaylist(String, long)
	 */
	private volatile Playlist.PlaylistLoader loader;
	/** An internal reference to a {@link Playlist.PlaylistExpander} that this class is using
	 * to try and expand a {@link Playlist}.
	 *
	 * @see #onHandleIntent(Intent)
	 */
	private volatile Playlist.PlaylistExpander expander;
	/** The current {@link PlaylistStatus} of this object. Set upon construction. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** An internal flag that gets set when this service is asked to cancel its
	 * processing of current intent.
	 */
	private volatile boolean cancelled;


	/**
	 * Services are created through a no-argument constructor. The name passed up is used for the
	 * worker thread.
	 */
	public Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea_PlaylistManager()
	{
		super( "Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea_PlaylistManager" );
	}

	/**
	 * Tries to load a {@link Playlist} from the {@code file} referred to by
	 * the filename.<br />
	 * <br />
	 * Prints the stack trace if it encounters an {@link IOException}.<br />
	 * <br />
	 *
	 * @param filename the filename to be used to load a playlist
	 * @param maxAgeMillisecs the maximum accepted age of the file, or zero or less for no limit
	 * @returns the loaded {@code Playlist}, or {@code null} if the file
	 * did not exist, was stale or could not be loaded
	 */
	private Playlist loadPlaylist( String filename, long maxAgeMillisecs )
	{
		Playlist playlist = null;
		// Stored in the volatile field before open(), so onStartCommand and onDestroy can mark it
		// CANCELLED while it works.
		loader = new Playlist.PlaylistLoader();
		if( loader != null )
		{
			PlaylistStatus errorStatus;
			try {
				// Read before open(), so the age is measured from when loading began.
				long nowMillis = System.currentTimeMillis();
				loader.load( this, filename );
				// A cancelled open returns null without writing a status, so the status stays
				// LOADING and onHandleIntent reports the cancellation. A failed open sets
				// ERROR_LOADING.
				if( !loader.isCancelled() && !loader.hasFailed() )
				{
					long fileAge = nowMillis - loader.timestamp;
					// With maxAge 86,400,000 (24 h), a file stamped 25 h earlier gives fileAge
					// 90,000,000 and is STALE. A timestamp in the future gives a negative age and
					// is STALE as well. A maxAge of zero or less skips both checks.
					if( maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs )  )
					{
						errorStatus = PlaylistStatus.STALE;
						setStatus( errorStatus );
						return null;
					}
					else{
						// FRESH is written only after load() returns. If load() throws, the catch
						// blocks below set the status instead.
						playlist = loader.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
				}
				else if( loader.hasFailed() )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
				return playlist;
			} catch( FileNotFoundException e ){
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch(IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			// Reached only from the catch blocks. Every successful or stale path has already
			// returned.
			setStatus( errorStatus );
		}
		return playlist;
	}


	/**
	 * Gets the current {@link PlaylistStatus} of the {@code PlaylistManager}.<br />
	 * <br />
	 *
	 * @param wrapper the {@link ContextWrapper} that started this class
	 * @return the current status of the class
	 */
	/* package */ static PlaylistStatus getStatus( ContextWrapper wrapper )
	{
		// Read from SharedPreferences so callers without a service instance can query it. The
		// stored value persists across process restarts, so it is the last status written, not
		// proof that a task is running.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		if( prefs != null && prefs.contains( STATUS ) )
		{
			// valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
			// constant, for example after one is renamed.
			status = PlaylistStatus.valueOf( prefs.getString( STATUS, PlaylistStatus.UNKNOWN.name() ) );
		}
		return status;
	}

	/**
	 * Save the {@link Playlist} to an absolute {@code filename}.<br />
	 * <br />
	 *
	 * @param playlist the playlist to be saved
	 * @param filename the filename to be used in the save
	 */
	private void savePlaylist( Playlist playlist, String filename )
	{
		// Missing input fails with ERROR_SAVING and an error broadcast before SAVING is ever
		// written.
		if( playlist == null || filename == null || "".equals( filename ) ){
			setStatus(  PlaylistStatus.ERROR_SAVING );	
			broadcastError( filename, null );
			return;
		}
		// Written before the file work so onDestroy sees SAVING and leaves this loader alone.
		setStatus(  PlaylistStatus.SAVING );	
		// Replaces any loader left from an earlier LOAD, so cancels now reach this save's loader.
		loader = new Playlist.PlaylistLoader( playlist );
		if( loader == null )
		{
			return;
		}
		try {
			// SAVED and its broadcast follow only if save() returns without throwing.
			loader.save( this, filename );
			setStatus( PlaylistStatus.SAVED );
			broadcastPlaylistSaved( filename );
		} catch( IOException e ) {
			e.printStackTrace();
			setStatus(  PlaylistStatus.ERROR_SAVING );	
			broadcastError( filename, null );
		}
	}

	/**
	 * Records a {@link PlaylistStatus} in {@link #status} and in an external {@link SharedPreferences}
	 * so that its value can be queried statically.<br />
	 */
	private void setStatus( PlaylistStatus s )
	{
		// The field feeds broadcastError and the NOT_LOADED broadcast. The preferences feed the
		// static getStatus queries. Both must change together.
		status = s;
		saveStatus( STATUS, status );
	}
	/**
	 * Sends a {@link #BROADCAST_PLAYLIST_SAVED} broadcast.
	 *
	 * @param filename the filename of the playlist that was saved
	 */
	private void broadcastPlaylistSaved( String filename )
	{
		final Intent intent = new Intent();
		intent.setAction( BROADCAST_PLAYLIST_SAVED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( intent );
	}
	/**
	 * Stores the name of a {@code status} value to a {@link SharedPreferences}.<br />
	 * <br />
	 *
	 * @param key the key to be used to store the {@code status} value
	 * @param status the {@link PlaylistStatus} to store
	 */
	private void saveStatus( final String key, PlaylistStatus status )
	{
		SharedPreferences prefs = getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		if( prefs == null )
		{
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		if( editor == null )
		{
			return;
		}
		editor.putString( key, status.name() );
		// commit() writes synchronously, so a getStatus call made after this returns sees the new
		// value.
		editor.commit();
	}
	/**
	 * Sends a {@link #BROADCAST_ERROR} broadcast with the current status.<br />
	 * <br />
	 *
	 * @param filename the filename of the affected playlist, or {@code null}
	 * @param playlistId the identifier of the affected playlist, or {@code null}
	 */
	private void broadcastError( String filename, String playlistId )
	{
		final Intent intent = new Intent();
		intent.setAction( BROADCAST_ERROR );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		
		// Copied from the field at this point, so callers must set the status before calling.
		intent.putExtra( EXTRA_STATUS, status.name() );
		// Absent values are left out rather than stored as null, so receivers must test whether
		// each extra is present.
		if( filename != null )
		{
			intent.putExtra( EXTRA_FILENAME, filename );
		}
		if( playlistId != null )
		{
			intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		broadcastManager.sendBroadcast( intent );
	}

	/**
	 * A boolean that indicates if the playlist is expanding.<br />
	 * <br />
	 *
	 * @return {@code true} if the playlist is expanding, {@code false} otherwise
	 */
	/* package */ static boolean isExpanding( ContextWrapper wrapper )
	{
		PlaylistStatus status = getStatus( wrapper );
		return ( status == PlaylistStatus.EXPANDING );
	}
	
	/* package */ static boolean isLoadingOrExpanding( ContextWrapper wrapper )
	{
		PlaylistStatus status = getStatus( wrapper );
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}

	/* package */ static boolean isSavingOrExpanding( ContextWrapper wrapper )
	{
		PlaylistStatus status = getStatus( wrapper );
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained here rather than in the constructor, because the service Context is usable only
		// from onCreate on. Every broadcast depends on this field.
		broadcastManager = LocalBroadcastManager.getInstance( this );
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is never cancelled here, so a destroy does not cut a save short.
		// A loader that is loading is cancelled by setting its state directly.
		if( status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning() ) ){
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The worker thread may still be expanding when the service is destroyed.
		if( expander != null && (expander.isPending() || expander.isRunning() ) ){
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		String action, filename;
		long playlistMaxAgeMillisecs;
		if( intent != null )
		{
			action = intent.getAction();
			if( ACTION_LOAD.equals( action ) )
			{
				// Written before the filename is validated, so getStatus briefly reports LOADING
				// even for a request that is about to fail.
				setStatus( PlaylistStatus.LOADING );
				filename = intent.getStringExtra( EXTRA_FILENAME );
				// A missing extra means the 24-hour default of 86,400,000 ms. createLoadIntent
				// always sets 0, which disables the check.
				playlistMaxAgeMillisecs = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS );
				if( filename == null || "".equals( filename ) ){
					setStatus( PlaylistStatus.ERROR_LOADING );	
					broadcastError( filename, null );
				} else {
					final Playlist playlist = loadPlaylist( filename, playlistMaxAgeMillisecs );
					// Checked after loading, so a cancel that arrives mid-load discards the
					// result.
					if( cancelled || (loader != null && loader.isCancelled() ) || (expander != null && expander.isCancelled() ) ){
						setStatus( PlaylistStatus.CANCELLED_LOADING );	
						broadcastError( filename, null );
					}
					else{
						if( playlist != null ){
							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction( BROADCAST_PLAYLIST_LOADED );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							
							// AudioService is told here, before the playlist is stored and
							// broadcast.
							AudioService.onPlaylistLoaded( playlist );
							// Stored before broadcasting so receivers calling getLoadedPlaylist
							// get this playlist.
							setLoadedPlaylist( playlist );
							
							broadcastIntent.putExtra( EXTRA_FILENAME, filename );
							broadcastIntent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
							broadcastManager.sendBroadcast( broadcastIntent );
						}
						else{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Carries STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
							broadcastIntent.putExtra( EXTRA_STATUS, status.name() );
							broadcastIntent.putExtra( EXTRA_FILENAME, filename );
							broadcastManager.sendBroadcast( broadcastIntent );
						}
					}
				}
			}
			else if( ACTION_EXPAND.equals( action ) )
			{
				// Set before checking for a loaded playlist. A null playlist turns this into
				// ERROR_EXPANDING.
				setStatus( PlaylistStatus.EXPANDING );	
				Playlist playlist = getLoadedPlaylist();
				String playlistId = null;
				if( playlist == null )
				{
					setStatus( PlaylistStatus.ERROR_EXPANDING );	
					broadcastError( null, null );
				} else {
					playlistId = playlist.id;
					// All four IDs must be set. A missing extra yields 0, which is never a valid
					// resource ID, and getStringArray throws Resources.NotFoundException for it.
					int filesResID = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
					int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
					int descriptionsResID = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
					filename = intent.getStringExtra( EXTRA_FILENAME );
					// An empty filename turns saving off. A null filename does not, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals( filename ) ? false : intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
					Playlist expandedPlaylist = null;
					// Only a cancel that arrived before expansion starts is caught here. A cancel
					// during expansion is seen through expander.isCancelled() below.
					if( cancelled )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlist.id );
						return;
					}
					else if( playlist == null )
					{
						expandedPlaylist = null;
					}
					else{
						Resources resources = getResources();
						if( resources == null )
						{
							expandedPlaylist = null;
						}
						else{ 
							// Stored in the volatile field before expand(), so a cancel from
							// onStartCommand or onDestroy can reach it.
							expander = new Playlist.PlaylistExpander( playlist.id, playlist.title );
							if( expander == null )
							{
								expandedPlaylist = null;
							}
							else{
								String[] files = resources.getStringArray( filesResID );
								String[] titles = resources.getStringArray( titlesResId );
								String[] descriptions = resources.getStringArray( descriptionsResID );
								String[] trackTypes = resources.getStringArray( trackTypesResId );
								expander.attributes = playlist.attributes;
								expander.options = playlist.options;
								expander.metadata = playlist.metadata;
								expander.extras = playlist.extras;
								expandedPlaylist = expander.addTracks( files, titles, descriptions, trackTypes ).build();
							}
						}
					}
					// Checked first, so a cancel during expansion wins even if expand() produced a
					// playlist.
					if( expander != null && expander.isCancelled() )
					{
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					}
					else if( expandedPlaylist != null ){
						setStatus( PlaylistStatus.EXPANDED );	
						// AudioService receives the expanded playlist, which replaces
						// loadedPlaylist just below.
						AudioService.onPlaylistExpanded( expandedPlaylist );
						
						if( expandedPlaylist != null )
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction( BROADCAST_PLAYLIST_EXPANDED );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

							// Stored before the broadcast so receivers see the expanded list.
							// Later SAVE intents also save this one.
							setLoadedPlaylist( expandedPlaylist );
							broadcastIntent.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.id );
							broadcastManager.sendBroadcast( broadcastIntent );
						}

						if( saveAfterExpanding )
						{
							// Runs after the EXPANDED broadcast, so a status query made after that
							// broadcast may already read SAVING or SAVED.
							savePlaylist( expandedPlaylist, filename );
						}
					}
					else
					{
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}
				}

			}
			else if( ACTION_SAVE.equals( action ) )
			{
				// savePlaylist rewrites this to ERROR_SAVING at once if no playlist is loaded or
				// the filename is missing.
				setStatus( PlaylistStatus.SAVING );	
				savePlaylist( getLoadedPlaylist(), intent.getStringExtra( EXTRA_FILENAME ) );
			}
			else if( ACTION_CANCEL.equals( action ) )
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		// Runs on the main thread as each intent arrives. onHandleIntent runs queued intents one
		// at a time, so cancelling here is what lets a cancel reach the task already running.
		if( intent != null && ACTION_CANCEL.equals( intent.getAction() ) )
		{
			// Nothing resets this flag. Any later intent handled by this same instance sees it as
			// set.
			cancelled = true;
			if( loader != null )
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if( expander != null )
			{
				expander.cancel();
			}
			// Stops the service. onDestroy then cancels any loader or expander still pending or
			// running.
			stopSelf();
		}
		// Still passed up, so the CANCEL intent is also queued and reaches onHandleIntent, where
		// it does nothing.
		return super.onStartCommand( intent, flags, startId );
	}
}
