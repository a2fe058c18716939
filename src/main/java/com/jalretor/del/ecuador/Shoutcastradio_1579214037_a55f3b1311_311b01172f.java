/*
 * Adapts StationActivity for one station. The four factory overrides give the base class new
 * helper objects bound to this activity, and to the audio item where one is passed. Four
 * package-private wrappers expose inherited playback and track-info steps under their own names.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579214037_a55f3b1311_311b01172f extends StationActivity {

	/**
	 * Nothing in this class assigns these fields, so all seven strings start as null and the flag
	 * as false until same-package code sets them.
	 */
	String trackErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoSummary;
	String infoStreamTitle;
	String infoUrl;
	boolean trackInfoShown;

	void handleResolvedTrack(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void resetTrackInfo() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void applyTrackInfoSettings() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579214037_a55f3b1311_311b01172f$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579214037_a55f3b1311_311b01172f$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579214037_a55f3b1311_311b01172f$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579214037_a55f3b1311_311b01172f$18(this);
	}

	/**
	 * Only six of the seven strings appear here; trackErrorMessage is reported through
	 * getResolveError instead.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoSummary, infoStreamTitle, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
