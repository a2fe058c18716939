/*
 * Supplies StationActivity with this station's four helpers, each constructed fresh with this
 * activity, and with getters that read package-private fields at call time. Four package-private
 * wrappers forward to inherited methods with no added logic: resolvedTrackReceived to
 * playResolvedTrack, displayResolvedSource to stopTrackInfoLookup, updateStatus to applyTrackInfo,
 * and startUpdatingTrackTimeIfVisible to refreshControls. Go by these targets, not the wrapper
 * names, when changing callers.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers:
 * Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_ResolvedTrackListener,
 * Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_TrackInfoListener,
 * Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_ShowTrackInfoRunnable,
 * Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_TrackInfoFailedRunnable.
 */
public class Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a extends StationActivity {

	String resolveErrorMessage;
	String itemTitle;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackDetails;
	String itemDescription;
	boolean trackInfoShown;

	void resolvedTrackReceived(AudioItem item, ResolvedTrack track) {
		playResolvedTrack(item, track);
	}

	void displayResolvedSource(AudioItem item) {
		stopTrackInfoLookup();
	}

	void updateStatus() {
		applyTrackInfo();
	}

	void startUpdatingTrackTimeIfVisible() {
		refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_ResolvedTrackListener(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_TrackInfoListener(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_ShowTrackInfoRunnable(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579212802_1d4192fbc2_41eb2fa32a_TrackInfoFailedRunnable(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// A fresh array in declaration order, from itemTitle through itemDescription; null where a
		// field is unset.
		return new String[] {itemTitle, trackArtist, trackTitle, trackAlbum, trackDetails, itemDescription};
	}

	@Override
	protected String getResolveError() {
		// Returns resolveErrorMessage as stored; it is null until assigned.
		return resolveErrorMessage;
	}
}
