/*
 * Connects this station to StationActivity through four factory overrides that build a new helper
 * per call, and two getters over its own fields. Four static methods each take an activity and
 * call exactly one inherited method on it, so callers pass the activity explicitly.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579151222_3378c7601b_9bd7695527 extends StationActivity {

	String resolveErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean trackInfoShown;

	/**
	 * Passes item and track straight to playResolvedTrack, so the activity must not be null.
	 */
	static void onTrackResolved(Shoutcastradio_1579151222_3378c7601b_9bd7695527 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void resetTrackInfo(Shoutcastradio_1579151222_3378c7601b_9bd7695527 activity) {
		activity.stopTrackInfoLookup();
	}

	static void refreshTrackView(Shoutcastradio_1579151222_3378c7601b_9bd7695527 activity) {
		activity.applyTrackInfo();
	}

	/**
	 * Only calls refreshControls and builds no dialog itself.
	 */
	static void prepareTrackDialog(Shoutcastradio_1579151222_3378c7601b_9bd7695527 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579151222_3378c7601b_9bd7695527$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579151222_3378c7601b_9bd7695527$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579151222_3378c7601b_9bd7695527$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579151222_3378c7601b_9bd7695527$18(this);
	}

	/**
	 * Returns six entries in a new array on each call, with the track fields in declaration order.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
