/*
 * Drives ShoutcastradioActivity through StationHost. It checks that the first start shows the
 * resource stations and saves them, and that a second start loads the saved list. It also covers
 * playing a tapped station, showing a stored resolve error, track info for a stream, a file and a
 * failed lookup, and playing a downloaded item from its file until the download is deleted.
 * tearDown resets the static playlist and the audio cache entry so one test leaves nothing for the
 * next.
 */
package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.concurrent.TimeUnit;

/** The launcher screen against the running station host (stationhost/stationhost.sh start). */
@RunWith(RobolectricTestRunner.class)
public class ShoutcastradioActivityTest {

	@After
	public void tearDown() {
		PlaylistManager.setCurrentPlaylist(null);
		AudioCacheService.putCache(StationActivity.AUDIO_CACHE_FILE, null);
	}

	@Test
	public void firstStartShowsTheResourcesStationsAndASecondStartTheSavedOnes() {
		String text = StationHost.text(StationHost.open(ShoutcastradioActivity.class));
		assertTrue(text, text.contains("Radio Uno") && text.contains("Radio Dos")
				&& text.contains("Pista de muestra"));
		// The first start must leave the playlist file on disk for the second start to read.
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath(StationActivity.PLAYLIST_FILE).exists());

		// Clearing the static playlist makes the second screen read the saved file, which leaves
		// the status FRESH.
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
		// Resolving finishes later than the tap, so the test polls until the error is stored.
		StationHost.await("the resolve error", () -> screen.lastResolveError != null);
		assertTrue(StationHost.text(screen), StationHost.text(screen).startsWith(screen.lastResolveError));
	}

	@Test
	public void trackInfoShowsTheStreamTitleTheFilesOwnFieldsOrTheFailure() throws Exception {
		StationHost.saveTestStationList();
		ShoutcastradioActivity screen = StationHost.open(ShoutcastradioActivity.class);
		String stream = StationHost.trackInfo(screen, StationHost.STATION_WITH_TITLE);
		assertTrue(stream, stream.startsWith("dialog: Radio Dos\n" + StationHost.ARTIST + "\n" + StationHost.TITLE));
		// A successful stream lookup leaves infoAvailable set.
		assertTrue(screen.infoAvailable);

		assertEquals("dialog: Pista de muestra\n" + StationHost.BASE + "/track.mp3",
				StationHost.trackInfo(screen, StationHost.FILE));
		assertEquals("toast: " + screen.getString(R.string.unable_to_get_track_info),
				StationHost.trackInfo(screen, StationHost.NO_METADATA));
		// The failure ended the lookup: its timeout reports nothing more.
		ShadowLooper.idleMainLooper(TrackResolver.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		// Exactly one toast means the failure was reported and the timeout added nothing.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void anItemDownloadedFromTheMenuPlaysFromItsFileUntilDeleted() throws Exception {
		StationHost.saveTestStationList();
		ShoutcastradioActivity screen = StationHost.open(ShoutcastradioActivity.class);
		String url = StationHost.BASE + "/track.mp3";
		assertEquals(url, StationHost.play(screen, StationHost.FILE));
		StationHost.choose(screen, StationActivity.MENU_DOWNLOAD);
		// The download runs in the background, so the test polls until the cache reports the URL
		// as downloaded.
		StationHost.await("the download", () -> screen.audioCache.isDownloaded(url));

		String path = screen.audioCache.getFilePath(url);
		StationHost.tellMediaPlayerAbout(path);
		// Once downloaded, the same item plays from its local path instead of the URL.
		assertEquals(path, StationHost.play(screen, StationHost.FILE));
		assertTrue(path, new File(path).exists());

		StationHost.choose(screen, StationActivity.MENU_DELETE_DOWNLOAD);
		StationHost.await("the deletion", () -> !new File(path).exists());
		// After the deletion the item falls back to its stream URL.
		assertEquals(url, StationHost.play(screen, StationHost.FILE));
	}
}
