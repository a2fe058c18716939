/*
 * Station screen whose track info flow uses its own callback and error runnable, while resolving
 * and the no-info case use StreamResolveListener and TrackInfoUiUpdater. The four package-private
 * wrappers let helpers reach inherited steps. The callback calls onTrackInfoRequestFinished,
 * refreshTrackInfo and prepareTrackInfoDialog, in that order, after filling the info fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578887057_7aea096b5d_509c84dd62 extends StationActivity {

	String trackErrorMessage;
	String infoName;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoComment;
	String infoDescription;
	boolean showingTrackInfo;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void onTrackInfoRequestFinished() {
		stopTrackInfoLookup();
	}

	void refreshTrackInfo() {
		applyTrackInfo();
	}

	void prepareTrackInfoDialog() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new StreamResolveListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578887057_7aea096b5d_509c84dd62$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new TrackInfoUiUpdater(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578887057_7aea096b5d_509c84dd62$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Lists infoName first and artist ahead of title, unlike the field order.
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
