package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every playlist service from Shoutcastradio_157889* to Shoutcastradio_157922*,
 * as the manifest declares it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistServices157889To157922Test {

	@Test
	public void everyServiceLoadsExpandsSavesAndLoadsAgain() throws Exception {
		PlaylistServiceCopies.assertEveryCopyWorks("Shoutcastradio_(157889|15789|1579)\\d*_\\w+_PlaylistManager", 120);
	}

	/** A copy whose expander took the url or the type keeps it on the expanded playlist. */
	@Test
	public void expandedPlaylistKeepsTheUrlAndType() throws Exception {
		Playlist stations = new Playlist("stations", "Radio Ecuador");
		stations.url = "stations.pls";
		stations.type = "pls";
		assertEquals("stations.pls", PlaylistServiceCopies.expand(
				"Shoutcastradio_1579218339_da527485bd_984a6297a1_PlaylistManager", stations).url);
		assertEquals("pls", PlaylistServiceCopies.expand(
				"Shoutcastradio_1578947583_3aecaf6ad7_1d8e0ea611_PlaylistManager", stations).type);
		assertEquals("pls", PlaylistServiceCopies.expand(
				"Shoutcastradio_1578951476_efea3dabca_75c6e8c03b_PlaylistManager", stations).type);
	}
}
