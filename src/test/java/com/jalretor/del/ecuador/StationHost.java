package com.jalretor.del.ecuador;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Android's part around the app under Robolectric, and nothing of the app's own work: it runs the
 * services the app starts as Android would, tells MediaPlayer about the station host's streams and
 * file, and works a station screen as a person would (a tap, the "Track info" menu item).
 */
final class StationHost {

	static final String BASE = "http://127.0.0.1:8000";
	/** The StreamTitle the station host sets on /station2 when it starts. */
	static final String ARTIST = "Pacifico";
	static final String TITLE = "Marea Alta";

	/** Positions in the test station list that {@link #saveTestStationList} saves. */
	static final int STATION = 0;
	static final int STATION_WITH_TITLE = 1;
	static final int FILE = 2;
	static final int NO_METADATA = 3;
	static final int UNREADABLE = 4;

	/** The AudioService last started, and the URL it was started with. */
	static AudioService playing;
	static String playingUrl;
	/** The app's AudioCacheService, which the screens bind. */
	private static AudioCacheService audioCache;

	private StationHost() {
	}

	/** MediaPlayer plays only the data sources it has been told about. */
	static void tellMediaPlayerAboutStations() {
		for (String source : new String[] {"/station1", "/station2", "/track.mp3"}) {
			tellMediaPlayerAbout(BASE + source);
		}
	}

	/** MediaPlayer plays this stream or file too. */
	static void tellMediaPlayerAbout(String source) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * As Android does, creates the app's AudioCacheService once (with java.io.tmpdir naming the
	 * app's cache directory) and hands its binder to the screens that bind it.
	 */
	private static void serveAudioCache() {
		Application app = RuntimeEnvironment.getApplication();
		if (audioCache == null || audioCache.getApplication() != app) {
			System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
			audioCache = Robolectric.buildService(AudioCacheService.class).create().get();
		}
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioCacheService.class),
				audioCache.onBind(new Intent(app, AudioCacheService.class)));
	}

	/**
	 * The saved station list a screen loads: the resources' stations and file, a stream that sends
	 * no metadata and a station whose URL cannot be read.
	 */
	static void saveTestStationList() throws IOException {
		Playlist playlist = new Playlist("stations", "Radio Ecuador");
		playlist.tracks.add(new Playlist.Track(BASE + "/station1.pls", "Radio Uno", "La primera", "stream"));
		playlist.tracks.add(new Playlist.Track(BASE + "/station2.m3u", "Radio Dos", "La segunda", "stream"));
		playlist.tracks.add(new Playlist.Track(BASE + "/track.mp3", "Pista de muestra", "Un archivo", "file"));
		playlist.tracks.add(new Playlist.Track(BASE + "/track.mp3", "Sin metadatos", "Muda", "stream"));
		playlist.tracks.add(new Playlist.Track("http://127.0.0.1:9/none.pls", "Radio Cerrada", "Nadie", "stream"));
		new Playlist.PlaylistLoader(playlist).save(RuntimeEnvironment.getApplication(),
				StationActivity.PLAYLIST_FILE);
	}

	/**
	 * Runs each service the app has started, as Android would (onCreate, onStartCommand, and an
	 * IntentService's work on its worker thread), until none is left.
	 */
	@SuppressWarnings("unchecked")
	static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			Class<? extends Service> type;
			try {
				type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			if (type == AudioCacheService.class && intent.getAction() == null) {
				// Robolectric records a screen's bindService as a start: serveAudioCache serves it
				continue;
			}
			Service service = Robolectric.buildService(type, intent).create().get();
			if (service instanceof AudioService) {
				playing = (AudioService) service;
				playingUrl = intent.getStringExtra(AudioService.EXTRA_URL);
			}
			service.onStartCommand(intent, 0, 1);
			if (service instanceof IntentService) {
				shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the main thread, the app's own threads and the started services run until done. */
	static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens a station screen as Android would, and waits until it lists its stations. */
	static <T extends StationActivity> T open(Class<T> screenClass) {
		tellMediaPlayerAboutStations();
		serveAudioCache();
		T screen = Robolectric.buildActivity(screenClass).setup().get();
		await("the station list", () -> list(screen).getAdapter().getItemCount() > 0);
		layOut(screen);
		return screen;
	}

	static RecyclerView list(StationActivity screen) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		return (RecyclerView) layout.getChildAt(1);
	}

	private static void layOut(StationActivity screen) {
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	/** The visible text of the screen. */
	static String text(StationActivity screen) {
		layOut(screen);
		return ShadowView.innerText(screen.findViewById(android.R.id.content));
	}

	/** Taps the item at position, as a person would. */
	static void tap(StationActivity screen, int position) {
		layOut(screen);
		list(screen).findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** Taps the item at position and waits until AudioService plays it; gives what it plays. */
	static String play(StationActivity screen, int position) {
		playing = null;
		tap(screen, position);
		await("AudioService to play", () -> playing != null && playing.player != null);
		return playingUrl;
	}

	/** Opens the options menu as Android does and chooses its item, as a person would: if enabled. */
	static void choose(StationActivity screen, int itemId) {
		shadowOf(Looper.getMainLooper()).idle();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		if (!item.isEnabled()) {
			throw new AssertionError(item.getTitle() + " is not enabled");
		}
		screen.onOptionsItemSelected(item);
	}

	/**
	 * Taps the item at position, chooses "Track info" and waits for dialog 2 or a toast; gives
	 * "dialog: " and the dialog's message, or "toast: " and the toast's text.
	 */
	static String trackInfo(StationActivity screen, int position) {
		screen.removeDialog(StationActivity.DIALOG_TRACK_INFO);
		ShadowToast.reset();
		tap(screen, position);
		choose(screen, StationActivity.MENU_TRACK_INFO);
		String[] shown = new String[1];
		await("track info", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				shown[0] = "dialog: " + shadowOf(dialog).getMessage();
			} else if (ShadowToast.getLatestToast() != null) {
				shown[0] = "toast: " + ShadowToast.getTextOfLatestToast();
			}
			return shown[0] != null;
		});
		return shown[0];
	}
}
