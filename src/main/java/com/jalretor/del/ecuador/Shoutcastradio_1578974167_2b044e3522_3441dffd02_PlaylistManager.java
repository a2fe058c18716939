/*
 * Does playlist work on an IntentService worker thread for three queued actions: LOAD reads a
 * playlist file and checks its age, EXPAND builds a new playlist from the current one plus tracks
 * taken from string-array resources, and SAVE writes the current playlist to a file. Each step
 * records a PlaylistStatus in a volatile field and in private shared preferences, so the static
 * isLoading, isExpanding and isSaving checks can read progress from outside the service. Results
 * go out as local broadcasts carrying a file name, a playlist id or a status. The static
 * currentPlaylist links the steps: LOAD and EXPAND set it, while EXPAND and SAVE read it. CANCEL
 * is caught in onStartCommand, which flags the running loader or expander.
 */
package com.jalretor.del.ecuador;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578974167_2b044e3522_3441dffd02_PlaylistManager
		extends IntentService {

	/**
	 * Last value passed to setStatus; broadcastError copies its name into each error broadcast,
	 * and onDestroy checks it so that a running save is not cancelled.
	 */
	private volatile PlaylistStatus status =
		PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy mark these objects cancelled from the main
	 * thread while onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent; onHandleIntent checks it after a load and before an expand.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the playlist outlives this service instance and is shared with callers through
	 * setCurrentPlaylist and getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1578974167_2b044e3522_3441dffd02_PlaylistManager () {

		super ("Shoutcastradio_1578974167_2b044e3522_3441dffd02_PlaylistManager");

	} // Shoutcastradio_1578974167_2b044e3522_3441dffd02_PlaylistManager ()

	/**
	 * Builds a LOAD intent for the given file with a max age of 0, which turns off the staleness
	 * check in loadPlaylist, so any readable file counts as fresh.
	 */
	static Intent createLoadIntent (
		final Context context,
		final String fileName) {

		final Intent intent = new Intent (
			ACTION_LOAD,
			null,
			context,
			Shoutcastradio_1578974167_2b044e3522_3441dffd02_PlaylistManager.class);

		intent.putExtra (EXTRA_FILENAME, fileName);
		intent.putExtra (EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;

	} // createLoadIntent ()

	static void setCurrentPlaylist (
		final Playlist playlist) {

		currentPlaylist = playlist;

	} // setCurrentPlaylist ()

	static Playlist getCurrentPlaylist () {

		return currentPlaylist;

	} // getCurrentPlaylist ()

	/**
	 * Returns a playlist only when the load succeeds and the file is young enough; otherwise it
	 * returns null and the status says why. Example: with maxAgeMillis 86,400,000 and a loader
	 * timestamp 172,800,000 ms before now, the age exceeds the limit, so the status becomes STALE
	 * and null is returned. The loader is kept in a field so that CANCEL and onDestroy can reach
	 * it.
	 */
	private Playlist loadPlaylist (
		final String fileName,
		final long maxAgeMillis) {

		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader ();

		if (loader != null) {

			try {

				// The current time is read before the load, so the age is measured from when
				// loading began.
				final long now = System.currentTimeMillis ();

				loader.load (this, fileName);

				// A cancelled load returns null and leaves the status at whatever the caller set;
				// a failed one sets ERROR_LOADING.
				if (loader.isCancelled () || loader.hasFailed ()) {
					// Cancelled or failed: no playlist is returned
					if (loader.hasFailed ()) {
						setStatus (PlaylistStatus.ERROR_LOADING);
					}
				} else {

					final long loaderAgeMillis = now - loader.timestamp;

					// A max age of zero or less skips this test; a negative file age, meaning the
					// timestamp is after now, counts as stale.
					if ( (maxAgeMillis > 0L) &&
					     ( (loaderAgeMillis < 0) || (loaderAgeMillis > maxAgeMillis))) {

						setStatus (PlaylistStatus.STALE);

					} else {

						playlist = loader.getPlaylist (this);

						setStatus (PlaylistStatus.FRESH);

					}

				}

			} catch (FileNotFoundException e) {
				setStatus (PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {

				e.printStackTrace ();

				setStatus (PlaylistStatus.ERROR_LOADING);

			}

		}

		return playlist;

	} // loadPlaylist ()

	/**
	 * Returns the status last committed by saveStatus, or UNKNOWN if none is stored. saveStatus
	 * writes the enum's name(), which valueOf parses back.
	 */
	static PlaylistStatus readStatus (
		final ContextWrapper contextWrapper) {

		PlaylistStatus status =
			PlaylistStatus.UNKNOWN;

		final SharedPreferences sharedPrefs =
			contextWrapper.getSharedPreferences (
				SHARED_PREFERENCES_PREFIX,
				Context.MODE_PRIVATE
			);

		if (sharedPrefs != null
		 && sharedPrefs.contains (
				SHARED_PREFERENCES_STATUS
			)
		) {

			status =
				PlaylistStatus.valueOf (
					sharedPrefs.getString (
						SHARED_PREFERENCES_STATUS,
						PlaylistStatus.UNKNOWN.name ()
					)
				);

		}

		return status;

	}

	static boolean isLoading (
			final ContextWrapper contextWrapper) {

		final PlaylistStatus status =
			readStatus (contextWrapper);

		// EXPANDING counts as both loading and saving, so both checks report busy while an expand
		// runs.
		return ( (status == PlaylistStatus.LOADING) ||
				   status == PlaylistStatus.EXPANDING );
	}

	static boolean isExpanding (
			final ContextWrapper contextWrapper) {

		return (readStatus (contextWrapper) == PlaylistStatus.EXPANDING);

	}

	static boolean isSaving (
			final ContextWrapper contextWrapper) {
		final PlaylistStatus status =
			readStatus (contextWrapper);

		return ( (status == PlaylistStatus.SAVING) ||
				   status == PlaylistStatus.EXPANDING );

	}

	@Override
	public void onCreate () {

		super.onCreate ();

		// Created here because onHandleIntent and every broadcast helper send through this
		// manager.
		broadcastManager =
			android.support.v4.content.LocalBroadcastManager.getInstance(
				this);

	} // onCreate ()

	@Override
	public void onDestroy () {

		// A load in progress is cancelled when the service is destroyed, but not while the status
		// is SAVING, because savePlaylist also keeps its PlaylistLoader in loader.
		if (
			(status != PlaylistStatus.SAVING)
				&& (loader != null)
				&& ( loader.isPending ()
					|| loader.isRunning ())) {

			loader.state =
				Playlist.PlaylistLoader.LoaderState.CANCELLED;

		}

		if (
			(expander != null)
				&& ( expander.isPending ()
					|| expander.isRunning ())) {

			expander.cancel ();

		}

		super.onDestroy ();

	} // onDestroy ()

	/**
	 * Runs on the worker thread and handles one intent at a time.
	 */
	@Override
	protected void onHandleIntent (
			final Intent intent) {

		if (intent != null) {

			final String action = intent.getAction ();

			if (ACTION_LOAD.equals (action)) {

				// LOADING is stored first so that isLoading reports true while the file is read.
				setStatus (PlaylistStatus.LOADING);

				final String fileName =
					intent.getStringExtra (
						EXTRA_FILENAME);

				// An intent without this extra gets a one-day limit; createLoadIntent always
				// passes 0 instead.
				final long maxAgeMillis =
					intent.getLongExtra (
						EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);

				// A null or empty name fails at once with ERROR_LOADING; for a null name,
				// broadcastError leaves the file name out.
				if ( (fileName == null)
					|| "".equals (fileName)) {

					setStatus (PlaylistStatus.ERROR_LOADING);

					broadcastError (fileName, null);

				} else {

					final Playlist playlist =
						loadPlaylist (fileName, maxAgeMillis);

					// Cancellation is checked before the result, so a CANCEL that arrives during
					// the load is reported as CANCELLED_LOADING even if a playlist came back.
					if (cancelled
						|| ((loader != null) && loader.isCancelled ())
						|| ((expander != null) && expander.isCancelled ())) {

						setStatus (PlaylistStatus.CANCELLED_LOADING);

						broadcastError (fileName, null);

					} else if (playlist == null) {

						// A null playlist that was not cancelled goes out as PLAYLIST_NOT_LOADED
						// rather than as an error, with the status giving the reason, for example
						// STALE or NOT_FOUND.
						final Intent loadedIntent =
							new Intent ();

						loadedIntent.setAction (
							PLAYLIST_NOT_LOADED_ACTION
						);

						loadedIntent.addCategory (
							Intent.CATEGORY_DEFAULT
						);

						loadedIntent.putExtra (
							EXTRA_STATUS,
							status.name ()
						);

						loadedIntent.putExtra (
							EXTRA_FILENAME,
							fileName
						);

						broadcastManager.sendBroadcast (
							loadedIntent
						);

					} else {

						if (playlist != null) {

							final Intent loadedIntent =
								new Intent ();

							loadedIntent.setAction (
								PLAYLIST_LOADED_ACTION
							);

							loadedIntent.addCategory (
								Intent.CATEGORY_DEFAULT
							);

							// currentPlaylist is replaced before AudioService is told and before
							// the broadcast, so a receiver calling getCurrentPlaylist sees the new
							// playlist.
							currentPlaylist =
								playlist;

							AudioService.onPlaylistLoaded (playlist);

							loadedIntent.putExtra (
								EXTRA_FILENAME,
								fileName
							);

							loadedIntent.putExtra (
								EXTRA_PLAYLIST_ID,
								playlist.id
							);

							broadcastManager.sendBroadcast (
								loadedIntent
							);

						}

					}

				}

			} else if (ACTION_EXPAND.equals (action)) {

				setStatus (PlaylistStatus.EXPANDING);

				// EXPAND works on whatever playlist LOAD or setCurrentPlaylist last stored.
				final Playlist source =
					currentPlaylist;

				Playlist destination = null;

				if (source != null) {

					// Each of the four ids is read as a string-array resource below; each defaults
					// to 0 when its extra is missing.
					final int filesResId =
						intent.getIntExtra (
							EXTRA_FILES_RES_ID,
							0
						);

					final int titlesResId =
						intent.getIntExtra (
							EXTRA_TITLES_RES_ID,
							0x0
						);

					final int descriptionsResId =
						intent.getIntExtra (
							EXTRA_DESCRIPTIONS_RES_ID,
							0
						);

					final int trackTypesResId =
						intent.getIntExtra (
							EXTRA_TRACK_TYPES_RES_ID,
							0
						);

					final String destinationFileName =
						intent.getStringExtra (
							EXTRA_FILENAME
						);

					// Saving follows only when the flag is set and the name is not empty. A null
					// name passes this test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding =
						! "".equals (destinationFileName)
							&& intent.getBooleanExtra (
								EXTRA_SAVE_AFTER_EXPANDING,
								false
							);

					// A CANCEL received before the expander exists ends this intent here with
					// CANCELLED_EXPANDING.
					if (cancelled) {

						setStatus (
							PlaylistStatus.CANCELLED_EXPANDING
						);

						broadcastError (
							null,
							source.id
						);

						return;

					} else if (source != null) {

						final Resources resources =
							getResources ();

						if (resources != null) {

							// The expander is stored in the field before tracks are added, so that
							// onStartCommand or onDestroy can cancel it while it builds.
							expander =
								new Playlist.PlaylistExpander (
									source.id,
									source.title
								);

							if (expander != null) {

								final String[] fileNames =
									resources.getStringArray (
										filesResId
									);

								final String[] titles =
									resources.getStringArray (
										titlesResId
									);

								final String[] descriptions =
									resources.getStringArray (
										descriptionsResId
									);

								final String[] trackTypes =
									resources.getStringArray (
										trackTypesResId
									);

								// Creator, info, annotation and location are copied from the
								// source; id and title were passed through the constructor.
								expander.creator = source.creator;
								expander.info = source.info;
								expander.annotation = source.annotation;
								expander.location = source.location;

								destination =
									expander
										.addTracks (
											fileNames,
											titles,
											descriptions,
											trackTypes)
										.build ();

							}

						}

					}

					// A cancelled expander takes precedence over a built playlist, so a cancelled
					// build is reported as CANCELLED_EXPANDING, not EXPANDED.
					if ( (expander != null)
						&& expander.isCancelled ()) {

						setStatus (
							PlaylistStatus.CANCELLED_EXPANDING
						);

						broadcastError (
							null,
							source.id
						);

					} else if (destination != null) {

						// EXPANDED is set before AudioService is told and the broadcast is sent; a
						// save that follows then moves the status on to SAVED or ERROR_SAVING.
						setStatus (PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded (
							destination
						);

						if (destination != null) {

							final Intent expandedIntent =
								new Intent ();

							expandedIntent.setAction (
								PLAYLIST_EXPANDED_ACTION
							);

							expandedIntent.addCategory (
								Intent.CATEGORY_DEFAULT
							);

							currentPlaylist =
								destination;

							expandedIntent.putExtra (
								EXTRA_PLAYLIST_ID,
								destination.id
							);

							broadcastManager.sendBroadcast (
								expandedIntent
							);

						}

						if (saveAfterExpanding) {
							savePlaylist (
								destination,
								destinationFileName
							);
						} else {
							// Playlist expanded. We're done!
						}

					} else {

						setStatus (PlaylistStatus.ERROR_EXPANDING);

						broadcastError (
							null,
							source.id
						);

					}


				} else {

					// With no current playlist, the error broadcast carries neither a file name
					// nor a playlist id.
					setStatus (PlaylistStatus.ERROR_EXPANDING);

					broadcastError (
						null,
						null
					);

				}

			} else if (ACTION_SAVE.equals (action)) {

				setStatus (PlaylistStatus.SAVING);

				final Playlist source =
					currentPlaylist;

				final String fileName =
					intent.getStringExtra (
						EXTRA_FILENAME
					);

				// SAVE writes whatever currentPlaylist holds; a null playlist or an empty name
				// ends in ERROR_SAVING.
				savePlaylist (source, fileName);

			} else if (ACTION_CANCEL.equals (action)) {

				// Cancelling is handled in onStartCommand ()

			}

		}

	}

	/**
	 * Writes the playlist through a new PlaylistLoader held in the loader field. Success gives
	 * SAVED and a PLAYLIST_SAVED broadcast. A null playlist, a null or empty name, or an
	 * IOException leaves successful false, which leads to ERROR_SAVING and an error broadcast with
	 * the file name.
	 */
	private void savePlaylist (
		final Playlist playlist,
		final String fileName) {

		boolean successful =
			false;

		if (playlist != null) {

			if (fileName != null && !"".equals (fileName)) {

				// SAVING is set here as well because the EXPAND path reaches this method without
				// ACTION_SAVE having set it, and onDestroy relies on SAVING to leave the loader
				// running.
				setStatus (PlaylistStatus.SAVING);

				loader =
					new Playlist.PlaylistLoader (
						playlist
					);

				if (loader == null) {
					return;
				}

				try {

					loader
						.save (
							this,
							fileName
						);

					successful = true;

					setStatus (
						PlaylistStatus.SAVED
					);

					broadcastPlaylistSaved (
						fileName
					);

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		if (! successful) {

			setStatus (
				PlaylistStatus.ERROR_SAVING
			);

			broadcastError (
				fileName,
				null
			);

		}

	}

	/**
	 * Each change updates the field, which feeds broadcasts and onDestroy, and the preferences,
	 * which feed readStatus.
	 */
	private void setStatus (
			final PlaylistStatus status) {

		this.status = status;

		saveStatus (
			SHARED_PREFERENCES_STATUS,
			status
		);

	}

	private void broadcastPlaylistSaved (String fileName) {

		final Intent intent = new Intent();

		intent.setAction(PLAYLIST_SAVED_ACTION);

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(
				EXTRA_FILENAME,
				fileName);

		broadcastManager.sendBroadcast(intent);

	}

	private void saveStatus (
			final String key,
			final PlaylistStatus value) {

		final SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFERENCES_PREFIX,
				Context.MODE_PRIVATE);

		if (prefs != null) {

			final SharedPreferences.Editor editor =
				prefs
					.edit ();

			if (editor != null) {

				editor.putString (
						key,
						value.name ());

				// commit writes synchronously, so the status is stored before this worker thread
				// takes its next step.
				editor.commit ();

			}

		}

	}

	/**
	 * Each error broadcast carries the current status name so that receivers can tell which
	 * failure happened; the file name and playlist id are added only when they are not null.
	 */
	private void broadcastError (
			final String fileName,
			final String playlistId) {

		final Intent intent =
			new Intent ();

		intent.setAction (
			ERROR_ACTION);

		intent.addCategory (
			Intent.CATEGORY_DEFAULT);

		intent.putExtra (
			EXTRA_STATUS,
			status.name ());

		if (fileName != null) {
			intent.putExtra (
					EXTRA_FILENAME,
					fileName);
		}

		if (playlistId != null) {
			intent.putExtra (
				EXTRA_PLAYLIST_ID,
				playlistId
			);
		}

		broadcastManager.sendBroadcast (
			intent);

	} // broadcastError ()

	/**
	 * Runs on the main thread when an intent arrives, before IntentService queues it, so a CANCEL
	 * reaches the loader and expander while the worker is still busy. The cancel intent is still
	 * handed to super and queued, and onHandleIntent then does nothing with it.
	 */
	@Override
	public int onStartCommand (
		final Intent intent,
		final int flags,
		final int startId) {

		if ( intent != null) {

			final String action =
				intent.getAction();

			if (ACTION_CANCEL.equals(action)) {

				cancelled = true;

				if (loader != null) {
					loader.state =
							Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel ();
				}

				stopSelf ();

			}

		}

		return super.onStartCommand(
			intent,
			flags,
			startId
		);

	} // onStartCommand ()

	/**
	 * Name of the private preferences file that holds the status; it is also the base of every
	 * action string.
	 */
	public static final String SHARED_PREFERENCES_PREFIX =
		"com.jalretor.del.ecuador.Shoutcastradio_1578974167_2b044e3522_3441dffd02.PlaylistManager";

	public static final String SHARED_PREFERENCES_STATUS =
			"STATUS";

	public static String getActionPrefix () {
		return ACTION_PREFIX;
	}

	static final String ACTION_PREFIX = SHARED_PREFERENCES_PREFIX + ".";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String PLAYLIST_LOADED_ACTION =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_EXPANDED_ACTION =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_ACTION =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ERROR_ACTION = ACTION_PREFIX + "broadcast.ERROR";
	public static final String PLAYLIST_NOT_LOADED_ACTION =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	public static final String EXTRA_PLAYLIST_ID =
			"com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME =
			"com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID =
			"com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			"com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS =
			"com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";

} // Shoutcastradio_1578974167_2b044e3522_3441dffd02_PlaylistManager
