/*
 * Each factory method builds a new helper per call. All but the error runnable also get the
 * AudioItem. The six info strings come back through getTrackInfoLines, and resolveMessage through
 * getResolveError.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5 extends StationActivity {

	String resolveMessage;
	String infoStation;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoDetails;
	String infoUrl;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578976712_061ad26d14_72f5ac5cb5$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slot 0 is infoStation and slot 5 is infoUrl. The array is new on each call, so changing
		// it leaves the fields as they are.
		return new String[] {infoStation, infoArtist, infoTitle, infoAlbum, infoDetails, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveMessage;
	}
}
