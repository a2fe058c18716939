/*
 * Connects StationActivity's resolve and track-info events to helpers made per call and bound to
 * this activity and the given item. Four static methods take the activity as an explicit argument
 * and forward to exactly one inherited step: playResolvedTrack, stopTrackInfoLookup,
 * applyTrackInfo or refreshControls. That lets code holding only a reference trigger each step.
 * Seven string fields back the two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578881446_d0d44cdd10_731af0e545 extends StationActivity {

	String errorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoDetails;
	String infoComment;
	String infoDescription;
	boolean trackInfoReady;

	/**
	 * Because the activity is passed in rather than implied, a null argument throws
	 * NullPointerException at the forwarded call.
	 */
	static void handleResolvedTrack(Shoutcastradio_1578881446_d0d44cdd10_731af0e545 activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void clearTrackInfo(Shoutcastradio_1578881446_d0d44cdd10_731af0e545 activity) {
		activity.stopTrackInfoLookup();
	}

	/**
	 * Despite its name, this runs applyTrackInfo only. It neither clears nor sets any field here.
	 */
	static void updateTrackInfo(Shoutcastradio_1578881446_d0d44cdd10_731af0e545 activity) {
		activity.applyTrackInfo();
	}

	static void prepareTrackInfoDialog(Shoutcastradio_1578881446_d0d44cdd10_731af0e545 activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578881446_d0d44cdd10_731af0e545$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578881446_d0d44cdd10_731af0e545$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578881446_d0d44cdd10_731af0e545$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578881446_d0d44cdd10_731af0e545$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// A new six-element array is made per call; fields never assigned appear as null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoDetails, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
