/*
 * Fills in a StationActivity screen with helper factories and two instance methods that forward to
 * inherited ones. The factories build a new helper per call around this instance.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578879432_09cb2647fb_4f5b48add3 extends StationActivity {

	String lastErrorMessage;
	String stationName;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackNotes;
	String stationUrl;
	boolean trackInfoReady;

	/**
	 * Passes item and track straight to playResolvedTrack, adding no state or checks.
	 */
	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * Calls only refreshControls and does nothing else.
	 */
	void refreshTrackInfoDialog() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578879432_09cb2647fb_4f5b48add3$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// stationName and stationUrl bracket the track fields, with trackArtist before trackTitle.
		return new String[] {stationName, trackArtist, trackTitle, trackAlbum, trackNotes, stationUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
