/*
 * Plugs this station into StationActivity. Each factory override constructs a new $15 to $18
 * helper around this activity, and the two getters return the package-private track-info strings
 * and error message as they are at call time.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen with its own helpers $15 to $18.
 */
public class Shoutcastradio_1579210871_b084d40920_b52fb7ee52 extends StationActivity {

	String trackErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoSong;
	String infoAlbum;
	String infoComment;
	String infoDescription;
	boolean trackInfoReady;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579210871_b084d40920_b52fb7ee52$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579210871_b084d40920_b52fb7ee52$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579210871_b084d40920_b52fb7ee52$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579210871_b084d40920_b52fb7ee52$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Declaration order is kept, from infoTitle through infoDescription. A new array is built
		// per call, and a field never assigned yields null.
		return new String[] {infoTitle, infoArtist, infoSong, infoAlbum, infoComment, infoDescription};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
