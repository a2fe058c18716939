/*
 * Wires a StationActivity screen to its helpers and adds three package-level methods that only
 * forward to inherited ones. The factories build a new helper per call around this instance.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578875356_e6b86c46a8_03ba296858 extends StationActivity {

	String resolveErrorMessage;
	String infoName;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoDetails;
	String infoUrl;
	boolean trackInfoReady;

	/**
	 * Each of these three wrappers makes exactly one inherited call and returns nothing.
	 */
	void hideTrackDialog() {
		stopTrackInfoLookup();
	}

	void refreshTrackInfo() {
		applyTrackInfo();
	}

	void resetTrackState() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578875356_e6b86c46a8_03ba296858$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578875356_e6b86c46a8_03ba296858$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578875356_e6b86c46a8_03ba296858$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578875356_e6b86c46a8_03ba296858$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// infoName fills slot 0 and infoArtist slot 1, ahead of infoTitle in slot 2; every unset
		// field yields null.
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoDetails, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
