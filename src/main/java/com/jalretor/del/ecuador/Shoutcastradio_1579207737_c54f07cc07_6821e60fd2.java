/*
 * Supplies StationActivity with a new helper per factory call, each bound to this activity and,
 * for three of them, the item, and exposes six info strings and a resolve error. Four
 * package-private methods each forward to one inherited method, as their bodies rather than their
 * names show.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579207737_c54f07cc07_6821e60fd2 extends StationActivity {

	String resolveError;
	String itemTitle;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackComment;
	String itemDescription;
	boolean itemInfoAvailable;

	/**
	 * Plays rather than shows: the only step is playResolvedTrack(item, track).
	 */
	void showItemInfo(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * Only calls stopTrackInfoLookup.
	 */
	void refreshMetadata() {
		stopTrackInfoLookup();
	}

	void refreshTrackInfo() {
		applyTrackInfo();
	}

	void refreshCueInfo() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579207737_c54f07cc07_6821e60fd2$18(this);
	}

	/**
	 * Item title and description frame artist, title, album and comment.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackComment, itemDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}
