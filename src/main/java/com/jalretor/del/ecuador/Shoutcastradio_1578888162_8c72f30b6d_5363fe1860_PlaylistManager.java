/*
 * Runs playlist jobs on the IntentService worker thread. A LOAD intent reads a stored playlist
 * through a Playlist.PlaylistLoader. An EXPAND intent rebuilds the current playlist with tracks
 * from four string-array resources, and a SAVE intent writes the current playlist to a file. Each
 * outcome is sent as a local broadcast whose action is getActionPrefix plus a suffix. Every status
 * change goes through setStatus, which keeps it in a volatile field and commits it to shared
 * preferences, so the static is* helpers can read it without a service instance. A CANCEL intent
 * is handled in onStartCommand so it takes effect while a queued job is still running.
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

public class Shoutcastradio_1578888162_8c72f30b6d_5363fe1860_PlaylistManager
		extends IntentService {
	/**
	 * Static, so it outlives this service, which an IntentService stops once its queue drains.
	 * SAVE and EXPAND read it, and a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and mark these
	 * cancelled while onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Live copy of the status that saveStatus also persists; broadcastError reads this field, so
	 * setStatus must come before it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL intent sets this, and nothing here clears it, so it stays true for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager localBroadcastManager;
	
	public Shoutcastradio_1578888162_8c72f30b6d_5363fe1860_PlaylistManager() {
		// The name passed to IntentService labels its worker thread.
		super(
				"Shoutcastradio_1578888162_8c72f30b6d_5363fe1860_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(getActionPrefix() + ACTION_LOAD, null, context, Shoutcastradio_1578888162_8c72f30b6d_5363fe1860_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist skip the age check, so this intent accepts a stored
		// playlist of any age instead of the one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}
	
	/**
	 * Returns null when the load is cancelled, fails, is stale, is not found or hits an IO error.
	 * On cancel the status is left as the caller set it; on loader failure it becomes ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		// Kept in the field so a CANCEL or onDestroy can mark this loader cancelled while load
		// runs.
		loader = new Playlist.PlaylistLoader();
		Playlist newPlaylist = null;

		if (loader != null) {
			try {
				// Taken before loading, so the age is measured from when this request started.
				long start = System.currentTimeMillis();

				loader.load(this, fileName);

				if (loader.isCancelled() || loader.hasFailed())
				{
					// A cancelled load leaves the status alone; onHandleIntent then sees
					// loader.isCancelled() and reports CANCELLED_LOADING.
					if (!loader.isCancelled())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				else
				{
					// Example with the default max age of 86,400,000 ms: a playlist stamped 2
					// hours before start has age 7,200,000 and is accepted, while one stamped 25
					// hours before is STALE. A timestamp later than start gives a negative age and
					// also counts as STALE.
					long age = start - loader.timestamp;

					// A max age of zero or less disables the check.
					if (maxAgeMillis > 0) {
						if ((age < 0) || (age > maxAgeMillis)) {
							setStatus(PlaylistStatus.STALE);
							return null;
						}
					}

					newPlaylist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return newPlaylist;
	}

	// ------------------------------------------------------
	// status
	// ------------------------------------------------------
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Mode 0 is MODE_PRIVATE; this uses the same file name as saveStatus.
		SharedPreferences sp = contextWrapper.getSharedPreferences(
				getPreferencesFilename(), 0);
		if ((sp != null) && sp.contains(PREFERENCES_STATUS)) {
			// saveStatus stores status.name(), so valueOf turns the stored string back into the
			// same constant.
			status = PlaylistStatus.valueOf(sp.getString(PREFERENCES_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	public static String getActionPrefix() {
		// Action and broadcast strings are this prefix plus an ACTION_ or BROADCAST_ suffix;
		// senders and receivers must use the same prefix.
		return "com.jalretor.del.ecuador.Shoutcastradio_1578888162_8c72f30b6d_5363fe1860.PlaylistManager.";
	}

	private static String getPreferencesFilename() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578888162_8c72f30b6d_5363fe1860.PlaylistManager";
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1578888162_8c72f30b6d_5363fe1860_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	private void savePlaylist(Playlist playlist, String fileName)
	{
		boolean savedSuccessfully = false;

		// A null playlist or a null or empty file name skips saving and falls through to
		// ERROR_SAVING.
		if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);

			// Reuses the loader field, so a CANCEL during a save reaches this loader too;
			// onDestroy leaves it alone while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null)
			{
				try {
					loader.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					savedSuccessfully = true;

					// Sent only after status is SAVED; an IOException skips it and leaves
					// savedSuccessfully false.
					broadcastPlaylistSaved(fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (!savedSuccessfully) {
			// For a null file name this broadcast carries no filename extra, because
			// broadcastError skips null values.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Every status change is also persisted, so another component calling readStatus sees it.
		saveStatus(PREFERENCES_STATUS, status);
	}

	private void broadcastPlaylistSaved(String fileName)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		
		// localBroadcastManager is set in onCreate, which runs before any intent is handled.
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(getPreferencesFilename(), 0);
		if (sp != null) {
			SharedPreferences.Editor spEdit = sp.edit();
			if (spEdit != null) {
				spEdit.putString(key, status.name());
				// commit writes synchronously, so the stored status matches the field before the
				// next step runs.
				spEdit.commit();
			}
		}
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Carries whatever status was set last, such as ERROR_SAVING or CANCELLED_LOADING.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// ------------------------------------------------------
	// Constants
	// ------------------------------------------------------
	private static final String EXTRA_FILENAME = "com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.jalretor.del.ecuador.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String ACTION_LOAD = "action.LOAD";
	private static final String ACTION_EXPAND = "action.EXPAND";
	private static final String ACTION_SAVE = "action.SAVE";
	/**
	 * Suffixes that the caller appends to getActionPrefix when building intents.
	 */
	private static final String ACTION_CANCEL = "action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "broadcast.ERROR";

	private static final String PREFERENCES_STATUS = "STATUS";

	/**
	 * One day in milliseconds (86,400,000). It applies only when a LOAD intent lacks the max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24;

	// ------------------------------------------------------
	// Service lifecycle
	// ------------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method depends on this instance.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancel the loader if it hasn't already finished.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		// Cancel the expander if it hasn't already finished.
		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}

		super.onDestroy();
	}

	// ------------------------------------------------------
	// IntentService overrides
	// ------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent) {
		Resources resources = null;
		String fileName = null;
		Playlist newPlaylist = null;

		// A null intent is ignored without a status change.
		if (intent == null)
			return;

		String action = intent.getAction();

		// ---------------------- LOAD PLAYLIST ----------------------

		if ((getActionPrefix() + ACTION_LOAD).equals(action)) {
			// Set first, so isLoadingOrExpanding reports true during the whole load.
			setStatus(PlaylistStatus.LOADING);

			fileName = intent.getStringExtra(EXTRA_FILENAME);

			// Did we get a file?
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}

			// Maximum age of the stored playlist; zero or less accepts any age
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					DEFAULT_MAX_AGE);

			// Load the playlist from the file
			newPlaylist = loadPlaylist(fileName, maxAge);

			// Did we cancel the loader or expander while loading?
			if (cancelled || ((loader != null) && loader.isCancelled())
					|| ((expander != null) && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}

			if (newPlaylist == null) {
				// The status extra is whatever loadPlaylist left, for example STALE, NOT_FOUND or
				// ERROR_LOADING.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(getActionPrefix()
						+ BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

				localBroadcastManager.sendBroadcast(broadcastIntent);
			} else {
				if (newPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(getActionPrefix()
							+ BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// AudioService gets the new playlist before the static current playlist is
					// replaced and the broadcast goes out.
					AudioService.onPlaylistLoaded(newPlaylist);

					setCurrentPlaylist(newPlaylist);

					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
							newPlaylist.id);

					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
			}

		}
		// ---------------------- EXPAND PLAYLIST ----------------------
		else if ((getActionPrefix() + ACTION_EXPAND).equals(action)) {
			// Set before the null check, so isExpanding reports true from the start.
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = getCurrentPlaylist();

			// Nothing to expand without a current playlist
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// Saved here so error broadcasts after expanding still carry the id of the source
			// playlist.
			String playlistId = playlist.id;

			// Did we pass in resources for the different lists?
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
					0);

			// Indicates whether to save after expanding automatically
			fileName = intent.getStringExtra(EXTRA_FILENAME);
			boolean saveAfterExpand = false;
			// An empty file name turns off saving. With a null name the extra still decides, and
			// savePlaylist then rejects the name with ERROR_SAVING.
			if (!"".equals(fileName))
				saveAfterExpand = intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false);

			// If we cancelled the expansion, don't expand, and broadcast an
			// error
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else {

				// Use the resources and playlist passed with the message to
				// construct a new playlist
				if (playlist != null) {
					resources = getResources();

					if (resources != null) {
						expander = new Playlist.PlaylistExpander(playlist.id,
								playlist.title);

						if (expander != null) {
							String[] files = resources
									.getStringArray(filesResId);
							String[] titles = resources
									.getStringArray(titlesResId);
							String[] descriptions = resources
									.getStringArray(descriptionsResId);
							String[] trackTypes = resources
									.getStringArray(trackTypesResId);

							expander.author = playlist.author;
							expander.category = playlist.category;
							expander.imagePath = playlist.imagePath;
							expander.copyright = playlist.copyright;
							newPlaylist = expander.addTracks(files,
									titles, descriptions, trackTypes).build();
						}
					}
				}
			}

			// Did we cancel the expansion while expanding?
			if ((expander != null) && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				
				// Receives the expanded result, before the current playlist is replaced.
				AudioService.onPlaylistExpanded(newPlaylist);

				if (newPlaylist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(getActionPrefix()
							+ BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Replaced before the broadcast, so a receiver calling getCurrentPlaylist gets
					// the expanded playlist.
					setCurrentPlaylist(newPlaylist);

					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
							newPlaylist.id);

					localBroadcastManager.sendBroadcast(broadcastIntent);
				}

				// Runs after the EXPANDED broadcast; a failed save changes the status from
				// EXPANDED to ERROR_SAVING and sends an error broadcast.
				if (saveAfterExpand)
					savePlaylist(newPlaylist, fileName);
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

		}
		// ---------------------- SAVE PLAYLIST ----------------------
		else if ((getActionPrefix() + ACTION_SAVE).equals(action)) {
			// savePlaylist uses the static current playlist, so a SAVE before any load or expand
			// ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			fileName = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(getCurrentPlaylist(), fileName);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread at once, whereas onHandleIntent would wait behind
		// the running job, so cancelling is done here.
		if ((intent != null)
				&& (getActionPrefix() + ACTION_CANCEL).equals(intent
						.getAction())) {
			cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null)
				expander.cancel();

			// The cancel intent is still passed to super and queued, and onHandleIntent has no
			// branch for it.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		// These read the persisted status, not the live field, so they work from any component
		// without a service instance.
		PlaylistStatus status = readStatus(contextWrapper);

		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);

		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

}
