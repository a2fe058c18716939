/*
 * Registers this station's behaviour with StationActivity. The factory overrides return fresh $15
 * to $18 helpers carrying this activity, and the getters expose the package-private track-info and
 * error fields as they are when called.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579208964_bcae165399_0393f15a34 extends StationActivity {

	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean infoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579208964_bcae165399_0393f15a34$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579208964_bcae165399_0393f15a34$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579208964_bcae165399_0393f15a34$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579208964_bcae165399_0393f15a34$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Index order is infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl. A new
		// array is built per call, with null where a field is unset.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
