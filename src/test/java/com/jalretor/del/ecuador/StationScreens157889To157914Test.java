/*
 * Drives each screen listed in SCREENS through one scenario against the station host: save the
 * test station list, open the screen, and play the first station. It then reads track info for the
 * second station, the file and the metadata-less stream, taps the unreadable station and checks
 * that its resolve error leads the visible text. Expected dialog text comes from each row's letter
 * code through dialog, with A and S dropped for the file. A throwable from one screen is recorded
 * under its name and the loop moves on, so the single assertion at the end reports every failing
 * screen at once.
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
 * The station screens Shoutcastradio_157889* to Shoutcastradio_157914* against the running station
 * host (stationhost/stationhost.sh start), each through its own helpers; a failing screen is named.
 */
@RunWith(RobolectricTestRunner.class)
public class StationScreens157889To157914Test {

	/**
	 * Each screen and the lines of its dialog 2 for a stream, in order: T the item's title, A the
	 * stream's artist, S its title, U the item's URL, D its description, Y its type. For the file,
	 * the same without A and S (the host's stream sends no name or genre, so those lines are empty).
	 */
	private static final Object[][] SCREENS = {
		{Shoutcastradio_1578890220_229909217b_d286487007.class, "AS"},
		{Shoutcastradio_1578890300_cd42d73142_b30d5920b0.class, "TAD"},
		{Shoutcastradio_1578890420_cea89f4772_a877fe096d.class, "TAD"},
		{Shoutcastradio_1578890518_95e476aacd_784a11c6de.class, "TAD"},
		{Shoutcastradio_1578890598_68e34243c8_ad012ab7c8.class, "TAD"},
		{Shoutcastradio_1578890696_285f1b773f_2e20dd22c9.class, "TAU"},
		{Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560.class, "TAU"},
		{Shoutcastradio_1578891071_0e7c30fe72_40ac34f604.class, "TASY"},
		{Shoutcastradio_1578891222_124812da7c_0036711147.class, "TAU"},
		{Shoutcastradio_1578891494_80644a1d2c_8bd4501cad.class, "TAU"},
		{Shoutcastradio_1578891582_8659f5f16a_7f84c05930.class, "TASU"},
		{Shoutcastradio_1578947682_0f340abce1_03e5352943.class, "TAU"},
		{Shoutcastradio_1578947829_6eebfe661e_930880cb76.class, "TAD"},
		{Shoutcastradio_1578948169_bf8c2076c4_61f8eed008.class, "TAD"},
		{Shoutcastradio_1578948622_477d65b57a_75e01b20b3.class, "TASU"},
		{Shoutcastradio_1578948787_36d2c70867_0fee8b6cb0.class, "TAD"},
		{Shoutcastradio_1578949329_63527e03f1_68d9a623a1.class, "T"},
		{Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3.class, "TAU"},
		{Shoutcastradio_1578950087_c940786c48_c2f55866b3.class, "TASD"},
		{Shoutcastradio_1578950346_8be9f1ff26_b78270891e.class, "TASD"},
		{Shoutcastradio_1578950573_63ef38a798_40dd93eaa0.class, "TASD"},
		{Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93.class, "UAS"},
		{Shoutcastradio_1578951129_b6f6643dbc_92270da964.class, "TASU"},
		{Shoutcastradio_1578951241_7f1cefad36_e4e91b03c7.class, "TASD"},
		{Shoutcastradio_1578951389_ca0c2c385f_bbdf0c257c.class, "TASD"},
		{Shoutcastradio_1578951476_efea3dabca_75c6e8c03b.class, "TASD"},
		{Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c.class, "TA"},
		{Shoutcastradio_1578971783_344ddd7cc7_9631337692.class, "TAD"},
		{Shoutcastradio_1578972410_dffc82485d_6cd8d9644f.class, "TAU"},
		{Shoutcastradio_1578972531_8d2a26989f_999d56d385.class, "TAU"},
		{Shoutcastradio_1578973249_95f074afec_aa6e4e7420.class, "TAU"},
		{Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7.class, "TAU"},
		{Shoutcastradio_1578973796_dc9455074c_32936f9219.class, "TASD"},
		{Shoutcastradio_1578973965_59db646484_944d19ce14.class, "TAD"},
		{Shoutcastradio_1578974060_e1b3b2b754_7b6bfee325.class, "TAD"},
		{Shoutcastradio_1578974351_335bed015f_9f7e4a0c5f.class, "TAU"},
		{Shoutcastradio_1578975200_97f25788d7_e5fc6d0777.class, "TAU"},
		{Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7.class, "TASU"},
		{Shoutcastradio_1578976436_db06cc3c14_dd41602e48.class, "TASD"},
		{Shoutcastradio_1578976552_876e8c0d7e_043907d797.class, "TASD"},
		{Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5.class, "TASU"},
		{Shoutcastradio_1578977197_9de619507f_8c75c9e1ff.class, "TASD"},
		{Shoutcastradio_1579059014_f355b5ace0_5f8f5aa7aa.class, "TAD"},
		{Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c.class, "TAS"},
		{Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8.class, "TASU"},
		{Shoutcastradio_1579059771_821d8e8e19_98de1e3819.class, "TASD"},
		{Shoutcastradio_1579059957_90ef20a500_f7c25622de.class, "T"},
		{Shoutcastradio_1579060422_681a962f09_f7e5edbc7a.class, "TAU"},
		{Shoutcastradio_1579060627_997ab3003e_a324e05ee7.class, "TAD"},
		{Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2.class, "TU"},
		{Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b.class, "TASU"},
		{Shoutcastradio_1579146665_13939a6979_c7af1fb77c.class, "UAST"},
		{Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa.class, "TAD"},
		{Shoutcastradio_1579147795_45e98fe22c_9eb12da572.class, "TAD"},
		{Shoutcastradio_1579147896_34c4fb5e11_32023220a1.class, "TASU"},
		{Shoutcastradio_1579148055_adb135ebe4_389720340c.class, "TAD"},
		{Shoutcastradio_1579148167_3570f189c0_c48b96681c.class, "TASU"},
		{Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0.class, "TAU"},
		{Shoutcastradio_1579148415_5103353e58_ade8fc5b1e.class, "TAU"},
		{Shoutcastradio_1579149046_9fec9a9413_206e164244.class, "TAS"},
		{Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084.class, "TASU"},
		{Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea.class, "TASD"},
		{Shoutcastradio_1579149611_b6624088b5_16bf1a1504.class, "TASU"},
		{Shoutcastradio_1579149751_b4cb5b7690_107379bace.class, "TASD"},
		{Shoutcastradio_1579149912_4c0990f365_f88ffb4db8.class, "TASU"},
	};

