/*
 * Supplies StationActivity with named helper classes for resolving and for track-info results,
 * each created per call around this activity. The error runnable, $18, only dismisses the
 * getting-track-info dialog and shows a long toast. Four package-level methods each run exactly
 * one inherited step: playback of a resolved track, stopping the lookup, applying info, and
 * refreshing controls.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578884165_c2855fb363_3e3aa80aff extends StationActivity {

	String errorMessage;
	String dialogTitle;
	String dialogArtist;
	String dialogAlbum;
	String dialogGenre;
	String dialogComment;
	String dialogUrl;
	/**
	 * No code in this class reads or writes it. Java starts it as false.
	 */
	boolean trackInfoAvailable;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void cancelTrackInfoTimeout() {
		stopTrackInfoLookup();
	}

	void updateTrackInfoFields() {
		applyTrackInfo();
	}

	void refreshNowPlaying() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new PlaylistServiceCallbackA(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoCallbackImpl(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new TrackInfoFallbackTask(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578884165_c2855fb363_3e3aa80aff$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The last slot holds dialogUrl. Each call builds a fresh array, with null for any field
		// never set.
		return new String[] {dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
