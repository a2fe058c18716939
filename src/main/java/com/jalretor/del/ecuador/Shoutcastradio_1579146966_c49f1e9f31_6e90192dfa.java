/*
 * A station screen that builds a fresh helper for each request from this screen and, for the first
 * three, the AudioItem. It returns its six detail strings and unresolvedUrl to StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa extends StationActivity {

	String unresolvedUrl;
	String detailsTitle;
	String detailsArtist;
	String detailsAlbum;
	String detailsSummary;
	String detailsTags;
	String detailsDescription;
	boolean detailsShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579146966_c49f1e9f31_6e90192dfa$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: title, artist, album, summary, tags, description. A field never set yields a null
		// slot.
		return new String[] {detailsTitle, detailsArtist, detailsAlbum, detailsSummary, detailsTags, detailsDescription};
	}

	@Override
	protected String getResolveError() {
		return unresolvedUrl;
	}
}
