/*
 * Equips a StationActivity screen with resolve and track-info helpers, each a new object holding
 * this screen, and returns the stored strings on request.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578875612_a82ecc45ce_105347c0f7 extends StationActivity {

	String resolveErrorMessage;
	String trackInfoName;
	String trackInfoArtist;
	String trackInfoSong;
	String trackInfoAlbum;
	String trackInfoComment;
	String trackInfoUrl;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		// Only this screen is passed, with no item, so the error helper is not tied to a
		// particular item.
		return new Shoutcastradio_1578875612_a82ecc45ce_105347c0f7$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slot 0 is trackInfoName and slot 2 trackInfoSong; unset entries are null.
		return new String[] {trackInfoName, trackInfoArtist, trackInfoSong, trackInfoAlbum, trackInfoComment, trackInfoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
