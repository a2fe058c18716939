/*
 * A station screen that creates new instances of its helpers $15 to $18 per request. It hands back
 * six strings as track info lines and errorMessage as the resolve error.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1579146665_13939a6979_c7af1fb77c extends StationActivity {

	String errorMessage;
	String streamUrl;
	String artist;
	String title;
	String album;
	String source;
	String resolvedUrl;
	boolean trackInfoLoaded;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1579146665_13939a6979_c7af1fb77c$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1579146665_13939a6979_c7af1fb77c$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1579146665_13939a6979_c7af1fb77c$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1579146665_13939a6979_c7af1fb77c$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// streamUrl fills slot 0 and resolvedUrl slot 5. errorMessage is kept out of these lines.
		return new String[] {streamUrl, artist, title, album, source, resolvedUrl};
	}

	@Override
	protected String getResolveError() {
		return errorMessage;
	}
}
