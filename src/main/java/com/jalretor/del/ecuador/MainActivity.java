/*
 * Supplies the hooks StationActivity asks of a station screen. Each create method builds a new
 * helper of this screen's own kind ($15 to $18), passing this activity and, where one is given,
 * the item. The two getters hand back fields of this class.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18.
 */
public class MainActivity extends StationActivity {

	String resolveErrorMessage;
	String infoName;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new MainActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new MainActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new MainActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new MainActivity$18(this);
	}

	/**
	 * Builds a fresh six-entry array on each call, in the order name, artist, title, album,
	 * comment, url; any field never set sits as null in its slot.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
