/*
 * Provides a StationActivity screen with four helper factories and two getters. Each factory
 * returns a new object bound to this instance, so each call yields a distinct helper.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578879978_ced21a9865_7f247b77a4 extends StationActivity {

	/**
	 * Returned unchanged by getResolveError.
	 */
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578879978_ced21a9865_7f247b77a4$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578879978_ced21a9865_7f247b77a4$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		// Bound to this screen and the item it was created for.
		return new Shoutcastradio_1578879978_ced21a9865_7f247b77a4$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578879978_ced21a9865_7f247b77a4$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The slot order is title, artist, album, genre, comment, URL; unset fields give null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
