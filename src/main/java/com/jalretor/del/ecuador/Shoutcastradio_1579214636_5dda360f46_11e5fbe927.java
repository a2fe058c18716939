package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579214636_5dda360f46_11e5fbe927 extends StationActivity {

	String lastErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoUrl;
	boolean infoAvailable;

	static void access$3100(Shoutcastradio_1579214636_5dda360f46_11e5fbe927 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5200(Shoutcastradio_1579214636_5dda360f46_11e5fbe927 activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5000(Shoutcastradio_1579214636_5dda360f46_11e5fbe927 activity) {
		activity.applyTrackInfo();
	}

	static void access$5400(Shoutcastradio_1579214636_5dda360f46_11e5fbe927 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579214636_5dda360f46_11e5fbe927$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579214636_5dda360f46_11e5fbe927$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579214636_5dda360f46_11e5fbe927$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579214636_5dda360f46_11e5fbe927$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastErrorMessage;
	}
}
