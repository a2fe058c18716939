/*
 * Fits StationActivity to one station: new helpers come from each factory override, and a static
 * forwarder plus three instance wrappers reach inherited methods.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c extends StationActivity {

	/**
	 * trackError feeds getResolveError, and trackYear and trackLocation take slots four and six of
	 * the info lines.
	 */
	String trackError;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackYear;
	String trackComment;
	String trackLocation;
	boolean withExtendedMetadata;

	/**
	 * A null activity makes the inner call throw NullPointerException.
	 */
	static void handleResolvedTrack(Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	/**
	 * Only forwards to stopTrackInfoLookup.
	 */
	void cancelProgressDialog() {
		stopTrackInfoLookup();
	}

	/**
	 * Only forwards to applyTrackInfo.
	 */
	void setSleepTimerInfo() {
		applyTrackInfo();
	}

	/**
	 * Only forwards to refreshControls.
	 */
	void resumeUpdateInfo() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579228042_4293a0ed06_9d2a6cda8c$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackLocation};
	}

	@Override
	protected String getResolveError() {
		return trackError;
	}
}
