/*
 * Hands StationActivity a resolve listener, a track-info callback and two runnables, each built
 * new per call around this activity. It exposes six track-info strings and the last error message
 * through package-private fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578885360_8b8f5d3203_959f10a591 extends StationActivity {

	/**
	 * getResolveError returns this field unchanged. It is null before any assignment.
	 */
	String lastErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackDetails;
	String trackUrl;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578885360_8b8f5d3203_959f10a591$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578885360_8b8f5d3203_959f10a591$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578885360_8b8f5d3203_959f10a591$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578885360_8b8f5d3203_959f10a591$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Every call builds a fresh array from the current fields, so values set later appear on
		// the next call, and unset ones are null.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackDetails, trackUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
