/*
 * A StationActivity that plugs in its $15 to $18 helpers through its factory overrides and reports
 * its track fields and lastErrorMessage, while three package-private methods forward to inherited
 * ones.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18.
 */
public class AudioPlayerActivity extends StationActivity {

	String lastErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackDuration;
	String trackDescription;
	boolean trackInfoAvailable;

	/**
	 * Each of these three methods only forwards to one inherited method.
	 */
	void clearTrackInfo() {
		stopTrackInfoLookup();
	}

	void updateTrackView() {
		applyTrackInfo();
	}

	void notifyTrackChanged() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new AudioPlayerActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new AudioPlayerActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new AudioPlayerActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new AudioPlayerActivity$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Unlike the other station screens, the fifth line here is the duration, not a comment.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackDuration, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
