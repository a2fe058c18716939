package com.jalretor.del.ecuador;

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
}
