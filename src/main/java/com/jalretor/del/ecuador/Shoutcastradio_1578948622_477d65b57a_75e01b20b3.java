/*
 * Binds this screen to StationActivity through three numbered helpers, plus TrackErrorNotifier for
 * failed lookups, and two getters for its fields. Static forwarders take the screen as a parameter
 * and call inherited steps on it.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15, $16, $17, TrackErrorNotifier.
 */
public class Shoutcastradio_1578948622_477d65b57a_75e01b20b3 extends StationActivity {

	String lastResolveError;
	String stationName;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackGenre;
	String stationUrl;
	boolean trackInfoReady;

	/**
	 * Each static forwarder makes one call on the passed screen; a null screen throws
	 * NullPointerException.
	 */
	static void applyResolvedTrack(Shoutcastradio_1578948622_477d65b57a_75e01b20b3 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void refreshTrackViews(Shoutcastradio_1578948622_477d65b57a_75e01b20b3 activity) {
		activity.applyTrackInfo();
	}

	/**
	 * Forwards to stopTrackInfoLookup and does nothing else.
	 */
	static void resetTrackState(Shoutcastradio_1578948622_477d65b57a_75e01b20b3 activity) {
		activity.stopTrackInfoLookup();
	}

	static void prepareTrackDialog(Shoutcastradio_1578948622_477d65b57a_75e01b20b3 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578948622_477d65b57a_75e01b20b3$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578948622_477d65b57a_75e01b20b3$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578948622_477d65b57a_75e01b20b3$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		// Failures use TrackErrorNotifier, built with this screen, instead of a numbered helper.
		return new TrackErrorNotifier(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Station name and station URL bracket the four track fields; artist comes before title.
		return new String[] {stationName, trackArtist, trackTitle, trackAlbum, trackGenre, stationUrl};
	}

	@Override
	protected String getResolveError() {
		return lastResolveError;
	}
}
