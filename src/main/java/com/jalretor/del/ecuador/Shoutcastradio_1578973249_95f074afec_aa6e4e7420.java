/*
 * Creates new helpers for the four hooks from this activity and, in three cases, the item, and
 * exposes six info strings and resolveErrorMessage through the getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578973249_95f074afec_aa6e4e7420 extends StationActivity {

	String resolveErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoUrl;
	boolean infoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578973249_95f074afec_aa6e4e7420$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578973249_95f074afec_aa6e4e7420$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578973249_95f074afec_aa6e4e7420$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578973249_95f074afec_aa6e4e7420$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Fresh six-element array each call, in this order; null entries mark fields never
		// assigned.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		// Returns resolveErrorMessage as stored, null until something sets it.
		return resolveErrorMessage;
	}
}
