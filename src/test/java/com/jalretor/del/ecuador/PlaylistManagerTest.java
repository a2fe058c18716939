/*
 * Runs PlaylistManager, an IntentService, under Robolectric by calling onStartCommand on one
 * instance and draining its worker looper after each intent. The service's local broadcasts reach
 * the receiver registered in setUp as "ACTION STATUS" strings, which run returns per call. The
 * tests cover loading missing and unparsable files, expanding with save and loading back,
 * cancelling, staleness by maximum age, and the status kept in shared preferences. The static
 * current playlist is reset before and after each test because it outlives instances.
 */
package com.jalretor.del.ecuador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** PlaylistManager run as Android runs it, its answers read as a receiver gets them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Actions are named PREFIX + "action.X" and broadcasts PREFIX + "broadcast.X"; the preferences
	 * file is named after PREFIX without its last character.
	 */
	private static final String PREFIX = PlaylistManager.getActionPrefix();
	private static final String EXTRA = "com.jalretor.del.ecuador.PlaylistManager.extra.";

	private Application app;
	/** Each broadcast as "ACTION STATUS" (the status only where one is sent). */
	private final List<String> received = new ArrayList<String>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getStringExtra(EXTRA + "STATUS");
			// Strips the prefix, so a broadcast ending "broadcast.ERROR" with status
			// CANCELLED_LOADING is recorded as "ERROR CANCELLED_LOADING".
			received.add(intent.getAction().substring((PREFIX + "broadcast.").length())
					+ (status != null ? " " + status : ""));
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PlaylistManager.setCurrentPlaylist(null);
		IntentFilter filter = new IntentFilter();
		for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
				"PLAYLIST_SAVED", "ERROR"}) {
			filter.addAction(PREFIX + "broadcast." + name);
		}
		// An IntentFilter rejects an intent carrying any category it does not list, so the default
		// category is added to match broadcasts that carry it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
	}

	@After
	public void tearDown() {
		PlaylistManager.setCurrentPlaylist(null);
	}

	/**
	 * Starts the service with each intent in turn, as Android does (onStartCommand, then
	 * onHandleIntent on the service's worker thread), and returns what it broadcast.
	 */
	private List<String> run(Intent... intents) {
		PlaylistManager service = Robolectric.buildIntentService(PlaylistManager.class).create().get();
		// IntentService hands each intent to onHandleIntent on this private looper; idling it runs
		// the job at once on the test thread.
		Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
		int startId = 1;
		for (Intent intent : intents) {
			// Calling onStartCommand directly keeps every intent on one instance, which the cancel
			// cases rely on; start ids count up from 1 as Android gives them.
			service.onStartCommand(intent, 0, startId++);
			shadowOf(worker).idle();
		}
		// LocalBroadcastManager delivers through the main looper, so broadcasts arrive only after
		// it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// Copies and clears so each run returns only the broadcasts of its own intents.
		List<String> answers = new ArrayList<String>(received);
		received.clear();
		return answers;
	}

	private Intent action(String action) {
		// The explicit component makes the intent reach PlaylistManager.
		return new Intent(PREFIX + "action." + action, null, app, PlaylistManager.class);
	}

	private Intent expand(String fileName) {
		return action("EXPAND").putExtra(EXTRA + "FILENAME", fileName)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
				.putExtra(EXTRA + "FILES_RES_ID", R.array.station_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.station_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.station_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.station_track_types);
	}

	private static String[] column(Playlist playlist, int field) {
		String[] values = new String[playlist.tracks.size()];
		for (int i = 0; i < values.length; i++) {
			Playlist.Track track = playlist.tracks.get(i);
			// Field index 0 to 3 picks file, title, description or type.
			values[i] = new String[] {track.file, track.title, track.description, track.type}[field];
		}
		return values;
	}

	@Test
	public void loadReportsMissingAndUnreadableFiles() throws Exception {
		assertEquals(List.of("PLAYLIST_NOT_LOADED NOT_FOUND"),
				run(PlaylistManager.createLoadIntent(app, "missing.json")));
		assertNull(PlaylistManager.getCurrentPlaylist());

		// The file exists but cannot be parsed, which must give ERROR_LOADING rather than
		// NOT_FOUND.
		try (OutputStream out = app.openFileOutput("broken.json", Context.MODE_PRIVATE)) {
			out.write("not a playlist".getBytes("UTF-8"));
		}
		assertEquals(List.of("PLAYLIST_NOT_LOADED ERROR_LOADING"),
				run(PlaylistManager.createLoadIntent(app, "broken.json")));
		assertEquals(PlaylistStatus.ERROR_LOADING, PlaylistManager.getStatus(app));
	}

	@Test
	public void expandSavesTheStationListAndLoadGivesItBackUntilStale() throws Exception {
		PlaylistManager.setCurrentPlaylist(new Playlist("stations", "Radio Ecuador"));
		// Expanding needs a current playlist; it fills its tracks from the four resource arrays
		// and, with save requested, broadcasts expanded then saved.
		assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), run(expand("stations.json")));
		assertEquals(PlaylistStatus.SAVED, PlaylistManager.getStatus(app));
		// AudioService must be handed the very same playlist object that became current.
		assertSame(PlaylistManager.getCurrentPlaylist(), ReflectionHelpers.getStaticField(AudioService.class, "playlist"));
		assertFalse(PlaylistManager.isLoadingOrExpanding(app));

		PlaylistManager.setCurrentPlaylist(null);
		// With the static playlist cleared, only the saved file can supply what is loaded.
		assertEquals(List.of("PLAYLIST_LOADED"), run(action("LOAD").putExtra(EXTRA + "FILENAME", "stations.json")));
		Playlist loaded = PlaylistManager.getCurrentPlaylist();
		assertEquals("stations", loaded.id);
		assertEquals("Radio Ecuador", loaded.title);
		Resources res = app.getResources();
		assertArrayEquals(res.getStringArray(R.array.station_files), column(loaded, 0));
		assertArrayEquals(res.getStringArray(R.array.station_titles), column(loaded, 1));
		assertArrayEquals(res.getStringArray(R.array.station_descriptions), column(loaded, 2));
		assertArrayEquals(res.getStringArray(R.array.station_track_types), column(loaded, 3));
		assertEquals(PlaylistStatus.FRESH, PlaylistManager.getStatus(app));
		assertSame(loaded, ReflectionHelpers.getStaticField(AudioService.class, "playlist"));
		// A load cancelled in the same instance hands AudioService nothing
		assertEquals(List.of("ERROR CANCELLED_LOADING"),
				run(action("CANCEL"), action("LOAD").putExtra(EXTRA + "FILENAME", "stations.json")));
		assertSame(loaded, ReflectionHelpers.getStaticField(AudioService.class, "playlist"));

		// Sleeping 5 ms makes the saved file older than the 1 ms maximum age, so the load reports
		// STALE instead of loading.
		Thread.sleep(5);
		assertEquals(List.of("PLAYLIST_NOT_LOADED STALE"), run(action("LOAD")
				.putExtra(EXTRA + "FILENAME", "stations.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L)));
	}

	@Test
	public void expandWithoutCurrentPlaylistAndCancelledWorkReportErrors() {
		assertEquals(PlaylistStatus.UNKNOWN, PlaylistManager.getStatus(app));
		// With no current playlist the expand fails and nothing is written under the file name.
		assertEquals(List.of("ERROR ERROR_EXPANDING"), run(expand("stations.json")));
		assertFalse(app.getFileStreamPath("stations.json").exists());

		// After a CANCEL the instance reports each later job as cancelled, once.
		PlaylistManager.setCurrentPlaylist(new Playlist("stations", "Radio Ecuador"));
		// CANCEL broadcasts nothing itself; the load and the expand that follow on the same
		// instance each report their own cancellation.
		assertEquals(List.of("ERROR CANCELLED_LOADING", "ERROR CANCELLED_EXPANDING"),
				run(action("CANCEL"), PlaylistManager.createLoadIntent(app, "missing.json"),
						expand("stations.json")));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, PlaylistManager.getStatus(app));
		assertFalse(app.getFileStreamPath("stations.json").exists());
	}

	@Test
	public void isLoadingOrExpandingReadsTheStoredStatus() {
		for (PlaylistStatus status : PlaylistStatus.values()) {
			// commit writes synchronously, so getStatus reads the new value at once.
			app.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE)
					.edit().putString("STATUS", status.name()).commit();
			assertEquals(status, PlaylistManager.getStatus(app));
			// Only LOADING and EXPANDING count as work in progress; every other status gives
			// false.
			assertEquals(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING,
					PlaylistManager.isLoadingOrExpanding(app));
		}
	}
}
