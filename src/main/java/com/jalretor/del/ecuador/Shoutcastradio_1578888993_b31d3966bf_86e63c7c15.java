/*
 * Hands a StationActivity four helper objects, each built fresh and tied to this activity, and
 * returns seven string fields through two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578888993_b31d3966bf_86e63c7c15 extends StationActivity {

	/**
	 * Returned unchanged by getResolveError; null until assigned.
	 */
	String resolverMessage;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoGenre;
	String trackInfoComment;
	String trackInfoUrl;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578888993_b31d3966bf_86e63c7c15$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The order here is title, artist, album, genre, comment, url, which puts artist before
		// album although the fields are declared the other way round.
		return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolverMessage;
	}
}
