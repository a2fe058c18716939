package com.jalretor.del.ecuador;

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
}
