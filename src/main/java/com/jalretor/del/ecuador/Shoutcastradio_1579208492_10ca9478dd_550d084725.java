/*
 * Provides this station's helpers and shared fields to StationActivity. The factories return new
 * $15 to $18 objects bound to this activity, and the getters read the package-private fields at
 * call time. Four wrappers forward to inherited methods without adding logic; for example,
 * cancelTrackInfoRequest just calls stopTrackInfoLookup.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579208492_10ca9478dd_550d084725 extends StationActivity {

	String lastTrackError;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean trackInfoAvailable;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void cancelTrackInfoRequest() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void prepareTrackInfoDialog() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579208492_10ca9478dd_550d084725$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579208492_10ca9478dd_550d084725$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579208492_10ca9478dd_550d084725$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579208492_10ca9478dd_550d084725$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// A fresh six-entry array in declaration order, from trackTitle through trackDescription;
		// unset entries are null.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		// Null until something in the package assigns lastTrackError.
		return lastTrackError;
	}
}
