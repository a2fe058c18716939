package com.jalretor.del.ecuador;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playing service. It keeps the playlist that the playlist services hand it.
 */
public class AudioService extends Service {

	private static volatile Playlist playlist;

	static void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	static void onPlaylistExpanded(Playlist expanded) {
		playlist = expanded;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
