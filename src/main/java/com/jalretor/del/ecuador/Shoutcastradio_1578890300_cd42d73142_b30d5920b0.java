/*
 * Wires this screen into StationActivity through four helper factories and two getters. It adds
 * package-private wrappers so same-package helpers can start playback, apply or stop track info,
 * and refresh controls through this screen.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578890300_cd42d73142_b30d5920b0 extends StationActivity {

	String lastErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean showingTrackInfo;

	/**
	 * Adds no logic of its own; it forwards both arguments unchanged to playResolvedTrack.
	 */
	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void cancelTrackInfoRequest() {
		stopTrackInfoLookup();
	}

	void refreshViews() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578890300_cd42d73142_b30d5920b0$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578890300_cd42d73142_b30d5920b0$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578890300_cd42d73142_b30d5920b0$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578890300_cd42d73142_b30d5920b0$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Fixed order: title, artist, album, genre, comment, description; unset fields appear as
		// null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		// Returns whatever lastErrorMessage holds, which is null until something assigns it.
		return lastErrorMessage;
	}
}
