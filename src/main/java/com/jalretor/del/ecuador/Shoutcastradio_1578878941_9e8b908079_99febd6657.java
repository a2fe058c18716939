/*
 * Completes a StationActivity screen with four helper factories, each returning a new object bound
 * to this instance, and two getters over its stored strings.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578878941_9e8b908079_99febd6657 extends StationActivity {

	/**
	 * Supplied through getResolveError; null until assigned.
	 */
	String lastErrorMessage;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578878941_9e8b908079_99febd6657$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578878941_9e8b908079_99febd6657$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578878941_9e8b908079_99febd6657$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578878941_9e8b908079_99febd6657$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// infoItemTitle takes slot 0 and infoTitle slot 2, so the two titles stay distinct; unset
		// fields give null.
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
