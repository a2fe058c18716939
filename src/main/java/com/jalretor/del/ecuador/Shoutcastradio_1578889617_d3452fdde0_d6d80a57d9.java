/*
 * Supplies a StationActivity with four helper objects, each created fresh and bound to this
 * activity, and returns its seven string fields through two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 extends StationActivity {

	/**
	 * Returned by getResolveError; null by default.
	 */
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean showTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six lines in declared order, title through description. A new array is built on each
		// call, so writing a field later leaves earlier arrays unchanged.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
