/*
 * Gives StationActivity this station's helper objects and exposes its stored text fields as the
 * resolve error and the track-info lines.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579216602_418e5af3ed_a09d73f556 extends StationActivity {

	/**
	 * errorUrl is the string getResolveError hands back; it stays null until something in the
	 * package assigns it.
	 */
	String errorUrl;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean showingInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579216602_418e5af3ed_a09d73f556$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579216602_418e5af3ed_a09d73f556$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579216602_418e5af3ed_a09d73f556$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579216602_418e5af3ed_a09d73f556$18(this);
	}

	/**
	 * Returns the six info strings in declaration order, leaving errorUrl and showingInfo out.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return errorUrl;
	}
}
