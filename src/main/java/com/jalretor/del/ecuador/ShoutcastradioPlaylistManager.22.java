/*
 * Background IntentService that loads, expands and saves a single playlist and keeps the current
 * result in a static field that other code reads through getLoadedPlaylist. LOAD, EXPAND and SAVE
 * intents are queued and handled one at a time on the worker thread in onHandleIntent, and each
 * reports back through local broadcasts that carry a status name, filename or playlist id. Every
 * status change goes both to a volatile field and to private SharedPreferences, so the static
 * isLoadingOrExpanding-style checks can read progress from any context without binding. CANCEL is
 * acted on in onStartCommand on the main thread, so it can flag the loader or expander while a
 * long request is still running.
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

public class ShoutcastradioPlaylistManager extends IntentService {

	/**
	 * Last value passed to setStatus; broadcasts send its name, and the same value is mirrored to
	 * preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Loader of the latest load or save; onStartCommand and onDestroy run on the main thread and
	 * may mark it cancelled while the worker thread uses it, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Set by a CANCEL intent and never reset here, so it also affects later requests handled by
	 * the same service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * All actions and broadcast actions start with this prefix, which getActionPrefix exposes so
	 * receivers can match them.
	 */
	private static final String ACTION_PREFIX = "com.jalretor.del.ecuador.Shoutcastradio_1578975342_0cadeed702_2c96d9d150.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	private static final String PLAYLIST_LOADED_BROADCAST_ACTION =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ERROR_BROADCAST_ACTION =
			ACTION_PREFIX + "broadcast.ERROR";
	private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_BROADCAST_ACTION =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	private static final String EXTRA_PREFIX = "com.jalretor.del.ecuador.PlaylistManager.";

	private static final String STATUS_EXTRA =
			EXTRA_PREFIX + "extra.STATUS";
	private static final String FILENAME_EXTRA =
			EXTRA_PREFIX + "extra.FILENAME";
	private static final String PLAYLIST_ID_EXTRA =
			EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String MAX_AGE_MS_EXTRA =
			EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String FILES_RES_ID_EXTRA =
			EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String TITLES_RES_ID_EXTRA =
			EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID_EXTRA =
			EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID_EXTRA =
			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String SAVE_AFTER_EXPANDING_EXTRA =
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Name of the private preferences file that holds the persisted status under STATUS_PREF.
	 */
	private static final String PLAYLIST_MANAGER_PREFS =
			"com.jalretor.del.ecuador.Shoutcastradio_1578975342_0cadeed702_2c96d9d150.PlaylistManager";
	private static final String STATUS_PREF = "STATUS";

	/**
	 * Shared by every service instance and the rest of the app; replaced by a successful load, a
	 * successful expand, or setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;


	public static String getActionPrefix() {

		return ACTION_PREFIX;
	}

	/**
	 * Reads the persisted status, so the answer reflects the last step written even when the
	 * service is not running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

		PlaylistStatus savedPlaylistStatus = readStatus(contextWrapper);

		return (savedPlaylistStatus == PlaylistStatus.LOADING ||
				savedPlaylistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {

		PlaylistStatus savedPlaylistStatus = readStatus(contextWrapper);

		return savedPlaylistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

		PlaylistStatus savedPlaylistStatus = readStatus(contextWrapper);

		return (savedPlaylistStatus == PlaylistStatus.SAVING ||
				savedPlaylistStatus == PlaylistStatus.EXPANDING);
	}

	static Playlist getLoadedPlaylist() {

		return loadedPlaylist;
	}

	public ShoutcastradioPlaylistManager() {

		super("Shoutcastradio_1578975342_0cadeed702_2c96d9d150_PlaylistManager");
	}

	/**
	 * Runs before the intent is queued, which is what lets CANCEL reach a request already in
	 * progress; every intent, CANCEL included, is still passed to super and so queued as well.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistStore != null) {
				    
				    playlistStore.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// After stopSelf, onDestroy cancels a loader or expander that is still active.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Max age 0 turns off the age check in loadPlaylist, so a file of any age is accepted.
	 */
	static Intent buildLoadIntent(Context context, String filename) {

		Intent intent = new Intent(ACTION_LOAD, null, context, ShoutcastradioPlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, filename);
		intent.putExtra(MAX_AGE_MS_EXTRA, 0l);

		return intent;
    }

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				// Without the extra the limit is 86,400,000 ms, one day, and older files come back
				// as STALE.
				final long maxAge = intent.getLongExtra(MAX_AGE_MS_EXTRA, 86400000L);

				// A null or empty filename fails at once with ERROR_LOADING; for null, the error
				// broadcast carries no filename.
				if ((filename == null) || "".equals(filename)) {

					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
				    
				    Playlist playlist = loadPlaylist(filename, maxAge);
				    
                    // Any of three cancel signals overrides the load result, even a loaded
                    // playlist: the service flag, the loader's state, or an expander left in the
                    // field by an earlier EXPAND.
                    if (cancelled || (playlistStore != null && playlistStore.wasLoadCancelled()) || (playlistExpander != null && playlistExpander.isExpandCancelled())) {
                        
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
				    
				        if (playlist != null) {

				            if (playlist != null) {

				                Intent broadcastIntent = new Intent();
				                broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
				                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				                // The static field and AudioService get the playlist before the
				                // broadcast is sent, so receivers reading getLoadedPlaylist see
				                // it.
				                loadedPlaylist = playlist;
				                AudioService.onPlaylistLoaded(playlist);

				                broadcastIntent.putExtra(FILENAME_EXTRA, filename);
				                broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

				                broadcastManager.sendBroadcast(broadcastIntent);
				            }
				        } else {
				            
				            Intent broadcastIntent = new Intent();
				            broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
				            // The status tells receivers why nothing loaded: STALE, NOT_FOUND or
				            // ERROR_LOADING from loadPlaylist.
				            broadcastIntent.putExtra(STATUS_EXTRA, status.name());
                            broadcastIntent.putExtra(FILENAME_EXTRA, filename);
                            
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
				    }
                }
			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Expansion always starts from the currently loaded playlist; with none, the
				// request ends with ERROR_EXPANDING and an error broadcast with neither filename
				// nor id.
				Playlist expandedPlaylist = loadedPlaylist;

				if (expandedPlaylist != null) {
    				final String playlistId = expandedPlaylist.id;

    				// Each resource id extra defaults to 0; getStringArray throws
    				// Resources.NotFoundException for an id that does not exist.
    				int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
    				int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
    				int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
    				int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
    				final String filename = intent.getStringExtra(FILENAME_EXTRA);
    				// Needs the flag and a filename other than the empty string; a null filename
    				// passes this test and is then rejected by savePlaylist with ERROR_SAVING.
    				final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);

    				// The flag is copied before expanding so that a cancel seen here is reported
    				// once, and a cancel arriving later is left to the expander check below.
    				final boolean cancelledBeforeExpanding = cancelled;
    				if (cancelledBeforeExpanding) {

    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, expandedPlaylist.id);
    				} else {

    					if (expandedPlaylist != null) {

    						Resources resources = getResources();
    						if (resources != null) {

    							// Stored in the field before expand runs so that a CANCEL handled
    							// in onStartCommand can reach this expander.
    							playlistExpander = new Playlist.PlaylistExpander(expandedPlaylist.id, expandedPlaylist.inputFormatVersion);

    							if (playlistExpander != null) {

    								String[] files = resources.getStringArray(filesResId);
    								String[] titles = resources.getStringArray(titlesResId);
    								String[] descriptions = resources.getStringArray(descriptionsResId);
    								String[] trackTypes = resources.getStringArray(trackTypesResId);

    								// Carries the loaded playlist's server URL, stream URL,
    								// preroll URL and recycled track prefixes over to the
    								// expander.
    								playlistExpander.serverBaseUrl = expandedPlaylist.serverBaseUrl;
    								playlistExpander.baseStreamUrl = expandedPlaylist.baseStreamUrl;
    								playlistExpander.prerollUrl = expandedPlaylist.prerollUrl;
    								playlistExpander.recycledTrackUrlPrefixes = expandedPlaylist.recycledTrackUrlPrefixes;

    								// A null expanded playlist falls through to ERROR_EXPANDING
    								// below.
    								playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).getExpandedPlaylist();
    							}
    						}
    					}
    				}

    				// A request cancelled before expanding was already reported above
    				if (cancelledBeforeExpanding) {
    					// Nothing more to report
    				} else if (playlistExpander != null && playlistExpander.isExpandCancelled()) {

    					// A cancel during expansion is reported even if a playlist came back, and
    					// that playlist is not published.
    					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    					broadcastError(null, playlistId);
    				} else {

    					if (playlist != null) {

    						setStatus(PlaylistStatus.EXPANDED);

    						// AudioService is given the expanded result, not the playlist that
    						// was expanded from.
    						AudioService.onPlaylistExpanded(playlist);

    						if (playlist != null) {

    							Intent broadcastIntent = new Intent();
    							broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
    							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    							// The expanded playlist replaces the loaded one, so a later EXPAND
    							// or SAVE works on this result.
    							loadedPlaylist = playlist;

    							broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
    							broadcastManager.sendBroadcast(broadcastIntent);
    						}

    						if (saveAfterExpanding) {

    							// The save runs on the same worker thread, so its SAVED or
    							// ERROR_SAVING broadcast comes after the EXPANDED one.
    							savePlaylist(playlist, filename);
    						}
    					} else {

    						setStatus(PlaylistStatus.ERROR_EXPANDING);
    						broadcastError(null, playlistId);
    					}
    				}
				} else {
				    
				    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {

				// Saves whatever playlist is currently loaded; if none is, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(loadedPlaylist, intent.getStringExtra(FILENAME_EXTRA));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Every broadcast goes through this manager; it is set here, before any intent reaches
		// onHandleIntent.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// While the status is SAVING the loader is left alone, so a write in progress is not
		// marked cancelled; an active expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
		if (playlistStore != null) {
            if (playlistStore.isLoading() || playlistStore.isLoadingFavorites()) {
                
                playlistStore.loadState = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
		}

		if (playlistExpander != null) {
			if (playlistExpander.isExpanding() || playlistExpander.isExpandingFavorites()) {
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Returns a playlist only when the file loaded, was neither cancelled nor failed, and is
	 * fresh. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or still
	 * LOADING when cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {

	    Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();

		if (playlistStore != null) {

			try {

				// The clock is read before the file, so the time spent reading does not count
				// toward the file's age.
				final long now = System.currentTimeMillis();
     
				playlistStore.loadFromJSON(this, filename);
				if (!playlistStore.wasLoadCancelled() && !playlistStore.wasLoadFailed()) {

        			long fileAge = now - playlistStore.dateModified;

        			// A maxAge of 0 or less skips this check, and a modification time in the
        			// future counts as stale. Example: maxAge 86,400,000 and a file modified
        			// 90,000,000 ms ago gives fileAge 90,000,000, above the limit, so STALE.
        			if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) {

        				setStatus(PlaylistStatus.STALE);
        			} else {

    				    // Only a fresh file becomes a Playlist; a stale one has been read but its
    				    // contents are discarded.
    				    playlist = playlistStore.getLoadedPlaylist(this);

            			setStatus(PlaylistStatus.FRESH);
        			}
				} else if (playlistStore.wasLoadFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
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
	 * Sets the playlist that later EXPAND and SAVE requests work on, without a LOAD.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
	    
	    loadedPlaylist = playlist;
	}

	/**
	 * Fails with ERROR_SAVING for a null playlist or a null or empty filename; otherwise it writes
	 * through a new loader that wraps the playlist and reports either SAVED with the filename or
	 * ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {

		if ((playlistToSave == null) || (filename == null) || ("".equals(filename))) {

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {

			setStatus(PlaylistStatus.SAVING);

			// Putting the save loader in the field lets onDestroy find it; onDestroy leaves it
			// uncancelled while the status is SAVING.
			playlistStore = new Playlist.PlaylistLoader(playlistToSave);

			if (playlistStore != null) {

				try {

				    playlistStore.saveToJSON(this, filename);

					setStatus(PlaylistStatus.SAVED);

					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
				    
				    e.printStackTrace();

					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Each status change is persisted at once so that the static readers can see it from other
	 * components.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;
		writeStatusPref(STATUS_PREF, this.status);
	}

	private void broadcastPlaylistSaved(String filename) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(FILENAME_EXTRA, filename);

		broadcastManager.sendBroadcast(broadcastIntent);
    }

	/**
	 * The status extra is always present, while filename and playlist id are added only when not
	 * null, so receivers must expect either to be missing.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR_BROADCAST_ACTION);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) {
            broadcastIntent.putExtra(FILENAME_EXTRA, filename);
		}

		if (playlistId != null) {
            broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}

		broadcastManager.sendBroadcast(broadcastIntent);
    }

	private void writeStatusPref(String key, PlaylistStatus value) {

		final SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

		if (prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {

				editor.putString(key, value.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored; a stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

		PlaylistStatus savedPlaylistStatus = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {

			if (prefs.contains(STATUS_PREF)) {

				savedPlaylistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return savedPlaylistStatus;
	}
}
