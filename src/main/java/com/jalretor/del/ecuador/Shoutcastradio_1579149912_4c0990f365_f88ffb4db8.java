/*
 * Plugs this station into StationActivity with four named helper classes, one per factory, each
 * built new on every call around this activity and, for three of them, the item. Two getters hand
 * back the six info fields and the error text, which no method in this class assigns.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $TrackResultListener, $TrackInfoCallback, $EmptyTrackInfoRunnable, $TrackInfoFailureRunnable.
 */
public class Shoutcastradio_1579149912_4c0990f365_f88ffb4db8 extends StationActivity {

	String trackErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoSong;
	String infoAlbum;
	String infoComment;
	String infoLink;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$TrackResultListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$TrackInfoCallback(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$EmptyTrackInfoRunnable(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579149912_4c0990f365_f88ffb4db8$TrackInfoFailureRunnable(this);
	}

	/**
	 * The order is title, artist, song, album, comment, link, in a fresh array on each call.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoSong, infoAlbum, infoComment, infoLink};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
