package com.jalretor.del.ecuador;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the launcher screen under Robolectric, its host, against the running
 * station host. Prints what the screen shows: the station list, a tap on a station, then its track
 * info dialog. Not part of the test suite: run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ShoutcastradioActivity screen = StationHost.open(ShoutcastradioActivity.class);
		System.out.println("== " + screen.getTitle() + "\n" + StationHost.text(screen));
		StationHost.play(screen, StationHost.STATION_WITH_TITLE);
		System.out.println("== Tapped Radio Dos, playing\n" + StationHost.text(screen));
		System.out.println("== Track info\n" + StationHost.trackInfo(screen, StationHost.STATION_WITH_TITLE));
	}
}
