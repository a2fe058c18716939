/*
 * A station screen that builds new instances of its helpers $15 to $18 per request. It passes this
 * screen and, for the first three, the AudioItem. It returns its info strings and lastPlaylistUrl
 * to StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579060422_681a962f09_f7e5edbc7a extends StationActivity {

	String lastPlaylistUrl;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean infoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579060422_681a962f09_f7e5edbc7a$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slots: title, artist, album, genre, comment, URL. A fresh array is built per call.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastPlaylistUrl;
	}
}
