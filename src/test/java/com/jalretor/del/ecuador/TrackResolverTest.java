/*
 * Exercises TrackResolver directly: resolving a playlist or stream URL to the stream it plays, the
 * error codes for a refused connection, an empty playlist and a cancel, and track info read from a
 * stream's title. Results reach the test through listener and the lookUpTrackInfo callbacks, which
 * append to answers. Each helper clears answers, starts the call and pumps the main looper in
 * waitFor until something arrives.
 */
package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Against the station host (stationhost/stationhost.sh start). */
@RunWith(RobolectricTestRunner.class)
public class TrackResolverTest {

	private static final String HOST = StationHost.BASE;

	private final TrackResolver resolver = new TrackResolver();
	/**
	 * Holds resolved URLs as strings, error codes as integers and "failed" for a failed lookup, in
	 * the order they arrive.
	 */
	private final List<Object> answers = new ArrayList<>();
	private final TrackResolver.ResultListener listener = new TrackResolver.ResultListener() {
		@Override
		public void onResolved(ResolvedTrack track) {
			answers.add(track.url);
		}

		@Override
		public void onError(String message, int code) {
			answers.add(code);
		}
	};

	@Test
	public void playlistsResolveToTheirFirstStreamAndStreamsToThemselves() {
		assertEquals(HOST + "/station1", resolve(HOST + "/station1.pls"));
		assertEquals(HOST + "/station2", resolve(HOST + "/station2.m3u"));
		assertEquals(HOST + "/station2", resolve(HOST + "/station2"));
	}

	@Test
	public void failuresAndCancellingGiveTheirCodes() throws Exception {
		int closedPort;
		// Binding port 0 takes a free port; closing it leaves nothing listening there, so the
		// connection is refused and resolve gives -1.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertEquals(-1, resolve("http://127.0.0.1:" + closedPort + "/station.pls"));
		assertEquals(-3, resolve(HOST + "/empty.pls"));

		answers.clear();
		resolver.resolve(item(HOST + "/station1.pls"), listener);
		resolver.cancel();
		waitFor(() -> !answers.isEmpty());
		// After the first answer, waits and pumps again so that a late onResolved would show up;
		// the list must hold only -2.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(-2), answers);
	}

	@Test
	public void trackInfoOfAStationGivesArtistAndTitleOfItsStreamTitle() throws Exception {
		// nanoTime makes the song unique, so a title from an earlier run cannot end the loop.
		String song = "Los Andes - Cumbia " + System.nanoTime();
		HttpURLConnection admin = (HttpURLConnection) new URL(HOST
				+ "/admin/metadata?mount=/station1&mode=updinfo&song="
				+ URLEncoder.encode(song, "UTF-8").replace("+", "%20")).openConnection();
		admin.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString("admin:hackme-admin".getBytes(StandardCharsets.UTF_8)));
		assertEquals(200, admin.getResponseCode());

		// A new listener's first seconds (Icecast's burst) still carry the title before: look up until
		// the new one comes.
		String title = song.substring("Los Andes - ".length());
		long end = System.currentTimeMillis() + 10000;
		TrackInfo info;
		do {
			Thread.sleep(250);
			info = lookUpTrackInfo(HOST + "/station1.pls");
			assertNotNull(info);
		} while (!title.equals(info.title) && System.currentTimeMillis() < end);
		// The stream title splits at " - ": "Los Andes - Cumbia 123" gives the artist "Los Andes"
		// and the title "Cumbia 123".
		assertEquals("Los Andes", info.artist);
		assertEquals(title, info.title);
	}

	@Test
	public void trackInfoOfAUrlWithoutMetadataFails() {
		assertNull(lookUpTrackInfo(HOST + "/track.mp3"));
		assertEquals(List.of("failed"), answers);
	}

	/** The track info, or null (and "failed" in answers) for a failure. */
	private TrackInfo lookUpTrackInfo(String url) {
		TrackInfo[] info = new TrackInfo[1];
		answers.clear();
		// The success callback fills the one-slot array, which the lambda can write to even though
		// the local is effectively final.
		resolver.lookUpTrackInfo(item(url), answer -> info[0] = answer, () -> answers.add("failed"));
		waitFor(() -> info[0] != null || !answers.isEmpty());
		return info[0];
	}

	private Object resolve(String url) {
		answers.clear();
		resolver.resolve(item(url), listener);
		waitFor(() -> !answers.isEmpty());
		return answers.get(0);
	}

	private static AudioItem item(String url) {
		return new AudioItem(url, "Station", "A station", null);
	}

	/** Runs the main looper until done, at most 10 s. */
	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		// done is tested before each pump and the deadline is asserted each round, so a missing
		// answer fails after 10 s with that message.
		while (!done.getAsBoolean()) {
			assertTrue("no answer within 10 s", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
