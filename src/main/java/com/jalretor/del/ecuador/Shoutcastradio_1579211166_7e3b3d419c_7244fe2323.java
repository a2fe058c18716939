/*
 * Provides StationActivity with this station's four helpers, each created fresh and given this
 * activity, and with getters that read the package-private fields below without copying the
 * strings.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579211166_7e3b3d419c_7244fe2323 extends StationActivity {

	String trackErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoLocation;
	boolean infoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579211166_7e3b3d419c_7244fe2323$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six entries, infoTitle, infoArtist, infoAlbum, infoYear, infoComment and infoLocation,
		// in declaration order. The array is rebuilt every call, with null for unset fields.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
