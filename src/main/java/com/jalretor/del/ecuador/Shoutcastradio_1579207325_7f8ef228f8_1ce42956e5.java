/*
 * Adapts StationActivity to this station through four helper factories and two getters over its
 * fields. Three package-private methods each make one inherited call, and none of them leads to
 * playResolvedTrack.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5 extends StationActivity {

	String pendingMessage;
	String trackName;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackComment;
	String trackDescription;
	boolean autoTransition;

	/**
	 * Only calls stopTrackInfoLookup; no player object is touched here.
	 */
	void releasePlayer() {
		stopTrackInfoLookup();
	}

	void updateTrackViews() {
		applyTrackInfo();
	}

	void resetPlayerControls() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579207325_7f8ef228f8_1ce42956e5$18(this);
	}

	/**
	 * The order is name, artist, title, album, comment, description, in a new array.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackName, trackArtist, trackTitle, trackAlbum, trackComment, trackDescription};
	}

	/**
	 * Returns pendingMessage as the resolve error, which is null until something assigns it.
	 */
	@Override
	protected String getResolveError() {
		return pendingMessage;
	}
}
