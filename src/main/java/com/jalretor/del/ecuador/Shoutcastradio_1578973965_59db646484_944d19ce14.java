/*
 * Answers the four factory hooks with new helpers tied to this activity and, for three, the item,
 * and adds four static forwarders that each take an activity first and call one inherited method
 * on it. A null activity argument makes a forwarder throw NullPointerException.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578973965_59db646484_944d19ce14 extends StationActivity {

	String statusMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackYear;
	String trackComment;
	String trackDescription;
	boolean trackInfoLoaded;

	static void handleResolvedTrack(Shoutcastradio_1578973965_59db646484_944d19ce14 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void updateTrackInfo(Shoutcastradio_1578973965_59db646484_944d19ce14 activity) {
		// Only calls applyTrackInfo on the given activity.
		activity.applyTrackInfo();
	}

	static void stopTrackInfoLookup(Shoutcastradio_1578973965_59db646484_944d19ce14 activity) {
		// This static overload takes an activity argument, so the call inside resolves to the
		// inherited no-argument method and does not recurse.
		activity.stopTrackInfoLookup();
	}

	static void refreshTrackInfoViews(Shoutcastradio_1578973965_59db646484_944d19ce14 activity) {
		// Only calls refreshControls.
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578973965_59db646484_944d19ce14$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578973965_59db646484_944d19ce14$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578973965_59db646484_944d19ce14$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578973965_59db646484_944d19ce14$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// New array each call, six entries in this order, null where unset.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return statusMessage;
	}
}
