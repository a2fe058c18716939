/*
 * Gives StationActivity a fresh helper for each resolve, info, no-info or error event, each bound
 * to this screen. Two getters expose the screen's track fields and resolver message.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560 extends StationActivity {

	String resolverMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackUrl;
	boolean trackInfoRequested;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578890782_101f6d0e6b_0d0c38e560$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Six slots from trackTitle to trackUrl, rebuilt on each call; unset fields are null.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl};
	}

	@Override
	protected String getResolveError() {
		// Returns resolverMessage, which is null until assigned.
		return resolverMessage;
	}
}