	@Test
	public void everyScreenPlaysShowsTrackInfoTheFilesFieldsTheFailureAndTheResolveError() throws Exception {
		// One entry per failing screen; the catch below takes Throwable, so assertion errors, cast
		// errors and StationHost timeouts all land here instead of ending the loop.
		List<String> failures = new ArrayList<String>();
		for (Object[] row : SCREENS) {
			// Rows hold the class as an Object, and a cast to a generic Class type is not checked
			// at runtime, hence the suppression.
			@SuppressWarnings("unchecked")
			Class<? extends StationActivity> type = (Class<? extends StationActivity>) row[0];
			String lines = (String) row[1];
			try {
				// Clears the current playlist an earlier screen left, and the list is saved again,
				// so every screen starts from the same stations.
				PlaylistManager.setCurrentPlaylist(null);
				StationHost.saveTestStationList();
				StationActivity screen = StationHost.open(type);
				// Position 0 is the .pls entry; the expected value is the URL AudioService was
				// started with, so the playlist must have been resolved to its /station1 stream.
				assertEquals(StationHost.BASE + "/station1", StationHost.play(screen, StationHost.STATION));

				// For a row "TAD" this expects "dialog: Radio Dos\nPacifico\nLa segunda": the
				// title, the artist from the host's StreamTitle, then the description.
				assertEquals(dialog(lines, "Radio Dos", StationHost.BASE + "/station2.m3u", "La segunda", "stream"),
						StationHost.trackInfo(screen, StationHost.STATION_WITH_TITLE));
				// The file has no stream title, so A and S are removed from the code: "TASD"
				// becomes "TD" and expects the file's title and description, while "AS" becomes
				// empty and expects just "dialog: ".
				assertEquals(dialog(lines.replaceAll("[AS]", ""), "Pista de muestra", StationHost.BASE + "/track.mp3",
						"Un archivo", "file"), StationHost.trackInfo(screen, StationHost.FILE));
				// This entry is typed as a stream but points at /track.mp3, which carries no
				// metadata, so the screen must show the toast instead of a dialog.
				assertEquals("toast: " + screen.getString(R.string.unable_to_get_track_info),
						StationHost.trackInfo(screen, StationHost.NO_METADATA));

				StationHost.tap(screen, StationHost.UNREADABLE);
				// The error is set only once the attempt on port 9 has failed; waiting for it
				// first keeps the text check from racing the resolver.
				StationHost.await("the resolve error", () -> screen.getResolveError() != null);
				assertTrue(StationHost.text(screen).startsWith(screen.getResolveError()));
			} catch (Throwable e) {
				failures.add(type.getSimpleName() + ": " + e);
			}
		}
		// Reset after the loop too, so the last screen's playlist is not seen by later tests.
		PlaylistManager.setCurrentPlaylist(null);
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}

	private static String dialog(String lines, String title, String url, String description, String type) {
		StringBuilder text = new StringBuilder("dialog: ");
		// Each letter adds one line: the first gets no separator because the builder still holds
		// only the 8 characters of "dialog: ", and every later one is prefixed with a newline.
		for (char line : lines.toCharArray()) {
			// Any letter other than T, A, S, U and D falls through to the type, which is how Y
			// shows "stream" or "file"; "TAU" gives the title, the artist and the playlist URL on
			// three lines.
			text.append(text.length() > 8 ? "\n" : "").append(line == 'T' ? title : line == 'A' ? StationHost.ARTIST
					: line == 'S' ? StationHost.TITLE : line == 'U' ? url : line == 'D' ? description : type);
		}
		return text.toString();
	}
}
