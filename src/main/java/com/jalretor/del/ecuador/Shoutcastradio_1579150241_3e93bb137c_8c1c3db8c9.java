/*
 * Gives StationActivity the helpers and data for this station through overrides alone. Four
 * factories build a new helper per call, one getter returns six info strings and one returns the
 * last error message.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9 extends StationActivity {

	String lastErrorMessage;
	String itemTitle;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackComment;
	String itemDescription;
	boolean showTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579150241_3e93bb137c_8c1c3db8c9$18(this);
	}

	/**
	 * itemTitle and itemDescription bracket four track fields here, in the order artist, title,
	 * album, comment. Null values pass through as they are.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackComment, itemDescription};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
