/*
 * Gives StationActivity per-call helpers bound to this activity and the given item. It reads back
 * six track-info strings and an error message from package-private fields, which any class in this
 * package may assign.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578884924_a03551e159_2f8a8c790c extends StationActivity {

	/**
	 * Returned as is by getResolveError, so it is null until set.
	 */
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoDescription;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578884924_a03551e159_2f8a8c790c$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578884924_a03551e159_2f8a8c790c$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578884924_a03551e159_2f8a8c790c$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578884924_a03551e159_2f8a8c790c$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The fourth slot holds infoYear. A new array is made on each call from current values.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
