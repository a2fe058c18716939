package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578876528_e09cbb6145_1852cb21ec extends StationActivity {

	String errorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackUrl;
	boolean trackInfoShown;

	static void access$3100(Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(Shoutcastradio_1578876528_e09cbb6145_1852cb21ec activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
