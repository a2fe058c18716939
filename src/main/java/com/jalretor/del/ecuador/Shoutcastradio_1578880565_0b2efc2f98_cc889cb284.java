package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 extends StationActivity {

	String resolveErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean showingTrackDialog;

	static void access$3100(Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(Shoutcastradio_1578880565_0b2efc2f98_cc889cb284 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578880565_0b2efc2f98_cc889cb284$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
