/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the job by comparing the intent action with strings built from getActionPrefix(). Each
 * step records a PlaylistStatus in a field and in private SharedPreferences, so other components
 * can poll it through the static getStatus helpers. Each outcome goes out as a
 * LocalBroadcastManager broadcast. A loaded or expanded playlist is kept in a static field that
 * outlives the service instance and is also handed to AudioService. A CANCEL intent is caught in
 * onStartCommand on the main thread, where it sets flags that the worker checks once a load or
 * expansion returns.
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

public class PlaylistManager extends IntentService {

	/**
	 * The string passed to super only names the IntentService worker thread.
	 */
	public PlaylistManager() {
		super("Shoutcastradio_1578876528_e09cbb6145_1852cb21ec_PlaylistManager");
	}

	/**
	 * Preferences file that holds the last status under STATUS_KEY; saveStatus writes it and the
	 * static getStatus reads it without a service instance.
	 */
	private static final String PREFS_NAME = "com.jalretor.del.ecuador.Shoutcastradio_1578876528_e09cbb6145_1852cb21ec.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	/**
	 * Written on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
	 * the shown code never clears it.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it survives across service instances; LOAD and EXPAND replace it, and SAVE writes
	 * it out.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced for each request on the worker thread and read on the main thread by onStartCommand
	 * and onDestroy to cancel work in flight, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the persisted status; broadcastError and the not-loaded broadcast copy its name into
	 * the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Builds an intent to load a playlist from file storage.
	 *
	 * @param context the context calling this method
	 * @param fileName the name of the playlist file to load
	 * @return an Intent to load a playlist from filename
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD",
										null, context,
										PlaylistManager.class);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", fileName);
		// A maximum age of 0 disables the staleness check in loadPlaylist()
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
		return intent;
	}

	/**
	 * Loads a playlist from a file in storage.
	 *
	 * @param fileName the name of the playlist file to load
	 * @param maxAgeMilliseconds the maximum age (in milliseconds) of the file
	 * for it to be considered fresh enough to use
	 * @return the loaded playlist
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {

		// A fresh loader for each call; keeping it in the field lets a concurrent CANCEL mark it
		// cancelled.
		playlistLoader = new Playlist.PlaylistLoader();

		Playlist playlist = null;
		if (playlistLoader != null) {

			try {
				// The clock is read before loading, so time spent reading the file does not count
				// toward its age.
				long currentTimeMillis = System.currentTimeMillis();
				playlistLoader.load(this, fileName);
				// If the loader is cancelled or has errors, the playlist stays null; a failed load
				// sets ERROR_LOADING.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Example: with maxAge 86400000 and a file saved 90000000 ms before the clock
					// reading, 90000000 > 86400000, so the status is STALE and the playlist stays
					// null. A negative age, from a timestamp later than the clock reading, also
					// counts as stale, and a maxAge of 0 skips both tests.
					long millisSinceFileSaved = currentTimeMillis - playlistLoader.timestamp;
					if (maxAgeMilliseconds > 0 && 
						(millisSinceFileSaved < 0 ||
						 millisSinceFileSaved > maxAgeMilliseconds)) {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					} else {		
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored string that is not a
	 * PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
						MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			retval = PlaylistStatus.valueOf(
						prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return retval;
	}

	/**
	 * These predicates read the persisted status, so they report the last step recorded by any
	 * instance rather than checking the worker directly.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Every action and broadcast name is this prefix plus a suffix such as action.LOAD or
	 * broadcast.ERROR, so senders and receivers must build names the same way to match.
	 */
	public static String getActionPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578876528_e09cbb6145_1852cb21ec.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * A null playlist or a null or empty file name is rejected without touching the loader. A
	 * rejection or an IOException ends in ERROR_SAVING plus an error broadcast, and a success ends
	 * in SAVED plus PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		Playlist savedPlaylist = null;
		if (playlist != null && fileName != null && ! "".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the shared loader; while the status is SAVING, onDestroy leaves this loader
			// uncancelled.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, fileName);
					savedPlaylist = playlist;
					setStatus(PlaylistStatus.SAVED);
					// Playlist successfully saved
					broadcastPlaylistSaved(fileName);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		// savedPlaylist is set only after save() returns, so it is the single success signal for
		// both the rejection path and the exception path.
		if (savedPlaylist == null) {  
			// Error saving Playlist
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Keeps the field and the preferences in step; it must run before broadcastError, which reads
	 * the field.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS_KEY, status);
	}

	// Playlist saved
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(
				PlaylistManager.getActionPrefix() +
				"broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		// Broadcast the Intent.
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit() writes synchronously, so the new value is stored before the caller goes on to
	 * broadcast.
	 */
	private void saveStatus(String statusKey,
			PlaylistStatus currentStatus) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit(); 
			if (editor != null) {
				editor.putString(statusKey, currentStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status name plus whichever of the file name and playlist id are
	 * non-null; receivers tell failures apart by the STATUS extra.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(
				PlaylistManager.getActionPrefix() +
				"broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		// Broadcast the Intent.
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while
	 * onHandleIntent is still busy with an earlier request. The CANCEL intent is still passed to
	 * super and reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ((PlaylistManager.getActionPrefix() +
				 "action.CANCEL").equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader used for saving (status SAVING) is left alone, while any other pending or
		// running loader and any expander in progress are cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null &&
			(playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;  // Forcibly cancel
		}
		if (playlistExpander != null &&
			(playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((PlaylistManager.getActionPrefix() +
				 "action.LOAD").equals(action)) {
				// Recorded before the extras are checked, so pollers see LOADING even for a
				// request that fails at once.
				setStatus(PlaylistStatus.LOADING);
				// Without the MAX_AGE extra, files older than 86400000 ms (24 hours) count as
				// stale; createLoadIntent sends 0 instead.
				final String fileName = intent.getStringExtra(
						"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// Maximum age of a playlist in milliseconds
				final long maxAgeMilliseconds = intent.getLongExtra(
						"com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				Playlist playlist = null;
				if (fileName != null && !"".equals(fileName)) {
					playlist = loadPlaylist(fileName, maxAgeMilliseconds);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// Checked after loading, so a cancel that arrives mid-load overrides even a
				// successful result and the loaded playlist is dropped.
				if (cancelled == true ||
					(playlistLoader != null && playlistLoader.isCancelled()) ||
					(playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else {
					if (playlist != null) {
						if (playlist != null) {
			    			// Playlist loaded
			    			Intent broadcastIntent = new Intent();
			    			broadcastIntent.setAction(
			    					PlaylistManager.getActionPrefix() +
			    					"broadcast.PLAYLIST_LOADED");
			    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    			// currentPlaylist and AudioService are updated before the broadcast,
			    			// so receivers that call getCurrentPlaylist already see the new
			    			// playlist.
			    			currentPlaylist = playlist;
			    			AudioService.onPlaylistLoaded(playlist);
			    			broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
			    					fileName);
			    			broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
			    					playlist.id);
			    			// Broadcast the Intent.
			    			broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
		    			// Playlist not loaded
		    			Intent broadcastIntent = new Intent();
		    			broadcastIntent.setAction(
		    					PlaylistManager.getActionPrefix() +
		    					"broadcast.PLAYLIST_NOT_LOADED");
		    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    			// STATUS is whatever loadPlaylist recorded, such as STALE, NOT_FOUND or
		    			// ERROR_LOADING.
		    			broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", 
		    					status.name());
		    			broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
		    					fileName);
		    			// Broadcast the Intent.
		    			broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				return;
			} else
			if ((	PlaylistManager.getActionPrefix() +
					"action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist desiredPlaylist = null;
				// Expansion builds on the current playlist's id, title and metadata; without one
				// there is nothing to expand, and the outer else reports ERROR_EXPANDING with no
				// id.
				if (currentPlaylist != null) {
					String desiredPlaylistId = currentPlaylist.id;
					// The four resource ids name string arrays of track files, titles,
					// descriptions and types; each defaults to 0 when its extra is absent.
					int expandedPlaylistTrackFilesResId = intent.getIntExtra(
							"com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID",
							0);
					int expandedPlaylistTitlesResId = intent.getIntExtra(
							"com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID",
							0);
					int expandedPlaylistDescriptionsResId = intent.getIntExtra(
							"com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					int expandedPlaylistTrackTypesResId = intent.getIntExtra(
							"com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					String fileName = intent.getStringExtra(
							"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
					// A null file name passes the empty-string test, so the boolean extra alone
					// decides; savePlaylist then rejects the null name with ERROR_SAVING.
					boolean saveAfterExpanding =
							(! "".equals(fileName) &&
							intent.getBooleanExtra(
									"com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false));
					// A CANCEL received before this point skips the resource reads and the build
					// entirely.
					if (cancelled) {
			        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			        	broadcastError(null, currentPlaylist.id);
			        	return;
					} else {
						desiredPlaylist = null;
						if (currentPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								playlistExpander =
										new Playlist.PlaylistExpander(
												currentPlaylist.id,
												currentPlaylist.title);
								if (playlistExpander != null) {
					    			final String[] trackFiles = 
					    					resources.getStringArray(
					    							expandedPlaylistTrackFilesResId);
									final String[] trackTitles =
					    					resources.getStringArray(
					    							expandedPlaylistTitlesResId);
									final String[] trackDescriptions =
					    					resources.getStringArray(
					    							expandedPlaylistDescriptionsResId);
									final String[] trackTypes = 
					    					resources.getStringArray(
					    							expandedPlaylistTrackTypesResId);
									// Metadata is copied from the current playlist so the expanded
									// one keeps its creator, annotation, info and image; the id
									// and title come in through the constructor.
									playlistExpander.creator =
											currentPlaylist.creator;
									playlistExpander.annotation =
											currentPlaylist.annotation;
				        			playlistExpander.info = currentPlaylist.info;
				        			playlistExpander.image = currentPlaylist.image;
						        	desiredPlaylist = 
						        			playlistExpander.addTracks(
						        					trackFiles,
						        					trackTitles,
						        					trackDescriptions,
						        					trackTypes).build();
								}
							}
						}
					}
					// Checked again after build() because a CANCEL can call cancel() on the
					// expander while it runs.
					if (playlistExpander != null && playlistExpander.isCancelled() == true) { 
	    	        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    	        	broadcastError(null, desiredPlaylistId);
	    	        	return;
					} else if (desiredPlaylist != null) {
	    	        	setStatus(PlaylistStatus.EXPANDED);
	    	        	// AudioService receives the expanded playlist, although currentPlaylist is
	    	        	// replaced only below.
	    	        	AudioService.onPlaylistExpanded(desiredPlaylist);
		    			if (desiredPlaylist != null) {
			    			// Playlist expanded
			    			Intent broadcastIntent = new Intent();
			    			broadcastIntent.setAction(
			    					PlaylistManager.getActionPrefix() +
			    					"broadcast.PLAYLIST_EXPANDED");
			    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    			// Replaced before the broadcast, so receivers that call
			    			// getCurrentPlaylist get the expanded playlist.
			    			currentPlaylist = desiredPlaylist;
			    			broadcastIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID",
			    					desiredPlaylist.id);
			    			// Broadcast the Intent.
			    			broadcastManager.sendBroadcast(broadcastIntent);
		    			}
			        	// If SAVE is necessary, do that next.
			        	if (saveAfterExpanding) {
			        		savePlaylist(desiredPlaylist, fileName);
			        	}
					} else {
	    	        	setStatus(PlaylistStatus.ERROR_EXPANDING);
	    	        	broadcastError(null, desiredPlaylistId);
					}
				} else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
				}
				return;
			} else
			if ((	PlaylistManager.getActionPrefix() +
					"action.SAVE").equals(action)) {
				// SAVE always writes the static current playlist; a null playlist ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				// Name of the playlist file to save
				String fileName =
						intent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, fileName);
				return;
			} else
			if ((	PlaylistManager.getActionPrefix() +
					"action.CANCEL").equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

}
