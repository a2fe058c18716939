/*
 * Fills the StationActivity hooks with RadioActivity's own $15 to $18 helpers, each made with this
 * activity and, except the error runnable, the item. Four package-private methods each forward to
 * one inherited method. The track-info getter reads the info fields, not the track fields.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18; TrackInfoResultListener and
 * ShowTrackInfoCallback also compile against it.
 */
public class RadioActivity extends StationActivity {

	String resolveErrorMessage;
	String trackInfoError;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean infoReady;
	boolean trackInfoReady;

	/**
	 * Despite its name, it fetches nothing: it passes item and track straight to the inherited
	 * playResolvedTrack.
	 */
	void getTrackInfo(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void stopTrackInfoRequest() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	/**
	 * Only calls the inherited refreshControls, with no condition checked here.
	 */
	void invalidateMenuConditionally() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new RadioActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new RadioActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new RadioActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new RadioActivity$18(this);
	}

	/**
	 * Order: title, artist, album, genre, comment, description, all from the info fields.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	/**
	 * Reports resolveErrorMessage; trackInfoError is not what this returns.
	 */
	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
