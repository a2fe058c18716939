/*
 * Supplies StationActivity with a resolve listener, a track-info callback and two runnables, each
 * created fresh on every call and bound to this activity (and to the given item where one is
 * passed). The six track-info strings and the resolve-error string sit in package-private fields,
 * so any class in this package can assign them.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 extends StationActivity {

	String resolveErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean showingTrackDialog;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Builds a new array on each call from the fields as they are at that moment, so a field
		// never assigned shows up as null, and the literal fixes which value lands at each index.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
