/*
 * Routes StationActivity's events to helpers bound to this activity. The track-info callback $16
 * fills the info fields from the item and the track info (blank when null), then calls
 * updateTrackInfo. It sets trackInfoAvailable before refreshTrackInfo and opens the track-info
 * dialog last. Four package-level methods each forward to one inherited step.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578886401_31de6e8950_d0703ab209 extends StationActivity {

	String errorMessage;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	/**
	 * The track-info callback sets this true just before refreshTrackInfo. Nothing in this class
	 * resets it.
	 */
	boolean trackInfoAvailable;

	/**
	 * The resolve listener $15 calls this with its captured item.
	 */
	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void stopTrackInfoLoading() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void refreshTrackInfo() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578886401_31de6e8950_d0703ab209$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578886401_31de6e8950_d0703ab209$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new TrackInfoFallback(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new TrackInfoErrorToast(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// If the callback got null track info, this yields item.title, four empty strings, then
		// item.description.
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
