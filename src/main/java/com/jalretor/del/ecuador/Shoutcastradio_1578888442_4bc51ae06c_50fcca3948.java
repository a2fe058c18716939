package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 extends StationActivity {

	String trackInfoError;
	String infoItemTitle;
	String infoArtist;
	String infoSong;
	String infoAlbum;
	String infoComment;
	String infoItemDescription;
	boolean showingTrackInfo;

	static void access$3100(Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(Shoutcastradio_1578888442_4bc51ae06c_50fcca3948 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578888442_4bc51ae06c_50fcca3948$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoItemTitle, infoArtist, infoSong, infoAlbum, infoComment, infoItemDescription};
	}

	@Override
	protected String getResolveError() {
		return trackInfoError;
	}
}
