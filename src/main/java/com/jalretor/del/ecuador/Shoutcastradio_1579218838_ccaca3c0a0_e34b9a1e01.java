/*
 * Plugs one station into StationActivity, building a new helper on each factory call and reporting
 * errorMessage and six track strings on request.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 extends StationActivity {

	/**
	 * trackNumber is a String like its neighbours; all of the fields start null, and
	 * trackInfoReady false, until they are assigned elsewhere in the package.
	 */
	String errorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackNumber;
	String trackDescription;
	String trackUrl;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$18(this);
	}

	/**
	 * The slots follow the declaration order from trackTitle through trackUrl.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackNumber, trackDescription, trackUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
