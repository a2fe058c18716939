/*
 * A station screen whose six info strings hold station data and the current song. Its factory
 * methods build a new helper $15 to $18 per request. Four wrappers each forward one call to a base
 * method.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2 extends StationActivity {

	String lastFailedUrl;
	String stationName;
	String stationGenre;
	String stationBitrate;
	String stationDescription;
	String currentSong;
	String stationUrl;
	boolean hasStationInfo;

	void setDownloadedTrackInfo(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void update() {
		applyTrackInfo();
	}

	/**
	 * Its only effect is the call to stopTrackInfoLookup.
	 */
	void setIcyInfo() {
		stopTrackInfoLookup();
	}

	/**
	 * Its only effect is the call to refreshControls.
	 */
	void startPlayback() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579146289_dc36e18f0d_7b9fce81b2$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: name, genre, bitrate, description, current song, URL.
		return new String[] {stationName, stationGenre, stationBitrate, stationDescription, currentSong, stationUrl};
	}

	@Override
	protected String getResolveError() {
		return lastFailedUrl;
	}
}
