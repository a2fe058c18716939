package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 extends StationActivity {

	String errorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackNumber;
	String trackDescription;
	String trackUrl;
	boolean trackInfoReady;

	static void access$3100(Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5200(Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5000(Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity) {
		activity.applyTrackInfo();
	}

	static void access$5400(Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579218838_ccaca3c0a0_e34b9a1e01$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackNumber, trackDescription, trackUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
