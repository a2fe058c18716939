/*
 * Supplies the station screen's hooks. Each factory hands a new helper this activity and the item.
 * getTrackInfoLines and getResolveError read back this class's fields, which nothing in this class
 * assigns.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_Player extends StationActivity {

	String statusMessage;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_Player$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_Player$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_Player$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_Player$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// This order is the dialog's line order. StationActivity.applyTrackInfo skips null or
		// empty entries and joins the rest with newlines.
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		// While this returns null, a failed resolve leaves the status line as it was. A cancelled
		// resolve never shows it.
		return statusMessage;
	}
}
