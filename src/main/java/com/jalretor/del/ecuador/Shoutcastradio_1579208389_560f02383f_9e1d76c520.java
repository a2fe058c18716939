/*
 * Connects this station to StationActivity through four factory overrides, each returning a new
 * $15 to $18 helper that keeps a reference to this activity. The getters report the
 * package-private fields as they stand at call time.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579208389_560f02383f_9e1d76c520 extends StationActivity {

	String resolverMessage;
	String infoTitle;
	String infoArtist;
	String infoSong;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579208389_560f02383f_9e1d76c520$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579208389_560f02383f_9e1d76c520$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579208389_560f02383f_9e1d76c520$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579208389_560f02383f_9e1d76c520$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Index 0 is infoTitle and index 5 is infoUrl. A fresh array is built each time, with null
		// for any field never set.
		return new String[] {infoTitle, infoArtist, infoSong, infoAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolverMessage;
	}
}
