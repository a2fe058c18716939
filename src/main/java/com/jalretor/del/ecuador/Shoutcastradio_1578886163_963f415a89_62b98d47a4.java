/*
 * Builds StationActivity's helpers per call, all bound to this activity. The resolve listener
 * plays resolved tracks and keeps the error message only for ERROR_NO_STREAM or ERROR_UNREADABLE.
 * The fallback runnable sets the info fields and hasTrackInfo before showing the track-info
 * dialog. The error runnable just toasts. The two getters read those same fields.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578886163_963f415a89_62b98d47a4 extends StationActivity {

	String resolveError;
	String trackName;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackType;
	/**
	 * The fallback runnable sets this to true. Nothing in this class resets it.
	 */
	boolean hasTrackInfo;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578886163_963f415a89_62b98d47a4$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578886163_963f415a89_62b98d47a4$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578886163_963f415a89_62b98d47a4$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578886163_963f415a89_62b98d47a4$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// After the fallback runnable runs, this array holds item.title, four empty strings, then
		// item.type.
		return new String[] {trackName, trackArtist, trackAlbum, trackGenre, trackComment, trackType};
	}

	@Override
	protected String getResolveError() {
		return resolveError;
	}
}
