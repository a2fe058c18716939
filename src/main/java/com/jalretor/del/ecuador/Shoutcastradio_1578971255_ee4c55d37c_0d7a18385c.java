/*
 * Returns a new helper for each factory hook, built with this activity and, for three hooks, the
 * item, and exposes six info fields and message through the getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c extends StationActivity {

	String message;
	String title;
	String artist;
	String album_title;
	String album_artist;
	String description;
	String image_url;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578971255_ee4c55d37c_0d7a18385c$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The six fields go out in this order in a new array per call; unset ones are null.
		return new String[] {title, artist, album_title, album_artist, description, image_url};
	}

	@Override
	protected String getResolveError() {
		// message is the resolve error as stored, null until set.
		return message;
	}
}
