/*
 * Supplies StationActivity with a new helper object on each call, for resolving a track and for
 * fetching track info, and reports its own state through two getters. Each factory builds its
 * helper around this activity and, where one is given, the item.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084 extends StationActivity {

	String errorMessage;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoExtra;
	String infoPath;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579149306_1bb0640daa_2f0e0cf084$18(this);
	}

	/**
	 * Builds a new array on each call, so a caller can change it without touching the fields.
	 * infoExtra sits fifth and infoPath last.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoExtra, infoPath};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
