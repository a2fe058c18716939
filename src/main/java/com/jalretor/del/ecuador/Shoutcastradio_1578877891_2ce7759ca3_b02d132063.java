/*
 * Supplies a StationActivity screen with freshly built helpers for resolving and track info, and
 * exposes its stored strings through two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578877891_2ce7759ca3_b02d132063 extends StationActivity {

	/**
	 * Returned unchanged by getResolveError.
	 */
	String resolveError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean infoDialogShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578877891_2ce7759ca3_b02d132063$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578877891_2ce7759ca3_b02d132063$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578877891_2ce7759ca3_b02d132063$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578877891_2ce7759ca3_b02d132063$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: title, artist, album, genre, comment, URL. Each call allocates a new array, so
		// writing its slots never changes the fields.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}
