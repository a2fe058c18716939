/*
 * Finds its screens among the package's declared activities by name, checks how many there are,
 * and runs each through check against one saved station list, collecting failures so that a single
 * assertion names them all. check plays the first station, waits for the unreadable station's
 * resolve error, then reads track info three ways. The stream dialog's artist and title lines are
 * judged against the two id lists, since the screens differ in which of them they show.
 */
package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * Every station screen from Shoutcastradio_157915* to Shoutcastradio_157922*, each through its own
 * helpers, against the running station host (stationhost/stationhost.sh start).
 */
@RunWith(RobolectricTestRunner.class)
public class StationScreens157915To157922Test {

	/** The owners whose info callback reads the track title, and those that read no artist. */
	private static final List<String> WITH_TITLE = Arrays.asList("1579150241", "1579151366",
			"1579151514", "1579151735", "1579207325", "1579207737", "1579207754", "1579208197",
			"1579208389", "1579208861", "1579209165", "1579209471", "1579210600", "1579210713", "1579210871",
			"1579212802", "1579213645", "1579216537", "1579217600", "1579218086", "1579218710",
			"1579219038", "1579228605");
	/**
	 * Ids are the ten digits after "Shoutcastradio_" in a screen's simple name, as check extracts
	 * them.
	 */
	private static final List<String> WITHOUT_ARTIST = Arrays.asList("1579227314");

	@After
	public void tearDown() {
		PlaylistManager.setCurrentPlaylist(null);
	}

	@Test
	public void everyOwnerPlaysAStationAndShowsTrackInfoTheFilesFieldsOrTheFailure() throws Exception {
		List<String> owners = new ArrayList<String>();
		for (ActivityInfo activity : RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.jalretor.del.ecuador", PackageManager.GET_ACTIVITIES).activities) {
			// Keeps the names whose digits start with 157915 or 15792, for example 1579207325.
			if (activity.name.matches(".*\\.Shoutcastradio_(157915|15792)\\d+_\\w+")) {
				owners.add(activity.name);
			}
		}
		// Pins the match to 55 screens, so a pattern that catches too few or too many fails here.
		assertEquals(55, owners.size());
		StationHost.saveTestStationList();
		List<String> failures = new ArrayList<String>();
		for (String owner : owners) {
			try {
				// asSubclass throws if the class is not a StationActivity, and that is recorded
				// like any other failure.
				check(Class.forName(owner).asSubclass(StationActivity.class));
			} catch (Throwable e) {
				failures.add(owner + ": " + e);
			}
		}
		assertTrue(failures.size() + " failing: " + failures, failures.isEmpty());
	}

	private static void check(Class<? extends StationActivity> owner) {
		PlaylistManager.setCurrentPlaylist(null);
		StationActivity screen = StationHost.open(owner);
		// Characters 15 to 25 are the ten digits after the 15-character prefix, for example
		// 1579150241.
		String id = owner.getSimpleName().substring("Shoutcastradio_".length(), 25);
		assertEquals(StationHost.BASE + "/station1", StationHost.play(screen, StationHost.STATION));

		StationHost.tap(screen, StationHost.UNREADABLE);
		StationHost.await("the resolve error", () -> screen.getResolveError() != null);
		assertTrue(StationHost.text(screen).startsWith(screen.getResolveError()));

		// "stream" is not among the allowed lines, so a dialog that shows the type line fails
		// here.
		List<String> stream = lines(StationHost.trackInfo(screen, StationHost.STATION_WITH_TITLE), "Radio Dos",
				"La segunda", StationHost.BASE + "/station2.m3u", StationHost.ARTIST, StationHost.TITLE);
		assertEquals(stream.toString(), !WITHOUT_ARTIST.contains(id), stream.contains(StationHost.ARTIST));
		assertEquals(stream.toString(), WITH_TITLE.contains(id), stream.contains(StationHost.TITLE));

		// The fallback clears what the stream's lookup left: only the file's own fields remain.
		lines(StationHost.trackInfo(screen, StationHost.FILE), "Pista de muestra", "Un archivo",
				StationHost.BASE + "/track.mp3");

		assertEquals("toast: " + screen.getString(R.string.unable_to_get_track_info),
				StationHost.trackInfo(screen, StationHost.NO_METADATA));
	}

	/** The lines of dialog 2, each of them one of those allowed. */
	private static List<String> lines(String shown, String... allowed) {
		// A dialog with no lines splits into one empty string, which is not allowed, so an empty
		// dialog fails too.
		assertTrue(shown, shown.startsWith("dialog: "));
		List<String> lines = Arrays.asList(shown.substring("dialog: ".length()).split("\n"));
		assertTrue(shown, Arrays.asList(allowed).containsAll(lines));
		return lines;
	}
}
