/*
 * Equips a StationActivity screen with helpers made fresh per call, each holding this instance. It
 * returns its track strings and last resolve message to the base class.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578880362_6428dc845c_06325875da extends StationActivity {

	/**
	 * Given back by getResolveError; null until assigned.
	 */
	String lastResolveMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackExtraInfo;
	String trackDescription;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578880362_6428dc845c_06325875da$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578880362_6428dc845c_06325875da$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578880362_6428dc845c_06325875da$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578880362_6428dc845c_06325875da$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// trackExtraInfo fills slot 4 and trackDescription slot 5; each call builds a new array
		// from the current values.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackExtraInfo, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return lastResolveMessage;
	}
}
