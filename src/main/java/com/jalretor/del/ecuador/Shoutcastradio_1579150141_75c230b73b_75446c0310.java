/*
 * Hooks this station into StationActivity: each factory call yields a new $15, $16, $17 or $18
 * object holding this activity, plus the item where one is passed. The getters only read fields
 * that nothing in this class writes, so they return null until something assigns them.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579150141_75c230b73b_75446c0310 extends StationActivity {

	String errorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackFolder;
	String trackDescription;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579150141_75c230b73b_75446c0310$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579150141_75c230b73b_75446c0310$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579150141_75c230b73b_75446c0310$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579150141_75c230b73b_75446c0310$18(this);
	}

	/**
	 * Genre comes fourth and folder fifth, and the array is rebuilt on each call.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackFolder, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
