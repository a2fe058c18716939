package com.jalretor.del.ecuador;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The station screen that every owner activity is: the playlist's items in a list, a tap plays an
 * item, "Track info" shows what its stream plays now. An owner holds only the fields its own
 * helpers use, hands the base those helpers through the factories below, and delegates its access
 * methods to the base's work.
 */
public abstract class StationActivity extends Activity {

	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	/** The file the station list is saved in, and loaded from on the next start. */
	static final String PLAYLIST_FILE = "stations.json";
	/** The audio cache's file: the downloads the station screens share. */
	static final String AUDIO_CACHE_FILE = "audio_cache.json";
	static final int MENU_TRACK_INFO = 1;
	static final int MENU_DOWNLOAD = 2;
	static final int MENU_CANCEL_DOWNLOAD = 3;
	static final int MENU_DELETE_DOWNLOAD = 4;
	private static final String EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TrackResolver resolver = new TrackResolver();
	private final TrackResolver trackInfoLookup = new TrackResolver();
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private final Runnable trackInfoTimeout = new Runnable() {
		@Override
		public void run() {
			trackInfoLookup.cancel();
			createTrackInfoErrorRunnable().run();
		}
	};
	private RecyclerView.Adapter<ItemHolder> adapter;
	private TextView status;
	private AudioItem selectedItem;
	private String trackInfoText = "";
	/** The bound audio cache; null until it is connected. */
	AudioCacheService audioCache;

