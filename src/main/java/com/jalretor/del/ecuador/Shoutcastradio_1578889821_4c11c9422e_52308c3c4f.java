/*
 * Station screen forwarding four package-private calls to inherited steps. onTrackResolved plays,
 * dismissOverlay stops the track info lookup, loadImage applies track info, and updateScroller
 * refreshes controls. Factories build a new helper per call, and two getters expose seven strings.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578889821_4c11c9422e_52308c3c4f extends StationActivity {

	String lastErrorDetails;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackUrl;
	boolean trackInfoShown;

	/**
	 * Passes the item and the track through unchanged.
	 */
	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void dismissOverlay() {
		stopTrackInfoLookup();
	}

	void loadImage() {
		applyTrackInfo();
	}

	void updateScroller() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578889821_4c11c9422e_52308c3c4f$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Declared field order, title through url, in a fresh array on each call.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl};
	}

	@Override
	protected String getResolveError() {
		// Null until lastErrorDetails is assigned.
		return lastErrorDetails;
	}
}
