/*
 * Implements the StationActivity hooks with this screen's $15 to $18 helpers. It adds two sets of
 * forwarders, static ones taking the activity as an argument and instance ones, and both sets
 * reach the same four inherited methods. For example, handleResolvedTrack and setAudioItem each
 * just call playResolvedTrack.
 */
package com.jalretor.del.ecuador;

/**
 * The station screen with its own helpers $15 to $18; TrackCallbackListener and TrackResetRunnable
 * also compile against it.
 */
public class RadioPlayerActivity extends StationActivity {

	String trackErrorMessage;
	String errorMessage;
	String trackInfoStation;
	String trackInfoArtist;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoComment;
	String trackInfoUrl;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean trackInfoShown;
	boolean trackInfoLoaded;

	static void handleResolvedTrack(RadioPlayerActivity activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void clearTrackInfo(RadioPlayerActivity activity) {
		activity.stopTrackInfoLookup();
	}

	static void refreshTrackView(RadioPlayerActivity activity) {
		activity.applyTrackInfo();
	}

	/**
	 * Only calls the inherited refreshControls on the given activity.
	 */
	static void stopPlayback(RadioPlayerActivity activity) {
		activity.refreshControls();
	}

	void setAudioItem(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * Only calls the inherited stopTrackInfoLookup.
	 */
	void refreshPlayer() {
		stopTrackInfoLookup();
	}

	/**
	 * Same call as the static stopPlayback: refreshControls and nothing more.
	 */
	void prepareTrackInfoDialog() {
		refreshControls();
	}

	void updateTrackLabel() {
		applyTrackInfo();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new RadioPlayerActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new RadioPlayerActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new RadioPlayerActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new RadioPlayerActivity$18(this);
	}

	/**
	 * Six entries from the trackInfo fields: station, artist, title, album, comment, url.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackInfoStation, trackInfoArtist, trackInfoTitle, trackInfoAlbum, trackInfoComment, trackInfoUrl};
	}

	/**
	 * Reports trackErrorMessage, not errorMessage.
	 */
	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
