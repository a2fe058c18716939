/*
 * Gives StationActivity this station's helpers and data. Four factories each return a new helper
 * bound to this activity, and to the item for three of them, while two getters expose the info
 * fields and the status text.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579149611_b6624088b5_16bf1a1504 extends StationActivity {

	String statusMessage;
	String infoStation;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoExtra;
	String infoUrl;
	boolean showInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579149611_b6624088b5_16bf1a1504$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579149611_b6624088b5_16bf1a1504$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579149611_b6624088b5_16bf1a1504$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579149611_b6624088b5_16bf1a1504$18(this);
	}

	/**
	 * Returns station, artist, title, album, extra and URL in that order, in a new array each
	 * time. Unset fields come back as null.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoStation, infoArtist, infoTitle, infoAlbum, infoExtra, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return statusMessage;
	}
}
