/*
 * A station screen that builds new instances of its helpers $15 to $18. The first three are bound
 * to the AudioItem. It returns its six dialog strings and lastResolveError to StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579147896_34c4fb5e11_32023220a1 extends StationActivity {

	String lastResolveError;
	String dialogItemTitle;
	String dialogArtist;
	String dialogTitle;
	String dialogAlbum;
	String dialogComment;
	String dialogUrl;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579147896_34c4fb5e11_32023220a1$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579147896_34c4fb5e11_32023220a1$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579147896_34c4fb5e11_32023220a1$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579147896_34c4fb5e11_32023220a1$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: item title, artist, title, album, comment, URL. A fresh array is built on each
		// call.
		return new String[] {dialogItemTitle, dialogArtist, dialogTitle, dialogAlbum, dialogComment, dialogUrl};
	}

	@Override
	protected String getResolveError() {
		return lastResolveError;
	}
}
