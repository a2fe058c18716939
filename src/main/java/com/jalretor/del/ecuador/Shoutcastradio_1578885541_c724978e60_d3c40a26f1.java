/*
 * Connects StationActivity's resolve and track-info events to helpers built per call around this
 * activity and the given item. Four package-level methods each run one inherited step and nothing
 * else: updateTrackInfo plays the resolved track, dismissTrackDialog stops the lookup,
 * formatTrackInfo applies info, and updateUI refreshes controls.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578885541_c724978e60_d3c40a26f1 extends StationActivity {

	String errorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackLocation;
	boolean trackInfoReady;

	/**
	 * Whatever the name suggests, this only passes item and track to playResolvedTrack.
	 */
	void updateTrackInfo(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void dismissTrackDialog() {
		stopTrackInfoLookup();
	}

	void formatTrackInfo() {
		applyTrackInfo();
	}

	void updateUI() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578885541_c724978e60_d3c40a26f1$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578885541_c724978e60_d3c40a26f1$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578885541_c724978e60_d3c40a26f1$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578885541_c724978e60_d3c40a26f1$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The sixth slot holds trackLocation. A new array is made per call, with null for unset
		// fields.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackLocation};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
