/*
 * Attaches per-item helpers to a StationActivity screen, and returns its station and track strings
 * plus the audio error to the base class.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578876456_64b90cfa77_74dc664698 extends StationActivity {

	/**
	 * Supplied to the base class through getResolveError; null until assigned.
	 */
	String audioErrorMessage;
	String infoStationName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoExtra;
	String infoStationUrl;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578876456_64b90cfa77_74dc664698$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578876456_64b90cfa77_74dc664698$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578876456_64b90cfa77_74dc664698$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578876456_64b90cfa77_74dc664698$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Station name and URL bracket the array at slots 0 and 5, with artist before title
		// between them.
		return new String[] {infoStationName, infoArtist, infoTitle, infoAlbum, infoExtra, infoStationUrl};
	}

	@Override
	protected String getResolveError() {
		return audioErrorMessage;
	}
}
