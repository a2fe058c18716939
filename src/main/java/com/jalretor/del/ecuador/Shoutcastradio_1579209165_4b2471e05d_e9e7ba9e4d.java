/*
 * Hands StationActivity four freshly built helpers, $15 to $18, each holding this activity. The
 * getters read the package-private fields at call time: six info strings and one error message.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d extends StationActivity {

	String trackErrorMessage;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	boolean trackInfoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579209165_4b2471e05d_e9e7ba9e4d$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Keeps declaration order, with infoItemTitle first and infoItemDescription last. A new
		// array is built on every call, with nulls for unset fields.
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
