/*
 * Serves StationActivity this station's helpers. Its $16 fills the track fields from the item and
 * the fetched info, runs applyTrackInfo, sets showingTrackInfo and calls refreshControls. Its $18
 * only removes dialog 3 and shows a toast.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers:
 * Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$15,
 * Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$16,
 * ResetTrackInfoTask,
 * Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$18.
 */
public class Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65 extends StationActivity {

	String trackErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	/**
	 * Set to true by $16, after applyTrackInfo and before refreshControls.
	 */
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ResetTrackInfoTask(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579207659_a006e9bf54_bdb6fdef65$18(this);
	}

	/**
	 * With a null info and an item titled X and described D, this yields X, four empty strings,
	 * then D.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
