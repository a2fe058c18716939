/*
 * Adapts StationActivity to this station by handing it a fresh helper object for each request and
 * by exposing its own fields as six info lines and a resolve error. The four package-private
 * methods each forward to one inherited method and do nothing else, which gives helpers named
 * entry points into the activity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579149046_9fec9a9413_206e164244 extends StationActivity {

	String errorMessage;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoDetails;
	String infoImageUrl;
	boolean infoReady;

	void onAudioReady(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void lookupExtrasAndShowInfo() {
		applyTrackInfo();
	}

	void getTrackInfoAndSendAnalytics() {
		stopTrackInfoLookup();
	}

	void downloadLogoImage() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579149046_9fec9a9413_206e164244$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579149046_9fec9a9413_206e164244$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579149046_9fec9a9413_206e164244$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579149046_9fec9a9413_206e164244$18(this);
	}

	/**
	 * The order is fixed: name, artist, title, album, details, then image URL. A field never
	 * assigned comes back as a null entry.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoDetails, infoImageUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
