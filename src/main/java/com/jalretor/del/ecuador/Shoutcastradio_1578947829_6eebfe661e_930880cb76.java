/*
 * Plugs this screen into StationActivity. Each factory override returns a fresh helper tied to
 * this screen, and two getters expose the fields for the info lines and the last error.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578947829_6eebfe661e_930880cb76 extends StationActivity {

	String lastErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578947829_6eebfe661e_930880cb76$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578947829_6eebfe661e_930880cb76$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578947829_6eebfe661e_930880cb76$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578947829_6eebfe661e_930880cb76$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: title, artist, album, genre, comment, description; unset fields come through as
		// null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		// Null until lastErrorMessage is assigned.
		return lastErrorMessage;
	}
}
