package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher screen against the running station host (stationhost/stationhost.sh start). */
@RunWith(RobolectricTestRunner.class)
public class ShoutcastradioActivityTest {

	@After
	public void tearDown() {
		PlaylistManager.setCurrentPlaylist(null);
	}

	@Test
	public void firstStartShowsTheResourcesStationsAndASecondStartTheSavedOnes() {
		String text = StationHost.text(StationHost.open(ShoutcastradioActivity.class));
		assertTrue(text, text.contains("Radio Uno") && text.contains("Radio Dos")
				&& text.contains("Pista de muestra"));
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath(StationActivity.PLAYLIST_FILE).exists());

		PlaylistManager.setCurrentPlaylist(null);
		ShoutcastradioActivity second = StationHost.open(ShoutcastradioActivity.class);
		assertEquals(PlaylistStatus.FRESH, PlaylistManager.getStatus(second));
		assertEquals(text, StationHost.text(second));
	}

	@Test
	public void aTapPlaysTheResolvedStreamAndAnUnreadableStationShowsTheStoredError() throws Exception {
		StationHost.saveTestStationList();
		ShoutcastradioActivity screen = StationHost.open(ShoutcastradioActivity.class);
		assertEquals(StationHost.BASE + "/station1", StationHost.play(screen, StationHost.STATION));
		assertTrue(StationHost.text(screen).startsWith("Radio Uno"));

		StationHost.tap(screen, StationHost.UNREADABLE);
		StationHost.await("the resolve error", () -> screen.lastResolveError != null);
		assertTrue(StationHost.text(screen), StationHost.text(screen).startsWith(screen.lastResolveError));
	}

	@Test
	public void trackInfoShowsTheStreamTitleTheFilesOwnFieldsOrTheFailure() throws Exception {
		StationHost.saveTestStationList();
		ShoutcastradioActivity screen = StationHost.open(ShoutcastradioActivity.class);
		String stream = StationHost.trackInfo(screen, StationHost.STATION_WITH_TITLE);
		assertTrue(stream, stream.startsWith("dialog: Radio Dos\n" + StationHost.ARTIST + "\n" + StationHost.TITLE));
		assertTrue(screen.infoAvailable);

		assertEquals("dialog: Pista de muestra\n" + StationHost.BASE + "/track.mp3",
				StationHost.trackInfo(screen, StationHost.FILE));
		assertEquals("toast: " + screen.getString(R.string.unable_to_get_track_info),
				StationHost.trackInfo(screen, StationHost.NO_METADATA));
	}
}
