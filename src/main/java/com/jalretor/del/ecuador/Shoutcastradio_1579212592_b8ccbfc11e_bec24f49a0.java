/*
 * Registers this station with StationActivity. The factory overrides build new $15 to $18 helpers
 * around this activity, and the getters read the package-private song fields and resolve message
 * at the moment they are called.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0 extends StationActivity {

	String resolveErrorMessage;
	String songTitle;
	String songArtist;
	String songAlbum;
	String songGenre;
	String songComment;
	String songUrl;
	boolean songDetailsShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579212592_b8ccbfc11e_bec24f49a0$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// songTitle first and songUrl last, in declaration order. A fresh array is built per call,
		// with null for unset fields.
		return new String[] {songTitle, songArtist, songAlbum, songGenre, songComment, songUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
