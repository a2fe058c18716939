package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578950346_8be9f1ff26_b78270891e extends StationActivity {

	String resolvedUrl;
	String dialogTitle;
	String dialogArtist;
	String dialogTrack;
	String dialogAlbum;
	String dialogComment;
	String dialogDescription;
	boolean trackInfoShown;

	static void access$3100(Shoutcastradio_1578950346_8be9f1ff26_b78270891e activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(Shoutcastradio_1578950346_8be9f1ff26_b78270891e activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(Shoutcastradio_1578950346_8be9f1ff26_b78270891e activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(Shoutcastradio_1578950346_8be9f1ff26_b78270891e activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578950346_8be9f1ff26_b78270891e$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578950346_8be9f1ff26_b78270891e$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578950346_8be9f1ff26_b78270891e$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578950346_8be9f1ff26_b78270891e$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {dialogTitle, dialogArtist, dialogTrack, dialogAlbum, dialogComment, dialogDescription};
	}

	@Override
	protected String getResolveError() {
		return resolvedUrl;
	}
}
