/*
 * A station screen that builds its helpers $15 to $18 per request and returns its info strings and
 * lastErrorMessage to StationActivity. Four wrappers each forward a single call to one base
 * method.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579148167_3570f189c0_c48b96681c extends StationActivity {

	String lastErrorMessage;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean infoReady;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void updateTrackDisplay() {
		applyTrackInfo();
	}

	/**
	 * Its only effect is the call to stopTrackInfoLookup.
	 */
	void clearTrackInfo() {
		stopTrackInfoLookup();
	}

	/**
	 * Its only effect is the call to refreshControls.
	 */
	void resetPlayback() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579148167_3570f189c0_c48b96681c$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579148167_3570f189c0_c48b96681c$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579148167_3570f189c0_c48b96681c$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579148167_3570f189c0_c48b96681c$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: item title, artist, title, album, comment, URL.
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
