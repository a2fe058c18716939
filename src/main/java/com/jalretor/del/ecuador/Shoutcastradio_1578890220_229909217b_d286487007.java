/*
 * Supplies StationActivity with this screen's helpers and data. Each factory override builds a
 * fresh helper tied to this screen and the given item. The two getters hand back the screen's
 * fields for the track-info lines and the resolve error.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578890220_229909217b_d286487007 extends StationActivity {

	String errorMessage;
	String itemId;
	String artist;
	String title;
	String album;
	String lyrics;
	String itemImage;
	boolean showingInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578890220_229909217b_d286487007$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578890220_229909217b_d286487007$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578890220_229909217b_d286487007$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578890220_229909217b_d286487007$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Builds a new six-slot array on each call, with itemId first and itemImage last; any
		// field never set comes through as null.
		return new String[] {itemId, artist, title, album, lyrics, itemImage};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
