package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 extends StationActivity {

	String resolveError;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoGenre;
	String trackInfoComment;
	String trackInfoUrl;
	boolean trackInfoShown;

	static void access$3100(Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578875266_992beac1d2_3a1c7d00c5$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}
