/*
 * Customises StationActivity for one station. Each factory override returns a fresh helper, and
 * four static methods take an explicit activity and forward to inherited methods, so same-package
 * code can call them with an instance.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579216744_59187158ae_b361ee588b extends StationActivity {

	/**
	 * These fields are unassigned here, so they stay null or false until set. getResolveError
	 * returns errorMessage, and the other six strings make up the info lines.
	 */
	String errorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean trackInfoReady;

	/**
	 * A null activity argument makes the inner call throw NullPointerException, and the same holds
	 * for each static forwarder below.
	 */
	static void handleResolvedTrack(Shoutcastradio_1579216744_59187158ae_b361ee588b activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	/**
	 * This shares its name with the inherited stopTrackInfoLookup() but differs by its parameter,
	 * so the inner call resolves to the base method and not back to this one.
	 */
	static void stopTrackInfoLookup(Shoutcastradio_1579216744_59187158ae_b361ee588b activity) {
		activity.stopTrackInfoLookup();
	}

	static void updateTrackInfo(Shoutcastradio_1579216744_59187158ae_b361ee588b activity) {
		activity.applyTrackInfo();
	}

	static void refreshNowPlaying(Shoutcastradio_1579216744_59187158ae_b361ee588b activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579216744_59187158ae_b361ee588b$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579216744_59187158ae_b361ee588b$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579216744_59187158ae_b361ee588b$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579216744_59187158ae_b361ee588b$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
