/*
 * A station screen that creates its helpers $15 to $18 per request and returns its info strings
 * and trackErrorMessage. One static forwarder and three instance wrappers each pass a single call
 * on to a base method.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8 extends StationActivity {

	String trackErrorMessage;
	String infoItemTitle;
	String infoArtist;
	String infoTrackTitle;
	String infoAlbum;
	String infoComment;
	String infoItemUrl;
	boolean trackInfoReady;

	/**
	 * Static, so the screen comes in as a parameter. A null activity fails with
	 * NullPointerException before playResolvedTrack runs.
	 */
	static void handleTrackResult(Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	void refreshTrackDisplay() {
		applyTrackInfo();
	}

	void resetTrackState() {
		stopTrackInfoLookup();
	}

	/**
	 * Its only effect is the call to refreshControls.
	 */
	void hideTrackDialog() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579059551_ece4adef3b_6f0ad963a8$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: item title, artist, track title, album, comment, item URL.
		return new String[] {infoItemTitle, infoArtist, infoTrackTitle, infoAlbum, infoComment, infoItemUrl};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
