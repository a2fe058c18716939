/*
 * A station screen that creates new instances of its helpers $15 to $18. All but the error
 * runnable are bound to the AudioItem as well as this screen. Its six track strings and
 * lastErrorMessage are returned to StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579059957_90ef20a500_f7c25622de extends StationActivity {

	String lastErrorMessage;
	String trackTitle;
	String trackAlbum;
	String trackAlbumArtist;
	String trackYear;
	String trackComment;
	String trackArtist;
	boolean showTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579059957_90ef20a500_f7c25622de$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579059957_90ef20a500_f7c25622de$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579059957_90ef20a500_f7c25622de$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579059957_90ef20a500_f7c25622de$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Artist sits last, in slot 5, after album artist, year and comment. Anything reading
		// these by position depends on this order.
		return new String[] {trackTitle, trackAlbum, trackAlbumArtist, trackYear, trackComment, trackArtist};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
