/*
 * Plugs this screen into StationActivity: the create methods return new PlayerActivity$15 to $18
 * helpers, and the two getters report fields of this class. Four package-private instance methods
 * each forward to one inherited method, so classes in this package that hold the activity can make
 * those calls.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18; PlaylistCallbackAdapter, LoadResultListener and
 * ShowLoadedTrackRunnable also compile against it.
 */
public class PlayerActivity extends StationActivity {

	String lastErrorMessage;
	String trackItemName;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackComment;
	String trackItemUrl;
	String trackGenre;
	String trackDetails;
	String trackUrl;
	boolean trackInfoReady;
	boolean trackInfoLoaded;

	void onResolveSuccessful(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * Does nothing but call the inherited stopTrackInfoLookup.
	 */
	void dismissTrackInfoProgressIndicator() {
		stopTrackInfoLookup();
	}

	/**
	 * Only calls the inherited applyTrackInfo; no view is touched in this class.
	 */
	void hideProgressView() {
		applyTrackInfo();
	}

	void setTrackInfoSimplified() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new PlayerActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new PlayerActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new PlayerActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new PlayerActivity$18(this);
	}

	/**
	 * Six entries: item name, artist, title, album, comment, item url; trackGenre, trackDetails
	 * and trackUrl are not among them.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackItemName, trackArtist, trackTitle, trackAlbum, trackComment, trackItemUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
