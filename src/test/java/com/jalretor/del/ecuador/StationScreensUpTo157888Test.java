/*
 * Checks every screen the manifest declares whose name matches PART, counting them so that the
 * test fails if that set of 65 changes. Each screen plays the first station, shows the unreadable
 * station's error, and gives track info for the stream, the file and the metadata-less stream. The
 * dialog lines are checked as sets of allowed values and not in a fixed order, so screens that
 * show different fields all pass.
 */
package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every station screen up to Shoutcastradio_157888*, as the manifest declares them, against the
 * running station host (stationhost/stationhost.sh start): each works through its own helpers as the
 * launcher screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class StationScreensUpTo157888Test {

	/**
	 * Matches names whose digits after the underscore start with 15785, 15786, 157887 or 157888.
	 */
	private static final String PART = ".*\\.Shoutcastradio_(15785|15786|157887|157888)[^.]*";

	@After
	public void tearDown() {
		PlaylistManager.setCurrentPlaylist(null);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyOwnerPlaysShowsTrackInfoAndReportsFailures() throws Exception {
		StationHost.saveTestStationList();
		Application app = RuntimeEnvironment.getApplication();
		List<String> failures = new ArrayList<String>();
		int owners = 0;
		for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			if (activity.name.matches(PART)) {
				owners++;
				try {
					// The class is cast without a runtime check; a throwable from loading or
					// checking a screen is recorded under its name.
					check((Class<? extends StationActivity>) Class.forName(activity.name));
				} catch (Throwable e) {
					failures.add(activity.name + ": " + e);
				}
			}
		}
		assertEquals(65, owners);
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}

	/** Plays a station, shows an unreadable one's stored error, then the three track info outcomes. */
	private static void check(Class<? extends StationActivity> type) {
		PlaylistManager.setCurrentPlaylist(null);
		StationActivity screen = StationHost.open(type);
		assertEquals(StationHost.BASE + "/station1", StationHost.play(screen, StationHost.STATION));
		StationHost.tap(screen, StationHost.UNREADABLE);
		// Waits on the visible text and not on the stored error, so the error must both be set and
		// be shown at the top of the screen.
		StationHost.await("the resolve error", () -> StationHost.text(screen).startsWith("Unable to read "));

		List<String> stream = lines(StationHost.trackInfo(screen, StationHost.STATION_WITH_TITLE));
		// The artist must appear, and every line must be one of the stream's fields, so text left
		// from elsewhere fails.
		assertTrue("stream: " + stream, stream.contains(StationHost.ARTIST)
				&& Arrays.asList("Radio Dos", StationHost.ARTIST, StationHost.TITLE, "La segunda",
						StationHost.BASE + "/station2.m3u", "stream").containsAll(stream));
		// Only the file's own fields: nothing left over from the stream's track info.
		List<String> file = lines(StationHost.trackInfo(screen, StationHost.FILE));
		assertTrue("file: " + file, !file.isEmpty() && Arrays.asList("Pista de muestra", "Un archivo",
				StationHost.BASE + "/track.mp3", "file").containsAll(file));
		assertEquals("toast: " + screen.getString(R.string.unable_to_get_track_info),
				StationHost.trackInfo(screen, StationHost.NO_METADATA));
	}

	private static List<String> lines(String shown) {
		assertTrue(shown, shown.startsWith("dialog: "));
		// A dialog with no lines gives a single empty string here, which the callers' allowed
		// lists reject.
		return Arrays.asList(shown.substring("dialog: ".length()).split("\n"));
	}
}
