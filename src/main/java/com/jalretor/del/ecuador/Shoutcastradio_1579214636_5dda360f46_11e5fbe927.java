/*
 * Supplies one station's hooks to StationActivity: every factory override builds a new helper
 * holding this activity, and the two getters read the fields below.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579214636_5dda360f46_11e5fbe927 extends StationActivity {

	/**
	 * Until they are set from elsewhere in the package, lastErrorMessage and the info strings are
	 * null and infoAvailable is false.
	 */
	String lastErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean infoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579214636_5dda360f46_11e5fbe927$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579214636_5dda360f46_11e5fbe927$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579214636_5dda360f46_11e5fbe927$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579214636_5dda360f46_11e5fbe927$18(this);
	}

	/**
	 * infoAvailable is not consulted here; the array is built whether or not the fields are
	 * filled.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
