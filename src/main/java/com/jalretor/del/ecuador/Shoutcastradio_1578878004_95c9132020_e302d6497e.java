/*
 * Plugs four helper factories and two getters into a StationActivity screen. Each helper is a new
 * object holding this instance and, where given, the item.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its own helpers.
 */
public class Shoutcastradio_1578878004_95c9132020_e302d6497e extends StationActivity {

	String trackErrorMessage;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String infoYear;
	String infoComment;
	String infoUrl;
	boolean infoDialogRequested;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578878004_95c9132020_e302d6497e$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578878004_95c9132020_e302d6497e$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		// Takes the item as well as the screen, unlike the error factory below.
		return new Shoutcastradio_1578878004_95c9132020_e302d6497e$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578878004_95c9132020_e302d6497e$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// infoYear sits in slot 3, and any unset field comes back as null.
		return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoUrl};
	}

	@Override
	protected String getResolveError() {
		return trackErrorMessage;
	}
}
