/*
 * Each factory hook returns a new helper built from this activity and, in three hooks, the item;
 * the two getters return the six info fields and fetchErrorMessage as stored.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578972410_dffc82485d_6cd8d9644f extends StationActivity {

	String fetchErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean showTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578972410_dffc82485d_6cd8d9644f$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Rebuilt on each call in this order; null for any field not yet assigned.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		// Null until fetchErrorMessage is assigned.
		return fetchErrorMessage;
	}
}
