/*
 * Hooks one station into StationActivity: the factories hand out new helpers tied to this
 * activity, and the getters report the stored error text and six info strings.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579216537_f4525a476f_b126430d16 extends StationActivity {

	/**
	 * These fields have no initialiser, so they are null (false for showingTrackInfo) until code
	 * elsewhere in the package writes them.
	 */
	String lastErrorMessage;
	String infoName;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579216537_f4525a476f_b126430d16$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579216537_f4525a476f_b126430d16$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579216537_f4525a476f_b126430d16$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579216537_f4525a476f_b126430d16$18(this);
	}

	/**
	 * infoName leads and infoArtist comes before infoTitle, so the slot order differs from the
	 * declaration order.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
