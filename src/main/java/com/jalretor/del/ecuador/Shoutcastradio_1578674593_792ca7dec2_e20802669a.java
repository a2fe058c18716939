/*
 * Connects a StationActivity screen to its helpers and adds thin package-level wrappers around
 * inherited methods. The factories build helpers bound to this instance, and the wrappers only
 * forward calls without adding checks or state.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578674593_792ca7dec2_e20802669a extends StationActivity {

	String resolveError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean trackInfoReady;

	/**
	 * Static, so the caller passes the screen explicitly; item and track go to playResolvedTrack
	 * unchanged.
	 */
	static void onTrackResolved(Shoutcastradio_1578674593_792ca7dec2_e20802669a activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	void cancelTrackInfoLookup() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void resetLookupState() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578674593_792ca7dec2_e20802669a$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578674593_792ca7dec2_e20802669a$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578674593_792ca7dec2_e20802669a$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578674593_792ca7dec2_e20802669a$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slot 0 is infoTitle, slot 3 infoGenre and slot 5 infoUrl; fields never assigned appear
		// as null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}
