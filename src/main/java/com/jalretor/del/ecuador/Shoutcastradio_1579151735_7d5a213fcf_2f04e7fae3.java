/*
 * Serves StationActivity the helpers for this station. Its $16 callback fills the six trackInfo
 * fields and then calls updateTrackInfo, resetTrackInfoDialog and showDialog on this activity. The
 * four package-private methods each forward to one inherited method, so $16 reaches
 * stopTrackInfoLookup, applyTrackInfo and refreshControls through them.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers:
 * ResolverResultListener,
 * Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3$16,
 * TrackInfoFallbackRunnable,
 * UnableToGetTrackInfoRunnable.
 */
public class Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3 extends StationActivity {

	String lastResolverMessage;
	String trackInfoStation;
	String trackInfoArtist;
	String trackInfoTitle;
	String trackInfoAlbum;
	/**
	 * $16 always sets this to an empty string, and sets trackInfoUrl to the item's url.
	 */
	String trackInfoComment;
	String trackInfoUrl;
	boolean trackInfoAvailable;

	void handleTrackResult(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void stopTrackInfoRequest() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void resetTrackInfoDialog() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new ResolverResultListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579151735_7d5a213fcf_2f04e7fae3$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new TrackInfoFallbackRunnable(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new UnableToGetTrackInfoRunnable(this);
	}

	/**
	 * Mirrors what $16 fills in. With a null TrackInfo and an item titled X, this yields X, then
	 * four empty strings, then the item's url.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackInfoStation, trackInfoArtist, trackInfoTitle, trackInfoAlbum, trackInfoComment, trackInfoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastResolverMessage;
	}
}
