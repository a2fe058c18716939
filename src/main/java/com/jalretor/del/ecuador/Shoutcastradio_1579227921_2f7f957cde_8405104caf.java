/*
 * Adapts StationActivity for one station. Each factory override returns a new helper, and three
 * package-private wrappers forward to the inherited playback, lookup-stopping and control-refresh
 * methods.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579227921_2f7f957cde_8405104caf extends StationActivity {

	/**
	 * trackId is what getResolveError returns. It and the info strings stay null, and
	 * trackInfoAvailable stays false, until they are set elsewhere in the package.
	 */
	String trackId;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoGenre;
	String trackInfoComment;
	String trackInfoDescription;
	boolean trackInfoAvailable;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * Calls stopTrackInfoLookup and nothing else.
	 */
	void resetTrackInfoDialog() {
		stopTrackInfoLookup();
	}

	/**
	 * Forwards to refreshControls only; no wrapper in this class calls applyTrackInfo.
	 */
	void updateTrackInfoState() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579227921_2f7f957cde_8405104caf$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579227921_2f7f957cde_8405104caf$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579227921_2f7f957cde_8405104caf$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579227921_2f7f957cde_8405104caf$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoDescription};
	}

	@Override
	protected String getResolveError() {
		return trackId;
	}
}
