/*
 * Equips a StationActivity screen with helpers created per call, and returns its track strings and
 * last error path to the base class.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1 extends StationActivity {

	/**
	 * This path string is what getResolveError returns as the error.
	 */
	String lastErrorPath;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoPath;
	boolean infoRequested;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578878051_7d9a81f0bd_f82dd252c1$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// infoPath closes the array at slot 5; unset fields appear as null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath};
	}

	@Override
	protected String getResolveError() {
		return lastErrorPath;
	}
}
