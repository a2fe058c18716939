package com.jalretor.del.ecuador;

/**
 * The launcher: the station screen with its own helpers $15 to $18.
 */
public class ShoutcastradioActivity extends StationActivity {

	String lastResolveError;
	String infoTitle;
	String infoTrackTitle;
	String infoTrackArtist;
	String infoTrackAlbum;
	String infoComment;
	String infoUrl;
	boolean infoAvailable;

	static void access$3100(ShoutcastradioActivity activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(ShoutcastradioActivity activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(ShoutcastradioActivity activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(ShoutcastradioActivity activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new ShoutcastradioActivity$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new ShoutcastradioActivity$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShoutcastradioActivity$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new ShoutcastradioActivity$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoTrackArtist, infoTrackTitle, infoTrackAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastResolveError;
	}
}
