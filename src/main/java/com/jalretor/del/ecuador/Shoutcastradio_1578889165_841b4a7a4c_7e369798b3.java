/*
 * Station screen with four static forwarders that take the activity explicitly and each run one
 * inherited step on it: playing a resolved track, stopping the lookup, applying track info and
 * refreshing controls. Factory overrides create a new helper per call, and two getters expose the
 * strings.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 extends StationActivity {

	/**
	 * Returned as the resolve error; null until assigned.
	 */
	String trackError;
	String trackUrl;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackExtra;
	String trackImage;
	boolean hasTrackInfo;

	/**
	 * A null activity argument throws NullPointerException before anything plays.
	 */
	static void applyResolvedTrack(Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void clearTrackState(Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 activity) {
		activity.stopTrackInfoLookup();
	}

	static void refreshTrackDisplay(Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 activity) {
		activity.applyTrackInfo();
	}

	static void prepareTrackDialog(Shoutcastradio_1578889165_841b4a7a4c_7e369798b3 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578889165_841b4a7a4c_7e369798b3$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// trackUrl sits fifth and trackImage last; artist, album, genre and extra fill the first
		// four slots.
		return new String[] {trackArtist, trackAlbum, trackGenre, trackExtra, trackUrl, trackImage};
	}

	@Override
	protected String getResolveError() {
		return trackError;
	}
}
