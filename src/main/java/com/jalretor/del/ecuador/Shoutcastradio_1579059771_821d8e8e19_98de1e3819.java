/*
 * A station screen that creates its helpers $15 to $18 per request and returns its six strings and
 * unresolvedUrl to StationActivity. All four forwarders are static and take the screen as their
 * first argument. Each forwards a single call to a base method on that screen.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579059771_821d8e8e19_98de1e3819 extends StationActivity {

	String unresolvedUrl;
	String itemTitle;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackExtra;
	String itemDescription;
	boolean trackInfoReady;

	/**
	 * Passes item and track on to playResolvedTrack of the given screen. A null activity throws
	 * NullPointerException.
	 */
	static void applyResolvedTrack(Shoutcastradio_1579059771_821d8e8e19_98de1e3819 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void updateTrackDisplay(Shoutcastradio_1579059771_821d8e8e19_98de1e3819 activity) {
		activity.applyTrackInfo();
	}

	static void resetTrackInfo(Shoutcastradio_1579059771_821d8e8e19_98de1e3819 activity) {
		activity.stopTrackInfoLookup();
	}

	/**
	 * Only calls refreshControls on the given screen.
	 */
	static void prepareDialog(Shoutcastradio_1579059771_821d8e8e19_98de1e3819 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579059771_821d8e8e19_98de1e3819$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579059771_821d8e8e19_98de1e3819$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579059771_821d8e8e19_98de1e3819$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579059771_821d8e8e19_98de1e3819$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: item title, artist, track title, album, extra, item description. The item fields
		// frame the track fields.
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackExtra, itemDescription};
	}

	@Override
	protected String getResolveError() {
		return unresolvedUrl;
	}
}
