/*
 * Runs playlist work off the main thread as an IntentService: onHandleIntent dispatches LOAD,
 * EXPAND and SAVE intents one at a time. Each step records a PlaylistStatus both in a volatile
 * field and in SharedPreferences, so other components can poll it through readStatus and the is*
 * helpers. Results go out as local broadcasts. A loaded or expanded playlist becomes the static
 * current playlist and is handed to AudioService, and SAVE writes that same static playlist.
 * Cancellation takes a separate path: onStartCommand runs on the main thread before an intent is
 * queued, flags the service and its loader and expander as cancelled, and the worker checks those
 * flags after each step.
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

public class Shoutcastradio_1579151314_7a203ffadc_e07d3827e1_PlaylistManager extends IntentService {
	
	/*
	 * Actions
	 */
	private static final String ACTION_LOAD = getPackagePrefix() + "action.LOAD";
	/**
	 * Actions and broadcasts share the getPackagePrefix string. An intent whose action matches
	 * none of the four action constants falls through onHandleIntent and does nothing.
	 */
	private static final String ACTION_EXPAND = getPackagePrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getPackagePrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getPackagePrefix() + "action.CANCEL";
	
	/*
	 * Broadcasts
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = getPackagePrefix() + "broadcast.ERROR";
	
	/**
	 * Extras use their own literal prefix, not getPackagePrefix, so senders and receivers must use
	 * these constants to build matching keys.
	 */
	private static final String extraPackagePrefix = "com.jalretor.del.ecuador.PlaylistManager.extra.";
	private static final String extraSaveAfterExpanding = extraPackagePrefix + "SAVE_AFTER_EXPANDING";
	private static final String extraStatus = extraPackagePrefix + "STATUS";
	private static final String extraFilename = extraPackagePrefix + "FILENAME";
	private static final String extraPlaylistId = extraPackagePrefix + "PLAYLIST_ID";
	private static final String extraMaxAgeMillisecs = extraPackagePrefix + "MAX_AGE_MILLISECS";
	/**
	 * The LOAD max age used when the intent has no max-age extra: 24 * 60 * 60 * 1000 ms.
	 */
	private static final long onedayMillisecs = 86400000L;

    private static final String extraFilesResId = extraPackagePrefix + "FILES_RES_ID";
    private static final String extraTitlesResId = extraPackagePrefix + "TITLES_RES_ID";
    private static final String extraDescriptionsResId = extraPackagePrefix + "DESCRIPTIONS_RES_ID";
    private static final String extraTrackTypesResId = extraPackagePrefix + "TRACK_TYPES_RES_ID";

	/**
	 * The SharedPreferences key under which setStatus persists the status and readStatus reads it
	 * back.
	 */
	private static final String stringStatus = "STATUS";

	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy write them on the main thread
	 * while onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives a single service instance and is what EXPAND and SAVE operate on;
	 * only loads, expansions and setCurrentPlaylist replace it.
	 */
	private static Playlist currentPlaylist;
	private volatile boolean cancelled;
	
	public Shoutcastradio_1579151314_7a203ffadc_e07d3827e1_PlaylistManager() {
		super("Shoutcastradio_1579151314_7a203ffadc_e07d3827e1_PlaylistManager");
	}

	/**
	 * The max age of 0 turns off the staleness check in loadPlaylist, so a file of any age loads
	 * as FRESH.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1579151314_7a203ffadc_e07d3827e1_PlaylistManager.class);
		intent.putExtra(extraFilename, filename);
		intent.putExtra(extraMaxAgeMillisecs, 0L);
		return intent;
	}
	
	/**
	 * Returns null when the file is missing, unreadable, stale, cancelled or failed. A cancelled
	 * load sets no status of its own, so the caller's LOADING status remains; a failed one sets
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Kept in the field so that a CANCEL handled on the main thread can mark this loader
		// cancelled while load is still running.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long loadTimeMillisecs = System.currentTimeMillis();
				loader.load(this, filename);
				if (!(loader.isCancelled() || loader.hasFailed())) {
					// The age is measured from the time taken before loading began. For example,
					// with a max age of 86400000 and a timestamp 172800000 ms earlier, the age
					// exceeds the limit and the result is STALE. A timestamp in the future gives a
					// negative age, which is also treated as STALE.
					long ageMillisecs = loadTimeMillisecs - loader.timestamp;
					if ((maxAgeMillisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
						return null;
					} else {
						Playlist playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						return playlist;
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

    /**
     * Returns UNKNOWN when no status has been stored yet; a stored string that is not an enum
     * constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus statusToReturn = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = cw.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579151314_7a203ffadc_e07d3827e1.PlaylistManager", 0);
		if ((settings != null) && (settings.contains(stringStatus))) {
			String statusString = settings.getString(stringStatus, PlaylistStatus.UNKNOWN.name());
			statusToReturn = PlaylistStatus.valueOf(statusString);
		}
		return statusToReturn;
	}
	
	public static String getPackagePrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1579151314_7a203ffadc_e07d3827e1.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, goes straight to ERROR_SAVING plus an error
	 * broadcast. Otherwise the playlist is wrapped in a loader, written, and reported as SAVED or
	 * ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field; because the status is SAVING at this point, onDestroy
			// leaves this loader alone instead of cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * The in-memory copy feeds the status extras of later broadcasts, and the persisted copy is
	 * what readStatus sees from other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(stringStatus, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraFilename, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the new status is stored
	 * before the caller moves on to broadcasting.
	 */
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1579151314_7a203ffadc_e07d3827e1.PlaylistManager", 0);
		SharedPreferences.Editor editor;
		if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The extra carries the current status name, so receivers can tell which stage failed; the
	 * filename and id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraStatus, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(extraFilename, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(extraPlaylistId, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so during an expansion both
	 * helpers return true.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A running or pending load is cancelled, but a loader that is saving is left running; the
	 * expander is cancelled whenever it is pending or running.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before any work, so isLoading reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(extraFilename);
				// Defaults to one day when the extra is absent; intents from createLoadIntent
				// always carry 0.
				long maxAgeMillisecs = intent.getLongExtra(extraMaxAgeMillisecs, onedayMillisecs);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after loading and takes precedence over any result;
					// an expander cancelled by an earlier EXPAND in this instance also counts.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoadedOrNotLoaded(playlist, filename, BROADCAST_PLAYLIST_LOADED);
					} else {
						// The not-loaded broadcast carries whatever status loadPlaylist left, for
						// example STALE or NOT_FOUND.
						broadcastPlaylistLoadedOrNotLoaded(playlist, filename, BROADCAST_PLAYLIST_NOT_LOADED);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the static current playlist, so a load or
				// setCurrentPlaylist must have supplied one.
				Playlist playlist = getCurrentPlaylist();
                String playlistId = playlist != null ? playlist.id : null;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expandedPlaylist = null;
                Playlist tempPlaylist = playlist;
                // All four resource ids must be present. With the default of 0, getStringArray
                // throws Resources.NotFoundException.
                int filesResId = intent.getIntExtra(extraFilesResId, 0);
                int titlesResId = intent.getIntExtra(extraTitlesResId, 0);
                int descriptionsResId = intent.getIntExtra(extraDescriptionsResId, 0);
                int trackTypesResId = intent.getIntExtra(extraTrackTypesResId, 0);
				String filename = intent.getStringExtra(extraFilename);
				// A null filename passes this check, and if the save flag is set, savePlaylist
				// then reports ERROR_SAVING for it.
				boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(extraSaveAfterExpanding, false);
				// Checked before any resources are read; once a CANCEL has arrived, the flag stays
				// set for the rest of this service instance.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, tempPlaylist.id);
					return;
				} else if (tempPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// Stored in the field so onStartCommand or onDestroy can cancel it while
						// addTracks and build are running.
						expander = new Playlist.PlaylistExpander(tempPlaylist.id, tempPlaylist.title);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.description = tempPlaylist.description;
							expander.imageUri = tempPlaylist.imageUri;
							expander.author = tempPlaylist.author;
							expander.link = tempPlaylist.link;
							// The four arrays are passed as parallel lists of track files, titles,
							// descriptions and types.
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// A cancel that lands during the build discards the expanded result.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService, the broadcast and the save all use the expanded playlist.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					broadcastExpandedPlaylist(expandedPlaylist, playlistId);
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set here for pollers; savePlaylist sets SAVING again on its valid path or
				// ERROR_SAVING on its invalid one.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(extraFilename);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Replaces the current playlist before sending, so receivers calling getCurrentPlaylist see
	 * the expanded playlist; the extra holds the expanded playlist's id.
	 */
	private void broadcastExpandedPlaylist(Playlist playlist, String originalPlaylistId) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			broadcastIntent.putExtra(extraPlaylistId, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * For LOADED, AudioService is notified and the current playlist is replaced before the
	 * broadcast is sent. NOT_LOADED adds the status instead of an id. Any other action sends
	 * nothing.
	 */
	private void broadcastPlaylistLoadedOrNotLoaded(Playlist playlist, String filename, String action) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
			AudioService.onPlaylistLoaded(playlist);
			setCurrentPlaylist(playlist);
			broadcastIntent.putExtra(extraFilename, filename);
			broadcastIntent.putExtra(extraPlaylistId, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		} else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
			broadcastIntent.putExtra(extraStatus, status.name());
			broadcastIntent.putExtra(extraFilename, filename);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * The cancel flags are set at once on the main thread, without waiting for queued intents. The
	 * CANCEL intent is still passed to super, so it reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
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
