/*
 * Plugs this screen into StationActivity. Four factory overrides return fresh helpers bound to
 * this screen, and two getters expose the info fields and failedUrl.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3 extends StationActivity {

	String failedUrl;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578949946_f8d6c63472_45ba7f75d3$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Fixed order from infoTitle to infoUrl, in a new array per call; null fields stay null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		// Returns failedUrl as the resolve error.
		return failedUrl;
	}
}
