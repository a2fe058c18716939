/*
 * Gives StationActivity per-call helper objects tied to this activity and, for three of them, to
 * the given item. It also reports six track-info strings and one resolve-error string, all held in
 * package-private fields that other classes of the package can set.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578880728_7e89036915_3c190e1993 extends StationActivity {

	/**
	 * Java gives it null until something assigns it, so getResolveError returns null before any
	 * assignment.
	 */
	String trackErrorMessage;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoGenre;
	String trackInfoComment;
	String trackInfoDescription;
	boolean trackInfoLoaded;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578880728_7e89036915_3c190e1993$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578880728_7e89036915_3c190e1993$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578880728_7e89036915_3c190e1993$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578880728_7e89036915_3c190e1993$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// A fresh six-element array is read from the fields on every call; reordering the literal
		// changes the index at which callers find each value.
		return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoDescription};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
