/*
 * Binds a StationActivity to its own four helper classes through factory overrides that build a
 * new helper per call. Its seven string fields reach the base class through two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6 extends StationActivity {

	/**
	 * Null until assigned; getResolveError hands it back unchanged.
	 */
	String resolveErrorMessage;
	String infoName;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoExtra;
	String infoDetails;
	boolean infoDialogShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578887192_e4803a67a6_fd7094a9a6$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Builds a fresh six-entry array on each call: name, artist, title, album, extra, details,
		// so artist precedes title here.
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoExtra, infoDetails};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
