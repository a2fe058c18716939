/*
 * Hooks a StationActivity screen up to helper objects created per call with this instance. It
 * returns its stored strings through the two getters the base class asks for.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578875532_3f29204fdb_d20557c0a4 extends StationActivity {

	/**
	 * Despite its name, this is the value getResolveError returns.
	 */
	String unresolvedTrackId;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoSong;
	String trackInfoAlbum;
	String trackInfoExtra;
	String trackInfoDescription;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578875532_3f29204fdb_d20557c0a4$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// trackInfoTitle leads, and trackInfoSong sits in slot 2 after the artist; any slot is
		// null where its field is unset.
		return new String[] {trackInfoTitle, trackInfoArtist, trackInfoSong, trackInfoAlbum, trackInfoExtra, trackInfoDescription};
	}

	@Override
	protected String getResolveError() {
		return unresolvedTrackId;
	}
}
