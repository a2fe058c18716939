/*
 * Station screen whose four package-private methods forward to inherited steps under different
 * names. reset stops the track info lookup, setCurrentPlaylist applies track info, updateUI
 * refreshes controls, and onTrackResolved plays the resolved track. Factories build a new helper
 * per call.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b extends StationActivity {

	String resolveErrorMessage;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoGenre;
	String trackInfoComment;
	String trackInfoUrl;
	boolean trackInfoReady;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * Only stopTrackInfoLookup runs; no field of this class is cleared here.
	 */
	void reset() {
		stopTrackInfoLookup();
	}

	void setCurrentPlaylist() {
		applyTrackInfo();
	}

	void updateUI() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578889386_afef7cfcb0_be6b60af3b$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Same order as the field declarations; null fields give null entries.
		return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl};
	}

	@Override
	protected String getResolveError() {
		// Null until something assigns resolveErrorMessage.
		return resolveErrorMessage;
	}
}
