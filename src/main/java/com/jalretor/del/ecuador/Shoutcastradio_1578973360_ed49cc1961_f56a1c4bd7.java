/*
 * Hands each StationActivity hook a new helper bound to this activity and, for three hooks, the
 * item, and adds four static forwarders that take an activity first and invoke one inherited
 * method on it. A null activity argument makes any forwarder throw NullPointerException.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 extends StationActivity {

	String playlistError;
	String trackName;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackUrl;
	boolean trackInfoShown;

	static void applyTrackResult(Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	/**
	 * Only calls applyTrackInfo on the given activity.
	 */
	static void refreshTrackView(Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 activity) {
		activity.applyTrackInfo();
	}

	/**
	 * Only calls stopTrackInfoLookup; none of the track fields is cleared here.
	 */
	static void clearTrackInfo(Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 activity) {
		activity.stopTrackInfoLookup();
	}

	/**
	 * Only calls refreshControls; no dialog is built or shown here.
	 */
	static void prepareTrackDialog(Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578973360_ed49cc1961_f56a1c4bd7$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six entries in this order, rebuilt per call, null where unset.
		return new String[] {trackName, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl};
	}

	@Override
	protected String getResolveError() {
		return playlistError;
	}
}
