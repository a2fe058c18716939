/*
 * Supplies StationActivity with per-call helper objects and with its six info fields and error
 * text. Four static methods take the activity as an argument and each calls one inherited method
 * on it, so a caller holding only a reference can trigger those steps.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc extends StationActivity {

	String trackError;
	String trackTitle;
	String artist;
	String album;
	String genre;
	String lyrics;
	String imageUrl;
	boolean trackInfoReady;

	/**
	 * Only calls playResolvedTrack on the given activity. A null activity throws
	 * NullPointerException.
	 */
	static void applyResolvedTrack(Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void clearTrackInfo(Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity) {
		activity.stopTrackInfoLookup();
	}

	static void updateTrackViews(Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity) {
		activity.applyTrackInfo();
	}

	/**
	 * Only calls refreshControls on the given activity.
	 */
	static void resetTrackDisplay(Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579151084_1d1c26f7af_2e1af447dc$18(this);
	}

	/**
	 * The order is title, artist, album, genre, lyrics, image URL, in a new array on each call.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, artist, album, genre, lyrics, imageUrl};
	}

	@Override
	protected String getResolveError() {
		return trackError;
	}
}