	private final ServiceConnection audioCacheConnection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioCache = ((ServiceBinder<AudioCacheService>) binder).getService();
			audioCache.setCurrentFile(AUDIO_CACHE_FILE);
			refreshControls();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioCache = null;
		}
	};

	/** A download that starts, ends or is deleted changes what the menu offers. */
	private final BroadcastReceiver audioCacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshControls();
		}
	};

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction().substring(PlaylistManager.getActionPrefix().length());
			if ("broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandStationList();
			} else if ("broadcast.PLAYLIST_LOADED".equals(action)
					|| "broadcast.PLAYLIST_EXPANDED".equals(action)) {
				showPlaylist(PlaylistManager.getCurrentPlaylist());
			}
		}
	};

	/** The owner's resolve listener for the item: it hands a resolved track to playResolvedTrack. */
	protected abstract TrackResolver.ResultListener createResolveListener(AudioItem item);

	/** The owner's track info callback for the item. */
	protected abstract TrackInfoCallback createTrackInfoCallback(AudioItem item);

	/** The owner's runnable that shows an item with nothing to look up. */
	protected abstract Runnable createNoTrackInfoRunnable(AudioItem item);

	/** The owner's runnable that reports a failed track info lookup. */
	protected abstract Runnable createTrackInfoErrorRunnable();

	/** The owner's info fields, as its helpers filled them: the lines of dialog 2. */
	protected abstract String[] getTrackInfoLines();

	/** The resolve error the owner's listener stored. */
	protected abstract String getResolveError();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		layout.addView(status);
		RecyclerView list = new RecyclerView(this);
		list.setLayoutManager(new LinearLayoutManager(this));
		list.addItemDecoration(
				new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL));
		adapter = new RecyclerView.Adapter<ItemHolder>() {
			@Override
			public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return new ItemHolder(new TextView(parent.getContext()));
			}

			@Override
			public void onBindViewHolder(ItemHolder holder, int position) {
				final AudioItem item = items.get(position);
				holder.text.setText(item.title + "\n" + item.description);
				holder.text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						play(item);
					}
				});
			}

			@Override
			public int getItemCount() {
				return items.size();
			}
		};
		list.setAdapter(adapter);
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		IntentFilter filter = new IntentFilter();
		for (String broadcast : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
				"PLAYLIST_EXPANDED"}) {
			filter.addAction(PlaylistManager.getActionPrefix() + "broadcast." + broadcast);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		startService(PlaylistManager.createLoadIntent(this, PLAYLIST_FILE));

		IntentFilter cacheFilter = new IntentFilter();
		cacheFilter.addAction("com.jalretor.del.ecuador.AudioCache.broadcast.STATUS_CHANGE");
		cacheFilter.addAction("com.jalretor.del.ecuador.AudioCache.broadcast.DELETED");
		cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(audioCacheReceiver, cacheFilter);
		bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(audioCacheReceiver);
		unbindService(audioCacheConnection);
		resolver.cancel();
		stopTrackInfoLookup();
		super.onDestroy();
	}

	/** No saved station list: a new one is made from the resources' station arrays, and saved. */
	private void expandStationList() {
		PlaylistManager.setCurrentPlaylist(new Playlist(getString(R.string.station_list_id),
				getString(R.string.station_list_title)));
		Intent intent = new Intent(PlaylistManager.getActionPrefix() + "action.EXPAND", null, this,
				PlaylistManager.class);
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.station_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.station_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.station_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.station_track_types);
		intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILE);
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
	}

	private void showPlaylist(Playlist playlist) {
		items.clear();
		if (playlist != null) {
			setTitle(playlist.title);
			for (Playlist.Track track : playlist.tracks) {
				items.add(new AudioItem(track.file, track.title, track.description, track.type));
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** Resolves the item through the owner's listener; a failure shows what the owner stored. */
	void play(AudioItem item) {
		selectedItem = item;
		refreshControls();
		final TrackResolver.ResultListener listener = createResolveListener(item);
		resolver.resolve(item, new TrackResolver.ResultListener() {
			@Override
			public void onResolved(ResolvedTrack track) {
				listener.onResolved(track);
			}

			@Override
			public void onError(String message, int code) {
				listener.onError(message, code);
				if (code != TrackResolver.ERROR_CANCELLED && getResolveError() != null) {
					status.setText(getResolveError());
				}
			}
		});
	}

	/** Called by the helpers: plays the resolved track, or its file when the cache holds it. */
	void playResolvedTrack(AudioItem item, ResolvedTrack track) {
		String url = track.url;
		if (audioCache != null && audioCache.isDownloaded(item.url)) {
			url = audioCache.getFilePath(item.url);
		}
		startService(AudioService.createPlayIntent(this, url));
		status.setText(item.title);
	}

	/** Called by the helpers: hands the owner's info fields to dialog 2. */
	void applyTrackInfo() {
		StringBuilder text = new StringBuilder();
		for (String line : getTrackInfoLines()) {
			if (line != null && line.length() > 0) {
				text.append(text.length() > 0 ? "\n" : "").append(line);
			}
		}
		trackInfoText = text.toString();
	}

	/** Called by the helpers: stops the track info lookup and its timeout. */
	void stopTrackInfoLookup() {
		handler.removeCallbacks(trackInfoTimeout);
		trackInfoLookup.cancel();
	}

	/** Called by the helpers: refreshes the controls. */
	void refreshControls() {
		invalidateOptionsMenu();
	}

	/** Looks up the selected item's track info; a file has none, and posts the owner's fallback. */
	void showTrackInfo() {
		AudioItem item = selectedItem;
		if (item == null) {
			return;
		}
		showDialog(DIALOG_GETTING_TRACK_INFO);
		if ("file".equals(item.type)) {
			handler.post(createNoTrackInfoRunnable(item));
		} else {
			final Runnable error = createTrackInfoErrorRunnable();
			trackInfoLookup.lookUpTrackInfo(item, createTrackInfoCallback(item), new Runnable() {
				@Override
				public void run() {
					// A failed lookup is over: its timeout must not report it again.
					handler.removeCallbacks(trackInfoTimeout);
					error.run();
				}
			});
			handler.postDelayed(trackInfoTimeout, TrackResolver.TIMEOUT_MILLIS);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_TRACK_INFO, Menu.NONE, R.string.track_info);
		menu.add(Menu.NONE, MENU_DOWNLOAD, Menu.NONE, R.string.download);
		menu.add(Menu.NONE, MENU_CANCEL_DOWNLOAD, Menu.NONE, R.string.cancel_download);
		menu.add(Menu.NONE, MENU_DELETE_DOWNLOAD, Menu.NONE, R.string.delete_download);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(MENU_TRACK_INFO).setEnabled(selectedItem != null);
		// The selected item's download, as the audio cache knows it
		boolean cached = audioCache != null && selectedItem != null;
		CacheItem.Status cacheStatus = cached ? audioCache.getItem(selectedItem.url).status : null;
		boolean downloading = cacheStatus == CacheItem.Status.QUEUED
				|| cacheStatus == CacheItem.Status.DOWNLOADING;
		boolean downloaded = cached && audioCache.isDownloaded(selectedItem.url);
		menu.findItem(MENU_DOWNLOAD).setEnabled(cached && !downloading && !downloaded);
		menu.findItem(MENU_CANCEL_DOWNLOAD).setEnabled(downloading);
		menu.findItem(MENU_DELETE_DOWNLOAD).setEnabled(downloaded);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == MENU_TRACK_INFO) {
			showTrackInfo();
			return true;
		} else if (menuItem.getItemId() == MENU_DOWNLOAD) {
			audioCache.requestDownload(selectedItem.url);
			return true;
		} else if (menuItem.getItemId() == MENU_CANCEL_DOWNLOAD) {
			audioCache.cancelDownload(selectedItem.url);
			return true;
		} else if (menuItem.getItemId() == MENU_DELETE_DOWNLOAD) {
			audioCache.deleteCachedFile(selectedItem.url);
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_TRACK_INFO) {
			return new AlertDialog.Builder(this).setTitle(R.string.track_info)
					.setMessage(trackInfoText).setPositiveButton(android.R.string.ok, null).create();
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			return progress;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == DIALOG_TRACK_INFO) {
			((AlertDialog) dialog).setMessage(trackInfoText);
		}
		super.onPrepareDialog(id, dialog);
	}

	static class ItemHolder extends RecyclerView.ViewHolder
			implements SelectiveDividerItemDecoration.DividerFilter {
		final TextView text;

		ItemHolder(TextView text) {
			super(text);
			this.text = text;
		}

		@Override
		public boolean shouldDrawDivider() {
			return true;
		}
	}
}
