/*
 * Provides StationActivity with this station's four helpers and exposes resolverMessage and six
 * info strings through the getter overrides.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579218086_9848c305cd_3b45a66833 extends StationActivity {

	/**
	 * These fields keep their default values, null for the strings and false for trackInfoReady,
	 * until code in the package writes them.
	 */
	String resolverMessage;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoDescription;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579218086_9848c305cd_3b45a66833$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579218086_9848c305cd_3b45a66833$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579218086_9848c305cd_3b45a66833$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579218086_9848c305cd_3b45a66833$18(this);
	}

	/**
	 * The array has six slots starting with infoName; resolverMessage and trackInfoReady are not
	 * included.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoDescription};
	}

	/**
	 * Returns null when no message has been stored.
	 */
	@Override
	protected String getResolveError() {
		return resolverMessage;
	}
}
