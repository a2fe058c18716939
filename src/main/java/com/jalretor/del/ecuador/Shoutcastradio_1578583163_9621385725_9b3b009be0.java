/*
 * Fills the StationActivity hooks with this class's own $15 to $18 helpers, each built with this
 * activity and, for three of them, the item. The two getters report its info fields and
 * lastFailedId.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578583163_9621385725_9b3b009be0 extends StationActivity {

	String lastFailedId;
	String infoTitle;
	String infoSong;
	String infoArtist;
	String infoAlbum;
	String infoExtra;
	String infoDetails;
	boolean trackInfoRequested;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578583163_9621385725_9b3b009be0$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578583163_9621385725_9b3b009be0$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578583163_9621385725_9b3b009be0$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578583163_9621385725_9b3b009be0$18(this);
	}

	/**
	 * Six entries with artist placed before song: title, artist, song, album, extra, details.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoSong, infoAlbum, infoExtra, infoDetails};
	}

	/**
	 * Returns lastFailedId as the resolve error; it is null until some code in this package sets
	 * it.
	 */
	@Override
	protected String getResolveError() {
		return lastFailedId;
	}
}
