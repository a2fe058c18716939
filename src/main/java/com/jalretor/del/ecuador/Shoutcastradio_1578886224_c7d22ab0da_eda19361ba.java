/*
 * Gives StationActivity a resolve listener, a track-info callback and two runnables, each new per
 * call and bound to this activity. It serves six track-info strings and an error message from
 * package-private fields that classes in the package can assign.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578886224_c7d22ab0da_eda19361ba extends StationActivity {

	/**
	 * getResolveError returns it directly. It is null until assigned.
	 */
	String errorMessage;
	String itemTitle;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackExtra;
	String itemUrl;
	boolean hasInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578886224_c7d22ab0da_eda19361ba$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The literal fixes the order: item title, artist, track title, album, extra, item URL.
		// Each call builds a fresh array.
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackExtra, itemUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
