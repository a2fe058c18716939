/*
 * Gives StationActivity a new helper bound to this screen for each resolve, info, no-info and
 * error event. Two getters expose the screen's track fields and status message.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578948169_bf8c2076c4_61f8eed008 extends StationActivity {

	String statusMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean trackInfoPending;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578948169_bf8c2076c4_61f8eed008$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six slots from trackTitle to trackDescription, in a new array per call; any unset field
		// is null.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		// Returns statusMessage, null until assigned.
		return statusMessage;
	}
}
