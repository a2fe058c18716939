/*
 * A station screen that creates new instances of its helpers $15 to $18, binding all but the error
 * runnable to the AudioItem. It returns its six info strings and resolveError to StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0 extends StationActivity {

	String resolveError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoPath;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579148258_3148a6172b_22c0ec5fb0$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slots: title, artist, album, genre, comment, path. A new array is built per call.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}
