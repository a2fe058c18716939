/*
 * Backs one station screen. Its info callback ($16) clears the loading dialog and copies the
 * item's title and description, plus any TrackInfo artist, title and album, into the fields here.
 * It then applies them, sets infoReady and shows the info dialog.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579219038_fad58089fb_bafbd05f78 extends StationActivity {

	String loadError;
	String infoTitle;
	String infoArtist;
	/**
	 * infoSong holds TrackInfo.title while infoTitle holds the item's title, so both appear in
	 * getTrackInfoLines; infoComment is set to an empty string by $16.
	 */
	String infoSong;
	String infoAlbum;
	String infoComment;
	String infoDescription;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579219038_fad58089fb_bafbd05f78$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579219038_fad58089fb_bafbd05f78$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579219038_fad58089fb_bafbd05f78$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579219038_fad58089fb_bafbd05f78$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoSong, infoAlbum, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return loadError;
	}
}
