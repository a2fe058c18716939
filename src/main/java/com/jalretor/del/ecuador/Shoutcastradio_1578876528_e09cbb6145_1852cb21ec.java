/*
 * Lets a StationActivity screen build its helpers on demand, each holding this instance. It
 * answers the base class's requests for track lines and the resolve error.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578876528_e09cbb6145_1852cb21ec extends StationActivity {

	String errorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackUrl;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		// Like the other item factories, this makes a new object bound to this screen and the item
		// on each call.
		return new Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578876528_e09cbb6145_1852cb21ec$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Genre takes slot 3; null slots stand for fields never set.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
