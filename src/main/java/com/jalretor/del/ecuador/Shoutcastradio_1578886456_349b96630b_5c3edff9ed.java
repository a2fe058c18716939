/*
 * Hands StationActivity per-call helpers tied to this activity and the given item. Four static
 * methods take the activity as an argument and each run one inherited step. handleResolvedTrack
 * plays the track, clearPending stops the lookup, updateTrackViews applies info, and stopPlayback
 * runs refreshControls. Seven fields back the two getters.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578886456_349b96630b_5c3edff9ed extends StationActivity {

	String errorMessage;
	String trackTitle;
	String artist;
	String album;
	String genre;
	String description;
	String imageUrl;
	boolean trackInfoLoaded;

	/**
	 * A null activity argument throws NullPointerException at the forwarded call.
	 */
	static void handleResolvedTrack(Shoutcastradio_1578886456_349b96630b_5c3edff9ed activity, AudioItem item, ResolvedTrack track) {
		activity.playResolvedTrack(item, track);
	}

	static void clearPending(Shoutcastradio_1578886456_349b96630b_5c3edff9ed activity) {
		activity.stopTrackInfoLookup();
	}

	static void updateTrackViews(Shoutcastradio_1578886456_349b96630b_5c3edff9ed activity) {
		activity.applyTrackInfo();
	}

	/**
	 * This runs refreshControls only; nothing in this body stops playback.
	 */
	static void stopPlayback(Shoutcastradio_1578886456_349b96630b_5c3edff9ed activity) {
		activity.refreshControls();
	}

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578886456_349b96630b_5c3edff9ed$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578886456_349b96630b_5c3edff9ed$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578886456_349b96630b_5c3edff9ed$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578886456_349b96630b_5c3edff9ed$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The last slot holds imageUrl. A new array is built per call, with null for unset fields.
		return new String[] {trackTitle, artist, album, genre, description, imageUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
