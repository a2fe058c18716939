/*
 * Hands StationActivity a new helper, holding this activity, for each resolve or track-info
 * request, and reports its six info fields and its resolve error through two getters. No method
 * here writes any field, so both getters return null until other code assigns them.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579151366_119b35e361_748b4132e1 extends StationActivity {

	String resolveErrorMessage;
	String itemName;
	String trackName;
	String trackArtist;
	String trackAlbum;
	String trackLink;
	String itemUrl;
	boolean showInfoDialog;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579151366_119b35e361_748b4132e1$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579151366_119b35e361_748b4132e1$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579151366_119b35e361_748b4132e1$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579151366_119b35e361_748b4132e1$18(this);
	}

	/**
	 * trackArtist comes before trackName here, unlike the declaration order. Swapping them changes
	 * which position each value takes.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {itemName, trackArtist, trackName, trackAlbum, trackLink, itemUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
