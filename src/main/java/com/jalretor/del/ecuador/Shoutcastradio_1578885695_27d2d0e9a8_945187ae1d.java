/*
 * Routes StationActivity's resolve and track-info hooks to helpers made per call and bound to this
 * activity and the given item. Four package-level methods each forward to a single inherited step.
 * handleResolvedTrack plays the track, closeAudioObject runs stopTrackInfoLookup,
 * prepareAudioObject runs applyTrackInfo, and resetStreamInfoStatus runs refreshControls.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d extends StationActivity {

	String lastErrorMessage;
	String trackInfoStation;
	String trackInfoArtist;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoComment;
	String trackInfoUrl;
	boolean trackInfoReady;

	void handleResolvedTrack(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * It stops the track-info lookup only. It closes nothing else and clears no field here.
	 */
	void closeAudioObject() {
		stopTrackInfoLookup();
	}

	void prepareAudioObject() {
		applyTrackInfo();
	}

	void resetStreamInfoStatus() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578885695_27d2d0e9a8_945187ae1d$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The first slot is trackInfoStation. Every call returns a new array built from current
		// values.
		return new String[] {trackInfoStation, trackInfoArtist, trackInfoTitle, trackInfoAlbum, trackInfoComment, trackInfoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
