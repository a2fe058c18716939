/*
 * Runs the same StationHost scenario on each StationActivity subclass in SCREENS. Each screen
 * plays a station, shows track info for a titled stream, a file and an item without metadata, and
 * is then tapped on an unreadable item until its resolve error appears. The two flags of a row
 * change only the expected dialog text. Any Throwable is caught per screen so later rows still
 * run, and one assertion at the end reports them all.
 */
package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The station screens with plain names against the running station host
 * (stationhost/stationhost.sh start), each through its own helpers; a failing screen is named.
 */
@RunWith(RobolectricTestRunner.class)
public class PlainNamedStationScreensTest {

	/** Each screen; whether dialog 2 shows the track title; whether it shows the item's URL (else its description). */
	private static final Object[][] SCREENS = {
		{AudioContentActivity.class, false, false},
		{AudioPlayer.class, false, false},
		{AudioPlayerActivity.class, false, false},
		{MainActivity.class, true, true},
		{MediaPlaybackActivity.class, false, true},
		{Player.class, true, false},
		{PlayerActivity.class, true, true},
		{RadioActivity.class, false, false},
		{RadioPlayerActivity.class, true, true},
		{ShoutcastRadio.class, true, false},
		{ShoutcastradioPlayTrackActivity.class, true, true},
		{ShoutcastradioPlayerActivity.class, false, true},
		{ShoutcastradioStationActivity.class, true, true},
		{Shoutcastradio_Player.class, true, true},
	};

	@Test
	public void everyScreenPlaysShowsTrackInfoTheFilesFieldsTheFailureAndTheResolveError() throws Exception {
		List<String> failures = new ArrayList<String>();
		for (Object[] row : SCREENS) {
			@SuppressWarnings("unchecked")
			Class<? extends StationActivity> type = (Class<? extends StationActivity>) row[0];
			boolean title = (Boolean) row[1];
			boolean url = (Boolean) row[2];
			try {
				// The current playlist is static, so each row clears it rather than inherit the
				// one the previous screen left.
				PlaylistManager.setCurrentPlaylist(null);
				StationHost.saveTestStationList();
				StationActivity screen = StationHost.open(type);
				assertEquals(StationHost.BASE + "/station1", StationHost.play(screen, StationHost.STATION));

				String stream = StationHost.trackInfo(screen, StationHost.STATION_WITH_TITLE);
				// For MainActivity (true, true) the dialog must start with the artist then the
				// title and end with the station2.m3u URL; for AudioPlayer (false, false) it has
				// only the artist and ends with the description line "La segunda".
				assertTrue(stream, stream.startsWith("dialog: Radio Dos\n" + StationHost.ARTIST
						+ (title ? "\n" + StationHost.TITLE : "")));
				assertTrue(stream, stream.endsWith(url ? StationHost.BASE + "/station2.m3u" : "\nLa segunda"));
				assertEquals("dialog: Pista de muestra\n" + (url ? StationHost.BASE + "/track.mp3" : "Un archivo"),
						StationHost.trackInfo(screen, StationHost.FILE));
				assertEquals("toast: " + screen.getString(R.string.unable_to_get_track_info),
						StationHost.trackInfo(screen, StationHost.NO_METADATA));

				StationHost.tap(screen, StationHost.UNREADABLE);
				StationHost.await("the resolve error", () -> screen.getResolveError() != null);
				assertTrue(StationHost.text(screen).startsWith(screen.getResolveError()));
			} catch (Throwable e) {
				failures.add(type.getSimpleName() + ": " + e);
			}
		}
		// The last row leaves its playlist in the static field, so it is cleared before the final
		// assertion.
		PlaylistManager.setCurrentPlaylist(null);
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}
}
