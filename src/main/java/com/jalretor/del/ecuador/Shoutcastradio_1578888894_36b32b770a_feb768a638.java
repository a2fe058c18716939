/*
 * Station screen whose four static helpers take the activity as an argument and forward to
 * inherited instance methods. Other classes in the package can use them to trigger playback,
 * stopping the lookup, applying track info and refreshing controls on a given instance. Factory
 * overrides build a new helper per call, and two getters expose the string fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578888894_36b32b770a_feb768a638 extends StationActivity {

	String trackErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoGenre;
	String infoComment;
	String infoDescription;
	boolean trackInfoReady;

	/**
	 * Static, so the target activity must be passed in; a null activity throws
	 * NullPointerException here.
	 */
	static void onTrackResolved(Shoutcastradio_1578888894_36b32b770a_feb768a638 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void clearTrackInfo(Shoutcastradio_1578888894_36b32b770a_feb768a638 activity) {
		activity.stopTrackInfoLookup();
	}

	static void applyTrackInfo(Shoutcastradio_1578888894_36b32b770a_feb768a638 activity) {
		// Calls the inherited no-argument applyTrackInfo, not this static overload, so there is no
		// recursion.
		activity.applyTrackInfo();
	}

	static void resetTrackInfoViews(Shoutcastradio_1578888894_36b32b770a_feb768a638 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578888894_36b32b770a_feb768a638$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578888894_36b32b770a_feb768a638$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578888894_36b32b770a_feb768a638$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578888894_36b32b770a_feb768a638$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
