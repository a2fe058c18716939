/*
 * Adapts StationActivity to one station using four named helper classes, each created anew on
 * every factory call. Four package-private wrappers forward to the inherited playback,
 * lookup-stopping, info-applying and control-refresh methods.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers:
 * Shoutcastradio_1579228317_7d94444b42_486a17fc28_ResolverListener,
 * Shoutcastradio_1579228317_7d94444b42_486a17fc28_TrackInfoListener,
 * Shoutcastradio_1579228317_7d94444b42_486a17fc28_ShowTrackInfo,
 * Shoutcastradio_1579228317_7d94444b42_486a17fc28_ShowTrackInfoError.
 */
public class Shoutcastradio_1579228317_7d94444b42_486a17fc28 extends StationActivity {

	/**
	 * resolveErrorMessage feeds getResolveError; the strings stay null and trackInfoRequested
	 * false until same-package code sets them.
	 */
	String resolveErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoDescription;
	String infoComment;
	String infoUrl;
	boolean trackInfoRequested;

	void onTrackResolved(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	/**
	 * Only stops the lookup through stopTrackInfoLookup; it neither reads nor writes any field.
	 */
	void onTrackInfoLoaded() {
		stopTrackInfoLookup();
	}

	void updateTrackInfo() {
		applyTrackInfo();
	}

	void prepareTrackInfoDialog() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579228317_7d94444b42_486a17fc28_ResolverListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579228317_7d94444b42_486a17fc28_TrackInfoListener(this, item);
	}

	/**
	 * The no-track-info case gets a ShowTrackInfo helper bound to this activity and the given
	 * item.
	 */
	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579228317_7d94444b42_486a17fc28_ShowTrackInfo(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579228317_7d94444b42_486a17fc28_ShowTrackInfoError(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoDescription, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
