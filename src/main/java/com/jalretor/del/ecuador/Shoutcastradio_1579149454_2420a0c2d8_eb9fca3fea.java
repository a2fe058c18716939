/*
 * Connects StationActivity to four helper objects, each made afresh per call, and exposes the
 * track fields and an error message through two overrides. Its four package-private methods are
 * one-line bridges, each calling a single inherited method, so helpers can reach those steps
 * through these names.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea extends StationActivity {

	String trackErrorMessage;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	boolean trackInfoReady;

	/**
	 * Only passes item and track on to playResolvedTrack.
	 */
	void startTrackFetch(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void updateNotification() {
		applyTrackInfo();
	}

	void cancelTrackFetchTimeout() {
		stopTrackInfoLookup();
	}

	void setButtonStates() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579149454_2420a0c2d8_eb9fca3fea$18(this);
	}

	/**
	 * Entries follow declaration order after trackErrorMessage, and any unset field gives a null
	 * entry.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
