/*
 * Backs a StationActivity screen with helpers made on demand, and returns its track-info strings
 * and resolve error to the base class.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 extends StationActivity {

	String resolveError;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoGenre;
	String trackInfoComment;
	String trackInfoUrl;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		// Each call yields a distinct listener carrying this screen and the given item, so no
		// listener is shared across items.
		return new Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Fixed six-slot order, title first and URL last; unset fields give null slots.
		return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}
