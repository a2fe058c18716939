/*
 * Backs this station's StationActivity with four factories, each returning a freshly built helper
 * tied to this activity, and two getters over its own fields. The class holds no logic beyond
 * these, and no method here assigns a field.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579151514_f18aff47b1_af27309546 extends StationActivity {

	String errorMessage;
	String itemTitle;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackDetails;
	String itemDescription;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579151514_f18aff47b1_af27309546$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579151514_f18aff47b1_af27309546$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579151514_f18aff47b1_af27309546$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579151514_f18aff47b1_af27309546$18(this);
	}

	/**
	 * Item title and description sit first and last, with artist, title, album and details between
	 * them. Null fields stay null.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackDetails, itemDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
