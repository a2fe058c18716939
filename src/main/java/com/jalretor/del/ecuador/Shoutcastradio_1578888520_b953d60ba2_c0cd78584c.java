/*
 * Station screen that links four helper classes to inherited steps. Each package-private method
 * forwards to one inherited call: onTrackResolved to playResolvedTrack, resetTrackInfo to
 * stopTrackInfoLookup, updateTrackInfo to applyTrackInfo and refreshTrackInfoViews to
 * refreshControls. The two getters give the base class the station and track strings and the error
 * message.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578888520_b953d60ba2_c0cd78584c extends StationActivity {

	String errorMessage;
	String stationName;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackComment;
	String stationUrl;
	boolean trackInfoVisible;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void resetTrackInfo() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void refreshTrackInfoViews() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578888520_b953d60ba2_c0cd78584c$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The station name leads, then artist before title, and the station URL closes the six
		// lines.
		return new String[] {stationName, trackArtist, trackTitle, trackAlbum, trackComment, stationUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
