/*
 * Supplies StationActivity with new helpers bound to this screen for each track event. Two getters
 * expose the screen's info fields and resolve message.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578891494_80644a1d2c_8bd4501cad extends StationActivity {

	String resolveMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578891494_80644a1d2c_8bd4501cad$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Fixed order from infoTitle to infoUrl, in a new array on each call; unset entries are
		// null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		// Null until resolveMessage is assigned.
		return resolveMessage;
	}
}
