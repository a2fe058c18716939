/*
 * A station screen that creates its helpers $15 to $18 per request, binding the first three to the
 * AudioItem. It hands its six info strings and resolveErrorMessage back to StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579060627_997ab3003e_a324e05ee7 extends StationActivity {

	String resolveErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoDetails;
	String infoExtra;
	String infoDescription;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579060627_997ab3003e_a324e05ee7$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579060627_997ab3003e_a324e05ee7$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579060627_997ab3003e_a324e05ee7$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579060627_997ab3003e_a324e05ee7$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: title, artist, album, details, extra, description. Unset fields give null slots.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoDetails, infoExtra, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
