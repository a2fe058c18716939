/*
 * Station screen wiring four helper classes to the inherited playback and track info steps. The
 * package-private methods are thin forwarders whose names differ from the inherited methods they
 * call, so calling resetTrackInfo runs stopTrackInfoLookup and calling stopTrackInfoUpdates runs
 * refreshControls.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5 extends StationActivity {

	String failedUrl;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean trackInfoAvailable;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void resetTrackInfo() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void stopTrackInfoUpdates() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578887321_a3b6dbe32d_ff109717c5$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		// The resolve error is read from failedUrl, so whatever that field holds, null by default,
		// is what the base class gets.
		return failedUrl;
	}
}
