/*
 * Builds StationActivity's resolve listener, track-info callback and two runnables afresh on each
 * call, bound to this activity and the given item. It serves six track-info strings and a resolve
 * error from package-private fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578885164_55a824cd3d_9013611b51 extends StationActivity {

	/**
	 * getResolveError returns this field directly, so it is null until assigned.
	 */
	String trackResolveError;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackCoverUrl;
	String trackDetails;
	String trackUrl;
	boolean showingTrackCommands;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578885164_55a824cd3d_9013611b51$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578885164_55a824cd3d_9013611b51$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578885164_55a824cd3d_9013611b51$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578885164_55a824cd3d_9013611b51$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// The fourth and sixth slots carry trackCoverUrl and trackUrl. The array is rebuilt per
		// call, with null for any unset field.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackCoverUrl, trackDetails, trackUrl};
	}

	@Override
	protected String getResolveError() {
		return trackResolveError;
	}
}
