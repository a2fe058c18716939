/*
 * Gives StationActivity four helper objects, three built from this activity and the given item and
 * one from the activity alone, and returns this screen's six track-info strings and its
 * resolve-error string. Each factory call creates a new helper.
 */
package com.jalretor.del.ecuador;

/**
 * A station screen, joined to its helpers $15 to $18.
 */
public class Shoutcastradio_1578950346_8be9f1ff26_b78270891e extends StationActivity {

	String resolvedUrl;
	String dialogTitle;
	String dialogArtist;
	String dialogTrack;
	String dialogAlbum;
	String dialogComment;
	String dialogDescription;
	boolean trackInfoShown;

	@Override
	protected TrackResolver.ResultListener createResolveListener(AudioItem item) {
		return new Shoutcastradio_1578950346_8be9f1ff26_b78270891e$15(this, item);
	}

	@Override
	protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
		return new Shoutcastradio_1578950346_8be9f1ff26_b78270891e$16(this, item);
	}

	@Override
	protected Runnable createNoTrackInfoRunnable(AudioItem item) {
		return new Shoutcastradio_1578950346_8be9f1ff26_b78270891e$17(this, item);
	}

	@Override
	protected Runnable createTrackInfoErrorRunnable() {
		return new Shoutcastradio_1578950346_8be9f1ff26_b78270891e$18(this);
	}

	@Override
	protected String[] getTrackInfoLines() {
		// A new six-element array is made on every call, in this fixed order; any field not yet
		// assigned appears as a null entry.
		return new String[] {dialogTitle, dialogArtist, dialogTrack, dialogAlbum, dialogComment, dialogDescription};
	}

	@Override
	protected String getResolveError() {
		return resolvedUrl;
	}
}
