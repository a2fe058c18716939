/*
 * Provides a StationActivity screen with four helper factories, each returning a new object built
 * on this instance, and two getters over its fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d extends StationActivity {

	/**
	 * getResolveError returns this as the resolve error, whatever text it holds.
	 */
	String statusMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackYear;
	String trackComment;
	String trackDescription;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578875795_b86f2da1bb_39c9179c2d$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The slots run title, artist, album, year, comment, description, and any unset field
		// shows as null.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return statusMessage;
	}
}
