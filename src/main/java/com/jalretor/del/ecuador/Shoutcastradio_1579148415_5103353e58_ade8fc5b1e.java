/*
 * A station screen that builds a fresh helper for each request from this screen and, for the first
 * three, the AudioItem. It hands its six track strings and trackErrorMessage back to
 * StationActivity.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579148415_5103353e58_ade8fc5b1e extends StationActivity {

	String trackErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackUrl;
	boolean trackInfoAvailable;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579148415_5103353e58_ade8fc5b1e$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Order: title, artist, album, genre, comment, URL. A field never set yields a null slot.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
