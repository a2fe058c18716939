/*
 * A station screen that builds a fresh helper for each resolve or track info request, passing this
 * screen and, for the first three, the AudioItem. It returns its six info strings and
 * trackErrorMessage to StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c extends StationActivity {

	String trackErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoTrack;
	String infoAlbum;
	String infoDetails;
	String infoImage;
	boolean infoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579059133_1acff91f6a_a4e6d85d1c$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Slot 2 holds infoTrack and slot 5 holds infoImage; a new array is built on every call.
		return new String[] {infoTitle, infoArtist, infoTrack, infoAlbum, infoDetails, infoImage};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
