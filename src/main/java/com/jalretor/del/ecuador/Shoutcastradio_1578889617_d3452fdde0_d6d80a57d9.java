package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 extends StationActivity {

	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean showTrackInfo;

	static void access$3100(Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578889617_d3452fdde0_d6d80a57d9$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
