/*
 * Supplies StationActivity with this station's helpers and exposes resolverMessage plus six info
 * strings through its getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3 extends StationActivity {

	/**
	 * These are unset in this class: the strings read as null and infoUpdated as false until
	 * same-package code changes them.
	 */
	String resolverMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoLength;
	boolean infoUpdated;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579219022_a38e0447b3_52cb9f8ac3$18(this);
	}

	/**
	 * infoLength fills the last slot, and infoUpdated plays no part in building the array.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLength};
	}

	/**
	 * Yields null if resolverMessage was never stored.
	 */
	@Override
	protected String getResolveError() {
		return resolverMessage;
	}
}
