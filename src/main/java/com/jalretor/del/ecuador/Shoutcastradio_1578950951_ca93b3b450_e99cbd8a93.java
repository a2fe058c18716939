/*
 * Builds a new helper for each of StationActivity's four hooks, handing it this activity and, in
 * three cases, the item, and exposes six track fields plus a status message through two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93 extends StationActivity {

	String clientStatusMessage;
	String trackUrl;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackCoverUrl;
	String trackDuration;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578950951_ca93b3b450_e99cbd8a93$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six entries, rebuilt per call, in this order; unassigned fields show up as null.
		return new String[] {trackUrl, trackArtist, trackTitle, trackAlbum, trackCoverUrl, trackDuration};
	}

	@Override
	protected String getResolveError() {
		// clientStatusMessage is what callers receive as the resolve error, null until set.
		return clientStatusMessage;
	}
}
