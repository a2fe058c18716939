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
* Use {@link com.jalretor.del.ecuador.ShoutcastradioPlaylistManager ShoutcastradioPlaylistManager} to load, expand and save Playlists.
* <br /><br />
* <strong>Intents that {@link com.jalretor.del.ecuador.ShoutcastradioPlaylistManager ShoutcastradioPlaylistManager} Listens for:</strong>
* <div style="padding-left:20px">
* <em>com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager.action.LOAD</em> - Loads a Playlist from the specified file.<br />
* <dl>
* <dd><em>Intent Extras:</em></dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME (String)</dt><dd>Playlist file from which to load Playlist.</dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS (long)</dt><dd>OPTIONAL. Maximum age (measured in milliseconds) in which file must have been saved.</dd>
* </dl>
* <em>com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager.action.EXPAND</em> - Expands the current Playlist.<br />
* <dl>
* <dd><em>Intent Extras:</em></dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID (int)</dt><dd>Id for string-array resource holding the list of urls for the files in this Playlist.</dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID (int)</dt><dd>Id for string-array resource holding the list of titles for the files in this Playlist.</dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID (int)</dt><dd>Id for string-array resource holding the list of detailed descriptions for the files in this Playlist.</dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID (int)</dt><dd>Id for string-array resource holding the list of track_types for the files in this Playlist.</dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME (String)</dt><dd>Playlist file into which to save Playlist.</dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING (boolean)</dt><dd>Indicates if the expanded Playlist should be saved to disk.</dd>
* </dl>
* <em>com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager.action.SAVE</em> - Saves the current Playlist to disk.<br />
* <dl>
* <dd><em>Intent Extras:</em></dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME (String)</dt><dd>Name of file to which Playlist must be saved.</dd>
* </dl>
* <em>com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager.action.CANCEL</em> - Cancel any ongoing operations (loading/expansion).<br />
* </div>
* <br />
* <strong>Intents that {@link com.jalretor.del.ecuador.ShoutcastradioPlaylistManager ShoutcastradioPlaylistManager} Broadcasts:</strong>
* <div style="padding-left:20px">
* <em>com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager.broadcast.PLAYLIST_LOADED</em> - Playlist loaded successfully.<br />
* <dl>
* <dd><em>Intent Extras:</em></dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME (String)</dt><dd>Playlist file from which Playlist was loaded.</dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID (String)</dt><dd>Id of Playlist loaded.</dd>
* </dl>
* <em>com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED</em> - Playlist could not be loaded.<br />
* <dl>
* <dd><em>Intent Extras:</em></dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME (String)</dt><dd>Playlist file from which Playlist was to be loaded.</dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.STATUS (String)</dt><dd>{@link com.jalretor.del.ecuador.PlaylistStatus PlaylistStatus} name representing current status.</dd>
* </dl>
* <em>com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager.broadcast.PLAYLIST_SAVED</em> - Playlist saved successfully.<br />
* <dl>
* <dd><em>Intent Extras:</em></dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME (String)</dt><dd>Playlist file into which Playlist was saved.</dd>
* </dl>
* <em>com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager.broadcast.PLAYLIST_EXPANDED</em> - Playlist expanded successfully.<br />
* <dl>
* <dd><em>Intent Extras:</em></dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID (String)</dt><dd>Playlist that was expanded.</dd>
* </dl>
* <em>com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager.broadcast.ERROR</em> - Error occurred.<br />
* <dl>
* <dd><em>Intent Extras:</em></dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.STATUS (String)</dt><dd>{@link com.jalretor.del.ecuador.PlaylistStatus PlaylistStatus} indicating the type of error that occurred.</dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME (String)</dt><dd>Playlist file that was to be loaded or saved.</dd>
* <dt>com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID (String)</dt><dd>Playlist that was to be expanded.</dd>
* </dl>
* </div>
*/
public class ShoutcastradioPlaylistManager
	extends IntentService
	{
	
	/**
	* Name of shared-preferences file to use.
	*/
	private static final String PREF_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager";
	
	/**
	* Preference key for holding status.
	*/
	public static final String pref_key_STATUS = "STATUS";
	
	/**
	* Prefix for broadcast and intent action-names for PlaylistManager.
	*/
	public static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d.PlaylistManager.";
	/**
	* Prefix for intent extras.
	*/
	public static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	
	/********************************************************************************************************************
	*
	* BROADCASTS
	*
	*/
	/**
	* Broadcast when Playlist is loaded.
	*/
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	/**
	* Broadcast when Playlist cannot be loaded.
	*/
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	/**
	* Broadcast when Playlist is saved.
	*/
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	/**
	* Broadcast when Playlist is expanded.
	*/
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	/**
	* Broadcast when an error occurs.
	*/
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	/********************************************************************************************************************
	*
	* INTENT ACTIONS
	*
	*/
	/**
	* Action to load a Playlist.
	*/
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	/**
	* Action to save a Playlist.
	*/
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/**
	* Action to expand a Playlist.
	*/
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	/**
	* Action to cancel any ongoing operations (loading/expansion) and stop the service.
	* No checks are done for cancellation state before saving a Playlist.
	*/
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/********************************************************************************************************************
	*
	* INTENT PARAMS
	*
	*/
	/**
	* Maximum age (in milliseconds) in which loaded file must have been saved.
	* Used with {@code ACTION_LOAD}.
	*/
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	/**
	* Id for string-array resource holding the list of urls for the files in this Playlist.
	* Used with {@code ACTION_EXPAND}.
	*/
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	/**
	* Id for string-array resource holding the list of titles for the files in this Playlist.
	* Used with {@code ACTION_EXPAND}.
	*/
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	/**
	* Id for string-array resource holding the list of detailed descriptions for the files in this Playlist.
	* Used with {@code ACTION_EXPAND}.
	*/
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	/**
	* Id for string-array resource holding the list of track_types for the files in this Playlist.
	* Used with {@code ACTION_EXPAND}.
	*/
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/**
	* Playlist file to load from or save to.
	*/
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	* Indicates if the expanded Playlist should be saved to disk.
	* Used with {@code ACTION_EXPAND}.
	*/
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/**
	* Id of the Playlist concerned by a broadcast.
	*/
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	/**
	* Name of the current {@link PlaylistStatus}, sent with error broadcasts.
	*/
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	* Broadcast manager to use for sending Intents used to communicate with the rest of the application.
	*/
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	/**
	* Expander used by the current expansion.
	*/
	private volatile Playlist.PlaylistExpander expander;
	/**
	* Current status of this service.
	*/
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	* Which Playlist is currently loaded.
	*/
	private static Playlist currentPlaylist;
	/**
	* Loader used by the current load or save.
	*/
	private volatile Playlist.PlaylistLoader loader;
	/**
	* Set once a cancel request has been received.
	*/
	private volatile boolean cancelled;
	
	/**
	* Creates Intent to load Playlist from saved file.
	* @param context
	* @param filename  File to load.
	* @return
	*/
	static Intent createLoadIntent(Context context, String filename)
		{
		// Builds an explicit Intent for this service with ACTION_LOAD, so it is delivered to
		// onHandleIntent.
		Intent intentLoadSavedPlaylist = new Intent(ACTION_LOAD, null, context, com.jalretor.del.ecuador.ShoutcastradioPlaylistManager.class);
		intentLoadSavedPlaylist.putExtra(EXTRA_FILENAME, filename);
		// Zero turns the age filter off, because loadPlaylist only applies it to positive values.
		// Without this extra, onHandleIntent falls back to one day.
		intentLoadSavedPlaylist.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intentLoadSavedPlaylist;
		}
	
	
	/**
	* Loads a Playlist from the given file.
	* @param filename
	* @param max_age_milliseconds  Maximum age of the saved file; ignored if not positive.
	* @return The loaded Playlist, or null if it was not loaded.
	*/
	private Playlist loadPlaylist(String filename, long max_age_milliseconds)
		{
		// Kept in a field rather than a local so that onStartCommand (CANCEL) and onDestroy can
		// mark it cancelled while this thread is inside load().
		loader = new Playlist.PlaylistLoader();

		Playlist playlist = null;

		if (loader != null)
			{
			try
				{
				// Taken before the read, so the age is measured from when the load started and a
				// slow read does not make the file look older.
				long start_date = System.currentTimeMillis();

				// throws IOException
				loader.load(this, filename);

				if (!loader.load_was_cancelled() && !loader.load_was_interrupted())
					{
					// For example, start 1,000,000 and last save 400,000 give an age of 600,000
					// ms, which is stale when the maximum is 500,000.
					long age_in_milliseconds = start_date - loader.last_save_time;

					/***
					* If 'Age-filter' is in play; Playlist is considered 'stale' if it was 
					* saved to the file before 'start_date' minus the maximum age specified.
					*/
					if ((max_age_milliseconds > 0) && ((age_in_milliseconds < 0) || (age_in_milliseconds > max_age_milliseconds)))
						{
						this.setStatus(PlaylistStatus.STALE);
						// Returns null with status STALE; the caller then sends
						// PLAYLIST_NOT_LOADED carrying that status.
						return playlist;
						}

					playlist = loader.to_playlist(this);

					this.setStatus(PlaylistStatus.FRESH);
					}
				else if (loader.load_was_interrupted())
					{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					}

				// On a cancelled load this returns null with status still LOADING;
				// the caller's cancellation checks decide what is broadcast.
				return playlist;
				}
			catch (FileNotFoundException fe)
				{
				// This catch must stay before the IOException one, since FileNotFoundException is
				// a subclass and would otherwise be reported as ERROR_LOADING.
				this.setStatus(PlaylistStatus.NOT_FOUND);
				}
			catch (IOException ie)
				{
				ie.printStackTrace();

				this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}

		return playlist;
		}
	
	/**
	* Reads the last stored status.
	* @param cw
	* @return
	*/
	static PlaylistStatus readStatus(ContextWrapper cw)
		{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String status_name = PlaylistStatus.UNKNOWN.name();
		SharedPreferences sp = cw.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		if (sp != null)
			{
			if (sp.contains(pref_key_STATUS))
				{
				status_name = sp.getString(pref_key_STATUS, status_name);
				// A stored name that is not a PlaylistStatus constant makes valueOf throw
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(status_name);
				}
			}

		return status;
		}
	
	public static String getActionPrefix()
		{
		return ACTION_PREFIX;
		}
	
	/**
	 * Static, so the Playlist outlives this service instance and is what the next EXPAND or SAVE
	 * works on.
	 */
	static void setCurrentPlaylist(Playlist playlist)
		{
		currentPlaylist = playlist;
		
		return;
		}

	/**
	* Saves a Playlist to the given file.
	* @param playlist
	* @param filename
	*/
	private void savePlaylist(Playlist playlist, String filename)
		{
		// A null Playlist or a null or empty filename never reaches the loader; it ends as
		// ERROR_SAVING with an error broadcast carrying no Playlist id.
		if ((playlist == null) || (filename == null) || "".equals(filename))
			{
			this.setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);

			return ;
			}

		// SAVING is set before the loader field is replaced, so onDestroy sees SAVING and leaves
		// this save running.
		this.setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);

		if (loader != null)
			{
			try
				{
				loader.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);

				broadcastPlaylistSaved(filename);
				}
			catch (IOException ie)
				{
				ie.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_SAVING);

				broadcastError(filename, null);
				}
			}

		return;
		}

	/**
	* Sets the current status and stores it in the preferences.
	* @param status
	*/
	private void setStatus(PlaylistStatus status)
		{
		// The field is updated first because broadcastError and the NOT_LOADED broadcast read
		// this.status, not the preference.
		this.status = status;
		
		// Persisted on every change so readStatus, isLoading and the other static checks see the
		// latest state.
		saveStatusPref(pref_key_STATUS, status);
		
		return;
		}


	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
		{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// A successful load also becomes the current Playlist, which a following EXPAND or SAVE
		// uses.
		currentPlaylist = playlist;

		// AudioService is told before PLAYLIST_LOADED is broadcast.
		AudioService.onPlaylistLoaded(playlist);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

		broadcaster.sendBroadcast(intent);
		
		return;
		}

	private void broadcastPlaylistSaved(String filename)
		{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(intent);

		return;
		}

	/**
	 * Stores the name of the given status under the given key.
	 */
	private void saveStatusPref(String pref_key_COMPLETED_STATUS, PlaylistStatus filename)
		{
		SharedPreferences sp = this.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		if (sp != null)
			{
			SharedPreferences.Editor sp_editor = sp.edit();

			if (sp_editor != null)
				{
				sp_editor.putString(pref_key_COMPLETED_STATUS, filename.name());
				// commit() writes synchronously, so a readStatus right after this call sees the
				// new value.
				sp_editor.commit();
				}
			}

		return;
		}

	/**
	* Broadcasts the current status as an error.
	* @param filename     Optional file name.
	* @param playlist_id  Optional Playlist id.
	*/
	private void broadcastError(String filename, String playlist_id)
		{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Sends whatever status is current, so callers set the error status before calling this.
		intent.putExtra(EXTRA_STATUS, this.status.name());

		if (filename != null)
			{
			intent.putExtra(EXTRA_FILENAME, filename);
			}

		if (playlist_id != null)
			{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
			}

		broadcaster.sendBroadcast(intent);

		return;
		}
	
	static Playlist getCurrentPlaylist()
		{
		return currentPlaylist;
		}
	
	static boolean isExpanding(ContextWrapper cw)
		{
		boolean is_expanding = false;
		
		PlaylistStatus status = readStatus(cw);
		
		is_expanding = ((status == PlaylistStatus.EXPANDING) ? true : false);

		return is_expanding;
		}


	static boolean isLoading(ContextWrapper cw)
		{
		boolean is_loading = false;

		PlaylistStatus status = readStatus(cw);
		// EXPANDING counts as loading as well.
		is_loading = ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) ? true : false);

		return is_loading;
		}

	static boolean isSavingOrExpanding(ContextWrapper cw)
		{
		boolean is_busy = false;
		
		PlaylistStatus status = readStatus(cw);
		
		is_busy = ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) ? true : false);
		
		return is_busy;
		}
	
	public ShoutcastradioPlaylistManager()
		{
		super("Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d_PlaylistManager");
		}

	
	
	@Override
	public void onCreate()
		{
		super.onCreate();
		
		// Must be set before any intent is handled; every broadcast path dereferences it.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
		
		return;
		}

	@Override
	public void onDestroy() {
		// A loader that is saving is left alone.
		if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isRunning()) || (loader.isPending())))
			{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		
		if ((expander != null) && ((expander.isRunning() || expander.isPending())))
			{
			expander.cancel();
			}
		
		super.onDestroy();
		
		return;
		}
	
	@Override
	protected void onHandleIntent(Intent intent)
		{
		if (intent != null)
			{
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
				{
				/**
				* Loading an existing saved Playlist bypasses the expansion
				* process. See {@link #ACTION_EXPAND} if the Playlist
				* needs to be expanded.
				*/
				this.setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, files older than one day (DAY_IN_MILLIS) are treated as
				// stale; createLoadIntent passes 0 to disable this.
				long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, android.text.format.DateUtils.DAY_IN_MILLIS);

				if ((filename != null) && !"".equals(filename))
					{
					Playlist playlist = this.loadPlaylist(filename, max_age_millisecs);

					// A load counts as cancelled if the CANCEL flag, the loader or the expander
					// says so. Any of them turns the result into CANCELLED_LOADING.
					if (!cancelled && (this.loader == null || !loader.load_was_cancelled()) && (this.expander == null || !this.expander.was_cancelled()))
						{
						if (playlist != null)
							{
							broadcastPlaylistLoaded(filename, playlist);
							}
						else
							{
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							notLoadedIntent.putExtra(com.jalretor.del.ecuador.ShoutcastradioPlaylistManager.EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(com.jalretor.del.ecuador.ShoutcastradioPlaylistManager.EXTRA_FILENAME, filename);

							broadcaster.sendBroadcast(notLoadedIntent);
							}
						}
					else
						{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						}
					}
				else
					{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					}
				}
			else if (ACTION_EXPAND.equals(action))
				{
				this.setStatus(PlaylistStatus.EXPANDING);

				// Expansion always starts from the static current Playlist; with none set it ends
				// as ERROR_EXPANDING with no id.
				Playlist playlist_to_expand = currentPlaylist;

				if (playlist_to_expand != null)
					{
					String playlist_to_expand_id = playlist_to_expand.id;

					boolean save_playlist_to_file = false;

					// A missing resource extra leaves 0, and getStringArray(0) throws
					// Resources.NotFoundException.
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);

					// A null filename passes this test, so saving is attempted and savePlaylist
					// then reports ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
						{
						save_playlist_to_file = true;
						}

					Playlist playlist;

					// A CANCEL received before this point skips expansion entirely.
					if (cancelled)
						{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist_to_expand.id);

						playlist = null;
						return;
						}
					else if (playlist_to_expand != null)
						{
						Resources r = getResources();

						if (r != null)
							{
							expander =
								new Playlist.PlaylistExpander
									(
										playlist_to_expand.id,
										playlist_to_expand.title
									);

							if (expander != null)
								{
								String[] default_urls = r.getStringArray(files_res_id);
								String[] titles = r.getStringArray(titles_res_id);
								String[] descriptions = r.getStringArray(descriptions_res_id);
								String[] track_types = r.getStringArray(track_types_res_id);

								// Copy the expansion settings of the current Playlist onto the expander.
								Playlist.PlaylistExpander playlist_expander = expander;
								// The expander takes the options and resolvers of the current
								// Playlist, so the expanded one resolves tracks the same way.
								playlist_expander.options = playlist_to_expand.options;
								playlist_expander.playlistResolver = playlist_to_expand.playlistResolver;
								playlist_expander.playlistTrackResolver = playlist_to_expand.playlistTrackResolver;
								playlist_expander.trackResolver = playlist_to_expand.trackResolver;

								playlist =
									playlist_expander.expand(default_urls, titles, descriptions, track_types)
										.build();
								}
							else
								{
								playlist = null;
								}
							}
						else
							{
							playlist = null;
							}
						}
					else
						{
						playlist = null;
						}

					// Cancellation of the expander wins over a result, even if expand() returned a
					// built Playlist.
					if ((this.expander != null) && (this.expander.was_cancelled()))
						{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist_to_expand_id);
						}
					else if (playlist != null)
						{
						this.setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService receives the expanded Playlist;
						// currentPlaylist is replaced with it just below.
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Replaced before broadcasting, so receivers that call
							// getCurrentPlaylist get the expanded Playlist.
							currentPlaylist = playlist;
							
							expandedIntent.putExtra(com.jalretor.del.ecuador.ShoutcastradioPlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);

							broadcaster.sendBroadcast(expandedIntent);
						}
						
						if (save_playlist_to_file)
							{
							// Saving runs after the EXPANDED broadcast and moves the status on to
							// SAVED or ERROR_SAVING.
							this.savePlaylist(playlist, filename);
							}
						}
					else
						{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlist_to_expand_id);
						}
					}
				else
					{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
					}
				}
			else if (ACTION_SAVE.equals(action))
				{
				this.setStatus(PlaylistStatus.SAVING);

				// Saves whatever Playlist is current; none set gives ERROR_SAVING.
				this.savePlaylist(ShoutcastradioPlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				}
			// ACTION_CANCEL is handled in onStartCommand(...).
			}

		return;
		}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
		{
		if (intent != null)
			{
			String action = intent.getAction();
			
			// Handled here, on the main thread, because onHandleIntent takes intents one at a time
			// and a CANCEL queued there would wait for the running load or expansion to end.
			if (ACTION_CANCEL.equals(action))
				{
				// Never reset, so every later LOAD or EXPAND handled by this instance is treated
				// as cancelled.
				cancelled = true;
				
				if (loader != null)
					{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
					}
				if (expander != null)
					{
					expander.cancel();
					}
				
				this.stopSelf();
				}
			}
		
		// CANCEL is still queued to onHandleIntent as well, where it matches no branch.
		return super.onStartCommand(intent, flags, startId);
		}
	
	}
