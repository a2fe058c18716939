/*
 * Provides StationActivity's four helper objects, each new per call and tied to this activity,
 * plus the item where one is passed. It answers queries for six track-info strings and a
 * resolve-error message from package-private fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578885044_71309535b9_10af215949 extends StationActivity {

	/**
	 * getResolveError returns this directly. It is null until something in the package assigns it.
	 */
	String trackErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578885044_71309535b9_10af215949$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578885044_71309535b9_10af215949$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578885044_71309535b9_10af215949$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578885044_71309535b9_10af215949$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The literal fixes which index each value takes, and every call returns a new array of
		// the current values.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
