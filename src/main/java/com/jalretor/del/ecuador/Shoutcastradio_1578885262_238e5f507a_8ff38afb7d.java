package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578885262_238e5f507a_8ff38afb7d extends StationActivity {

	String resolveErrorMessage;
	String dialogItemTitle;
	String dialogArtist;
	String dialogTrackTitle;
	String dialogAlbum;
	String dialogExtraInfo;
	String dialogItemDescription;
	boolean trackInfoShown;

	static void access$3100(Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(Shoutcastradio_1578885262_238e5f507a_8ff38afb7d activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578885262_238e5f507a_8ff38afb7d$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {dialogItemTitle, dialogArtist, dialogTrackTitle, dialogAlbum, dialogExtraInfo, dialogItemDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveErrorMessage;
	}
}
