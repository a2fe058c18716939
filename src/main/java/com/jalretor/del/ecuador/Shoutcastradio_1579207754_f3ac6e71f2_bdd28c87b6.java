/*
 * Supplies StationActivity with this station's callbacks and the data they share. The four factory
 * overrides each return a new helper bound to this activity, and getTrackInfoLines and
 * getResolveError read the package-private fields back out. The other four methods forward
 * unchanged to inherited ones; for example, onTrackResolved passes its item and track straight to
 * playResolvedTrack.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers:
 * Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$15,
 * Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$16,
 * TrackInfoUpdater,
 * Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$18.
 */
public class Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6 extends StationActivity {

	String unresolvedItemId;
	String itemName;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackComment;
	String itemDescription;
	boolean trackInfoReady;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void hideProgressIndicator() {
		stopTrackInfoLookup();
	}

	void showOrUpdateNotification() {
		applyTrackInfo();
	}

	void updateMetadata() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new TrackInfoUpdater(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579207754_f3ac6e71f2_bdd28c87b6$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// A new six-entry array on every call, with itemName first and itemDescription last; any
		// field still unset appears as null.
		return new String[] {itemName, trackArtist, trackTitle, trackAlbum, trackComment, itemDescription};
	}

	@Override
	protected String getResolveError() {
		return unresolvedItemId;
	}
}
