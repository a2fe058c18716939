package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 extends StationActivity {

	String resolveError;
	String infoItemTitle;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoItemUrl;
	boolean showingTrackInfo;

	static void access$3100(Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578975776_c44e54b284_8cfd8fc6e7$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoItemTitle, infoArtist, infoTitle, infoAlbum, infoComment, infoItemUrl};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}
