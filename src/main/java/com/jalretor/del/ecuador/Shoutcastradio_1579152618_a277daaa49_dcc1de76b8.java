/*
 * Gives StationActivity per-call helper objects and this station's dialog fields. Four
 * package-private methods are single-call bridges to inherited methods, and each runs only the one
 * call in its body, so read the body before relying on what one does.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579152618_a277daaa49_dcc1de76b8 extends StationActivity {

	String lastErrorMessage;
	String dialogTitle;
	String dialogArtist;
	String dialogAlbum;
	String dialogGenre;
	String dialogComment;
	String dialogDescription;
	boolean showingTrackInfo;

	/**
	 * Forwards item and track to playResolvedTrack unchanged.
	 */
	void playCurrentAudioItem(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void closeTrackCachingProgress() {
		stopTrackInfoLookup();
	}

	/**
	 * Only calls applyTrackInfo, and no title is set here.
	 */
	void setActivityTitle() {
		applyTrackInfo();
	}

	/**
	 * Only calls refreshControls.
	 */
	void removeTrackInfoFromUi() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579152618_a277daaa49_dcc1de76b8$18(this);
	}

	/**
	 * Returns the dialog fields in declaration order in a new array, and null fields stay null.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogDescription};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
