/*
 * Fills the StationActivity hooks for this screen: each create method returns a new $15 to $18
 * helper made with this activity (and the item for three of them), and the getters report the
 * trackInfo fields and resolveErrorMessage.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18.
 */
public class ShoutcastradioPlayTrackActivity extends StationActivity {

	String resolveErrorMessage;
	String trackInfoName;
	String trackInfoArtist;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoComment;
	String trackInfoUrl;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new ShoutcastradioPlayTrackActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new ShoutcastradioPlayTrackActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShoutcastradioPlayTrackActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new ShoutcastradioPlayTrackActivity$18(this);
	}

	/**
	 * Six entries: name, artist, title, album, comment, url; a field never set stays null.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackInfoName, trackInfoArtist, trackInfoTitle, trackInfoAlbum, trackInfoComment, trackInfoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
