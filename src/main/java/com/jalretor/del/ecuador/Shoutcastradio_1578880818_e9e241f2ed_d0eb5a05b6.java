/*
 * Routes StationActivity's resolve and track-info events to helper classes made per call and bound
 * to this activity. Four package-level methods each run one inherited step and nothing else:
 * trackResolved plays a resolved track, unregisterTrackInfoReceiver runs stopTrackInfoLookup,
 * stopTrackInfoService runs applyTrackInfo, and removeProgressDialog runs refreshControls. Seven
 * string fields feed the two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578880818_e9e241f2ed_d0eb5a05b6 extends StationActivity {

	String trackErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean infoAvailable;

	/**
	 * Passes both arguments straight to playResolvedTrack, unchanged and unchecked.
	 */
	void trackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void unregisterTrackInfoReceiver() {
		stopTrackInfoLookup();
	}

	void stopTrackInfoService() {
		applyTrackInfo();
	}

	void removeProgressDialog() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new TrackResolverListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoResultCallback(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShowTrackInfoRunnable(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new TrackInfoFailedRunnable(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The last slot carries infoUrl. The array is rebuilt on each call, so unset fields come
		// back as null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
