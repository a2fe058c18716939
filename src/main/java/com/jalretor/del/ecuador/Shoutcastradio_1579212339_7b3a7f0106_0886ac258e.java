/*
 * Supplies StationActivity with four helpers, each a fresh $15 to $18 object bound to this
 * activity. The getters return the package-private track fields and failedUrl unchanged.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579212339_7b3a7f0106_0886ac258e extends StationActivity {

	String failedUrl;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackDetails;
	String trackUrl;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579212339_7b3a7f0106_0886ac258e$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Declaration order, from trackTitle through trackUrl, in a newly built array. A field
		// never assigned yields null at its index.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackDetails, trackUrl};
	}

	@Override
	protected String getResolveError() {
		// Null until something in the package sets failedUrl.
		return failedUrl;
	}
}
