/*
 * Connects this station to StationActivity. Four factories make a new helper per call bound to
 * this activity, and two getters read its info fields and last error. The four package-private
 * methods each make one inherited call and nothing more, and that single call is all a helper
 * reaching them gets.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9 extends StationActivity {

	String lastErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean hasTrackInfo;

	/**
	 * Sends no request; it only hands item and track to playResolvedTrack.
	 */
	void sendRetrieveTrackInfoRequest(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void restoreActivityAfterTrackInfoRequest() {
		stopTrackInfoLookup();
	}

	void sendSongInfoToNotificationBar() {
		applyTrackInfo();
	}

	/**
	 * Stores nothing; it only calls refreshControls.
	 */
	void cacheTrackInfo() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579152688_6e00e0ec66_7b20c6bfe9$18(this);
	}

	/**
	 * Returns the fields in declaration order, in a fresh array on each call.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
