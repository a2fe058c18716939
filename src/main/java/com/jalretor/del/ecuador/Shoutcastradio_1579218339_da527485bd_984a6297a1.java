/*
 * Adapts StationActivity to one station: each factory creates a new helper per call, while the
 * getters expose trackErrorMessage and the six track strings.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579218339_da527485bd_984a6297a1 extends StationActivity {

	/**
	 * The fields are package-private, so same-package code can write them directly; left unset,
	 * the strings are null and showTrackInfo is false.
	 */
	String trackErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean showTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579218339_da527485bd_984a6297a1$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579218339_da527485bd_984a6297a1$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579218339_da527485bd_984a6297a1$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579218339_da527485bd_984a6297a1$18(this);
	}

	/**
	 * The order is title, artist, album, genre, comment and description, matching the declaration
	 * order.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	/**
	 * Returns the field itself, which is null until an error text is stored.
	 */
	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
