/*
 * Runs playlist loading, expanding and saving as queued work on the IntentService worker thread,
 * driven by LOAD, EXPAND and SAVE action intents, while CANCEL is acted on at once in
 * onStartCommand. Every phase change goes through setStatus, which keeps the status in a volatile
 * field and commits it to private SharedPreferences so the static helpers can read it from any
 * context. Results and failures go out as local broadcasts carrying the filename, playlist id or
 * status name. The last loaded or expanded playlist sits in a static field that EXPAND builds on
 * and SAVE writes to disk.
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

public class Shoutcastradio_1578879185_d755d51081_7a47cf19b0_PlaylistManager extends IntentService {
	/**
	 * Written on the worker thread but cancelled from the main thread in onStartCommand or
	 * onDestroy, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only a CANCEL intent sets this, and nothing resets it, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Shared across service instances and with callers through getCurrentPlaylist and
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Sends in-process broadcasts only; set in onCreate, which runs before any intent is handled.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public Shoutcastradio_1578879185_d755d51081_7a47cf19b0_PlaylistManager() {
		super("Shoutcastradio_1578879185_d755d51081_7a47cf19b0_PlaylistManager");
	}

	/**
	 * The max age is set to 0, which turns off the staleness check in loadPlaylist, so the one-day
	 * default in onHandleIntent applies only to intents built without this extra.
	 */
	static Intent createLoadIntent(Context presentContext, String filename) {
		Intent i =
				new Intent(
						"com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.action.LOAD",
						null, presentContext, Shoutcastradio_1578879185_d755d51081_7a47cf19b0_PlaylistManager.class);

		i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		i.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 0);

		return i;
	}


	/**
	 * Loads synchronously and returns the playlist only when the load ends FRESH; STALE, NOT_FOUND
	 * and ERROR_LOADING return null, and a cancelled load returns null with the status left at
	 * LOADING for onHandleIntent to turn into CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist p = null;
		// Kept in the field rather than a local so a CANCEL on the main thread can mark this load
		// cancelled.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before the load, so elapsed time counts from the start of this call.
				long currentTime = System.currentTimeMillis();
				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					long elapsedTime = currentTime - loader.timestamp;

					// A maxAge of 0 or less skips the check. Example: maxAge 86,400,000 and a
					// timestamp 90,000,000 ms before currentTime give elapsed 90,000,000, larger
					// than maxAge, so STALE and null. A negative elapsed, from a timestamp later
					// than currentTime, also counts as stale.
					if (maxAge > 0 && (elapsedTime < 0 || elapsedTime > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return p;
	}

	/**
	 * Reads the status last committed by setStatus in any instance, or UNKNOWN when none is
	 * stored. The stored string must name a PlaylistStatus constant, since valueOf throws
	 * otherwise.
	 */
	static PlaylistStatus readStatus(ContextWrapper presentContext) {
		SharedPreferences prefs =
				presentContext.getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager", MODE_PRIVATE);
		PlaylistStatus res = PlaylistStatus.UNKNOWN;

		if (prefs != null && prefs.contains("STATUS")) {
			res =
					PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return res;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			// a running save is left to finish
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		// Expansion is cancelled whatever the status is.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		// Called on the worker thread for one queued intent at a time.
		if (workIntent != null) {
			final String action = workIntent.getAction();

			if ("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = workIntent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
				// Falls back to one day in milliseconds, 86,400,000, when the extra is absent.
				long maxAge = workIntent.getLongExtra("com.jalretor.del.ecuador.PlaylistManager.extra.MAX_AGE_MILLISECS",
						24 * 60 * 60 * 1000);
				Playlist p = null;

				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					p = loadPlaylist(filename, maxAge);

					// Checked after the load returns, so a CANCEL that arrived mid-load reports
					// CANCELLED_LOADING even if the file was read.
					if (!cancelled && (loader == null || !loader.isCancelled())) {
						if (expander == null || !expander.isCancelled()) {
							if (p != null) {
								if (p != null) {
									Intent resultIntent = new Intent();

									resultIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.broadcast.PLAYLIST_LOADED");
									resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
									// AudioService learns of the playlist before it becomes
									// current and before the broadcast goes out.
									AudioService.onPlaylistLoaded(p);
									currentPlaylist = p;
									resultIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
											filename);
									resultIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", p.id);
									broadcaster.sendBroadcast(resultIntent);
								}
							} else {
								// No cancel applied and p is null, so the broadcast carries the
								// status loadPlaylist left, such as STALE, NOT_FOUND or
								// ERROR_LOADING.
								Intent resultIntent = new Intent();

								resultIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								resultIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());
								resultIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
								broadcaster.sendBroadcast(resultIntent);
							}
						} else {
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(filename, null);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist p = null;
				// Expansion builds on the shared current playlist; with none it ends as
				// ERROR_EXPANDING with no id.
				Playlist pl = getCurrentPlaylist();

				if (pl != null) {
					String playlistId = pl.id;
					// Each of the four ids must name a string array; 0 is never a valid resource
					// id, so the default would make getStringArray throw
					// Resources.NotFoundException.
					int filesResId = workIntent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = workIntent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descsResId = workIntent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					int tracktypesResId = workIntent.getIntExtra("com.jalretor.del.ecuador.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					String filename = workIntent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME");
					// Only an empty filename turns saving off here; savePlaylist itself rejects a
					// null one with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && workIntent.getBooleanExtra("com.jalretor.del.ecuador.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (!cancelled) {
						if (pl != null) {
							Resources res = getResources();

							if (res != null) {
								expander = new Playlist.PlaylistExpander(pl.id, pl.title);

								if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descs = res.getStringArray(descsResId);
									String[] tracktypes = res.getStringArray(tracktypesResId);
									// Source, title, description, type and extra are copied from
									// the current playlist so the built one keeps them beside the
									// added tracks.
									expander.source = pl.source;
									expander.title = pl.title;
									expander.description = pl.description;
									expander.type = pl.type;
									expander.extra = pl.extra;
									p = expander.addTracks(files, titles, descs, tracktypes).build();
								}
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.id);
						return;
					}

					// A cancel that lands during addTracks or build wins over a built playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (p != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(p);

							if (p != null) {
								Intent resultIntent = new Intent();

								resultIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before the broadcast so receivers calling
								// getCurrentPlaylist see the expanded playlist.
								currentPlaylist = p;
								resultIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", p.id);
								broadcaster.sendBroadcast(resultIntent);
							}

							// Runs after the EXPANDED broadcast, so listeners get EXPANDED first
							// and then SAVED or an error.
							if (saveAfterExpanding) {
								savePlaylist(p, filename);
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
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current when this intent is handled; with none,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, workIntent.getStringExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME"));
			} else if ("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Writes p through a new loader held in the field; setting SAVING first keeps onDestroy from
	 * cancelling the write.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(p);

			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Stopping the service leads to onDestroy, which again cancels any loader or
				// expander still active.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * All status changes pass through here so the field and stored copy match; set it before
	 * broadcastError, which sends the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	/**
	 * These helpers read the stored status, not the field, so they work without a service
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper presentContext) {
		PlaylistStatus status = readStatus(presentContext);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper presentContext) {
		PlaylistStatus status = readStatus(presentContext);

		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper presentContext) {
		PlaylistStatus status = readStatus(presentContext);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * commit writes synchronously, so a readStatus right after sees the new value.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent resultIntent = new Intent();

		resultIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.broadcast.PLAYLIST_SAVED");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME",
				filename);
		broadcaster.sendBroadcast(resultIntent);
	}

	/**
	 * Filename and id are added only when non-null; the status extra is whatever setStatus last
	 * set.
	 */
	private void broadcastError(String filename, String id) {
		Intent resultIntent = new Intent();
		resultIntent.setAction("com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.broadcast.ERROR");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			resultIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.FILENAME", filename);
		}

		if (id != null) {
			resultIntent.putExtra("com.jalretor.del.ecuador.PlaylistManager.extra.PLAYLIST_ID", id);
		}

		broadcaster.sendBroadcast(resultIntent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * The shared prefix of the action, broadcast and preference names used here, with a trailing
	 * dot.
	 */
	public static String getPrefix() {
		return "com.jalretor.del.ecuador.Shoutcastradio_1578879185_d755d51081_7a47cf19b0.PlaylistManager.";
	}
}
