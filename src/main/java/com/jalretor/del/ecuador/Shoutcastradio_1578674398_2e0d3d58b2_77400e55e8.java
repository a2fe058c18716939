/*
 * Fills in a StationActivity screen. Each factory returns a fresh helper holding this screen, and
 * the item when one is given, and two getters hand the stored strings back to the base class.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8 extends StationActivity {

	String errorSource;
	String itemName;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackExtra;
	String itemDetail;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578674398_2e0d3d58b2_77400e55e8$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Array slots follow this order, not field order, so trackArtist sits before trackTitle.
		// With only trackTitle set, the result is {null, null, title, null, null, null}.
		return new String[] {itemName, trackArtist, trackTitle, trackAlbum, trackExtra, itemDetail};
	}

	@Override
	protected String getResolveError() {
		return errorSource;
	}
}
