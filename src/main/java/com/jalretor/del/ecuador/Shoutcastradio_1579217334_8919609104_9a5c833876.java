/*
 * Lets StationActivity obtain this station's resolver listener, track-info callback and runnables,
 * and read back its stored error and track details.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579217334_8919609104_9a5c833876 extends StationActivity {

	/**
	 * The strings and showTrackInfo have no initial value, so they read as null and false until
	 * same-package code fills them.
	 */
	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoImageUrl;
	String infoComment;
	String infoDescription;
	boolean showTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579217334_8919609104_9a5c833876$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579217334_8919609104_9a5c833876$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579217334_8919609104_9a5c833876$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579217334_8919609104_9a5c833876$18(this);
	}

	/**
	 * infoImageUrl sits in the fourth slot, between infoAlbum and infoComment.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoImageUrl, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
