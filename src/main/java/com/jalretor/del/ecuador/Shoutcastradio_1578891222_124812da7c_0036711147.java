/*
 * Ties this screen to StationActivity with four helper factories and two getters. Package-private
 * wrappers let same-package helpers reach the inherited playback, track-info and control steps
 * through this screen.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578891222_124812da7c_0036711147 extends StationActivity {

	String resolveErrorMessage;
	String trackName;
	String trackArtist;
	String trackAlbum;
	String trackDescription;
	String trackExtra;
	String trackUrl;
	boolean trackInfoReady;

	/**
	 * Only forwards to playResolvedTrack; it shows nothing itself.
	 */
	void showTrackInfo(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * Like the two wrappers below, this makes one inherited call: here applyTrackInfo, then
	 * stopTrackInfoLookup and refreshControls.
	 */
	void setTrackDialogInOnItemSelected() {
		applyTrackInfo();
	}

	void dismissTrackDialog() {
		stopTrackInfoLookup();
	}

	void resetSelectedImage() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578891222_124812da7c_0036711147$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578891222_124812da7c_0036711147$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578891222_124812da7c_0036711147$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578891222_124812da7c_0036711147$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: name, artist, album, description, extra, URL; null fields stay null.
		return new String[] {trackName, trackArtist, trackAlbum, trackDescription, trackExtra, trackUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
