package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b extends StationActivity {

	String lastFailedUrl;
	String infoName;
	String infoArtist;
	String infoTitle;
	String infoAlbum;
	String infoComment;
	String infoUrl;
	boolean trackInfoAvailable;

	static void access$3100(Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void access$5000(Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity) {
		activity.applyTrackInfo();
	}

	static void access$5200(Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity) {
		activity.stopTrackInfoLookup();
	}

	static void access$5400(Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579146407_e15dbb2a92_62ea80cf3b$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoName, infoArtist, infoTitle, infoAlbum, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return lastFailedUrl;
	}
}
