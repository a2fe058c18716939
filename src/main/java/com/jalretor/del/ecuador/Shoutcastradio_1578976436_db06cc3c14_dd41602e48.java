/*
 * Builds the callbacks $15 to $18 for StationActivity and holds the fields they write. That state
 * goes back through getTrackInfoLines and getResolveError. The four wrappers below only forward to
 * base methods, so the callbacks can reach them through the outer reference.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578976436_db06cc3c14_dd41602e48 extends StationActivity {

	/**
	 * Set by $15 only for the no-stream and unreadable error codes; a later successful resolve
	 * leaves it as it was.
	 */
	String lastStreamErrorUri;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoItemDetails;
	boolean showingTrackInfo;

	void handleResolvedTrack(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void updateTrackInfoText() {
		applyTrackInfo();
	}

	void stopProgress() {
		stopTrackInfoLookup();
	}

	void resetTrackInfoDialog() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578976436_db06cc3c14_dd41602e48$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578976436_db06cc3c14_dd41602e48$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578976436_db06cc3c14_dd41602e48$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578976436_db06cc3c14_dd41602e48$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The slot order puts the artist before the track title, which differs from the field
		// order. A new array is built on each call.
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoItemDetails};
	}

	@Override
	protected String getResolveError() {
		return lastStreamErrorUri;
	}
}
