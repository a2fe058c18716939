/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by intent action, and reports each outcome through LocalBroadcastManager with filename,
 * playlist id or status extras. Status lives in a volatile field and is also committed to
 * SharedPreferences, so static checks such as isLoading can read it from any ContextWrapper. The
 * static currentPlaylist links the actions: load and expand replace it, and expand and save read
 * it. Cancel intents act in onStartCommand on the main thread by marking the running loader or
 * expander.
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

public class Shoutcastradio_1578875532_3f29204fdb_d20557c0a4_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager.action.LOAD"; 
	private static final String ACTION_SAVE = "com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager.action.SAVE"; 
	private static final String ACTION_EXPAND = "com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager.action.EXPAND"; 
	private static final String ACTION_CANCEL = "com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager.action.CANCEL";
	
	private static final String BCAST_PLAYLIST_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BCAST_PLAYLIST_NOT_LOADED = "com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BCAST_PLAYLIST_EXPANDED = "com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BCAST_PLAYLIST_SAVED = "com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BCAST_ERROR = "com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Current playlist
	private static Playlist			currentPlaylist;
	// Current status
	private volatile PlaylistStatus	status = PlaylistStatus.UNKNOWN;
	// Local broadcast manager
	private LocalBroadcastManager	broadcastManager;
	// Current loader
	private volatile Playlist.PlaylistLoader	loader;
	// Current expander
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set only in onStartCommand and never cleared, so after a cancel, later loads (and expands
	 * that find a playlist) in this instance report a cancelled status. Volatile because the main
	 * thread writes it and the worker thread reads it.
	 */
	private volatile boolean cancelled;
	
	public Shoutcastradio_1578875532_3f29204fdb_d20557c0a4_PlaylistManager() {
		super("Shoutcastradio_1578875532_3f29204fdb_d20557c0a4_PlaylistManager");
	}

	/**
	 * Max age 0 disables the staleness check in loadPlaylist, so the stored playlist loads however
	 * old it is; a load intent without this extra uses 86400000 ms instead.
	 */
	static Intent createLoadIntent(Context context, String filepath){
		Intent loadIntent = new Intent(ACTION_LOAD,
				null, context, Shoutcastradio_1578875532_3f29204fdb_d20557c0a4_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filepath);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
	
	/**
	 * Both copies matter: the field feeds the status extra of broadcasts, while the persisted copy
	 * is what readStatus and the static is* checks see.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = this.getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// Commit the edits!
				editor.commit();
			}
		}
	}
	
	/**
	 * Pull the current status value from persistent storage. 
	 * @param contextWrapper
	 * @return The persisted {@link PlaylistStatus} object.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(
				"com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager", 0);
		if(settings!=null){
			// A missing key yields UNKNOWN; a stored label goes back through valueOf, which throws
			// IllegalArgumentException if it matches no PlaylistStatus constant.
			if (settings.contains("STATUS")) {
				String statusLabel = settings.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name());
				return PlaylistStatus.valueOf(statusLabel);
			}
		}
		return status;
	}
	
	public static String getKeyPrefix(){
		return "com.jalretor.del.ecuador.Shoutcastradio_1578875532_3f29204fdb_d20557c0a4.PlaylistManager.";
	}
	
	/**
	 * Keep track of the current playlist, which is used by the save and expand actions.
	 */
	static void setCurrentPlaylist(Playlist p){
		currentPlaylist = p;
	}

	/**
	 * Load a playlist from storage, given a filename. 
	 * @param filename Name of file containing playlist.
	 * @param maxAgeMillis Milliseconds. If positive and the stored playlist is older than this,
	 * it is not loaded and the status is set to stale.
	 * @return Playlist object or null. If null, then check the status for the failure reason.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// The loader goes into the shared field before load starts, so onStartCommand and
		// onDestroy can mark it CANCELLED while load runs on the worker thread.
		loader = new Playlist.PlaylistLoader();
		Playlist p = null;
		if (loader == null) {
			return null;
		}
		PlaylistStatus s;
		try {
			
			long loadStart = System.currentTimeMillis();
			loader.load(this, filename);
			// A cancel returns null without touching status. It stays LOADING, and the caller
			// reports cancellation through loader.isCancelled(). A failure sets ERROR_LOADING.
			if (loader.isCancelled()
					|| loader.hasFailed()) {
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return p;
			}
			// Age is measured from when this load began. Example: loadStart 5,000,000 and
			// timestamp 4,000,000 give age 1,000,000, which passes a max of 86400000; a timestamp
			// later than loadStart gives a negative age and counts as stale. A max of 0 or less
			// skips the check.
			long playlistAge = loadStart - loader.timestamp;
			if (maxAgeMillis>0&&(playlistAge<0||playlistAge>maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return p;
			}
			p = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			return p;
		} catch (FileNotFoundException e) {
			// A missing file is not logged.
			s = PlaylistStatus.NOT_FOUND;
		} catch (IOException t) {
			s = PlaylistStatus.ERROR_LOADING;
			t.printStackTrace();
		}
		// Both catch branches end here with p still null, so unless a cancel was seen,
		// onHandleIntent sends PLAYLIST_NOT_LOADED carrying NOT_FOUND or ERROR_LOADING.
		setStatus(s);
		return p;
	}

	/**
	 * Save a playlist to storage, given a filename 
	 * @param p Playlist object to be persisted.
	 * @param filename Intended filename.
	 */
	private void savePlaylist(Playlist p, String filename) {
		// A null playlist, such as a save before any playlist was set, or a null or empty filename
		// fails at once; the error broadcast's status extra then reads ERROR_SAVING.
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Saving replaces the shared loader, so a cancel during the save marks this loader;
		// onDestroy leaves it alone while status is SAVING.
		loader = new Playlist.PlaylistLoader(p);
		if (loader == null) {
			return;
		}

		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException t) {
			t.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Check if we are busy expanding.
	 * @param contextWrapper
	 * @return True if busy expanding, false otherwise.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING; 
	}
	/**
	 * Check if we are busy loading a playlist.
	 * @param contextWrapper
	 * @return True if busy loading/expanding, false otherwise.
	 */
	static boolean isLoading(ContextWrapper contextWrapper){
		// These checks read the persisted status, not the field, so they answer without a service
		// instance; EXPANDING counts as loading here.
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING; 
	}
	/**
	 * Check if we are busy saving or expanding.
	 * @param contextWrapper
	 * @return True if saving or expanding, false if not.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper){
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING; 
	}

	private void broadcastPlaylistSaved(String filename){
		Intent localIntent = new Intent();
		localIntent.setAction(BCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * The status extra copies the current field, so callers set the failure status first; filename
	 * and playlist id extras are added only when non-null, so receivers must allow either to be
	 * absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Include status value in broadcast
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(localIntent);
	}
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During a save the loader is left unmarked; otherwise a loader still loading or saving is
		// marked CANCELLED, and a pending or running expander is cancelled before
		// super.onDestroy() shuts down the worker.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isLoading() || loader.isSaving()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);				
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
					86400000L);
			if(filename==null||"".equals(filename)){
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Cancellation wins over any result: the service flag, the loader's state, or a
			// cancelled expander left from an earlier expand in this instance all turn the load
			// into CANCELLED_LOADING.
			if (cancelled
					|| (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);				
				return;
			} else if (playlist != null) {
				if (playlist != null) {
					Intent localIntent = new Intent();
					localIntent.setAction(BCAST_PLAYLIST_LOADED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// AudioService is told first, then currentPlaylist is replaced so later expand
					// and save requests use this playlist, and only then is PLAYLIST_LOADED sent.
					AudioService.onPlaylistLoaded(playlist);
					currentPlaylist = playlist;
					localIntent.putExtra(EXTRA_FILENAME, filename);
					localIntent.putExtra(EXTRA_PLAYLIST_ID,
							playlist.id);
					broadcastManager.sendBroadcast(localIntent);
				}
			} else {
				// Reached when loadPlaylist returned null, for example with STALE, NOT_FOUND or
				// ERROR_LOADING; receivers tell these apart by the status extra.
				Intent localIntent = new Intent();
				localIntent
						.setAction(BCAST_PLAYLIST_NOT_LOADED);
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Include status value in broadcast
				localIntent.putExtra(EXTRA_STATUS, status.name());
				localIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(localIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expand works on whatever the last load, expand or setCurrentPlaylist left in the
			// static field; with none it fails with ERROR_EXPANDING and an error broadcast without
			// filename or id.
			Playlist sourcePlaylist = currentPlaylist;
			if (sourcePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// Each resource id defaults to 0 when its extra is absent; all four must name
			// string-array resources, since getStringArray is called on each.
			int filesResourceId = 0, titlesResourceId = 0, descriptionsResourceId = 0,
					trackTypesResourceId = 0;
			String filename = "";
			String playlistId = sourcePlaylist.id;
			
			Playlist expandedPlaylist = null;
			filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, filesResourceId);
			titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, titlesResourceId);
			descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, descriptionsResourceId);
			trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, trackTypesResourceId);
			filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename forces saving off; a missing filename extra gives null, which
			// leaves the flag as sent and makes savePlaylist end in ERROR_SAVING.
			boolean saveAfterExpanding = "".equals(filename)?false:
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylist.id);
				return;
			} else if(sourcePlaylist!=null){
				Resources resources = this.getResources();
				if(resources!=null){
					expander = new Playlist.PlaylistExpander(sourcePlaylist.id,
							sourcePlaylist.title);
					if(expander!=null){
						String[] files = resources.getStringArray(filesResourceId);
						String[] titles = resources.getStringArray(titlesResourceId);
						String[] descriptions = resources.getStringArray(descriptionsResourceId);
						String[] trackTypes = resources.getStringArray(trackTypesResourceId);
						// The source playlist's options, metadata, extras and attributes go to the
						// expander before addTracks and build() produce the new playlist from the
						// four arrays.
						Playlist.PlaylistExpander currentExpander = expander;
						currentExpander.options = sourcePlaylist.options;
						currentExpander.metadata = sourcePlaylist.metadata;
						currentExpander.extras = sourcePlaylist.extras;
						currentExpander.attributes = sourcePlaylist.attributes;
						expandedPlaylist = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// A cancel landing while the expander runs discards the built playlist and reports
			// CANCELLED_EXPANDING with the source id.
			if (expander != null) {
				if (expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			}
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expandedPlaylist);				
				if (expandedPlaylist != null) {
					Intent localIntent = new Intent();
					localIntent.setAction(BCAST_PLAYLIST_EXPANDED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					localIntent.putExtra(EXTRA_PLAYLIST_ID,
							expandedPlaylist.id);
					broadcastManager.sendBroadcast(localIntent);
					// The save runs on this same worker thread after the EXPANDED broadcast,
					// moving status on to SAVING and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
		} else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again after its checks and saves the static
			// currentPlaylist, not anything carried in the intent.
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand().
		}
	}

	/**
	 * onStartCommand runs on the main thread as each intent arrives, while onHandleIntent takes
	 * them one by one, so a cancel must act here to reach work already running. The cancel intent
	 * still goes to super, which queues it; the CANCEL branch in onHandleIntent does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
