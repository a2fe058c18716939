/*
 * Implements the StationActivity hooks with ShoutcastradioActivity's own $15 to $18 helpers. The
 * getters read the info fields and lastResolveError. Four static forwarders take the activity as
 * an argument and four instance forwarders act on this one, and each pair reaches the same
 * inherited method. The other string and flag fields are package-private, so classes in this
 * package can reach them.
 */
package com.jalretor.del.ecuador;

/**
 * The launcher: the station screen with its own helpers $15 to $18; its other helpers (ItemResultListener,
 * ResolveCallback, TrackInfoCallbackAdapter, TrackResolveListener, TrackInfoDialogListener, TrackInfoLoadListener,
 * NoTrackInfoRunnable, ShowTrackDialogRunnable, TrackInfoRefreshRunnable, TrackFailureToastRunnable) also compile
 * against it.
 */
public class ShoutcastradioActivity extends StationActivity {

	String lastResolveError;
	String infoTitle;
	String infoTrackTitle;
	String infoTrackArtist;
	String infoTrackAlbum;
	String infoComment;
	String infoUrl;
	boolean infoAvailable;
	String trackErrorMessage;
	String resolveErrorMessage;
	String trackInfoError;
	String unresolvedUrl;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoDescription;
	String trackInfoName;
	String trackInfoArtist;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoExtra;
	String trackInfoDetails;
	String dialogStationName;
	String dialogArtist;
	String dialogTrackTitle;
	String dialogAlbum;
	String dialogExtraInfo;
	String dialogStationUrl;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackLocation;
	boolean trackInfoShown;
	boolean trackInfoReady;
	boolean dialogInfoReady;

	/**
	 * Despite its name, it only passes item and track to playResolvedTrack, the same as
	 * onTrackResolved.
	 */
	static void requestTrackInfo(ShoutcastradioActivity activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	/**
	 * Only calls stopTrackInfoLookup, as clearTrackInfo does for the instance itself.
	 */
	static void finishTrackInfoRequest(ShoutcastradioActivity activity) {
		activity.stopTrackInfoLookup();
	}

	static void updateTrackInfo(ShoutcastradioActivity activity) {
		activity.applyTrackInfo();
	}

	/**
	 * Only calls refreshControls, the same call setAttributionInfo makes.
	 */
	static void resetTrackInfoDialog(ShoutcastradioActivity activity) {
		activity.refreshControls();
	}

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void clearTrackInfo() {
		stopTrackInfoLookup();
	}

	void updateTrackInfoInView() {
		applyTrackInfo();
	}

	void setAttributionInfo() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new ShoutcastradioActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new ShoutcastradioActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShoutcastradioActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new ShoutcastradioActivity$18(this);
	}

	/**
	 * Order: title, track artist, track title, track album, comment, url; these are the info
	 * fields, not the dialog or trackInfo ones.
	 */
	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoTrackArtist, infoTrackTitle, infoTrackAlbum, infoComment, infoUrl};
	}

	/**
	 * Reports lastResolveError, not resolveErrorMessage or trackErrorMessage.
	 */
	@Override
	protected String getResolveError() {
		return lastResolveError;
	}
}
