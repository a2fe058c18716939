/*
 * Hooks this station into StationActivity through helper factories and getters that read its
 * plainly named fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5 extends StationActivity {

	/**
	 * These are left at their defaults here, null strings and resolved false, until other package
	 * code sets them.
	 */
	String errorMessage;
	String url;
	String title;
	String artist;
	String album;
	String extra;
	String description;
	boolean resolved;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579218710_932ce1cd7d_7522fde2b5$18(this);
	}

	/**
	 * artist comes before title, and url, though declared second, fills the last of the six slots.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {artist, title, album, extra, description, url};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
