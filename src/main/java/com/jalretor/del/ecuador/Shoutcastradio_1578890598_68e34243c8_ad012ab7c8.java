/*
 * Plugs this screen into StationActivity. Each factory override returns a new helper holding this
 * screen and, where given, the item, and two getters expose the screen's fields for the track-info
 * view and the resolve error.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578890598_68e34243c8_ad012ab7c8 extends StationActivity {

	String resolveError;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackDescription;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578890598_68e34243c8_ad012ab7c8$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// Fixed six-slot order from trackTitle to trackDescription; any unset field is null in its
		// slot.
		return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription};
	}

	@Override
	protected String getResolveError() {
		// Null until resolveError is assigned.
		return resolveError;
	}
}
