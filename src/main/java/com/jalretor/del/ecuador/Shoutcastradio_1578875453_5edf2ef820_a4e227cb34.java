/*
 * Gives a StationActivity screen its per-item helpers, and exposes stored track details and the
 * last fetch error through overridden getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578875453_5edf2ef820_a4e227cb34 extends StationActivity {

	/**
	 * Serves as the resolve error for the base class and stays null until assigned.
	 */
	String fetchError;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoExtra;
	String infoUrl;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578875453_5edf2ef820_a4e227cb34$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The order here is name, artist, title, album, extra, URL, and each call returns a new
		// array.
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoExtra, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return fetchError;
	}
}
