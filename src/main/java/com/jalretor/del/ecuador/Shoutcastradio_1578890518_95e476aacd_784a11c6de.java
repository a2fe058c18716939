/*
 * Connects this screen to StationActivity. Four factory overrides return new helpers bound to this
 * screen, two getters expose its fields, and three package-private wrappers let same-package code
 * call inherited steps through this screen.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578890518_95e476aacd_784a11c6de extends StationActivity {

	String resolveMessage;
	String dialogTitle;
	String dialogArtist;
	String dialogAlbum;
	String dialogYear;
	String dialogNotes;
	String dialogDescription;
	boolean trackInfoLoaded;

	/**
	 * Opens no dialog itself; it only forwards to playResolvedTrack.
	 */
	void showTrackInfo(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * Each wrapper forwards to a single inherited method: showCopyright to applyTrackInfo and
	 * removeResolving to stopTrackInfoLookup.
	 */
	void showCopyright() {
		applyTrackInfo();
	}

	void removeResolving() {
		stopTrackInfoLookup();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578890518_95e476aacd_784a11c6de$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578890518_95e476aacd_784a11c6de$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578890518_95e476aacd_784a11c6de$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578890518_95e476aacd_784a11c6de$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: title, artist, album, year, notes, description; unset fields appear as null.
		return new String[] {dialogTitle, dialogArtist, dialogAlbum, dialogYear, dialogNotes, dialogDescription};
	}

	@Override
	protected String getResolveError() {
		// Returns resolveMessage as is, null until assigned.
		return resolveMessage;
	}
}
