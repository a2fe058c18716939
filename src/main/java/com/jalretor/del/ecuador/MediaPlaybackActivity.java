/*
 * Gives StationActivity this screen's parts: new $15 to $18 helpers, each made with this activity
 * and, for three of them, the item, plus the track-info fields and resolve error that the getters
 * report.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18.
 */
public class MediaPlaybackActivity extends StationActivity {

	String resolveErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUri;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new MediaPlaybackActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new MediaPlaybackActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new MediaPlaybackActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new MediaPlaybackActivity$18(this);
	}

	/**
	 * Always six entries, in the order title, artist, album, genre, comment, uri; a field never
	 * set stays null in its slot.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUri};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
