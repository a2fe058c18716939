/*
 * Implements the StationActivity hooks with this screen's own $15 to $18 helpers. Eight
 * package-private methods each forward to one inherited method, in pairs that make the same call.
 * For example, dismissPopups and refreshTrackInfoViews both only call refreshControls.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18; ItemResolveListener, InfoLoadListener,
 * ApplyItemRunnable, InfoResetTask, InfoFailureTask and TrackInfoErrorRunnable also compile against
 * it.
 */
public class ShoutcastradioPlayerActivity extends StationActivity {

	String resolveErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackDetails;
	String trackComment;
	String trackUrl;
	String trackGenre;
	String trackDescription;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoDescription;
	boolean trackInfoReady;
	boolean showTrackInfo;
	boolean showingTrackInfo;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * Same call as onTrackResolved: it passes item and track to playResolvedTrack.
	 */
	void handleResolvedTrack(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void cancelTrackInfoRequest() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void dismissPopups() {
		refreshControls();
	}

	/**
	 * Same call as cancelTrackInfoRequest: stopTrackInfoLookup.
	 */
	void stopTrackInfoLoading() {
		stopTrackInfoLookup();
	}

	/**
	 * Stores nothing here; like updateTrackInfo, it only calls applyTrackInfo.
	 */
	void storeTrackInfo() {
		applyTrackInfo();
	}

	void refreshTrackInfoViews() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new ShoutcastradioPlayerActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new ShoutcastradioPlayerActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShoutcastradioPlayerActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new ShoutcastradioPlayerActivity$18(this);
	}

	/**
	 * Uses the track fields in the order title, artist, album, details, comment, url; the info
	 * fields and trackGenre are not read.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackDetails, trackComment, trackUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
