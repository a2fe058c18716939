/*
 * Station screen that hands the base class four helper objects, each built anew and tied to this
 * activity, plus two getters over its seven string fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578888162_8c72f30b6d_5363fe1860 extends StationActivity {

	String resolvedUrl;
	String trackInfoName;
	String trackInfoArtist;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoComment;
	String trackInfoUrl;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578888162_8c72f30b6d_5363fe1860$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The name leads the six lines, followed by artist, then title.
		return new String[] {trackInfoName, trackInfoArtist, trackInfoTitle, trackInfoAlbum, trackInfoComment, trackInfoUrl};
	}

	@Override
	protected String getResolveError() {
		// The resolve error comes from resolvedUrl, which is null until assigned.
		return resolvedUrl;
	}
}
