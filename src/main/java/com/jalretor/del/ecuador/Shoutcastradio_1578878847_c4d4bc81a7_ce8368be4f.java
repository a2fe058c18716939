/*
 * Gives a StationActivity screen its resolve and track-info helpers, each built around this
 * instance, and answers the base class's getters from its own fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f extends StationActivity {

	/**
	 * Returned by getResolveError; null until assigned.
	 */
	String lastErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean trackInfoLoaded;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		// A new listener on each call, holding this screen and the item.
		return new Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		// The error helper receives only this screen.
		return new Shoutcastradio_1578878847_c4d4bc81a7_ce8368be4f$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Title comes first, description last and genre in slot 3; slots for unset fields are
		// null.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
