/*
 * Lets StationActivity use this station's helpers and fields. The listener from
 * createResolveListener passes a resolved track to playResolvedTrack, together with the item
 * captured at creation. For the two error codes it accepts, it writes the message into
 * resolveMessage, which getResolveError then returns.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers:
 * Shoutcastradio_1579213813_e4f5928191_50819c881b$15,
 * TrackInfoReceiver,
 * ShowEmptyTrackInfo,
 * Shoutcastradio_1579213813_e4f5928191_50819c881b$18.
 */
public class Shoutcastradio_1579213813_e4f5928191_50819c881b extends StationActivity {

	/**
	 * Holds the last accepted message. An error with any other code leaves the earlier value in
	 * place, and the field is null before the first accepted error.
	 */
	String resolveMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoDetails;
	String infoExtra;
	String infoDescription;
	boolean showingTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579213813_e4f5928191_50819c881b$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new TrackInfoReceiver(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new ShowEmptyTrackInfo(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579213813_e4f5928191_50819c881b$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		return new String[] {infoTitle, infoArtist, infoAlbum, infoDetails, infoExtra, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return resolveMessage;
	}
}
