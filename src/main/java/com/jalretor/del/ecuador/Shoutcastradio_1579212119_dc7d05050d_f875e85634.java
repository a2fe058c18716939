/*
 * Gives StationActivity this station's helpers, new $15 to $18 instances each holding this
 * activity, and exposes the package-private fields through two getters evaluated at call time.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579212119_dc7d05050d_f875e85634 extends StationActivity {

	String lastErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoDetails;
	String infoComment;
	String infoDescription;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579212119_dc7d05050d_f875e85634$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579212119_dc7d05050d_f875e85634$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579212119_dc7d05050d_f875e85634$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579212119_dc7d05050d_f875e85634$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The order is infoTitle, infoArtist, infoAlbum, infoDetails, infoComment,
		// infoDescription, as declared. A new array is built per call, and unset fields are null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoDetails, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
