/*
 * Station screen whose four forwarders call inherited methods under different names.
 * handleResolvedTrack plays the track, stopProgressUpdates stops the track info lookup,
 * updateServiceDetails applies track info, and startProgressUpdates refreshes controls. Factory
 * overrides create a new helper per call.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578889738_b38215436e_ca93d7341b extends StationActivity {

	String lastErrorMessage;
	String itemTitle;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackNotes;
	String itemDescription;
	boolean trackInfoAvailable;

	void handleResolvedTrack(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void stopProgressUpdates() {
		stopTrackInfoLookup();
	}

	void updateServiceDetails() {
		applyTrackInfo();
	}

	/**
	 * Only refreshControls runs here, once per call.
	 */
	void startProgressUpdates() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578889738_b38215436e_ca93d7341b$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578889738_b38215436e_ca93d7341b$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578889738_b38215436e_ca93d7341b$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578889738_b38215436e_ca93d7341b$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The item title comes first, then artist before track title, and the item description
		// closes the six lines.
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackNotes, itemDescription};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
