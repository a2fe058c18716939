/*
 * Station screen that forwards three package-private calls to inherited steps. It gives the base
 * class four helper objects plus getters over seven string fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a extends StationActivity {

	String lastErrorMessage;
	String selectedTitle;
	String selectedArtist;
	String selectedAlbum;
	String selectedGenre;
	String selectedComment;
	String selectedUrl;
	boolean showingTrackInfo;

	/**
	 * Forwards the item and the resolved track unchanged to playResolvedTrack.
	 */
	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void clearTrackInfo() {
		stopTrackInfoLookup();
	}

	/**
	 * Runs refreshControls; no forwarder in this class calls applyTrackInfo.
	 */
	void refreshDisplay() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578889294_d23335a4f7_0d8ad8cc8a$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six lines in declared field order, from selectedTitle to selectedUrl, in a new array on
		// each call.
		return new String[] {selectedTitle, selectedArtist, selectedAlbum, selectedGenre, selectedComment, selectedUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
