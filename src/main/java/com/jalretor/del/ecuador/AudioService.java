/*
 * Plays one stream or file at a time with a MediaPlayer, driven by PLAY and STOP intents that
 * createPlayIntent and createStopIntent build. play always releases the old player before making a
 * new one, and release is the one teardown used on stop, on a player error, on a setup failure and
 * on destroy. The static playlist is set by the two playlist hooks.
 */
package com.jalretor.del.ecuador;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * The playing service. It keeps the playlist that the playlist services hand it.
 */
public class AudioService extends Service {

	/**
	 * Volatile, so a playlist set on one thread is seen by others.
	 */
	private static volatile Playlist playlist;

	static void onPlaylistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	static void onPlaylistExpanded(Playlist expanded) {
		playlist = expanded;
	}

	/** Plays the stream or file in {@link #EXTRA_URL}, in place of what plays now. */
	static final String ACTION_PLAY = "com.jalretor.del.ecuador.AudioService.action.PLAY";
	/** Stops playing and the service. */
	static final String ACTION_STOP = "com.jalretor.del.ecuador.AudioService.action.STOP";
	/** A ResolvedTrack's URL, or a local file's path. */
	static final String EXTRA_URL = "com.jalretor.del.ecuador.AudioService.extra.URL";

	MediaPlayer player;

	static Intent createPlayIntent(Context context, String url) {
		return new Intent(ACTION_PLAY, null, context, AudioService.class).putExtra(EXTRA_URL, url);
	}

	static Intent createStopIntent(Context context) {
		return new Intent(ACTION_STOP, null, context, AudioService.class);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
			play(intent.getStringExtra(EXTRA_URL));
		} else if (intent != null && ACTION_STOP.equals(intent.getAction())) {
			release();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private void play(String url) {
		release();
		player = new MediaPlayer();
		player.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build());
		// Playback starts only once asynchronous preparation is done, so the calling thread is not
		// held while the stream connects.
		player.setOnPreparedListener(MediaPlayer::start);
		// Returning true marks the error handled, so MediaPlayer does not go on to call a
		// completion listener.
		player.setOnErrorListener((mediaPlayer, what, extra) -> {
			release();
			return true;
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			release();
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
