/*
 * Binds one station's helpers and stored track details into StationActivity through its
 * overridable factory and getter methods.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8 extends StationActivity {

	/**
	 * errorMessage is what getResolveError returns; the six info strings, in declaration order,
	 * become the track-info lines.
	 */
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoLocation;
	boolean infoDialogShown;

	/**
	 * Each call builds a new listener from this activity and the given item rather than reusing
	 * one.
	 */
	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579215087_1a8e5e421b_ba0b7d8aa8$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
