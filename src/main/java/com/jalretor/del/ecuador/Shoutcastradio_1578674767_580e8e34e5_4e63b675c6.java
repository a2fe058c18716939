/*
 * Supplies a StationActivity screen with resolve and track-info helpers, each built fresh per call
 * around this instance, and reports its stored strings through two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578674767_580e8e34e5_4e63b675c6 extends StationActivity {

	/**
	 * Handed back verbatim by getResolveError, so a caller sees null until something assigns it.
	 */
	String resolveError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoUrl;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578674767_580e8e34e5_4e63b675c6$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slot 3 carries infoYear, and every slot is null until its field is set.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}
