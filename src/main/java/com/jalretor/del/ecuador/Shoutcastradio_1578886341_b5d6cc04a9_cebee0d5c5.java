package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 extends StationActivity {

	String lastResolveMessage;
	String infoItemName;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	boolean infoAvailable;

	static void access$3100(Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578886341_b5d6cc04a9_cebee0d5c5$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoItemName, infoArtist, infoTitle, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return lastResolveMessage;
	}
}
