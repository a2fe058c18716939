/*
 * Hooks this station's helpers into StationActivity and exposes lastErrorMessage and six info
 * strings through the getter overrides.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9 extends StationActivity {

	/**
	 * These are unassigned here, so the strings are null and infoLoaded is false until code in the
	 * package writes them.
	 */
	String lastErrorMessage;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoDescription;
	boolean infoLoaded;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579228605_8ff60b3e6f_422b6b11f9$18(this);
	}

	/**
	 * infoName comes first, then infoArtist ahead of infoTitle; infoLoaded is not checked before
	 * the array is built.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoDescription};
	}

	/**
	 * Null until an error message is stored.
	 */
	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
