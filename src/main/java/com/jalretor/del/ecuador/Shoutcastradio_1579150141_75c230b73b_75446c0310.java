package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579150141_75c230b73b_75446c0310 extends StationActivity {

	String errorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackFolder;
	String trackDescription;
	boolean trackInfoReady;

	static void access$3100(Shoutcastradio_1579150141_75c230b73b_75446c0310 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5200(Shoutcastradio_1579150141_75c230b73b_75446c0310 activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5000(Shoutcastradio_1579150141_75c230b73b_75446c0310 activity) {
		activity.applyTrackInfo();
	}

	static void access$5400(Shoutcastradio_1579150141_75c230b73b_75446c0310 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579150141_75c230b73b_75446c0310$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579150141_75c230b73b_75446c0310$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579150141_75c230b73b_75446c0310$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579150141_75c230b73b_75446c0310$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackFolder, trackDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
