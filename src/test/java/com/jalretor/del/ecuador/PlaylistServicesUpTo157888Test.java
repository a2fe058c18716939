package com.jalretor.del.ecuador;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every playlist service with a plain name or up to Shoutcastradio_157888*, as the manifest
 * declares it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistServicesUpTo157888Test {

	@Test
	public void everyServiceLoadsExpandsSavesAndLoadsAgain() throws Exception {
		PlaylistServiceCopies.assertEveryCopyWorks("ShoutcastradioPlaylistManager"
				+ "|Shoutcastradio_(App_|Audio_|Radio_|Service_)?PlaylistManager"
				+ "|Shoutcastradio_(15785|15786|157887|157888)\\w+_PlaylistManager", 72);
	}

	/** A copy whose expander took the source keeps it on the expanded playlist. */
	@Test
	public void expandedPlaylistKeepsTheSource() throws Exception {
		Playlist stations = new Playlist("stations", "Radio Ecuador");
		stations.source = "stations.pls";
		assertEquals("stations.pls", PlaylistServiceCopies.expand(
				"Shoutcastradio_1578879185_d755d51081_7a47cf19b0_PlaylistManager", stations).source);
		assertEquals("stations.pls", PlaylistServiceCopies.expand(
				"Shoutcastradio_1578887057_7aea096b5d_509c84dd62_PlaylistManager", stations).source);
	}
}
